/*
 * Shows the signed-in account name and UID, and each of its three rows opens a follow-up dialog. A
 * follow-up dialog is created on its row's first tap and kept for later taps. A tap only shows it
 * when it is not already on screen, so repeated taps never stack copies. The account and UID come
 * from static fields of LoginInfomayi and are read again on every show, so they follow the most
 * recent sign-in rather than the one current when the dialog was built.
 */
package com.bravaRa.view.com;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanvadex.core.RequestManager;
import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.api.InitBeanmayi;
import com.lanvadex.msdk.api.LoginInfomayi;
import com.lanvadex.msdk.api.listener.RealNameSingleListener;
import com.lanvadex.msdk.api.listener.TgPlatFormListener;

/**
 * The signed-in account, with rows that open password change, phone binding and real-name check.
 */
public class RyUserInfoDialog extends RyComDialog {
	private Context mContext;
	private RequestManager requestManager;
	private TgPlatFormListener loginlistener;
	private InitBeanmayi init;
	private RealNameSingleListener realNameSingleListener;
	private View rootView;
	private TextView tvAccount, tvUid;
	private RyUserInfoChangePwdDialog changePwdDialog;
	private RyBandingPhoneDialog bandingPhoneDialog;
	private RyUserInfoRealNameDialog realNameDialog;

	public RyUserInfoDialog(Context context, RequestManager requestManager, TgPlatFormListener loginlistener,
			InitBeanmayi init, RealNameSingleListener realNameSingleListener) {
		super(context);
		mContext = context;
		this.requestManager = requestManager;
		this.loginlistener = loginlistener;
		this.init = init;
		this.realNameSingleListener = realNameSingleListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getContext().setTheme(OutilTool.getIdByName("ry_style_dialog", "style", mContext));
		rootView = View.inflate(mContext, OutilTool.getIdByName("ry_landport_user_info_dialog", "layout", mContext), null);
		setContentView(rootView);
		tvAccount = (TextView) rootView.findViewById(OutilTool.getIdByName("tv_account", "id", mContext));
		tvUid = (TextView) rootView.findViewById(OutilTool.getIdByName("tv_uid", "id", mContext));
		rootView.findViewById(OutilTool.getIdByName("iv_back", "id", mContext)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		rootView.findViewById(OutilTool.getIdByName("ll_change_pwd", "id", mContext)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (changePwdDialog == null) {
					// Built with the shared RequestManager only; the later password request uses
					// the static UID and token.
					changePwdDialog = new RyUserInfoChangePwdDialog(mContext, requestManager);
				}
				if (!changePwdDialog.isShowing()) {
					changePwdDialog.show();
				}
			}
		});
		rootView.findViewById(OutilTool.getIdByName("ll_bind_phone", "id", mContext)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (bandingPhoneDialog == null) {
					// Unlike the other two rows, this dialog is built from the context alone.
					bandingPhoneDialog = new RyBandingPhoneDialog(mContext);
				}
				if (!bandingPhoneDialog.isShowing()) {
					bandingPhoneDialog.show();
				}
			}
		});
		rootView.findViewById(OutilTool.getIdByName("ll_real_name", "id", mContext)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (realNameDialog == null) {
					// Opened with a null listener, so a successful check or leaving the dialog is
					// reported nowhere beyond the dialog itself.
					realNameDialog = new RyUserInfoRealNameDialog(mContext, requestManager, null);
				}
				if (!realNameDialog.isShowing()) {
					realNameDialog.show();
				}
			}
		});
	}

	@Override
	public void show() {
		// The views are written after super.show, because onCreate finds them and onCreate runs
		// during the first show. Writing them before the first show would hit null fields.
		super.show();
		tvAccount.setText("账号：" + LoginInfomayi.zhognshangAccount);
		tvUid.setText("UID：" + LoginInfomayi.zhognshangUid);
	}
}
