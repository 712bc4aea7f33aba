/*
 * Tests the settings screen: its switches, the push switch and the skin picker. It checks that the
 * choices are written to AppCommon.mAppSetting and show on a FirstActivity built afterwards.
 * background reads the drawable resource a view's background was loaded from, so each switch's on
 * or off look is compared by resource id. The language decides which switches are visible.
 */
package com.daldenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.baidu.android.pushservice.PushManager;
import com.daldenex.common.AppCommon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Menu position 1 opens the settings screen.
	 */
	private static MainSetActivity openSettings(FirstActivity first) {
		((ListView) first.findViewById(R.id.menu_list)).performItemClick(null, 1, 1);
		return App.follow(first, MainSetActivity.class);
	}

	/**
	 * Robolectric's shadow gives the resource id a drawable was created from; a background set in
	 * another way gives no matching R.drawable id.
	 */
	private static int background(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	@Test
	public void switchesStoreStateAndHideTiles() {
		FirstActivity first = App.start();
		MainSetActivity set = openSettings(first);
		ToggleButton spp = (ToggleButton) set.findViewById(R.id.togBtnSPP);
		// All switches start on, and under the default qualifiers the voice and health switches
		// are hidden.
		assertTrue(spp.isChecked());
		assertEquals(R.drawable.img_button_toggle_on, background(spp));
		assertEquals(View.INVISIBLE, set.findViewById(R.id.togBtnVoice).getVisibility());
		assertEquals(View.INVISIBLE, set.findViewById(R.id.togBtnHealth).getVisibility());

		// Three switches are turned off: SPP and News are checked in the stored settings, and BLE
		// through its background after reopening.
		spp.performClick();
		set.findViewById(R.id.togBtnBLE).performClick();
		set.findViewById(R.id.togBtnNews).performClick();
		assertFalse(spp.isChecked());
		assertEquals(R.drawable.img_button_toggle_off, background(spp));
		assertFalse(AppCommon.mAppSetting.getBoolean("IsShowSPP", true));
		assertFalse(AppCommon.mAppSetting.getBoolean("IsShowNews", true));
		set.findViewById(R.id.set_imageReturn).performClick();
		assertTrue(set.isFinishing());

		// back on the main screen: the spp tile is gone, and the row of ble and cphone with it
		first = Robolectric.buildActivity(FirstActivity.class).setup().get();
		assertEquals(View.GONE, first.findViewById(R.id.layout_spp).getVisibility());
		assertEquals(View.GONE, first.findViewById(R.id.first_three).getVisibility());
		assertEquals(View.VISIBLE, first.findViewById(R.id.layout_supertooth).getVisibility());

		set = openSettings(first);
		assertFalse(((ToggleButton) set.findViewById(R.id.togBtnSPP)).isChecked());
		// The BLE switch turned off earlier still shows the off background when the screen is
		// opened again.
		assertEquals(R.drawable.img_button_toggle_off, background(set.findViewById(R.id.togBtnBLE)));
	}

	@Test
	@Config(qualifiers = "zh")
	public void chineseShowsVoiceAndHealthSwitchesAndPushTurnsOff() {
		FirstActivity first = App.start();
		MainSetActivity set = openSettings(first);
		assertEquals(View.VISIBLE, set.findViewById(R.id.togBtnVoice).getVisibility());
		// Under "zh" the voice switch is visible, and turning it off writes false under the key
		// IsShowTaobao.
		set.findViewById(R.id.togBtnHealth).performClick();
		set.findViewById(R.id.togBtnVoice).performClick();
		assertFalse(AppCommon.mAppSetting.getBoolean("IsShowTaobao", true));

		// Push is started first, so the first press turns it off and stores IsPushEnable false,
		// and the second press turns it back on.
		PushManager.startWork(set, 0, "key");
		set.findViewById(R.id.togBtnPush).performClick();
		assertFalse(PushManager.isPushEnabled(set));
		assertFalse(AppCommon.mAppSetting.getBoolean("IsPushEnable", true));
		set.findViewById(R.id.togBtnPush).performClick();
		assertTrue(PushManager.isPushEnabled(set));

		first = Robolectric.buildActivity(FirstActivity.class).setup().get();
		// The health tile is hidden, but its row first_two stays visible.
		assertEquals(View.GONE, first.findViewById(R.id.layout_health).getVisibility());
		assertEquals(View.VISIBLE, first.findViewById(R.id.first_two).getVisibility());
	}

	@Test
	public void pickedSkinIsShownAndKept() {
		FirstActivity first = App.start();
		// main_bg11 is the background with no skin chosen.
		assertEquals(R.drawable.main_bg11, background(first.findViewById(R.id.content_frame)));
		((ListView) first.findViewById(R.id.menu_list)).performItemClick(null, 3, 3);
		// Peeking leaves the intent queued for App.follow, and keeps the request that
		// receiveResult needs below.
		Intent request = shadowOf(first).peekNextStartedActivityForResult().intent;
		SetSkinActivity skin = App.follow(first, SetSkinActivity.class);
		GridView grid = (GridView) skin.findViewById(R.id.skin_gridview);
		// the current skin is the one marked
		assertEquals(View.VISIBLE, grid.getChildAt(2).findViewById(R.id.bg_isSelected).getVisibility());
		assertEquals(View.INVISIBLE, grid.getChildAt(0).findViewById(R.id.bg_isSelected).getVisibility());

		// Picking cell 1 finishes the picker. Robolectric does not pass the result back by itself,
		// so it is delivered to the main screen by hand.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		assertTrue(skin.isFinishing());
		shadowOf(first).receiveResult(request, shadowOf(skin).getResultCode(), shadowOf(skin).getResultIntent());
		assertEquals(R.drawable.main_bg2, background(first.findViewById(R.id.content_frame)));

		FirstActivity again = App.start();
		assertEquals(R.drawable.main_bg2, background(again.findViewById(R.id.content_frame)));
		((ListView) again.findViewById(R.id.menu_list)).performItemClick(null, 3, 3);
		// A new main screen passes the stored index 1 to the picker as first_bg_id; the default -1
		// makes a missing extra fail.
		assertEquals(1, shadowOf(again).getNextStartedActivity().getIntExtra("first_bg_id", -1));
	}
}
