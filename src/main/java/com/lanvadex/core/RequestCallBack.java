/*
 * Receives a RequestManager answer: the body on success, or an error text on failure or timeout.
 */
package com.lanvadex.core;

public interface RequestCallBack {
	void onRequestSuccess(String content);

	void onRequestError(String errorMsg);

	void onRequestTimeout(String errorMsg);
}
