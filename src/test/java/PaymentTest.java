/*
 * Drives the pay flow through the channel adapter against the local test server. signIn registers
 * on the first-use screen, then swaps the SDK core's private listener for a proxy. The proxy logs
 * each TgPlatFormListener call into calls as "name code errorMessage" before forwarding it, so
 * tests can assert the exact sequence of results. open starts a purchase and takes the pay page's
 * JavaScript interface, and pay feeds it the page's pay request, so app, plug-in and WeChat mini
 * payments run without a real page.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.bravaRa.view.RyPayWebDialog;
import com.bravaRa.view.RyWXMinPayDialog;
import com.evdelix.union_dl.rongyao_sdk.RongyaoSdkChannelAPI;
import com.ipaynow.plugin.api.IpaynowPlugin;
import com.lanvadex.db.JrttPayDao;
import com.lanvadex.msdk.ZSwanCore;
import com.lanvadex.msdk.api.LoginInfomayi;
import com.lanvadex.msdk.api.listener.TgPlatFormListener;
import com.lanvadex.msdk.api.sdk.ZsPlatform;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

public class PaymentTest extends SdkTestBase {
    /**
     * Holds the results in arrival order, plus "logout" from the account-logout hook passed to
     * login; tests compare the whole list, so both order and count matter.
     */
    private final List<String> calls = new ArrayList<>();
    private RongyaoSdkChannelAPI api;

    /** Init, login and sign-up on the first-use screen; the game's listener is then recorded. */
    private void signIn() throws Exception {
        api = new RongyaoSdkChannelAPI();
        api.init(activity, false, (c, d) -> {});
        api.login(activity, (c, d) -> {}, () -> calls.add("logout"));
        click(latestDialog(), "tv_submit");
        // The static session token turns non-empty once the sign-up finishes.
        waitFor(() -> !LoginInfomayi.zhognshangToken.isEmpty());
        Field f = ZSwanCore.class.getDeclaredField("listener");
        f.setAccessible(true);
        // The real listener is kept so the proxy can forward to it and the SDK's own handling
        // still runs.
        Object real = f.get(ZSwanCore.getInstance());
        f.set(ZSwanCore.getInstance(), Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{TgPlatFormListener.class}, (p, m, a) -> {
                    // A Proxy also receives Object methods such as toString, so only listener
                    // calls are recorded.
                    if (m.getDeclaringClass() == TgPlatFormListener.class) {
                        calls.add(m.getName() + " " + a[0] + " " + ((Bundle) a[1]).getString("errorMessage"));
                    }
                    return m.invoke(real, a);
                }));
    }

    /** Buys through the channel adapter; the pay page's `android` interface. */
    private RyPayWebDialog.JsAObj open() {
        // nanoTime keeps each order id distinct; the amount 600 shows on the pay page as money 6.
        api.buy(activity, "G" + System.nanoTime(), "r1", "role", "1", "s1", "server", "Gem", "g1", "gem",
                1, 600, "", "", (c, d) -> {});
        return (RyPayWebDialog.JsAObj) shadowOf((WebView) view(latestDialog(), "zspaywebView"))
                .getJavascriptInterface("android");
    }

    /** The H5 page asks to pay with this type. */
    private void pay(RyPayWebDialog.JsAObj js, String money, int payType, String token) throws Exception {
        // gameOrder is fixed at G1 whatever order buy used; token is a parameter so a test can
        // send an expired one.
        js.fromWebOpenPay(1, "", new JSONObject().put("gameOrder", "G1").put("money", money)
                .put("uid", LoginInfomayi.zhognshangUid).put("token", token).put("goodsName", "Gem")
                .put("goodsId", "g1").put("goodsNum", "1").put("payType", payType).toString());
    }

    private void pay(String money, int payType) throws Exception {
        pay(open(), money, payType, LoginInfomayi.zhognshangToken);
    }

    /**
     * Lets the SDK's install check find the package, and grants INTERNET.
     */
    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(activity.getPackageManager()).installPackage(info);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET);
    }

    private void waitCalls(int n) {
        waitFor(() -> calls.size() >= n);
    }

    /** waitFor with room for the Toutiao check that runs 5 s after a mini pay. */
    private void waitLong(BooleanSupplier condition) throws InterruptedException {
        // Polls for up to 30 s, idling the main looper every 50 ms so that work posted to it runs
        // between checks.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private boolean logged(String line) {
        return ShadowLog.getLogsForTag("EventUtils").stream().anyMatch(l -> l.msg.equals(line));
    }

    @Test
    public void appPayRegistersTheOrderAndAnswersThePlugIn() throws Exception {
        signIn();
        RyPayWebDialog.JsAObj js = open();
        Dialog page = latestDialog();
        ((WebView) view(page, "zspaywebView")).loadUrl("http://other.example/pay");
        pay(js, "6", 8, LoginInfomayi.zhognshangToken);
        assertTrue(page.isShowing());
        page.dismiss();
        // Each pay opens a new page. Without Alipay, payType 8 only shows this message and answers
        // 2 with no errorMessage; payType 10 likewise needs WeChat.
        pay("6", 8);
        assertEquals("需要安装支付宝", message());
        pay("6", 10);
        assertEquals("需要安装微信", message());
        assertEquals(List.of("payCallback 2 null", "payCallback 2 null"), calls);
        install("com.eg.android.AlipayGphone");
        install("com.tencent.mm");
        String before = server.lastOrderId();
        pay("6", 8);
        waitCalls(3);
        // With both apps present, payType 8 registers a new order on the server and answers 2 with
        // 用户取消, as the list check below shows.
        assertNotEquals(before, server.lastOrderId());
        // Queuing "00" as the plug-in's next result makes payType 99 answer payCallback 1 支付成功.
        IpaynowPlugin.setNextResult("00");
        pay("6", 99);
        waitCalls(4);
        assertEquals(List.of("payCallback 2 用户取消", "payCallback 1 支付成功"), calls.subList(2, 4));
    }

    @Test
    public void wxMiniPayAnswersThePlugInRefusalsAndExpiredSessions() throws Exception {
        signIn();
        install("com.tencent.mm");
        IpaynowPlugin.setNextResult("00");
        // With WeChat installed and "00" queued, payType 11 answers 1, and its RyWXMinPayDialog
        // ends up not showing.
        pay("6", 11);
        waitCalls(1);
        assertTrue(latestDialog() instanceof RyWXMinPayDialog && !latestDialog().isShowing());
        // Marks the order paid, so the delayed Toutiao check at the end finds it confirmed.
        server.markPaid(server.lastOrderId());
        // Money "0" is refused: a dialog titled 充值限制 shows, and pay answers 2 with 充值金额有误.
        pay("0", 11);
        assertEquals("充值金额有误", message());
        assertEquals("充值限制", ((TextView) view(latestDialog(), "tv_title")).getText().toString());
        click(latestDialog(), "tv_right");
        // A token the server rejects brings up the expired-session dialog. Its 去登录 button answers
        // LoginOutCallback 1, then runs the logout hook, and leaves no SDK dialog open.
        pay(open(), "6", 11, "bad");
        assertEquals("登录信息已过期，请重新登录", message());
        assertEquals("去登录", ((TextView) view(latestDialog(), "tv_right")).getText().toString());
        click(latestDialog(), "tv_right");
        assertEquals(List.of("payCallback 1 null", "payCallback 2 充值金额有误",
                "LoginOutCallback 1 登录信息已过期，请重新登录", "logout"), calls);
        assertTrue(ZsPlatform.dialogs.isEmpty());
        // the paid order is reported to Toutiao once the server confirms it, 5 s later
        waitLong(() -> logged("purchase  Gem g1 1 微信 RMB true 6"));
    }

    @Test
    public void leavingThePayPageAnswersNotPaid() throws Exception {
        signIn();
        open();
        Dialog page = latestDialog();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The back key is consumed and asks to confirm cancelling. tv_left keeps the page;
        // tv_right closes it and answers 2 with 支付取消.
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("未成功支付，是否取消此次充值？", message());
        click(latestDialog(), "tv_left");
        assertTrue(page.isShowing());
        page.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        click(latestDialog(), "tv_right");
        assertFalse(page.isShowing());
        RyPayWebDialog.JsAObj js = open();
        page = latestDialog();
        // The page's close request also answers 2, with no errorMessage; the main looper is idled
        // first so the close takes effect.
        js.fromWebClose(1, "");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(page.isShowing());
        assertEquals(List.of("payCallback 2 支付取消", "payCallback 2 null"), calls);
    }

    @Test
    public void toutiaoGetsRegisterAndLaterPurchaseOfUnpaidOrders() throws Exception {
        signIn();
        assertTrue(logged("register tg-mobile true"));
        install("com.tencent.mm");
        pay("6", 11);
        JrttPayDao dao = new JrttPayDao(activity);
        // An unpaid mini-pay order is stored locally and is not reported as a purchase yet.
        waitLong(() -> dao.getJrttPayDatas().size() == 1);
        assertEquals(server.lastOrderId(), dao.getJrttPayDatas().get(0).getOrderId());
        assertFalse(logged("purchase  Gem g1 1 微信 RMB true 6"));
        server.markPaid(server.lastOrderId());
        // A new init re-checks the stored orders: the now-paid one is reported, labelled 微信小程序
        // here, and removed from the store.
        api.init(activity, false, (c, d) -> {});
        waitFor(() -> dao.getJrttPayDatas().isEmpty() && logged("purchase  Gem g1 1 微信小程序 RMB true 6"));
    }
}
