/*
 * Each public call builds a RequestParams form and passes it to post along with a path. The path
 * is joined to the base URL, and post calls at most one callback method. Several calls, including
 * report, changePwd and realName, read the UID and token from LoginInfomayi's static fields, so
 * they depend on an earlier sign-in. Report requests share the report helper for their common
 * fields, never show a wait dialog, and some pass no callback at all. getMd5 is a standalone
 * helper that uses no instance state.
 */
package com.lanvadex.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bravaRa.view.com.RyWaitProgressDialog;
import com.lanvadex.means.OutilString;
import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.api.InitBeanmayi;
import com.lanvadex.msdk.api.LoginInfomayi;
import com.lanvadex.msdk.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

/**
 * Talks to the SDK server (the api_url setting): each request is a form POST on a worker thread,
 * answered on the main thread. With showProgress a wait dialog shows until the answer comes.
 */
public class RequestManager {
	private final Context context;
	private final String baseUrl;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public RequestManager(Context context) {
		this.context = context;
		// The base URL is read once at construction. Without api_url it is empty, so the URL is
		// only the path, opening it throws, and the caller gets onRequestError.
		this.baseUrl = OutilTool.readPropertites(context, OutilString.CONFIG_FILE).getProperty("api_url", "");
	}

	private void post(String path, final RequestParams params, final RequestCallBack callBack, boolean showProgress) {
		// The wait dialog is created and shown from the calling thread before the worker starts.
		// It is dismissed on the main thread when the answer arrives.
		final RyWaitProgressDialog progress = showProgress ? new RyWaitProgressDialog(context) : null;
		if (progress != null) {
			progress.show();
		}
		final String url = baseUrl + path;
		new Thread(new Runnable() {
			@Override
			public void run() {
				String content = null;
				String error = null;
				boolean timeout = false;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					// The limits are 10 s to connect and 15 s for each read. Going past either
					// throws SocketTimeoutException, which is reported as a timeout.
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(15000);
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
					OutputStream out = conn.getOutputStream();
					// params.toString() is the form body, written as UTF-8 to match the charset in
					// the header.
					out.write(params.toString().getBytes("UTF-8"));
					out.close();
					// Any status other than 200, such as 500, becomes the error text "HTTP 500"
					// and goes to onRequestError without the body being read.
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						error = "HTTP " + conn.getResponseCode();
					} else {
						InputStream in = conn.getInputStream();
						ByteArrayOutputStream bytes = new ByteArrayOutputStream();
						byte[] buffer = new byte[4096];
						int n;
						// Reading continues until read returns -1 at the end of the stream. The 4
						// KB buffer only limits the size of each chunk.
						while ((n = in.read(buffer)) > 0) {
							bytes.write(buffer, 0, n);
						}
						in.close();
						content = bytes.toString("UTF-8");
					}
					conn.disconnect();
				} catch (SocketTimeoutException e) {
					timeout = true;
					error = String.valueOf(e.getMessage());
				} catch (Exception e) {
					error = String.valueOf(e.getMessage());
				}
				// Copied into final locals so the main-thread runnable can use them.
				final String answer = content;
				final String failure = error;
				final boolean timedOut = timeout;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// The wait dialog is dismissed before the null-callback check, so calls
						// without a callback still close it.
						if (progress != null) {
							progress.dismiss();
						}
						if (callBack == null) {
							return;
						}
						// Timeout is tested first. A timeout also sets an error text, so this
						// order keeps timeouts out of onRequestError.
						if (timedOut) {
							callBack.onRequestTimeout(failure);
						} else if (failure != null) {
							callBack.onRequestError(failure);
						} else {
							callBack.onRequestSuccess(answer);
						}
					}
				});
			}
		}).start();
	}

	public void loginRegist(InitBeanmayi init, LoginInfomayi info, String code, RequestCallBack callBack, boolean showProgress) {
		// Goes to the same register path as the next overload. This one adds the verification
		// code, and the next one adds the isauto flag.
		RequestParams params = info.getParams();
		params.put("code", code);
		post("register", params, callBack, showProgress);
	}

	public void loginRegist(InitBeanmayi init, LoginInfomayi info, RequestCallBack callBack, boolean showProgress, boolean isAuto) {
		RequestParams params = info.getParams();
		// isauto is sent as "1" or "0".
		params.put("isauto", isAuto ? "1" : "0");
		post("register", params, callBack, showProgress);
	}

	public void loginRequst(InitBeanmayi init, LoginInfomayi info, RequestCallBack callBack, boolean showProgress) {
		post("login", info.getParams(), callBack, showProgress);
	}

	/** Exchanges a QQ / WeChat identity for an SDK session; answered as login is. */
	public void thirdLogin(InitBeanmayi init, String type, String openid, String token, RequestCallBack callBack) {
		// A fresh LoginInfomayi is filled from init to produce the common fields, then type,
		// openid and token are added. The wait dialog always shows.
		LoginInfomayi info = new LoginInfomayi();
		info.putthisIp(init.getWifiIp());
		info.putgameId(init.getGameid());
		info.putplamId(init.getplatform());
		info.putchannel(init.getchannel());
		info.putareaId(init.getarea());
		info.putPdata(OutilTool.addcommantinfo(context, init.getWifiIp(), init.getversion()));
		RequestParams params = info.getParams();
		params.put("type", type);
		params.put("openid", openid);
		params.put("token", token);
		post("thirdlogin", params, callBack, true);
	}

	/**
	 * Builds the fields shared by every report: the event type, the static UID, and the game,
	 * platform, channel and area from init.
	 */
	private RequestParams report(String type, InitBeanmayi init) {
		RequestParams params = new RequestParams();
		params.put("type", type);
		params.put("uid", LoginInfomayi.zhognshangUid);
		params.put("gameid", init.getGameid());
		params.put("platform", init.getplatform());
		params.put("channel", init.getchannel());
		params.put("areaid", init.getarea());
		return params;
	}

	public void statisticsLoginInfo(InitBeanmayi init, RequestCallBack callBack, String pdata) {
		RequestParams params = report("logininfo", init);
		// logintime is the string and memory the loginmemory1 value that the sign-in screen's
		// submit stored on init.
		params.put("logintime", init.getLogintime3());
		params.put("memory", init.getLoginmemory1());
		params.put("pdata", pdata);
		post("report", params, callBack, false);
	}

	public void statisticsLoginPower(InitBeanmayi init, RequestCallBack callBack, String pdata) {
		RequestParams params = report("loginpower", init);
		// The long login times are sent as decimal strings.
		params.put("logintime1", String.valueOf(init.getLogintime1()));
		params.put("logintime2", String.valueOf(init.getLogintime2()));
		params.put("memory1", init.getLoginmemory1());
		params.put("memory2", init.getLoginmemory2());
		params.put("status", init.getStatus());
		params.put("oufo", init.getOufo());
		params.put("pdata", pdata);
		post("report", params, callBack, false);
	}

	public void ignoreUserLoginDays(InitBeanmayi init) {
		RequestParams params = report("ignoredays", init);
		params.put("token", LoginInfomayi.zhognshangToken);
		// There is no callback and no wait dialog, so the answer is dropped.
		post("report", params, null, false);
	}

	/** Reports a role event of the game (createRoleInfo, enterGameView, loginServer, postRoleLevel). */
	public void roleReport(String type, InitBeanmayi init, HashMap<String, String> info) {
		RequestParams params = report(type, init);
		// The game's fields are added after the common report fields.
		for (Map.Entry<String, String> e : info.entrySet()) {
			params.put(e.getKey(), e.getValue());
		}
		post("report", params, null, false);
	}

	public void Smcode(String account, String phone, String did, String type, RequestCallBack callBack, boolean showProgress) {
		RequestParams params = new RequestParams();
		params.put("account", account);
		params.put("phone", phone);
		params.put("did", did);
		params.put("type", type);
		post("smcode", params, callBack, showProgress);
	}

	public void findPwd(Context context, String phone, String pwd, String code, RequestCallBack callBack) {
		RequestParams params = new RequestParams();
		params.put("phone", phone);
		params.put("password", pwd);
		params.put("code", code);
		// Unlike most calls, this one always shows the wait dialog.
		post("findpwd", params, callBack, true);
	}

	public void Smbangding(String code, String account, String phone, String did, RequestCallBack callBack, boolean showProgress) {
		RequestParams params = new RequestParams();
		params.put("code", code);
		params.put("account", account);
		params.put("phone", phone);
		params.put("did", did);
		post("bindphone", params, callBack, showProgress);
	}

	public void changePwd(String type, String oldPwd, String newPwd, boolean showProgress, RequestCallBack callBack) {
		RequestParams params = new RequestParams();
		params.put("type", type);
		params.put("oldpwd", oldPwd);
		params.put("newpwd", newPwd);
		// The UID and token come from the static sign-in fields.
		params.put("uid", LoginInfomayi.zhognshangUid);
		params.put("token", LoginInfomayi.zhognshangToken);
		post("changepwd", params, callBack, showProgress);
	}

	public void checkPayStatus(String orderId, RequestCallBack callBack) {
		RequestParams params = new RequestParams();
		params.put("orderId", orderId);
		// Sent without a wait dialog.
		post("paystatus", params, callBack, false);
	}

	public void getOneUserInfo(String account, String uid, String token, String ext, RequestCallBack callBack, boolean showProgress) {
		RequestParams params = new RequestParams();
		params.put("account", account);
		params.put("uid", uid);
		params.put("token", token);
		params.put("ext", ext);
		post("userinfo", params, callBack, showProgress);
	}

	public void getFloatKefuInfo(String type, RequestCallBack callBack, boolean showProgress) {
		RequestParams params = new RequestParams();
		params.put("type", type);
		post("kefu", params, callBack, showProgress);
	}

	public void payRegist(HashMap<String, String> payInfo, RequestCallBack callBack, boolean showProgress) {
		RequestParams params = new RequestParams();
		// The pay map is sent as given, with no common fields added.
		for (Map.Entry<String, String> e : payInfo.entrySet()) {
			params.put(e.getKey(), e.getValue());
		}
		post("payregist", params, callBack, showProgress);
	}

	public void realName(String name, String idcard, RequestCallBack callBack, boolean showProgress) {
		RequestParams params = new RequestParams();
		// The UID and token come from the static sign-in fields, as in changePwd.
		params.put("uid", LoginInfomayi.zhognshangUid);
		params.put("token", LoginInfomayi.zhognshangToken);
		params.put("name", name);
		params.put("idcard", idcard);
		post("realname", params, callBack, showProgress);
	}

	public static String getMd5(String text) {
		try {
			// Returns the MD5 of the UTF-8 bytes as 32 lowercase hex digits, two per byte, so 0x0a
			// becomes "0a". The mask turns a negative byte such as -1 into 255, printed as "ff".
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// Java platforms must provide both MD5 and UTF-8, so this is not expected to happen.
			// The checked exception is rethrown unchecked.
			throw new IllegalStateException(e);
		}
	}
}
