/*
 * Shows a web page inside a dialog that has a title bar, a loading view, a failure view with a
 * retry button, and a JavaScript bridge named "android". Callers set the URL and title with
 * setWebUrl, then call show(); show builds the views through onCreate on the first call, sets the
 * title and loads the URL. The chrome and client callbacks share the isErro flag: a load error
 * sets it, retry clears it, and reaching 100% progress picks the web view or the failure view from
 * it. Bridge calls that touch the view or dialog post their work to the Activity's UI thread, and
 * dismiss notifies the listener and destroys the web view.
 */
package com.bravaRa.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.BaseZHwanCore;
import com.lanvadex.msdk.api.listener.ZSResultListener;
import com.lanvadex.utils.SystemUtils;
import com.bravaRa.view.com.RyComDialog;
import com.bravaRa.view.com.RyShowActionDialog;

/**
 * 网页弹框
 */
public class RyWebViewDialog extends RyComDialog {
    private View rootView;
    private Context context;
    private CornersWebView webview;
    private String webUrl;
    private String title;
    private TextView tvTitle, tvRef;
    /**
     * May be null when the one-argument constructor is used. When set, it gets onSuccess(null)
     * both for a read operation from the page and on every dismiss, so one session can notify it
     * more than once.
     */
    private ZSResultListener listener;
    /**
     * Loading, page and failure frames; the three show helpers below keep exactly one of them
     * visible.
     */
    private FrameLayout flLoadingLinear, flViewLayout, flLoad_fail;
    private Button btnLoadAgain;
    /**
     * Set by onReceivedError and cleared by the retry button; only read when progress reaches 100.
     */
    private boolean isErro = false;
    private RyShowActionDialog tgShowActionDialog;
    // web操作：已读
    private static final int WEB_OP_READ = 0x1;

    /**
     * Without a listener, read notifications and the dismiss notification are both skipped.
     */
    public RyWebViewDialog(Context context) {
        super(context);
        this.context = context;
    }

    public RyWebViewDialog(Context context, ZSResultListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme, layout and view ids are all resolved by name at runtime against the context's
        // package.
        getContext().setTheme(OutilTool.getIdByName("ry_style_dialog", "style", context.getPackageName(), context));
        rootView = View.inflate(context, OutilTool.getIdByName("ry_webview_layout", "layout", context
                .getPackageName(), context), null);
        setContentView(rootView);
        initView();
    }

    /**
     * 设置网页url和标题
     *
     * @param webUrl
     */
    public void setWebUrl(String webUrl, String title) {
        // Only stores the values. It must be called before show(), because show passes webUrl
        // straight to loadUrl.
        this.webUrl = webUrl;
        this.title = title;
    }

