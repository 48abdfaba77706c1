/*
 * The static fields hold the current session, are shared by every caller and start empty. Each
 * instance fills its own RequestParams under fixed keys in call order; for example, putgameId
 * stores under "gameid" and putareaId under "areaid".
 */
package com.lanvadex.msdk.api;

import com.lanvadex.msdk.http.RequestParams;

/**
 * The signed-in session (statics) and the params of one register or login request.
 */
public class LoginInfomayi {
	public static String zhognshangPhone = "";
	public static String zhognshangAccount = "";
	public static String zhognshangUid = "";
	public static String zhognshangToken = "";

	/**
	 * One params object per instance, returned by getParams without copying, so later put calls
	 * still change what a caller already holds.
	 */
	private final RequestParams params = new RequestParams();

	public RequestParams getParams() {
		return params;
	}

	public void putUserName(String name) {
		params.put("username", name);
	}

	public void putpwWord(String pwd) {
		params.put("password", pwd);
	}

	public void putthisIp(String ip) {
		params.put("ip", ip);
	}

	public void putgameId(String gameId) {
		params.put("gameid", gameId);
	}

	public void putplamId(String platform) {
		params.put("platform", platform);
	}

	public void putchannel(String channel) {
		params.put("channel", channel);
	}

	public void putareaId(String areaId) {
		params.put("areaid", areaId);
	}

	public void putPdata(String pdata) {
		params.put("pdata", pdata);
	}
}
