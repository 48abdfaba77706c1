/*
 * Shows the given text in a dialog rather than a toast; the dialog is shown first, then gets its
 * text, and cannot be cancelled.
 */
package com.lanvadex.utils;

import android.content.Context;

import com.bravaRa.view.com.RyShowActionDialog;

public class ToastUtils {


    public static void showToast(Context context, String showText) {
        RyShowActionDialog ryShowActionDialog = new RyShowActionDialog(context);
        ryShowActionDialog.show();
        ryShowActionDialog.setActionText(showText);
        ryShowActionDialog.setCancelable(false);


    }


}
