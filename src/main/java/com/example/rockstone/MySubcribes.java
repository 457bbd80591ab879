/*
 * Lists the current user's subscription conditions, fetched as JSON from the web-service helper,
 * and lets the user open, delete or add one. onCreate reads the stored user id, then initData
 * builds a SimpleAdapter over the shared listMap that getData fills; each row's click and delete
 * handlers read the row's id back from its bound text view. Adding and editing both start
 * AddMySubcribe with request code 222, and onActivityResult clears and refills listMap and then
 * refreshes the adapter. Resume and pause report the start and end of the page to StatService.
 */
package com.example.rockstone;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.baidu.mobstat.StatService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MySubcribes extends Activity {

	private MyWebServiceHelper myWebServiceHelper = new MyWebServiceHelper();
	private ListView subscribelist;
	private SimpleAdapter adapter;
	/**
	 * Backing list shared by the adapter, getData, the delete handler and the reload; the adapter
	 * reads it live, so changes appear after notifyDataSetChanged.
	 */
	private List<Map<String, Object>> listMap = new ArrayList<Map<String, Object>>();
	private ImageView gobackimg;
	private SharedPreferences settings;
	/**
	 * onCreate replaces this with the stored value, which is empty when none was saved; it keys
	 * every fetch, count and add request.
	 */
	private String cuserid = "0";
	/**
	 * Created by showAskPerferinfoDialog on its first call and reused afterwards.
	 */
	private Dialog perferdialog;

	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.my_subscribe);

			settings = getSharedPreferences("hunttingjobinfo", Activity.MODE_PRIVATE);
			cuserid = settings.getString("cuserid", "");

			// initData fetches by cuserid, so it must run after the preferences read.
			initData();

			gobackimg = findViewById(R.id.gobackimg);
			gobackimg.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					finish();
				}
			});

		} catch (Exception e) {
			// Any failure during setup is only printed, and the screen stays open.
			System.out.println("error  : " + e.getMessage());
		}

	}

	public void initData() {
		subscribelist = findViewById(R.id.subscribelist);
		// The from-keys and to-ids pair up by index, so the id value lands in tv_subcribe_id,
		// which getView later reads back as the row's subscription id.
		adapter = new SimpleAdapter(this, getData(),
				R.layout.my_subscribe_detail, new String[] { "subjob",
						"welfare", "salary", "id", "address" }, new int[] {
						R.id.tv_positon, R.id.tv_welfare, R.id.tv_salary,
						R.id.tv_subcribe_id, R.id.tv_address }) {
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				// The superclass binds this row's map values first, so reading tv_subcribe_id
				// afterwards yields the id of this row.
				View view = super.getView(position, convertView, parent);
				final TextView tv_sub_id = view
						.findViewById(R.id.tv_subcribe_id);
				final String subid = tv_sub_id.getText().toString();

				ImageView img_delete = view
						.findViewById(R.id.img_delete);
				RelativeLayout rl_sub_detail = view
						.findViewById(R.id.rl_sub_detail);
				rl_sub_detail.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(MySubcribes.this,
								AddMySubcribe.class);
						// The row id travels as the operation extra; because this uses the same
						// request code as adding, the list reloads when the editor returns.
						intent.putExtra("operation", tv_sub_id.getText());
						startActivityForResult(intent, 222);
						
					}
				});
				img_delete.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						final Dialog deleteDialog = new Dialog(
								MySubcribes.this, R.style.ask_mess_dialog_style);
						deleteDialog.setContentView(R.layout.ask_mess_dialog);
						TextView tv_message = deleteDialog
								.findViewById(R.id.messContent);
						tv_message.setText("是否删除本条记录");
						deleteDialog.show();
						DisplayMetrics dm = new DisplayMetrics();
						getWindowManager().getDefaultDisplay().getMetrics(dm);

						LinearLayout linertishi = deleteDialog
								.findViewById(R.id.linertishi);
						// The dialog body is sized to 80% of the screen width, e.g. 1080 px gives
						// 864 px, with height wrapping its content.
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								(int) (dm.widthPixels * 0.8),
								LinearLayout.LayoutParams.WRAP_CONTENT);
						linertishi.setLayoutParams(params);
						TextView yesBtn = deleteDialog
								.findViewById(R.id.yesBtn);
						yesBtn.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View arg0) {
								deleteDialog.dismiss();
								myWebServiceHelper.deleteSubcribeCondtion(subid);
								// position is the one captured when this row was bound; the row is
								// removed from the local list right after the delete call returns.
								listMap.remove(position);
								adapter.notifyDataSetChanged();
								SimpleToast simpleToast = new SimpleToast(
										MySubcribes.this, "删除成功");
								simpleToast.setGravity(Gravity.CENTER, 0, 0);
								simpleToast.show();

							}
						});
						TextView noBtn = deleteDialog
								.findViewById(R.id.noBtn);
						noBtn.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								deleteDialog.dismiss();
								SimpleToast simpleToast = new SimpleToast(
										MySubcribes.this, "取消删除");
								simpleToast.setGravity(Gravity.CENTER, 0, 0);
								simpleToast.show();
							}
						});

					}
				});
				return view;
			}
		};
		subscribelist.setAdapter(adapter);

	}

	/**
	 * Fetches the conditions for cuserid, turns each JSON array element into a map, appends it to
	 * listMap and returns that same list. A null or empty reply adds nothing; a parse error stops
	 * at that element and keeps the rows already added.
	 */
	public List<Map<String, Object>> getData() {

		try {
			String  objStr = myWebServiceHelper.getSubcribeCondtion(cuserid);
			if(objStr!=null&&!objStr.equals(""))
			{
				JSONArray  jsonArray =  new JSONArray(objStr);
				
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject oneJson = (JSONObject) jsonArray.get(i);
					Map<String, Object> onedateMap = new HashMap<String, Object>();					
					
					onedateMap.put("id", oneJson.getString("id"));
					// A semicolon in the salary becomes a dash and the monthly unit is appended,
					// e.g. 3000;5000 becomes 3000-5000元/月.
					onedateMap.put("salary",
							oneJson.getString("salary").replace(";", "-") + "元/月");
					onedateMap.put("address", oneJson.getString("address"));
					onedateMap.put("subjob", oneJson.getString("subjob"));
					// subaddtype and cuserid are stored in the map but are not bound to any view.
					onedateMap.put("subaddtype",oneJson.getString("subaddtype"));
					onedateMap.put("welfare", oneJson.getString("welfare"));
					onedateMap.put("cuserid", oneJson.getString("cuserid"));				
					listMap.add(onedateMap);
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return listMap;
	}

	/**
	 * Prompts the user to complete their profile. Yes opens PerfectinfoAct with the user id; no
	 * only dismisses the dialog.
	 */
	private void showAskPerferinfoDialog() {
		if (perferdialog == null) {
			perferdialog = new Dialog(this, R.style.ask_mess_dialog_style);
			perferdialog.setContentView(R.layout.ask_mess_dialog);
			TextView tv_message = perferdialog
					.findViewById(R.id.messContent);
			tv_message.setText("申请职位需要先完善个人资料，是否立即去完善？");
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);

			LinearLayout linertishi = perferdialog
					.findViewById(R.id.linertishi);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					(int) (dm.widthPixels * 0.8),
					LinearLayout.LayoutParams.WRAP_CONTENT);
			linertishi.setLayoutParams(params);

			TextView yesBtn = perferdialog.findViewById(R.id.yesBtn);
			yesBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					perferdialog.dismiss();
					Intent intent = new Intent(MySubcribes.this,
							PerfectinfoAct.class);
					intent.putExtra("userid", cuserid);
					startActivity(intent);
				}
			});
			TextView noBtn = perferdialog.findViewById(R.id.noBtn);
			noBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					perferdialog.dismiss();
				}
			});
		}
		perferdialog.show();
	}

	/**
	 * A count of 5 or more conditions, as reported by the server, only shows a toast. Otherwise
	 * the profile percentage decides whether to show the completion prompt or open AddMySubcribe
	 * with request code 222.
	 */
	public void addSubscribe(View view) {
        
		if(myWebServiceHelper.getSubcribeAllCount(cuserid)>=5)		
		{
			SimpleToast simpleToast = new SimpleToast(this, "订阅条件不能超过五条");
			simpleToast.setGravity(Gravity.CENTER, 0, 0);
			simpleToast.show();
		}else{	
			// profile completeness comes back as a percentage string, e.g. "60%"
			String perinfoStr = myWebServiceHelper.cuserInfoPercentage(cuserid);
			// The last character is dropped before parsing, e.g. 60% gives 60.0, which is not
			// below 56, so the add screen opens; 50% shows the prompt instead.
			if (Double.valueOf(perinfoStr.substring(0, perinfoStr.length() - 1)) < 56) {
				showAskPerferinfoDialog();
			} else {
				Intent intent = new Intent(this, AddMySubcribe.class);
				intent.putExtra("cuserid", cuserid);
				startActivityForResult(intent, 222);
			}
		}
		
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The reload runs for any result code, including a cancelled edit.
		if (requestCode == 222) {
			// getData appends to listMap rather than replacing it, so the list must be cleared
			// first or every reload would duplicate all rows.
			listMap.clear();
			getData();
			adapter.notifyDataSetChanged();
		}

	}

	public void onResume() {
		Log.w("Baidu Mobstat", "MySubcribes.OnResume()");
		super.onResume();

		// Paired with onPageEnd in onPause under the same page name, so each visit is measured
		// from resume to pause.
		StatService.onPageStart(this, "我的订阅");
	}

	@Override
	public void onPause() {
		Log.w("Baidu Mobstat", "MySubcribes.onPause()");
		super.onPause();
		StatService.onPageEnd(this, "我的订阅");
	}
}
