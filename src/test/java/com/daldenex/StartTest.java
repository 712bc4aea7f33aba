/*
 * Follows the launcher path: the package's launch intent opens GuideActivity, which starts
 * FirstActivity and finishes itself. A FirstActivity built from that forwarded intent shows its
 * tiles.
 */
package com.daldenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void launcherReachesMainScreenWithTiles() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.daldenex");
		// setup() runs create, start and resume, so the guide's forward to FirstActivity has
		// already happened when it returns.
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, launch).setup().get();
		Intent next = shadowOf(guide).getNextStartedActivity();
		assertEquals(FirstActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(guide.isFinishing());

		FirstActivity first = Robolectric.buildActivity(FirstActivity.class, next).setup().get();
		assertEquals(View.VISIBLE, first.findViewById(R.id.layout_btbasic).getVisibility());
		assertEquals(View.VISIBLE, first.findViewById(R.id.layout_more).getVisibility());
	}
}
