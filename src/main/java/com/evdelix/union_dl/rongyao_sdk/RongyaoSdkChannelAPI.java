/*
 * Adapts the ZSwanCore SDK to the SingleSDK channel contract. init() registers one
 * TgPlatFormListener whose callbacks carry the asynchronous results back. Login stores uid and
 * token and answers the callback saved by login(). Logout answers the callback saved by logout(),
 * or otherwise tells the account listener. Exit finishes the activity saved by exit(). buy() sends
 * the uid and token kept from the last successful login, so it depends on a login having completed
 * first.
 */
package com.evdelix.union_dl.rongyao_sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evdelix.union.dl_base.channelapi.ChannelInterface;
import com.evdelix.union.dl_base.channelapi.SingleSDKChannelAPI;
import com.evdelix.union.dl_base.channelapi.bean.DLUserInfo;
import com.evdelix.union.dl_base.interfaces.IAccountActionListener;
import com.evdelix.union.dl_base.interfaces.IDispatcherCb;
import com.evdelix.union.dl_common.utils.JsonMaker;
import com.evdelix.union.dl_common.utils.LogUtil;
import com.lanvadex.msdk.ZSwanCore;
import com.lanvadex.msdk.api.listener.TgPlatFormListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RongyaoSdkChannelAPI extends SingleSDKChannelAPI.SingleSDK {

    /**
     * Set by login() and read by LoginCallback; it is not cleared after use, so every later
     * successful login reports through the most recent callback.
     */
    private IDispatcherCb mLoginCb;
    /**
     * uid and token come from the last successful LoginCallback and stay null until then; buy()
     * sends both with every payment.
     */
    String uid;
    String token;

    @Override
    public void init(final Activity activity, boolean isDebug, final IDispatcherCb cb) {

        // The result handlers for init, login, pay, account change, exit and logout all live in
        // this one listener, which is registered only here.
        ZSwanCore.getInstance().init(activity, "", new TgPlatFormListener() {
            @Override
            public void InitCallback(int i, Bundle bundle) {
                // Each callback treats a code of 1 as success and any other value as failure.
                if (i == 1) {
                    System.out.println("初始化成功");
                    // Init success is reported as 0 and failure as 4. The bundle's "isexit" flag is
                    // not used in deciding either.
                    cb.onFinished(0, null);
                } else {
                    System.out.println("初始化失败");
                    cb.onFinished(4, null);
                }
            }

            @Override
            public void LoginCallback(int i, Bundle bundle) {
                if (i == 1) {
                    // The DLUserInfo is newly built, so its name is whatever the default is; only
                    // uid and token are read from the bundle.
                    DLUserInfo userInfo = new DLUserInfo();
                    uid = bundle.getString("uid");
                    token = bundle.getString("token");

                    // The response carries the channel id from the base class and a false flag. A
                    // login whose code is not 1 sends nothing to mLoginCb.
                    JSONObject result = JsonMaker.makeLoginResponse(uid, userInfo.name, token,
                            mChannelId, false, "");

                    if (mLoginCb != null) {
                        mLoginCb.onFinished(0, result);
                    }
                }
            }

            @Override
            public void payCallback(int i, Bundle bundle) {
                if (i == 1) {
                    System.out.println("支付成功");
                } else {
                    System.out.println("支付失败");
                }
            }

            @Override
            public void ChangeAccountCallback(int i, Bundle bundle) {
                if (i == 1) {
                    System.out.println("切换账号成功");
                } else {
                    System.out.println("切换账号失败");
                }
            }

            @Override
            public void ExitCallback(int i, Bundle bundle) {
                // mActivity is the activity passed to the last exit() call, so this flow depends
                // on exit() having stored it.
                if (i == 1) {
                    destroyGame(mActivity);
                }
            }

            @Override
            public void LoginOutCallback(int i, Bundle bundle) {
                if (i == 1) {
                    // An explicit logout() is answered once through its callback. Any other
                    // logout notifies the account listener from login().
                    if (mLogoutCb != null) {
                        LogUtil.d("UnionRebuild logoutCb");

                        mLogoutCb.onFinished(22,null);
                        mLogoutCb = null;

                    }else if (accountActionListener != null) {
                        LogUtil.d("UnionRebuild accountActionListener");

                        accountActionListener.onAccountLogout();
                    }
                } else {
                    // A failed logout is only logged. mLogoutCb stays set and will answer the next
                    // successful logout.
                    LogUtil.d("注销失败");
                }
            }

        });
    }

    /**
     * Prints and finishes the given activity; it is reached from ExitCallback.
     */
    private void destroyGame(Activity activity) {
            System.out.println("退出成功");
            activity.finish();
    }

    @Override
    public void login(Activity activity, IDispatcherCb cb, IAccountActionListener accountActionListener) {
        // The base login runs first, then the SDK login starts. The result comes back later in
        // LoginCallback.
        super.login(activity, cb, accountActionListener);
        ZSwanCore.getInstance().login(activity);
        mLoginCb = cb;
    }

    private IDispatcherCb mLogoutCb;

    @Override
    public void logout(Activity activity, IDispatcherCb cb) {
        // The callback is stored before zhuxiao() is called so that LoginOutCallback can find it.
        mLogoutCb = cb;
        ZSwanCore.getInstance().zhuxiao(activity);
    }

    @Override
    public boolean switchAccount(Activity activity, IDispatcherCb cb) {
        // The SDK account change starts first, and the base class's return value is passed back
        // unchanged.
        ZSwanCore.getInstance().changeAccount(activity);
        return super.switchAccount(activity, cb);
    }

    @Override
    public void buy(Activity activity, String orderId, String roleId, String roleName, String roleLevel,
                    String serverId, String serverName, String productName, String productID, String payInfo,
                    int productCount, int realPayMoney, String notifyUrl, String extra_info, IDispatcherCb cb) {
        // Builds the string map that the SDK's pay() takes, with numbers turned into text.
        HashMap<String, String> map = new HashMap();
        map.put("gameOrder", orderId);
        map.put("server", serverId);
        // realPayMoney is divided by 100 in integer arithmetic, so 600 becomes "6".
        map.put("money", realPayMoney/100 + "");
        map.put("goodsId", productID);
        // A single item keeps the plain product name. A count of 3 with the name "Gems" becomes
        // "3Gems".
        map.put("goodName", (productCount==1)?productName:(productCount + productName));
        map.put("gooddescribe", payInfo);
        map.put("goodsNum", productCount + "");
        map.put("roleLevel", roleLevel);
        map.put("rolename", roleName);
        map.put("roleid", roleId);
        map.put("serverName", serverName);
        // pext and vipLevel are sent as fixed values, not taken from the arguments.
        map.put("pext", "");
        map.put("vipLevel", "0");

        // These are whatever the last successful login stored, or null if no login has succeeded
        // yet.
        map.put("uid", uid);
        map.put("token", token);

        ZSwanCore.getInstance().pay(activity, map);

    }

    @Override
    public void exit(Activity activity, IDispatcherCb cb) {
        // The activity is kept for ExitCallback, which finishes it once the SDK reports a
        // successful exit.
        mActivity = activity;
        ZSwanCore.getInstance().exitGame(activity);
    }

    public void uploadUserData(Activity context, JSONObject data ) {
        // The base class sees every action, including 4, because it is called before the early
        // return.
        super.uploadUserData(context, data);
        try {
            int action = data.getInt("action");
            // Action 4 is not forwarded to the SDK.
            if (action == 4) {
                return;
            }
            HashMap<String, String> map = new HashMap();
            // A missing key throws JSONException, which is caught below, so no event is sent for
            // that call.
            map.put("serverId", data.getString("serverID"));
            map.put("serverName", data.getString("serverName"));
            map.put("roleid", data.getString("roleID"));
            map.put("rolename", data.getString("roleName"));
            map.put("roleLevel", data.getString("roleLevel"));
            map.put("roleCTime", data.getString("role_create_time"));
            map.put("roleLevelMTime", data.getString("role_update_time"));
            map.put("vip", data.getString("vipLevel"));

            // Action 2 sends createRoleInfo. Action 1 sends enterGameView and then loginServer
            // with the same map. Action 3 sends postRoleLevel. Any other value builds the map but
            // sends nothing.
            if (action == 2) {
                ZSwanCore.getInstance().sendInfoAboutGame("createRoleInfo", map);

            } else if (action == 1) {
                ZSwanCore.getInstance().sendInfoAboutGame("enterGameView",map);
                ZSwanCore.getInstance().sendInfoAboutGame("loginServer", map);

            } else if (action == 3) {
                ZSwanCore.getInstance().sendInfoAboutGame("postRoleLevel", map);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private Activity mActivity;

    /**
     * Empty override, so a user-center request does nothing in this channel.
     */
    @Override
    public void openUserCenter(Activity activity, IDispatcherCb callback) {
    }

    /**
     * Each lifecycle hook calls the base class first and then the matching ZSwanCore method.
     */
    public void onStart(Activity activity) {
        super.onStart(activity);
        ZSwanCore.getInstance().onStart();
    }

    public void onRestart(Activity activity) {
        super.onRestart(activity);
        ZSwanCore.getInstance().onRestart();
    }

    @Override
    public void onResume(Activity context, IDispatcherCb cb) {
        super.onResume(context,cb);
        // Resume and pause reach the SDK only while ChannelInterface.isRequestPermission is true.
        // The other lifecycle hooks here are forwarded unconditionally.
        if (ChannelInterface.isRequestPermission) {
            ZSwanCore.getInstance().onResume();
        }
    }

    @Override
    public void onPause(Activity activity) {
        super.onPause(activity);
        if (ChannelInterface.isRequestPermission) {
            ZSwanCore.getInstance().onPause();
        }
    }

    @Override
    public void onStop(Activity activity) {
        super.onStop(activity);
        ZSwanCore.getInstance().onStop();
    }

    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
        ZSwanCore.getInstance().onDestroy();
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        super.onActivityResult(activity,requestCode,resultCode,data);
        ZSwanCore.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        super.onNewIntent(activity, intent);
        ZSwanCore.getInstance().onNewIntent(intent);
    }

    @Override
    public void onWindowFocusChanged(Activity activity, boolean focus, IDispatcherCb callback) {
        super.onWindowFocusChanged(activity,focus,callback);
        ZSwanCore.getInstance().onWindowFocusChanged(focus);
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(activity,requestCode,permissions,grantResults);
        ZSwanCore.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
