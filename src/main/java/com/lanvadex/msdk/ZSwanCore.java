/*
 * Singleton core that the host game calls for every SDK step and that the sign-in dialogs report
 * back to. init must run first: it stores the activity and the game listener, loads the asset
 * config into ZsPlatform.init and creates the shared RequestManager, and login, pay and the
 * dialogs all depend on these. A successful sign-in passes through onCallback_sucees, which may
 * insert a real-name dialog before loginSuccess notifies the game and shows the float button. The
 * session lives in the static LoginInfomayi fields, which clearSession blanks and pay checks.
 */
package com.lanvadex.msdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.bravaRa.view.RyAccountLoginViewDialog;
import com.bravaRa.view.RyPayWebDialog;
import com.bravaRa.view.RyRegisterViewDialog;
import com.bravaRa.view.com.RyPermissionDialog;
import com.bravaRa.view.com.RyUserCenterDialog;
import com.bravaRa.view.com.RyUserInfoRealNameDialog;
import com.bravaRa.view.com.dialog.SdkDialog_Type;
import com.lanvadex.core.RequestCallBack;
import com.lanvadex.core.RequestManager;
import com.lanvadex.core.floatview.view.FloatViewManager;
import com.lanvadex.db.JrttPayBean;
import com.lanvadex.db.JrttPayDao;
import com.lanvadex.means.OutilInfo;
import com.lanvadex.means.OutilString;
import com.lanvadex.means.OutilTool;
import com.lanvadex.means.SPUtils;
import com.lanvadex.msdk.api.InitBeanmayi;
import com.lanvadex.msdk.api.LoginInfomayi;
import com.lanvadex.msdk.api.listener.RealNameSingleListener;
import com.lanvadex.msdk.api.listener.TgPlatFormListener;
import com.lanvadex.msdk.api.listener.TgSdkResultListener;
import com.lanvadex.msdk.api.listener.ZSResultListener;
import com.lanvadex.msdk.api.sdk.ZsPlatform;
import com.lanvadex.utils.ToastUtils;
import com.sociallogin.SocialLogin;
import com.ss.android.common.lib.EventUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Properties;

/**
 * The SDK core the channel adapter calls: init, sign-in, sign-out, pay, exit and the game's
 * reports. Every sign-in screen reports back here, as the RealNameSingleListener.
 */
public class ZSwanCore extends BaseZHwanCore implements RealNameSingleListener {
	/**
	 * This code is used twice: onCallbackThirdLogin receives it as a dialog type, and
	 * onRequestPermissionsResult matches it to the storage request.
	 */
	private static final int REQUEST_STORAGE = 999;
	private static ZSwanCore instance;

	private Activity activity;
	private TgPlatFormListener listener;
	private RequestManager requestManager;
	/**
	 * The register dialog that is waiting for storage permission before it saves its image; it is
	 * set in onCallbackThirdLogin and cleared once saved.
	 */
	private RyRegisterViewDialog imageDialog;

	/**
	 * synchronized so that concurrent first calls still create a single instance.
	 */
	public static synchronized ZSwanCore getInstance() {
		if (instance == null) {
			instance = new ZSwanCore();
		}
		return instance;
	}

	/**
	 * The game always receives InitCallback code 1 with isexit false. It does not wait for the
	 * status checks started by resendJrttPays.
	 */
	public void init(Activity activity, String key, TgPlatFormListener listener) {
		this.activity = activity;
		this.listener = listener;
		Properties config = OutilTool.readPropertites(activity, OutilString.CONFIG_FILE);
		ZsPlatform.init = new InitBeanmayi(config, wifiIp(activity));
		isStartTT = config.getProperty("isStartTT", "0");
		isSwitch = "1".equals(config.getProperty("isSwitch", "0"));
		requestManager = new RequestManager(activity);
		// Stored purchases are retried only when the config sets isStartTT to "1"; the default is
		// "0".
		if ("1".equals(isStartTT)) {
			resendJrttPays();
		}
		Bundle bundle = new Bundle();
		bundle.putBoolean("isexit", false);
		listener.InitCallback(1, bundle);
	}

	private static String wifiIp(Context context) {
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		int ip = wifi == null ? 0 : wifi.getConnectionInfo().getIpAddress();
		return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
	}

	/** Toutiao purchases saved while their order was unpaid are reported once the server says paid. */
	private void resendJrttPays() {
		// Each stored row gets its own status request, and its callback captures that row.
		final JrttPayDao dao = new JrttPayDao(activity);
		for (final JrttPayBean bean : dao.getJrttPayDatas()) {
			requestManager.checkPayStatus(bean.getOrderId(), new RequestCallBack() {
				@Override
				public void onRequestSuccess(String content) {
					JSONObject json;
					try {
						json = new JSONObject(content);
					} catch (Exception e) {
						return;
					}
					// Only status true with info "1" counts as paid; any other reply, error or
					// timeout leaves the row in place for the next init.
					if (json.optBoolean("status") && "1".equals(json.optString("info"))) {
						EventUtils.setPurchase(bean.getGoodDes(), bean.getGoodName(), bean.getGoodId(), bean.getGoodNum(),
								bean.getPayType(), "RMB", true, bean.getMoney());
						// The row is deleted right after the report, so a later init does not
						// report the same order again.
						dao.deleteJrttPayData(bean.getOrderId());
					}
				}

				@Override
				public void onRequestError(String errorMsg) {
					sendLog("头条补发失败" + errorMsg);
				}

				@Override
				public void onRequestTimeout(String errorMsg) {
					sendLog("头条补发超时" + errorMsg);
				}
			});
		}
	}

