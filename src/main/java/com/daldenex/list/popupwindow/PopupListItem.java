/*
 * Defines popup menu entries, each giving a display name and an integer type; the constants below
 * run from 0 to 13 with no gaps or repeats.
 */
package com.daldenex.list.popupwindow;

public interface PopupListItem 
{
	/**
	 * Because every value is distinct, code that switches on getType can tell each entry kind
	 * apart.
	 */
	public static final int POPUPLISTITEM_TYPE_TAG			 		= 0;
	public static final int POPUPLISTITEM_TYPE_RENAME				= 1;
	
	public static final int POPUPLISTITEM_TYPE_CANCELPAIR			= 2;

	public static final int POPUPLISTITEM_TYPE_REFRESH				= 3;

	public static final int POPUPLISTITEM_TYPE_HEADSET				= 4;
	public static final int POPUPLISTITEM_TYPE_A2DP					= 5;
	public static final int POPUPLISTITEM_TYPE_HELP					= 6;
	
	public static final int POPUPLISTITEM_TYPE_DISCONNECT_HEADSET   		= 7;
	public static final int	POPUPLISTITEM_TYPE_DISCONNECT_A2DP	= 8;
	public static final int POPUPLISTITEM_TYPE_ENCODE    			= 9;
	
	public static final int POPUPLISTITEM_TYPE_CLEAR	    = 10;
	public static final int POPUPLISTITEM_TYPE_SETBACKGROUD = 11;
	
	public static final int POPUPLISTITEM_TYPE_VOICE_MIC	= 12;
	public static final int POPUPLISTITEM_TYPE_VOICE_BT	= 13;
	

	/**
	 * get the name of the item
	 */
	public String getName();
	/**
	 * 
	 * get the type of the item
	 */
	public int getType();
}
