/*
 * Builds a home screen fragment with a recommended-company grid, a two-page pager of job-type
 * buttons and an auto-playing banner of web pages, and sends taps on them to search and detail
 * activities. onActivityCreated shows a progress dialog and starts a worker thread that fetches
 * recommended companies. The thread posts the result to handle, which fills listMap through
 * getComData and closes the dialog. The banner list is fetched by getActivityList before ads,
 * items and dots are built, and a second thread then cycles the banner index through atomicInteger
 * and viewHandler until onDestroyView clears bannerRunning. Each job-type button, search image and
 * grid row logs a StatService event and starts an activity, passing location values read from
 * MainActivity's static fields.
 */
package com.example.rockstone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.example.rockstone.custom.CustomGridView;
import com.example.rockstone.tools.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 推荐
 */
public class HomePageActivty extends Fragment implements
		ViewPager.OnPageChangeListener {
	/**
	 * Public and static, so other code can reach it without an instance; it holds the scroll view
	 * from onActivityCreated until onDestroyView sets it back to null.
	 */
	public static ScrollView sv_main;
	private ViewPager viewpager = null;
	private List<View> list = null;
	/**
	 * Indicator dots for the job-type pager, one per page in list and at the same index.
	 */
	private ImageView[] img = null;
	private TextView cityText;
	private SimpleAdapter simpleAdapter;
	private Dialog bar;
	private TextView addjobcountText;
	private TextView addcomcountText;  //显示新增的企业数
	public ImageLoader imageLoader;
	/**
	 * Rows behind simpleAdapter; getComData clears and refills this same list, so the grid shows
	 * new rows after notifyDataSetChanged.
	 */
	private ArrayList<HashMap<String, Object>> listMap = new ArrayList<HashMap<String, Object>>();
	private CustomGridView gridView;
	private MyWebServiceHelper myWebServiceHelper = new MyWebServiceHelper();
	private int count = 0;
	/**
	 * Banner entries with keys id, webpath and imgpath, filled by getActivityList; only webpath is
	 * read here.
	 */
	private List<Map<String, Object>> bannerList = new ArrayList<Map<String, Object>>();
	WebView image;
	/**
	 * Banner page URLs in bannerList order; initViewPager makes one WebView per entry.
	 */
	String[] ads;
	/**
	 * Banner indicator dots, one per view in items, created by initDot.
	 */
	ImageView[] dots;
	LinearLayout viewGroup1;
	ViewPager viewpager1;
	ImageView dot;
	int currentIndex = 0;
	volatile Boolean bannerRunning = true;
	List<View> items;
	/**
	 * Index of the next banner page; advanceBanner keeps it between 0 and items.size() - 1.
	 */
	private AtomicInteger atomicInteger = new AtomicInteger(0);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view to
		// container itself.
		return inflater.inflate(R.layout.homepage_layout, container,
				false);
	}

	/**
	 * Shared by every job-type button: the clicked view's text is used as both the analytics label
	 * and the search position, so each of these views must be a TextView, or the cast throws into
	 * the catch below.
	 */
	private View.OnClickListener worksearchlistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				Intent intent = new Intent(getActivity(),
						WorkListActivity.class);
				JSONObject jsobject = new JSONObject();
				String position = ((TextView) v).getText().toString();
				// The first label compared gets event 1 and is then cleared, so that search sends
				// an empty positionName; each other listed label gets its own numbered event, and
				// any text not listed falls through to search_job_15_id.
				if (position.equals("附近"))
				{
					StatService.onEvent(getActivity(), "search_job_1_id",
							position, 1);
					position = "";
				}
				else if (position.equals("导购员"))
					StatService.onEvent(getActivity(), "search_job_2_id",
							position, 1);
				else if (position.equals("收银员"))
					StatService.onEvent(getActivity(), "search_job_3_id",
							position, 1);
				else if (position.equals("营业员"))
					StatService.onEvent(getActivity(), "search_job_4_id",
							position, 1);
				else if (position.equals("服务员"))
					StatService.onEvent(getActivity(), "search_job_5_id",
							position, 1);
				else if (position.equals("厨师"))
					StatService.onEvent(getActivity(), "search_job_6_id",
							position, 1);
				else if (position.equals("理货员"))
					StatService.onEvent(getActivity(), "search_job_7_id",
							position, 1);
				else if (position.equals("店长"))
					StatService.onEvent(getActivity(), "search_job_8_id",
							position, 1);
				else if (position.equals("送餐员"))
					StatService.onEvent(getActivity(), "search_job_9_id",
							position, 1);
				else if (position.equals("迎宾/礼仪"))
					StatService.onEvent(getActivity(), "search_job_10_id",
							position, 1);
				else if (position.equals("大堂经理"))
					StatService.onEvent(getActivity(), "search_job_11_id",
							position, 1);
				else if (position.equals("面点师"))
					StatService.onEvent(getActivity(), "search_job_12_id",
							position, 1);
				else if (position.equals("咖啡师"))
					StatService.onEvent(getActivity(), "search_job_13_id",
							position, 1);
				else if (position.equals("配菜打荷"))
					StatService.onEvent(getActivity(), "search_job_14_id",
							position, 1);
				else
					StatService.onEvent(getActivity(), "search_job_15_id",
							position, 1);
				// The search criteria travel to WorkListActivity as one JSON string in the
				// "searchJson" extra, with screenScope fixed at 3.
				jsobject.put("positionName", position);
				jsobject.put("longitude", MainActivity.mylongitude);
				jsobject.put("latitude", MainActivity.mylatitude);
				jsobject.put("address", MainActivity.myAddress);
				jsobject.put("screenScope", 3);
				intent.putExtra("searchJson", jsobject.toString());
				startActivity(intent);
			} catch (Exception e) {
				// Any failure, including a JSON error, is only printed, and since startActivity
				// comes last no screen opens.
				e.printStackTrace();
			}
		}
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The dialog is created before the company thread starts, so bar is already set when
		// handle dismisses it.
		precisionBar();
		viewpager = getView().findViewById(R.id.viewPager1);
		viewpager1 = getView().findViewById(R.id.bannervpger);
		cityText = getView().findViewById(R.id.cityText);
		sv_main=getView().findViewById(R.id.sv_main);
		imageLoader = new ImageLoader(getActivity().getApplicationContext());
		addjobcountText = getView().findViewById(R.id.addjobcountText);
		addcomcountText = getView().findViewById(R.id.addcomcountText);

		
		// what is 1 with the response in the Bundle under "resultstr", or 0 if the fetch throws,
		// so both outcomes reach handle and close the dialog.
		new Thread(new Runnable() {
			public void run() {
				Message message = new Message();
				try {
					String jobStr = myWebServiceHelper.getRecommendCompany();
					message.what = 1;
					Bundle bundle = new Bundle();
					bundle.putString("resultstr", jobStr);
					message.setData(bundle);
					handle.sendMessage(message);
				} catch (Exception e) {
					message.what = 0;
					handle.sendMessage(message);
				}
			}
		}).start();
		
		// The order matters here. getActivityList fills bannerList on this thread, ads is built from
		// bannerList, initViewPager builds items from ads, and initDot and the autoplay thread both
		// read items.size().
		getActivityList();
		// With no banner entries ads has length 0, and initViewPager then falls back to one
		// default page; with three entries ads holds their three webpath strings in order.
		ads = new String[bannerList.size()];
		for (int i = 0; i < bannerList.size(); i++)
		{
			ads[i] = bannerList.get(i).get("webpath").toString();
		}
		initViewPager();
		initDot();
		
		new Thread(new Runnable() {

			@Override
			public void run() {
				// This loop runs until onDestroyView clears bannerRunning. Each pass posts the current
				// banner index to viewHandler, which applies it on the thread that created the handler.
				// advanceBanner then moves the index on and sleeps 3000 ms, so the banner moves every 3 s.
				while (bannerRunning) {
					if (bannerRunning) {
						viewHandler.sendEmptyMessage(atomicInteger.get());
						advanceBanner();
					}
				}
			}
		}).start();
		
		
		
		// The banner is sized to the full screen width and half of it in height; a 1080 px wide
		// screen gives a 1080 x 540 banner.
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				dm.widthPixels, dm.widthPixels / 2);
		viewpager1.setLayoutParams(lp);

		// Stores the city text shown at this moment in the "city" preferences under key "city";
		// commit writes synchronously. onActivityResult later changes only the TextView, not this
		// value.
		SharedPreferences sharedPreferences = getActivity()
				.getSharedPreferences("city", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("city", cityText.getText().toString());
		editor.commit();
		cityText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(), SelectCityAct.class);
				// Request code 111 is the one onActivityResult checks for.
				startActivityForResult(intent, 111);
			}
		});

		// The two job-type pages are inflated with no parent; ViewPagerAdapter adds them to the
		// pager when it asks for them.
		list = new ArrayList<View>();
		View workTypeView1 = getLayoutInflater(savedInstanceState).inflate(
				R.layout.position01_layout, null);
		View workTypeView2 = getLayoutInflater(savedInstanceState).inflate(
				R.layout.position02_layout, null);
		list.add(workTypeView1);
		list.add(workTypeView2);

		// One dot per page, with the first drawn as c_point_1 to match the pager's starting page.
		img = new ImageView[list.size()];
		LinearLayout layout = getView().findViewById(
				R.id.viewGroup);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(4, 3, 4, 3);
		for (int i = 0; i < list.size(); i++) {
			img[i] = new ImageView(getActivity());
			if (i == 0) {
				img[i].setBackgroundResource(R.drawable.c_point_1);
			} else {
				img[i].setBackgroundResource(R.drawable.c_point_2);
			}
			img[i].setLayoutParams(layoutParams);
			layout.addView(img[i]);
		}

		viewpager.setAdapter(new ViewPagerAdapter(list));
		// Repaints the dots so only the selected page's dot uses c_point_1.
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
				for (int i = 0; i < list.size(); i++) {
					if (arg0 == i) {
						img[i].setBackgroundResource(R.drawable.c_point_1);
					} else {
						img[i].setBackgroundResource(R.drawable.c_point_2);
					}
				}
			}
		});

		gridView = getView().findViewById(R.id.gview);
		// Binds the five keys that getComData puts into each row to the five row views, matched by
		// position in the two arrays.
		simpleAdapter = new SimpleAdapter(getActivity(), listMap,
				R.layout.companyitem, new String[] { "id", "companyname",
						"comcode", "brandimgpath", "brandimgpathtv" },

				new int[] { R.id.tvcomid, R.id.tvcomname, R.id.tvcomcode,
						R.id.brandimgiv, R.id.brandimgpathtv }) {
			@Override
			public void setViewImage(ImageView v, String headimgpath) {
				if (v.getId() == R.id.brandimgiv) {
					imageLoader.DisplayImage(headimgpath, v,
							R.drawable.shop_bg_default);
				} else {
					super.setViewImage(v, R.drawable.ic_launcher);
				}
			}
		};
		// Reads the row's data back from its bound text views rather than from listMap;
		// brandimgpath is bound to the brandimgpathtv text view as well so it can be read here.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						StatService.onEvent(getActivity(), "recommend_id",
								"推荐品牌", 1);
						Intent ComIntent = new Intent(getActivity(),
								CompanyActivity.class);
						TextView comidText = view
								.findViewById(R.id.tvcomid);
						TextView comcodeText = view
								.findViewById(R.id.tvcomcode);
						TextView brandimgpathtv = view
								.findViewById(R.id.brandimgpathtv);
						ComIntent.putExtra("comid", comidText.getText()
								.toString());
						ComIntent.putExtra("comcode", comcodeText.getText()
								.toString());
						ComIntent.putExtra("brandimgpath", brandimgpathtv
								.getText().toString());
						ComIntent.putExtra("mylongitude",
								MainActivity.mylongitude);
						ComIntent.putExtra("mylatitude",
								MainActivity.mylatitude);
						startActivity(ComIntent);
					}
				});

		// All fifteen job-type buttons across both pages share worksearchlistener, so their text
		// decides the search.
		workTypeView1.findViewById(R.id.fujin).setOnClickListener(
				worksearchlistener);
		workTypeView1.findViewById(R.id.daogou).setOnClickListener(
				worksearchlistener);
		workTypeView1.findViewById(R.id.shouyin).setOnClickListener(
				worksearchlistener);
		workTypeView1.findViewById(R.id.yingye).setOnClickListener(
				worksearchlistener);
		workTypeView1.findViewById(R.id.fuwu).setOnClickListener(
				worksearchlistener);
		workTypeView1.findViewById(R.id.chushi).setOnClickListener(
				worksearchlistener);
		workTypeView1.findViewById(R.id.lihuoyuan).setOnClickListener(
				worksearchlistener);
		workTypeView1.findViewById(R.id.dianzhang).setOnClickListener(
				worksearchlistener);

		workTypeView2.findViewById(R.id.songcanyuan).setOnClickListener(
				worksearchlistener);
		workTypeView2.findViewById(R.id.yingbinliyi).setOnClickListener(
				worksearchlistener);
		workTypeView2.findViewById(R.id.datangjingli).setOnClickListener(
				worksearchlistener);
		workTypeView2.findViewById(R.id.miandianshi).setOnClickListener(
				worksearchlistener);
		workTypeView2.findViewById(R.id.kafeishi).setOnClickListener(
				worksearchlistener);
		workTypeView2.findViewById(R.id.peicaidahe).setOnClickListener(
				worksearchlistener);
		workTypeView2.findViewById(R.id.qita).setOnClickListener(
				worksearchlistener);

		ImageView searchfulljob = getView().findViewById(
				R.id.searchalljob);
		// Opens the full-time search, passing the displayed city text and MainActivity's location
		// values.
		searchfulljob.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StatService.onEvent(getActivity(), "searchalljob_id", "搜全职",
						1);
				Intent intent = new Intent(getActivity(),
						SearchfullJobActivity.class);
				intent.putExtra("city", cityText.getText().toString());
				intent.putExtra("mylongitude", MainActivity.mylongitude);
				intent.putExtra("mylatitude", MainActivity.mylatitude);
				intent.putExtra("address", MainActivity.myAddress);
				startActivity(intent);
			}
		});

		ImageView searchpartjob = getView().findViewById(
				R.id.searchpartjob);
		// Same extras as the full-time search, sent to SearchpartJobActivity instead.
		searchpartjob.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StatService.onEvent(getActivity(), "searchpartjob_id", "搜兼职",
						1);
				Intent intent = new Intent(getActivity(),
						SearchpartJobActivity.class);
				intent.putExtra("city", cityText.getText().toString());
				intent.putExtra("mylongitude", MainActivity.mylongitude);
				intent.putExtra("mylatitude", MainActivity.mylatitude);
				intent.putExtra("address", MainActivity.myAddress);
				startActivity(intent);
			}
		});
		// Scrolls to the top once setup is done.
		sv_main.smoothScrollTo(0, 0);
	}

	@SuppressLint("HandlerLeak")
	private Handler handle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A fragment that has left its activity has no window for the dialog.
			if (!isAdded()) {
				return;
			}
			// what 1 parses the data, attaches the adapter and refreshes the grid; what 0 only
			// closes the dialog, leaving the grid without an adapter.
			switch (msg.what) {
			case 1:
				getComData(msg.getData().getString("resultstr"));
				gridView.setAdapter(simpleAdapter);
				simpleAdapter.notifyDataSetChanged();
				bar.dismiss();
				break;
			case 0:
				bar.dismiss();
			}
		}
	};

	public void getComData(String jobStr) {
		try {
			listMap.clear();
			// A null, empty or "0" response counts as no data, so the grid stays empty after the
			// clear above.
			if (jobStr != null && !jobStr.equals("") && !jobStr.equals("0")) {
				JSONObject json = new JSONObject(jobStr);
				// newjobCount uses optString, so a missing key just shows empty text. A missing
				// newcomCount throws instead, and the catch leaves the company list empty.
				addjobcountText.setText("本周新增职位数:" + json.optString("newjobCount"));
				addcomcountText.setText("今日新增企业数:" + json.getString("newcomCount"));
				JSONArray jsonArray = json.getJSONArray("recommendCompany");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = (JSONObject) jsonArray.get(i);
					HashMap<String, Object> obMap = new HashMap<String, Object>();
					obMap.put("id", jsonObject.getString("comid"));
					// Shows comdeclaration unless it is empty or the literal text "null", in which
					// case "..." is shown; a value of "null" gives "...".
					obMap.put("companyname", (!jsonObject.getString(
							"comdeclaration").equals("null") && !jsonObject
							.getString("comdeclaration").equals("")) ? jsonObject
							.getString("comdeclaration") : "...");
					obMap.put("comcode", jsonObject.getString("comcode"));
					obMap.put("brandimgpath",
							jsonObject.getString("brandimgpath"));
					obMap.put("brandimgpathtv",
							jsonObject.getString("brandimgpath"));
					listMap.add(obMap);
				}
			}
		} catch (Exception e) {
			// Rows parsed before an error stay in listMap; if the third company lacks comcode, the
			// grid shows the first two.
			e.printStackTrace();
		}
	}

	/**
	 * Serves a fixed list of pre-built pages: instantiateItem adds the view and returns it as its
	 * own key, so isViewFromObject can compare by identity and destroyItem removes the same view.
	 */
	class ViewPagerAdapter extends PagerAdapter {
		private List<View> list = null;

		public ViewPagerAdapter(List<View> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(list.get(position));
			return list.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(list.get(position));
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	/**
	 * 轮播：切换到消息中指定的页
	 */

	private final Handler viewHandler = new Handler() {
		// msg.what carries the page index sent by the banner thread; changing the current item
		// fires onPageSelected, which repaints the dots.
		@Override
		public void handleMessage(Message msg) {
			viewpager1.clearFocus();
			viewpager1.setCurrentItem(msg.what);
			super.handleMessage(msg);

		}
	};

	/**
	 * Wraps the index by subtracting the item count: with 3 items, index 2 becomes 3, which is
	 * above 2, so it drops to 0. With one item it always returns to 0. An interrupted sleep is
	 * ignored and the loop carries on.
	 */
	private void advanceBanner() {
		atomicInteger.incrementAndGet();
		if (atomicInteger.get() > items.size() - 1) {
			atomicInteger.getAndAdd(-items.size());

		}
		try {
			Thread.sleep(3000);
		} catch (InterruptedException e) {

		}
	}

	View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag is the dot's index, set in initDot.
			int position = (Integer) v.getTag();
			setCurView(position);
			setCurDot(position);

		}
	};

	/**
	 * 底部的描点操作以及viewpaper的添加显示
	 * */
	private void initDot() {
		// Every item gets a dot in the array, but the dots are added to the layout only when there
		// is more than one item, so a single banner shows none while onPageSelected can still
		// index the array.
		viewGroup1 = getView().findViewById(R.id.banberviewGroup);
		dots = new ImageView[items.size()];
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
		layoutParams.setMargins(4, 3, 4, 3);

		for (int i = 0; i < items.size(); i++) {
			dot = new ImageView(getActivity());
			dot.setLayoutParams(layoutParams);
			dots[i] = dot;
			dots[i].setTag(i);
			dots[i].setOnClickListener(onClick);

			if (items.size() > 1) {

				if (i == 0) {
					dots[i].setBackgroundResource(R.drawable.c_point_1);
				} else {
					dots[i].setBackgroundResource(R.drawable.c_point_2);
				}
				viewGroup1.addView(dots[i]);
			}
		}

	}

	/**
	 * 初始化界面viewpaper的显示
	 * */
	private void initViewPager() {
		// items is rebuilt here and is read by the banner adapter, initDot and advanceBanner, so
		// it must be set before any of them runs.
		items = new ArrayList<View>();
		if (ads != null && ads.length > 0) {
			for (int i = 0; i < ads.length; i++) {
				image = new WebView(getActivity());
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				image.setLayoutParams(lp);

				image.loadUrl(ads[i]);

				items.add(image);
			}
		} else {
			// Without banner entries one default page is loaded, so items always holds at least
			// one view and the wrap in advanceBanner stays in range.
			image = new WebView(getActivity());
			image.loadUrl("http://www.jobsite.example/default_c_banner.html");
			items.add(image);
		}

		// The fragment itself listens for banner page changes through its own onPageSelected.
		viewpager1.setAdapter(adapter);
		viewpager1.setOnPageChangeListener(this);
	}

	/**
	 * 轮播的adapter，与items中的值对应
	 * */
	PagerAdapter adapter = new PagerAdapter() {
		// Reads items on every call, so the count and pages follow whatever initViewPager last
		// stored there.
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public void destroyItem(View container, int position,
				Object object) {
			((ViewPager) container).removeView(items.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(items.get(position), 0);
			return items.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	};
	/**
	 * 现在的位置
	 * */
	private void setCurView(int position) {
		// Positions outside the banner range are ignored.
		if (position < 0 || position >= items.size()) {
			return;
		}
		viewpager1.setCurrentItem(position);
		currentIndex = position;
	}

	/**
	 * 现在的描点的位置
	 * */
	private void setCurDot(int position) {
		// Lights only the chosen dot; the other dots are reset by onPageSelected, which
		// setCurrentItem in setCurView fires when the page changes.
		if (position >= 0 && position <= items.size() - 1) {
			dots[position].setBackgroundResource(R.drawable.c_point_1);
			currentIndex = position;
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {
		// Leaves only the selected dot as c_point_1: with 3 dots and arg0 = 1, dots 0 and 2 become
		// c_point_2 and dot 1 stays c_point_1.
		for (int i = 0; i < dots.length; i++) {
			dots[arg0].setBackgroundResource(R.drawable.c_point_1);
			if (arg0 != i) {
				dots[i].setBackgroundResource(R.drawable.c_point_2);
			}

		}
	}

	public void getActivityList() {
		try {
			// This network call runs on the thread that calls the method, here from
			// onActivityCreated. Parsed entries are appended to bannerList.
			String jobStr = myWebServiceHelper.getActivityimg("c");
			if (jobStr != null && !jobStr.equals("")) {
				// ads is sized from bannerList before parsing; onActivityCreated rebuilds it
				// afterwards from the full list.
				ads = new String[bannerList.size()];

				JSONArray jsonArray = new JSONArray(jobStr);
				// Each element needs id, webpath and imgpath; a missing key throws, stops parsing,
				// and keeps the entries already added.
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = (JSONObject) jsonArray.get(i);
					Map<String, Object> obMap = new HashMap<String, Object>();
					obMap.put("id", jsonObject.getString("id"));
					obMap.put("webpath", jsonObject.getString("webpath"));
					obMap.put("imgpath", jsonObject.getString("imgpath"));
					bannerList.add(obMap);

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void precisionBar() {
		// A progress dialog with no title that a touch outside it can cancel, so the user may
		// close it before handle does.
		bar = new Dialog(getActivity(), R.style.ask_mess_dialog_style);
		bar.requestWindowFeature(Window.FEATURE_NO_TITLE);
		bar.setContentView(R.layout.precisionbar_dialog);
		bar.setCanceledOnTouchOutside(true);
		bar.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both codes must be 111: the request code from the city click and a result code that
		// SelectCityAct sets; a match only updates the displayed city.
		if (resultCode == 111 && requestCode == 111) {
			cityText.setText(data.getStringExtra("city"));
		}
	}

	@Override
	public void onDestroyView() {
		// Ends the banner thread and lets go of the view tree that sv_main holds.
		bannerRunning = false;
		sv_main = null;
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		// Logged under the StatService tag; onPageStart here and onPageEnd in onPause use the same
		// page name, so they mark the time this page is shown.
		Log.w("Baidu Mobstat", "HomePageActivty.OnResume()");
		super.onResume();
		StatService.onPageStart(getActivity(), "主页");
	}

	@Override
	public void onPause() {
		Log.w("Baidu Mobstat", "HomePageActivty.onPause()");
		super.onPause();
		StatService.onPageEnd(getActivity(), "主页");
	}

}
