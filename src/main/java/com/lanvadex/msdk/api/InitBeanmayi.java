/*
 * Keeps the game settings, read once from a Properties object, beside per-login statistics that
 * are filled later through setters. The constructor copies eight keys plus the caller's Wi-Fi IP
 * into final fields that only have getters. The login times, memory readings, status and oufo
 * fields are mutable, and no call order among their setters is enforced here.
 */
package com.lanvadex.msdk.api;

import java.util.Properties;

/**
 * The game's settings from ry_config.properties, and the login times and memory readings that
 * the login statistics report.
 */
public class InitBeanmayi {
	private final String gameid, platform, channel, area, appid, pkid, adid, version, wifiIp;
	/**
	 * Both stay 0 until setLogintime1 or setLogintime2 is called.
	 */
	private long logintime1, logintime2;
	/**
	 * The string fields start as "" so a getter called before its setter returns an empty string
	 * rather than null.
	 */
	private String logintime3 = "";
	private String loginmemory1 = "", loginmemory2 = "";
	private String status = "";
	private String oufo = "";

	/**
	 * A missing key yields "" instead of null, and the area field comes from the key "areaid";
	 * wifiIp is stored as given and may be null.
	 */
	public InitBeanmayi(Properties config, String wifiIp) {
		gameid = config.getProperty("gameid", "");
		platform = config.getProperty("platform", "");
		channel = config.getProperty("channel", "");
		area = config.getProperty("areaid", "");
		appid = config.getProperty("appid", "");
		pkid = config.getProperty("pkid", "");
		adid = config.getProperty("adid", "");
		version = config.getProperty("version", "");
		this.wifiIp = wifiIp;
	}

	public String getGameid() {
		return gameid;
	}

	public String getplatform() {
		return platform;
	}

	public String getchannel() {
		return channel;
	}

	public String getarea() {
		return area;
	}

	public String getAppid() {
		return appid;
	}

	public String getPkid() {
		return pkid;
	}

	public String getAdid() {
		return adid;
	}

	public String getversion() {
		return version;
	}

	public String getWifiIp() {
		return wifiIp;
	}

	public long getLogintime1() {
		return logintime1;
	}

	public void setLogintime1(long logintime1) {
		this.logintime1 = logintime1;
	}

	public long getLogintime2() {
		return logintime2;
	}

	public void setLogintime2(long logintime2) {
		this.logintime2 = logintime2;
	}

	public String getLogintime3() {
		return logintime3;
	}

	public void setLogintime3(String logintime3) {
		this.logintime3 = logintime3;
	}

	public String getLoginmemory1() {
		return loginmemory1;
	}

	public void setLoginmemory1(String loginmemory1) {
		this.loginmemory1 = loginmemory1;
	}

	public String getLoginmemory2() {
		return loginmemory2;
	}

	public void setLoginmemory2(String loginmemory2) {
		this.loginmemory2 = loginmemory2;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getOufo() {
		return oufo;
	}

	public void setOufo(String oufo) {
		this.oufo = oufo;
	}
}
