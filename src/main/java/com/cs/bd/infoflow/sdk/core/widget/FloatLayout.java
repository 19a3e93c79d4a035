/*
 * Floating window view that adds and removes itself through WindowManager and keeps its window
 * parameters in step with screen rotation. attach builds or reuses one LayoutParams object, lets
 * setWinType pick the window type and adds the view; detach removes it. While the view is
 * attached, a configuration-change receiver and every layout pass call checkScreenOrientation.
 * That method reapplies setWinType for the new orientation and pushes the params with
 * updateViewLayout. calcWinX turns an offset from the right screen edge into an x position, using
 * screen sides cached in static fields that all instances share.
 */
package com.cs.bd.infoflow.sdk.core.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.cs.bd.commerce.util.DrawUtils;
import com.cs.bd.commerce.util.Machine;
import com.cs.bd.infoflow.sdk.core.util.FloatWindowUtil;
import com.cs.bd.infoflow.sdk.core.util.LogUtil;

/**
 * 表示一个悬浮窗布局
 */
public class FloatLayout extends FrameLayout {

    /**
     * Shorter and longer sides of the real screen. calcWinX fills them while either is zero, and
     * every instance then reuses them whatever the rotation.
     */
    private static int screenShortSide;
    private static int screenLongSide;

    private WindowManager.LayoutParams winParams;
    private BroadcastReceiver         configReceiver;
    /**
     * Time in milliseconds when the view was last attached to a window, set on each attach.
     */
    protected Long                    attachTime;
    /**
     * Last orientation code from getOrientation; checkScreenOrientation compares against it so it
     * acts only on a real change.
     */
    private   int                     orientation;
    private final WindowManager windowManager;

    public FloatLayout(@NonNull Context context) {
        this(context, null);
    }

    public FloatLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        orientation = getOrientation();
    }

    @Override protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        checkScreenOrientation();
    }

    @Override protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The null check keeps a repeated attach from registering a second receiver.
        // onDetachedFromWindow unregisters it and clears the field, so the next attach registers a
        // new one.
        if (configReceiver == null) {
            configReceiver = new BroadcastReceiver() {
                @Override public void onReceive(Context context, Intent intent) {
                    checkScreenOrientation();
                }
            };
            IntentFilter configFilter = new IntentFilter();
            configFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
            getContext().registerReceiver(configReceiver, configFilter);
        }
        attachTime = System.currentTimeMillis();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        }
    }

    @Override protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (configReceiver != null) {
            getContext().unregisterReceiver(configReceiver);
            configReceiver = null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        }
    }

    private void checkScreenOrientation() {
        int newOrientation = getOrientation();
        if (this.orientation != newOrientation) {
            LogUtil.d("FloatLayout", "checkScreenOrientation: 屏幕状态发生变化");
            this.orientation = newOrientation;
            if (isAttached()) {
                // refresh the window params but keep the current window type
                int currentType = winParams.type;
                // setWinType is protected and can be overridden to adjust params by orientation,
                // so it runs again here. If the update throws, the exception is only logged.
                setWinType(winParams, this.orientation);
                winParams.type = currentType;
                try {
                    windowManager.updateViewLayout(this, winParams);
                    LogUtil.d("FloatLayout", "update: 更新悬浮窗参数成功，winType=" + winParams.type);
                } catch (Throwable e) {
                    LogUtil.d("FloatLayout", "updateWinParams: 更新窗口参数时发生异常");
                }
                LogUtil.d("FloatLayout", "checkScreenOrientation: 刷新状态");
            }
        }
    }

    /**
     * Created lazily once and then reused by every attach, so changes made to it persist across
     * attaches. FLAG_NOT_FOCUSABLE keeps the window from taking key input focus, and gravity TOP
     * measures y from the top edge.
     */
    public WindowManager.LayoutParams getWinParams() {
        if (winParams == null) {
            winParams = new WindowManager.LayoutParams();
            winParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            winParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            winParams.format = PixelFormat.RGBA_8888;
            winParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            if (Machine.IS_HONEYCOMB) {
                winParams.flags |= WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
            }
            winParams.gravity = Gravity.TOP;
        }
        return winParams;
    }

    protected void setWinType(WindowManager.LayoutParams params, int orientation) {
        params.type = FloatWindowUtil.getWindowType(getContext());
    }

    /**
     * Also returns true when addView throws but the view is already shown in a window, as on a
     * repeated attach. Any failure is logged and never rethrown.
     */
    public final boolean attach() {
        WindowManager.LayoutParams params = getWinParams();
        setWinType(params, orientation);
        boolean success = false;
        try {
            windowManager.addView(this, params);
            success = true;
            LogUtil.d("FloatLayout", "attach: 成功添加到界面上,type=" + params.type);
        } catch (Throwable e) {
            LogUtil.e("FloatLayout", "attach: ", e);
        }
        return success || isAttached();
    }

    /**
     * Likewise reports success when removeView fails but the view is no longer attached.
     */
    public final boolean detach() {
        boolean success = false;
        try {
            windowManager.removeView(this);
            success = true;
            LogUtil.d("FloatLayout", "detach: 成功从悬浮窗上移除控件");
        } catch (Throwable e) {
            LogUtil.e("FloatLayout", "detach: ", e);
        }
        return success || !isAttached();
    }

    /**
     * Counts as attached only when the view is shown, holds a window token and has a parent.
     */
    private boolean isAttached() {
        return isShown() && getWindowToken() != null && getParent() != null;
    }

    // 1 when the screen is in landscape, 2 otherwise
    private int getOrientation() {
        DrawUtils.resetDensity(getContext());
        return DrawUtils.isLandScreen() ? 1 : 2;
    }

    /**
     * When isRight is false, winX is returned unchanged. Otherwise winX is read as the gap between
     * the view's right edge and the screen edge. With sides 1080 and 1920, width 200 and winX 50,
     * a landscape orientation gives 1920 - 200 - 50 = 1670 and any other gives 1080 - 200 - 50 =
     * 830.
     */
    protected final int calcWinX(boolean isRight, int width, int winX, int orientation) {
        int calWinX = winX;
        if (isRight) {
            if (screenShortSide == 0 || screenLongSide == 0) {
                DrawUtils.resetDensity(getContext());
                int realHeight = DrawUtils.getRealHeight();
                int realWidth = DrawUtils.getRealWidth();
                screenShortSide = Math.min(realHeight, realWidth);
                screenLongSide = Math.max(realHeight, realWidth);
            }
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                calWinX = screenLongSide - width - winX;
            } else {
                calWinX = screenShortSide - width - winX;
            }
            LogUtil.d("FloatLayout", "calcWinX: 屏幕方向：" + orientation + " x = " + calWinX);
        }
        return calWinX;
    }

}
