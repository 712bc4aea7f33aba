/*
 * Shows the help pages in a swipeable pager with no title bar. The pager's adapter asks
 * HelpBasicFragment.getInstance for one page per position, from 0 to PAGE_COUNT minus 1.
 */
package com.daldenex;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Window;

import com.daldenex.fragment.HelpBasicFragment;

/**
 * The help pages of the seven functions, one HelpBasicFragment each, in a pager.
 */
public class HelpActivity extends FragmentActivity {
	private static final int PAGE_COUNT = 7;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because a window feature can only be requested before
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_guide);
		ViewPager pager = (ViewPager) findViewById(R.id.viewPageGuide);
		// FragmentPagerAdapter builds each page through getItem once, then reuses that page when
		// the user swipes back.
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return HelpBasicFragment.getInstance(position);
			}

			@Override
			public int getCount() {
				return PAGE_COUNT;
			}
		});
	}
}
