/*
 * Robolectric tests for MainActivity's my tab, run against a JobServer that serves DATA. Most
 * tests go through open, which writes the login preferences, starts the server, builds the
 * activity and clicks tab_my; they then read the tab's texts, images, toasts and started intents.
 * Screens started for a result are never really run: a test builds them itself, or hands a result
 * back with receiveResult. Some tests restart the server on other data partway through, so that a
 * reload shows up as changed numbers, and stopServer after each test leaves no server running into
 * the next.
 */
package com.example.rockstone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.example.rockstone.TestServer.text;
import static com.example.rockstone.TestServer.toast;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyTabTest {
	/**
	 * User 1's lists have 1 to 6 entries, so each count on the tab is a different number. Two of
	 * its resumeViews have days 0, which gives today's browse count of 2. User 2 names 13800000001
	 * as recommender, which gives user 1 one recommendation. Four of the twelve profile fields are
	 * filled (cname, csex, hometown, userheadimg), and the server rounds 4/12 to 33%.
	 */
	static final String DATA = "{'users': [{'id': '1', 'mobile': '13800000001', 'cname': '张三', 'csex': '男',"
			+ "'hometown': '长沙', 'userheadimg': 'head1.jpg', 'interviews': [{}], 'notices': [{}, {}],"
			+ "'entries': [{}, {}, {}], 'browsedJobs': [{}, {}, {}, {}], 'applications': [{}, {}, {}, {}, {}],"
			+ "'contacts': [{}, {}, {}, {}, {}, {}], 'resumeViews': [{'days': 0}, {'days': 0}, {'days': 2}]},"
			+ "{'id': '2', 'mobile': '139', 'recommender': '13800000001'}]}";
	/**
	 * Only cname and userheadimg are filled, so completion is 2/12, rounded to 17%. browsedJobs
	 * has one entry, and no user names a recommender.
	 */
	static final String CHANGED = "{'users': [{'id': '1', 'cname': '张三', 'userheadimg': 'head1.jpg', 'browsedJobs': [{}]}]}";

	/**
	 * Kept so that a test can drive the activity's lifecycle, as with pause and resume.
	 */
	ActivityController<MainActivity> controller;
	MainActivity activity;

	/**
	 * The login always uses mobile 13800000001, whatever cuserid is. The server starts before the
	 * activity is built, because start sets the service address that the app's calls use.
	 */
	void open(String cuserid) throws Exception {
		TestServer.login(cuserid, "13800000001");
		TestServer.start(DATA);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		activity.findViewById(R.id.tab_my).performClick();
	}

	@After
	public void stopServer() {
		TestServer.stop();
	}

	@Test
	public void countsComeFromResumeState() throws Exception {
		open("1");
		// All six counts arrive in one getResumestateByCuserid answer, so once the interview count
		// shows, the others are checked without waiting.
		TestServer.waitFor(() -> text(activity, R.id.tvinterviewcount).equals("1"));
		assertEquals("2", text(activity, R.id.tvmessagecount));
		assertEquals("3", text(activity, R.id.tventrycount));
		assertEquals("4", text(activity, R.id.tvcheckcount));
		assertEquals("5", text(activity, R.id.tvapplycount));
		assertEquals("6", text(activity, R.id.tvcontactcount));
		assertEquals("今日被浏览:2次", text(activity, R.id.tv_browsecount));
	}

	@Test
	public void unknownUserClosesTheDialogAfterItsWait() throws Exception {
		long start = SystemClock.uptimeMillis(); // Robolectric's clock, which the loader's sleeps move on
		// User 9 is not in DATA, so the server answers "0" to the user lookups.
		open("9");
		Dialog loading = ShadowDialog.getLatestDialog();
		TestServer.waitFor(() -> !loading.isShowing());
		// The loading dialog closes only after at least 4500 ms of Robolectric time.
		assertTrue(SystemClock.uptimeMillis() - start >= 4500);
		// With no user found, the counts stay empty.
		assertEquals("", text(activity, R.id.tvinterviewcount));
	}

	@Test
	public void completionAndRecommendationsReloadOnResume() throws Exception {
		open("1");
		assertEquals("33%", text(activity, R.id.tvpercentcount));
		assertEquals("被作为推荐人:1次", text(activity, R.id.tv_recommed));
		// "{}" has no users, so the percentage call answers "0", which leaves the field empty, and
		// countRecommend gives 0.
		TestServer.start("{}");
		// Both values are checked right after resume with no wait, so the test needs them reloaded
		// by the time resume returns.
		controller.pause().resume();
		assertEquals("", text(activity, R.id.tvpercentcount));
		assertEquals("被作为推荐人:0次", text(activity, R.id.tv_recommed));
	}

	@Test
	public void avatarIsSavedOnceAndShown() throws Exception {
		// The saved copy is deleted first, so that the exists check below proves this run
		// downloaded and saved it.
		new File(TestServer.album(MyActivity.class), "head1.jpg").delete();
		open("1");
		assertEquals("张三", text(activity, R.id.usernameText));
		assertTrue(new File(TestServer.album(MyActivity.class), "head1.jpg").exists());
		assertTrue(((ImageView) activity.findViewById(R.id.userhead_img)).getDrawable() instanceof BitmapDrawable);
		// the server can no longer give the file: the saved one is shown
		Files.delete(TestServer.dir.resolve("head1.jpg"));
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.findViewById(R.id.tab_my).performClick();
		assertTrue(((ImageView) activity.findViewById(R.id.userhead_img)).getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void failedAvatarDownloadKeepsTheTab() throws Exception {
		TestServer.login("1", "13800000001");
		// This server answers only the profile and fails the avatar download; the name must still
		// appear.
		TestServer.startProfileOnly("{'cname': '张三', 'userheadimg': 'gone.jpg'}");
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.findViewById(R.id.tab_my).performClick();
		assertEquals("张三", text(activity, R.id.usernameText));
	}

	@Test
	public void refreshReloadsAndSaysSo() throws Exception {
		open("1");
		// The test waits for the first load to finish before swapping the data, so that the later
		// check cannot be met by the first load reading CHANGED.
		TestServer.waitFor(() -> text(activity, R.id.tvcheckcount).equals("4"));
		TestServer.start(CHANGED);
		activity.findViewById(R.id.refreshPage).performClick();
		assertEquals("刷新成功", toast());
		// CHANGED has one browsed job and 2 of 12 fields filled, hence 1 and 17%.
		TestServer.waitFor(() -> text(activity, R.id.tvcheckcount).equals("1"));
		assertEquals("17%", text(activity, R.id.tvpercentcount));
	}

	@Test
	public void logoutInSettingsGoesHomeAndAsksForLoginAgain() throws Exception {
		open("1");
		activity.findViewById(R.id.setupImg).performClick();
		IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(SetupAct.class.getName(), request.intent.getComponent().getClassName());
		// Robolectric does not run started activities, so the settings screen is built here and
		// its result code is read directly.
		Activity setup = Robolectric.buildActivity(SetupAct.class).setup().get();
		setup.findViewById(R.id.tv_logout).performClick();
		assertEquals(202, shadowOf(setup).getResultCode());
		// Logging out has already cleared the stored login flag, before MainActivity gets the
		// result.
		assertFalse(activity.getSharedPreferences("hunttingjobinfo", 0).contains("cmobexorno"));
		shadowOf(activity).receiveResult(request.intent, 202, null);
		// The condition is always true, so this only runs the main looper once to handle what the
		// result queued.
		TestServer.waitFor(() -> true);
		assertTrue(activity.findViewById(R.id.cityText).isShown());
		// The home tab is shown and the my tab's views are gone from the hierarchy.
		assertNull(activity.findViewById(R.id.setupImg));
		activity.findViewById(R.id.tab_my).performClick();
		// No one is logged in now, so the my tab sends the user to login.
		assertEquals(LoginAct.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void loginFromTheMyTabStoresTheUser() throws Exception {
		// No login preferences are written, so clicking the tab opens LoginAct for a result
		// instead of loading the profile.
		TestServer.start(DATA);
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.findViewById(R.id.tab_my).performClick();
		IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		Activity login = Robolectric.buildActivity(LoginAct.class).setup().get();
		TextView mobile = login.findViewById(R.id.et_mobile);
		// No user has this mobile, so getCuseridByMobile answers "0".
		mobile.setText("13900000000");
		login.findViewById(R.id.btn_login).performClick();
		assertEquals("该手机号未注册", toast());
		assertFalse(login.isFinishing());
		mobile.setText("13800000001");
		login.findViewById(R.id.btn_login).performClick();
		assertTrue(login.isFinishing());
		android.content.SharedPreferences stored = activity.getSharedPreferences("hunttingjobinfo", 0);
		assertEquals("1", stored.getString("cuserid", null));
		assertEquals("13800000001", stored.getString("cmobilenum", null));
		assertEquals("exist", stored.getString("cmobexorno", null));
		// The login screen's own result code is passed back, and the tab then loads user 1's name.
		shadowOf(activity).receiveResult(request.intent, shadowOf(login).getResultCode(), null);
		assertEquals("张三", text(activity, R.id.usernameText));
	}

	@Test
	public void profileReturnReloadsCompletionAndAvatar() throws Exception {
		new File(TestServer.album(MyActivity.class), "head1.jpg").delete();
		open("1");
		ImageView avatar = activity.findViewById(R.id.userhead_img);
		// The image is cleared, so that a bitmap at the end can only come from the reload after
		// the result.
		avatar.setImageDrawable(null);
		IntentForResult request = null;
		// All three views open PerfectinfoAct for user 1; only the last request is kept for the
		// result.
		for (int id : new int[] { R.id.perfectInfoRel, R.id.userhead_img, R.id.usernameText }) {
			activity.findViewById(id).performClick();
			request = shadowOf(activity).getNextStartedActivityForResult();
			assertEquals(PerfectinfoAct.class.getName(), request.intent.getComponent().getClassName());
			assertEquals("1", request.intent.getStringExtra("userid"));
		}
		TestServer.start(CHANGED);
		// Returning with userheadpath reloads both the completion (now from CHANGED) and the
		// avatar.
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("userheadpath", "head1.jpg"));
		assertEquals("17%", text(activity, R.id.tvpercentcount));
		assertTrue(avatar.getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void browsedJobsReturnRereadsTheCount() throws Exception {
		open("1");
		activity.findViewById(R.id.browsejobRel).performClick();
		IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(BrowsejobActivity.class.getName(), request.intent.getComponent().getClassName());
		TestServer.start(CHANGED);
		// Even a cancelled return re-reads the browsed-job count, which is now 1 from CHANGED.
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
		assertEquals("1", text(activity, R.id.tvcheckcount));
	}

	@Test
	public void rowsOpenTheirScreens() throws Exception {
		open("1");
		// Each row pairs a view id with the activity its click must start; two rows lead to
		// InterviewAct.
		Object[][] rows = { { R.id.rl_contectedjob, ContactActionListActivity.class },
				{ R.id.tvmysubcribe, MySubcribes.class }, { R.id.collectionBtn, CollectionJobActivity.class },
				{ R.id.ll_plurality, WorkListActivity.class }, { R.id.broadcastRel, InterviewAct.class },
				{ R.id.bcrelationRel, ApplyJobListActivity.class }, { R.id.interviewRel, InterviewAct.class },
				{ R.id.entryRel, EntryAct.class }, { R.id.rl_entry_notice, EntryNoticeAct.class },
				{ R.id.rl_yesterday_count, YesterdayCountActivity.class } };
		for (Object[] row : rows) {
			activity.findViewById((Integer) row[0]).performClick();
			Intent intent = shadowOf(activity).getNextStartedActivity();
			assertEquals(((Class<?>) row[1]).getName(), intent.getComponent().getClassName());
			if (row[1] == MySubcribes.class) {
				assertEquals("1", intent.getStringExtra("cuserid"));
			} else if (row[1] == CollectionJobActivity.class || row[1] == ApplyJobListActivity.class) {
				assertEquals("1", intent.getStringExtra("userid"));
				// The longitude is passed as the string form of MainActivity.mylongitude.
				assertEquals(String.valueOf(MainActivity.mylongitude), intent.getStringExtra("longitude"));
			} else if (row[1] == WorkListActivity.class) {
				assertEquals("兼职", new JSONObject(intent.getStringExtra("searchJson")).getString("jproperty"));
			}
		}
		for (int id : new int[] { R.id.laosaomapiv, R.id.missediv }) {
			activity.findViewById(id).performClick();
			assertEquals("敬请期待", toast());
			// The toast is cleared, so the second check cannot pass on the first click's toast.
			ShadowToast.reset();
		}
	}
}
