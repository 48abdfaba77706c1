/*
 * Popup window that lists saved accounts and is as wide as the display. The constructor inflates
 * the layout by resource name and applies the window settings. It then wires an AccountAdapter
 * whose callback resizes the list and passes the chosen account, or a failure, to the
 * onPopListener. Finally it sizes the list to at most three rows. The listener has to be
 * registered through setOnChageListListener before the adapter reports, because both callback
 * paths call it directly.
 */
package com.bravaRa.view.com;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lanvadex.means.OutilString;
import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.api.AccountAdapter;
import com.lanvadex.msdk.api.UserInfoBean;
import com.lanvadex.msdk.api.listener.ZSResultListener;

import java.util.List;

public class RyAccountWindow extends PopupWindow {
    private boolean clickOutSideClose = true;
    Context context;
    List<UserInfoBean> accountList;
    ListView lv;
    AccountAdapter accountAdapter;
    private onPopListener onpoplistener;

    @SuppressLint("NewApi")
    public RyAccountWindow(Context mContext, List<UserInfoBean> accountList) {

        super(mContext);
        context = mContext;
        this.accountList = accountList;

        View contentView = View.inflate(mContext,
                OutilTool.getIdByName("ry_select_account_popup_dialog", "layout", context.getPackageName(), context), null);

        int w = ((Activity) context).getWindowManager().getDefaultDisplay()
                .getWidth();
        // 非全面屏配置时使用沉浸式布局
        String fullscreen = OutilTool.readPropertites(context,OutilString.CONFIG_FILE).getProperty("isFullscreen","0");
        // isFullscreen defaults to "0" when the key is absent, so the content view gets
        // RyComDialog's immersive flags unless the config file sets another value.
        if ("0".equals(fullscreen)){
            contentView.setSystemUiVisibility(RyComDialog.IMMERSIVE_FLAGS);
        }
        // 设置弹出窗体的View
        setContentView(contentView);
        view = contentView;
        // 设置弹出窗体的宽
        System.out.println(w);
        // The width is the full default display width in pixels; the height wraps the content,
        // which is the list whose height is fixed below.
        setWidth(w);
        // 设置弹出窗体的高
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        setFocusable(true);
        setOutsideTouchable(true);
        // 刷新状态
        update();
        // 实例化一个透明的ColorDrawable
        ColorDrawable dw = new ColorDrawable(0);
        // 点back键和其他地方使其消失
        setBackgroundDrawable(dw);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(OutilTool.getIdByName("ry_AnimationPreview", "style", context.getPackageName(), context));

        lv = (ListView) contentView.findViewById(OutilTool.getIdByName("listaccuont", "id", context.getPackageName(), context));

        // Both adapter outcomes recompute the list height first, so the height follows the
        // adapter's current count, and then notify the popup's listener.
        accountAdapter = new AccountAdapter(context, this, ((Activity) context)
                .getLayoutInflater(), accountList, new ZSResultListener<Bundle>() {

            @Override
            public void onSuccess(Bundle bundle) {
                String nameString = bundle.getString("account");
                String passWordfile = bundle.getString("upwd");
                boolean istemp = bundle.getBoolean("istemp");
                setListViewHeightBasedOnChildren(lv, accountAdapter);
                 onpoplistener.onSucess(nameString, passWordfile, istemp);
            }

            @Override
            public void onFailture(String msg) {
                setListViewHeightBasedOnChildren(lv, accountAdapter);
                 onpoplistener.onFailed();

            }
        });

        lv.setAdapter(accountAdapter);
        accountAdapter.notifyDataSetChanged();
        // Sizing runs after setAdapter because the helper returns early while the ListView has no
        // adapter.
        setListViewHeightBasedOnChildren(lv, accountAdapter);
    }

    public void clickOutSideClose(boolean isClose){
        clickOutSideClose = isClose;
    }

    /**
     * The click listener sits on the root content view, so taps on its area that children don't
     * consume dismiss the popup. The flag is read at click time, so clickOutSideClose can still
     * change the behaviour later.
     */
    public void setClickDismiss() {
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (clickOutSideClose)
                    dismiss();
            }
        });

    }

    private View view;

    public View getView() {
        return view;
    }

    /**
     * Fixes the list height to the summed height of the first three items. Every item is measured,
     * but only indices 0 to 2 add their measured height plus the divider minus 1. With 60 px items
     * and a 1 px divider, five accounts give 3 × 60 = 180 px, so further rows scroll; an empty
     * adapter gives 0.
     */
    public void setListViewHeightBasedOnChildren(ListView listView, AccountAdapter accountAdapter) {
        // 获取listview的adapter
        ListAdapter listAdapter = listView.getAdapter();

        if (listAdapter == null) {
            return;
        } else {
            int totalHeight = 0;
            for (int i = 0; i < listAdapter.getCount(); i++) {
                // 获取listview的每一个item
                View listItem = accountAdapter.getView(i, null, listView);
                // measure(0, 0) passes UNSPECIFIED specs, so each item reports its natural height.
                listItem.measure(0, 0);
                // 只累计前三个item的高度
                if (i < 3) {
                    totalHeight += listItem.getMeasuredHeight()
                            + listView.getDividerHeight() - 1;
                }

            }

            // 获取listview的布局参数
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // 设置高度
            params.height = totalHeight;

            // 设置参数
            listView.setLayoutParams(params);

        }
    }

    public interface onPopListener {
        void onSucess(String account, String passwordfile, boolean istemp);

        void onFailed();

    }

    public void setOnChageListListener(onPopListener onCancelLoginListener) {
        this.onpoplistener = onCancelLoginListener;
    }
}
