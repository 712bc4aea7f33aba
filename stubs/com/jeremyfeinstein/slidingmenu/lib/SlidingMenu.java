/*
 * Stand-in for the SlidingMenu library, which no registry here serves: a small working
 * replacement with the members that the app calls. The menu lies behind the content; toggle()
 * slides the content aside to open the menu and back to close it.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int RIGHT = 1;
	public static final int TOUCHMODE_FULLSCREEN = 1;

	private View mMenu;
	private View mContent;
	private int mMode;
	private int mBehindOffset;
	private int mTouchModeAbove;
	private int mSecondaryMenu;
	private float mFadeDegree;

	public SlidingMenu(Context context) {
		super(context);
	}

	/** Inflates the menu behind the content; it stays hidden until the menu opens. */
	public void setMenu(int layoutResID) {
		mMenu = LayoutInflater.from(getContext()).inflate(layoutResID, this, false);
		mMenu.setVisibility(View.INVISIBLE);
		addView(mMenu, 0);
	}

	/** Puts the activity's content above the menu. */
	public void setContent(View content) {
		mContent = content;
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** The side of the menu: 0 left, RIGHT (1) right. */
	public void setMode(int mode) {
		mMode = mode;
	}

	/** How much of the content stays in view while the menu is open, in pixels. */
	public void setBehindOffset(int offset) {
		mBehindOffset = offset;
	}

	public void setTouchModeAbove(int mode) {
		mTouchModeAbove = mode;
	}

	public void setSecondaryMenu(int layoutResID) {
		mSecondaryMenu = layoutResID;
	}

	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
	}

	public boolean isMenuShowing() {
		return mMenu.getVisibility() == View.VISIBLE;
	}

	/** Opens the menu when it is closed, and closes it when it is open. */
	public void toggle() {
		if (isMenuShowing()) {
			mMenu.setVisibility(View.INVISIBLE);
			mContent.setTranslationX(0);
		} else {
			int menuWidth = getWidth() - mBehindOffset;
			mMenu.setLayoutParams(new LayoutParams(menuWidth, LayoutParams.MATCH_PARENT,
					mMode == RIGHT ? Gravity.RIGHT : Gravity.LEFT));
			mMenu.setVisibility(View.VISIBLE);
			mContent.setTranslationX(mMode == RIGHT ? -menuWidth : menuWidth);
		}
	}
}
