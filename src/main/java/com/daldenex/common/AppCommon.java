/*
 * Process-wide constants and mutable static state for the voice features, plus three static
 * helpers. The constants are broadcast action strings for speech recognition and synthesis events,
 * grammar file names, and preference keys. The state includes playback and dialog flags, the
 * chosen engine value and a shared SharedPreferences reference. Everything is static and
 * unsynchronized, so all callers in the process see and overwrite the same values. mAppSetting
 * starts as null and must be assigned before anything reads through it.
 */
package com.daldenex.common;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.List;

public class AppCommon
{    
	/**
	 * log信息tag
	 */
	public final static String TAG = AppCommon.class.getName();
	
	
	public static final String MAIN_BG = "first_bg_resource";
	public static final String MAIN_ID = "first_bg_id";
	
	/**
	 * 语音识别空闲消息通知
	 */
	public final static String SPEECH_UNDERSTAND_CANCEL = "com.daldenex.voice_cancel";
	
	/**
	 * 语音合成通知
	 */
	public final static String SPEECH_VOICE_START_SYNTHESIZER = "com.daldenex.voice.start_synthesizer";
	public final static String SPEECH_VOICE_STOP_SYNTHESIZER = "com.daldenex.voice.call.stop.synthesizer";
	
	/**
	 * 语音识别通知
	 */
	public final static String SPEECH_UNDERSTAND_START = "com.daldenex.voice.begin";
	public final static String SPEECH_VOICE_START_MIC = "com.daldenex.voice.start_mic";
	/**
	 * The "main" actions use a separate prefix. Android matches intent actions as exact strings,
	 * so a receiver registered for the plain action does not also get these.
	 */
	public final static String SPEECH_MAIN_VOICE_START_MIC = "com.daldenex.main.voice.start_mic";
	public final static String SPEECH_UNDERSTAND_RESULT = "com.daldenex.voice.result";
	public final static String SPEECH_UNDERSTAND_ENDOFSPEECH = "com.daldenex.voice.endofspeech";
	public final static String SPEECH_UNDERSTAND_ERROE = "com.daldenex.voice.error";	
	public final static String SPEECH_MAIN_UNDERSTAND_START = "com.daldenex.main.voice.begin";
	public final static String SPEECH_MAIN_UNDERSTAND_RESULT = "com.daldenex.main.voice.result";
	public final static String SPEECH_MAIN_UNDERSTAND_ENDOFSPEECH = "com.daldenex.main.voice.endofspeech";
	public final static String SPEECH_MAIN_UNDERSTAND_ERROE = "com.daldenex.main.voice.error";
	public final static String SPEECH_VOICE_LOGIN_FAILED = "com.daldenex.voice.login_failed";
	public final static String SPEECH_VOICE_NO_NETWORK = "com.daldenex.voice.no_network";
	public final static String SPEECH_VOICE_CALL_CANCELED = "com.daldenex.voice.call.canceled";
	public final static String SPEECH_VOICE_APP_CANCELED = "com.daldenex.voice_app.canceled";
	
	/**
	 * Flag values for g_iVoiceEngineSet; only 1 and 2 are defined here.
	 */
	public final static int VOICE_ENGINE_XUNFEI = 1;
	/** 捷通华声引擎标记值  */
	public final static int VOICE_ENGINE_JIETONG = 2;
	public final static String VOICE_SOURCE_CHANGE_TO_BLUETOOTH = "com.daldenex.voice_source_to_bt";
	
	public final static String KEY_SOURCEBLUETOOTH = "SoundSourceBluetooth";
	
	public final static String VOICE_RECOGNIZE_BY_BT = "com.daldenex.voice.recognize_by_bt";
		
	/** 初始语法文件名 */
	public static String GRAMMAR_FILE_NAME_INIT = "mobile_operate_utf8.gram";
	/**
	 * Name of the grammar file copy, kept apart from GRAMMAR_FILE_NAME_INIT so the initial grammar
	 * file name stays fixed.
	 */
	public static String GRAMMAR_FILE_NAME_COPY = "voice_grammar.gram";
	/** 语法存放在SharedPreferences的key值*/
	public static String mStrGramCopyKey = "";
	/** 语法更新后的key值*/
	public static String mStrGramUpdateKey = "";
	
	/** 语法中不允许出现的字符*/
	public static String GRAMMAR_ILLEAGAL_STR = " +-:;,=|/\\()\uff08\uff09[]@*#%!^&~\".\ufffd?<>$%{}'\uff0c\ufffd?\ufffd\ufffd??";
	/** 注册语法成功的id号*/
	public static String mGrammarId;
	
	/** 语法id的存储key值*/
	public final static String KEY_ABNF_GRAMMAR_ID = "isr_abnf_grammar_id";
	
	public static boolean g_bCallVoicePlay = false; // 来电时播报完成标志位
	public static boolean g_bSmsVoicePlay = false; // 短信到达时播报完成标志位
	public static boolean g_bSmsDialogShow = false; // 短信到达Dialog显示标志位
	
	public 	static SharedPreferences mAppSetting; 
	public static boolean g_bVoiceSouceBluetooth = false;
	/**
	 * Defaults to VOICE_ENGINE_JIETONG, which is 2, until some caller changes it.
	 */
	public static int g_iVoiceEngineSet = VOICE_ENGINE_JIETONG; // 语音合成引擎标志位值
	public static int mCurrPos = 0;
	
	public static final String DATA_APP_TYPE = "DATA_APP_TYPE";
	public static final String DATA_IMAGE_POSITION = "DATA_IMAGE_POSITION";
	
	/**
	 * Reads the older string form of the SDK level and parses it. If parsing fails, it returns 0
	 * instead of throwing, so callers comparing against a level get a value below every real one.
	 */
	public static int getAndroidSDKVersion()
	{
	   int version = 0;
	        try {
	            version = Integer.valueOf(android.os.Build.VERSION.SDK);
	        } catch (NumberFormatException e) {
	            
	        }
	        return version;

	 }
	
	/**
	 * 检查服务是否已经启动
	 * 
	 * @param mContext
	 * @param className
	 *            服务的完全限定名
	 */
	public static boolean isServiceRunning(Context mContext, String className)
	{

		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		// The query is capped at 30 running services. A service beyond that cap is not seen and is
		// reported as not running.
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager
				.getRunningServices(30);

		// An empty list returns false early; the loop below would give the same result.
		if (!(serviceList.size() > 0))
		{
			return false;
		}

		for (int i = 0; i < serviceList.size(); i++)
		{
			// The match is exact and case-sensitive on the fully qualified class name, and the
			// loop stops at the first hit.
			if (serviceList.get(i).service.getClassName().equals(className) == true)
			{
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}
		
	/**
	 * Returns the versionName of this app's own package. On any exception it logs the stack trace
	 * and returns an empty string instead.
	 */
	public static String getAppVersion(Context context){
		String appVer = "";
		try {
			PackageManager manager = context.getPackageManager();    
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);     
			appVer = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		} 
		
		return appVer;
	}
}
