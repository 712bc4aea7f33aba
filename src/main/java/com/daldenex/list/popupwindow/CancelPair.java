/*
 * Popup entry whose type is the last tag set (zero before setTag is called) and whose name is
 * null.
 */
package com.daldenex.list.popupwindow;

public class CancelPair implements PopupListItem {
		
	private int tag;
	
	@Override
	public int getType() {
		return tag;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}
	
	@Override
	public String getName() {
		return null;
	}
}
