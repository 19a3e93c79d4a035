/*
 * Hosts a RecyclerView between a refresh header laid out above its top and a load footer laid out
 * below its bottom, and reveals either one by scrolling the whole container: a negative scrollY
 * shows the header and a positive scrollY shows the footer. Nested pre-scrolls from the list pick
 * an active edge and move the container. scrollTo clamps the offset to that edge and switches the
 * edge view between IDLE and TIP. A touch release turns TIP into a settle toward refreshing or
 * loading. settle drives an ObjectAnimator on the ScrollY property, which comes back through
 * setScrollY and scrollTo, and applyState then records the state and notifies the refresh
 * listener.
 */
package com.cs.bd.infoflow.sdk.core.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import com.cs.bd.infoflow.sdk.core.R;

public class NestedRecyclerLayout extends NestedLayout {

    /**
     * Int constants 1 to 5 stand for the states; none of them is 0, which settlingTarget uses to
     * mean no target.
     */
    public static final class ScrollState {
        public static final int IDLE = 1;
        public static final int TOUCHING = IDLE + 1;
        public static final int SETTLING = TOUCHING + 1;
        public static final int DRAG_REFRESHING = SETTLING + 1;
        public static final int PULL_LOADING = DRAG_REFRESHING + 1;

        private static final int[] STATES = {
                IDLE, TOUCHING, SETTLING, DRAG_REFRESHING, PULL_LOADING,
        };

        /**
         * Returns a copy, so callers cannot change the shared array.
         */
        public static int[] values() {
            return STATES.clone();
        }

        protected ScrollState() {
            // to prevent instantiation
        }
    }

    private RecyclerView recyclerView;
    DragRefreshView dragRefreshView;
    PullLoadView pullLoadView;

    private boolean dragging;
    /**
     * Edge that scrollTo is allowed to move along; it starts as EDGE_NONE, so scrollTo does
     * nothing until onNestedPreScroll or settle picks an edge, and after that it stays until
     * another edge is chosen.
     */
    private int activeEdge = EDGE_NONE;
    /**
     * Holds one ScrollState constant and gates nested scrolling, flinging and settling.
     */
    private int state = ScrollState.IDLE;

    private static final int EDGE_NONE = 0;
    private static final int EDGE_TOP = EDGE_NONE + 1;
    private static final int EDGE_BOTTOM = EDGE_TOP + 1;

    private int dragStartOffset = Integer.MIN_VALUE;
    private int pullStartOffset = Integer.MIN_VALUE;

    private OverScroller scroller;
    private ObjectAnimator animator;
    /**
     * Target state of the running slide while state is SETTLING, or 0 when none is pending; settle
     * compares against it so that a repeated settle to the same target keeps the running animator.
     */
    int settlingTarget;

    public NestedRecyclerLayout(@NonNull Context context) {
        this(context, null);
    }

