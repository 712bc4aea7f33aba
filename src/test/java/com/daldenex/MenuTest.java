/*
 * Tests the sliding menu of FirstActivity: the more tile opening and closing it, what each list
 * item starts in each language, and the help and about screens. choose clicks a list position and
 * returns the intent that click started. The English list has 8 items; under "zh" it has 9,
 * because a shop item at position 5 pushes the later items down by one.
 */
package com.daldenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	/**
	 * The view passed is null and the id equals the position. The returned intent is taken off the
	 * queue, and it is null if the item started nothing.
	 */
	private static Intent choose(FirstActivity first, int position) {
		ListView menu = (ListView) first.findViewById(R.id.menu_list);
		menu.performItemClick(null, position, position);
		return shadowOf(first).getNextStartedActivity();
	}

	@Test
	public void moreTileOpensAndClosesMenu() {
		FirstActivity first = App.start();
		assertFalse(first.getSlidingMenu().isMenuShowing());
		first.findViewById(R.id.first_more).performClick();
		assertTrue(first.getSlidingMenu().isMenuShowing());
		// Clicking the more layout closes the menu again, so the tile toggles the menu rather than
		// only opening it.
		first.findViewById(R.id.layout_more).performClick();
		assertFalse(first.getSlidingMenu().isMenuShowing());
	}

	@Test
	public void englishMenuItems() {
		FirstActivity first = App.start();
		// The static version_language is "en" under the default qualifiers and "cn" under "zh";
		// the number and order of items follow from it.
		assertEquals("en", GuideActivity.version_language);
		ListView menu = (ListView) first.findViewById(R.id.menu_list);
		assertEquals(8, menu.getAdapter().getCount());

		assertEquals(HelpActivity.class.getName(), choose(first, 0).getComponent().getClassName());
		assertEquals(MainSetActivity.class.getName(), choose(first, 1).getComponent().getClassName());
		assertEquals(FeedBackActivity.class.getName(), choose(first, 2).getComponent().getClassName());
		assertEquals(SetSkinActivity.class.getName(), choose(first, 3).getComponent().getClassName());
		// Position 4 opens a web page through ACTION_VIEW instead of naming a component. Position
		// 5 is the update check, which UpdateTest covers.
		Intent news = choose(first, 4);
		assertEquals(Intent.ACTION_VIEW, news.getAction());
		assertEquals("http://www.product-site.example/index.aspx", news.getDataString());
		assertEquals("com.baidu.android.pushservice.richmedia.MediaListActivity",
				choose(first, 6).getComponent().getClassName());
		assertEquals(AboutActivity.class.getName(), choose(first, 7).getComponent().getClassName());
	}

	@Test
	@Config(qualifiers = "zh")
	public void chineseMenuHasShop() {
		FirstActivity first = App.start();
		assertEquals("cn", GuideActivity.version_language);
		assertEquals(9, ((ListView) first.findViewById(R.id.menu_list)).getAdapter().getCount());
		// Under "zh" the shop sits at 5, so the message list moves to 7 and About to 8, one later
		// than in English.
		assertEquals("http://www.vendor-site.example/information/index.html", choose(first, 4).getDataString());
		assertEquals("http://shop.store.example/", choose(first, 5).getDataString());
		assertEquals("com.baidu.android.pushservice.richmedia.MediaListActivity",
				choose(first, 7).getComponent().getClassName());
		assertEquals(AboutActivity.class.getName(), choose(first, 8).getComponent().getClassName());
	}

	@Test
	public void helpShowsSevenPages() {
		FirstActivity first = App.start();
		((ListView) first.findViewById(R.id.menu_list)).performItemClick(null, 0, 0);
		HelpActivity help = App.follow(first, HelpActivity.class);
		ViewPager pager = (ViewPager) help.findViewById(R.id.viewPageGuide);
		assertEquals(7, pager.getAdapter().getCount());
		assertEquals(help.getString(R.string.helpmsg), text(pager, 0));
		// Page 6 is the last of the 7. Idling lets the pager attach that page before it is
		// searched.
		pager.setCurrentItem(6);
		App.idle();
		assertTrue(hasText(pager, help.getString(R.string.introduction_health1)));
	}

	/**
	 * Assumes every page is a ViewGroup whose first child is a TextView; any other page layout
	 * throws a ClassCastException.
	 */
	private static String text(ViewPager pager, int child) {
		return ((TextView) ((ViewGroup) pager.getChildAt(child)).getChildAt(0)).getText().toString();
	}

	/**
	 * Scans every attached child, because a ViewPager's child index need not equal the page
	 * position once pages are added and dropped.
	 */
	private static boolean hasText(ViewPager pager, String text) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (text(pager, i).equals(text)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void aboutShowsVersionName() {
		FirstActivity first = App.start();
		((ListView) first.findViewById(R.id.menu_list)).performItemClick(null, 7, 7);
		AboutActivity about = App.follow(first, AboutActivity.class);
		// The label is the app_version string followed by the version name "1.0", with nothing in
		// between.
		assertEquals(about.getString(R.string.app_version) + "1.0",
				((TextView) about.findViewById(R.id.textViewVersion)).getText().toString());
		// The return image must finish the activity.
		about.findViewById(R.id.imageReturn).performClick();
		assertTrue(about.isFinishing());
	}
}
