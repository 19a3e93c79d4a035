/*
 * Shows the info-bar settings screen. onCreate inflates the settings view and wires its back
 * action to finish the activity. Every time the screen stops, the settings are applied through the
 * bar manager, so changes take effect whether the user leaves with back or some other way.
 */
package com.cs.bd.infoflow.sdk.core.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cs.bd.infoflow.sdk.core.R;
import com.cs.bd.infoflow.sdk.core.bar.BarManager;
import com.cs.bd.infoflow.sdk.core.bar.BarType;
import com.cs.bd.infoflow.sdk.core.util.LogUtil;
import com.cs.bd.infoflow.sdk.core.view.base.BaseInfoflowActivity;

public class InfoFlowBarSettingActivity extends BaseInfoflowActivity {

    public static final String TAG = "InfoFlowBarSettingActivity";

    public static void startActivity(Context from, int openFrom) {

        Intent i = newIntent(from, InfoFlowBarSettingActivity.class);
        // The caller's open_from value is passed through unchanged.
        i.putExtra("open_from", openFrom);
        startActivity(from, i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogUtil.d(TAG, "realOnCreate-> 进入了 infobarsettingac");
        InfoFlowBarSettingView settingView = (InfoFlowBarSettingView)getLayoutInflater().inflate(R.layout.cl_infoflow_layout_setting_bar, null, false);
        settingView.setBackListener(new OnBackListener() {
            @Override
            public void onBack() {
                InfoFlowBarSettingActivity.this.finish();
            }
        });
        setContentView(settingView);
    }

    @Override
    public void onStop() {
        super.onStop();

        // The cast requires BarType.BAR's implementation to be a BarManager; applySettings runs on
        // each stop, so every visit re-applies the current settings.
        BarManager manager = (BarManager)BarType.BAR.getImpl(getActivity());
        manager.getInfoBarManager().applySettings();
    }
}
