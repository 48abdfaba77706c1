/*
 * Tests the channel adapter's public calls against the local test server. Every result code sent
 * to the shared callback lands in codes in arrival order, login keeps the last login data, and
 * accountLogouts counts the account-logout hook. Each test therefore checks an exact sequence,
 * such as init 0, login 0, logout 22. signIn reaches a session by accepting the account offered on
 * the first-use screen, and most tests build on it to cover account switching, paying, exit, role
 * reports, the float menu, real-name checks, the storage hand-off and third-party sign-in.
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
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bravaRa.view.RyAccountLoginViewDialog;
import com.bravaRa.view.RyRegisterViewDialog;
import com.bravaRa.view.com.RyPermissionDialog;
import com.bravaRa.view.com.RyUserInfoRealNameDialog;
import com.evdelix.union.dl_base.channelapi.ChannelInterface;
import com.evdelix.union.dl_base.interfaces.IDispatcherCb;
import com.evdelix.union_dl.rongyao_sdk.RongyaoSdkChannelAPI;
import com.lanvadex.core.floatview.view.FloatViewManager;
import com.lanvadex.means.OutilString;
import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.BaseZHwanCore;
import com.lanvadex.msdk.ZSwanCore;
import com.lanvadex.msdk.api.LoginInfomayi;
import com.lanvadex.msdk.api.sdk.ZsPlatform;
import com.sociallogin.SocialLogin;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class RongyaoSdkChannelAPITest extends SdkTestBase {
    private final List<Integer> codes = new ArrayList<>();
    private final IDispatcherCb cb = (code, data) -> codes.add(code);
    private RongyaoSdkChannelAPI api;
    /**
     * Stays null until a login callback delivers its data; tests wait for it to become non-null or
     * to change.
     */
    private JSONObject login;
    private int accountLogouts;

    private void init() {
        api = new RongyaoSdkChannelAPI();
        api.init(activity, false, cb);
    }

    private void start() {
        init();
        // The login callback both records its code and keeps the data; the runnable is the
        // account-logout hook.
        api.login(activity, (code, data) -> {
            codes.add(code);
            login = data;
        }, () -> accountLogouts++);
    }

    /** Signs up on the first-use screen with the account it offers; returns that screen. */
    private Dialog signIn() {
        start();
        Dialog screen = latestDialog();
        // A first run offers sign-up, not the account login screen.
        assertTrue(screen instanceof RyRegisterViewDialog);
        click(screen, "tv_submit");
        waitFor(() -> login != null);
        return screen;
    }

    private boolean floatShowing() {
        return FloatViewManager.getFloatManager(activity).isShowing();
    }

    @Test
    public void initAnswersZero() {
        init();
        // Init answers 0 once, and no other code arrives.
        assertEquals(List.of(0), codes);
    }

    @Test
    public void loginAnswersZeroWithTheSessionThenOffersAccountLogin() throws Exception {
        signIn();
        assertEquals(List.of(0, 0), codes);
        assertFalse(LoginInfomayi.zhognshangUid.isEmpty());
        assertEquals(LoginInfomayi.zhognshangUid, login.getString("uid"));
        assertEquals(LoginInfomayi.zhognshangToken, login.getString("token"));
        assertTrue(floatShowing());
        waitFor(() -> BaseZHwanCore.unreadCount == 1); // the server knows this session
        String account = LoginInfomayi.zhognshangAccount, uid = login.getString("uid");
        api.logout(activity, cb);
        // The same adapter logs in again without a new init; with a session saved, the account
        // login screen comes up pre-filled with the last account.
        api.login(activity, cb, null); // the same run: no new init
        Dialog again = latestDialog();
        assertTrue(again instanceof RyAccountLoginViewDialog);
        assertEquals(account, ((EditText) view(again, "et_account")).getText().toString());
        click(again, "tv_submit");
        waitFor(() -> codes.size() == 4);
        // 22 is the logout answer, and the second login reaches the same uid.
        assertEquals(List.of(0, 0, 22, 0), codes);
        assertEquals(uid, LoginInfomayi.zhognshangUid);
    }

    @Test
    public void logoutAnswers22OrTellsTheAccountListener() {
        signIn();
        api.logout(activity, cb);
        assertEquals(List.of(0, 0, 22), codes);
        // A logout through the adapter answers 22 and leaves the hook alone.
        assertEquals(0, accountLogouts);
        assertEquals("", LoginInfomayi.zhognshangToken);
        assertFalse(floatShowing());
        // A logout started inside the SDK goes to the account-logout hook instead and adds no
        // code.
        ZSwanCore.getInstance().zhuxiao(activity); // a later logout from the SDK's own screens
        assertEquals(List.of(0, 0, 22), codes);
        assertEquals(1, accountLogouts);
    }

    @Test
    public void switchAccountSignsOutAndTheNewSignInReachesTheLoginCallback() throws Exception {
        signIn();
        String uid = login.getString("uid");
        // switchAccount returns true after clearing the session and hiding the float, leaving the
        // account login screen up.
        assertTrue(api.switchAccount(activity, cb));
        assertEquals("", LoginInfomayi.zhognshangToken);
        assertFalse(floatShowing());
        Dialog again = latestDialog();
        assertTrue(again instanceof RyAccountLoginViewDialog && again.isShowing());
        String other = "sw" + System.nanoTime() % 100000000;
        // Creates the second account directly on the server, with the password encrypted as the
        // SDK sends it on register.
        server.handle("register", Map.of("username", other, "password", OutilTool.encryptByPublic("pass1234")));
        ((EditText) view(again, "et_account")).setText(other);
        ((EditText) view(again, "et_pwd")).setText("pass1234");
        click(again, "tv_submit");
        // The new sign-in reaches the callback given to the first login call, replacing its data.
        waitFor(() -> !uid.equals(login.optString("uid")));
        assertEquals(LoginInfomayi.zhognshangUid, login.getString("uid"));
    }

    private void buy() {
        // Order G42 for 600, which the page shows as money 6.
        api.buy(activity, "G42", "r1", "role", "5", "s1", "server", "Gem", "p1", "gems", 1, 600, "", "", cb);
    }

    @Test
    public void buyOpensThePayPageSignedOnlyWhenSignedIn() throws Exception {
        init();
        buy();
        // Before sign-in, buy opens no dialog at all.
        assertNull(latestDialog());
        signIn();
        buy();
        String page = shadowOf((android.webkit.WebView) view(latestDialog(), "zspaywebView")).getLastLoadedUrl();
        assertTrue(page, page.startsWith(OutilString.PAY_TYPE_SWITCH + "?"));
        Uri url = Uri.parse(page);
        String uid = login.getString("uid"), token = login.getString("token");
        assertEquals(uid, url.getQueryParameter("uid"));
        assertEquals(token, url.getQueryParameter("token"));
        assertEquals("6", url.getQueryParameter("money"));
        // The sign is the MD5 of uid, token, order id, money and the key string, concatenated in
        // that order; %032x keeps leading zeros so the hex always has 32 digits.
        byte[] md5 = MessageDigest.getInstance("MD5").digest((uid + token + "G42" + "6" + "YOUR_H5_PAY_KEY").getBytes("UTF-8"));
        assertEquals(String.format("%032x", new BigInteger(1, md5)), url.getQueryParameter("sign"));
    }

    @Test
    public void exitFinishesTheGameOnlyWhenConfirmed() {
        start();
        api.exit(activity, cb);
        assertEquals("确定要退出游戏吗？", message());
        // tv_left dismisses the confirmation and the game keeps running, while tv_right finishes
        // the activity.
        click(latestDialog(), "tv_left");
        assertFalse(latestDialog().isShowing());
        assertFalse(activity.isFinishing());
        api.exit(activity, cb);
        message();
        click(latestDialog(), "tv_right");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void uploadUserDataReportsActionsOneToThreeOnly() throws Exception {
        start();
        // A per-run prefix keeps reports from earlier runs out of the filter below.
        String role = "r" + System.nanoTime();
        // Sends actions 4, 3, 2 and 1 in turn, each with its own roleID suffix, so every report
        // can be traced to its action.
        for (int action = 4; action >= 1; action--) {
            api.uploadUserData(activity, new JSONObject().put("action", action).put("serverID", "s1")
                    .put("serverName", "S1").put("roleID", role + action).put("roleName", "hero")
                    .put("roleLevel", "7").put("role_create_time", "100").put("role_update_time", "200")
                    .put("vipLevel", "2"));
        }
        TreeSet<String> seen = new TreeSet<>();
        // Action 1 yields two reports, enterGameView and loginServer, so four distinct lines mean
        // actions 1 to 3 all arrived; a report for action 4 would add a fifth line and fail the
        // equality.
        waitFor(() -> {
            seen.clear();
            for (Map<String, String> r : server.reports()) {
                if (r.getOrDefault("roleid", "").startsWith(role)) {
                    // Action 2, for example, gives "createRoleInfo 2 s1S1hero71002002": the type
                    // and roleid suffix, then serverId s1, serverName S1, rolename hero, roleLevel
                    // 7, roleCTime 100, roleLevelMTime 200 and vip 2 run together.
                    seen.add(r.get("type") + " " + r.get("roleid").substring(role.length()) + " " + r.get("serverId")
                            + r.get("serverName") + r.get("rolename") + r.get("roleLevel") + r.get("roleCTime")
                            + r.get("roleLevelMTime") + r.get("vip"));
                }
            }
            return seen.size() >= 4;
        });
        String f = " s1S1hero71002002";
        // The TreeSet sorts the lines, so the expected list is alphabetical, not in send order.
        assertEquals(List.of("createRoleInfo 2" + f, "enterGameView 1" + f, "loginServer 1" + f,
                "postRoleLevel 3" + f), new ArrayList<>(seen));
    }

    @Test
    public void floatMenuShowsOnResumeHidesOnPauseWhenSignedIn() {
        // A static flag, reset in finally so it does not leak into other tests.
        ChannelInterface.isRequestPermission = true;
        try {
            signIn();
            api.onPause(activity);
            assertFalse(floatShowing());
            api.onResume(activity, cb);
            assertTrue(floatShowing());
            api.logout(activity, cb);
            // After logout, resuming does not bring the float back.
            api.onResume(activity, cb);
            assertFalse(floatShowing());
        } finally {
            ChannelInterface.isRequestPermission = false;
        }
    }

    /** The shared stand-in is swapped for one that asks unverified accounts for the check. */
    @Test
    public void realNameCheckComesBeforeTheLoginCompletes() throws Exception {
        // The shared server and this one both use port 8686, so the shared one is stopped first
        // and restarted with false in finally.
        server.stop();
        SdkServer realname = SdkServer.start(8686, true);
        try {
            start();
            click(latestDialog(), "tv_submit");
            waitFor(() -> latestDialog() instanceof RyUserInfoRealNameDialog);
            click(latestDialog(), "iv_back"); // closing the check goes back to the sign-in
            Dialog signIn = latestDialog();
            assertTrue(signIn instanceof RyAccountLoginViewDialog && signIn.isShowing());
            // Closing the check left no session behind.
            assertEquals("", LoginInfomayi.zhognshangToken);
            click(signIn, "tv_submit");
            waitFor(() -> latestDialog() instanceof RyUserInfoRealNameDialog);
            // The login callback has not fired while the check is pending.
            assertNull(login);
            Dialog check = latestDialog();
            ((EditText) view(check, "et_name")).setText("张三");
            ((EditText) view(check, "et_idcard")).setText("11010119900101123X");
            click(check, "tv_submit");
            waitFor(() -> login != null);
            assertFalse(check.isShowing());
            assertEquals(LoginInfomayi.zhognshangUid, login.getString("uid"));
            // Passing the check clears realNameLimit back to 0.
            assertEquals(0, ZsPlatform.realNameLimit);
        } finally {
            realname.stop();
            server = SdkServer.start(8686, false);
        }
    }

    @Test
    public void storagePermissionHandOffSavesTheAccountCard() {
        signIn();
        // The path saveImageToAlbum writes: DCIM/Camera, with ry_ before the name, here the
        // account plus .png.
        File card = new File(Environment.getExternalStorageDirectory(),
                "DCIM/Camera/ry_" + LoginInfomayi.zhognshangAccount + ".png");
        Dialog ask = latestDialog();
        assertTrue(ask instanceof RyPermissionDialog);
        assertTrue(((TextView) view(ask, "tv_text")).getText().toString().contains(card.getPath()));
        click(ask, "tv_continue");
        // 999 is the storage hand-off's request code; nothing is written until the grant comes
        // back through onRequestPermissionsResult.
        assertEquals(999, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertFalse(card.exists());
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        api.onRequestPermissionsResult(activity, 999, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(card.exists());
    }

    @Test
    public void thirdPartySignInExchangesItsIdentityForAnSdkSession() throws Exception {
        start();
        Dialog screen = latestDialog();
        // With the test settings, only QQ and WeChat sign-in show, and the phone and account
        // entries are hidden.
        assertEquals(View.VISIBLE, view(screen, "rl_login_qq").getVisibility());
        assertEquals(View.VISIBLE, view(screen, "rl_login_wx").getVisibility());
        assertEquals(View.GONE, view(screen, "rl_login_phone").getVisibility());
        assertEquals(View.GONE, view(screen, "rl_login_account").getVisibility());
        click(screen, "rl_login_wx");
        assertEquals("参数错误", message()); // no wx_app_id in the settings
        click(latestDialog(), "tv_right");
        Dialog last = latestDialog();
        // Advances the main looper 31 s; the unchanged latest dialog shows that no timed step
        // followed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertSame("touched: no auto-register", last, latestDialog());

        click(screen, "rl_login_qq");
        // The failure message is looked up among all shown dialogs.
        assertEquals("授权失败", message(ShadowDialog.getShownDialogs()));
        assertTrue(screen.isShowing());
        assertNull(login);
        // With an identity set, the QQ tap succeeds; it is reset in finally so later taps fail as
        // the first one did.
        SocialLogin.setIdentity("qq7", "qqtoken", "qqname");
        try {
            click(screen, "rl_login_qq");
        } finally {
            SocialLogin.setIdentity(null, null, null);
        }
        waitFor(() -> login != null);
        assertFalse(screen.isShowing());
        assertEquals(LoginInfomayi.zhognshangUid, login.getString("uid"));
        assertEquals(LoginInfomayi.zhognshangToken, login.getString("token"));
        // The saved last user matches the new uid.
        assertEquals(LoginInfomayi.zhognshangUid, OutilTool.getUserInfo(activity).getUid());
        assertTrue(floatShowing());
        waitFor(() -> BaseZHwanCore.unreadCount == 1); // the server accepts the session
    }

    /**
     * Returns the text of the first showing dialog in the list that has tv_message, or null when
     * none does.
     */
    private String message(List<Dialog> shown) {
        for (Dialog d : shown) {
            if (d.isShowing() && d.findViewById(id("tv_message")) != null) {
                return ((TextView) view(d, "tv_message")).getText().toString();
            }
        }
        return null;
    }
}