    public NestedRecyclerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NestedRecyclerLayout(@NonNull Context context, @Nullable AttributeSet attrs,
                                int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        recyclerView = findViewById(R.id.recyclerView_infoFlow);
        dragRefreshView = findViewById(R.id.dragRefreshView_infoFlow);
        pullLoadView = findViewById(R.id.pullLoadView_infoFlow);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        final int height = b - t;

        // The header sits entirely above the container's top and the footer entirely below its
        // bottom, so both are hidden at scrollY 0 and only a scroll offset brings them into view.
        dragRefreshView.layout(0, -dragRefreshView.getMeasuredHeight(), dragRefreshView.getMeasuredWidth(), 0);
        recyclerView.layout(0, 0, r - l, height);
        pullLoadView.layout(0, height, pullLoadView.getMeasuredWidth(), pullLoadView.getMeasuredHeight() + height);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The state is updated before the event is passed on to super, so it reflects the touch
        // before the children see it.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                dragging = false;
                // On release, the edge view's state decides the outcome: TIP starts refreshing or
                // loading, ANIM leaves a running refresh or load in place, and anything else
                // slides back to 0.
                if (activeEdge == EDGE_TOP) {
                    StatefulView.ViewState viewState = dragRefreshView.getState();
                    switch (viewState) {
                        case ANIM:
                            break;
                        case TIP:
                            settle(ScrollState.DRAG_REFRESHING, 0, false);
                            break;
                        case IDLE:
                        default:
                            settleToIdle();
                            break;
                    }
                } else if (activeEdge == EDGE_BOTTOM) {
                    StatefulView.ViewState viewState = pullLoadView.getState();
                    switch (viewState) {
                        case ANIM:
                            break;
                        case TIP:
                            settle(ScrollState.PULL_LOADING, 0, false);
                            break;
                        case IDLE:
                        default:
                            settleToIdle();
                            break;
                    }
                }
            }
            break;
            case MotionEvent.ACTION_DOWN: {
                dragging = true;
                // TOUCHING, like IDLE, lets onNestedPreScroll and onNestedPreFling act normally.
                state = ScrollState.TOUCHING;
            }
            break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void setScrollY(int value) {
        // Routing through scrollTo makes the animator's ScrollY property, and any other caller, go
        // through the edge clamping and the edge view state updates.
        scrollTo(0, value);
    }

    @Override
    public void scrollTo(int targetX, int targetY) {
        // With EDGE_NONE neither branch runs and the offset stays where it is.
        if (activeEdge == EDGE_TOP) {
            // The top edge range is from minus the header height to 0.
            if (0 < targetY) {
                targetY = 0;
            } else if (-dragRefreshView.getHeight() > targetY) {
                targetY = -dragRefreshView.getHeight();
            }
            if (targetY != getScrollY()) {
                super.scrollTo(targetX, targetY);
                final int dy = -targetY;
                if (dragStartOffset == Integer.MIN_VALUE) {
                    dragStartOffset = dy;
                }
                // Fraction of the header revealed: for a 100 px header, targetY -80 gives 0.8,
                // which is at least 0.7 and shows TIP, while -50 gives 0.5 and IDLE.
                float fraction = (float) dy / dragRefreshView.getHeight();
                if (fraction == 0) {
                    dragRefreshView.setState(StatefulView.ViewState.IDLE);
                } else if (fraction < 0.7F) {
                    dragRefreshView.setState(StatefulView.ViewState.IDLE);
                } else if (fraction >= 0.7F) {
                    dragRefreshView.setState(StatefulView.ViewState.TIP);
                }
            }
        } else if (activeEdge == EDGE_BOTTOM) {
            // The bottom edge range is from 0 to the footer height.
            if (targetY > pullLoadView.getHeight()) {
                targetY = pullLoadView.getHeight();
            } else if (targetY < 0) {
                targetY = 0;
            }
            if (targetY != getScrollY()) {
                super.scrollTo(targetX, targetY);
                final int hiddenHeight = pullLoadView.getHeight() - targetY;
                if (pullStartOffset == Integer.MIN_VALUE) {
                    pullStartOffset = hiddenHeight;
                }
                // Fraction of the footer still hidden: for a 100 px footer, targetY 75 leaves 25
                // hidden, and 0.25 is not above 0.3, so TIP; targetY 50 leaves 0.5 and IDLE.
                float fraction = (float) hiddenHeight / pullLoadView.getHeight();
                if (fraction >= 1.0F) {
                    pullLoadView.setState(StatefulView.ViewState.IDLE);
                } else if (fraction > 0.3F) {
                    pullLoadView.setState(StatefulView.ViewState.IDLE);
                } else {
                    pullLoadView.setState(StatefulView.ViewState.TIP);
                }
            }
        }
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        super.onNestedPreScroll(target, dx, dy, consumed);
        // Outside IDLE and TOUCHING, the else branch swallows all of dy, so the list cannot scroll
        // during a slide, refresh or load.
        if (state == ScrollState.IDLE || state == ScrollState.TOUCHING) {
            final int y = getScrollY();
            // Pulling down (dy < 0) at the list's top while the header is not fully out claims the
            // top edge; dy > 0 with y < 0 pushes a partly shown header back.
            final boolean topEdgeAvailable = dy < 0 && !ViewCompat.canScrollVertically(target, -1)
                    && y >= -dragRefreshView.getHeight();
            final boolean topEdgeInvolved = dy > 0 && y < 0;

            // The bottom edge is claimed by pushing up at the list's end while the footer is not
            // fully shown, or by pulling down while the footer is partly shown.
            final boolean bottomEdgeInvolved =
                    (dy > 0 && !ViewCompat.canScrollVertically(target, 1) && y < pullLoadView.getHeight())
                            || (dy < 0 && (y > 0));

            // The top edge wins when both apply. activeEdge is set before scrolling because
            // scrollTo moves only along the active edge, and the full dy is reported as consumed
            // even where scrollTo clamps it.
            if (topEdgeInvolved || topEdgeAvailable) {
                activeEdge = EDGE_TOP;
                super.scrollBy(0, dy);
                consumed[1] += dy;
            } else if (bottomEdgeInvolved) {
                activeEdge = EDGE_BOTTOM;
                super.scrollBy(0, dy);
                consumed[1] += dy;
            }
        } else {
            consumed[1] += dy;
        }
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        super.onStartNestedScroll(child, target, nestedScrollAxes);
        // Only vertical nested scrolls are accepted.
        return (nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        // disable flinging on non-idle and non-touching states.
        if (state == ScrollState.IDLE || state == ScrollState.TOUCHING) {
            return super.onNestedPreFling(target, velocityX, velocityY);
        } else {
            return true;
        }
    }

    @Override
    public int getNestedScrollAxes() {
        return 0;
    }

    @Override
    public void computeScroll() {
        // The scroller is created lazily on the first frame; while it reports an unfinished
        // scroll, each position goes through scrollTo and invalidate asks for another frame.
        if (scroller == null) {
            scroller = new OverScroller(getContext());
        }
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            scrollTo(0, y);
            invalidate();
        }
    }

