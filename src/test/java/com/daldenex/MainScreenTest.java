/*
 * Checks what the main screen's tiles start and what the back key does. install registers a
 * package with a MAIN/LAUNCHER activity in Robolectric's package manager, so that package looks
 * like a launchable app. The tile of that installed app starts its activity directly. Tiles whose
 * apps are not registered start IntroductionActivity, and the DATA_APP_TYPE extra tells which app
 * it introduces.
 */
package com.daldenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/**
	 * Registers the package, adds the activity packageName + ".Main" and gives it a MAIN action
	 * with LAUNCHER category; without that filter the package would be installed but have no
	 * launchable activity.
	 */
	private static void install(String packageName) throws Exception {
		ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		packages.installPackage(info);
		ComponentName main = new ComponentName(packageName, packageName + ".Main");
		packages.addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		packages.addIntentFilterForActivity(main, filter);
	}

	@Test
	public void tilesOpenInstalledAppOrItsIntroduction() throws Exception {
		install("com.ivt.supertooth");
		FirstActivity first = App.start();
		// Only this package was installed above, so this tile starts the app itself rather than
		// its introduction.
		first.findViewById(R.id.first_supertooth).performClick();
		Intent started = shadowOf(first).getNextStartedActivity();
		assertEquals(new ComponentName("com.ivt.supertooth", "com.ivt.supertooth.Main"), started.getComponent());

		// Each pair is a clicked view id and the DATA_APP_TYPE it must carry; first_ble and
		// layout_ble both expect 1, so the tile and its surrounding layout open the same
		// introduction.
		int[][] tiles = { { R.id.first_ble, 1 }, { R.id.layout_ble, 1 }, { R.id.layout_voice_first, 4 },
				{ R.id.first_spp, 5 }, { R.id.layout_cphone, 6 }, { R.id.first_health, 7 } };
		for (int[] tile : tiles) {
			first.findViewById(tile[0]).performClick();
			// getNextStartedActivity removes the intent it returns, so each pass reads only the
			// start caused by its own click.
			Intent intro = shadowOf(first).getNextStartedActivity();
			assertEquals(IntroductionActivity.class.getName(), intro.getComponent().getClassName());
			// The default 0 matches none of the expected types, so a missing extra fails here.
			assertEquals(tile[1], intro.getIntExtra("DATA_APP_TYPE", 0));
		}
	}

	@Test
	public void backKeyFirstPressShowsToast() {
		FirstActivity first = App.start();
		// True means the key was consumed: the first press only shows the one_more toast and
		// leaves the activity running.
		assertTrue(first.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(first.getString(R.string.one_more), ShadowToast.getTextOfLatestToast());
		assertFalse(first.isFinishing());
	}
}
