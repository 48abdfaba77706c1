package com.bravaRa.view.com;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvadex.core.RequestCallBack;
import com.lanvadex.core.RequestManager;
import com.lanvadex.means.OutilTool;
import com.lanvadex.means.SPUtils;
import com.lanvadex.msdk.ZSwanCore;
import com.lanvadex.msdk.api.LoginInfomayi;
import com.lanvadex.utils.KeyboardUtils;

import org.json.JSONObject;

public class RyUserInfoChangePwdDialog extends RyComDialog {

	private View rootView;
	private EditText etOldPwd;
	private EditText etNewPwd;
	private EditText etNewPwdConfirm;
	private TextView tvSubmit;
	private ImageView ivBack;
	private ImageView ivClose;

	private RequestManager requestManager;

	private Context mContext;
	private RyShowActionDialog tgShowActionDialog;

	public RyUserInfoChangePwdDialog(Context context,
			RequestManager requestManager) {
		super(context);
		mContext = context;
		this.requestManager = requestManager;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getContext().setTheme(
				OutilTool.getIdByName("ry_style_dialog", "style",
						mContext.getPackageName(), mContext));
		rootView = View.inflate(
				mContext,
				OutilTool.getIdByName("ry_landport_user_info_change_pwd_dialog", "layout",
						mContext.getPackageName(), mContext), null);
		setContentView(rootView);
		initView();
		initEvent();
	}

	private void initView() {
		ivBack = (ImageView) rootView.findViewById(OutilTool.getIdByName(
				"iv_back", "id", mContext.getPackageName(), mContext));
		ivClose = (ImageView) rootView.findViewById(OutilTool.getIdByName(
				"iv_close", "id", mContext.getPackageName(), mContext));

		etOldPwd = (EditText) rootView.findViewById(OutilTool.getIdByName(
				"et_old_pwd", "id", mContext));
		etNewPwd = (EditText) rootView.findViewById(OutilTool.getIdByName(
				"et_new_pwd", "id", mContext));
		etNewPwdConfirm = (EditText) rootView.findViewById(OutilTool
				.getIdByName("et_new_pwd_confirm", "id", mContext));

		tvSubmit = (TextView) rootView.findViewById(OutilTool.getIdByName(
				"tv_submit", "id", mContext));

		KeyboardUtils.setKeyboardOpen(etNewPwd);
		KeyboardUtils.setKeyboardOpen(etNewPwdConfirm);
		KeyboardUtils.setKeyboardOpen(etOldPwd);
	}

	private void initEvent() {

		ivBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				dismiss();
			}
		});

		ivClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				close();
			}
		});

		tvSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				subChangePwd();
			}
		});
	}

	private void subChangePwd() {
		String oldPwd = etOldPwd.getText().toString();
		if (checkPwd(oldPwd)) {
			String newPwd = etNewPwd.getText().toString();
			if (checkPwd(newPwd)) {
				String newPwdConfirm = etNewPwdConfirm.getText().toString();
				if (checkPwd(newPwdConfirm)) {
					if (!newPwdConfirm.equals(newPwd)) {
						showTost("两次新密码不一致");
					} else {
						changeForNet(oldPwd, newPwd);
					}
				}
			}
		}
	}

	private void changeForNet(String oldPwd, final String newPwd) {
		try {
			requestManager.changePwd("1", oldPwd, newPwd, true,
					new RequestCallBack() {

						@Override
						public void onRequestSuccess(String content) {
							try {
								JSONObject jsonObject = new JSONObject(content);
								if (jsonObject.optBoolean("status")) {
									SPUtils.putUserToList(
											mContext,
											LoginInfomayi.zhognshangAccount,
											newPwd, false);
									ZSwanCore.getInstance().zhuxiao(mContext);
									close();
									JSONObject object = new JSONObject(
											jsonObject.optString("info"));
									showTost(TextUtils.isEmpty(object
											.optString("message")) ? "" : object
											.optString("message"));
								} else {
									showTost(TextUtils.isEmpty(jsonObject
											.optString("info")) ? "" : jsonObject
											.optString("info"));
								}
							} catch (Exception e) {
								showTost("网络错误");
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
					});
		} catch (Exception e) {
			showTost("系统出错");
		}
	}

	private boolean checkPwd(String newPwd) {
		if (TextUtils.isEmpty(newPwd)) {
			showTost("请输入密码");
		} else if (newPwd.length() < 6 || newPwd.length() > 16) {
			showTost("密码长度为6到16位之间");
		} else {
			return true;
		}
		return false;
	}

	@Override
	public void show() {
		super.show();
		etOldPwd.setText("");
		etNewPwd.setText("");
		etNewPwdConfirm.setText("");
	}

	public void showTost(String show) {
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
