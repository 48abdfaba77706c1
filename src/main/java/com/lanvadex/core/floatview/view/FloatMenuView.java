/*
 * A floating icon that lives in its own window and moves by writing x and y into the
 * WindowManager.LayoutParams given through setParams(). onTouchEvent() tells a tap from a drag
 * using an 8-pixel radius. A tap goes to the listener; a drag moves the window with the finger and
 * then snaps it to the nearer side edge with a short animation. A Handler fades the icon 3 seconds
 * after a touch or show by sliding it half off the edge and greying it, and the next touch undoes
 * that. A badge on the side away from the edge shows while BaseZHwanCore.unreadCount is above
 * zero.
 */
package com.lanvadex.core.floatview.view;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanvadex.core.floatview.utils.BarUtils;
import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.BaseZHwanCore;

public class FloatMenuView extends LinearLayout {


    /**
     * Delay before the icon half-hides, counted from the last touch or from showing.
     */
    private static final long FADE_DELAY_TIME_MILLIS = 3000;

    public interface OnFloatClickListener {
        public void onClick(int type);
    }

    private final Context mContext;

    /**
     * inflate() with a root returns that root, so mRootView is this view itself, and its size is
     * the size of the whole floating window.
     */
    private final View mRootView;
    private final View mFloatIconView;
    private ImageView ivRight, ivLeft;

    private int viewWidth;
    private int viewHeight;

    private int screenWidth;
    private int screenHeight;

    private float xInScreen; // 移动时x，y
    private float yInScreen;

    private float xDownInScreen; // 按下时x，y
    private float yDownInScreen;

    private float xInView; // 按下时在view中的x，y
    private float yInView;

    /**
     * Pixels the finger must travel from the press point before the touch counts as a drag rather
     * than a tap.
     */
    private final float MOVE_DISTANCE = 8;

    /**
     * FloatViewManager adds the window with this same params object, so a change here moves the
     * real window once updateViewLayout is called.
     */
    private WindowManager.LayoutParams mParams;
    private WindowManager windowManager;

    /**
     * Created together with the field, so it runs on the looper of the thread that builds the
     * view.
     */
    private Handler mHandler = new FloatMenuHandler();

    /**
     * Which edge the icon sits on. It decides where the fade parks the icon and which badge shows.
     */
    private boolean isOnLeft = true; // 默认放在最左侧
    private boolean isCanClick = true;
    /**
     * isMenuOn blocks dragging and isCanClick blocks taps; onHideFloatMenu() sets both back to
     * their free state.
     */
    private boolean isMenuOn = false;

    private OnFloatClickListener listener;

    private boolean isFullscreen = true;
    public FloatMenuView(Context context, boolean isFullscreen) {
        super(context);
        this.isFullscreen = isFullscreen;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.mContext = context;
        mRootView = LayoutInflater.from(context).inflate(OutilTool.getIdByName( "ry_float_menu", "layout",mContext), this);
        mFloatIconView = mRootView.findViewById(OutilTool.getIdByName( "iv_float_menu","id",mContext));
        ivRight = mRootView.findViewById(OutilTool.getIdByName("iv_float_menu_new_right", "id", mContext));
        ivLeft = mRootView.findViewById(OutilTool.getIdByName("iv_float_menu_new_left", "id", mContext));
        mFloatIconView.setBackgroundResource(OutilTool.getIdByName( "ry_ry_ic_float","drawable",mContext));

        LinearLayout.LayoutParams lp = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mRootView.setLayoutParams(lp);

        // These read the WRAP_CONTENT constants set just above, not measured sizes, so window
        // params built from them also wrap content.
        viewWidth = this.mRootView.getLayoutParams().width;
        viewHeight = this.mRootView.getLayoutParams().height;

        // Read once here and used for all the edge and clamp arithmetic below.
        screenWidth = windowManager.getDefaultDisplay().getWidth();
        screenHeight = windowManager.getDefaultDisplay().getHeight();
        updateUnreadView();
    }

    public void setOnFloatClickListener(OnFloatClickListener listener) {
        this.listener = listener;
    }

    public int getViewWidth() {
        return this.viewWidth;
    }

    public int getViewHeight() {
        return this.viewHeight;
    }

