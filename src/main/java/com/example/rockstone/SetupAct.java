/*
 * Logout screen: tapping tv_logout removes the three keys LoginAct stored, then returns result 202
 * and finishes.
 */
package com.example.rockstone;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

/**
 * 设置：退出登录.
 */
public class SetupAct extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setup);
		findViewById(R.id.tv_logout).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// With cmobexorno gone, MainActivity's 我的 tab sends the next tap to LoginAct
				// again.
				getSharedPreferences("hunttingjobinfo", Activity.MODE_PRIVATE).edit().remove("cuserid").remove("cmobilenum")
						.remove("cmobexorno").commit();
				// MyActivity hands result 202 on to MainActivity.
				setResult(202);
				finish();
			}
		});
	}
}
