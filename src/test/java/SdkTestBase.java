/*
 * Runs before each Robolectric SDK test and holds the helpers the tests share. Before each test it
 * starts the shared server once per JVM and resets the static uid, token, account, dialog list,
 * real-name limit and unread state that the SDK classes keep between tests. It then builds a fresh
 * activity, and after each test it releases the float view. Subclasses find views by resource
 * name, click them, and use waitFor so that answers posted from background threads reach the main
 * looper.
 */
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lanvadex.core.floatview.view.FloatViewManager;
import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.BaseZHwanCore;
import com.lanvadex.msdk.api.LoginInfomayi;
import com.lanvadex.msdk.api.sdk.ZsPlatform;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/** Shared by the tests: the server stand-in on the configured port, a game activity, waiting. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    /**
     * Static, so one server serves every test class in the JVM; setUpSdk starts it lazily the
     * first time.
     */
    protected static SdkServer server;
    protected Activity activity;

    @Before
    public void setUpSdk() {
        if (server == null) {
            server = SdkServer.start(8686, false);
        }
        // The chained assignment empties uid, token and account together, so no test sees the
        // previous test's session.
        LoginInfomayi.zhognshangUid = LoginInfomayi.zhognshangToken = LoginInfomayi.zhognshangAccount = "";
        ZsPlatform.dialogs.clear();
        ZsPlatform.realNameLimit = 0;
        BaseZHwanCore.unreadCount = 0;
        BaseZHwanCore.isOnClick = false;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDownSdk() {
        FloatViewManager.getFloatManager(activity).releaseFloatView();
    }

    /** Runs the main looper until the condition holds; requests answer on it from other threads. */
    protected void waitFor(BooleanSupplier condition) {
        // Ten-second deadline: each pass drains the main looper, checks the condition, then sleeps
        // 10 ms so other threads can post their answers.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    protected int id(String name) {
        return OutilTool.getIdByName(name, "id", activity);
    }

    protected Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The generic return lets callers assign the result to an EditText or TextView without a cast;
     * a wrong type fails with ClassCastException at the caller.
     */
    protected <T extends View> T view(Dialog dialog, String name) {
        return dialog.findViewById(id(name));
    }

    protected void click(Dialog dialog, String name) {
        // performClick returns false when the view has no click listener, so taps on inert views
        // fail here; the idle then runs whatever the click posted.
        assertTrue(name, view(dialog, name).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the message dialog showing last, once one is showing. */
    protected String message() {
        waitFor(() -> latestDialog() != null && latestDialog().isShowing()
                && latestDialog().findViewById(id("tv_message")) != null);
        return ((TextView) view(latestDialog(), "tv_message")).getText().toString();
    }
}
