/*
 * Drives the sign-in flows end to end through RongyaoSdkChannelAPI: account and phone
 * registration, the first-use auto-register timer, password reset, login with saved accounts, and
 * the agreement page. Each test calls start, which inits and logs in so that a sign-in dialog
 * shows. The test then fills fields by resource name, clicks, and reads the message dialog that
 * each rejected submit raises. Successful login callbacks are collected in logins, and awaitLogin
 * checks that the returned uid matches the one the SDK stored. A random tag keeps accounts and
 * phone numbers distinct across runs against the shared server.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bravaRa.view.RyAccountLoginViewDialog;
import com.bravaRa.view.RyRegisterAgreementViewDialog;
import com.bravaRa.view.RyRegisterPhoneViewDialog;
import com.bravaRa.view.RyRegisterViewDialog;
import com.bravaRa.view.com.RyAccountWindow;
import com.bravaRa.view.com.RyLoginWelcomeDialog;
import com.bravaRa.view.com.RyPermissionDialog;
import com.evdelix.union_dl.rongyao_sdk.RongyaoSdkChannelAPI;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lanvadex.means.OutilString;
import com.lanvadex.means.OutilTool;
import com.lanvadex.means.SPUtils;
import com.lanvadex.msdk.api.LoginInfomayi;
import com.lanvadex.msdk.api.UserInfoBean;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class SignInTest extends SdkTestBase {
    /**
     * Each login callback adds its data on code 0 and null otherwise; awaitLogin reads only the
     * first entry.
     */
    private final List<JSONObject> logins = new ArrayList<>();
    /**
     * 100000 plus a value from 0 to 899999 always gives six digits; for example, 100000 + 42 =
     * 100042.
     */
    private final String tag = String.valueOf(100000 + new Random().nextInt(900000));

    /** The host's start: init, then login; returns the sign-in screen shown. */
    private Dialog start(boolean firstUse) {
        return start(new RongyaoSdkChannelAPI(), firstUse);
    }

    private Dialog start(RongyaoSdkChannelAPI api, boolean firstUse) {
        // Tests that start with true expect RyRegisterViewDialog, while the saved-accounts test
        // passes false and expects RyAccountLoginViewDialog.
        if (!firstUse) {
            SPUtils.put(activity, "isFristRyUser", false);
        }
        api.init(activity, false, (code, data) -> { });
        api.login(activity, (code, data) -> logins.add(code == 0 ? data : null), null);
        // Runs the posted work so that the dialog opened by login is showing before latestDialog
        // reads it.
        idle();
        return latestDialog();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void type(Dialog dialog, String field, String text) {
        ((EditText) view(dialog, field)).setText(text);
    }

    private String text(Dialog dialog, String field) {
        return ((TextView) view(dialog, field)).getText().toString();
    }

    /** Submits and returns the message shown, closing it. */
    private String submit(Dialog dialog, String button) {
        click(dialog, button);
        String m = message();
        // Without closing it, the next message() call could return this same text, because it
        // reads whichever showing dialog is latest.
        click(latestDialog(), "tv_right");
        return m;
    }

    @SuppressWarnings("unchecked")
    private <T extends Dialog> T shown(Class<T> type) {
        T found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(d)) {
                found = (T) d;
            }
        }
        return found;
    }

    private void awaitLogin() {
        waitFor(() -> !logins.isEmpty());
        assertEquals(LoginInfomayi.zhognshangUid, logins.get(0).optString("uid"));
        assertFalse(LoginInfomayi.zhognshangUid.isEmpty());
    }

    /**
     * Sends a request straight to the server, bypassing the UI, with alternating key and value
     * varargs; an odd count throws ArrayIndexOutOfBoundsException on the last key.
     */
    private void serverCall(String path, String... kv) {
        Map<String, String> p = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            p.put(kv[i], kv[i + 1]);
        }
        server.handle(path, p);
    }

    /**
     * Example: tag 100042 gives 13910004200, which is always eleven digits.
     */
    private String phone() {
        return "139" + tag + "00";
    }

    /**
     * Reads back the QR code shown on the register card: the bitmap's pixels are copied row by row
     * with stride equal to the width, then HybridBinarizer thresholds them and QRCodeReader
     * decodes the result.
     */
    private String readQr(Dialog dialog) throws Exception {
        Bitmap qr = ((BitmapDrawable) ((ImageView) view(dialog, "iv_sacn_qr")).getDrawable()).getBitmap();
        int[] px = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), px)))).getText();
    }

    @Test
    public void accountRegisterChecksThenSavesCard() throws Exception {
        // Granting storage up front lets the card be saved without a prompt, which the null
        // RyPermissionDialog check at the end confirms.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Dialog reg = start(true);
        assertTrue(reg instanceof RyRegisterViewDialog);
        String account = text(reg, "et_account");
        String pwd = text(reg, "et_pwd");
        // The first-use screen comes prefilled with a generated account and password, which are
        // reused below for the valid submit.
        assertTrue(account.length() >= 6 && !pwd.isEmpty());

        // Each step fixes the previous fault and adds the next, in the order the checks run: empty
        // account, empty password, length, all digits, then the unticked agreement; "abcde" has
        // five characters, so it trips the length rule once a password is present.
        type(reg, "et_account", "");
        assertEquals("请输入账号", submit(reg, "tv_submit"));
        type(reg, "et_account", "abcde");
        type(reg, "et_pwd", "");
        assertEquals("请输入密码", submit(reg, "tv_submit"));
        type(reg, "et_pwd", pwd);
        assertEquals("账号需在6位到16位之间！", submit(reg, "tv_submit"));
        type(reg, "et_account", "13800000000");
        assertEquals("账号不能为纯数字", submit(reg, "tv_submit"));
        type(reg, "et_account", account);
        // iv_checked toggles the agreement box: this click unticks it for the failing submit, and
        // the click after it ticks it again.
        click(reg, "iv_checked");
        assertEquals("请先阅读并同意用户注册协议", submit(reg, "tv_submit"));
        click(reg, "iv_checked");

        click(reg, "tv_submit");
        awaitLogin();
        assertEquals(account, LoginInfomayi.zhognshangAccount);
        assertEquals("欢迎" + account + "进入游戏，祝您游戏愉快！",
                text(shown(RyLoginWelcomeDialog.class), "tv_login_welcome"));
        // The card is written as ry_<account>.png under DCIM/Camera on external storage.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/ry_" + account + ".png").length() > 0);
        assertEquals(OutilString.ApiGetPage + "?gid=1001&pkid=1", readQr(reg));
        TextView onCard = view(reg, "tvPWD");
        assertEquals(pwd, onCard.getText().toString());
        // a text view not laid out since its text was set draws nothing on the card
        assertTrue("password drawn on the card", onCard.getWidth() > 0);
        assertNull(shown(RyPermissionDialog.class));
        UserInfoBean saved = SPUtils.getUserList(activity).get(0);
        assertEquals(account + "/" + pwd, saved.getAccount() + "/" + saved.getPassword());
        // The register dialog is closed after a successful login, but its views can still be read
        // as above.
        assertFalse(reg.isShowing());
    }

    @Test
    public void firstUseRegistersItselfAfter30sWithoutPermission() {
        RongyaoSdkChannelAPI api = new RongyaoSdkChannelAPI();
        Dialog reg = start(api, true);
        String account = text(reg, "et_account");
        // 29 seconds of looper time leave the register dialog in front; the 2 more seconds below
        // pass the 30-second mark, at which first use registers the prefilled account by itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertSame(reg, latestDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        awaitLogin();
        assertEquals(account, SPUtils.getUserList(activity).get(0).getAccount());
        File card = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/ry_" + account + ".png");
        // With no storage grant, the card is not written; a RyPermissionDialog naming the card's
        // path shows instead, and the file appears only after the grant is delivered.
        Dialog ask = shown(RyPermissionDialog.class);
        assertTrue(text(ask, "tv_text").contains(card.getPath()));
        assertFalse(card.exists());
        click(ask, "tv_continue");
        // The host forwards the permission result through the same API object that began the flow,
        // which is why this test keeps api instead of letting start build one.
        api.onRequestPermissionsResult(activity, 999, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(card.length() > 0);
    }

    @Test
    public void phoneRegisterWithSmsCode() {
        Dialog reg = start(true);
        click(reg, "rl_login_phone_min");
        Dialog ph = latestDialog();
        assertTrue(ph instanceof RyRegisterPhoneViewDialog);
        // Seven digits fail the phone-number check before any code is sent.
        type(ph, "et_account", "1390000");
        assertEquals("输入手机号码有误", submit(ph, "tv_checked_code"));
        String phone = phone();
        type(ph, "et_account", phone);
        assertEquals("验证码发送成功！", submit(ph, "tv_checked_code"));
        // Once a code is sent, the button's text becomes a retry label with a two-digit countdown,
        // and the button is disabled.
        assertTrue(text(ph, "tv_checked_code"), text(ph, "tv_checked_code").matches("重新获取\\(\\d\\d\\)"));
        assertFalse(view(ph, "tv_checked_code").isEnabled());
        type(ph, "et_pwd", "secret12");
        assertEquals("请输入验证码", submit(ph, "tv_submit"));
        String code = server.code(phone);
        // Picks a six-digit code that always differs from the real one: 000000, or 111111 when the
        // real code is 000000.
        type(ph, "et_checked_code", code.equals("000000") ? "111111" : "000000");
        assertEquals("验证码错误", submit(ph, "tv_submit"));
        type(ph, "et_checked_code", code);
        click(ph, "tv_submit");
        awaitLogin();
        assertEquals(phone, LoginInfomayi.zhognshangAccount);
        UserInfoBean saved = SPUtils.getUserList(activity).get(0);
        assertEquals(phone + "/secret12", saved.getAccount() + "/" + saved.getPassword());
    }

    @Test
    public void passwordResetThenLoginWithNewPassword() {
        String phone = phone();
        // Registers the phone directly on the server, with an SMS code and the encrypted password,
        // so the reset below works on an existing account.
        serverCall("smcode", "phone", phone, "type", "phone_register");
        serverCall("register", "username", phone, "code", server.code(phone),
                "password", OutilTool.encryptByPublic("oldpass1"));
        Dialog login = start(false);
        click(login, "tv_forget_pwd");
        Dialog ph = latestDialog();
        type(ph, "et_account", phone);
        assertEquals("验证码发送成功！", submit(ph, "tv_checked_code"));
        type(ph, "et_checked_code", server.code(phone));
        type(ph, "et_pwd", "newpass1");
        click(ph, "tv_submit");
        // After the reset the SDK reopens the account login screen with the phone and new password
        // filled in; waitFor covers the server round trip.
        waitFor(() -> latestDialog() instanceof RyAccountLoginViewDialog && latestDialog().isShowing());
        Dialog again = latestDialog();
        assertFalse(ph.isShowing());
        assertEquals(phone, text(again, "et_account"));
        assertEquals("newpass1", text(again, "et_pwd"));
        click(again, "tv_submit");
        awaitLogin();
    }

    @Test
    public void accountLoginWithSavedAccounts() {
        // Only a1 is registered on the server; a2 exists only in local storage, so both the
        // wrong-password attempt and the final login use a1.
        String a1 = "one" + tag;
        String a2 = "two" + tag;
        serverCall("register", "username", a1, "password", OutilTool.encryptByPublic("pass1111"));
        SPUtils.putUserToList(activity, a1, "pass1111", false);
        SPUtils.putUserToList(activity, a2, "pass2222", false);
        Dialog login = start(false);
        assertTrue(login instanceof RyAccountLoginViewDialog);
        // The newest saved account, a2, is prefilled, because putUserToList puts new entries
        // first.
        assertEquals(a2, text(login, "et_account"));
        assertEquals("pass2222", text(login, "et_pwd"));

        click(login, "iv_more");
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = popup.getContentView().findViewById(id("listaccuont"));
        // Idling lets the popup's ListView lay out its rows before they are counted.
        idle();
        assertEquals(2, list.getChildCount());
        // The list must be tall enough to show both rows in full, not clipped to one.
        assertTrue("both rows show", list.getHeight() >= list.getChildAt(0).getHeight() + list.getChildAt(1).getHeight());
        list.getChildAt(1).performClick();
        idle();
        assertEquals(a1, text(login, "et_account"));
        assertEquals("pass1111", text(login, "et_pwd"));
        assertFalse(popup.isShowing());

        click(login, "iv_more");
        popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        list = popup.getContentView().findViewById(id("listaccuont"));
        idle();
        // Row 0 is a2, the newest; deleting it removes it from both the adapter and storage, while
        // a1 stays in the fields.
        list.getChildAt(0).findViewById(id("iv_delete")).performClick();
        idle();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, SPUtils.getUserList(activity).size());
        assertEquals(a1, SPUtils.getUserList(activity).get(0).getAccount());
        assertEquals(a1, text(login, "et_account"));
        ((RyAccountWindow) popup).setClickDismiss();
        ((RyAccountWindow) popup).getView().performClick(); // a tap beside the list
        assertFalse(popup.isShowing());

        // A wrong password shows the error and fires no login callback, so logins stays empty.
        type(login, "et_pwd", "wrongpass");
        assertEquals("账号或密码错误", submit(login, "tv_submit"));
        assertTrue(logins.isEmpty());
        type(login, "et_pwd", "pass1111");
        click(login, "tv_submit");
        awaitLogin();
    }

    @Test
    public void readingAgreementTicksBoxAgain() {
        Dialog reg = start(true);
        // Unticks the box; opening the agreement page and backing out of it ticks the box again,
        // so the plain submit below succeeds.
        click(reg, "iv_checked");
        click(reg, "tv_protocol");
        Dialog agreement = latestDialog();
        assertTrue(agreement instanceof RyRegisterAgreementViewDialog);
        assertTrue(agreement.isShowing());
        // The agreement WebView loads AGREEMENT_PAGE with only a gid value.
        assertEquals(OutilString.AGREEMENT_PAGE + "?gid=1001",
                shadowOf((WebView) view(agreement, "zspaywebView")).getLastLoadedUrl());
        click(agreement, "iv_back");
        assertFalse(agreement.isShowing());
        click(reg, "tv_submit");
        awaitLogin();
    }
}
