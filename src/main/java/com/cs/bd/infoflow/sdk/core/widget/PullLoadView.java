/*
 * Footer view, revealed below the list, that shows a StatefulView.ViewState through its icon and
 * tip text. onFinishInflate finds the child views, builds the spinner animation and sets IDLE, so
 * setState must not be called before inflation finishes. NestedRecyclerLayout moves it to TIP or
 * IDLE as the footer is revealed, and to ANIM when loading starts.
 */
package com.cs.bd.infoflow.sdk.core.widget;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cs.bd.infoflow.sdk.core.R;

public class PullLoadView extends FrameLayout implements StatefulView {

    private ImageView iconView;
    private TextView tipText;
    private RotateAnimation rotateAnimation;

    private StatefulView.ViewState state;

    public PullLoadView(@NonNull Context context) {
        this(context, null);
    }

    public PullLoadView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullLoadView(@NonNull Context context, @Nullable AttributeSet attrs,
                        @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        iconView = findViewById(R.id.imageView_infoFlow_pull_load);
        tipText = findViewById(R.id.textView_infoFlow_pull_load);
        // Turns the icon a full counter-clockwise circle around its centre once per second at
        // constant speed, repeating until the animation is cleared.
        rotateAnimation = new RotateAnimation(0, -360,
                Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(1000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setFillAfter(true);

        setState(StatefulView.ViewState.IDLE);
    }

    public ViewState getState() {
        return state;
    }

    /**
     * IDLE and TIP stop the spinner. IDLE hides the text, TIP shows the release hint, and ANIM
     * shows the loading text with the icon spinning. A null state is stored and then throws
     * NullPointerException at the switch.
     */
    public void setState(ViewState state) {
        this.state = state;

        switch (state) {
            case IDLE: {
                iconView.clearAnimation();
                tipText.setVisibility(View.INVISIBLE);
            }
            break;
            case TIP: {
                iconView.clearAnimation();
                tipText.setVisibility(View.VISIBLE);
                tipText.setText(R.string.cl_infoflow_release_to_load_more);
            }
            break;
            case ANIM: {
                iconView.startAnimation(rotateAnimation);
                tipText.setVisibility(View.VISIBLE);
                tipText.setText(R.string.cl_infoflow_loading);
            }
            break;
        }
    }
}
