// Stand-in for the IPayNow payment plug-in (a billing service). pay() answers its receiver later on
// the main thread: unpaid (respCode "02") unless a test's own call to setNextResult chose the answer.
package com.ipaynow.plugin.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;
import com.ipaynow.plugin.view.IpaynowLoading;

public class IpaynowPlugin {
    private static final IpaynowPlugin instance = new IpaynowPlugin();
    private static String nextRespCode = "02";
    private ReceivePayResult receiver;
    private final IpaynowLoading defaultLoading = new IpaynowLoading();

    public static IpaynowPlugin getInstance() {
        return instance;
    }

    /** For tests only: the answer of the next pay() call. */
    public static void setNextResult(String respCode) {
        nextRespCode = respCode;
    }

    public IpaynowPlugin init(Context context) {
        return this;
    }

    public IpaynowPlugin unCkeckEnvironment() {
        return this;
    }

    public IpaynowLoading getDefaultLoading() {
        return defaultLoading;
    }

    public IpaynowPlugin setMiniProgramEnv(int env) {
        return this;
    }

    public IpaynowPlugin setCustomLoading(IpaynowLoading loading) {
        return this;
    }

    public IpaynowPlugin setCallResultReceiver(ReceivePayResult receiver) {
        this.receiver = receiver;
        return this;
    }

    public void pay(String requestMessage) {
        final ReceivePayResult target = receiver;
        final ResponseParams params = new ResponseParams();
        params.respCode = nextRespCode;
        params.respMsg = "00".equals(nextRespCode) ? "支付成功" : "用户取消";
        params.errorCode = "";
        nextRespCode = "02";
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                target.onIpaynowTransResult(params);
            }
        });
    }
}
