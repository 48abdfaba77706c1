/*
 * Builds a one-button notice on the shared layout, with a title only when isShowTitle is set. Back
 * presses and outside taps cannot close it, so the listener always hears from the button, with 1
 * and an empty bundle. isLogout decides how the button closes the dialog: close() when set, and a
 * plain dismiss() of this dialog otherwise. In both cases the dialog is closed before the listener
 * runs.
 */
package com.bravaRa.view.com.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bravaRa.view.com.RyComDialog;
import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.api.listener.TgSdkResultListener;

/**
 * A notice with a title and one button that closes it and answers 1. When it tells of an expired
 * session (isLogout) every SDK screen closes with it, since the player signs in again.
 */
public class tg_hxmayi_SdkDialog_logout extends RyComDialog {
	private Context mContext;
	private TgSdkResultListener listener;
	private boolean isShowTitle, isLogout;
	private String title, message, button;

	public tg_hxmayi_SdkDialog_logout(Context context, TgSdkResultListener listener, boolean isShowTitle, String title,
			String message, String button, boolean isLogout) {
		super(context);
		mContext = context;
		this.listener = listener;
		this.isShowTitle = isShowTitle;
		this.title = title;
		this.message = message;
		this.button = button;
		this.isLogout = isLogout;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getContext().setTheme(OutilTool.getIdByName("ry_Mdialog", "style", mContext));
		View root = View.inflate(mContext, OutilTool.getIdByName("ry_show_action_dialog", "layout", mContext), null);
		setContentView(root);
		setCancelable(false);
		TextView tvTitle = (TextView) root.findViewById(OutilTool.getIdByName("tv_title", "id", mContext));
		tvTitle.setText(title);
		// The title text is set even when it is hidden. GONE also removes the space the title
		// would take up.
		tvTitle.setVisibility(isShowTitle ? View.VISIBLE : View.GONE);
		((TextView) root.findViewById(OutilTool.getIdByName("tv_message", "id", mContext))).setText(message);
		// The left button is hidden, leaving tv_right as the only button.
		root.findViewById(OutilTool.getIdByName("tv_left", "id", mContext)).setVisibility(View.GONE);
		TextView tvButton = (TextView) root.findViewById(OutilTool.getIdByName("tv_right", "id", mContext));
		tvButton.setText(button);
		tvButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isLogout) {
					close();
				} else {
					dismiss();
				}
				listener.onCallback(1, new Bundle());
			}
		});
	}
}
