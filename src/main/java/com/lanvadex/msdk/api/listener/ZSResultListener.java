/*
 * Reports an outcome: a Bundle subtype on success, a message string on failure.
 */
package com.lanvadex.msdk.api.listener;

import android.os.Bundle;

public interface ZSResultListener<T extends Bundle> {
	void onSuccess(T result);

	void onFailture(String message);
}
