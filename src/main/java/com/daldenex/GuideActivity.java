package com.daldenex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Launcher: picks the version language from the device's language ("cn" for Chinese, else "en")
 * and opens the main screen.
 */
public class GuideActivity extends Activity {
	public static String version_language = "en";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String language = getResources().getConfiguration().locale.getLanguage();
		version_language = language.equals("zh") ? "cn" : "en";
		startActivity(new Intent(this, FirstActivity.class));
		// Finished at once so that back from the main screen leaves the app instead of returning
		// here.
		finish();
	}
}
