import static org.junit.Assert.assertEquals;

import com.evdelix.union.dl_base.interfaces.IDispatcherCb;
import com.evdelix.union_dl.rongyao_sdk.RongyaoSdkChannelAPI;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class RongyaoSdkChannelAPITest extends SdkTestBase {
    private final List<Integer> codes = new ArrayList<>();
    private final IDispatcherCb cb = (code, data) -> codes.add(code);

    @Test
    public void initAnswersZero() {
        new RongyaoSdkChannelAPI().init(activity, false, cb);
        assertEquals(List.of(0), codes);
    }
}
