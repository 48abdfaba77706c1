package com.bravaRa.view.com;

import android.content.Context;
import android.content.pm.PackageManager;

public class PayWebDialog {

	/** Whether the app with this package name is installed. */
	public static boolean checkAppInstalled(Context context, String packageName) {
		// getPackageInfo throws NameNotFoundException for a package that is not installed, which
		// is the false case.
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
