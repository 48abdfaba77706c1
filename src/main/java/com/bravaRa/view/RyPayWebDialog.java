/*
 * Shows a hosted H5 recharge page inside a dialog and turns the page's JavaScript calls into
 * native payment flows. onCreate builds a signed query from the order map given to the
 * constructor, loads it, and exposes JsAObj to the page. When the page calls fromWebOpenPay,
 * openPay parses the page's JSON, closes this dialog and routes by payType to the presenter, to
 * payWXMin's server registration, or to a failure result. Failure and cancel paths report through
 * tgPlatFormListener.payCallback with type 2, and the back key asks for confirmation before doing
 * the same.
 */
package com.bravaRa.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.lanvadex.core.RequestCallBack;
import com.lanvadex.core.RequestManager;
import com.lanvadex.means.OutilString;
import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.BaseZHwanCore;
import com.lanvadex.msdk.api.LoginInfomayi;
import com.lanvadex.msdk.api.listener.TgPlatFormListener;
import com.lanvadex.msdk.api.listener.TgSdkResultListener;
import com.lanvadex.msdk.api.sdk.ZsPlatform;
import com.lanvadex.msdk.http.RequestParams;
import com.bravaRa.view.com.PayWebDialog;
import com.bravaRa.view.com.dialog.SdkDialog_Type;
import com.bravaRa.view.com.dialog.tg_hxmayi_SdkDialog_logout;
import com.bravaRa.view.imview.TgPayView;
import com.bravaRa.view.presenter.PayPresenter;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * H5 web充值对话框
 *
 */
public class RyPayWebDialog extends TgBaseDialog<TgPayView, PayPresenter> implements TgPayView {

    /**
     * Caller's order and role data, keyed by names such as "rolename", "goodName" and "pext";
     * onCreate reads it once to build the page query, while openPay builds its own local map from
     * the page's JSON instead.
     */
    private HashMap<String, String> info;
    private Context mContext;

    private CornersWebView webView;
    private LinearLayout zapaywebView_loadingLinear;
    private TgPlatFormListener tgPlatFormListener;

    private PayPresenter payPresenter;
    /**
     * Created lazily on the first back press and reused on later presses.
     */
    private SdkDialog_Type closeDialog;
    private RequestManager mRequestManager;

    /**
     * Only stores references; no views exist until onCreate. The context must be an Activity,
     * because JsAObj casts it to call runOnUiThread.
     */
    public RyPayWebDialog(Context context, RequestManager requestManager, HashMap<String, String> info, TgPlatFormListener tgPlatFormListener) {
        super(context);
        this.mContext = context;
        this.mRequestManager = requestManager;
        this.info = info;
        this.tgPlatFormListener = tgPlatFormListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);
        // The theme is set before setContentView so the layout is inflated with it.
        getContext().setTheme(OutilTool.getIdByName("ZS_PAYDialog", "style", mContext));
        setContentView(OutilTool.getIdByName("ry_pay_dialog", "layout", mContext));

        webView = (CornersWebView) findViewById(OutilTool.getIdByName("zspaywebView", "id", mContext));
        zapaywebView_loadingLinear = (LinearLayout) findViewById(OutilTool.getIdByName("zapaywebView_loadingLinear", "id", mContext));
        final ProgressBar bar = (ProgressBar) findViewById(OutilTool.getIdByName("myProgressBar", "id", mContext));
        // The loading panel stays visible and the web view hidden until onProgressChanged reports
        // 100.
        showLoadingView();

