/*
 * Exercises what a signed-in player reaches through the float menu and the SDK dialogs. This
 * covers the float menu's snapping, tucking and badge; the user centre with its share options, web
 * pages and account change; the user info, real-name and password dialogs; phone binding; customer
 * service and feedback; and the web page's script bridge. signIn registers the first-use account
 * and waits for the unread count to reach 1. openCentre then taps the float menu, whose touches
 * are given in screen coordinates and shifted into the window. The bridge helpers find the
 * WebView's "android" interface by reflection, call it from a worker thread, then drain the main
 * looper.
 */
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.*;

import com.bravaRa.view.RyShareDialog;
import com.bravaRa.view.RyWebViewDialog;
import com.bravaRa.view.com.*;
import com.evdelix.union_dl.rongyao_sdk.RongyaoSdkChannelAPI;
import com.lanvadex.core.floatview.view.FloatMenuView;
import com.lanvadex.core.RequestManager;
import com.lanvadex.means.OutilTool;
import com.lanvadex.means.SPUtils;
import com.lanvadex.msdk.BaseZHwanCore;
import com.lanvadex.msdk.api.LoginInfomayi;
import com.lanvadex.msdk.api.sdk.ZsPlatform;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;

public class UserCentreTest extends SdkTestBase {
    /**
     * The logout callback passed to login appends to this list, so tests count logouts by its
     * size.
     */
    private final List<String> logouts = new ArrayList<>();

    /** Signs in as the host does: init, login, register the offered account on the first-use screen. */
    private void signIn() {
        RongyaoSdkChannelAPI api = new RongyaoSdkChannelAPI();
        api.init(activity, false, (c, d) -> {});
        api.login(activity, (c, d) -> {}, () -> logouts.add("out"));
        click(latestDialog(), "tv_submit");
        // setUpSdk zeroes the unread count, so reaching 1 shows that the work after login has come
        // back.
        waitFor(() -> BaseZHwanCore.unreadCount == 1);
    }