	public void login(Activity activity) {
		this.activity = activity;
		// The stored flag, true when unset, sends first-time users to the register dialog and
		// everyone else to account login.
		isFirstUserApp = (boolean) SPUtils.get(activity, "isFristRyUser", true);
		if (isFirstUserApp) {
			new RyRegisterViewDialog(activity, listener, ZsPlatform.init, requestManager, this).show();
		} else {
			new RyAccountLoginViewDialog(activity, listener, ZsPlatform.init, requestManager, this).show();
		}
	}

	@Override
	public void onCallback_sucees(int type, final Bundle bundle) {
		// realNameLimit 1 means the game is told of the sign-in only after real-name verification
		// succeeds; success then resets the limit to 0.
		if (ZsPlatform.realNameLimit == 1) {
			new RyUserInfoRealNameDialog(activity, requestManager, new ZSResultListener<Bundle>() {
				@Override
				public void onSuccess(Bundle result) {
					ZsPlatform.realNameLimit = 0;
					loginSuccess(bundle);
				}

				@Override
				public void onFailture(String message) {
					// A failed verification ends the session and restarts sign-in from the start.
					clearSession();
					login(activity);
				}
			}).show();
		} else {
			loginSuccess(bundle);
		}
	}

	/**
	 * The game is told first, then the float button opens the user center, and finally the unread
	 * count is fetched.
	 */
	private void loginSuccess(Bundle bundle) {
		listener.LoginCallback(1, bundle);
		FloatViewManager floatManager = FloatViewManager.getFloatManager(activity);
		floatManager.setOnFloatClickListener(new FloatViewManager.OnFloatClickListener() {
			@Override
			public void onClick(int type) {
				new RyUserCenterDialog(activity, requestManager, listener, ZsPlatform.init, ZSwanCore.this).show();
			}
		});
		floatManager.showFloatView();
		requestManager.getOneUserInfo(LoginInfomayi.zhognshangAccount, LoginInfomayi.zhognshangUid,
				LoginInfomayi.zhognshangToken, "", new RequestCallBack() {
					@Override
					public void onRequestSuccess(String content) {
						try {
							JSONObject json = new JSONObject(content);
							if (json.optBoolean("status")) {
								// The count goes into the shared static that the float view
								// screens read, and the float view is shown again after it is set.
								unreadCount = json.getJSONObject("info").optInt("unread");
								FloatViewManager.getFloatManager(activity).showFloatView();
							}
						} catch (Exception e) {
							sendLog("未读消息获取失败");
						}
					}

					@Override
					public void onRequestError(String errorMsg) {
						sendLog("未读消息获取失败" + errorMsg);
					}

					@Override
					public void onRequestTimeout(String errorMsg) {
						sendLog("未读消息获取超时" + errorMsg);
					}
				}, false);
	}

