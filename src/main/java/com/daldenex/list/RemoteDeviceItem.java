/*
 * A list row for a remote Bluetooth device. Its row type is whatever int setTag last stored, and 0
 * before any call.
 */
package com.daldenex.list;

import android.bluetooth.BluetoothDevice;

public class RemoteDeviceItem implements ListItem {
	private BluetoothDevice device;
	private int tag;

	public RemoteDeviceItem(BluetoothDevice device) {
		this.device = device;
	}

	@Override
	public int getType() {
		return tag;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

	@Override
	public BluetoothDevice getDevice() {
		return device;
	}

}
