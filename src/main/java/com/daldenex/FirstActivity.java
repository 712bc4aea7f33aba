/*
 * Builds the home screen, a grid of feature tiles, and lets the user update or fetch companion
 * apps. A tile either launches another installed package through its launcher activity or opens
 * IntroductionActivity with a type code; the "more" tile toggles a right-side sliding menu. On
 * start, a background thread asks a server for the latest version number and, through a
 * main-thread Handler, shows an update dialog. Accepting that dialog starts a download thread that
 * streams the selected apk to external storage. The thread reports progress to a second Handler,
 * which drives a progress dialog that ends with an install button.
 */
package com.daldenex;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.daldenex.bluetooth.BluetoothActivity;
import com.daldenex.common.AppCommon;
import com.daldenex.common.Util;
import com.daldenex.fragment.MenuFragment;
import com.daldenex.service.HttpService;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * Handles its own tile clicks. The fields below are shared between the main thread and two worker
 * threads: the version check and the apk download.
 */
@SuppressWarnings("deprecation")
@TargetApi(11)
public class FirstActivity 
	extends BaseActivity
	implements View.OnClickListener{
	/**
	 * Package names that openApp tries to launch. When a package has no launcher activity, onClick
	 * falls back to the matching TYPE_APP_* introduction screen.
	 */
	private static final String APP_PACKAGENAME_BLE = "com.bluetoothlefuncm";
	private static final String APP_PACKAGENAME_SUPERTOOTH = "com.ivt.supertooth";
	private static final String APP_PACKAGENAME_AUDIOTRANSFER = "com.audiotransfer";
	private static final String APP_PACKAGENAME_SERIALPORT = "com.serialport";
	private static final String APP_PACKAGENAME_CPHONE = "com.ivt.cPhoneTool"; 
    private static final String APP_PACKAGENAME_HEALTH = "com.daldenex_health"; 
    
	/**
	 * Download locations chosen by getAppApkUrl from mDownloadAppType. They are package-private,
	 * so other classes in the package can read them.
	 */
	static final String APP_BLE_URL = "http://www.apps.example/download/files/third-party/application/software/QS2014031400001/DaldeNex_SmartDevice.apk";
	static final String APP_SUPERTOOTH_URL = "http://www.apps.example/download/files/third-party/application/software/QS2013103000001/DaldeNex_Supertooth.apk";
    private static final String APP_DALDENEX_URL = "http://www.apps.example/download/files/DaldeNex.apk";
	static final String APP_AUDIOTRANSFER_URL = "http://www.apps.example/download/files/third-party/application/software/QS2015010700001/DaldeNex_AudioTransfer.apk";
	static final String APP_SERIALPORT_URL = "http://www.apps.example/download/files/third-party/application/software/QS2015010900001/DaldeNex_SerialPort.apk";
	static final String APP_CPHONE_URL = "http://www.apps.example/download/files/third-party/application/software/QS2015010900002/DaldeNex_cPhone.apk";
	static final String APP_HEALTH_URL = "http://www.apps.example/download/files/third-party/application/software/QS2015051400001/Daldenex_Health.apk";

	/**
	 * Type codes that select the URL, the apk file name and the display name. They are also passed
	 * as the AppCommon.DATA_APP_TYPE extra to IntroductionActivity. TYPE_APP_UNKNOWN maps to empty
	 * strings everywhere.
	 */
	private static final int TYPE_APP_UNKNOWN = 0;
	static final int TYPE_APP_BLE = 1;
	static final int TYPE_APP_SUPERTOOTH = 2;
	static final int TYPE_APP_DALDENEX = 3;
	static final int TYPE_APP_AUDIOTRANSFER = 4;
	static final int TYPE_APP_SERIALPORT = 5;
	static final int TYPE_APP_CPHONE = 6;
	static final int TYPE_APP_HEALTH = 7;
	
	/**
	 * Time in milliseconds of the last back press that showed the exit toast. It starts at 0, so
	 * the first press always shows the toast.
	 */
	private long mExitTime = 0;
	private ImageView mBLE,mBasic,mSPP,mVoice,mSuper,mMore,mCphone,mHealth;
	private RelativeLayout mLayoutBLE,mLayoutBtBasic,mLayoutMore,mLayoutSPP,
						   mLayoutSuper,mLayoutVoice,mLayoutCphone,mLayoutHealth;
	private LinearLayout mContent_frame, mFirst_two,mFirst_three;
	private int mId, mResId;
	
	/**
	 * Written on the UI thread by the dialog cancel paths and read by the download loop on each
	 * chunk. Being volatile lets the worker see a cancel without further locking.
	 */
	private volatile boolean mFlagStopDownload = false;
	
	private Handler mDownloadHandler;
	private ProgressDialog mDownloadDialog;
	/**
	 * Target folder for downloaded apks. onCreate creates it, so FileOutputStream can open a file
	 * inside it.
	 */
	private String mDownloadPath = Environment.getExternalStorageDirectory().getPath()+"/DaldeNex_Wireless/update";
	private Thread mDownloadThread;
	/**
	 * Total bytes reported by the server and bytes written so far. Both are written by the
	 * download thread and read by mDownloadHandler on the main thread to compute the percentage.
	 */
	int mDownloadFileSize;
	int mCurrentDownloadFileSize;
	/**
	 * Full path of the apk being downloaded. The cancel button deletes this file, and the install
	 * button passes it to installApk.
	 */
	private String mDownloadAppPath = "";
	/**
	 * Which app the next download fetches. In this class it is set to TYPE_APP_DALDENEX only when
	 * the update dialog's download button is pressed.
	 */
	private int mDownloadAppType = TYPE_APP_UNKNOWN;
	private AlertDialog mUpdateDialog;
	/**
	 * Receives the UpdateThread result; arg1 == 1 means a newer version exists.
	 */
	private Handler handler;
	/**
	 * Installed versionCode, stored as a float and turned into a string, for example 12 becomes
	 * "12.0". UpdateThread parses it back with Float.valueOf.
	 */
	public static String mVersion;
	private float mVersionCode;
	private Button mDlgBtnPositive,mDlgBtnNegative;
	/**
	 * The setup order matters here. Views are found before listeners attach to them.
	 * AppCommon.mAppSetting is assigned before setFunctionItemState reads it. handler and
	 * mUpdateDialog exist before UpdateThread starts and may post to them.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getSlidingMenu().setMode(SlidingMenu.RIGHT);
		getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		setContentView(R.layout.first_main);
		
		// If the package lookup fails, mVersion stays null, and the later Float.valueOf in
		// UpdateThread throws inside its catch-all. In that case no update dialog appears.
		try {
			mVersionCode = getPackageManager().getPackageInfo(
					getPackageName(), 0).versionCode;
			mVersion = String.valueOf(mVersionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		initView();
		setOnClickListener();
		
		// Must come before setFunctionItemState and onResume, which read visibility flags from
		// these preferences.
		AppCommon.mAppSetting = getSharedPreferences("IVT_Daldenex.ini", MODE_PRIVATE);
		
		setFunctionItemState();
		
		Intent intent = new Intent(this, HttpService.class);
		startService(intent);
		
		// mkdirs creates any missing parent folders under external storage.
		File dirLocal = new File(mDownloadPath);
		if(!dirLocal.exists()) dirLocal.mkdirs();
		
		mDownloadDialog = new ProgressDialog(this);
		mDownloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mDownloadDialog.setTitle(getString(R.string.download_tip));
		mDownloadDialog.setIcon(R.drawable.dx_action_download);
		mDownloadDialog.setMessage(getString(R.string.for_downloading));
		mDownloadDialog.setIndeterminate(false);
		mDownloadDialog.setCancelable(true);
		mDownloadDialog.setCanceledOnTouchOutside(false);
		// The positive button only dismisses the dialog. mDownloadDialog.setMax(100) and the
		// enable/disable of this button happen later in mDownloadHandler.
		mDownloadDialog.incrementProgressBy(1);
		mDownloadDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.sure),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		// Before a download completes, this button stops the worker through mFlagStopDownload and
		// removes the partial file. Once case 2 of mDownloadHandler runs, the button is given a
		// new click listener that installs instead.
		mDownloadDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel),
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mFlagStopDownload = true;
					dialog.cancel();
				
					// Remove the partially downloaded file
					File file = new File(mDownloadAppPath);
					if (file.exists()) file.delete();
				}
			});
		// Back-key cancels and the cancel() call in the install listener also set the stop flag,
		// so the download loop exits on its next check.
		mDownloadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				mFlagStopDownload = true;
			}
		});
		
        // The prompt shown when the server reports a newer version. Choosing download clears the
        // stop flag left by any earlier cancel, then starts fetching this app's own apk.
        AlertDialog.Builder update = new AlertDialog.Builder(this);
		update.setTitle(getResources().getString(R.string.soft_tip));
		update.setIcon(R.drawable.dx_action_info);
		update.setMessage(getResources().getString(R.string.new_version));
		update.setPositiveButton(getResources().getString(R.string.download),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						mFlagStopDownload = false;
						mDownloadAppType = TYPE_APP_DALDENEX;
						showUpdateDialog();
					}
				});

		update.setNegativeButton(getResources().getString(R.string.later_after),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		mUpdateDialog = update.create();
		
		// Runs on the main thread so the dialog can be shown from UpdateThread's result. Any other
		// arg1 is ignored.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.arg1) {
				case 1:
					mUpdateDialog.show();
					break;

				default:
					break;
				}
			};
		};

		// The version check is only attempted with a network connection. Without one, no update
		// prompt can appear in this session.
		if (Util.isNetworkConnected(this)) {

			UpdateThread thread = new UpdateThread();
			thread.start();

		}

		// Download state machine driven by sendMessage codes. The codes are 0 for start, 1 for
		// progress, 2 for done, -1 for a failure with an ERROR string, and -2 for an exception.
		mDownloadHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (!Thread.currentThread().isInterrupted()) {
					switch (msg.arg1) {
					case 0:
						// Case 0 must run before case 2, because case 2 re-enables
						// mDlgBtnPositive, which is assigned only here. The positive button stays
						// disabled while bytes are still arriving.
						mDlgBtnPositive = mDownloadDialog.getButton(DialogInterface.BUTTON_POSITIVE);
						mDlgBtnPositive.setEnabled(false);
						
						mDownloadDialog.setMax(100);
						break;
						
					case 1:
						// content length is unknown (-1) when the server does not send it
						if (mDownloadFileSize > 0) {
							// The multiply is done in long so large files do not overflow int. For
							// example, 512000 of 2048000 bytes gives 51200000 / 2048000 = 25
							// percent. A plain int product would overflow once more than about 21
							// MB has been read.
							int result = (int) (mCurrentDownloadFileSize * 100L / mDownloadFileSize);
							mDownloadDialog.setProgress(result);
						}
						break;
						
					case 2:
					{
						// Rebuilds the path from the type so the message and install button point
						// at the file the worker wrote.
						String strApkName = getDownloadApkName();
						mDownloadAppPath = mDownloadPath + "/" + strApkName;
						
						// The negative button turns into an install button once the download is done
						mDlgBtnNegative = mDownloadDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
						mDlgBtnPositive.setEnabled(true);
						mDlgBtnNegative.setText(getResources().getString(R.string.install));
						// Setting a View listener replaces the dialog's own button handling. A
						// click therefore installs first, then cancel() fires the cancel listener,
						// which only sets the already-irrelevant stop flag.
						mDlgBtnNegative.setOnClickListener( new View.OnClickListener() {
							@Override
							public void onClick( View v ) {
								installApk(mDownloadAppPath);
								mDownloadDialog.cancel();	
							}
						});
						
						String strMsg = getResources().getString(R.string.file_done) + mDownloadAppPath;
						mDownloadDialog.setMessage(strMsg);
						mDownloadDialog.setIcon(R.drawable.dx_action_install);
					}
						break;
						
					// The ERROR text is filled in by sendMessage(-1). That happens when the URL or
					// apk name resolves to an empty string.
					case -1:
					{
						String error = msg.getData().getString("ERROR");
						mDownloadDialog.setMessage(error);
					}
						break;
						
					// Sent when opening the connection, reading, or writing throws.
					case -2:
					{
						mDownloadDialog.setMessage(getResources().getString(R.string.download_error));
					}
						break;
						
					default:
						break;
					}
				}
			}
		};
		// The menu sits on the right as the secondary menu, matching SlidingMenu.RIGHT set at the
		// start of onCreate.
		getSlidingMenu().setSecondaryMenu(R.layout.menu_frame);
		getSupportFragmentManager().beginTransaction()
		.replace(R.id.menu_frame, new MenuFragment()).commit();

	}
	
	/**
	 * Looks up every tile image and its enclosing layout, so a tap on either reaches onClick
	 * through the same ids.
	 */
	private void initView() {
		mBLE=(ImageView)findViewById(R.id.first_ble);
		mBasic=(ImageView)findViewById(R.id.first_btbasic);
		mSPP=(ImageView)findViewById(R.id.first_spp);
		mVoice=(ImageView)findViewById(R.id.first_voice);
		mSuper=(ImageView)findViewById(R.id.first_supertooth);
		mMore=(ImageView)findViewById(R.id.first_more);
		mCphone=(ImageView)findViewById(R.id.first_cphone);
		mHealth=(ImageView)findViewById(R.id.first_health);
		
		mLayoutBLE = (RelativeLayout)findViewById(R.id.layout_ble) ;
		mLayoutBtBasic = (RelativeLayout)findViewById(R.id.layout_btbasic) ;
		mLayoutMore = (RelativeLayout)findViewById(R.id.layout_more) ;
		mLayoutSPP = (RelativeLayout)findViewById(R.id.layout_spp) ;
		mLayoutSuper = (RelativeLayout)findViewById(R.id.layout_supertooth) ;
		mLayoutVoice = (RelativeLayout)findViewById(R.id.layout_voice_first) ;
		mLayoutCphone = (RelativeLayout)findViewById(R.id.layout_cphone) ;
		mLayoutHealth = (RelativeLayout)findViewById(R.id.layout_health) ;
		
		mFirst_two = (LinearLayout)findViewById(R.id.first_two);
		mFirst_three = (LinearLayout)findViewById(R.id.first_three);
		mContent_frame = (LinearLayout)findViewById(R.id.content_frame);
		
		// Restores the chosen background. If nothing has been saved, it falls back to main_bg11.
		// onActivityResult writes this key.
		SharedPreferences spf = getSharedPreferences("SKIN", Context.MODE_PRIVATE);
		mResId = spf.getInt("first_bg_resource", R.drawable.main_bg11);
		mContent_frame.setBackgroundResource(mResId);
	}
	/**
	 * Both the icon and its row are registered, and onClick pairs each icon id with its layout id
	 * in one case.
	 */
	private void setOnClickListener() {
		mBLE.setOnClickListener(this);
		mBasic.setOnClickListener(this);
		mSPP.setOnClickListener(this);
		mVoice.setOnClickListener(this);
		mSuper.setOnClickListener(this);
		mMore.setOnClickListener(this);
		mCphone.setOnClickListener(this);
		mHealth.setOnClickListener(this);
		
		mLayoutBLE.setOnClickListener(this);
		mLayoutBtBasic.setOnClickListener(this);
		mLayoutMore.setOnClickListener(this);
		mLayoutSPP.setOnClickListener(this);
		mLayoutSuper.setOnClickListener(this);
		mLayoutVoice.setOnClickListener(this);
		mLayoutCphone.setOnClickListener(this);
		mLayoutHealth.setOnClickListener(this);
	}
	/**
	 * Consumes back presses; all other keys go to the base class.
	 */
	@Override
	public boolean onKeyDown ( int keyCode, KeyEvent event ) {
		// Press back twice within two seconds to exit
		if ( keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN ) {
			// Example: a press at t=10000 shows the toast and records 10000. A second press at
			// t=11500 gives 1500, which is not over 2000, so the app finishes and the process
			// exits. A press at t=12500 would show the toast again.
			if( (System.currentTimeMillis() - mExitTime) > 2000 ) {
				Toast toast = Toast.makeText(getApplicationContext(), getResources()
						.getString(R.string.one_more), Toast.LENGTH_SHORT);
			toast.show();

			mExitTime = System.currentTimeMillis();
			}
			else {
				// System.exit ends the whole process, including any running download thread.
				finish();
				System.exit(0);
			}
			return true ;
		}
		return super.onKeyDown ( keyCode, event ) ;
	}
	/**
	 * For each external app, launch it if installed; otherwise open IntroductionActivity with its
	 * type code.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.first_ble:
		case R.id.layout_ble:
			// Bluetooth Low Energy APIs need API level 18. Below that, only an information dialog
			// is shown.
			if(AppCommon.getAndroidSDKVersion()<18){
				AlertDialog.Builder update = new AlertDialog.Builder(this);
				update.setTitle(getResources().getString(R.string.version_tip));
				update.setIcon(R.drawable.dx_action_info);
				update.setMessage(getResources().getString(R.string.main_tip_unspport_ble));
				update.setPositiveButton(getResources().getString(R.string.sure), null);
				update.show();
			}
			else{
				boolean bResult = openApp(APP_PACKAGENAME_BLE);
				if(!bResult){
					Intent intentIntroduction = new Intent(this, IntroductionActivity.class);
					intentIntroduction.putExtra(AppCommon.DATA_APP_TYPE, TYPE_APP_BLE);
					startActivity(intentIntroduction);
				}
			}
			break;
		case R.id.first_btbasic:
		case R.id.layout_btbasic:
			// Basic Bluetooth screen requires API 11, matching the class's @TargetApi(11).
			if(Build.VERSION.SDK_INT < 11){
				AlertDialog.Builder dialog = new AlertDialog.Builder(this);
				dialog.setMessage(getResources().getString(R.string.main_tip_unsupport_basic));
				dialog.setPositiveButton(getResources().getString(R.string.sure), null);
				dialog.show();
			}
			else{
				Intent intentBluetooth = new Intent(this, BluetoothActivity.class);
				startActivity(intentBluetooth);
			}
			break;
		case R.id.first_supertooth:
		case R.id.layout_supertooth:
			
			boolean bResult = openApp(APP_PACKAGENAME_SUPERTOOTH);
			if(!bResult){
				Intent intentIntroduction = new Intent(this, IntroductionActivity.class);
				intentIntroduction.putExtra(AppCommon.DATA_APP_TYPE, TYPE_APP_SUPERTOOTH);
				startActivity(intentIntroduction);
			}
			break;
			case R.id.first_voice:
			case R.id.layout_voice_first:
				
				bResult = openApp(APP_PACKAGENAME_AUDIOTRANSFER);
				if(!bResult){
					Intent intentIntroduction = new Intent(this, IntroductionActivity.class);
					intentIntroduction.putExtra(AppCommon.DATA_APP_TYPE, TYPE_APP_AUDIOTRANSFER);
					startActivity(intentIntroduction);
				}
				
		break;
		case R.id.first_spp:
		case R.id.layout_spp:
			
			bResult = openApp(APP_PACKAGENAME_SERIALPORT);
			if(!bResult){
				Intent intentIntroduction = new Intent(this, IntroductionActivity.class);
				intentIntroduction.putExtra(AppCommon.DATA_APP_TYPE, TYPE_APP_SERIALPORT);
				startActivity(intentIntroduction);
			}
			break;
		case R.id.first_cphone:
		case R.id.layout_cphone:
				bResult = openApp(APP_PACKAGENAME_CPHONE);
				if(!bResult){
					Intent intentIntroduction = new Intent(this, IntroductionActivity.class);
					intentIntroduction.putExtra(AppCommon.DATA_APP_TYPE, TYPE_APP_CPHONE);
					startActivity(intentIntroduction);
				}
		break;
		case R.id.first_health:
		case R.id.layout_health:
				bResult = openApp(APP_PACKAGENAME_HEALTH);
				if(!bResult){
					Intent intentIntroduction = new Intent(this, IntroductionActivity.class);
					intentIntroduction.putExtra(AppCommon.DATA_APP_TYPE, TYPE_APP_HEALTH);
					startActivity(intentIntroduction);
				}
		break;
		// The more tile only opens or closes the right-hand sliding menu.
		case R.id.first_more:
		case R.id.layout_more:
			getSlidingMenu().toggle();
			break;
		}
	}
	/**
	 * Re-reads the visibility flags so preference changes made on other screens show when the user
	 * returns.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		setFunctionItemState();
	}
	// Launches the installed app's launcher activity; returns false if the package is not installed
	private boolean openApp(String packageName){
		boolean result;
		result = false;
		PackageInfo pi;
		try {
			// An uninstalled package throws NameNotFoundException, which is turned into a false
			// result.
			pi = getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return result;
		}
		// Only the package's launcher activity is wanted. An installed package without one also
		// returns false.
		Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
		resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		resolveIntent.setPackage(pi.packageName);

		List<ResolveInfo> apps = getPackageManager().queryIntentActivities(
				resolveIntent, 0);
		// When several launcher activities match, the first in the returned list is started.
		ResolveInfo ri = apps.isEmpty() ? null : apps.iterator().next();
		if (ri != null) {
			String package_Name = ri.activityInfo.packageName;
			String class_Name = ri.activityInfo.name;

			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);

			ComponentName cn = new ComponentName(package_Name, class_Name);

			intent.setComponent(cn);
			startActivity(intent);
			result = true;
		}
		return result;
	}
	/**
	 * Uses GONE rather than INVISIBLE so hidden tiles take no space in their row.
	 */
	private void setViewVisibility(View v, boolean bShow) {
		if (bShow)
			v.setVisibility(View.VISIBLE);
		else
			v.setVisibility(View.GONE);
	}
	/**
	 * Each flag defaults to true, so every tile shows until a preference turns it off.
	 */
	private void setFunctionItemState() {
		Boolean bShowBLEFlag = AppCommon.mAppSetting.getBoolean("IsShowBLE", true);
		Boolean bShowSupperFlag = AppCommon.mAppSetting.getBoolean("IsShowSupper", true);
		Boolean bShowSppFlag = AppCommon.mAppSetting.getBoolean("IsShowSPP", true);
		Boolean bShowVoiceFlag = AppCommon.mAppSetting.getBoolean("IsShowVoice", true);
		Boolean bShowNewsFlag = AppCommon.mAppSetting.getBoolean("IsShowNews", true);
		Boolean bShowTaobaoFlag = AppCommon.mAppSetting.getBoolean("IsShowTaobao", true);
		
		// For the "en" language setting, the voice tile and the health tile are always hidden,
		// whatever the preferences say.
		String versionLanguage = GuideActivity.version_language;
		if (versionLanguage.equals("en")) {
			bShowVoiceFlag = false;
			bShowTaobaoFlag = false;
		}
		
		setViewVisibility(mLayoutBLE, bShowBLEFlag);
		setViewVisibility(mLayoutSuper, bShowSupperFlag);
		setViewVisibility(mLayoutSPP, bShowSppFlag);
		setViewVisibility(mLayoutVoice, bShowVoiceFlag);
		// The cphone row follows the fifth flag read, and the health row follows the sixth.
		setViewVisibility(mLayoutCphone, bShowNewsFlag);
		setViewVisibility(mLayoutHealth, bShowTaobaoFlag);
		
		// A row container is hidden only when both of its tiles checked here are hidden. This
		// avoids an empty strip. For example, voice=false and spp=false hides mFirst_two.
		if(!bShowVoiceFlag && !bShowSppFlag) {
			mFirst_two.setVisibility(View.GONE);
		} else {
			mFirst_two.setVisibility(View.VISIBLE);
		}
		
		if(!bShowBLEFlag && !bShowNewsFlag) {
			mFirst_three.setVisibility(View.GONE);
		} else {
			mFirst_three.setVisibility(View.VISIBLE);
		}
	}
	// Asks the server for the latest version and offers an update if it is newer
	class UpdateThread extends Thread {
		/**
		 * Posts "apkid=1" to the version endpoint with a 20-second connection timeout. Any
		 * network, parse or HTTP failure is swallowed, so no dialog appears.
		 */
		public void run() {
			HttpClient client = new DefaultHttpClient();
			String url = "http://www.apps.example/client/GetAndroidLastVersion.aspx";
			// The message is taken from handler. It is only sent when a newer version is found.
			Message msg = handler.obtainMessage();
			try {
				HttpPost request = new HttpPost(url);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("apkid", "1"));
				request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				client.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
				HttpResponse response = client.execute(request);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String result = EntityUtils.toString(response.getEntity());
					// Both values are parsed as floats. For example, installed "12.0" against a
					// server reply of "13" gives 12.0 >= 13.0 false, so the prompt is sent. A
					// reply of "12" does not send it. A non-numeric reply throws and is caught.
					if (!(Float.valueOf(mVersion) >= Float.valueOf(result))) {
						msg.arg1 = 1;
						handler.sendMessage(msg);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Resets the message and progress, because a previous run may have left a done or error text
	 * and a full bar.
	 */
	private void showUpdateDialog() {
		String message = getResources().getString(R.string.for_downloading);
		mDownloadDialog.setMessage(message);
		mDownloadDialog.show();
		mDownloadDialog.setProgress( 0 );
		
		downloadApk();
	}
	/**
	 * Builds a fresh Message each call, with the code in arg1. Only -1 carries a Bundle, under the
	 * key "ERROR".
	 */
	void sendMessage(int what) {
		Message msg = new Message();
		msg.arg1 = what;
		
		if(what == -1) {
			Bundle data = new Bundle();
			data.putString("ERROR", getResources().getString(R.string.download_fail));
			msg.setData(data);
		}
		
		mDownloadHandler.sendMessage(msg);
	}
	
	/**
	 * An unknown or unlisted type returns an empty string. The download runnable turns that into a
	 * -1 failure message.
	 */
	String getAppApkUrl() {
		String strUrl = "";
		
		switch( mDownloadAppType ) {
		case TYPE_APP_UNKNOWN:
			strUrl = "";	break;
			
		case TYPE_APP_BLE:
			strUrl = APP_BLE_URL;		break;
			
		case TYPE_APP_SUPERTOOTH:
			strUrl = APP_SUPERTOOTH_URL;break;
			
		case TYPE_APP_DALDENEX:
			strUrl = APP_DALDENEX_URL; break;
			
		case TYPE_APP_AUDIOTRANSFER:
			strUrl = APP_AUDIOTRANSFER_URL;break;
			
		case TYPE_APP_SERIALPORT:
			strUrl = APP_SERIALPORT_URL;	break;
			
		case TYPE_APP_CPHONE:
			strUrl = APP_CPHONE_URL;	break;
		
		case TYPE_APP_HEALTH:
			strUrl = APP_HEALTH_URL;	break;
		
		default:	break;
		}
		
		return strUrl;
	}
	
	/**
	 * Resolves the localized display name for the current type. Types without a case return an
	 * empty string.
	 */
	private String getDownloadAppName() {
		String appName = "";
		
		switch( mDownloadAppType ) {
		case TYPE_APP_UNKNOWN:
			appName = getResources().getString(R.string.func_name_unknown);  break;
			
		case TYPE_APP_BLE:
			appName = getResources().getString(R.string.func_name_ble);		 break;
			
		case TYPE_APP_SUPERTOOTH:
			appName = getResources().getString(R.string.func_name_super);	 break;
			
		case TYPE_APP_AUDIOTRANSFER:
			appName = getResources().getString(R.string.func_name_voice);	 break;
			
		case TYPE_APP_SERIALPORT:
			appName = getResources().getString(R.string.func_name_spp);	 break;
			
		case TYPE_APP_CPHONE:
			appName = getResources().getString(R.string.func_name_cphone);	 break;	
		default: break;
		}
		
		return appName;
	}
	
	/**
	 * The file name under mDownloadPath. An empty result makes the download runnable report -1
	 * without opening a file.
	 */
	String getDownloadApkName() {
		String strApk = "";
		
		switch( mDownloadAppType ) {
		case TYPE_APP_UNKNOWN:
			strApk = "";	break;
			
		case TYPE_APP_BLE:
			strApk = "BluetoothLEFuncM.apk";		break;
			
		case TYPE_APP_SUPERTOOTH:
			strApk = "Supertooth.apk";	break;
			
		case TYPE_APP_DALDENEX:
			strApk = "DaldeNex.apk";	break;
			
		case TYPE_APP_AUDIOTRANSFER:
			strApk = "AudioTransfer.apk";	break;
			
		case TYPE_APP_SERIALPORT:
			strApk = "";			break;
			
		case TYPE_APP_CPHONE:
			strApk = "SerialPort.apk";			break;
			
		default:				break;
		}
		
		return strApk;
	}
	
	/**
	 * Each call starts a new thread with the same runnable. The thread reads mDownloadAppType when
	 * it runs, not when it starts.
	 */
	private void downloadApk() {
		mDownloadThread = new Thread(mDownloadApkRunnable);
		mDownloadThread.start();
	}

	// Downloads the selected apk and reports progress to mDownloadHandler
	private Runnable mDownloadApkRunnable = new Runnable() {
		// Runs off the main thread and talks to the UI only through sendMessage.
		@SuppressLint("NewApi")
		@TargetApi(Build.VERSION_CODES.GINGERBREAD)
		@Override
		public void run() {
			String strUrlPath = getAppApkUrl();
			if( strUrlPath.isEmpty() ) {
				sendMessage(-1);
			} else {
				try {
					URL url = new URL(strUrlPath);
					URLConnection urlCon = url.openConnection();
					InputStream in = urlCon.getInputStream();
					// The connection is opened before the apk name is checked. So an empty name
					// still opens a connection before reporting -1.
					mDownloadFileSize = urlCon.getContentLength();
					
					String strApkName = getDownloadApkName();
					if( !strApkName.isEmpty()) {

						mDownloadAppPath = mDownloadPath + "/" + strApkName;
					
						File file = new File(mDownloadAppPath);
						FileOutputStream out = new FileOutputStream(file);
						byte[] bytes = new byte[1024];

						int c;
						mCurrentDownloadFileSize = 0;
						
						// Announces the start before any bytes arrive, so the handler can fix the
						// max at 100 and disable the positive button.
						sendMessage(0);
						
						// The stop flag is tested after each 1 KB read. A cancel therefore takes
						// effect within one chunk, and one progress message is sent per chunk.
						while ((c = in.read(bytes)) != -1 && mFlagStopDownload == false) {
							out.write(bytes, 0, c);
							mCurrentDownloadFileSize += c;
							
							sendMessage(1);
						}
					
						in.close();
						out.close();
						
						// A cancelled download sends no completion message. The cancel button's
						// handler has already deleted the file.
						if(!mFlagStopDownload) {	
							sendMessage(2);
						}
					} else {
						sendMessage(-1);	
					}				
					
				} catch (Exception e) {
					e.printStackTrace();
					
					// Any IO or URL failure leaves the dialog open with the generic error text.
					sendMessage(-2);
				}
			}
		}
	};
	
	/**
	 * Opens the package installer with the apk MIME type for a file URI. An empty path does
	 * nothing. NEW_TASK lets the installer start as its own task.
	 */
	void installApk(String filename) {
		if(!filename.isEmpty()) {
			File file = new File(filename);
			Intent oIntent = new Intent();
			oIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			oIntent.setAction(Intent.ACTION_VIEW);
			String type = "application/vnd.android.package-archive";
			oIntent.setDataAndType(Uri.fromFile(file), type);
			
			startActivity(oIntent);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 100 with result code 20 is handled. The returned background is applied
		// at once and saved to the SKIN preferences that initView reads on the next start.
		if(requestCode == 100 && resultCode == 20){
			Bundle bundle = data.getExtras();
			mResId = bundle.getInt("first_bg_resource");
			mId = bundle.getInt("first_bg_id");
			mContent_frame.setBackgroundResource(mResId);
			SharedPreferences spf = getSharedPreferences("SKIN", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = spf.edit();
			editor.putInt("first_bg_resource", mResId);
			editor.putInt("first_bg_id", mId);
			editor.commit();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
