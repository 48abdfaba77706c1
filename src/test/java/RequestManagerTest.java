/*
 * Drives RequestManager against the local test server and checks where each answer lands. Answer
 * records one request's content or error and the looper it arrived on, and ask runs one request on
 * a fresh manager and waits for it. The tests cover delivery on the main thread under the wait
 * dialog, a server refusal, an unreachable server, and registering with an encrypted password
 * before logging in.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.bravaRa.view.com.RyWaitProgressDialog;
import com.lanvadex.core.RequestCallBack;
import com.lanvadex.core.RequestManager;
import com.lanvadex.means.OutilString;
import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.api.InitBeanmayi;
import com.lanvadex.msdk.api.LoginInfomayi;

import org.json.JSONObject;
import org.junit.Test;

import java.net.ServerSocket;
import java.util.function.BiConsumer;

public class RequestManagerTest extends SdkTestBase {
    /** What a request answered, and on which looper. */
    static class Answer implements RequestCallBack {
        String content, error;
        Looper looper;
        /**
         * volatile, so a write from the answering thread is seen by the waitFor poll.
         */
        volatile boolean done;

        public void onRequestSuccess(String c) {
            content = c;
            looper = Looper.myLooper();
            done = true;
        }

        public void onRequestError(String e) {
            error = e;
            looper = Looper.myLooper();
            done = true;
        }

        /**
         * Timeouts are tagged and record no looper, so the unreachable case can tell a refused
         * connection, which must come through onRequestError, from a timeout.
         */
        public void onRequestTimeout(String e) {
            error = "timeout " + e;
            done = true;
        }

        JSONObject json() throws Exception {
            return new JSONObject(content);
        }
    }

    /** Makes one request through a new RequestManager and waits for its answer. */
    private Answer ask(BiConsumer<RequestManager, Answer> call) {
        Answer a = new Answer();
        call.accept(new RequestManager(activity), a);
        waitFor(() -> a.done);
        return a;
    }

    @Test
    public void answerArrivesOnMainThreadWhileWaitDialogShows() throws Exception {
        Answer a = new Answer();
        // Passing true shows a RyWaitProgressDialog for the request; it is dismissed by the time
        // the answer arrives.
        new RequestManager(activity).getFloatKefuInfo("1", a, true);
        assertTrue(latestDialog() instanceof RyWaitProgressDialog);
        assertTrue(latestDialog().isShowing());
        waitFor(() -> a.done);
        assertSame(Looper.getMainLooper(), a.looper);
        assertTrue(a.json().getBoolean("status"));
        assertFalse(latestDialog().isShowing());
    }

    @Test
    public void refusedAndUnreachableAnswersReachTheCaller() throws Exception {
        // A wrong token is still answered through onRequestSuccess: the refusal is status false in
        // the body, with the expired-session info.
        Answer refused = ask((rm, a) -> rm.getOneUserInfo("nobody", "10001", "wrong", "", a, false));
        assertFalse(refused.json().getBoolean("status"));
        assertEquals("登录信息已过期，请重新登录", refused.json().getString("info"));

        int closed;
        // Binds and then releases an ephemeral port, so nothing is expected to listen there when
        // the proxy connection is tried.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        // the configured server, reached through a proxy on a closed port: nothing answers
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(closed));
        // An empty list stops a local server address from bypassing the proxy, so the request
        // really goes to the closed port.
        System.setProperty("http.nonProxyHosts", "");
        try {
            Answer lost = ask((rm, a) -> rm.getFloatKefuInfo("1", a, false));
            assertNull(lost.content);
            assertFalse(lost.error.startsWith("timeout"));
            assertSame(Looper.getMainLooper(), lost.looper);
        } finally {
            // Cleared in finally so that later tests connect directly again.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            System.clearProperty("http.nonProxyHosts");
        }
    }

    @Test
    public void encryptedPasswordRegistersThenLogsIn() throws Exception {
        // The last eight digits of nanoTime keep the name new on each run; for example,
        // 123456789012345 gives h3u89012345.
        String account = "h3u" + System.nanoTime() % 100000000;
        // Registering sends the password already encrypted with the public key, while login passes
        // the plain text; a wrong password comes back as status false.
        Answer reg = ask((rm, a) -> rm.loginRegist(init(), info(account, OutilTool.encryptByPublic("secret88")),
                a, true, false));
        assertTrue(reg.content, reg.json().getBoolean("status"));
        assertEquals(account, reg.json().getJSONObject("info").getString("account"));

        Answer ok = ask((rm, a) -> rm.loginRequst(init(), info(account, "secret88"), a, true));
        assertTrue(ok.content, ok.json().getBoolean("status"));
        Answer wrong = ask((rm, a) -> rm.loginRequst(init(), info(account, "secret89"), a, true));
        assertFalse(wrong.json().getBoolean("status"));
    }

    private InitBeanmayi init() {
        return new InitBeanmayi(OutilTool.readPropertites(activity, OutilString.CONFIG_FILE), "127.0.0.1");
    }

    /** The params as RyLoginPresenter fills them. */
    private LoginInfomayi info(String name, String pwd) {
        InitBeanmayi init = init();
        LoginInfomayi info = new LoginInfomayi();
        info.putUserName(name);
        info.putpwWord(pwd);
        info.putthisIp(init.getWifiIp());
        info.putgameId(init.getGameid());
        info.putplamId(init.getplatform());
        info.putchannel(init.getchannel());
        info.putareaId(init.getarea());
        info.putPdata(OutilTool.addcommantinfo(activity, init.getWifiIp(), init.getversion()));
        return info;
    }
}
