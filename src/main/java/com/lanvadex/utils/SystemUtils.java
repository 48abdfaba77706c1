/*
 * Three platform helpers: open a QQ chat through its URI scheme, open the dialer on a number, and
 * copy text to the clipboard with a confirming toast.
 */
package com.lanvadex.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class SystemUtils {

	/** Opens a QQ chat with the given number in the QQ app. */
	public static void openQQ(Context context, String qq) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + qq));
			context.startActivity(intent);
		} catch (Exception e) {
			ToastUtils.showToast(context, "请先安装QQ");
		}
	}

	public static void openCallPhone(Context context, String number) {
		// ACTION_DIAL only pre-fills the dialer, so no call permission is needed; unlike openQQ,
		// nothing is caught here.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
		context.startActivity(intent);
	}

	public static void copyTextToBoard(Context context, String text) {
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
		ToastUtils.showToast(context, "已复制到粘贴板");
	}
}
