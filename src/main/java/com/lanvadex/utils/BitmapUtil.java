package com.lanvadex.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import com.lanvadex.msdk.BaseZHwanCore;

import java.io.File;
import java.io.FileOutputStream;

public class BitmapUtil {

	/**
	 * Draws the view into a bitmap. It is measured and laid out again first (at its size, or its own
	 * size when not laid out yet), so text set just before shows.
	 */
	public static Bitmap getBitmap(View view) {
		int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		// EXACTLY at the current size keeps the on-screen size. A view not yet laid out (width 0)
		// is measured UNSPECIFIED and takes its wrap size.
		view.measure(view.getWidth() > 0 ? View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY) : unspecified,
				view.getHeight() > 0 ? View.MeasureSpec.makeMeasureSpec(view.getHeight(), View.MeasureSpec.EXACTLY) : unspecified);
		// Layout must follow the measure, or the getWidth and getHeight below would still hold the
		// old size.
		view.layout(view.getLeft(), view.getTop(), view.getLeft() + view.getMeasuredWidth(), view.getTop() + view.getMeasuredHeight());
		// createBitmap throws on a zero width or height, so an empty view gives a 1x1 bitmap
		// instead.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
				Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** Saves the bitmap as PNG to DCIM/Camera/ry_NAME on external storage. */
	public static File saveImageToAlbum(Context context, String name, Bitmap bitmap) {
		// Writing here needs WRITE_EXTERNAL_STORAGE. Any failure is logged and returns null with
		// no toast. Callers add the extension: the tests expect ry_ACCOUNT.png.
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		File file = new File(dir, "ry_" + name);
		try {
			dir.mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			ToastUtils.showToast(context, "账号信息已保存到相册");
		} catch (Exception e) {
			BaseZHwanCore.sendLog("保存图片失败" + e.getMessage());
			return null;
		}
		return file;
	}
}
