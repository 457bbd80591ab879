/*
 * Shared helpers for the Robolectric tests. start serves test data through a JobServer, and
 * startProfileOnly serves a bare HttpServer that answers only the profile call. Both point the app
 * at their server through the rockstone.service system property. At most one server runs at a
 * time, because every start first calls stop, which the tests' @After also calls. The other
 * helpers write the login preferences, read view texts and toasts, find a screen's album folder,
 * and run the main looper until a condition holds.
 */
package com.example.rockstone;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.example.rockstone.server.JobServer;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Starts the stand-in job server on data a test writes (single quotes for double), head1.jpg beside it. */
final class TestServer {
	static JobServer server;
	static HttpServer failing;
	static Path dir;

	static void start(String json) throws Exception {
		stop();
		dir = Files.createTempDirectory("jobs");
		// Read from a path relative to the working directory, so the tests must run from the
		// project root.
		Files.copy(Paths.get("stubs/data/head1.jpg"), dir.resolve("head1.jpg"));
		// Every single quote becomes a double quote, so test data cannot hold a literal
		// apostrophe.
		Files.write(dir.resolve("data.json"), json.replace('\'', '"').getBytes("UTF-8"));
		// Port 0 lets the system choose any free port; base then reports the one it chose.
		server = new JobServer(dir.resolve("data.json").toString(), 0);
		System.setProperty("rockstone.service", server.base());
	}

	static void stop() {
		if (server != null) {
			server.stop();
			server = null;
		}
		if (failing != null) {
			failing.stop(0);
			failing = null;
		}
	}

	/** Answers getCuserinfoById with the profile and fails every other call, downloads included. */
	static void startProfileOnly(String profile) throws Exception {
		stop();
		byte[] body = profile.replace('\'', '"').getBytes("UTF-8");
		failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Only this path has a handler; HttpServer answers 404 to every other path, image
		// downloads included. The same body is returned whatever the query.
		failing.createContext("/getCuserinfoById", exchange -> {
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		failing.start();
		System.setProperty("rockstone.service", "http://127.0.0.1:" + failing.getAddress().getPort() + "/");
	}

	static void login(String cuserid, String mobile) {
		// commit writes synchronously, so the preferences are in place before the next activity is
		// built.
		RuntimeEnvironment.getApplication().getSharedPreferences("hunttingjobinfo", Context.MODE_PRIVATE).edit()
				.putString("cuserid", cuserid).putString("cmobilenum", mobile).putString("cmobexorno", "exist")
				.commit();
	}

	static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	static String text(View root, int id) {
		// Throws if the id is missing or the view is not a TextView.
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The text of the latest toast, a SimpleToast or a plain one. */
	static String toast() {
		// If no toast has been shown, this is null and the next line throws.
		Toast toast = ShadowToast.getLatestToast();
		return toast.getView() instanceof TextView ? ((TextView) toast.getView()).getText().toString()
				: ShadowToast.getTextOfLatestToast();
	}

	/** The avatar folder that the screen's class fixed when it loaded. */
	static File album(Class<?> screen) throws Exception {
		// ALBUM_PATH is a static field, which is why get takes null.
		Field path = screen.getDeclaredField("ALBUM_PATH");
		path.setAccessible(true);
		return new File((String) path.get(null));
	}

	/** Runs the main looper until the condition holds, as the background loads arrive. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Gives up after 500 rounds of 20 ms sleeps, about ten seconds of real time. idle runs
		// whatever background threads have posted to the main looper.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}
}
