// Stand-in for the union framework's logger.
package com.evdelix.union.dl_common.utils;

import android.util.Log;

public class LogUtil {
    public static void d(String msg) {
        Log.d("Union", msg);
    }
}
