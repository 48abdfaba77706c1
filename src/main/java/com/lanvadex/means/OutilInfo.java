/*
 * Reads the device's ANDROID_ID from secure settings; sign-in and pay data send it as the device
 * id.
 */
package com.lanvadex.means;

import android.content.Context;
import android.provider.Settings;

public class OutilInfo {
	public String getZsandroidid(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
