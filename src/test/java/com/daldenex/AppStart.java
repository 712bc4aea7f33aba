package com.daldenex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import vendor.VendorServer;

/**
 * Starts the app in its host with the vendor's server stand-in: launches the manifest's launcher
 * activity, follows the activity that it starts, and saves a screenshot of that screen under
 * target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() throws Exception {
		// the vendor's server, which the app asks for updates at its start; it has no newer version
		VendorServer server = new VendorServer(80, "1", new File("target/server")).start();
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.daldenex");
		Activity activity = null;
		// Follows the chain of started activities until one starts nothing; that last one is the
		// screen that gets shot.
		while (intent != null) {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			activity = Robolectric.buildActivity(type, intent).setup().get();
			// Null once this activity started nothing, which ends the loop.
			intent = shadowOf(activity).getNextStartedActivity();
		}
		// Runs what the activities posted, so the screen is drawn as it settles.
		shadowOf(Looper.getMainLooper()).idle();
		View screen = activity.getWindow().getDecorView();
		// The decor view must have a size by now; a zero width or height makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File file = new File("target/screenshot.png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		server.stop();
		System.out.println("Screenshot of " + activity.getClass().getSimpleName() + ": " + file);
	}
}
