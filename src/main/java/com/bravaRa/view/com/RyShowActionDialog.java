/*
 * Uses the shared two-button layout with the title and left button hidden, which leaves a message
 * and one closing button. The text can be set before or after the first show, because it is kept
 * in a field and applied once onCreate builds the view.
 */
package com.bravaRa.view.com;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanvadex.means.OutilTool;

/**
 * A message with one 确定 button that closes it.
 */
public class RyShowActionDialog extends RyComDialog {
	private Context mContext;
	private TextView tvMessage;
	/**
	 * Holds the message until tvMessage exists. It starts empty so onCreate always has text to
	 * set.
	 */
	private String text = "";

	public RyShowActionDialog(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getContext().setTheme(OutilTool.getIdByName("ry_Mdialog", "style", mContext));
		View root = View.inflate(mContext, OutilTool.getIdByName("ry_show_action_dialog", "layout", mContext), null);
		setContentView(root);
		root.findViewById(OutilTool.getIdByName("tv_title", "id", mContext)).setVisibility(View.GONE);
		root.findViewById(OutilTool.getIdByName("tv_left", "id", mContext)).setVisibility(View.GONE);
		TextView tvOk = (TextView) root.findViewById(OutilTool.getIdByName("tv_right", "id", mContext));
		tvOk.setText("确定");
		tvOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		tvMessage = (TextView) root.findViewById(OutilTool.getIdByName("tv_message", "id", mContext));
		tvMessage.setText(text);
	}

	public void setActionText(String text) {
		this.text = text;
		// tvMessage is null before the first show has run onCreate. In that case the stored text
		// is applied in onCreate instead.
		if (tvMessage != null) {
			tvMessage.setText(text);
		}
	}
}
