/*
 * Wraps the local BluetoothAdapter as the list row of the local device, and holds a scan mode that
 * is set from outside. getDevice and getAdapter return that same adapter.
 */
package com.daldenex.list;

import android.bluetooth.BluetoothAdapter;

public class LocalDeviceItem implements ListItem {
	private BluetoothAdapter adapter;
	private int mode;

	public LocalDeviceItem(BluetoothAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public int getType() {
		return LISTITEM_TYPE_LOCALDEVICE;
	}

	public BluetoothAdapter getAdapter() {
		return adapter;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getMode() {
		return mode;
	}

	@Override
	public BluetoothAdapter getDevice() {
		return adapter;
	}

}
