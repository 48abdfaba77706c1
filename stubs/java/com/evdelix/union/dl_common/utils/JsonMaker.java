// Stand-in for the union framework's JSON helper: builds the login result from its arguments.
package com.evdelix.union.dl_common.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonMaker {
    public static JSONObject makeLoginResponse(String uid, String name, String token, String channelId,
                                               boolean isGuest, String ext) {
        JSONObject json = new JSONObject();
        try {
            json.put("uid", uid);
            json.put("name", name);
            json.put("token", token);
            json.put("channelId", channelId);
            json.put("isGuest", isGuest);
            json.put("ext", ext);
        } catch (JSONException e) {
            LogUtil.d(e.getMessage());
        }
        return json;
    }
}
