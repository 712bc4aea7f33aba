/*
 * Defines the contract for rows in a device list: each item reports an integer type drawn from the
 * constants below and exposes its underlying device as an untyped Object.
 */
package com.daldenex.list;

public interface ListItem 
{
	public static final int LISTITEM_TYPE_TAG						 			= 0;
	public static final int LISTITEM_TYPE_LOCALDEVICE			 				= 1;
	public static final int LISTITEM_TYPE_REMOTEDEVICE_PAIRED		 			= 2;
	public static final int	LISTITEM_TYPE_REMOTEDEVICE_SCANNED 			        = 3;
	public static final int	LISTITEM_TYPE_REMOTEDEVICE_PAIRED_CONNECTED         = 4;
	public static final int LISTITEM_TYPE_REMOTEDEVICE_PAIRED_CONNECTING        = 5;
	public static final int LISTITEM_TYPE_REMOTEDEVICE_PAIRED_DISCONNECTING     = 6;
	public static final int LISTITEM_TYPE_REMOTEDEVICE_PAIRED_CONNECTED_NO_A2DP         = 7;
	public static final int	LISTITEM_TYPE_REMOTEDEVICE_PAIRED_CONNECTED_NO_HEADSET   = 8;
	public static final int LISTITEM_TYPE_REMOTEDEVICE_SCANNED_BONDING          = 9;	
	
	/**
	 * get the type of the item
	 */
	public int getType();
	
	/**
	 * Returns Object so implementations can narrow the type; PairedDeviceItem, for example,
	 * returns a BluetoothDevice.
	 */
	public Object getDevice();
}
