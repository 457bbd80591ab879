/*
 * Hosts two tabs as fragments in R.id.content: HomePageActivty is shown at start, and MyActivity
 * is built only once a user is stored. Before any tab is shown, it reads the last known position
 * into static fields. The 我的 tab checks the cmobexorno preference; without "exist" it starts
 * LoginAct for request 101, and a RESULT_OK answer opens the tab. On logout, MyActivity calls
 * onFOneBtnClick, which returns to the home tab and drops the my fragment so the next login builds
 * a new one.
 */
package com.example.rockstone;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import java.util.List;

/**
 * 启动页：推荐 / 我的 两个标签。
 */
public class MainActivity extends FragmentActivity implements MyActivity.FOneBtnClickListener {
	/**
	 * Static and never reset, so a value from an earlier launch in the same process stays when a
	 * later read finds no fix; it is 0.0 until one is found.
	 */
	public static double mylongitude;
	public static double mylatitude;
	/**
	 * First address line of the geocoder's first result; it stays unset when the geocoder finds
	 * nothing or throws.
	 */
	public static String myAddress;
	private Fragment homeFragment = new HomePageActivty();
	/**
	 * Null before the first login and again after logout; showMy creates it.
	 */
	private Fragment myFragment;
	private TextView tabHome, tabMy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The tabs and screens call the job server on the main thread.
		StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.LAX);
		setContentView(R.layout.main);
		// Called before the first showTab, so the static position is filled before any tab's
		// fragment is added.
		readLocation();
		tabHome = findViewById(R.id.tab_home);
		tabMy = findViewById(R.id.tab_my);
		tabHome.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showTab(homeFragment);
			}
		});
		tabMy.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// 我的 is keyed by the stored user, so it asks for a login first.
				if ("exist".equals(getSharedPreferences("hunttingjobinfo", MODE_PRIVATE).getString("cmobexorno", ""))) {
					showMy();
				} else {
					startActivityForResult(new Intent(MainActivity.this, LoginAct.class), 101);
				}
			}
		});
		showTab(homeFragment);
	}

	private void readLocation() {
		try {
			LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
			// getProviders(true) lists only enabled providers, and the loop stops at the first one
			// with a last known location, whether or not an address is found for it.
			for (String provider : locationManager.getProviders(true)) {
				Location location = locationManager.getLastKnownLocation(provider);
				if (location != null) {
					mylongitude = location.getLongitude();
					mylatitude = location.getLatitude();
					// The coordinates are already stored at this point, so a geocoder exception
					// caught below loses only the address.
					List<Address> addresses = new Geocoder(this).getFromLocation(mylatitude, mylongitude, 1);
					if (addresses != null && !addresses.isEmpty()) {
						myAddress = addresses.get(0).getAddressLine(0);
					}
					return;
				}
			}
		} catch (Exception e) {
			// No permission or no geocoder: the searches go without a position.
			e.printStackTrace();
		}
	}

	private void showMy() {
		// Reusing the existing fragment keeps its loaded state across tab switches.
		if (myFragment == null) {
			myFragment = new MyActivity();
		}
		showTab(myFragment);
	}

	/**
	 * Each tab's fragment is added the first time and then shown or hidden, so its loads run once.
	 * Results arrive before onResume, hence allowing state loss.
	 */
	private void showTab(Fragment fragment) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// myFragment may be null here; the null check skips it, and only added fragments can be
		// hidden.
		for (Fragment other : new Fragment[] { homeFragment, myFragment }) {
			if (other != null && other != fragment && other.isAdded()) {
				transaction.hide(other);
			}
		}
		// Adding happens only the first time; afterwards the fragment is shown again and is not
		// recreated.
		if (fragment.isAdded()) {
			transaction.show(fragment);
		} else {
			transaction.add(R.id.content, fragment);
		}
		transaction.commitAllowingStateLoss();
		// Runs the commit at once, so isAdded is accurate on the next showTab and the fragment's
		// views exist straight away.
		getSupportFragmentManager().executePendingTransactions();
		tabHome.setSelected(fragment == homeFragment);
		// After logout myFragment is null and the home fragment is passed, so tabMy ends up
		// deselected.
		tabMy.setSelected(fragment == myFragment);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a completed login returns RESULT_OK for 101; any other result leaves the current
		// tab showing.
		if (requestCode == 101 && resultCode == RESULT_OK) {
			showMy();
		}
	}

	/**
	 * 退出登录: back to the home tab, and the my tab is built afresh for the next user.
	 */
	public void onFOneBtnClick() {
		// The home tab is shown first, which hides the my fragment; the removal is then committed
		// as a separate transaction that is not executed at once.
		showTab(homeFragment);
		getSupportFragmentManager().beginTransaction().remove(myFragment).commitAllowingStateLoss();
		myFragment = null;
	}
}
