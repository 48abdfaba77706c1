// Stand-in for the Toutiao attribution SDK (an ad service): events are only logged, tag "EventUtils".
package com.ss.android.common.lib;

import android.util.Log;

public class EventUtils {
    public static void setRegister(String method, boolean isSuccess) {
        Log.d("EventUtils", "register " + method + " " + isSuccess);
    }

    public static void setPurchase(String contentType, String contentName, String contentId, int contentNumber,
                                   String paymentChannel, String currency, boolean isSuccess, int currencyAmount) {
        Log.d("EventUtils", "purchase " + contentType + " " + contentName + " " + contentId + " " + contentNumber
                + " " + paymentChannel + " " + currency + " " + isSuccess + " " + currencyAmount);
    }
}
