package com.lanvadex.msdk.api;

/** The last signed-in account, as OutilTool saved it. */
public class UserInfo {
	private final String account;
	private final String uid;

	/**
	 * Both values are kept as passed. Nothing here checks them.
	 */
	public UserInfo(String account, String uid) {
		this.account = account;
		this.uid = uid;
	}

	public String getAccount() {
		return account;
	}

	public String getUid() {
		return uid;
	}
}
