/*
 * One callback per SDK operation (init, login, pay, account change, exit and logout), each with a
 * result code and a Bundle that can carry "errorMessage".
 */
package com.lanvadex.msdk.api.listener;

import android.os.Bundle;

/**
 * The game's listener: every SDK result, 1 meaning success.
 */
public interface TgPlatFormListener {
	void InitCallback(int code, Bundle bundle);

	void LoginCallback(int code, Bundle bundle);

	void payCallback(int code, Bundle bundle);

	void ChangeAccountCallback(int code, Bundle bundle);

	void ExitCallback(int code, Bundle bundle);

	void LoginOutCallback(int code, Bundle bundle);
}