    /**
     * Looks up each view by resource name, starts in the loading state, and configures the
     * WebView: JavaScript on, zoom, wide viewport fitted to the screen, default caching. It then
     * installs the chrome client, the page client and the bridge.
     */
    public void initView() {
        ImageView ivBack = findViewById(OutilTool.getIdByName("iv_back", "id", context.getPackageName(), context));
        btnLoadAgain = findViewById(OutilTool.getIdByName("regist_agreement_load_again", "id", context
                .getPackageName(), context));
        webview = findViewById(OutilTool.getIdByName("zspaywebView", "id", context.getPackageName(), context));
        flLoadingLinear = findViewById(OutilTool.getIdByName("zapaywebView_loadingLinear", "id", context
                .getPackageName(), context));
        flLoad_fail = findViewById(OutilTool.getIdByName("register_agreement_load_fail", "id", context
                .getPackageName(), context));
        flViewLayout = findViewById(OutilTool.getIdByName("zapaywebView_layout", "id", context.getPackageName(),
                context));
        tvTitle = findViewById(OutilTool.getIdByName("tv_title", "id", context.getPackageName(), context));
        tvRef = findViewById(OutilTool.getIdByName("tv_ref", "id", context.getPackageName(), context));
        // The refresh text is hidden, though its click listener below is still attached.
        tvRef.setVisibility(View.GONE);
        // 重新刷新
        btnLoadAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is cleared before reloading so the next 100% shows the page, unless a
                // new error arrives first.
                isErro = false;
                webview.reload();
            }
        });
        // The loading frame stays until progress first reaches 100.
        showLoadingView();
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setSupportZoom(true);
        webview.getSettings().setBuiltInZoomControls(true);
        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // Page alerts and confirms are answered OK with no UI, so a script calling
                // confirm() carries on as if the user accepted.
                result.confirm();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                result.confirm();
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // For example, progress 40 shows loading; 100 with no error shows the page; 100
                // after an error shows the failure frame.
                if (newProgress == 100) {
                    if (!isErro) {
                        showWebView();
                    } else {
                        showfaillayout();
                    }
                } else {
                    showLoadingView();
                }
                super.onProgressChanged(view, newProgress);
            }
        });

        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only URLs starting with "http" (which covers https) load in the view. Others,
                // such as tel: links, return true and are dropped without opening anything.
                if (!url.startsWith("http") && !url.startsWith("https")) {
                    return true;
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Only records the error here; the switch to the failure frame waits for progress
                // to reach 100.
                isErro = true;
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });

        // Page script reaches the bridge as window.android, and only methods marked
        // @JavascriptInterface are callable.
        webview.addJavascriptInterface(new WebJavaScriptInterface(), "android");

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back icon closes the whole dialog rather than stepping back through web
                // history.
                if (isShowing()) {
                    RyWebViewDialog.this.dismiss();
                }
            }
        });

        tvRef.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webview.reload();
            }
        });
    }

    /**
     * Bridge methods are invoked on a WebView background thread, so those that touch views or the
     * dialog post to the UI thread. The cast in each of them requires the dialog's context to be
     * an Activity.
     */
    final class WebJavaScriptInterface {
        // 刷新
        @JavascriptInterface
        public void reload() {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Does nothing when no URL was set; otherwise it loads the stored URL and then
                    // reloads it.
                    if (!TextUtils.isEmpty(webUrl)) {
                        webview.loadUrl(webUrl);
                        webview.reload();
                    }
                }
            });
        }

        /**
         * 打开QQ
         *
         * @param qqNumber QQ号
         */
        @JavascriptInterface
        public void fromWebOpenQQ(String qqNumber) {
            BaseZHwanCore.sendLog("fromWebOpenQQ:" + "qqNumber=" + qqNumber);
            // Runs directly on the bridge thread, with no post to the UI thread.
            SystemUtils.openQQ(context, qqNumber);
        }

        /**
         * WebView退栈
         *
         * @param code 标识码
         * @param data 数据
         */
        @JavascriptInterface
        public void fromWebGoBack(int code, String data) {
            BaseZHwanCore.sendLog("fromWebGoBack:" + "code=" + code + "\ndata=" + data);
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Steps back through web history when there is any; otherwise it closes the
                    // dialog, which also notifies the listener.
                    if (null != webview && webview.canGoBack()) {
                        BaseZHwanCore.sendLog("goback");
                        webview.goBack();
                    } else {
                        dismiss();
                        BaseZHwanCore.sendLog("dismiss");
                    }
                }
            });
        }

        /**
         * 关闭WebView
         *
         * @param code 标识码
         * @param data 数据
         */
        @JavascriptInterface
        public void fromWebClose(int code, String data) {
            BaseZHwanCore.sendLog("fromWebClose:code=" + code + "\ndata=" + data);
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Calls close() inherited from the dialog base, on the UI thread.
                    close();
                }
            });
        }

        /**
         * 拷贝内容到剪贴板
         *
         * @param code 标识符
         * @param data 内容
         */
        @JavascriptInterface
        public void fromWebCopy(int code, final String data) {
            BaseZHwanCore.sendLog("fromWebCopy:code=" + code + "\ndata=" + data);
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Empty or null text is ignored, so nothing is copied.
                    if (!TextUtils.isEmpty(data)) {
                        SystemUtils.copyTextToBoard(context, data);
                    }
                }
            });
        }

        /**
         * web操作后通知 1：已读
         *
         * @param code 参考标识码常量WEB_OP_READ
         * @param data 数据
         */
        @JavascriptInterface
        public void fromWebOperation(final int code, String data) {
            BaseZHwanCore.sendLog("fromWebOperation:code=" + code + "\ndata=" + data);
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Any code other than 1 is only logged.
                    if (code == WEB_OP_READ && null != listener) {
                        listener.onSuccess(null);
                    }
                }
            });

        }
    }

    @Override
    public void show() {
        // super.show runs first because Dialog.show calls onCreate on the first show, so the views
        // from initView exist before the title and URL are applied. A null or empty title shows
        // empty text.
        super.show();
        tvTitle.setText(TextUtils.isEmpty(title) ? "" : title);
        webview.loadUrl(webUrl);
    }

    /**
     * 系统返回按钮
     *
     * @param keyCode 按键
     * @param event   事件
     * @return 是否拦截
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press is consumed and dismisses the dialog without walking web history;
        // key repeats fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (isShowing()) {
                dismiss();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showLoadingView() {
        flLoadingLinear.setVisibility(View.VISIBLE);
        flViewLayout.setVisibility(View.GONE);
        flLoad_fail.setVisibility(View.GONE);
    }

    private void showWebView() {
        flLoadingLinear.setVisibility(View.GONE);
        flLoad_fail.setVisibility(View.GONE);
        flViewLayout.setVisibility(View.VISIBLE);
    }

    private void showfaillayout() {
        flLoadingLinear.setVisibility(View.GONE);
        flViewLayout.setVisibility(View.GONE);
        flLoad_fail.setVisibility(View.VISIBLE);
    }

    @Override
    public void dismiss() {
        // Every route out (back key, back icon, bridge) ends here. The listener is notified each
        // time, then the WebView is destroyed, so this instance can't load pages again after being
        // dismissed.
        super.dismiss();
        if (null != listener) {
            listener.onSuccess(null);
        }
        webview.removeAllViews();
        webview.destroy();
    }

    /**
     * 弹出提示
     *
     * @param e 消息
     */
    public void showTost(String e) {
        // Created once on first use and reused after that.
        if (tgShowActionDialog == null) {
            tgShowActionDialog = new RyShowActionDialog(context);
        }
        // If the prompt is already on screen, the new text is dropped. Otherwise it is shown, then
        // given the text and made non-cancellable.
        if (!tgShowActionDialog.isShowing()) {
            tgShowActionDialog.show();
            tgShowActionDialog.setActionText(e);
            tgShowActionDialog.setCancelable(false);
        }
    }

}
