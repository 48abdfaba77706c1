/*
 * Lists the methods a sign-in screen implements. The presenter uses them to report register or
 * login success, failure, a found temporary account, and an automatic account.
 */
package com.bravaRa.view.imview;

import android.os.Bundle;

import com.lanvadex.msdk.api.listener.TgPlatFormListener;

/** What RyLoginPresenter reports to a sign-in screen. */
public interface RyLoginView {
	void registOnsuccess(TgPlatFormListener listener, Bundle bundle);

	void loginOnsuccess(TgPlatFormListener listener, Bundle bundle);

	void setOnfailture(int type, String message);

	void findTempAccountSuccess(Bundle bundle);

	void setAutoAccount(TgPlatFormListener listener, Bundle bundle, String userName, String password);
}
