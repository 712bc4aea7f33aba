/*
 * Gives subclasses a sliding menu frame. It hides the title bar, sets menu_frame as the view
 * behind the content and hosts a MenuFragment there, then sizes the menu from the screen width.
 */
package com.daldenex;

import android.annotation.TargetApi;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import com.daldenex.fragment.MenuFragment;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

/* *
 * 为项目中的Activity提供SlidingMenu基本框架，
 * */
@TargetApi(13)
public class BaseActivity extends SlidingFragmentActivity {
	protected Fragment mFragment;
	private int mWidth;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// set the Behind View
		setBehindContentView(R.layout.menu_frame);
		// After recreation the fragment manager has already restored the earlier menu fragment, so
		// it is looked up rather than replaced with a fresh instance.
		if (savedInstanceState == null) {
			FragmentTransaction t = this.getSupportFragmentManager()
					.beginTransaction();
			mFragment = new MenuFragment();
			t.replace(R.id.menu_frame, mFragment);
			t.commit();
		} else {
			mFragment = this.getSupportFragmentManager().findFragmentById(
					R.id.menu_frame);
		}
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;    
        WindowManager wm = this.getWindowManager();    
        Display display = wm.getDefaultDisplay();   
        // Display.getSize is available from API 13, but the check is strictly greater than 13, so
        // API 13 itself takes the older getWidth path.
        if(currentapiVersion > android.os.Build.VERSION_CODES.HONEYCOMB_MR2){   
            Point size = new Point();    
            display.getSize(size);
            mWidth = size.x; 
        }else{    
            mWidth = display.getWidth();    
        } 
		// customize the SlidingMenu
		SlidingMenu sm = getSlidingMenu();
		// Half the screen width becomes the behind offset, so on a 1080 px wide screen 540 px of
		// the content stay visible while the menu is open.
		sm.setBehindOffset(mWidth / 2);
		//设置背景褪色度
		sm.setFadeDegree(0.35f);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
	}

}