    private FloatMenuView floatView() {
        // The float menu is added straight to the window manager rather than to the activity's
        // layout, so it is found among the shadow's window views.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews()) {
            if (v instanceof FloatMenuView) return (FloatMenuView) v;
        }
        throw new AssertionError("no float menu");
    }

    private WindowManager.LayoutParams params(View v) {
        return (WindowManager.LayoutParams) v.getLayoutParams();
    }

    /** A touch at screen point (x, y), its view coordinates relative to the window as on a device. */
    private void touch(View v, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        // Subtracting the window position turns a screen point into a view point; for example, a
        // window at x=680 touched at x=690 gets a local x of 10.
        e.offsetLocation(-params(v).x, -params(v).y);
        v.dispatchTouchEvent(e);
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private int icon(View v) {
        // Compares drawable resource ids, read through the shadow's created-from id, because the
        // icon is set as a background.
        return shadowOf(v.findViewById(id("iv_float_menu")).getBackground()).getCreatedFromResId();
    }

    private int drawable(String name) {
        return OutilTool.getIdByName(name, "drawable", activity);
    }

    private int visibility(View v, String name) {
        return v.findViewById(id(name)).getVisibility();
    }

    /**
     * Taps the float menu until it opens a user centre (it ignores taps in the first 2 s, by the
     * wall clock), and answers that user centre once its user info has come.
     */
    private RyUserCenterDialog openCentre() {
        FloatMenuView v = floatView();
        // The number of open SDK dialogs before tapping; the centre opening adds one to
        // ZsPlatform.dialogs.
        int open = ZsPlatform.dialogs.size();
        waitFor(() -> {
            // params(v).x + 10 puts each tap 10 px inside the menu's left edge, at y 200; a down
            // and up pair is re-sent on every pass.
            touch(v, MotionEvent.ACTION_DOWN, params(v).x + 10, 200);
            touch(v, MotionEvent.ACTION_UP, params(v).x + 10, 200);
            return ZsPlatform.dialogs.size() > open;
        });
        RyUserCenterDialog uc = shown(RyUserCenterDialog.class);
        // The phone row is filled once the user info answer arrives, so an empty text means it has
        // not come yet.
        waitFor(() -> text(uc, "tv_user_phone").length() > 0);
        return uc;
    }

    /** The dialog of that type shown last. */
    private <T extends Dialog> T shown(Class<T> type) {
        List<Dialog> all = ShadowDialog.getShownDialogs();
        // Walks from the end so that the most recently shown match wins; unlike the SignInTest
        // helper, it throws instead of returning null.
        for (int i = all.size() - 1; i >= 0; i--) {
            if (type.isInstance(all.get(i))) return type.cast(all.get(i));
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private String text(Dialog d, String name) {
        return ((TextView) view(d, name)).getText().toString();
    }

    private void type(Dialog d, String name, String text) {
        ((EditText) view(d, name)).setText(text);
    }

    /** The message showing, closed after reading. */
    private String ok() {
        String m = message();
        click(latestDialog(), "tv_right");
        return m;
    }

    private String clip() {
        return ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip()
                .getItemAt(0).getText().toString();
    }

    /**
     * Each call takes the next started intent off the queue, so a test must read one before
     * expecting the next.
     */
    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void floatMenuSnapsTucksGreysOpensCentreAndShowsBadge() {
        signIn();
        FloatMenuView v = floatView();
        int width = activity.getWindowManager().getDefaultDisplay().getWidth();
        assertEquals(View.VISIBLE, visibility(v, "iv_float_menu_new_right"));
        idle(2500);
        // Drags from near the left edge to 40 px from the right edge.
        touch(v, MotionEvent.ACTION_DOWN, 20, 200);
        touch(v, MotionEvent.ACTION_MOVE, width - 40, 220);
        touch(v, MotionEvent.ACTION_UP, width - 40, 220);
        idle(1000);
        // On release the menu snaps to the right edge at x = width − menu width; for example, 480
        // − 100 = 380.
        assertEquals(width - v.getWidth(), params(v).x);
        assertEquals(drawable("ry_ry_ic_float"), icon(v));
        // Snapped to the right, the badge moves to the left side and the right badge is hidden.
        assertEquals(View.VISIBLE, visibility(v, "iv_float_menu_new_left"));
        assertEquals(View.GONE, visibility(v, "iv_float_menu_new_right"));
        idle(2000);
        // After 2 more seconds the menu tucks half off screen and turns grey: x = width − menu
        // width / 2, for example 480 − 50 = 430.
        assertEquals(width - v.getWidth() / 2, params(v).x);
        assertEquals(drawable("ry_ry_ic_float_grey"), icon(v));

        RyUserCenterDialog uc = openCentre();
        // Opening the centre restores the full icon while keeping the left badge.
        assertEquals(drawable("ry_ry_ic_float"), icon(v));
        assertEquals(View.VISIBLE, visibility(v, "iv_float_menu_new_left"));
        assertTrue(uc.isShowing());
        assertEquals(View.VISIBLE, view(uc, "tv_msg_count").getVisibility());
    }

    @Test
    public void userCentreSharesOpensPagesWithSessionAndChangesAccount() throws Exception {
        signIn();
        RyUserCenterDialog uc = openCentre();
        // Each web page URL opened from the centre must carry this uid and token query fragment.
        String account = LoginInfomayi.zhognshangAccount, session = "uid=" + LoginInfomayi.zhognshangUid
                + "&token=" + LoginInfomayi.zhognshangToken;
        assertTrue(text(uc, "tv_user_uid").contains(account));
        assertEquals("未绑定", text(uc, "tv_user_phone"));
        // The unbound phone label comes with a bind button, which opens RyBandingPhoneDialog.
        click(uc, "tv_user_band_phone");
        assertTrue(shown(RyBandingPhoneDialog.class).isShowing());

        click(uc, "ll_user_share");
        click(shown(RyShareDialog.class), "iv_share_qq");
        Intent qq = started();
        // The first share button sends the link as ACTION_SEND text to a fixed package; the link
        // carries gid and pkid query values.
        assertEquals(Intent.ACTION_SEND, qq.getAction());
        assertEquals("com.tencent.mobileqq", qq.getPackage());
        String link = qq.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(link, link.contains("?gid=") && link.contains("&pkid="));
        click(uc, "ll_user_share");
        click(shown(RyShareDialog.class), "iv_share_wx");
        assertEquals("com.tencent.mm", started().getPackage());
        click(uc, "ll_user_share");
        click(shown(RyShareDialog.class), "iv_share_link");
        // The copy option puts the same link on the clipboard and confirms with a message.
        assertEquals(link, clip());
        assertEquals("已复制到粘贴板", ok());

        // Each pair is the centre row to click and the ac value that its page URL must end with.
        String[][] pages = {{"ll_user_client_service", "CustomSevice"}, {"ll_user_gift", "Weal"},
                {"ll_user_game_msg", "UserMessages"}};
        // Clears the logs so that assertTokenNotLogged sees only what these page opens logged.
        ShadowLog.clear();
        for (String[] page : pages) {
            click(uc, page[0]);
            String url = shadowOf((WebView) view(shown(RyWebViewDialog.class), "zspaywebView")).getLastLoadedUrl();
            // Every page must be https, carry the session, and end with its own ac value.
            assertTrue(url, url.startsWith("https://") && url.contains(session) && url.endsWith("&ac=" + page[1]));
        }
        assertTokenNotLogged();
        // The operation bridge call with 1 clears the unread count, the centre's message badge and
        // the float menu's right badge.
        bridge(shown(RyWebViewDialog.class), "fromWebOperation", 1, "");
        assertEquals(0, BaseZHwanCore.unreadCount);
        assertEquals(View.GONE, view(uc, "tv_msg_count").getVisibility());
        assertEquals(View.GONE, visibility(floatView(), "iv_float_menu_new_right"));

        // Changing account logs out once, empties the token and closes the centre.
        click(uc, "iv_user_change_account");
        assertEquals(1, logouts.size());
        assertEquals("", LoginInfomayi.zhognshangToken);
        assertFalse(uc.isShowing());
    }

    @Test
    public void userInfoRealNameAndPasswordChange() {
        signIn();
        // The generated password saved at sign-in serves as the old password in the change cases.
        String account = LoginInfomayi.zhognshangAccount, pwd = SPUtils.getUserList(activity).get(0).getPassword();
        click(openCentre(), "ll_user");
        RyUserInfoDialog info = shown(RyUserInfoDialog.class);
        assertTrue(text(info, "tv_account").contains(account));

        click(info, "ll_real_name");
        RyUserInfoRealNameDialog real = shown(RyUserInfoRealNameDialog.class);
        click(real, "tv_submit");
        assertEquals("请输入姓名", ok());
        type(real, "et_name", "张三");
        click(real, "tv_submit");
        assertEquals("请输入身份证号", ok());
        // A 17-digit number is rejected; the 18-digit one below passes.
        type(real, "et_idcard", "11010119900101123");
        click(real, "tv_submit");
        assertEquals("身份证号码有误", ok());
        type(real, "et_idcard", "110101199001011234");
        click(real, "tv_submit");
        assertEquals("实名认证成功", ok());
        assertFalse(real.isShowing());

        click(info, "ll_change_pwd");
        RyUserInfoChangePwdDialog change = shown(RyUserInfoChangePwdDialog.class);
        // Each case is old, new, confirm and the expected message, in the order the checks run:
        // empty, a new password of 5 characters, a mismatch, a wrong old password, then success.
        String[][] cases = {{"", "", "", "请输入密码"}, {pwd, "12345", "12345", "密码长度为6到16位之间"},
                {pwd, "newpass1", "newpass2", "两次新密码不一致"}, {"wrong0", "newpass1", "newpass1", "原密码错误"},
                {pwd, "newpass1", "newpass1", "密码修改成功"}};
        for (String[] c : cases) {
            type(change, "et_old_pwd", c[0]);
            type(change, "et_new_pwd", c[1]);
            type(change, "et_new_pwd_confirm", c[2]);
            click(change, "tv_submit");
            assertEquals(c[3], ok());
        }
        // Success stores the new password locally and triggers one logout.
        assertEquals("newpass1", SPUtils.getUserList(activity).get(0).getPassword());
        assertEquals(1, logouts.size());
        assertFalse(change.isShowing() || info.isShowing());
    }

    @Test
    public void bindPhoneShowsInCentreAndRemindTickSendsIgnoreDays() {
        signIn();
        click(openCentre(), "tv_user_band_phone");
        RyBandingPhoneDialog bind = shown(RyBandingPhoneDialog.class);
        // 10000000 plus a value from 0 to 89999998 always gives eight digits, so the phone has
        // eleven digits; for example, 139 and 10000005 give 13910000005.
        String phone = "139" + (10000000 + new java.util.Random().nextInt(89999999));
        type(bind, "et_phone", phone);
        click(bind, "tv_checked_code");
        assertEquals("验证码已发送", ok());
        type(bind, "et_checked_code", server.code(phone));
        click(bind, "tv_submit");
        assertEquals("绑定成功", ok());
        assertFalse(bind.isShowing());
        // Reopening the centre fetches user info again, now with the bound phone, and hides the
        // bind button.
        RyUserCenterDialog uc = openCentre();
        assertEquals(phone, text(uc, "tv_user_phone"));
        assertEquals(View.GONE, view(uc, "tv_user_band_phone").getVisibility());

        // With setOpenType(1) the dialog names the current account in tv_mark; ticking its box and
        // backing out reports ignoredays for this uid.
        RyBandingPhoneDialog remind = new RyBandingPhoneDialog(activity);
        remind.setOpenType(1);
        remind.show();
        assertTrue(text(remind, "tv_mark").contains(LoginInfomayi.zhognshangAccount));
        click(remind, "iv_checked");
        click(remind, "iv_back");
        String uid = LoginInfomayi.zhognshangUid;
        // The report comes from a background request, so waitFor polls the server's recorded
        // reports.
        waitFor(() -> server.reports().stream().anyMatch(r -> "ignoredays".equals(r.get("type"))
                && uid.equals(r.get("uid"))));
    }

    @Test
    public void clientServiceContactsActionsAndFeedbackChecks() {
        RequestManager rm = new RequestManager(activity);
        RyClientServiceDialog out = new RyClientServiceDialog(activity, rm);
        out.show();
        // Before sign-in, the bind-phone button is invisible and feedback shows a message instead
        // of opening the real-name dialog.
        assertEquals(View.INVISIBLE, view(out, "iv_client_service_banding_phone").getVisibility());
        click(out, "iv_client_service_feedback");
        assertEquals("请先登录账号再实名认证", ok());

        signIn();
        RyClientServiceDialog cs = new RyClientServiceDialog(activity, rm);
        cs.show();
        LinearLayout rows = view(cs, "ll_client_service");
        // The contact rows are filled from a request; the test waits for 8 children before tapping
        // any.
        waitFor(() -> rows.getChildCount() == 8);
        Intent qq = copy(rows, 0), dial = copy(rows, 1);
        assertEquals(Intent.ACTION_VIEW, qq.getAction());
        // The first contact row opens a view intent ending in a uin value, the second dials a
        // number, and the third copies an address.
        assertTrue(qq.getDataString().endsWith("uin=100000001"));
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());
        copy(rows, 2);
        assertEquals("service@sdk.example", clip());
        assertEquals("已复制到粘贴板", ok());
        click(cs, "iv_client_service_banding_phone");
        assertTrue(shown(RyBandingPhoneDialog.class).isShowing());
        click(cs, "iv_client_service_feedback");
        assertTrue(shown(RyUserInfoRealNameDialog.class).isShowing());

        RyFeedBackDialog feedback = new RyFeedBackDialog(activity);
        feedback.show();
        click(feedback, "tv_submit");
        // Feedback checks that content is present before it checks for contact details.
        assertEquals("请输入内容", ok());
        type(feedback, "et_feedback", "卡顿");
        click(feedback, "tv_submit");
        assertEquals("请输入联系方式", ok());
    }

    @Test
    public void messageListWebBridgePermissionNoticeAndUserTypePopup() throws Exception {
        signIn();
        RyUserCenterDialog uc = openCentre();
        RyUserCenterMsgDialog msgs = new RyUserCenterMsgDialog(activity, new RequestManager(activity), null,
                ZsPlatform.init, uc);
        msgs.show();
        ListView list = view(msgs, "list_msg");
        ShadowLog.clear();
        // Tapping the first message opens a detail page whose URL carries the token, clears the
        // unread count, and must not log the token.
        list.performItemClick(null, 0, 0);
        RyWebViewDialog web = shown(RyWebViewDialog.class);
        assertEquals("消息详情", text(web, "tv_title"));
        String url = shadowOf((WebView) view(web, "zspaywebView")).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://") && url.contains("&token=" + LoginInfomayi.zhognshangToken));
        assertTokenNotLogged();
        assertEquals(0, BaseZHwanCore.unreadCount);

        List<String> read = new ArrayList<>();
        RyWebViewDialog page = new RyWebViewDialog(activity, new com.lanvadex.msdk.api.listener.ZSResultListener<Bundle>() {
            public void onSuccess(Bundle b) { read.add("read"); }
            public void onFailture(String m) { }
        });
        page.setWebUrl("http://manage.sdk.example/page", "t");
        page.show();
        // Copy with 1 puts text on the clipboard, open with a number starts a view intent, and
        // operation with 1 calls the listener's onSuccess once.
        bridge(page, "fromWebCopy", 1, "ABC123");
        assertEquals("ABC123", clip());
        bridge(page, "fromWebOpenQQ", "100000001");
        assertEquals(Intent.ACTION_VIEW, started().getAction());
        bridge(page, "fromWebOperation", 1, "");
        assertEquals(1, read.size());
        WebView pageView = view(page, "zspaywebView");
        pageView.loadUrl("about:blank");
        // A reload called off the main thread does not load at once: the URL stays unchanged until
        // the looper idles, then the page's own URL is loaded again.
        FutureTask<Object> reload = script(page, "reload");
        new Thread(reload).start();
        reload.get();
        assertEquals("about:blank", shadowOf(pageView).getLastLoadedUrl()); // left to the main thread
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://manage.sdk.example/page", shadowOf(pageView).getLastLoadedUrl());
        // Going back from the top page closes the dialog.
        bridge(page, "fromWebGoBack", 0, "");
        assertFalse(page.isShowing());
        List<Thread> closedOn = new ArrayList<>(); // as the message centre's page updates the badge
        page = new RyWebViewDialog(activity, new com.lanvadex.msdk.api.listener.ZSResultListener<Bundle>() {
            public void onSuccess(Bundle b) { closedOn.add(Thread.currentThread()); }
            public void onFailture(String m) { }
        });
        page.show();
        // A close from the bridge dismisses this page and every other SDK dialog, empties
        // ZsPlatform.dialogs, and calls the listener on the main thread.
        bridge(page, "fromWebClose", 0, "");
        assertFalse(page.isShowing() || uc.isShowing() || msgs.isShowing() || web.isShowing());
        assertTrue(ZsPlatform.dialogs.isEmpty());
        assertEquals(List.of(Looper.getMainLooper().getThread()), closedOn);

        List<View> continued = new ArrayList<>();
        RyPermissionDialog notice = new RyPermissionDialog(activity, "需要存储权限", continued::add);
        notice.show();
        assertEquals("需要存储权限", text(notice, "tv_text"));
        // Back is ignored, so only continue closes the notice, and it calls the listener once.
        notice.onBackPressed();
        assertTrue(notice.isShowing());
        click(notice, "tv_continue");
        assertEquals(1, continued.size());
        assertFalse(notice.isShowing());

        List<String> picked = new ArrayList<>();
        RyUserTypeWindow popup = new RyUserTypeWindow(activity, List.of("账号", "手机"));
        popup.setOnChageListListener(new RyUserTypeWindow.onPopListener() {
            public void onSucess(View v, int position, String item) { picked.add(position + item); }
            public void onFailed() { }
        });
        popup.showAsDropDown(activity.getWindow().getDecorView());
        // The popup spans the full display width.
        assertEquals(activity.getWindowManager().getDefaultDisplay().getWidth(), popup.getWidth());
        ListView types = popup.getContentView().findViewById(id("listaccuont"));
        // Position 1 reaches the listener together with its item, which is the second entry.
        types.performItemClick(null, 1, 1);
        assertEquals(List.of("1手机"), picked);
        popup.setClickDismiss();
        popup.getView().performClick(); // a tap beside the list
        assertFalse(popup.isShowing());
    }

    /** Taps the action of contact row n and answers the activity it started, if any. */
    private Intent copy(View rows, int n) {
        // Children alternate, so contact row n's copy button is child 2n + 1; row 0 is child 1 and
        // row 2 is child 5, and the assertion fails if the button has no listener.
        assertTrue(((android.view.ViewGroup) rows).getChildAt(2 * n + 1).findViewById(id("tv_client_service_copy")).performClick());
        return started();
    }

    private void assertTokenNotLogged() {
        // Only messages logged under the RySdk tag are checked for the token.
        for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("RySdk")) {
            assertFalse(log.msg, log.msg.contains(LoginInfomayi.zhognshangToken));
        }
    }

    /** Calls the web page's bridge object (window.android) as the page's script does. */
    private void bridge(RyWebViewDialog d, String method, Object... args) throws Exception {
        FutureTask<Object> call = script(d, method, args);
        new Thread(call).start(); // a page calls the bridge on its own thread
        // get rethrows whatever the bridge method threw, wrapped in ExecutionException, which
        // fails the test.
        call.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** That call, not yet made; get() gives what it threw. */
    private FutureTask<Object> script(RyWebViewDialog d, String method, Object... args) {
        Object js = shadowOf((WebView) view(d, "zspaywebView")).getJavascriptInterface("android");
        // getMethods lists public methods, inherited ones included; the first one with a matching
        // name is used, so overloads are not told apart by their arguments.
        for (java.lang.reflect.Method m : js.getClass().getMethods()) {
            if (m.getName().equals(method)) {
                m.setAccessible(true);
                // invoke wraps an exception thrown by the method in InvocationTargetException, and
                // the task keeps it for get.
                return new FutureTask<>(() -> m.invoke(js, args));
            }
        }
        throw new AssertionError("no " + method);
    }
}