    private void settleToIdle() {
        settle(ScrollState.IDLE, 0, false);
    }

    /**
     * The only route that can pass a positive delay, which settle accepts solely with IDLE and
     * which enables the load-more notifications.
     */
    public final void returnToIdle(int delay) {
        settle(ScrollState.IDLE, delay, false);
    }

    public interface OnLoadMoreListener {
        void onLoadMore(int head, boolean userAction);
    }

    /**
     * Notified around a delayed return to IDLE; see settle.
     */
    OnLoadMoreListener loadMoreListener;

    /**
     * Passes userAction true, which makes applyState report 2 to onRefresh instead of 1.
     */
    public final NestedRecyclerLayout animateToState(final int state) {
        return settle(state, 0, true);
    }

    private NestedRecyclerLayout settle(final int state, final int delay,
                                        final boolean userAction) {
        // SETTLING and TOUCHING are never valid targets, and a positive delay is allowed only when
        // going to IDLE.
        if (state == ScrollState.SETTLING || state == ScrollState.TOUCHING
                || (state != ScrollState.IDLE && delay > 0)) {
            throw new IllegalArgumentException();
        }
        // Asking for the current state does nothing.
        if (this.state != state) {
            // loadMore selects the delayed path: for example, returnToIdle(200) with a listener
            // set calls onLoadMore(200, true) before the slide and onLoadMore(200, false) 1500 ms
            // after it ends.
            final boolean loadMore = ScrollState.IDLE == state && delay > 0 && loadMoreListener != null;
            final int newScrollY;
            if (state == ScrollState.IDLE) {
                newScrollY = 0;
            } else if (state == ScrollState.DRAG_REFRESHING) {
                newScrollY = -dragRefreshView.getHeight();
                activeEdge = EDGE_TOP; // scrollTo moves only along an active edge
            } else if (state == ScrollState.PULL_LOADING) {
                newScrollY = pullLoadView.getHeight();
                activeEdge = EDGE_BOTTOM;
            } else {
                throw new IllegalStateException();
            }
            final int oldScrollY = getScrollY();
            // Already at the target offset: any running slide is stopped and the state is applied
            // at once, with no load-more notification.
            if (newScrollY == oldScrollY) {
                if (animator != null) {
                    animator.cancel();
                    animator = null;
                }
                scrollTo(0, newScrollY);
                applyState(state, userAction);
            } else if (this.state != ScrollState.SETTLING || settlingTarget != state) {
                if (animator != null) {
                    // Cancelling also runs the old listener's onAnimationEnd, which then applies
                    // no state; SETTLING is set afterwards.
                    animator.cancel();
                    animator = null;
                }
                this.state = ScrollState.SETTLING;
                this.settlingTarget = state;
                animator = ObjectAnimator.ofInt(this, "ScrollY",
                        oldScrollY, newScrollY);
                animator.addListener(new SimpleAnimatorListener() {
                    private boolean cancelled;

                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        // Both edge views are hidden during a slide back to 0 and made visible
                        // again when it ends or is cancelled.
                        if (ScrollState.IDLE == state) {
                            dragRefreshView.setVisibility(View.INVISIBLE);
                            pullLoadView.setVisibility(View.INVISIBLE);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        super.onAnimationCancel(animation);
                        cancelled = true;
                        // Clearing the target lets a later settle to the same state start a new
                        // slide.
                        settlingTarget = 0;
                        dragRefreshView.setVisibility(View.VISIBLE);
                        pullLoadView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // A cancelled slide leaves the state to the settle that cancelled it.
                        if (!loadMore) {
                            if (!cancelled) {
                                settlingTarget = 0;
                                applyState(state, userAction);
                            }
                            dragRefreshView.setVisibility(View.VISIBLE);
                            pullLoadView.setVisibility(View.VISIBLE);
                        } else {
                            if (delay > 0) {
                                // Waits 1500 ms after the slide, then notifies again with
                                // userAction false and, unless the slide was cancelled, applies
                                // IDLE. The delay value is passed as head.
                                postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        loadMoreListener.onLoadMore(delay, false);
                                        if (!cancelled) {
                                            settlingTarget = 0;
                                            applyState(ScrollState.IDLE, false);
                                        }
                                        dragRefreshView.setVisibility(View.VISIBLE);
                                        pullLoadView.setVisibility(View.VISIBLE);
                                    }
                                }, 1500);
                            } else {
                                throw new IllegalStateException();
                            }
                        }
                    }
                });

                if (loadMore) {
                    loadMoreListener.onLoadMore(delay, true);
                }

                animator.start();
            }
        }
        return this;
    }

    public final NestedRecyclerLayout setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
        return this;
    }

    private PageListener refreshListener;

    public final NestedRecyclerLayout setRefreshListener(PageListener listener) {
        refreshListener = listener;
        return this;
    }

    /**
     * Records the new state. Only when a refresh listener is set does it report a refresh (2 for
     * animateToState, 1 otherwise) or a load, and put the matching edge view into ANIM; IDLE
     * notifies nobody.
     */
    final void applyState(int state, boolean userAction) {
        this.state = state;
        if (refreshListener != null) {
            if (state == ScrollState.DRAG_REFRESHING) {
                refreshListener.onRefresh(userAction ? 2 : 1);
                dragRefreshView.setState(StatefulView.ViewState.ANIM);
            } else if (state == ScrollState.PULL_LOADING) {
                refreshListener.onLoadMore();
                pullLoadView.setState(StatefulView.ViewState.ANIM);
            }
        }
    }
}
