/*
 * A full-screen, swipeable set of introduction images for one app type, with a row of dots marking
 * the current page. The app type and the starting page come from intent extras. A switch sets the
 * page backgrounds and decides whether a fourth page joins mPageViews. The dot array is then built
 * to the same length, and both the pager adapter and the page listener index into mPageViews and
 * mImageViews by page position.
 */
package com.daldenex;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.daldenex.common.AppCommon;

import java.util.ArrayList;

public class ShowImage extends Activity 
{

	private ViewPager mViewPager; // 定义ViewPager
	private ArrayList<View> mPageViews; // 定义存放要装载的view对象
	private ViewGroup mViewGroup; // 定义指示点
	/**
	 * One dot per page; dot i belongs to page i.
	 */
	private ImageView[] mImageViews;

	public static String version_language = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_guide);

		LayoutInflater inflater = getLayoutInflater();
		mPageViews = new ArrayList<View>();

		/* 通过ID，实例化控件. */
		mViewPager = (ViewPager) findViewById(R.id.viewPageGuide);
		mViewGroup = (ViewGroup) findViewById(R.id.viewGroupPage);

		// 获取App类型及初始显示的图片位置
		int appType = getIntent().getIntExtra(AppCommon.DATA_APP_TYPE, 0);
		// Both extras default to 0. An app type with no case below keeps the three pages with only
		// the backgrounds their layouts give them.
		int imagePosition = getIntent().getIntExtra(AppCommon.DATA_IMAGE_POSITION, 0);
		
		// 加载展示图片的页面
		View pageView1 = inflater.inflate(R.layout.introduction1, null);
		View pageView2 = inflater.inflate(R.layout.introduction2, null);
		View pageView3 = inflater.inflate(R.layout.introduction3, null);
		// The fourth page is always inflated but added to the pager only for types 1, 6 and 7.
		View pageView4 = inflater.inflate(R.layout.introduction4, null);
		mPageViews.add(pageView1);
		mPageViews.add(pageView2);
		mPageViews.add(pageView3);
		
		// 根据App类型设置图片
		switch(appType)
		{
			// Three-page types restyle only the first three views, and pageView4 stays out of the
			// pager.
			case FirstActivity.TYPE_APP_SUPERTOOTH:	
			{
				pageView1.setBackgroundResource(R.drawable.supertooth_0_p);
				pageView2.setBackgroundResource(R.drawable.supertooth_1_p);
				pageView3.setBackgroundResource(R.drawable.supertooth_2_p);
			
				break;
			}
			case FirstActivity.TYPE_APP_AUDIOTRANSFER:	
			{
				pageView1.setBackgroundResource(R.drawable.audiotransfer_0_p);
				pageView2.setBackgroundResource(R.drawable.audiotransfer_1_p);
				pageView3.setBackgroundResource(R.drawable.audiotransfer_2_p);
			
				break;
			}
			case FirstActivity.TYPE_APP_SERIALPORT:	
			{
				pageView1.setBackgroundResource(R.drawable.serialport_0_p);
				pageView2.setBackgroundResource(R.drawable.serialport_1_p);
				pageView3.setBackgroundResource(R.drawable.serialport_2_p);
				break;
			}
			// Adding pageView4 here makes both the pager and the dot row four long.
			case FirstActivity.TYPE_APP_BLE:	
			{
					pageView1.setBackgroundResource(R.drawable.bluetoothle_0_p);
					pageView2.setBackgroundResource(R.drawable.bluetoothle_1_p);
					pageView3.setBackgroundResource(R.drawable.bluetoothle_3_p);
					pageView4.setBackgroundResource(R.drawable.bluetoothle_4_p);
					mPageViews.add(pageView4);
					break;
					
			}

			case FirstActivity.TYPE_APP_CPHONE:	
			{
				pageView1.setBackgroundResource(R.drawable.cphone_0_p);
				pageView2.setBackgroundResource(R.drawable.cphone_1_p);
				pageView3.setBackgroundResource(R.drawable.cphone_2_p);
				pageView4.setBackgroundResource(R.drawable.cphone_3_p);
				mPageViews.add(pageView4);
				break;
			}
			case FirstActivity.TYPE_APP_HEALTH:
			{
				pageView1.setBackgroundResource(R.drawable.health_0_p);
				pageView2.setBackgroundResource(R.drawable.health_1_p);
				pageView3.setBackgroundResource(R.drawable.health_2_p);
				pageView4.setBackgroundResource(R.drawable.health_3_p);
				mPageViews.add(pageView4);
				break;
			}
	
		}

		// 创建图片个数的图像
		mImageViews = new ImageView[mPageViews.size()];
		// 循环创建指示点
		for (int i = 0; i < mPageViews.size(); i++) 
		{
			// The dots are created after the switch so their count matches the final page list.
			// Sizes are in pixels: each dot is 34 by 34 with 10 pixels of padding on either side.
			// Dot 0 starts green to match page 0.
			ImageView imageview = new ImageView(this);
			imageview.setLayoutParams(new ViewGroup.LayoutParams(34, 34));
			imageview.setPadding(10, 0, 10, 0);
			mImageViews[i] = imageview;
			if (i == 0)
			{
				mImageViews[i].setImageResource(R.drawable.green_point);
			} 
			else 
			{
				mImageViews[i].setImageResource(R.drawable.gray_point);
			}
			mViewGroup.addView(mImageViews[i]);
		}

		NavigationPageAdapter adapter = new NavigationPageAdapter();
		mViewPager.setAdapter(adapter);
		// The listener is attached before setCurrentItem so that a start position other than 0 can
		// move the green dot.
		mViewPager.setOnPageChangeListener(new NavigationPageChangeListener());

		// ViewPager clamps a start position outside the page range to the nearest valid page.
		mViewPager.setCurrentItem(imagePosition);

	}

	
	// 定义PageView适配器
	class NavigationPageAdapter extends PagerAdapter 
	{
		@Override
		// 返回view的数量
		public int getCount()
		{
			return mPageViews.size();
		}

		@Override
		// 判断view是否与instantiateItem返回的对象对应
		public boolean isViewFromObject(View view, Object object) 
		{
			// Each page view is its own key, since instantiateItem returns the view it added.
			return view == object;
		}

		@Override
		// 实例化position的view
		public Object instantiateItem(View container, int position)
		{
			((ViewPager) container).addView(mPageViews.get(position));

			return mPageViews.get(position);
		}

		/**
		 * The view is removed so a later instantiateItem can add it again, because a View that
		 * still has a parent cannot be added a second time.
		 */
		@Override
		// 销毁position的view
		public void destroyItem(View container, int position, Object object)
		{
			((ViewPager) container).removeView(mPageViews.get(position));

		}
	}

	// 定义页卡改变事件
	class NavigationPageChangeListener implements ViewPager.OnPageChangeListener 
	{

		/**
		 * Only page selection matters here, so both scroll callbacks are empty.
		 */
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		// 设置每个图像的背景
		public void onPageSelected(int position) 
		{
			// Every dot is recolored on each change. Example: with four pages and position 2, dot
			// 2 turns green and dots 0, 1 and 3 turn gray.
			for (int i = 0; i < mImageViews.length; i++) 
			{
				if (position != i)
				{
					mImageViews[i].setImageDrawable(getResources().getDrawable(R.drawable.gray_point));
				}
				else 
				{
					mImageViews[i].setImageDrawable(getResources().getDrawable(R.drawable.green_point));
				}
			}

		}

	}

}
