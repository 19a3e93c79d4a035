/*
 * onAttach must come first, because every delegate below reads mActivity or mResContext and throws
 * NullPointerException before it is called. The lifecycle hooks are empty, so subclasses override
 * only what they need. The window methods pass straight to the host activity.
 */
package com.cs.bd.infoflow.sdk.core.view.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A screen run inside ProxyActivity: it gets the host activity's lifecycle and hands its window
 * calls to the host.
 * @see ProxyActivity
 */
public class ActivityProxy {
    private Activity mActivity;
    /**
     * Kept apart from the host so resources can come from a context other than the activity.
     */
    private Context mResContext;

    public void onAttach(@NonNull Activity activity, @NonNull Context resContext) {
        mActivity = activity;
        mResContext = resContext;
    }

    public void onCreate(@Nullable Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }

    /** @return true when the back press was consumed */
    public boolean onBackPressed() {
        // The default false lets the host run its own back handling.
        return false;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public Context getResContext() {
        return mResContext;
    }

    /**
     * Uses the resource context's application; getApplicationContext below uses the host's
     * application instead.
     */
    public Context getResApplicationContext() {
        return mResContext.getApplicationContext();
    }

    public Context getApplicationContext() {
        return mActivity.getApplicationContext();
    }

    public Intent getIntent() {
        return mActivity.getIntent();
    }

    public void finish() {
        mActivity.finish();
    }

    public <T extends View> T findViewById(int id) {
        // The cast to T is unchecked, so asking for the wrong view type fails with
        // ClassCastException at the caller.
        return mActivity.findViewById(id);
    }

    /**
     * The host activity inflates the layout id, so it is resolved against the activity's
     * resources, not getResContext.
     */
    public void setContentView(int layoutId) {
        mActivity.setContentView(layoutId);
    }

    public void setContentView(View view) {
        mActivity.setContentView(view);
    }

    public void addContentView(View view, ViewGroup.LayoutParams params) {
        mActivity.addContentView(view, params);
    }

    public LayoutInflater getLayoutInflater() {
        return mActivity.getLayoutInflater();
    }
}
