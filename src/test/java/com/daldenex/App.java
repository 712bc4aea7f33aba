package com.daldenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import vendor.VendorServer;

/** Drives the app the way the device does: from its launcher, through the intents it starts. */
final class App {
	/**
	 * Static helpers only.
	 */
	private App() {
	}

	static FirstActivity start() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.daldenex");
		// setup runs create, start and resume, so by now the launcher has started its next
		// activity.
		Activity guide = Robolectric.buildActivity(GuideActivity.class, launch).setup().get();
		return follow(guide, FirstActivity.class);
	}

	/** Opens the activity that {@code from} started last, which must be of the given class. */
	static <T extends Activity> T follow(Activity from, Class<T> type) {
		return open(from, type).get();
	}

	static <T extends Activity> ActivityController<T> open(Activity from, Class<T> type) {
		// getNextStartedActivity consumes the intent, so each started activity can be followed
		// only once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		ActivityController<T> next = Robolectric.buildActivity(type, intent).setup();
		idle();
		return next;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, as the app's threads report to it. */
	static void await(BooleanSupplier condition) throws InterruptedException {
		// Gives up after ten seconds; the 20 ms sleep lets other threads run between looper
		// passes.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			idle();
		}
	}

	/** Waits for the app's own threads (update checks, statistics) to end, then runs what they posted. */
	static void joinAppThreads() throws InterruptedException {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// Only threads of classes in the app's package are waited for.
			if (thread.getClass().getName().startsWith("com.daldenex.")) {
				// Each join is bounded at ten seconds, so a stuck thread doesn't hang the test,
				// though it may still be running afterwards.
				thread.join(10000);
			}
		}
		idle();
	}

	/** The vendor's server stand-in on port 80, where the hosts file points the app's addresses. */
	static VendorServer serve(String latestVersion, File root) throws IOException {
		return new VendorServer(80, latestVersion, root).start();
	}

	/** Puts a file of the given size on the server at the path of the url. */
	static File publish(File root, String url, int size) throws IOException {
		// Only the path of the url is used; host and query don't matter.
		File file = new File(root, URI.create(url).getPath());
		file.getParentFile().mkdirs();
		byte[] data = new byte[size];
		// Seeded with the size, so one size always yields the same bytes.
		new Random(size).nextBytes(data);
		Files.write(file.toPath(), data);
		return file;
	}
}
