package com.lanvadex.core.floatview.utils;

import android.content.res.Resources;

public class BarUtils {

    /** The status bar height in pixels, from the system dimen status_bar_height. */
    public static int getStatusBarHeight() {
        Resources resources = Resources.getSystem();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the name is not found, so a device without this dimen
        // reports a height of 0.
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    /** No status bar is shown in fullscreen, so its height counts as 0 there. */
    public static int getStatusBarHeight(boolean isFullscreen) {
        return isFullscreen ? 0 : getStatusBarHeight();
    }
}
