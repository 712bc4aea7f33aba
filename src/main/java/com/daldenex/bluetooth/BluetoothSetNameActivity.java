/*
 * Shows a centered, title-less window at 80% of screen width with an editable name prefilled from
 * the launching intent's "name" extra. Rename returns the edited text to the caller under
 * "newname" with result code 20. Cancel finishes without setting a result, so the caller receives
 * RESULT_CANCELED.
 */
package com.daldenex.bluetooth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.EditText;
import android.widget.TextView;

import com.daldenex.R;

public class BluetoothSetNameActivity extends Activity implements OnClickListener {
	private EditText name;
	private TextView cancel;
	private TextView rename;
	private String adapterName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bluetooth_set_name);
		WindowManager wm = this.getWindowManager();
		int width = wm.getDefaultDisplay().getWidth();
		LayoutParams lp = this.getWindow().getAttributes();
		// For example, a 1080-pixel-wide display gives an 864-pixel window; the cast drops any
		// fraction.
		lp.width = (int) (width * 0.8);
		this.getWindow().setAttributes(lp);
		this.getWindow().setGravity(Gravity.CENTER);
		name = (EditText) findViewById(R.id.rename_name);
		cancel = (TextView) findViewById(R.id.rename_cancel);
		rename = (TextView) findViewById(R.id.rename_rename);

		// getExtras is null when the intent carries no extras, so the caller must supply the
		// "name" extra.
		adapterName = getIntent().getExtras().getString("name");
		name.setText(adapterName);

		name.setOnClickListener(this);
		cancel.setOnClickListener(this);
		rename.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// A tap on the name field matches neither branch and is ignored.
		if (v == cancel) {
			cancel.setTextColor(getResources().getColor(R.color.txt_blue));
			finish();
		} else if (v == rename) {
			rename.setTextColor(getResources().getColor(R.color.txt_blue));
			String newName = name.getText().toString();
			Intent intent = new Intent();
			intent.putExtra("newname", newName);
			setResult(20, intent);
			finish();
		}

	}

}
