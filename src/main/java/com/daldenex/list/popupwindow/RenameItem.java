/*
 * A popup menu entry of the rename type that returns the label it was built with.
 */
package com.daldenex.list.popupwindow;

public class RenameItem implements PopupListItem {

	private String name;

	public RenameItem(String name) {
		this.name = name;
	}

	@Override
	public int getType() {
		return POPUPLISTITEM_TYPE_RENAME;
	}

	@Override
	public String getName() {
		return name;
	}
}
