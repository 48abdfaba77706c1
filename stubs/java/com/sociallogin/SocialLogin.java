// Stand-in for the QQ / WeChat sign-in SDKs (a sign-in service). It refuses unless a test's own call
// to setIdentity gave it an identity; then it answers a Bundle with uid, token and name. Answers
// come later on the main thread, as the real sign-in returns from another app.
package com.sociallogin;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class SocialLogin {
    public interface Callback {
        void onComplete(Bundle user);

        void onError(String message);
    }

    private static Bundle identity;

    /** For tests only: the identity the next sign-ins answer with; null to refuse again. */
    public static void setIdentity(String uid, String token, String name) {
        if (uid == null) {
            identity = null;
            return;
        }
        identity = new Bundle();
        identity.putString("uid", uid);
        identity.putString("token", token);
        identity.putString("name", name);
    }

    /** request holds appId and loginType ("1" WeChat, "2" QQ). */
    public static void login(final Bundle request, final Callback callback) {
        final Bundle user = identity == null ? null : new Bundle(identity);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (user == null || request.getString("appId", "").isEmpty()) {
                    callback.onError("授权失败");
                } else {
                    callback.onComplete(user);
                }
            }
        });
    }
}
