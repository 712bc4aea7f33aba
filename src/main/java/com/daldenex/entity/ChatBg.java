/*
 * Holds one background choice: a resource id, which is 0 until set, and whether it is selected.
 */
package com.daldenex.entity;

public class ChatBg
{
	private int resId = 0;
	private boolean isSelected = false;

	public int getResId()
	{
		return resId;
	}

	public boolean isSelected()
	{
		return isSelected;
	}

	public void setResId(int resId)
	{
		this.resId = resId;
	}

	public void setSelected(boolean isSelected)
	{
		this.isSelected = isSelected;
	}

}
