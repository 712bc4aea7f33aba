/*
 * Wraps a Bluetooth device as a list row whose type is its current connection state, set by the
 * constructor and replaced by setConnectState.
 */
package com.daldenex.list;

import android.bluetooth.BluetoothDevice;

public class PairedDeviceItem implements ListItem {
	/**
	 * 
	 * get the reference of BT
	 */
	private BluetoothDevice device;
	private int connectState;
	
	@Override
	public int getType() {
		return connectState;
	}
	
	public PairedDeviceItem(BluetoothDevice device, int connectionState){
        this.device			= device;
        this.connectState = connectionState;
    }

	/**
	 * Changing the state also changes what getType reports.
	 */
	public void setConnectState(int connectState) {
		this.connectState = connectState;
	}
	
	@Override
	public BluetoothDevice getDevice() {
		return device;
	}

}