    public void setParams(WindowManager.LayoutParams params) {
        mParams = params;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 手指按下时记录必要数据,纵坐标的值都要减去状态栏高度
                xInView = event.getX();
                yInView = event.getY();
                xDownInScreen = event.getRawX();
                // Raw coordinates are screen-based; y is shifted by the status bar height so it
                // matches the window's y.
                yDownInScreen = event.getRawY() - BarUtils.getStatusBarHeight(isFullscreen);

                xInScreen = event.getRawX();
                yInScreen = event.getRawY() - BarUtils.getStatusBarHeight(isFullscreen);
                // A press first restores a faded icon to full view at its edge and drops any
                // pending fade.
                cancelFadeMenuIcon();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isMenuOn) {
                    xInScreen = event.getRawX();
                    yInScreen = event.getRawY() - BarUtils.getStatusBarHeight(isFullscreen);
                    // 手指移动的时候更新小悬浮窗的位置
                    double deltaMove = Math.sqrt(
                            (xDownInScreen - xInScreen) * (xDownInScreen - xInScreen) + (yDownInScreen - yInScreen) * (yDownInScreen - yInScreen));
                    // The distance is measured from the press point, so jitter of up to 8 px
                    // leaves the window still.
                    if (deltaMove > MOVE_DISTANCE) {
                        updateViewPosition();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // Uses the last position recorded on DOWN or MOVE, not the UP event. A release
                // with no move gives a distance of 0 and counts as a tap.
                double deltaMove = Math.sqrt(
                        (xDownInScreen - xInScreen) * (xDownInScreen - xInScreen) + (yDownInScreen - yInScreen) * (yDownInScreen - yInScreen));
                if (deltaMove <= MOVE_DISTANCE) {
                    xInView = event.getX();
                    yInView = event.getY();
                    float posX = xInScreen - xInView;
                    // For a tap, the side is judged from the window's left edge. With screenWidth
                    // 1080, a left edge at 500 is below 540 and counts as the left side.
                    isOnLeft = posX < screenWidth / 2;

                    onclick();
                    // The badge and the fade follow the tap so that both use the side just
                    // decided.
                    updateUnreadView();
                    startFadeMenuIcon();
                    return true;
                }
                //判断是靠右吸附还是靠左吸附
                int oldX = mParams.x;
                // Snaps to whichever half the window's left edge lies in. With screenWidth 1080
                // and width 120 the split is 480, so x 500 snaps to 960 and x 300 snaps to 0.
                if (mParams.x > (screenWidth - mRootView.getWidth()) / 2) {
                    //靠右吸附
                    mParams.x = screenWidth - mRootView.getWidth();
                    isOnLeft = false;
                } else {
                    //靠左吸附
                    mParams.x = 0;
                    isOnLeft = true;
                }
                // This changes y in mParams only; the animation's layout updates carry it to the
                // window.
                setPost();
                updatePositionAnim(oldX, mParams.x);
                startFadeMenuIcon();
                updateUnreadView();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Keeps the icon off the top and bottom tenths of the screen. With screenHeight 1920 and
     * height 120 the margin is 192, so y 50 becomes 192, and y 1700 (above 1608) is moved up by
     * 192 to 1508.
     */
    private void setPost() {
        int bottomBoundary = screenHeight / 10;
        if(mParams.y < bottomBoundary) {
            mParams.y = bottomBoundary;
            System.out.println("强制下调。。。");
        } else if (mParams.y > screenHeight - bottomBoundary - mRootView.getHeight()) {
            mParams.y = mParams.y - bottomBoundary;
            System.out.println("强制上调。。。");
        }
    }

    private long lastTime = System.currentTimeMillis();

    /**
     * Taps are limited to one per 2000 ms. lastTime starts at construction, so taps in the first
     * two seconds after the view is built are dropped too.
     */
    private void onclick() {
        if (!isCanClick)
            return;

        if (listener != null) {
            long nowTime = System.currentTimeMillis();
            if (nowTime - lastTime > 2000) {
                listener.onClick(FloatViewManager.ONCLICK_FLOATVIEW);
                lastTime = nowTime;
            }
        }
    }

    private void updateViewPosition() {
        // Subtracting the press offset inside the view keeps the grabbed point under the finger.
        mParams.x = (int) (xInScreen - xInView);
        mParams.y = (int) (yInScreen - yInView);
        // In fullscreen, y may not go above the status bar height. In any mode, y may not pass the
        // point where the view would leave the bottom of the screen.
        if (isFullscreen && mParams.y < BarUtils.getStatusBarHeight()) {
            mParams.y = BarUtils.getStatusBarHeight();
        }
        if (mParams.y >= screenHeight - mRootView.getHeight()) {
            mParams.y = screenHeight - mRootView.getHeight();
        }
        windowManager.updateViewLayout(this, mParams);
    }

    /**
     * Animates only x over 200 ms. Each frame writes the value into mParams and pushes it to the
     * window, so a y change made before the call appears on the first frame.
     */
    private void updatePositionAnim(int start, int end) {
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.setDuration(200).start();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mParams.x = (int) animation.getAnimatedValue();
                windowManager.updateViewLayout(mRootView, mParams);
            }
        });
    }

    /**
     * 显示未读信息
     */
    public void updateUnreadView() {
        int count = BaseZHwanCore.unreadCount;
        if (count > 0) {
            // The badge goes on the side facing the screen centre: with the icon on the left edge,
            // the right badge shows.
            ivRight.setVisibility(isOnLeft ? VISIBLE : GONE);
            ivLeft.setVisibility(isOnLeft ? GONE : VISIBLE);
        } else {
            ivRight.setVisibility(GONE);
            ivLeft.setVisibility(GONE);
        }
    }

    private void startFadeMenuIcon() {
        BaseZHwanCore.sendLog("显示startFadeMenuIcon");
        // Message 5 is the fade posted after a touch, message 6 the one posted on show; a touch
        // cancels both in cancelFadeMenuIcon().
        mHandler.sendMessageDelayed(Message.obtain(mHandler, 5),
                FADE_DELAY_TIME_MILLIS);
    }

    /**
     * FloatViewManager calls this just before adding the window, so the fade counts from the show.
     */
    public void startFadeMenuIconOnShow() {
        BaseZHwanCore.sendLog("显示startFadeMenuIconOnShow");
        mHandler.sendMessageDelayed(Message.obtain(mHandler, 6),
                FADE_DELAY_TIME_MILLIS);
    }

    private void cancelFadeMenuIcon() {
        BaseZHwanCore.sendLog("显示cancelFadeMenuIcon");
        // The layout is changed only while the view is attached. A negative x, as left by a fade,
        // snaps back to 0, and any positive x goes to the right edge.
        if (this.getParent() != null) {
            if (mParams.x <= 0) {
                mParams.x = 0;
            } else {
                mParams.x = screenWidth - mRootView.getWidth();
            }
            mFloatIconView.setBackgroundResource(OutilTool.getIdByName( "ry_ry_ic_float","drawable",mContext));
            windowManager.updateViewLayout(this, mParams);
        }
        // Both fade messages are removed whether or not the view is attached.
        mHandler.removeMessages(5);
        mHandler.removeMessages(6);
    }

    /**
     * Cancels the fade before the window is removed, so no queued message is left to move the view
     * afterwards.
     */
    public void release() {
        cancelFadeMenuIcon();
    }

    @SuppressLint("HandlerLeak")
    private class FloatMenuHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            BaseZHwanCore.sendLog("handleMessage=" + msg);
            switch (msg.what) {
                case 5:
                case 6:
                    // 靠边半隐藏并置灰图标
                    if (isOnLeft) {
                        // Half the view is pushed off the screen. With width 120 and screenWidth
                        // 1080, the left side gives x -60 and the right side gives 1020.
                        mParams.x = -mRootView.getWidth() / 2;
                    } else {
                        mParams.x = screenWidth - mRootView.getWidth() / 2;
                    }
                    BaseZHwanCore.sendLog("自动停靠。。。");
                    mFloatIconView.setBackgroundResource(OutilTool.getIdByName("ry_ry_ic_float_grey","drawable",mContext));
                    // If the view has already left the window, the update throws and this fade is
                    // dropped.
                    try {
                        windowManager.updateViewLayout(FloatMenuView.this, mParams);
                    } catch (Exception e) {
                        return;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Restores the normal icon, re-enables taps and drags, and cancels any fade. FloatViewManager
     * calls this before removing the window.
     */
    public void onHideFloatMenu() {
        mFloatIconView.setBackgroundResource(OutilTool.getIdByName("ry_ry_ic_float","drawable",mContext));
        isCanClick = true;
        isMenuOn = false;
        cancelFadeMenuIcon();
    }
}
