/*
 * Stand-in for the Baidu push SDK's PushManager: there is no push server here, so it only keeps
 * whether push work is on.
 */
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {
	private static boolean sWorking;

	public static void startWork(Context context, int loginType, String apiKey) {
		sWorking = true;
	}

	public static void stopWork(Context context) {
		sWorking = false;
	}

	public static boolean isPushEnabled(Context context) {
		return sWorking;
	}
}
