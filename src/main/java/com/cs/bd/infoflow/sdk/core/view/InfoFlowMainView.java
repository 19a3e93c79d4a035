/*
 * Main info-flow screen: after inflation it links the tab layout to the view pager and exposes
 * both through getters. Its settings button opens the settings activity with the hosting
 * activity's open-from value and reports the click.
 */
package com.cs.bd.infoflow.sdk.core.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cs.bd.infoflow.sdk.core.R;
import com.cs.bd.infoflow.sdk.core.stats.InfoflowStats;
import com.cs.bd.infoflow.sdk.core.util.ActivityUtil;
import com.cs.bd.infoflow.sdk.core.util.LogUtil;
import com.cs.bd.infoflow.sdk.core.view.base.BaseInfoflowActivity;

public class InfoFlowMainView extends LinearLayout implements View.OnClickListener {
    private ImageView settingButton;
    private InfoFlowViewPager viewPager;
    private InfoFlowTabLayout tabLayout;

    public InfoFlowTabLayout getTabLayout() {
        return tabLayout;
    }

    public InfoFlowViewPager getViewPager() {
        return viewPager;
    }

    public InfoFlowMainView(Context context) {
        // The constructors chain down to the three-argument one with null attrs and a zero default
        // style.
        this(context, null);
    }

    public InfoFlowMainView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InfoFlowMainView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        settingButton = (ImageView) findViewById(R.id.cl_infoflow_main_setting);
        settingButton.setOnClickListener(this);
        viewPager = (InfoFlowViewPager) findViewById(R.id.cl_infoflow_viewPager);
        tabLayout = (InfoFlowTabLayout) findViewById(R.id.cl_infoflow_tabLayout);
        // The getters return null until inflation finishes and this setup has run.
        tabLayout.setup(viewPager);
    }

    @Override
    public void onClick(View v) {
        LogUtil.d("InfoFlowMainView", "onClick" + v);
        if (v == settingButton) {
            // Open-from is read from the activity hosting this view, so the settings screen
            // receives the same source value.
            int openFrom = BaseInfoflowActivity.getOpenFrom(ActivityUtil.getActivity(this));
            InfoFlowSettingActivity.startActivity(getContext(), null, openFrom);
            InfoflowStats.uploadSettingClick(getContext());
        }
    }
}
