/*
 * Feedback form dialog with one text field for the message and one for contact details. Views are
 * inflated and wired in onCreate, which the platform runs on the first show. show() then clears
 * both fields, so every opening starts empty. Submitting checks the message first and the contact
 * second, reporting the first empty one through a reused, non-cancelable message dialog.
 */
package com.bravaRa.view.com;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvadex.means.OutilTool;

public class RyFeedBackDialog extends RyComDialog {
	private ImageView ivBack, ivImg1, ivImg2;
	private TextView tvSubmit;
	private View rootView;
	private EditText etFeedback, etContact;
	private Context mContext;
	/**
	 * Shared by submit and showTost and created on first need; while it is showing, further
	 * messages are dropped.
	 */
	RyShowActionDialog tgShowActionDialog;

	public RyFeedBackDialog(Context context) {
		super(context);
		this.mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getContext().setTheme(OutilTool.getIdByName("ry_style_dialog", "style", mContext.getPackageName(), mContext));
		rootView = View.inflate(mContext, OutilTool.getIdByName("ry_landport_client_service_center_feedback_dialog", "layout", mContext.getPackageName(), mContext), null);
		setContentView(rootView);
		initView();
		initEvent();

	}

	private void initView() {
		ivImg1 = (ImageView) rootView.findViewById(OutilTool.getIdByName("iv_img_1", "id", mContext.getPackageName(), mContext));
		ivImg2 = (ImageView) rootView.findViewById(OutilTool.getIdByName("iv_img_2", "id", mContext.getPackageName(), mContext));
		tvSubmit = (TextView) rootView.findViewById(OutilTool.getIdByName("tv_submit", "id", mContext.getPackageName(), mContext));
		// Looked up on the dialog rather than on rootView; both reach the same tree because
		// rootView is the content view.
		etFeedback = (EditText) findViewById(OutilTool.getIdByName("et_feedback", "id", mContext.getPackageName(), mContext));
		etContact = (EditText) findViewById(OutilTool.getIdByName("et_contact", "id", mContext.getPackageName(), mContext));
		ivBack = (ImageView) rootView.findViewById(OutilTool.getIdByName("iv_back", "id", mContext.getPackageName(), mContext));
	}

	private void initEvent() {
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});

		ivImg1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});

		ivImg2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});

		tvSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				submit();
			}
		});

	}

	private void submit() {
		if (tgShowActionDialog == null) {
			tgShowActionDialog = new RyShowActionDialog(mContext);
		}
		// trim makes input of only spaces count as empty, so "   " is rejected the same as "".
		String feedback = etFeedback.getText().toString().trim();
		String contact = etContact.getText().toString().trim();
		// Only one prompt appears per tap: an empty message wins over an empty contact.
		if (TextUtils.isEmpty(feedback)) {
			if (tgShowActionDialog != null && !tgShowActionDialog.isShowing()) {
				tgShowActionDialog.show();
				tgShowActionDialog.setActionText("请输入内容");
				tgShowActionDialog.setCancelable(false);
			}
		} else if (TextUtils.isEmpty(contact)) {
			if (tgShowActionDialog != null && !tgShowActionDialog.isShowing()) {
				tgShowActionDialog.show();
				tgShowActionDialog.setActionText("请输入联系方式");
				tgShowActionDialog.setCancelable(false);
			}
		}
	}

	@Override
	public void show() {
		super.show();
		// Clearing must follow super.show(): on the first show onCreate has only just created
		// these fields, and before that they are null.
		etContact.setText("");
		etFeedback.setText("");
	}

	public void showTost(String show) {
		if (tgShowActionDialog == null) {
			tgShowActionDialog = new RyShowActionDialog(mContext);
		}
		if (tgShowActionDialog != null && !tgShowActionDialog.isShowing()) {
			tgShowActionDialog.show();
			tgShowActionDialog.setActionText(show);
			tgShowActionDialog.setCancelable(false);
		}
	}
}
