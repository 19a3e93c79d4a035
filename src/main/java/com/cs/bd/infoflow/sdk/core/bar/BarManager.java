/*
 * Application-wide singleton for the bar style. It owns one BarSettings built on the application
 * context. applySettings asks InfoFlowEdge to refresh so that saved values take effect.
 * openSetting, reached through IBar, starts the bar settings screen. The BarSettings setters do
 * not refresh anything themselves, so a caller changing settings must call applySettings
 * afterwards to see the change.
 */
package com.cs.bd.infoflow.sdk.core.bar;

import android.content.Context;

import com.cs.bd.infoflow.sdk.core.modules.InfoFlowEdge;
import com.cs.bd.infoflow.sdk.core.view.InfoFlowBarSettingActivity;

/**
 * The floating bar entry: its settings, and re-applying them to the edge entry.
 */
public class BarManager implements IBar {

    private static BarManager sInstance;

    private final Context context;
    private final BarSettings settings;

    private BarManager(Context context) {
        this.context = context.getApplicationContext();
        // BarSettings is built once here, so every getBarSettings call returns the same object
        // backed by the same preference file.
        settings = new BarSettings(this.context);
    }

    public static synchronized BarManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new BarManager(context);
        }
        return sInstance;
    }

    public BarSettings getBarSettings() {
        return settings;
    }

    public BarManager getInfoBarManager() {
        return this;
    }

    public void applySettings() {
        InfoFlowEdge.getInstance(context).refresh();
    }

    @Override
    public void openSetting(Context context, int openFrom) {
        InfoFlowBarSettingActivity.startActivity(context, openFrom);
    }
}
