/*
 * Robolectric tests of the home tab that MainActivity shows at start. Each test starts TestServer
 * with a JSON data set and then builds MainActivity. The tests check the company grid and its
 * counters, the banner pages and dots, and that the banner thread ends when the screen is
 * destroyed. They also check the work-type shortcuts with their StatService log lines, the city
 * picker round trip, and the intents that the grid and the search buttons start. The server is
 * stopped after every test, and each test starts its own.
 */
package com.example.rockstone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.example.rockstone.TestServer.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {
	/**
	 * Companies 1 and 2 are recommended, so the grid is expected to hold 2 cells, and companies 1
	 * and 3 have days 0, which gives the new-company count of 2. Of the job ages 0, 6 and 8, the
	 * test expects 2 this week, so 8 falls outside. Only the two type "c" activities are expected
	 * as banner pages.
	 */
	static final String DATA = "{'companies': ["
			+ "{'comid': '1', 'comcode': 'C1', 'comdeclaration': '便利店', 'brandimgpath': 'head1.jpg', 'days': 0, 'recommend': true},"
			+ "{'comid': '2', 'comcode': 'C2', 'comdeclaration': '', 'brandimgpath': 'none.png', 'days': 1, 'recommend': true},"
			+ "{'comid': '3', 'comcode': 'C3', 'comdeclaration': '书店', 'brandimgpath': '', 'days': 0, 'recommend': false}],"
			+ "'jobs': [{'days': 0}, {'days': 6}, {'days': 8}],"
			+ "'activities': [{'id': '1', 'type': 'c', 'webpath': 'p1.html', 'imgpath': ''},"
			+ "{'id': '2', 'type': 'c', 'webpath': 'p2.html', 'imgpath': ''}, {'id': '3', 'type': 'x', 'webpath': 'p3.html', 'imgpath': ''}]}";

	/**
	 * Kept so bannerThreadEndsWithTheScreen can drive the activity through pause, stop and
	 * destroy.
	 */
	ActivityController<MainActivity> controller;
	MainActivity activity;
	/**
	 * Dialog that was latest right after setup, taken to be the home tab's loading dialog.
	 */
	Dialog loading;

	void start(String data) throws Exception {
		// The server starts before the activity is built, because setup already creates the home
		// tab whose loads the tests check.
		TestServer.start(data);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		loading = ShadowDialog.getLatestDialog();
	}

	@After
	public void stopServer() {
		TestServer.stop();
	}

	GridView grid() {
		return activity.findViewById(R.id.gview);
	}

	@Test
	public void startShowsHomeTabAndTabBarSwitches() throws Exception {
		// A stored login makes the 我的 tab open directly instead of starting LoginAct.
		TestServer.login("1", "13800000001");
		start(DATA);
		assertTrue(activity.findViewById(R.id.cityText).isShown());
		activity.findViewById(R.id.tab_my).performClick();
		// setupImg belongs to the 我的 tab and cityText to the home tab, so their visibility shows
		// which tab is active.
		assertTrue(activity.findViewById(R.id.setupImg).isShown());
		assertFalse(activity.findViewById(R.id.cityText).isShown());
		activity.findViewById(R.id.tab_home).performClick();
		assertTrue(activity.findViewById(R.id.cityText).isShown());
	}

	@Test
	public void recommendedCompaniesFillGridAndCounters() throws Exception {
		start(DATA);
		// The grid's adapter is set only once the company load ends, so waiting on it orders the
		// checks after the load.
		TestServer.waitFor(() -> grid().getAdapter() != null);
		assertFalse(loading.isShowing());
		assertEquals("本周新增职位数:2", text(activity, R.id.addjobcountText));
		assertEquals("今日新增企业数:2", text(activity, R.id.addcomcountText));
		assertEquals(2, grid().getAdapter().getCount());
		View first = grid().getAdapter().getView(0, null, grid());
		View second = grid().getAdapter().getView(1, null, grid());
		assertEquals("便利店", text(first, R.id.tvcomname));
		// Company 2 has an empty comdeclaration, which is expected to show as "...".
		assertEquals("...", text(second, R.id.tvcomname));
		// the brand image arrives through ImageLoader; one that doesn't keeps shop_bg_default
		ImageView brand = first.findViewById(R.id.brandimgiv);
		ImageView missing = second.findViewById(R.id.brandimgiv);
		// head1.jpg must replace the placeholder; none.png is expected to leave shop_bg_default in
		// place.
		TestServer.waitFor(() -> shadowOf(brand.getDrawable()).getCreatedFromResId() != R.drawable.shop_bg_default);
		assertEquals(R.drawable.shop_bg_default, shadowOf(missing.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void serverDownLeavesGridEmptyAndClosesDialog() throws Exception {
		start(DATA);
		// The server is stopped after the first start, so the second MainActivity meets no server
		// at all.
		TestServer.stop();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Even with every call failing, the loading dialog must close and the grid and job counter
		// stay empty.
		TestServer.waitFor(() -> !dialog.isShowing());
		assertEquals(0, grid().getCount());
		assertEquals("", text(activity, R.id.addjobcountText));
	}

	@Test
	public void bannerHasPagePerEntryAndDotsShowTheirPage() throws Exception {
		start(DATA);
		ViewPager banner = (ViewPager) activity.findViewById(R.id.bannervpger);
		ViewGroup dots = (ViewGroup) activity.findViewById(R.id.banberviewGroup);
		// Two pages and two dots: one of each per type "c" activity, with the type "x" one left
		// out.
		assertEquals(2, banner.getAdapter().getCount());
		assertEquals(2, dots.getChildCount());
		java.util.Set<String> loaded = new java.util.HashSet<String>();
		for (int i = 0; i < banner.getChildCount(); i++) {
			loaded.add(shadowOf((WebView) banner.getChildAt(i)).getLastLoadedUrl());
		}
		// Each page is a WebView loading the server base plus "img/" plus its webpath.
		assertTrue(loaded.contains(TestServer.server.base() + "img/p2.html"));
		// Tapping a dot must move the pager to that dot's page, in either direction.
		dots.getChildAt(1).performClick();
		assertEquals(1, banner.getCurrentItem());
		dots.getChildAt(0).performClick();
		assertEquals(0, banner.getCurrentItem());
	}

	@Test
	public void bannerThreadEndsWithTheScreen() throws Exception {
		// Threads already running home-tab code are subtracted, so only those started by this
		// screen are checked.
		java.util.Set<Thread> before = homeThreads();
		start(DATA);
		java.util.Set<Thread> started = homeThreads();
		started.removeAll(before);
		assertFalse(started.isEmpty());
		// Each thread started by the screen must end within 5 s of destroy.
		controller.pause().stop().destroy();
		for (Thread thread : started) {
			thread.join(5000);
			assertFalse(thread.isAlive());
		}
	}

	/** The live threads running the home tab's code. */
	static java.util.Set<Thread> homeThreads() {
		java.util.Set<Thread> found = new java.util.HashSet<Thread>();
		for (java.util.Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement frame : thread.getValue()) {
				// startsWith also matches the class's inner and anonymous classes, whose names add
				// "$…" to the name.
				if (frame.getClassName().startsWith(HomePageActivty.class.getName())) {
					found.add(thread.getKey());
				}
			}
		}
		return found;
	}

	@Test
	public void noBannerEntriesGiveTheDefaultPage() throws Exception {
		// Empty data: the banner falls back to one default page with no dots.
		start("{}");
		ViewPager banner = (ViewPager) activity.findViewById(R.id.bannervpger);
		assertEquals(1, banner.getAdapter().getCount());
		assertEquals(0, ((ViewGroup) activity.findViewById(R.id.banberviewGroup)).getChildCount());
	}

	@Test
	public void workTypeLabelsSearchAndLogTheirEvent() throws Exception {
		start(DATA);
		activity.findViewById(R.id.fujin).performClick();
		// fujin (附近) searches with an empty position name and screenScope 3.
		JSONObject search = new JSONObject(shadowOf(activity).getNextStartedActivity().getStringExtra("searchJson"));
		assertEquals("", search.getString("positionName"));
		assertEquals(3, search.getInt("screenScope"));
		// Each shortcut logs a StatService line made of its event id and its label.
		assertTrue(lastStatLine().contains("search_job_1_id 附近"));
		activity.findViewById(R.id.kafeishi).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// kafeishi opens WorkListActivity with 咖啡师 as positionName in the searchJson extra.
		assertEquals(WorkListActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("咖啡师", new JSONObject(intent.getStringExtra("searchJson")).getString("positionName"));
		assertTrue(lastStatLine().contains("search_job_13_id 咖啡师"));
	}

	static String lastStatLine() {
		// Robolectric's ShadowLog keeps the messages logged under each tag; the last one is
		// returned.
		java.util.List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("StatService");
		return logs.get(logs.size() - 1).msg;
	}

	@Test
	public void pickedCityReplacesCityText() throws Exception {
		start(DATA);
		// Before any pick, the stored city defaults to 深圳.
		assertEquals("深圳", activity.getSharedPreferences("city", 0).getString("city", null));
		activity.findViewById(R.id.cityText).performClick();
		IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(SelectCityAct.class.getName(), request.intent.getComponent().getClassName());
		// Robolectric does not launch the requested activity, so the picker is built by hand and
		// its result is fed back with code 111.
		Activity picker = Robolectric.buildActivity(SelectCityAct.class).setup().get();
		ListView cities = (ListView) picker.findViewById(android.R.id.list);
		shadowOf(cities).performItemClick(0);
		assertEquals(111, shadowOf(picker).getResultCode());
		shadowOf(activity).receiveResult(request.intent, 111, shadowOf(picker).getResultIntent());
		// The first list entry, 北京, must replace the city text.
		assertEquals("北京", text(activity, R.id.cityText));
	}

	@Test
	public void companyTapOpensCompanyScreen() throws Exception {
		start(DATA);
		TestServer.waitFor(() -> grid().getAdapter() != null);
		View cell = grid().getAdapter().getView(0, null, grid());
		// Cell 0 is company 1, so its comid and comcode are expected in the intent.
		grid().performItemClick(cell, 0, 0);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(CompanyActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("1", intent.getStringExtra("comid"));
		assertEquals("C1", intent.getStringExtra("comcode"));
		// brandimgpath is passed as the full image URL, not the bare file name.
		assertEquals(TestServer.server.base() + "img/head1.jpg", intent.getStringExtra("brandimgpath"));
		// The position extras are present even though this test sets no location.
		assertTrue(intent.hasExtra("mylongitude") && intent.hasExtra("mylatitude"));
	}

	@Test
	public void searchButtonsOpenSearchScreens() throws Exception {
		start(DATA);
		activity.findViewById(R.id.searchalljob).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(SearchfullJobActivity.class.getName(), intent.getComponent().getClassName());
		// searchalljob passes the current city, still the default 深圳 here.
		assertEquals("深圳", intent.getStringExtra("city"));
		activity.findViewById(R.id.searchpartjob).performClick();
		intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(SearchpartJobActivity.class.getName(), intent.getComponent().getClassName());
		// searchpartjob passes the position and the address instead of the city.
		assertTrue(intent.hasExtra("mylatitude") && intent.hasExtra("address"));
	}
}
