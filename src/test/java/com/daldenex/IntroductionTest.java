/*
 * Walks through six function tiles of the first screen. For each tile it opens the introduction
 * screen and checks the title, first text and screenshot grid against a TYPES row. It then opens
 * the last screenshot in ShowImage and pages through it, checking the indicator dots and the page
 * background, and returns. Drawables are compared by the resource id they were created from.
 */
package com.daldenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class IntroductionTest {
	// tile, title, first text, screenshots
	private static final int[][] TYPES = {
			{ R.id.first_ble, R.string.func_name_ble, R.string.introduction_ble1,
					R.drawable.bluetoothle_0_p, R.drawable.bluetoothle_1_p, R.drawable.bluetoothle_3_p, R.drawable.bluetoothle_4_p },
			{ R.id.first_supertooth, R.string.func_name_super, R.string.introduction_super1,
					R.drawable.supertooth_0_p, R.drawable.supertooth_1_p, R.drawable.supertooth_2_p },
			{ R.id.first_voice, R.string.func_name_voice, R.string.introduction_voice1,
					R.drawable.audiotransfer_0_p, R.drawable.audiotransfer_1_p, R.drawable.audiotransfer_2_p },
			{ R.id.first_spp, R.string.func_name_spp, R.string.introduction_spp1,
					R.drawable.serialport_0_p, R.drawable.serialport_1_p, R.drawable.serialport_2_p },
			{ R.id.first_cphone, R.string.func_name_cphone, R.string.introduction_cphone1,
					R.drawable.cphone_0_p, R.drawable.cphone_1_p, R.drawable.cphone_2_p, R.drawable.cphone_3_p },
			{ R.id.first_health, R.string.func_name_health, R.string.introduction_health1,
					R.drawable.health_0_p, R.drawable.health_1_p, R.drawable.health_2_p, R.drawable.health_3_p } };

	private static String text(IntroductionActivity intro, int id) {
		return ((TextView) intro.findViewById(id)).getText().toString();
	}

	/**
	 * Robolectric records the resource id a drawable was loaded from, so images are compared by id
	 * rather than by pixels.
	 */
	private static int drawable(android.graphics.drawable.Drawable d) {
		return shadowOf(d).getCreatedFromResId();
	}

	@Test
	public void eachTypeShowsItsTextsAndScreenshotsWhichOpenInShowImage() {
		FirstActivity first = App.start();
		for (int[] type : TYPES) {
			// The first screen stays open for the whole loop; each tile click starts an
			// IntroductionActivity, which App.open builds from that intent.
			first.findViewById(type[0]).performClick();
			ActivityController<IntroductionActivity> controller = App.open(first, IntroductionActivity.class);
			IntroductionActivity intro = controller.get();
			assertEquals(intro.getString(type[1]), text(intro, R.id.textView1));
			assertEquals(intro.getString(type[2]), text(intro, R.id.Introduction1));
			GridView grid = (GridView) intro.findViewById(R.id.gridView);
			// The first three entries are tile, title and text, so the ble row with seven entries
			// has four screenshots.
			int count = type.length - 3;
			assertEquals(count, grid.getAdapter().getCount());
			for (int i = 0; i < count; i++) {
				assertEquals(type[3 + i], drawable(((ImageView) grid.getChildAt(i)).getDrawable()));
			}

			// Tapping the last screenshot opens ShowImage on that page, at index count minus 1.
			grid.performItemClick(grid.getChildAt(count - 1), count - 1, count - 1);
			ShowImage show = App.follow(intro, ShowImage.class);
			ViewPager pager = (ViewPager) show.findViewById(R.id.viewPageGuide);
			ViewGroup dots = (ViewGroup) show.findViewById(R.id.viewGroupPage);
			assertEquals(count, pager.getAdapter().getCount());
			assertEquals(count, dots.getChildCount());
			assertEquals(count - 1, pager.getCurrentItem());
			for (int i = 0; i < count; i++) {
				// Selecting a page turns its own dot green and every other dot gray.
				pager.setCurrentItem(i);
				App.idle();
				for (int d = 0; d < count; d++) {
					assertEquals(d == i ? R.drawable.green_point : R.drawable.gray_point,
							drawable(((ImageView) dots.getChildAt(d)).getDrawable()));
				}
				assertTrue(showsPage(pager, type[3 + i]));
			}

			intro.findViewById(R.id.imageReturn).performClick();
			assertTrue(intro.isFinishing());
			// Destroyed once it has finished, so it does not linger into the next tile's round.
			controller.destroy();
		}
	}

	/**
	 * A ViewPager keeps only the pages near the current one as children, so this searches those
	 * children for one whose background came from the image's id, skipping children with no
	 * background.
	 */
	private static boolean showsPage(ViewPager pager, int image) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).getBackground() != null && drawable(pager.getChildAt(i).getBackground()) == image) {
				return true;
			}
		}
		return false;
	}
}
