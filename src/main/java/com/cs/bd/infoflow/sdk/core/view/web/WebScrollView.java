/*
 * Lets a ScrollView take a gesture away from its child. Once the finger has moved further than the
 * system touch slop from where it went down, the child is sent a cancel and this view intercepts
 * the rest of the gesture. The fields downX, downY and intercepting carry state between successive
 * calls of onInterceptTouchEvent and onTouchEvent within one gesture.
 */
package com.cs.bd.infoflow.sdk.core.view.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

/**
 * ScrollView that takes over the touch events from its child once the finger has moved further than a threshold.
 */
@SuppressLint("ViewConstructor")
public class WebScrollView extends ScrollView {

	/**
	 * Distance in pixels, scaled for screen density, that a move must exceed before the gesture is
	 * taken over.
	 */
	private float touchSlop;

	private float downX;

	private float downY;

	private boolean intercepting;

	protected WebScrollView(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		boolean intercepted = super.onInterceptTouchEvent(ev);

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			intercepting = false;
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			if (intercepting) {
				intercepting = false;
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (!intercepting) {
				float diffX = downX - ev.getX();
				float diffY = downY - ev.getY();
				// Straight-line distance from the down point: a down at (100,100) and a move to
				// (103,104) give 5, so a slop of 8 does not trigger a takeover.
				double diffDistance = Math.sqrt(diffX * diffX + diffY * diffY);
				if (diffDistance > touchSlop) {
					intercepting = true;
					if (getChildCount() > 0) {
						// cancel the gesture already delivered to the child
						View childView = getChildAt(0);
						// The same event object is rewritten to a cancel, so the child ends its
						// own handling of the gesture.
						ev.setAction(MotionEvent.ACTION_CANCEL);
						childView.dispatchTouchEvent(ev);
					}
				}
			}
			break;
		default:
			break;
		}

		return intercepting || intercepted;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		super.onTouchEvent(ev);
		final int action = ev.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			intercepting = false;
			break;
		default:
			break;
		}

		// Always claims the event so this view keeps receiving the rest of the gesture.
		return true;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
	}


}
