/*
 * A proxied settings screen. startActivity builds its host intent and records who opened it, and
 * onCreate fills the window with an InfoFlowSettingView.
 */
package com.cs.bd.infoflow.sdk.core.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cs.bd.infoflow.sdk.core.view.base.BaseInfoflowActivity;

/**
 * The feed's settings screen (floating bar, AdChoices, contact).
 */
public class InfoFlowSettingActivity extends BaseInfoflowActivity {

    public static void startActivity(Context context, String extra, int openFrom) {
        Intent i = newIntent(context, InfoFlowSettingActivity.class);
        // Read back later through BaseInfoflowActivity.getOpenFrom; startActivity adds NEW_TASK
        // when the context is not an activity.
        i.putExtra("open_from", openFrom);
        startActivity(context, i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new InfoFlowSettingView(getActivity()));
    }
}
