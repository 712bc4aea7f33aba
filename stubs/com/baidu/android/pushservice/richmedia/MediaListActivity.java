/*
 * Stand-in for the Baidu push SDK's list of received messages: with no push server here, the
 * list is empty.
 */
package com.baidu.android.pushservice.richmedia;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

public class MediaListActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new ListView(this));
	}
}
