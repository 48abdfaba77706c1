/*
 * Keeps one floating icon, bound to one activity, in a static singleton. showFloatView() builds
 * the FloatMenuView and its window params on first use and adds the view to the activity's window.
 * hideFloatView() removes the view but keeps it for the next show. releaseFloatView() removes it
 * and clears every field, after which getFloatManager() builds a fresh instance. Taps on the icon
 * are relayed to the listener set through setOnFloatClickListener().
 */
package com.lanvadex.core.floatview.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;

import com.lanvadex.msdk.BaseZHwanCore;

import java.security.InvalidParameterException;

public class FloatViewManager implements FloatMenu {

    /**
     * Type code the view passes to the click listener for a tap on the icon.
     */
    public static final int ONCLICK_FLOATVIEW = 1;

    private static FloatViewManager instance;

    private Context mActivity;

    private FloatMenuView mFloatMenuView;
    private WindowManager.LayoutParams mFloatMenuViewParams;
    private WindowManager mWindowManager;

    /**
     * Set only to false, in the constructor, so views are always built in non-fullscreen mode.
     */
    private boolean isFullscreen;
    
    /**
     * volatile, so isShowing() sees the latest value from any thread.
     */
    private volatile boolean isFloatMenuShowing;

    private OnFloatClickListener listener;

    public void setOnFloatClickListener(OnFloatClickListener listener) {
        this.listener = listener;
    }


    /**
     * 检查Context，不是activity context时抛出异常
     */
    public void checkActivityContext(Context context) {
        // null also fails the instanceof test, so both cases throw.
        if (context == null || !(context instanceof Activity)) {
            throw new InvalidParameterException("Context must be activity");
        }
    }


    /**
     * 获取单实例
     */
    public static FloatViewManager getFloatManager(Context context) {
        // The context is used only on the first call, and later contexts are ignored until a
        // release() clears mActivity; the next call then starts over with its own context.
        if (instance == null || instance.mActivity == null) {
            instance = new FloatViewManager(context);
        }
        return instance;
    }

    private FloatViewManager(Context context) {
        // Throws before any field is set, so a bad context leaves the stored instance as it was.
        checkActivityContext(context);
        this.mActivity = context;

        this.isFloatMenuShowing = false;
        this.isFullscreen = false;
        this.mWindowManager = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
    }


    /**
     * 显示悬浮窗
     */
    @Override
    public void showFloatView() {

        // The view and params are built once and reused across hide and show. After a release,
        // mActivity is null and this instance shows nothing.
        if (mActivity != null && (mFloatMenuView == null || mFloatMenuViewParams == null)) {
            BaseZHwanCore.sendLog("显示浮窗01");
            createFloatMenuView(mActivity, isFullscreen);
        }
        if (mActivity != null) {
            BaseZHwanCore.sendLog("显示浮窗11");
            showFloatMenu(mActivity);
        }
        BaseZHwanCore.sendLog("显示浮窗");
    }


    /**
     * 隐藏悬浮窗
     */
    @Override
    public void hideFloatView() {
        // onHideFloatMenu() runs while the view is still attached, so its layout reset takes
        // effect before removal.
        if (mActivity != null && isFloatMenuShowing) {
            mFloatMenuView.onHideFloatMenu();
            if (mFloatMenuView.getParent() != null) {
                mWindowManager.removeView(mFloatMenuView);
            }
            isFloatMenuShowing = false;
        }
    }


    /**
     * 释放悬浮窗
     */
    @Override
    public void releaseFloatView() {
        releaseFloatMenu();
    }

    @Override
    public boolean isShowing() {
        return isFloatMenuShowing;
    }


    /**
     * 创建悬浮窗View
     */
    private void createFloatMenuView(Context context, boolean isFullscreen) {

        mFloatMenuView = new FloatMenuView(context, isFullscreen);

        mFloatMenuViewParams = new WindowManager.LayoutParams();
        // Gravity TOP|LEFT makes x and y offsets from the top-left corner.
        mFloatMenuViewParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        mFloatMenuViewParams.format = PixelFormat.RGBA_8888;
        // Not focusable keeps key input with the activity. Not touch modal lets touches outside
        // the icon reach the activity. No-limits lets x go negative so a faded icon can sit half
        // off the screen.
        mFloatMenuViewParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        mFloatMenuViewParams.gravity = Gravity.TOP | Gravity.LEFT;
        // These are the view's WRAP_CONTENT values, so the window sizes itself to the icon.
        mFloatMenuViewParams.width = mFloatMenuView.getViewWidth();

        mFloatMenuViewParams.height = mFloatMenuView.getViewHeight();
        mFloatMenuViewParams.x = 0;
        // The icon first appears at the left edge, 100 px from the top.
        mFloatMenuViewParams.y = 100;
        mFloatMenuView.setParams(mFloatMenuViewParams);

        // The relay reads the manager's listener on each tap, so a listener set after the view was
        // built still receives clicks.
        mFloatMenuView.setOnFloatClickListener(new FloatMenuView.OnFloatClickListener() {

            @Override
            public void onClick(int type) {
                if (listener != null) {
                    listener.onClick(type);
                }
            }
        });
    }


    /**
     * 显示浮窗View
     */
    synchronized private void showFloatMenu(Context context) {
        // Adds the view only when it is not marked as showing, is not already attached, and the
        // activity is not finishing. The fade is queued first so it counts from the show.
        if (!isFloatMenuShowing && mFloatMenuView.getParent() == null && !((Activity) context).isFinishing()) {
            mFloatMenuView.startFadeMenuIconOnShow();
            mWindowManager.addView(mFloatMenuView, mFloatMenuViewParams);
            isFloatMenuShowing = true;
        }

        // The badge is refreshed on every call, even when the window was already up.
        if (mFloatMenuView != null) {
            mFloatMenuView.updateUnreadView();
        }
    }

    synchronized private void releaseFloatMenu() {
        if (mFloatMenuView != null) {
            // release() cancels the fade while the view is still attached, before removeView runs.
            mFloatMenuView.release();
            if (mWindowManager != null) {
                if (mFloatMenuView.getParent() != null) {
                    mWindowManager.removeView(mFloatMenuView);
                }
            }
        }

        // Everything except the singleton instance is cleared; the next getFloatManager call
        // replaces it with one for its own activity.
        isFloatMenuShowing = false;
        mWindowManager = null;
        mFloatMenuView = null;
        mFloatMenuViewParams = null;
        mActivity = null;
    }

    /**
     * Separate from FloatMenuView.OnFloatClickListener; the relay in createFloatMenuView passes
     * each click from that one to this one.
     */
    public static interface OnFloatClickListener {
        public void onClick(int type);
    }
}
