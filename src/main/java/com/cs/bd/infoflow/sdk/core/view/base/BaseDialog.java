/*
 * Overrides the layout-id form of setContentView so the id is inflated from the resource context
 * instead of the dialog's own.
 */
package com.cs.bd.infoflow.sdk.core.view.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;

/** A translucent dialog over a proxied screen; its layouts come from the resource context. */
public class BaseDialog extends Dialog {
    private final Context mResContext;

    public BaseDialog(Activity activity, Context resContext) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);
        mResContext = resContext;
    }

    @Override
    public void setContentView(int layoutResID) {
        // No parent is given, so the layout is inflated without a root and set as the whole
        // content.
        setContentView(LayoutInflater.from(mResContext).inflate(layoutResID, null));
    }
}
