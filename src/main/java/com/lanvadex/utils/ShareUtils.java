/*
 * Sends plain text through ACTION_SEND, restricted to the QQ or WeChat package. When that app
 * can't take it, the thrown exception becomes a toast with the given message.
 */
package com.lanvadex.utils;

import android.content.Context;
import android.content.Intent;

public class ShareUtils {

	public static void shareQQ(Context context, String text) {
		share(context, text, "com.tencent.mobileqq", "请先安装QQ");
	}

	public static void shareWXFriend(Context context, String text) {
		share(context, text, "com.tencent.mm", "请先安装微信");
	}

	private static void share(Context context, String text, String packageName, String missing) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		intent.setPackage(packageName);
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			ToastUtils.showToast(context, missing);
		}
	}
}
