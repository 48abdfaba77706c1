/*
 * Uses the shared notice layout with the title hidden and both buttons showing, and the button
 * helper sets each one up. Back presses and outside taps cannot close the dialog, so every exit
 * goes through a button, and the button always reports to the listener.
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
 * A question with two buttons; the left answers 1, the right 2. Either closes the dialog.
 */
public class SdkDialog_Type extends RyComDialog {
	private Context mContext;
	private TgSdkResultListener listener;
	private String message, left, right;

	public SdkDialog_Type(Context context, TgSdkResultListener listener, String message, String left, String right) {
		super(context);
		mContext = context;
		this.listener = listener;
		this.message = message;
		this.left = left;
		this.right = right;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getContext().setTheme(OutilTool.getIdByName("ry_Mdialog", "style", mContext));
		View root = View.inflate(mContext, OutilTool.getIdByName("ry_show_action_dialog", "layout", mContext), null);
		setContentView(root);
		setCancelable(false);
		root.findViewById(OutilTool.getIdByName("tv_title", "id", mContext)).setVisibility(View.GONE);
		((TextView) root.findViewById(OutilTool.getIdByName("tv_message", "id", mContext))).setText(message);
		button(root, "tv_left", left, 1);
		button(root, "tv_right", right, 2);
	}

	/**
	 * type is final so the click listener can capture it. tv_left reports 1 and tv_right reports
	 * 2.
	 */
	private void button(View root, String id, String text, final int type) {
		TextView tv = (TextView) root.findViewById(OutilTool.getIdByName(id, "id", mContext));
		tv.setText(text);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed first. The listener then receives the button's number
				// with an empty bundle.
				dismiss();
				listener.onCallback(type, new Bundle());
			}
		});
	}
}
