/*
 * Looks up the user id for the typed phone number on the job server. When an id comes back, it
 * stores the id in the hunttingjobinfo preferences and finishes with RESULT_OK; otherwise it shows
 * a centred toast and stays open.
 */
package com.example.rockstone;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

/**
 * 登录：stores the user registered under the phone number.
 */
public class LoginAct extends Activity {
	private MyWebServiceHelper helper = new MyWebServiceHelper();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		final EditText et_mobile = findViewById(R.id.et_mobile);
		findViewById(R.id.btn_login).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String mobile = et_mobile.getText().toString().trim();
				// Runs on the main thread; MainActivity relaxes StrictMode first so this network
				// call is allowed.
				String cuserid = helper.getCuseridByMobile(mobile);
				// A null answer (server unreachable, non-200 status or any exception) and the id
				// "0" both count as unregistered.
				if (cuserid == null || cuserid.equals("0")) {
					SimpleToast simpleToast = new SimpleToast(LoginAct.this, "该手机号未注册");
					simpleToast.setGravity(Gravity.CENTER, 0, 0);
					simpleToast.show();
				} else {
					// These are the keys MainActivity reads (cmobexorno must equal "exist") and
					// SetupAct removes on logout.
					getSharedPreferences("hunttingjobinfo", Activity.MODE_PRIVATE).edit().putString("cuserid", cuserid)
							.putString("cmobilenum", mobile).putString("cmobexorno", "exist").commit();
					// MainActivity opens the 我的 tab only for request 101 with RESULT_OK; leaving
					// with back gives no such result.
					setResult(RESULT_OK);
					finish();
				}
			}
		});
	}
}
