/*
 * Shows the same centered rename window for a remote Bluetooth device, prefilled from the
 * "devicename" extra. On rename it looks the device up by the "deviceaddress" extra and sets its
 * alias through setAlias. No result goes back to the caller in either case.
 */
package com.daldenex.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.EditText;
import android.widget.TextView;

import com.daldenex.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DeviceSetNameActivity extends Activity implements OnClickListener {
	private EditText name;
	private TextView cancel;
	private TextView rename;
	private String deviceName;
	private String deviceAddress;
	private BluetoothAdapter btAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bluetooth_set_name);
		// getDefaultAdapter returns null on hardware without Bluetooth.
		btAdapter = BluetoothAdapter.getDefaultAdapter();

		WindowManager wm = this.getWindowManager();
		int width = wm.getDefaultDisplay().getWidth();
		LayoutParams lp = this.getWindow().getAttributes();
		// For example, a 720-pixel-wide display gives a 576-pixel window; the cast drops any
		// fraction.
		lp.width = (int) (width * 0.8);
		this.getWindow().setAttributes(lp);
		this.getWindow().setGravity(Gravity.CENTER);

		name = (EditText) findViewById(R.id.rename_name);
		cancel = (TextView) findViewById(R.id.rename_cancel);
		rename = (TextView) findViewById(R.id.rename_rename);
		// Both extras are read with no checks, and getExtras itself is null when the intent
		// carries none.
		Bundle bundle = getIntent().getExtras();
		deviceName = bundle.getString("devicename");
		deviceAddress = bundle.getString("deviceaddress");
		Log.e("name", deviceName);
		name.setText(deviceName);
		name.setOnClickListener(this);
		cancel.setOnClickListener(this);
		rename.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == cancel) {
			cancel.setTextColor(getResources().getColor(R.color.txt_blue));
			finish();
		} else if (v == rename) {
			rename.setTextColor(getResources().getColor(R.color.txt_blue));
			String newName = name.getText().toString();
			// getRemoteDevice throws IllegalArgumentException for a malformed address, and this
			// call sits before the try.
			BluetoothDevice btDev = btAdapter.getRemoteDevice(deviceAddress);
			Method localMethod = null;
			try {
				// setAlias is hidden API, so it is reached by reflection
				localMethod = android.bluetooth.BluetoothDevice.class
						.getMethod("setAlias", new Class[] { String.class });
				localMethod.invoke(btDev, newName);

			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
			finish();
		}

	}

}
