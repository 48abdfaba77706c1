/*
 * Both public pay methods log a label and then run the same flow, so the server learns the pay
 * kind only from the info map. The flow has two stages. RequestManager.payRegist posts the order
 * with a wait dialog, and its answer, delivered on the main thread, supplies the message that
 * starts IpaynowPlugin. A failure before the plug-in, whether status false, a bad answer, a
 * network error or a timeout, reports 2 with an errorMessage through fail.
 */
package com.bravaRa.view.presenter;

import android.content.Context;
import android.os.Bundle;

import com.bravaRa.view.imview.TgPayView;
import com.ipaynow.plugin.api.IpaynowPlugin;
import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;
import com.lanvadex.core.RequestCallBack;
import com.lanvadex.core.RequestManager;
import com.lanvadex.msdk.BaseZHwanCore;
import com.lanvadex.msdk.api.listener.TgPlatFormListener;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * App pay: registers the order with the server, then hands the server's request message to the
 * pay plug-in. The plug-in's answer goes to payCallback, 1 paid and 2 not.
 */
public class PayPresenter extends RyBasePresenter<TgPayView> {
	private TgPayView payView;
	private Context context;

	public PayPresenter(TgPayView payView, Context context) {
		this.payView = payView;
		this.context = context;
	}

	/** Alipay in its app. */
	public void singalPay(Context context, HashMap<String, String> info, TgPlatFormListener listener, RequestManager rManager) {
		BaseZHwanCore.sendLog("支付宝支付");
		pay(context, info, listener, rManager);
	}

	/** WeChat in its app. */
	public void singalPay_newweixin(Context context, HashMap<String, String> info, TgPlatFormListener listener, RequestManager rManager) {
		BaseZHwanCore.sendLog("微信支付");
		pay(context, info, listener, rManager);
	}

	private void pay(final Context context, HashMap<String, String> info, final TgPlatFormListener listener, RequestManager rManager) {
		rManager.payRegist(info, new RequestCallBack() {
			@Override
			public void onRequestSuccess(String content) {
				try {
					JSONObject json = new JSONObject(content);
					// status false stops here with the server's info text, or an empty string when
					// info is missing.
					if (!json.getBoolean("status")) {
						fail(listener, json.optString("info"));
						return;
					}
					// The message must sit at info.data.res.data as a string. If any level is
					// missing, an exception goes to the catch and reports 支付失败.
					String requestMessage = json.getJSONObject("info").getJSONObject("data").getJSONObject("res").getString("data");
					// The result receiver is set in the same chain before pay is called.
					IpaynowPlugin.getInstance().init(context).unCkeckEnvironment().setCallResultReceiver(new ReceivePayResult() {
						@Override
						public void onIpaynowTransResult(ResponseParams params) {
							BaseZHwanCore.sendLog("支付结果：" + params.respCode + " " + params.respMsg);
							Bundle bundle = new Bundle();
							bundle.putString("errorMessage", params.respMsg);
							// Only respCode "00" counts as paid and gives 1. Any other code, for
							// example "02", gives 2, with respMsg as the errorMessage.
							listener.payCallback("00".equals(params.respCode) ? 1 : 2, bundle);
						}
					}).pay(requestMessage);
				} catch (Exception e) {
					// Any exception in this block, including those from the plug-in calls, reports
					// 2 with 支付失败.
					fail(listener, "支付失败");
				}
			}

			@Override
			public void onRequestError(String errorMsg) {
				fail(listener, "网络错误");
			}

			@Override
			public void onRequestTimeout(String errorMsg) {
				fail(listener, "网络超时");
			}
		}, true);
	}

	/**
	 * Failures reach the same payCallback as plug-in results, always with 2.
	 */
	private void fail(TgPlatFormListener listener, String message) {
		Bundle bundle = new Bundle();
		bundle.putString("errorMessage", message);
		listener.payCallback(2, bundle);
	}
}
