/*
 * Starts a mini-program payment through IpaynowPlugin as soon as the dialog is constructed, and
 * turns the plugin's result into a 1 or 2 callback on the TgPlatFormListener. The constructor sets
 * up the plugin and its loading view. toWXMinpay then takes the order id and the payment message
 * out of the JSON and hands the message to the plugin, with this object registered as the result
 * receiver. The plugin later calls onIpaynowTransResult, which dismisses the dialog and reports
 * the outcome. When the config property isStartTT is "1", it also starts sendJrttPay, a delayed
 * background status check. That check shares orderId and payInfo with saveJrttData, which stores
 * the purchase locally whenever payment can't be confirmed.
 */
package com.bravaRa.view;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.ipaynow.plugin.api.IpaynowPlugin;
import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;
import com.ipaynow.plugin.view.IpaynowLoading;
import com.lanvadex.core.RequestCallBack;
import com.lanvadex.core.RequestManager;
import com.lanvadex.db.JrttPayBean;
import com.lanvadex.db.JrttPayDao;
import com.lanvadex.means.OutilString;
import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.BaseZHwanCore;
import com.lanvadex.msdk.api.listener.TgPlatFormListener;
import com.ss.android.common.lib.EventUtils;
import com.bravaRa.view.com.RyComDialog;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/** 三方支付弹框 */
public class RyWXMinPayDialog extends RyComDialog implements ReceivePayResult {
    private Context mContext;
    /**
     * Keys read later are money, goods, goodsName, goodsId and goodsNum. goodsNum must parse as an
     * int, and so must money once ".00" is stripped.
     */
    private HashMap<String, String> payInfo;
    private TgPlatFormListener tgPlatFormListener;
    private HashMap<String, String> reqParams = new HashMap();
    //头条
    private String orderId = "";
    //三方固定插件对象
    private IpaynowPlugin mIpaynowplugin;
    /**
     * Taken from the plugin's default loading view and handed back to it through setCustomLoading
     * before pay.
     */
    private IpaynowLoading mLoadingDialog;

    public RyWXMinPayDialog(Context context, HashMap<String, String> payInfo, String json, TgPlatFormListener
            tgPlatFormListener) {
        super(context);
        this.payInfo = payInfo;
        this.tgPlatFormListener = tgPlatFormListener;
        mContext = context;
        // The instance returned by init is the one later used for getDefaultLoading and for the
        // pay call.
        mIpaynowplugin = IpaynowPlugin.getInstance().init(mContext);
        mIpaynowplugin.unCkeckEnvironment();
        mLoadingDialog = mIpaynowplugin.getDefaultLoading();
        // The style id is looked up by resource name at runtime, against the package of the given
        // context.
        getContext().setTheme(OutilTool.getIdByName("ry_min_pay", "style", context.getPackageName(), context));
        // Payment is launched here in the constructor, so creating the dialog already starts the
        // plugin flow; show() plays no part in it.
        toWXMinpay(json);
    }

    /**
     * Expects JSON shaped like {"orderID": ..., "data": {"res": {"data": "<message>"}}}. If any
     * level of data.res.data is missing, getJSONObject or getString throws, and the catch below
     * handles it.
     */
    private void toWXMinpay(String json) {
        try {
            // optString gives an empty string when orderID is absent, so the later status check
            // and local record then carry an empty id instead of failing here.
            orderId = new JSONObject(json).optString("orderID");
            JSONObject jsonObject = new JSONObject(json);
            String requestMessage = jsonObject.getJSONObject("data").getJSONObject("res").getString("data");
            BaseZHwanCore.sendLog("目标"+requestMessage);
            String payTokenId = reqParams.get("mhtReserved");
            if (!TextUtils.isEmpty(payTokenId)) {
                if (requestMessage.contains(payTokenId)) {
                    requestMessage = requestMessage.replace(payTokenId, URLEncoder.encode(payTokenId));
                }
            }
            /**
             * 支付请求拉取微信小程序
             */
            mIpaynowplugin.setMiniProgramEnv(0)
                    .setCustomLoading(mLoadingDialog).setCallResultReceiver(this)
                    .pay(requestMessage);
        } catch (Exception e) {
            // Any failure before the plugin takes over (for example, bad JSON) dismisses the
            // dialog, shows a retry toast and reports 2 with an empty Bundle.
            dismiss();
            e.printStackTrace();
            BaseZHwanCore.sendLog("发生异常" + e.getMessage() + e.getLocalizedMessage());
            Toast.makeText(mContext, "支付出错，请重试!", Toast.LENGTH_LONG).show();
            tgPlatFormListener.payCallback(2, new Bundle());
        }
    }

