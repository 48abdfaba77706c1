package com.bravaRa.view.com;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;

import com.lanvadex.means.OutilString;
import com.lanvadex.means.OutilTool;

/**
 * Base dialog for the SDK screens; applies the immersive fullscreen flags after showing.
 */
public class RyComDialog extends RYDialog {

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
        // Flags are applied only when the config's "isFullscreen" is "0", which is also the
        // default when the key is absent.
        if ("0".equals(OutilTool.readPropertites(context, OutilString.CONFIG_FILE).getProperty("isFullscreen", "0"))) {
            int osVersion = 0;
            try {
                osVersion = Integer.valueOf(Build.VERSION.SDK_INT);
            } catch (NumberFormatException e) {

            }
            // API 14 is the lower bound checked here before setting these system UI flags.
            if (osVersion >= 14) {
                // 隐藏状态栏和导航栏（沉浸式粘性模式）
                getWindow().getDecorView().setSystemUiVisibility(3846);

            }

        }
    }

}
