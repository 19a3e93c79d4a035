/*
 * Walks Context wrapper chains: getBaseContext unwraps to the first Application, Activity or
 * Service, and getActivity searches a view's context chain for its Activity.
 */
package com.cs.bd.infoflow.sdk.core.util;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

public final class ActivityUtil {

    /** Unwraps ContextWrappers, stopping at an Application, Activity or Service. */
    public static Context getBaseContext(Context context) {
        // Stops at those three types or at a wrapper whose base is null, so a non-null input never
        // yields null.
        while (context instanceof ContextWrapper && !(context instanceof Application)
                && !(context instanceof Activity) && !(context instanceof Service)) {
            Context base = ((ContextWrapper) context).getBaseContext();
            if (base == null) {
                break;
            }
            context = base;
        }
        return context;
    }

    public static Application getApplication(Context context) {
        return context == null ? null : (Application) context.getApplicationContext();
    }

    /** The Activity a view lives in, or null. */
    public static Activity getActivity(View view) {
        Context c = view == null ? null : view.getContext();
        // A chain with no Activity, such as one rooted in the Application, reaches a non-wrapper
        // and returns null.
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) {
                return (Activity) c;
            }
            c = ((ContextWrapper) c).getBaseContext();
        }
        return null;
    }

    /** The context dialogs are built on. */
    public static Context getThemedContext(Activity activity) {
        // Returns the activity itself; no theme wrapper is added.
        return activity;
    }
}
