package com.lanvadex.msdk.api.listener;

import android.os.Bundle;

import com.bravaRa.view.RyRegisterViewDialog;

/**
 * Where the sign-in screens report: a finished sign-in, or a hand-over (1 third-party login,
 * 999 the storage permission for the saved account card).
 */
public interface RealNameSingleListener {
	void onCallback_sucees(int type, Bundle bundle);

	/**
	 * Receives the hand-over codes above. dialog is the register screen the hand-over came from.
	 */
	void onCallbackThirdLogin(int type, Bundle bundle, RyRegisterViewDialog dialog);
}
