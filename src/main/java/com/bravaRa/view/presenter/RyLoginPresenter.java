/*
 * Runs registration, login, SMS code requests and password reset through RequestManager and
 * reports the outcome of each to the RyLoginView. Each register or login call builds a
 * LoginInfomayi from the InitBeanmayi (ip, game, platform, channel, area and a pdata string) and
 * sends it. On a true status the callback stores uid, token and account in LoginInfomayi's static
 * fields, shows a welcome dialog, hands the view a Bundle, sends the login-info statistic and
 * passes the login to OutilTool.setLoginInfo. Once a response parses, the login-power statistic
 * follows whether status was true or false.
 */
package com.bravaRa.view.presenter;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;

import com.lanvadex.core.RequestCallBack;
import com.lanvadex.core.RequestManager;
import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.BaseZHwanCore;
import com.lanvadex.msdk.api.InitBeanmayi;
import com.lanvadex.msdk.api.LoginInfomayi;
import com.lanvadex.msdk.api.listener.TgPlatFormListener;
import com.lanvadex.msdk.api.sdk.ZsPlatform;
import com.ss.android.common.lib.EventUtils;
import com.bravaRa.view.com.RyLoginWelcomeDialog;
import com.bravaRa.view.imview.RyLoginView;

import java.sql.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RyLoginPresenter extends RyBasePresenter<RyLoginView> {
	/**
	 * Result codes passed as the first argument of the view's setOnfailture, so that one callback
	 * reports failures and also the two success cases, 5 and 6.
	 */
	public static final int register_fail = 1;
	public static final int get_account = 2;
	public static final int login_fail = 3;
	public static final int FIND_TEMP_ACCOUNT_FAIL = 4;
	public static final int SEND_CODE_SECCUSS = 5;
	public static final int CHANGE_PWD_SECCUSS = 6;
	public static final int LOGIN_ERROR_THIRD = 7;
	/**
	 * Every callback below reports through this view, including callbacks that arrive after the
	 * calling method has returned.
	 */
	public RyLoginView loginview;

	public RyLoginPresenter(RyLoginView view) {
		this.loginview = view;
	}

	/**
	 * Registration that sends a verification code. On success the returned phone number, not the
	 * account field, becomes the welcome name, the Bundle name, the outward account and
	 * zhognshangPhone, while zhognshangAccount still takes data.account.
	 */
	public void registerAccount(final Context context,RequestManager rManager, final TgPlatFormListener loginListener, String names, String pw, String code, final InitBeanmayi init) {
		// Cleared before the request so that a failed registration leaves no phone from an earlier
		// session.
		LoginInfomayi.zhognshangPhone="";
		final LoginInfomayi info=new LoginInfomayi();
		info.putUserName(names);
		// The password is stored in the request only after it has passed through
		// OutilTool.encryptByPublic.
		info.putpwWord(OutilTool.encryptByPublic(pw));
		info.putthisIp(init.getWifiIp());
		info.putgameId(init.getGameid());
		info.putplamId(init.getplatform());
		info.putchannel(init.getchannel());
		info.putareaId(init.getarea());
		// Computed once and captured by the callback, so both statistics calls reuse the same
		// pdata that went out with the request.
		final String pdata = OutilTool.addcommantinfo(context,init.getWifiIp(),init.getversion());
		info.putPdata(pdata);
		rManager.loginRegist(init,info,code, new RequestCallBack() {

			@Override
			public void onRequestTimeout(String errorMsg) {
				loginview.setOnfailture(register_fail, "网络超时");
				// The analytics event is sent only when isStartTT is exactly the string "1"; any
				// other value, null included, skips it.
				if("1".equals(BaseZHwanCore.isStartTT)) {
					EventUtils.setRegister("tg-mobile", false);
					BaseZHwanCore.sendLog("今日头条注册失败------------网络超时");
				}
			}

			@Override
			public void onRequestSuccess(String content) {
				try {
					// java.sql.Date only wraps the current millis here, so getTime returns the
					// same value as System.currentTimeMillis at that moment.
					Date curDate = new Date(System.currentTimeMillis());
					init.setLogintime2(curDate.getTime());
					init.setLoginmemory2(OutilTool.getMemory(context));
					JSONObject jsonObj = new JSONObject(content);
					// getBoolean throws JSONException when status is missing or not boolean-like,
					// which lands in the catch with the generic failure text.
					boolean loginback = jsonObj.getBoolean("status");
					if (loginback) {
						init.setStatus("1");
						JSONObject data = new JSONObject(content).getJSONObject("info");
						HashMap<String, Object> loginMap = new HashMap<>();
						HashMap<String, Object> loginMap1 = new HashMap<>();
						// The outward info keeps status, flag and url from the top level and nests
						// uid and account under info; get throws when flag or url is absent, so
						// the server must send both.
						loginMap.put("status", jsonObj.get("status"));
						loginMap.put("flag", jsonObj.get("flag"));
						loginMap.put("url", jsonObj.get("url"));
						loginMap1.put("uid", data.get("uid"));
						loginMap1.put("account", data.get("phone"));
						loginMap.put("info", loginMap1);
						String outinfo = OutilTool.mapToJson(loginMap);
						LoginInfomayi.zhognshangPhone = data.getString("phone");
						init.setOufo(outinfo);
						RyLoginWelcomeDialog loginWelcomeDialog = new RyLoginWelcomeDialog(context, data.getString("phone"));
						loginWelcomeDialog.show();
						Bundle mBundle = new Bundle();
						mBundle.putString("uid",""+data.getString("uid"));
						mBundle.putString("token",""+data.getString("token"));
						mBundle.putString("name",""+data.getString("phone"));
						System.out.println("account:"+data.getString("account")+"   uid:"+data.getString("uid"));
						LoginInfomayi.zhognshangAccount = data.getString("account");
						LoginInfomayi.zhognshangUid = data.getString("uid");
						LoginInfomayi.zhognshangToken = data.getString("token");
						// The login-info statistic is sent before the view is told of success.
						logininfo(rManager,context,init,pdata);
						// optInt yields 0 when realnamelimit is missing or not numeric.
						ZsPlatform.realNameLimit = data.optInt("realnamelimit");
						loginview.registOnsuccess(loginListener,mBundle);
						if("1".equals(BaseZHwanCore.isStartTT)) {
							EventUtils.setRegister("tg-mobile", true);
							BaseZHwanCore.sendLog("今日头条注册成功------------");
						}
						// Passes the literal "1001" along with the uid, token and account just
						// stored in the static fields.
						OutilTool.setLoginInfo(context, "1001", LoginInfomayi.zhognshangUid, LoginInfomayi.zhognshangToken,
								LoginInfomayi.zhognshangAccount);
					} else {
						// On a false status, info is a plain message string that becomes both the
						// outward info and the text shown by the view, and the token is cleared so
						// no earlier token survives the failed attempt.
						init.setStatus("0");
						JSONObject data = new JSONObject(content);
						init.setOufo(""+data.getString("info"));
						LoginInfomayi.zhognshangToken = "";
						loginview.setOnfailture(register_fail, data.getString("info"));
						if("1".equals(BaseZHwanCore.isStartTT)) {
							EventUtils.setRegister("tg-mobile", false);
							BaseZHwanCore.sendLog("今日头条注册失败------------失败");
						}
					}
					// Runs after both branches, so the login-power statistic covers failures as
					// well as successes; an exception earlier in the try skips it.
					loginPower(rManager,context,init,pdata);
				} catch (Exception e) {
					loginview.setOnfailture(register_fail, "失败");
					if("1".equals(BaseZHwanCore.isStartTT)) {
						EventUtils.setRegister("tg-mobile", false);
						BaseZHwanCore.sendLog("今日头条注册失败------------异常");
					}
				}
			}

			@Override
			public void onRequestError(String errorMsg) {
				loginview.setOnfailture(register_fail, "网络错误");
				if("1".equals(BaseZHwanCore.isStartTT)) {
					EventUtils.setRegister("tg-mobile", false);
					BaseZHwanCore.sendLog("今日头条注册失败------------网络错误");
				}
			}
		},true);
	}

	/**
	 * Registration without a code, with isAuto forwarded to loginRegist. Unlike the code variant
	 * it uses data.account for the welcome name and the Bundle, adds an account key to the Bundle,
	 * and leaves zhognshangPhone as the empty string set below.
	 */
	public void registerAccount(final Context context,RequestManager rManager, final TgPlatFormListener loginListener, String names, String pw, boolean isAuto,final InitBeanmayi init) {
		LoginInfomayi.zhognshangPhone="";
		final LoginInfomayi info=new LoginInfomayi();
		info.putUserName(names);
		info.putpwWord(OutilTool.encryptByPublic(pw));
		info.putthisIp(init.getWifiIp());
		info.putgameId(init.getGameid());
		info.putplamId(init.getplatform());
		info.putchannel(init.getchannel());
		info.putareaId(init.getarea());
		final String pdata = OutilTool.addcommantinfo(context,init.getWifiIp(),init.getversion());
		info.putPdata(pdata);
		rManager.loginRegist(init,info, new RequestCallBack() {

			@Override
			public void onRequestTimeout(String errorMsg) {
				loginview.setOnfailture(register_fail, "网络超时");
				if("1".equals(BaseZHwanCore.isStartTT)) {
					EventUtils.setRegister("tg-mobile", false);
					BaseZHwanCore.sendLog("今日头条注册失败------------网络超时");
				}
			}

			@Override
			public void onRequestSuccess(String content) {
				try {
					Date curDate = new Date(System.currentTimeMillis());
					init.setLogintime2(curDate.getTime());
					init.setLoginmemory2(OutilTool.getMemory(context));
					JSONObject jsonObj = new JSONObject(content);
					boolean loginback = jsonObj.getBoolean("status");
					if (loginback) {
						init.setStatus("1");
						JSONObject data = new JSONObject(content).getJSONObject("info");
						HashMap<String, Object> loginMap = new HashMap<>();
						HashMap<String, Object> loginMap1 = new HashMap<>();
						loginMap.put("status", jsonObj.get("status"));
						loginMap.put("flag", jsonObj.get("flag"));
						loginMap.put("url", jsonObj.get("url"));
						loginMap1.put("uid", data.get("uid"));
						loginMap1.put("account", data.get("account"));
						loginMap.put("info", loginMap1);
						String outinfo = OutilTool.mapToJson(loginMap);
						init.setOufo(outinfo);
						RyLoginWelcomeDialog loginWelcomeDialog = new RyLoginWelcomeDialog(context, data.getString("account"));
						loginWelcomeDialog.show();
						Bundle mBundle = new Bundle();
						mBundle.putString("uid",""+data.getString("uid"));
						mBundle.putString("token",""+data.getString("token"));
						mBundle.putString("name",""+data.getString("account"));
						mBundle.putString("account",""+data.getString("account"));
						System.out.println("account:"+data.getString("account")+"   uid:"+data.getString("uid"));
						LoginInfomayi.zhognshangAccount = data.getString("account");
						LoginInfomayi.zhognshangUid = data.getString("uid");
						LoginInfomayi.zhognshangToken = data.getString("token");
						logininfo(rManager,context,init,pdata);
						ZsPlatform.realNameLimit = data.optInt("realnamelimit");
						loginview.registOnsuccess(loginListener,mBundle);
						if("1".equals(BaseZHwanCore.isStartTT)) {
							EventUtils.setRegister("tg-mobile", true);
							BaseZHwanCore.sendLog("今日头条注册成功------------");
						}
						OutilTool.setLoginInfo(context, "1001", LoginInfomayi.zhognshangUid, LoginInfomayi.zhognshangToken,
								LoginInfomayi.zhognshangAccount);
					} else {
						init.setStatus("0");
						JSONObject data = new JSONObject(content);
						init.setOufo(""+data.getString("info"));
						LoginInfomayi.zhognshangToken = "";
						loginview.setOnfailture(register_fail, data.getString("info"));
						if("1".equals(BaseZHwanCore.isStartTT)) {
							EventUtils.setRegister("tg-mobile", false);
							BaseZHwanCore.sendLog("今日头条注册失败------------失败");
						}
					}
					loginPower(rManager,context,init,pdata);
				} catch (Exception e) {
					loginview.setOnfailture(register_fail, "失败");
					if("1".equals(BaseZHwanCore.isStartTT)) {
						EventUtils.setRegister("tg-mobile", false);
						BaseZHwanCore.sendLog("今日头条注册失败------------异常");
					}
				}
			}

			@Override
			public void onRequestError(String errorMsg) {
				loginview.setOnfailture(register_fail, "网络错误");
				if("1".equals(BaseZHwanCore.isStartTT)) {
					EventUtils.setRegister("tg-mobile", false);
					BaseZHwanCore.sendLog("今日头条注册失败------------网络错误");
				}
			}
		},true,isAuto);
	}

	/**
	 * Login by name and password, with the phone number preferred over the account as the name
	 * that is shown and returned.
	 */
	public void loginAccount(final Context context,RequestManager rManager,String name, String pass, final InitBeanmayi init, final TgPlatFormListener loginListener) {
		final LoginInfomayi info= new LoginInfomayi();
		info.putUserName(name);
		info.putpwWord(pass);
		info.putthisIp(init.getWifiIp());
		info.putgameId(init.getGameid());
		info.putplamId(init.getplatform());
		info.putchannel(init.getchannel());
		info.putareaId(init.getarea());
		final String pdata = OutilTool.addcommantinfo(context,init.getWifiIp(),init.getversion());
		info.putPdata(pdata);
		// Cleared before sending and set again only when the response carries a usable phone.
		LoginInfomayi.zhognshangPhone="";
		rManager.loginRequst(init,info, new RequestCallBack() {
			@Override
			public void onRequestTimeout(String errorMsg) {
				// Every login failure uses login_fail, so the view can tell it apart from
				// registration failures.
				loginview.setOnfailture(login_fail, "网络超时");
			}

			@Override
			public void onRequestSuccess(String content) {
				try {
					Date curDate = new Date(System.currentTimeMillis());
					init.setLogintime2(curDate.getTime());
					init.setLoginmemory2(OutilTool.getMemory(context));
					JSONObject jsonObj = new JSONObject(content);
					boolean loginback = jsonObj.getBoolean("status");
					if (loginback) {
						init.setStatus("1");
						JSONObject data = new JSONObject(content).getJSONObject("info");
						String account = data.getString("phone");
						// getString returns the text "null" for a JSON null, which is why that
						// string is checked. For example, phone "" falls back to data.account and
						// leaves zhognshangPhone empty, while a non-empty phone becomes the
						// display name and zhognshangPhone; a missing phone key throws and ends in
						// the catch.
						if(account == null ||"null".equals(account) || "".equals(account)){
							account = data.getString("account");
						}else {
							LoginInfomayi.zhognshangPhone=account;
						}
						HashMap<String,Object> loginMap = new HashMap<>();
						HashMap<String,Object> loginMap1 = new HashMap<>();
						loginMap.put("status",jsonObj.get("status"));
						loginMap.put("flag",jsonObj.get("flag"));
						loginMap.put("url",jsonObj.get("url"));
						loginMap1.put("uid",data.get("uid"));
						loginMap1.put("account",account);
						loginMap.put("info",loginMap1);
						String outinfo = OutilTool.mapToJson(loginMap);
						init.setOufo(outinfo);
						RyLoginWelcomeDialog loginWelcomeDialog = new RyLoginWelcomeDialog(context, account);
						loginWelcomeDialog.show();
						Bundle mBundle = new Bundle();
						mBundle.putString("uid",""+data.getString("uid"));
						mBundle.putString("name",""+account);
						mBundle.putString("token",""+data.getString("token"));
						// zhognshangAccount always takes data.account, even when the name shown
						// and returned is the phone.
						LoginInfomayi.zhognshangAccount = data.getString("account");
						LoginInfomayi.zhognshangUid = data.getString("uid");
						LoginInfomayi.zhognshangToken = data.getString("token");
						logininfo(rManager,context,init,pdata);
						ZsPlatform.realNameLimit = data.optInt("realnamelimit");
						// Calls loginOnsuccess rather than registOnsuccess, and unlike the
						// registration flows sends no analytics event.
						loginview.loginOnsuccess(loginListener, mBundle);
						OutilTool.setLoginInfo(context, "1001", LoginInfomayi.zhognshangUid, LoginInfomayi.zhognshangToken,
								LoginInfomayi.zhognshangAccount);
					} else {
						JSONObject data = new JSONObject(content);
						init.setStatus("0");
						init.setOufo(""+data.getString("info"));
						LoginInfomayi.zhognshangToken = "";
						loginview.setOnfailture(login_fail, data.getString("info"));
					}
					loginPower(rManager,context,init,pdata);
				} catch (Exception e) {
					loginview.setOnfailture(login_fail, "失败");
				}
			}
			@Override
			public void onRequestError(String errorMsg) {
				loginview.setOnfailture(login_fail, "网络错误");
			}
		}, true);
	}

	/**
	 * Only init and pdata reach statisticsLoginInfo, with null as the second argument; the context
	 * parameter is not passed on.
	 */
	public void logininfo(RequestManager rManager,Context context,InitBeanmayi init,String pdata) {
		rManager.statisticsLoginInfo(init, null, pdata);
	}

	/**
	 * Same pattern as logininfo but for the login-power statistic, which both outcomes of a parsed
	 * response reach.
	 */
	public void loginPower(RequestManager rManager,Context context,InitBeanmayi init,String pdata) {
		rManager.statisticsLoginPower(init, null, pdata);
	}

	/**
	 * Requests an SMS code for the trimmed phone, tagged with the device ANDROID_ID and the
	 * caller's type. A trimmed copy is sent, so a null phone throws before any request.
	 */
	public void getComfirmCode(String type,RequestManager requestManager, String phone, final Context context) {
		requestManager.Smcode("", phone.trim(), Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID), type,
		new RequestCallBack() {
			@Override
			public void onRequestTimeout(String errorMsg) {
				loginview.setOnfailture(register_fail, "网络超时");
			}

			@Override
			public void onRequestSuccess(String content) {
				try {
					JSONObject jsonObj = new JSONObject(content);
					boolean loginback = jsonObj.getBoolean("status");
					// info is read before the status branch, so a response without it is treated
					// as a parse error even when status is true.
					String info = jsonObj.getString("info");
					if (loginback) {
						// Success also goes through setOnfailture, with SEND_CODE_SECCUSS and the
						// server text, so the view must branch on the code and not on the method
						// name.
						loginview.setOnfailture(SEND_CODE_SECCUSS, info);
					} else {
						loginview.setOnfailture(register_fail, info);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					loginview.setOnfailture(register_fail, "验证码获取失败");
				}
			}

			@Override
			public void onRequestError(String errorMsg) {
				loginview.setOnfailture(register_fail, "网络出错误，请重试");
			}
		},
		true);
	}
	/**
	 * Resets the password for the phone using checkedCode; the view gets CHANGE_PWD_SECCUSS or
	 * register_fail, with the server's info text as the message.
	 */
	public void findPWD(Context context,RequestManager rManager,final TgPlatFormListener loginlistener,String phone, String pwd, String checkedCode) {
		rManager.findPwd(context, phone, pwd, checkedCode,new RequestCallBack() {

			@Override
			public void onRequestError(String content) {
				loginview.setOnfailture(register_fail, "网络出错误，请重试");
			}
			@Override
			public void onRequestSuccess(String content) {
				try {
					JSONObject jsonObj = new JSONObject(content);
					boolean loginback = jsonObj.getBoolean("status");
					String info = jsonObj.getString("info");
					if (loginback) {
						// As with code requests, success is reported through setOnfailture and
						// told apart only by its code.
						loginview.setOnfailture(CHANGE_PWD_SECCUSS, info);
					} else {
						loginview.setOnfailture(register_fail, info);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					loginview.setOnfailture(register_fail, "验证码获取失败");
				}
			}

			@Override
			public void onRequestTimeout(String errorMsg) {
				loginview.setOnfailture(register_fail, "网络超时");
			}
		});

	}
}