        webView.setWebChromeClient(new WebChromeClient() {

            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                result.confirm();// 直接确认，不等待用户操作
                return super.onJsConfirm(view, url, message, result);
            }

            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                result.confirm();// 直接确认，不等待用户操作
                return true;
            }

            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the loading panel is swapped for the web view and the bar hidden; any
                // lower value shows the bar again, so a later navigation reporting 40 makes the
                // bar visible at 40.
                if (newProgress == 100) {
                    showWebView();
                    bar.setVisibility(View.INVISIBLE);
                } else {
                    if (View.INVISIBLE == bar.getVisibility()) {
                        bar.setVisibility(View.VISIBLE);
                    }
                    bar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }

        });
        webView.setWebViewClient(new WebViewClient() {

            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading any scheme other than http or
                // https; such a URL is neither opened here nor handed to another app by this code.
                return !url.startsWith("http:") && !url.startsWith("https:");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // 页面加载完成后给取消按钮绑定关闭页面的脚本
                String testapijs = "javascript:function testapi(){PAGE.finish()}$('#cancel').bind('click',function(){testapi()})";
                // Runs after every finished page, redirects included, and relies on the loaded
                // page defining jQuery's $ and a PAGE object; without them the script fails inside
                // the page and the cancel button gets no handler.
                webView.loadUrl(testapijs);
            }

        });

        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLightTouchEnabled(true);
        // 5 * 1024 * 1024 = 5,242,880 bytes.
        webView.getSettings().setAppCacheMaxSize(5 * 1024 * 1024); // 5MB
        String appCachePath = mContext.getApplicationContext().getCacheDir().getAbsolutePath();
        webView.getSettings().setAppCachePath(appCachePath);
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        WebSettings ws = webView.getSettings();
        ws.setAllowFileAccess(false);
        ws.setBuiltInZoomControls(false);
        // LOAD_NO_CACHE fetches every resource from the network regardless of the app cache
        // settings above; clearCache(false) clears the in-memory cache but keeps disk files.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        ws.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.clearCache(false);

        // Keys are renamed for the server, e.g. "rolename" becomes "role", "goodName" becomes
        // "goodsName", "roleid" becomes "role_id", "pext" becomes "ext"; payType and osid are
        // fixed at "1".
        RequestParams requestParams = new RequestParams();
        requestParams.put("server", info.get("server"));
        requestParams.put("game", info.get("game"));
        requestParams.put("role", info.get("rolename"));
        requestParams.put("pdata", info.get("pdata"));
        requestParams.put("goodsid", info.get("goodsId"));
        requestParams.put("lid", info.get("lid"));
        requestParams.put("pid", info.get("pid"));
        requestParams.put("uid", info.get("uid"));
        requestParams.put("vipLevel", info.get("vipLevel"));
        requestParams.put("payType", "1");
        requestParams.put("areaid", info.get("areaid"));
        requestParams.put("role_id", info.get("roleid"));
        requestParams.put("atype", info.get("atype"));
        requestParams.put("userIP", info.get("userIP"));
        requestParams.put("roleLevel", info.get("roleLevel"));
        requestParams.put("goodsNum", info.get("goodsNum"));
        requestParams.put("goodsName", info.get("goodName"));
        requestParams.put("payName", info.get("payName"));
        requestParams.put("ext", info.get("pext"));
        requestParams.put("pkid", info.get("pkid"));
        requestParams.put("token", info.get("token"));
        requestParams.put("money", info.get("money"));
        requestParams.put("gameOrder", info.get("gameOrder"));
        requestParams.put("pcid", info.get("pcid"));
        requestParams.put("account", info.get("account"));
        requestParams.put("aid", info.get("aid"));
        requestParams.put("cid", info.get("cid"));
        requestParams.put("osid", "1");
        requestParams.put("mac", info.get("mac"));
        requestParams.put("test11", "1");
        requestParams.put("appid", ZsPlatform.init.getAppid());
        // The signature is the MD5 of uid, token, gameOrder, money and the key joined with no
        // separators; a missing map entry joins as the text "null", and changing the order or
        // fields changes the hash.
        requestParams.put("sign", RequestManager.getMd5(info.get("uid") + info.get("token") +
                info.get("gameOrder") + info.get("money") + "YOUR_H5_PAY_KEY"));
        // The final URL is PAY_TYPE_SWITCH followed by "?" and whatever RequestParams.toString
        // produces.
        String param = "?" + requestParams.toString();
        String paramUrl = OutilString.PAY_TYPE_SWITCH + param;
        BaseZHwanCore.sendLog("发起支付请求：" + paramUrl);
        webView.loadUrl(paramUrl);
        // Registered under the name "android", the object name the page script uses to reach
        // fromWebOpenPay and fromWebClose.
        webView.addJavascriptInterface(new JsAObj(), "android");
    }

    public class JsAObj {
        /**
         * @param code    为 1 时按 jsonStr 发起支付
         * @param json
         * @param jsonStr 支付参数
         */
        @JavascriptInterface
        public void fromWebOpenPay(final int code, final String json, final String jsonStr) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BaseZHwanCore.sendLog("fromWebOpenPay:code=" + code + "\nfromWebOpenPay:jsonStr=" + jsonStr);
                    // webView.getUrl() must be read on the UI thread, hence inside run(). A code
                    // other than 1, or a current page whose host differs from the pay host, is
                    // ignored with no callback.
                    if (code == 1 && isPayPage(webView.getUrl())) {
                        //打开充值
                        openPay(jsonStr);

                    }
                }
            });


        }

        @JavascriptInterface
        public void fromWebClose(final int code, final String data) {
            // Logged on the calling JavaScript thread, before posting to the UI thread.
            BaseZHwanCore.sendLog("fromWebClose:code=" + code + "\ndata=" + data);
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The dialog is dismissed before the listener hears result type 2 with an
                    // empty bundle.
                    dismiss();
                    tgPlatFormListener.payCallback(2, new Bundle());

                }
            });

        }


    }

    /**
     * Compares hosts only, ignoring case, port, path and query: a page on host "PAY.A.B" matches a
     * pay host "pay.a.b". A null URL, or a PAY_TYPE_SWITCH with no host, gives false.
     */
    private boolean isPayPage(String url) {
        if (url == null) {
            return false;
        }
        String payHost = Uri.parse(OutilString.PAY_TYPE_SWITCH).getHost();
        return payHost != null && payHost.equalsIgnoreCase(Uri.parse(url).getHost());
    }

    @Override
    protected PayPresenter createPresenter() {
        // Kept in a field because openPay calls the presenter directly.
        payPresenter = new PayPresenter(this, mContext);
        return payPresenter;
    }

    private void openPay(String jsonStr) {
        try {
            // Only this constructor can throw here: optString returns "" for a missing key and
            // optInt returns 0, so a page JSON without payType yields 0, matches no branch below,
            // and just closes the dialog.
            JSONObject jsonObject = new JSONObject(jsonStr);

            // This local map shadows the field and uses the page's key names such as role_id, role
            // and goodsName.
            HashMap<String, String> info = new HashMap<>();

            info.put("gameOrder", jsonObject.optString("gameOrder"));
            info.put("game", jsonObject.optString("game"));
            info.put("server", jsonObject.optString("server"));
            info.put("money", jsonObject.optString("money"));
            info.put("account", jsonObject.optString("account"));
            info.put("uid", jsonObject.optString("uid"));

            info.put("pid", jsonObject.optString("pid"));
            info.put("areaid", jsonObject.optString("areaid"));
            info.put("token", jsonObject.optString("token"));
            info.put("role_id", jsonObject.optString("role_id"));    //需要用role_id
            info.put("role", jsonObject.optString("role"));    //需要用role
            info.put("roleLevel", jsonObject.optString("roleLevel"));
            info.put("goodsName", jsonObject.optString("goodsName"));
            info.put("goodsId", jsonObject.optString("goodsId"));
            info.put("goodsNum", jsonObject.optString("goodsNum"));
            info.put("cid", jsonObject.optString("cid"));
            info.put("aid", jsonObject.optString("aid"));
            info.put("vipLevel", jsonObject.optString("vipLevel"));
            info.put("pdata", jsonObject.optString("pdata"));

            info.put("atype", jsonObject.optString("atype"));
            info.put("goods", jsonObject.optString("goods"));  //需要用goods
            info.put("payName", jsonObject.optString("payName"));

            // payType is kept as an int for routing and also stored as a string for the presenter
            // and payRegist.
            int payType = jsonObject.optInt("payType");
            info.put("payType", payType + "");

            info.put("pkid", jsonObject.optString("pkid"));
            info.put("pcid", jsonObject.optString("pcid"));
            info.put("mac", jsonObject.optString("mac"));
            info.put("appid", jsonObject.optString("appid"));
            info.put("ext", jsonObject.optString("ext"));

            //关闭当前页面
            dismiss();
            // Routing: 8 checks the first payment app package and calls singalPay; 10 and 99 check
            // the second package and call singalPay_newweixin; 11 additionally needs a login token
            // and the INTERNET permission before payWXMin.
            if (payType == 8) {
                //调取单平台支付宝
                BaseZHwanCore.sendLog("调用单平台支付支付宝");
                if (PayWebDialog.checkAppInstalled(mContext, "com.eg.android.AlipayGphone")) {
                    payPresenter.singalPay(mContext, info, tgPlatFormListener, mRequestManager);
                } else {
                    OutilTool.showTost_zs(mContext, "需要安装支付宝");
                    tgPlatFormListener.payCallback(2, new Bundle());
                }
            } else if (payType == 10 || payType == 11 || payType == 99) {
                //  微信支付
                BaseZHwanCore.sendLog("调用单平台支付微信" + payType);
                if (PayWebDialog.checkAppInstalled(mContext, "com.tencent.mm")) {
                    if (payType == 10 || payType == 99) {
                        payPresenter.singalPay_newweixin(mContext, info, tgPlatFormListener, mRequestManager);
                    } else if ("".equals(LoginInfomayi.zhognshangToken) && tgPlatFormListener != null) {
                        Bundle b = new Bundle();
                        b.putString("errorMessage", "未登录");
                        tgPlatFormListener.payCallback(2, b);
                    } else {
                        // On failure a toast and a type 2 result are shown, and return ends
                        // openPay without registering the order.
                        if (mContext.checkCallingOrSelfPermission(Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
                            System.out.println("请添加网络访问权限");
                            OutilTool.showTost_zs(mContext, "请确保网络链接正常");
                            tgPlatFormListener.payCallback(2, new Bundle());
                            return;
                        }
                        payWXMin(info);
                    }

                } else {
                    OutilTool.showTost_zs(mContext, "需要安装微信");
                    tgPlatFormListener.payCallback(2, new Bundle());
                }

            }

        } catch (JSONException e) {
            // Reaching here means jsonStr was not valid JSON, so dismiss() was never called and
            // the web dialog stays open.
            e.printStackTrace();
            BaseZHwanCore.sendLog(e.getMessage());
            OutilTool.showTost_zs(mContext, "网络请求错误，请重试");
            tgPlatFormListener.payCallback(2, new Bundle());
        }
    }

    /**
     * Registers the order with the server. If "status" is true, it opens RyWXMinPayDialog with the
     * "info" string. If it is false, it shows the error dialog. A reply missing "status", or a
     * false status with no "info", throws JSONException and reports "支付失败".
     */
    private void payWXMin(final HashMap<String, String> payInfo) {
        mRequestManager.payRegist(payInfo, new RequestCallBack() {
            @Override
            public void onRequestSuccess(String content) {
                try {
                    JSONObject jsonObj = new JSONObject(content);
                    boolean loginback = jsonObj.getBoolean("status");
                    if (loginback) {
                            RyWXMinPayDialog ryWXMinPayDialog = new RyWXMinPayDialog(mContext, payInfo, jsonObj.optString("info"), tgPlatFormListener);
                            ryWXMinPayDialog.show();
                    } else {
                        showPayErrorDialog(jsonObj);
                    }
                } catch (JSONException e) {
                    Bundle b = new Bundle();
                    b.putString("errorMessage", "支付失败");
                    tgPlatFormListener.payCallback(2, b);
                }
            }

            @Override
            public void onRequestError(String errorMsg) {
                // Both network failure paths show a toast with the error text and report type 2
                // with an empty bundle.
                OutilTool.showTost_zs(mContext, "网络错误" + errorMsg);
                tgPlatFormListener.payCallback(2, new Bundle());
            }

            @Override
            public void onRequestTimeout(String errorMsg) {
                OutilTool.showTost_zs(mContext, "网络请求超时" + errorMsg);
                tgPlatFormListener.payCallback(2, new Bundle());
            }
        }, true);
    }

    /**
     * isLogout holds only when "info" equals the exact expired-login message. It switches the
     * button text to "去登录" and, when the dialog returns type 1, sends LoginOutCallback(1, b)
     * instead of a pay failure. Every other outcome reports payCallback(2, b) carrying the
     * message.
     */
    private void showPayErrorDialog(JSONObject jsonObj) throws JSONException {
        final String debuginfo = jsonObj.getString("info");
        final boolean isLogout = "登录信息已过期，请重新登录".equals(debuginfo);
        tg_hxmayi_SdkDialog_logout logoutDialog = new tg_hxmayi_SdkDialog_logout(mContext, new TgSdkResultListener() {
            @Override
            public void onCallback(int type, Bundle data) {
                BaseZHwanCore.sendLog(debuginfo + "");
                Bundle b = new Bundle();
                b.putString("errorMessage", debuginfo);
                if (isLogout && type == 1) {
                    tgPlatFormListener.LoginOutCallback(1, b);
                } else {
                    tgPlatFormListener.payCallback(2, b);
                }

            }
        }, true, "充值限制", debuginfo, isLogout ? "去登录" : "确定", isLogout);
        if (!logoutDialog.isShowing()) {
            logoutDialog.show();
        }
    }

    /**
     * Together with showWebView, keeps exactly one of the loading panel and the web view visible.
     */
    private void showLoadingView() {
        zapaywebView_loadingLinear.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
    }

    private void showWebView() {
        zapaywebView_loadingLinear.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Acts only on the first key-down of a back press, so holding the key does not reopen the
        // prompt; returning true consumes the key so the dialog is not dismissed by default.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            if (closeDialog == null) {
                closeDialog = new SdkDialog_Type(mContext, new TgSdkResultListener() {
                    @Override
                    public void onCallback(int type, Bundle b) {
                        // Only type 2 cancels: it closes the prompt, reports "支付取消" as type 2,
                        // dismisses this dialog and destroys the web view; any other type leaves
                        // the payment page open.
                        if (type == 2) {
                            closeDialog.dismiss();
                            b.putString("errorMessage", "支付取消");
                            tgPlatFormListener.payCallback(2, b);
                            dismiss();
                            webView.destroy();
                        }

                    }
                }, "未成功支付，是否取消此次充值？", "取消", "确定");
            }
            closeDialog.show();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
