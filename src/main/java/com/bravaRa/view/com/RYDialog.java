/*
 * Base dialog that adds each shown instance to the shared ZsPlatform.dialogs collection and
 * removes it on dismiss, letting close() dismiss all registered dialogs at once.
 */
package com.bravaRa.view.com;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;

import com.lanvadex.msdk.api.sdk.ZsPlatform;

public class RYDialog extends Dialog {
    public static boolean isClosing = false;

    public RYDialog(@NonNull Context context) {
        super(context);
    }

    /**
     * 关闭所有弹窗
     */
    protected void close() {
        // Set so that dismiss() leaves the collection alone while this loop iterates over it;
        // clear() empties it afterwards.
        isClosing = true;
        for (Dialog dialog : ZsPlatform.dialogs) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        ZsPlatform.dialogs.clear();
        isClosing = false;
    }

    @Override
    public void show() {
        super.show();
        ZsPlatform.dialogs.add(this);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (!isClosing) {
            ZsPlatform.dialogs.remove(this);
        }
    }
}
