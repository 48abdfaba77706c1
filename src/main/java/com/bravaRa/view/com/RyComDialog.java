/*
 * Base dialog for the SDK's panels that, after showing, switches its window to immersive full
 * screen unless the config file says otherwise.
 */
package com.bravaRa.view.com;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.View;

import com.lanvadex.means.OutilString;
import com.lanvadex.means.OutilTool;

public class RyComDialog extends RYDialog {

    /** Hides the status and navigation bars; the SDK's popups use the same flags. */
    public static final int IMMERSIVE_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE;

    private Context context;

    public RyComDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * 将dialog设置为全屏沉浸式
     */
    @Override
    @SuppressLint("NewApi")
    public void show() {
        super.show();
        // The config file is read on every show; a missing isFullscreen key counts as "0", and
        // only "0" applies the flags, so any other value leaves the system bars visible.
        if ("0".equals(OutilTool.readPropertites(context, OutilString.CONFIG_FILE).getProperty("isFullscreen", "0"))) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                // 隐藏状态栏和导航栏（沉浸式模式）
                getWindow().getDecorView().setSystemUiVisibility(IMMERSIVE_FLAGS);

            }

        }
    }

}
