/*
 * FrameLayout acting as a nested scrolling parent whose callbacks each delegate to the inherited
 * implementation inside a try block. Each callback has its own enabled flag. The first Throwable
 * from the inherited call is logged and clears that flag, and from then on the callback does
 * nothing for the life of this instance. Callbacks with a result then return a neutral value:
 * false for start and the two fling callbacks, 0 for the scroll axes.
 */
package com.cs.bd.infoflow.sdk.core.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.NestedScrollingParent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.cs.bd.infoflow.sdk.core.util.LogUtil;

/**
 * Forwards nested scrolling callbacks to the parent implementation and stops calling a callback once it has failed.
 */
public class NestedLayout extends FrameLayout implements NestedScrollingParent {

    /**
     * One flag per callback, all true at the start. No cleared flag is ever set back, so one
     * failure disables only its own callback and leaves the others delegating.
     */
    private boolean acceptScrollEnabled    = true;
    private boolean preScrollEnabled       = true;
    private boolean startScrollEnabled     = true;
    private boolean scrollEnabled          = true;
    private boolean stopScrollEnabled      = true;
    private boolean preFlingEnabled        = true;
    private boolean flingEnabled           = true;
    private boolean scrollAxesEnabled      = true;

    public NestedLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NestedLayout(@NonNull Context context) {
        this(context, null);
    }

    public NestedLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override public void onNestedScrollAccepted(View child, View target, int axes) {
        if (acceptScrollEnabled) {
            try {
                super.onNestedScrollAccepted(child, target, axes);
            } catch (Throwable throwable) {
                LogUtil.d("NestedLayout", "onNestedScrollAccepted->找不到父方法");
                acceptScrollEnabled = false;
            }
        }
    }

    @Override public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        if (preScrollEnabled) {
            try {
                // The inherited handler may write into consumed. When it is skipped or fails,
                // consumed keeps whatever the caller passed in, so this layout takes none of dx or
                // dy.
                super.onNestedPreScroll(target, dx, dy, consumed);
            } catch (Throwable throwable) {
                LogUtil.d("NestedLayout", "onNestedPreScroll->找不到父方法");
                preScrollEnabled = false;
            }
        }
    }

    @Override public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        // Starts at false, so a disabled or failed call declines the nested scroll and the child
        // is told this layout does not take part in it.
        boolean result = false;
        if (startScrollEnabled) {
            try {
                result = super.onStartNestedScroll(child, target, nestedScrollAxes);
            } catch (Throwable throwable) {
                LogUtil.d("NestedLayout", "onStartNestedScroll->找不到父方法");
                startScrollEnabled = false;
            }
        }
        return result;
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        if (scrollEnabled) {
            try {
                super.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
            } catch (Throwable throwable) {
                LogUtil.d("NestedLayout", "onNestedScroll->找不到父方法");
                scrollEnabled = false;
            }
        }
    }

    @Override public void onStopNestedScroll(View target) {
        if (stopScrollEnabled) {
            try {
                super.onStopNestedScroll(target);
            } catch (Throwable throwable) {
                LogUtil.d("NestedLayout", "onStopNestedScroll->找不到父方法");
                stopScrollEnabled = false;
            }
        }
    }

    @Override public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        // False leaves the fling to the child, since this layout has not consumed it.
        boolean result = false;
        if (preFlingEnabled) {
            try {
                result = super.onNestedPreFling(target, velocityX, velocityY);
            } catch (Throwable throwable) {
                LogUtil.d("NestedLayout", "onNestedPreFling->找不到父方法");
                preFlingEnabled = false;
            }
        }
        return result;
    }

    @Override public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        boolean result = false;
        if (flingEnabled) {
            try {
                result = super.onNestedFling(target, velocityX, velocityY, consumed);
            } catch (Throwable throwable) {
                LogUtil.d("NestedLayout", "onNestedFling->找不到父方法");
                flingEnabled = false;
            }
        }
        return result;
    }

    @Override public int getNestedScrollAxes() {
        // 0 reports no axis, the value for a layout that takes part in no nested scroll.
        int result = 0;
        if (scrollAxesEnabled) {
            try {
                result = super.getNestedScrollAxes();
            } catch (Throwable throwable) {
                LogUtil.d("NestedLayout", "getNestedScrollAxes->找不到父方法");
                scrollAxesEnabled = false;
            }
        }
        return result;
    }

}
