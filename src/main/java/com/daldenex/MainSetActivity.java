/*
 * A settings screen of seven on/off switches, each stored as a boolean in the shared preferences
 * object AppCommon.mAppSetting under its own key. onCreate inflates the layout and points every
 * button at this listener, then restores each button's checked state and look from the stored
 * values. A click first restyles the tapped button with setToggleButtonState and then saves its
 * new state with setItemSettingValue. The push switch also starts or stops Baidu push work between
 * those two steps.
 */
package com.daldenex;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.baidu.android.pushservice.PushManager;
import com.daldenex.common.AppCommon;

public class MainSetActivity extends Activity implements View.OnClickListener{
	private ImageView mBack;
	
	/**
	 * Each of these buttons maps to one preference key in setItemSettingValue and
	 * setToggleBtnStateBySetting.
	 */
	private ToggleButton mTogBtnBLE, mTogBtnSupper, mTogBtnSPP, mTogBtnVoice, mTogBtnNews, mTogBtnHealth, mTogBtnPush; // toggleButton控件
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, since Android rejects window
		// features once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_func_visible_set);
		
		
		// toggleButton初始化
		mTogBtnBLE = (ToggleButton) findViewById(R.id.togBtnBLE);
		mTogBtnSupper = (ToggleButton) findViewById(R.id.togBtnSupper);
		mTogBtnSPP = (ToggleButton) findViewById(R.id.togBtnSPP);
		mTogBtnVoice = (ToggleButton) findViewById(R.id.togBtnVoice);
		mTogBtnNews = (ToggleButton) findViewById(R.id.togBtnNews);
		// Its value is saved under the "IsShowTaobao" key.
		mTogBtnHealth = (ToggleButton) findViewById(R.id.togBtnHealth);
		mTogBtnPush = (ToggleButton) findViewById(R.id.togBtnPush);
		
		//返回按钮控件
		mBack=(ImageView) findViewById(R.id.set_imageReturn);

		
		// toggleButton设置监听事件
		mTogBtnBLE.setOnClickListener(this);
		mTogBtnSupper.setOnClickListener(this);
		mTogBtnSPP.setOnClickListener(this);
		mTogBtnVoice.setOnClickListener(this);
		mTogBtnNews.setOnClickListener(this);
		mTogBtnHealth.setOnClickListener(this);
		mTogBtnPush.setOnClickListener(this);
		
		//设置返回监听
		mBack.setOnClickListener(this);

		//根据语言类型设置语音和淘宝开关为不可见
		if(GuideActivity.version_language.equals("en"))
		{
			// GuideActivity.version_language must already be non-null here because equals is
			// called on it. INVISIBLE keeps the buttons' layout space, and their stored values are
			// still loaded below.
			mTogBtnVoice.setVisibility(View.INVISIBLE);
			mTogBtnHealth.setVisibility(View.INVISIBLE);

		}

