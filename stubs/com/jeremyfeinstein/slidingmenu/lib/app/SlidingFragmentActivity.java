/*
 * Stand-in for the SlidingMenu library's SlidingFragmentActivity, which no registry here serves:
 * a support-v4 FragmentActivity that holds a SlidingMenu. It sets no content view in onCreate;
 * after onCreate it puts the activity's content above the menu.
 */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {
	private SlidingMenu mSlidingMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSlidingMenu = new SlidingMenu(this);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		ViewGroup root = (ViewGroup) super.findViewById(android.R.id.content);
		View content = root.getChildAt(0);
		root.removeView(content);
		mSlidingMenu.setContent(content);
		root.addView(mSlidingMenu);
	}

	public void setBehindContentView(int layoutResID) {
		mSlidingMenu.setMenu(layoutResID);
	}

	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}

	/** Also finds the menu's views before the menu is in the window. */
	@Override
	public <T extends View> T findViewById(int id) {
		T view = super.findViewById(id);
		return view != null ? view : mSlidingMenu.<T>findViewById(id);
	}
}
