/*
 * Pull-to-refresh header with three looks: idle with the hint hidden, a release hint, and a
 * running frame animation with a refreshing hint. The child views are looked up once inflation
 * finishes, which also puts the view into IDLE. setState therefore works only on an instance
 * inflated from a layout that contains both ids.
 */
package com.cs.bd.infoflow.sdk.core.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cs.bd.infoflow.sdk.core.R;
import com.cs.bd.infoflow.sdk.core.util.LogUtil;

/**
 * 下拉刷新视图
 */
public class DragRefreshView extends FrameLayout implements StatefulView {

    private ImageView refreshImage;
    private TextView  tipText;

    private AnimationDrawable refreshAnimation;

    private StatefulView.ViewState state;

    public DragRefreshView(@NonNull Context context) {
        this(context, null);
    }

    public DragRefreshView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragRefreshView(@NonNull Context context,
            @Nullable AttributeSet attrs,
            @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override protected void onFinishInflate() {
        super.onFinishInflate();
        refreshImage = findViewById(R.id.imageView_infoFlow_drag_refresh);
        tipText = findViewById(R.id.textView_infoFlow_drag_refresh);

        // Throws if the image drawable is not an AnimationDrawable. A missing drawable gives null,
        // and setState then skips start and stop.
        refreshAnimation = (AnimationDrawable) refreshImage.getDrawable();
        LogUtil.d("DragRefreshView", "onFinishInflate-> " + refreshAnimation);
        setState(StatefulView.ViewState.IDLE);
    }

    public StatefulView.ViewState getState() {
        return state;
    }

    /**
     * newState must not be null, because switching on null throws. INVISIBLE in IDLE keeps the
     * hint's space in the layout, so the header keeps its size when the hint reappears.
     */
    public void setState(StatefulView.ViewState newState) {
        state = newState;
        switch (state) {
            case IDLE:
                if (refreshAnimation != null) {
                    refreshAnimation.stop();
                }
                tipText.setVisibility(INVISIBLE);
                break;
            case TIP:
                if (refreshAnimation != null) {
                    refreshAnimation.stop();
                }
                tipText.setVisibility(VISIBLE);
                tipText.setText(R.string.cl_infoflow_release_to_update);
                break;
            case ANIM:
                if (refreshAnimation != null) {
                    refreshAnimation.start();
                }
                tipText.setVisibility(VISIBLE);
                tipText.setText(R.string.cl_infoflow_refreshing);
                break;
            default:
                break;
        }
    }
}
