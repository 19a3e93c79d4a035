/*
 * Checks how WebScrollView shares a touch stream with its child. A DOWN and a sub-pixel move stay
 * below the system touch slop and are not intercepted. A vertical move past the slop is
 * intercepted.
 */
package com.cs.bd.infoflow.sdk.core.view.web;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebScrollViewTest {

    @Test
    public void aTapStaysWithTheChildADragPastTheSlopIsTakenOver() {
        Context context = RuntimeEnvironment.getApplication();
        // An anonymous subclass, so the view can be built from a context alone.
        WebScrollView scroll = new WebScrollView(context) {
        };
        int slop = ViewConfiguration.get(context).getScaledTouchSlop();
        assertFalse(scroll.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));
        // Half a pixel of horizontal travel is far below any touch slop, so the child keeps the
        // gesture.
        assertFalse(scroll.onInterceptTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10.5f, 10, 0)));
        // Y goes from 10 to 11 + slop, one pixel beyond the slop measured from the DOWN point, so
        // interception starts.
        assertTrue(scroll.onInterceptTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 10, 11 + slop, 0)));
    }
}
