/*
 * Checks the name and ID input locally, then sends them with the static UID and token through
 * RequestManager.realName. The server answer is JSON with a status flag and an info message. The
 * info text is shown in every case, but only status true closes the dialog and reports success.
 * Network errors, timeouts and unreadable answers each show a short message and leave the dialog
 * open, so the user can try again.
 */
package com.bravaRa.view.com;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.lanvadex.core.RequestCallBack;
import com.lanvadex.core.RequestManager;
import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.api.listener.ZSResultListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Real-name check: name and 18-character ID number sent to the server. Success closes the dialog
 * and tells the listener, when there is one; so does closing it, as a failure.
 */
public class RyUserInfoRealNameDialog extends RyComDialog {
	private Context mContext;
	private RequestManager requestManager;
	private ZSResultListener listener;
	private EditText etName, etIdcard;
	private RyShowActionDialog tgShowActionDialog;

	public RyUserInfoRealNameDialog(Context context, RequestManager requestManager, ZSResultListener listener) {
		super(context);
		mContext = context;
		this.requestManager = requestManager;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getContext().setTheme(OutilTool.getIdByName("ry_style_dialog", "style", mContext));
		View rootView = View.inflate(mContext, OutilTool.getIdByName("ry_landport_real_name_dialog", "layout", mContext), null);
		setContentView(rootView);
		// Back presses and outside taps cannot close the dialog. The only ways out are the back
		// icon, which reports a failure with an empty message, and a successful check.
		setCancelable(false);
		etName = (EditText) rootView.findViewById(OutilTool.getIdByName("et_name", "id", mContext));
		etIdcard = (EditText) rootView.findViewById(OutilTool.getIdByName("et_idcard", "id", mContext));
		rootView.findViewById(OutilTool.getIdByName("iv_back", "id", mContext)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (listener != null) {
					listener.onFailture("");
				}
			}
		});
		rootView.findViewById(OutilTool.getIdByName("tv_submit", "id", mContext)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	private void submit() {
		String name = etName.getText().toString().trim();
		String idcard = etIdcard.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			showTost("请输入姓名");
		} else if (TextUtils.isEmpty(idcard)) {
			showTost("请输入身份证号");
		} else if (idcard.length() != 18) {
			showTost("身份证号码有误");
		} else {
			// The true at the end keeps a wait dialog up until the answer arrives. RequestManager
			// delivers the callbacks on the main thread, so they can touch the views.
			requestManager.realName(name, idcard, new RequestCallBack() {
				@Override
				public void onRequestSuccess(String content) {
					try {
						JSONObject json = new JSONObject(content);
						// info is shown before status is tested, so a success message stays on
						// screen in its own notice while this dialog closes.
						showTost(json.getString("info"));
						if (json.getBoolean("status")) {
							dismiss();
							if (listener != null) {
								listener.onSuccess(new Bundle());
							}
						}
					} catch (JSONException e) {
						// This is reached when the text is not JSON or when status or info is
						// missing.
						showTost("认证失败");
					}
				}

				@Override
				public void onRequestError(String errorMsg) {
					showTost("网络错误");
				}

				@Override
				public void onRequestTimeout(String errorMsg) {
					showTost("网络超时");
				}
			}, true);
		}
	}

	/**
	 * The notice is reused. A message that arrives while it is still showing is not displayed.
	 */
	private void showTost(String show) {
		if (tgShowActionDialog == null) {
			tgShowActionDialog = new RyShowActionDialog(mContext);
		}
		if (!tgShowActionDialog.isShowing()) {
			tgShowActionDialog.show();
			tgShowActionDialog.setActionText(show);
			tgShowActionDialog.setCancelable(false);
		}
	}
}
