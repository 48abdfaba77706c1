package com.lanvadex.msdk;

import android.util.Log;

/**
 * SDK-wide state shared by the screens: switches read from the settings and the unread count.
 */
public class BaseZHwanCore {
	public static int unreadCount = 0;
	/**
	 * "1" turns on the Toutiao reports; set from the config in ZSwanCore.init.
	 */
	public static String isStartTT = "0";
	public static boolean isSwitch = false;
	public static boolean isFirstUserApp = true;
	public static boolean isOnClick = false;
	public static int count = 0;

	public static void sendLog(String msg) {
		// The "" prefix makes a null msg log as "null".
		Log.d("RySdk", "" + msg);
	}
}
