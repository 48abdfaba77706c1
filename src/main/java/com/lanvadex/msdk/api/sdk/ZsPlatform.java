package com.lanvadex.msdk.api.sdk;

import android.app.Dialog;

import com.lanvadex.msdk.api.InitBeanmayi;

import java.util.ArrayList;
import java.util.List;

public class ZsPlatform {
	/**
	 * Set at init and read by every later call. It is null until init has run.
	 */
	public static InitBeanmayi init;
	/** Every SDK dialog on screen, so that one close() can dismiss them all. */
	public static List<Dialog> dialogs = new ArrayList<Dialog>();
	/** 1 when the signed-in account must pass the real-name check first. */
	public static int realNameLimit = 0;
}
