// Stand-in for the union framework's result callback, handed in by the host.
package com.evdelix.union.dl_base.interfaces;

import org.json.JSONObject;

public interface IDispatcherCb {
    void onFinished(int code, JSONObject data);
}
