/*
 * A list row that carries only a tag string and reports the tag row type. It has no device, so
 * getDevice returns null.
 */
package com.daldenex.list;

public class GroupTagItem implements ListItem {
	private String tag;

	public GroupTagItem(String tag) {
		this.tag = tag;
	}

	public String getTag() {
		return tag;
	}

	@Override
	public int getType() {
		return LISTITEM_TYPE_TAG;
	}

	@Override
	public Object getDevice() {
		return null;
	}

}
