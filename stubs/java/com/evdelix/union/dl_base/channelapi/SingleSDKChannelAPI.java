// Stand-in for the union framework (the host that loads channel adapters): the base class it
// hands every channel. Only the members the channel adapter overrides or calls are here.
package com.evdelix.union.dl_base.channelapi;

import android.app.Activity;
import android.content.Intent;

import com.evdelix.union.dl_base.interfaces.IAccountActionListener;
import com.evdelix.union.dl_base.interfaces.IDispatcherCb;
import com.evdelix.union.dl_common.utils.LogUtil;

import org.json.JSONObject;

public class SingleSDKChannelAPI {

    public abstract static class SingleSDK {
        public String mChannelId = "";
        protected IAccountActionListener accountActionListener;

        public abstract void init(Activity activity, boolean isDebug, IDispatcherCb cb);

        public void login(Activity activity, IDispatcherCb cb, IAccountActionListener accountActionListener) {
            this.accountActionListener = accountActionListener;
        }

        public abstract void logout(Activity activity, IDispatcherCb cb);

        public boolean switchAccount(Activity activity, IDispatcherCb cb) {
            return true;
        }

        public abstract void buy(Activity activity, String orderId, String roleId, String roleName, String roleLevel,
                                 String serverId, String serverName, String productName, String productID, String payInfo,
                                 int productCount, int realPayMoney, String notifyUrl, String extra_info, IDispatcherCb cb);

        public abstract void exit(Activity activity, IDispatcherCb cb);

        public void uploadUserData(Activity activity, JSONObject data) {
            LogUtil.d("uploadUserData " + data);
        }

        public abstract void openUserCenter(Activity activity, IDispatcherCb callback);

        // Lifecycle hooks the host forwards; the host's own part has nothing to do in them.
        public void onStart(Activity activity) {
        }

        public void onRestart(Activity activity) {
        }

        public void onResume(Activity activity, IDispatcherCb cb) {
        }

        public void onPause(Activity activity) {
        }

        public void onStop(Activity activity) {
        }

        public void onDestroy(Activity activity) {
        }

        public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        }

        public void onNewIntent(Activity activity, Intent intent) {
        }

        public void onWindowFocusChanged(Activity activity, boolean focus, IDispatcherCb callback) {
        }

        public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        }
    }
}
