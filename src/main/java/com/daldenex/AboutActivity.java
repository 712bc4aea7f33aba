/*
 * Shows an about screen without a title bar. A text view gets the app_version string resource
 * followed by the version that AppCommon.getAppVersion returns, and the screen closes itself when
 * the return image is tapped.
 */
package com.daldenex;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldenex.common.AppCommon;

public class AboutActivity extends Activity{
	private ImageView mImageReturn;
	private TextView mTvVersion;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_about);
		mTvVersion = (TextView)findViewById(R.id.textViewVersion);
		String version = new StringBuilder(getString(R.string.app_version))
        .append(AppCommon.getAppVersion(this)).toString();
		mTvVersion.setText(version);
		mImageReturn = (ImageView)findViewById(R.id.imageReturn);
		mImageReturn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View V) {
				// Finishing only removes this screen; nothing is passed back to the caller.
				AboutActivity.this.finish();
			}
		});
	}
}