		// 根据存储信息设置toggleButton状态
		setToggleBtnStateBySetting();
	}
	
	/**
	 * By the time this runs, a ToggleButton has already flipped its checked state, so isChecked in
	 * the helpers reads the new value.
	 */
	public void onClick(View v) 
	{
		int id = v.getId();
		
			switch (id) 
			{
			//返回
			case R.id.set_imageReturn:
				finish();
				break;
			//智能
			case R.id.togBtnSupper:
				setToggleButtonState(mTogBtnSupper);
				setItemSettingValue(mTogBtnSupper);
				break;
	
			//语音		
			case R.id.togBtnVoice:
				setToggleButtonState(mTogBtnVoice);
				setItemSettingValue(mTogBtnVoice);
				break;
	
			//虚拟串口
			case R.id.togBtnSPP:
				setToggleButtonState(mTogBtnSPP);
				setItemSettingValue(mTogBtnSPP);
				break;
	
			//蓝牙模块
			case R.id.togBtnBLE:
				setToggleButtonState(mTogBtnBLE);
				setItemSettingValue(mTogBtnBLE);
				break;
	
			//新闻推送	
			case R.id.togBtnNews:
				setToggleButtonState(mTogBtnNews);
				setItemSettingValue(mTogBtnNews);
				break;
	
			//淘宝优惠信息推送	
			case R.id.togBtnHealth:
				setToggleButtonState(mTogBtnHealth);
				setItemSettingValue(mTogBtnHealth);
				break;
	
			//百度推送开关			
			case R.id.togBtnPush:
				setToggleButtonState(mTogBtnPush);
				// When checked, Baidu push is started with the application context; when
				// unchecked, it is stopped. Either way the new state is saved next.
				if (mTogBtnPush.isChecked() == true) 
				{
					PushManager.startWork(getApplicationContext(), 0, "YOUR_PUSH_API_KEY");
				} 
				else 
				{
					PushManager.stopWork(MainSetActivity.this);
				}
				setItemSettingValue(mTogBtnPush);
				break;
	
			// Clicks from any other view are ignored.
			default:
				break;
			}
	}
	
	/* 设置toggleButton状态 */
	private void setToggleButtonState(ToggleButton togBtn) {
		// For example, a button just turned off gets img_button_toggle_off with its text aligned
		// right, and turning it on again switches to the on image with left-aligned text.
		if (togBtn.isChecked() == true) 
		{
			togBtn.setBackgroundResource(R.drawable.img_button_toggle_on);
			togBtn.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		} 
		else 
		{
			togBtn.setBackgroundResource(R.drawable.img_button_toggle_off);
			togBtn.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		}
	}

	// 存储设置信息
	private void setItemSettingValue(ToggleButton togBtn) {
		// Every caller passes one of the seven buttons, so one key is always chosen; for example,
		// togBtnPush is stored as IsPushEnable.
		String strItem = "";
		int id = togBtn.getId();

		switch (id) {
		case R.id.togBtnSupper:
			strItem = "IsShowSupper";
			break;
		case R.id.togBtnVoice:

			strItem = "IsShowVoice";
			break;
		case R.id.togBtnSPP:

			strItem = "IsShowSPP";
			break;
		case R.id.togBtnBLE:

			strItem = "IsShowBLE";
			break;
		case R.id.togBtnNews:

			strItem = "IsShowNews";
			break;
		case R.id.togBtnHealth:

			strItem = "IsShowTaobao";
			break;
		case R.id.togBtnPush:

			strItem = "IsPushEnable";
			break;
		default:
			break;
		}

		// commit writes the change before returning, so setToggleBtnStateBySetting reads it back
		// on the next visit to this screen.
		AppCommon.mAppSetting.edit().putBoolean(strItem, togBtn.isChecked())
				.commit();

	}

	// 根据存储信息设置toggleButton状态
	private void setToggleBtnStateBySetting() {
		// Every key defaults to true, so on a first run all seven switches show as on.
		Boolean bShowBLEFlag = AppCommon.mAppSetting
				.getBoolean("IsShowBLE", true);
		Boolean bShowSupperFlag = AppCommon.mAppSetting.getBoolean(
				"IsShowSupper", true);
		Boolean bShowSppFlag = AppCommon.mAppSetting.getBoolean("IsShowSPP",
				true);
		Boolean bShowVoiceFlag = AppCommon.mAppSetting.getBoolean(
				"IsShowVoice", true);
		Boolean bShowNewsFlag = AppCommon.mAppSetting
				.getBoolean("IsShowNews", true);
		Boolean bShowTaobaoFlag = AppCommon.mAppSetting.getBoolean(
				"IsShowTaobao", true);
		Boolean bPushEnableFlag = AppCommon.mAppSetting.getBoolean(
				"IsPushEnable", true);

		// setChecked does not trigger the click listener, so restoring state neither re-saves
		// values nor starts push work.
		mTogBtnBLE.setChecked(bShowBLEFlag);
		mTogBtnSupper.setChecked(bShowSupperFlag);
		mTogBtnSPP.setChecked(bShowSppFlag);
		mTogBtnVoice.setChecked(bShowVoiceFlag);
		mTogBtnNews.setChecked(bShowNewsFlag);
		mTogBtnHealth.setChecked(bShowTaobaoFlag);
		mTogBtnPush.setChecked(bPushEnableFlag);

		// Background and gravity do not follow the checked state by themselves, so each button is
		// restyled after its state is restored.
		setToggleButtonState(mTogBtnBLE);
		setToggleButtonState(mTogBtnSupper);
		setToggleButtonState(mTogBtnSPP);
		setToggleButtonState(mTogBtnVoice);
		setToggleButtonState(mTogBtnNews);
		setToggleButtonState(mTogBtnHealth);
		setToggleButtonState(mTogBtnPush);

	}

}
