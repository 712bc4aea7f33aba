package com.daldenex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Drives the app the way the device does: from its launcher, through the intents it starts. */
final class App {
	private App() {
	}

	static FirstActivity start() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.daldenex");
		Activity guide = Robolectric.buildActivity(GuideActivity.class, launch).setup().get();
		return follow(guide, FirstActivity.class);
	}

	/** Opens the activity that {@code from} started last, which must be of the given class. */
	static <T extends Activity> T follow(Activity from, Class<T> type) {
		return open(from, type).get();
	}

	static <T extends Activity> ActivityController<T> open(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		ActivityController<T> next = Robolectric.buildActivity(type, intent).setup();
		idle();
		return next;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
