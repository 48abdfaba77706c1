/*
 * Clips the WebView to a rounded rectangle with corners of 8 dp. The path is reused and rebuilt on
 * every draw, so it follows the current size and scroll position.
 */
package com.bravaRa.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.webkit.WebView;

/** A WebView clipped to rounded corners. */
public class CornersWebView extends WebView {
	private final Path path = new Path();
	private final float radius;

	public CornersWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The radius is converted from 8 dp to pixels, so a density of 2.0 gives 16 px.
		radius = 8 * context.getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		path.reset();
		// The rectangle starts at the scroll offset because the canvas given to onDraw is already
		// shifted by the scroll. This keeps the rounded clip on the visible area while the page
		// scrolls.
		path.addRoundRect(new RectF(getScrollX(), getScrollY(), getScrollX() + getWidth(), getScrollY() + getHeight()),
				radius, radius, Path.Direction.CW);
		canvas.clipPath(path);
		super.onDraw(canvas);
	}
}
