package com.daldenex.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Util
{
	/**
	 * True when the active network is connected.
	 */
	public static boolean isNetworkConnected(Context context)
	{
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// With no active network the manager gives null, which counts as not connected.
		return info != null && info.isConnected();
	}

	/**
	 * True for an address of the form name@domain.tld.
	 */
	public static boolean isLegalEmail(String email)
	{
		// matches needs the whole string to match, and the domain needs at least one dot, so
		// user@host fails; a null email throws.
		return email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}
}