    /**
     * Plugin callback once the payment ends; the dialog is dismissed before the outcome is logged
     * and reported.
     */
    @Override
    public void onIpaynowTransResult(ResponseParams params) {
        dismiss();
        //  响应码
        String respCode = params.respCode;
        //  错误码
        String errorCode = params.errorCode;
        String errorMsg = params.respMsg;
        StringBuilder temp = new StringBuilder();
        // Only "00" counts as success. For example, "02" builds the cancel text but still reports
        // 2 to the listener, as do "01", "03" and any other code.
        if (respCode.equals("00")) {
            temp.append("交易状态:成功");
        } else if (respCode.equals("02")) {
            temp.append("交易状态:取消");
        } else if (respCode.equals("01")) {
            temp.append("交易状态:失败").append("\n").append("错误码:").append(errorCode)
                    .append("原因:" + errorMsg);
        } else if (respCode.equals("03")) {
            temp.append("交易状态:未知").append("\n").append("原因:" + errorMsg);
        } else {
            temp.append("respCode=").append(respCode).append("\n").append("respMsg=")
                    .append(errorMsg);
        }
        BaseZHwanCore.sendLog(temp.toString());
        // 1：支付成功，2：支付失败
        tgPlatFormListener.payCallback(respCode.equals("00") ? 1 : 2, new Bundle());
        // A missing property yields null, and "1".equals(null) is false, so the status check only
        // runs when the config explicitly says "1".
        String isStartTT = OutilTool.readPropertites(mContext, OutilString.CONFIG_FILE).getProperty("isStartTT");
        if ("1".equals(isStartTT)) {
            sendJrttPay();
        }
    }

    // 检查订单支付状态
    private void sendJrttPay() {
        // A new thread keeps the 5-second wait and the status request off the thread that
        // delivered the pay result.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Waits 5000 ms before asking for the order status; an interruption is only
                    // printed, and the check still goes ahead.
                    Thread.sleep(5000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                RequestManager requestManager = new RequestManager(mContext);
                requestManager.checkPayStatus(orderId, new RequestCallBack() {
                    @Override
                    public void onRequestSuccess(String content) {
                        BaseZHwanCore.sendLog(orderId + "支付状态[jrtt]：" + content);
                        try {
                            JSONObject json = new JSONObject(content);
                            // Only a body with status true and info "1" counts as paid. Any other
                            // body, or one that isn't valid JSON, ends in saveJrttData.
                            if (json.optBoolean("status") && "1".equals(json.optString("info"))) {
                                // For example, money "30.00" becomes "30" and then 30; the
                                // purchase event gets this int, while currencyAmount keeps the
                                // original string for the log.
                                String money = payInfo.get("money").replace(".00", "");
                                int payMoney = Integer.parseInt(money);
                                boolean isPaySuccess = true;
                                String goodDesc = payInfo.get("goods");
                                String goodName = payInfo.get("goodsName");
                                String goodId = payInfo.get("goodsId");
                                String goodsNum = payInfo.get("goodsNum");
                                int goodNum = Integer.parseInt(goodsNum);
                                String currencyAmount = payInfo.get("money");
                                String channel = "微信";
                                String currencyType = "RMB";
                                EventUtils.setPurchase(goodDesc, goodName, goodId, goodNum, channel, currencyType, isPaySuccess, payMoney);
                                BaseZHwanCore.sendLog("头条支付上传成功"
                                        + "dec=" + goodDesc
                                        + "name=" + goodName
                                        + "id=" + goodId
                                        + "num=" + goodsNum
                                        + "channel=" + channel
                                        + "currency=" + currencyType
                                        + "is_success=" + isPaySuccess
                                        + "currency_amount=" + currencyAmount);
                            } else {
                                // Not confirmed as paid, so the purchase is kept locally instead
                                // of being reported.
                                saveJrttData();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            saveJrttData();
                        }
                    }

                    //请求失败，先存在本地
                    @Override
                    public void onRequestError(String message) {
                        saveJrttData();
                    }

                    //请求超时，先存在本地
                    @Override
                    public void onRequestTimeout(String errorMsg) {
                        saveJrttData();
                    }
                });
            }
        }).start();
    }

    /**
     * Builds a local record from orderId and payInfo with pay type 微信小程序 and saves it through
     * JrttPayDao. It is reached from the status request's success, error and timeout callbacks. It
     * applies the same parsing rule as the success path: goodsNum and money (after stripping
     * ".00") must be integer strings, or parseInt throws.
     */
    private void saveJrttData() {
        JrttPayBean jrttPay = new JrttPayBean();
        jrttPay.setOrderId(orderId);
        jrttPay.setGoodDes(payInfo.get("goods"));
        jrttPay.setGoodName(payInfo.get("goodsName"));
        jrttPay.setGoodId(payInfo.get("goodsId"));
        jrttPay.setGoodNum(Integer.parseInt(payInfo.get("goodsNum")));
        jrttPay.setPayType("微信小程序");
        String money = payInfo.get("money").replace(".00", "");
        jrttPay.setMoney(Integer.parseInt(money));
        JrttPayDao jrttPayDao = new JrttPayDao(mContext);
        jrttPayDao.saveJrttPayData(jrttPay);
    }
}
