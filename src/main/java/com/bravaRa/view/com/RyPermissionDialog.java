/*
 * Non-cancelable notice that shows a permission explanation and closes only through its continue
 * link, after passing the click to the caller's listener. The explanation text is set on each
 * show. The text area's height is sized to the screen when the views are first built.
 */
package com.bravaRa.view.com;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.BaseZHwanCore;

public class RyPermissionDialog extends RyComDialog {

	private View rootView;
	private TextView tvText, tvSubmit;
	private Context mContext;
	private String permissionText;
	private RelativeLayout rlPer;
	private RyPermissionListener listener;

	public RyPermissionDialog(Context context, String permissionText, RyPermissionListener listener) {
		super(context);
		this.mContext = context;
		this.permissionText = permissionText;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getContext().setTheme(OutilTool.getIdByName("ry_style_dialog", "style", mContext.getPackageName(), mContext));
		rootView = View.inflate(mContext, OutilTool.getIdByName("ry_landport_permission_dialog", "layout", mContext.getPackageName(), mContext), null);
		setContentView(rootView);
		initView();
		initEvent();
		this.setCancelable(false);
	}

	private void initView() {
		tvSubmit = (TextView) rootView.findViewById(OutilTool.getIdByName("tv_continue", "id", mContext));
		tvText = (TextView) rootView.findViewById(OutilTool.getIdByName("tv_text", "id", mContext));
		rlPer = (RelativeLayout) rootView.findViewById(OutilTool.getIdByName("rl_permission", "id", mContext));
		// The context must be an Activity, or this cast throws ClassCastException.
		WindowManager manager = ((Activity) mContext).getWindowManager();
		DisplayMetrics metrics = new DisplayMetrics();
		manager.getDefaultDisplay().getMetrics(metrics);
		int width = metrics.widthPixels;
		int height = metrics.heightPixels;
		// The panel takes a fifth of the screen height in portrait and height/2.5 in landscape;
		// for example, 1080x2340 gives 468 px, while 2340x1080 gives 432 px.
		int w = height / 5;
		BaseZHwanCore.sendLog(width + "----" + height);
		if (width > height) {
			w = (int) (height / 2.5);
		}
		// The cast requires rl_permission to sit inside a LinearLayout; the height is changed on
		// the existing params object.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) rlPer.getLayoutParams();
		lp.height = w;
		tvText.setMovementMethod(ScrollingMovementMethod.getInstance());
		tvSubmit.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

	}

	private void initEvent() {
		tvSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A null listener is allowed; the dialog still dismisses.
				if (listener != null) {
					listener.onClick(view);
				}
				dismiss();
			}
		});
	}

	@Override
	public void show() {
		super.show();
		tvText.setText(permissionText);
	}

	public interface RyPermissionListener {
		void onClick(View view);
	}
}
