// The example: does the host's part only. It starts the SDK server stand-in, plays a plain Activity
// as the game, creates the channel adapter as the union framework does, calls init and then login,
// and prints each result and which SDK screen is showing. Nobody touches the first-use register
// screen, so after 30 s it registers by itself. Run: mvn -q test -Dtest=ExampleGame
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.evdelix.union.dl_base.channelapi.ChannelInterface;
import com.evdelix.union.dl_base.interfaces.IDispatcherCb;
import com.evdelix.union_dl.rongyao_sdk.RongyaoSdkChannelAPI;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ExampleGame {
    private JSONObject loginResult;

    @Test
    public void run() throws Exception {
        // The server stops in the finally block below, even when a step in between throws.
        SdkServer server = SdkServer.start(8686, false);
        try {
            Activity game = Robolectric.buildActivity(Activity.class).setup().get();
            ChannelInterface.isRequestPermission = true;
            RongyaoSdkChannelAPI channel = new RongyaoSdkChannelAPI();
            channel.init(game, false, (code, data) -> System.out.println("init -> " + code));
            IDispatcherCb loginCb = (code, data) -> {
                System.out.println("login -> " + code + " " + data);
                loginResult = data;
            };
            channel.login(game, loginCb, () -> System.out.println("account logged out"));
            showing();
            // Moves the main looper's clock past the 30 s the register screen waits, so it
            // registers without any tap.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
            // Answers come from worker threads that post back to the main looper, so each round
            // lets them run. The loop gives up after 1000 rounds of 10 ms, about 10 s, if login
            // never answers.
            for (int i = 0; i < 1000 && loginResult == null; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            showing();
            channel.onResume(game, null);
            channel.onPause(game);
            channel.onDestroy(game);
        } finally {
            server.stop();
        }
    }

    private static void showing() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("showing: " + (dialog != null && dialog.isShowing() ? dialog.getClass().getSimpleName() : "nothing"));
    }
}