	@Override
	public void onCallbackThirdLogin(int type, final Bundle bundle, final RyRegisterViewDialog dialog) {
		// Type 1 is a third-party sign-in; type REQUEST_STORAGE asks for permission to save the
		// account image. Other types do nothing.
		if (type == 1) {
			SocialLogin.login(bundle, new SocialLogin.Callback() {
				@Override
				public void onComplete(Bundle user) {
					// The identity is exchanged at the SDK server for an SDK session.
					requestManager.thirdLogin(ZsPlatform.init, bundle.getString("loginType"), user.getString("uid"),
							user.getString("token"), new RequestCallBack() {
								@Override
								public void onRequestSuccess(String content) {
									try {
										JSONObject json = new JSONObject(content);
										// A false status shows the server message through onError,
										// which also reopens the dialog.
										if (!json.getBoolean("status")) {
											onError(json.getString("info"));
											return;
										}
										JSONObject data = json.getJSONObject("info");
										LoginInfomayi.zhognshangUid = data.getString("uid");
										LoginInfomayi.zhognshangToken = data.getString("token");
										LoginInfomayi.zhognshangAccount = data.getString("account");
										// optInt gives 0 when the field is missing, which skips
										// the real-name step.
										ZsPlatform.realNameLimit = data.optInt("realnamelimit");
										// Third-party sign-ins are stored with login type "1001".
										OutilTool.setLoginInfo(activity, "1001", LoginInfomayi.zhognshangUid,
												LoginInfomayi.zhognshangToken, LoginInfomayi.zhognshangAccount);
										Bundle session = new Bundle();
										session.putString("uid", LoginInfomayi.zhognshangUid);
										session.putString("token", LoginInfomayi.zhognshangToken);
										session.putString("name", LoginInfomayi.zhognshangAccount);
										// Reuses the same success path as the other sign-in
										// screens, so the real-name check applies here too.
										onCallback_sucees(1, session);
									} catch (Exception e) {
										onError("失败");
									}
								}

								@Override
								public void onRequestError(String errorMsg) {
									onError("网络错误");
								}

								@Override
								public void onRequestTimeout(String errorMsg) {
									onError("网络超时");
								}
							});
				}

				@Override
				public void onError(String message) {
					ToastUtils.showToast(activity, message);
					// The dialog is shown again so the user can retry or pick another way to sign
					// in.
					dialog.show();
				}
			});
		} else if (type == REQUEST_STORAGE) {
			// Kept so that onRequestPermissionsResult can save the image once permission is
			// granted.
			imageDialog = dialog;
			new RyPermissionDialog(activity, "账号信息将保存为图片到相册（" + bundle.getString("path")
					+ "），需要存储权限，请在接下来的提示中允许。", new RyPermissionDialog.RyPermissionListener() {
				@Override
				public void onClick(View view) {
					// Below Android M nothing is requested, so the click does nothing and no
					// permission result arrives.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
					}
				}
			}).show();
		}
	}

	/**
	 * Blanks the session that pay and onResume check; the float view is hidden only if an activity
	 * was stored.
	 */
	private void clearSession() {
		LoginInfomayi.zhognshangUid = "";
		LoginInfomayi.zhognshangToken = "";
		LoginInfomayi.zhognshangAccount = "";
		if (activity != null) {
			FloatViewManager.getFloatManager(activity).hideFloatView();
		}
	}

	/** 注销 */
	public void zhuxiao(Context context) {
		clearSession();
		listener.LoginOutCallback(1, new Bundle());
	}

	/**
	 * The order matters: the session is cleared and the game is told before the sign-in dialog
	 * reopens.
	 */
	public void changeAccount(Activity activity) {
		clearSession();
		listener.ChangeAccountCallback(1, new Bundle());
		login(activity);
	}

	public void pay(Activity activity, HashMap<String, String> info) {
		// Without a token the game gets payCallback code 2 with errorMessage, and no pay dialog
		// opens.
		if (TextUtils.isEmpty(LoginInfomayi.zhognshangToken)) {
			Bundle bundle = new Bundle();
			bundle.putString("errorMessage", "未登录");
			listener.payCallback(2, bundle);
			return;
		}
		InitBeanmayi init = ZsPlatform.init;
		// These entries overwrite same-named keys in the game's own map, which is changed in
		// place.
		info.put("game", init.getGameid());
		info.put("pid", init.getplatform());
		info.put("areaid", init.getarea());
		info.put("aid", init.getAdid());
		info.put("cid", init.getchannel());
		info.put("pkid", init.getPkid());
		// pcid receives the same channel value as cid.
		info.put("pcid", init.getchannel());
		info.put("lid", LoginInfomayi.zhognshangUid);
		info.put("account", LoginInfomayi.zhognshangAccount);
		info.put("pdata", OutilTool.addcommantinfo(activity, init.getWifiIp(), init.getversion()));
		info.put("userIP", init.getWifiIp());
		info.put("mac", new OutilInfo().getZsandroidid(activity));
		info.put("atype", "1");
		// payName copies goodName, and is null if the game did not supply it.
		info.put("payName", info.get("goodName"));
		new RyPayWebDialog(activity, requestManager, info, listener).show();
	}

	public void exitGame(Activity activity) {
		new SdkDialog_Type(activity, new TgSdkResultListener() {
			@Override
			public void onCallback(int type, Bundle bundle) {
				// Only result type 2 reaches ExitCallback; any other result closes the dialog
				// without telling the game.
				if (type == 2) {
					listener.ExitCallback(1, bundle);
				}
			}
		}, "确定要退出游戏吗？", "取消", "退出").show();
	}

	public void sendInfoAboutGame(String type, HashMap<String, String> info) {
		requestManager.roleReport(type, ZsPlatform.init, info);
	}

	public void onStart() {
	}

	public void onRestart() {
	}

	public void onResume() {
		// The float view comes back on resume only while a session token is held.
		if (activity != null && !TextUtils.isEmpty(LoginInfomayi.zhognshangToken)) {
			FloatViewManager.getFloatManager(activity).showFloatView();
		}
	}

	public void onPause() {
		if (activity != null) {
			FloatViewManager.getFloatManager(activity).hideFloatView();
		}
	}

	public void onStop() {
	}

	/**
	 * Releases the float view of the stored activity, which may not be the activity being
	 * destroyed.
	 */
	public void onDestroy() {
		if (activity != null) {
			FloatViewManager.getFloatManager(activity).releaseFloatView();
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onNewIntent(Intent intent) {
	}

	public void onWindowFocusChanged(boolean focus) {
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only a grant saves the image. On denial the dialog stays referenced until the next
		// storage request replaces it.
		if (requestCode == REQUEST_STORAGE && imageDialog != null && grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			imageDialog.saveImg();
			imageDialog = null;
		}
	}
}
