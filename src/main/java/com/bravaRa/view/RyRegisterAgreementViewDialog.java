package com.bravaRa.view;

import android.content.Context;

import com.lanvadex.means.OutilString;
import com.lanvadex.msdk.api.InitBeanmayi;
import com.lanvadex.msdk.api.listener.ZSResultListener;

/**
 * The registration agreement page; closing it counts as read and agreed.
 */
public class RyRegisterAgreementViewDialog extends RyWebViewDialog {

	public RyRegisterAgreementViewDialog(Context context, ZSResultListener listener, InitBeanmayi init) {
		super(context, listener);
		// The game id is appended as the gid parameter; game id 101 gives AGREEMENT_PAGE?gid=101.
		setWebUrl(OutilString.AGREEMENT_PAGE + "?gid=" + init.getGameid(), "用户注册协议");
	}
}
