/*
 * Runs the whole app once under Robolectric against a JobServer loaded from
 * stubs/data/jobdata.json, and reports what it shows. The service base is set as a system property
 * before MainActivity is built, because MyWebServiceHelper reads it on every call. The location
 * permission and a GPS fix are put in place first, so readLocation finds them during onCreate. The
 * main looper is then drained in rounds while the background loads finish. Finally it prints the
 * visible texts, renders the decor view to a PNG and stops the server.
 */
package com.example.rockstone;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.rockstone.server.JobServer;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric, its host here: mvn -q test -Dtest=LaunchApp.
 * It plays the device's and the host's part: the stand-in job server with stubs/data, a granted
 * location permission and a fix (Robolectric's Geocoder finds no address). Then it prints what
 * the home tab shows and saves target/launch.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class LaunchApp {

	@Test
	public void launch() throws Exception {
		JobServer server = new JobServer("stubs/data/jobdata.json", 0);
		// Must come before buildActivity; if set later, the first loads would go to the default
		// localhost base.
		System.setProperty("rockstone.service", server.base());
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(22.5431);
		fix.setLongitude(114.0579);
		LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// The provider must be enabled, because readLocation asks getProviders(true) for enabled
		// providers only.
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// 40 rounds of idle plus a 100 ms sleep give background threads about 4 s; idle runs what
		// they post to the main looper, such as ImageLoader's bitmaps.
		for (int i = 0; i < 40; i++) { // let the first loads and images arrive
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		View root = activity.getWindow().getDecorView();
		print(root);
		// The decor view was laid out by setup, so it has a size; NATIVE graphics mode makes draw
		// produce real pixels.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Shows the static fields readLocation filled from the fix; the address is not printed
		// because Robolectric's geocoder finds none.
		System.out.println("position: " + MainActivity.mylatitude + "," + MainActivity.mylongitude);
		System.out.println("saved target/launch.png");
		server.stop();
	}

	private static void print(View view) {
		// Only views actually shown are printed, so texts from the hidden tab are left out.
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		// Depth-first walk over every child.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
