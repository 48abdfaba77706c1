/*
 * One saved account of the login list: the account, the password and the istemp flag, all fixed at
 * construction with no setters.
 */
package com.lanvadex.msdk.api;

/** A saved account of the login list. */
public class UserInfoBean {
	private final String account;
	private final String password;
	private final boolean istemp;

	public UserInfoBean(String account, String password, boolean istemp) {
		this.account = account;
		this.password = password;
		this.istemp = istemp;
	}

	public String getAccount() {
		return account;
	}

	public String getPassword() {
		return password;
	}

	public boolean isIstemp() {
		return istemp;
	}
}
