/*
 * A single callback taking a numeric result type and a Bundle.
 */
package com.lanvadex.msdk.api.listener;

import android.os.Bundle;

public interface TgSdkResultListener {
	void onCallback(int type, Bundle bundle);
}
