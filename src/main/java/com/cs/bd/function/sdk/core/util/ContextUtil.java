/*
 * Resolves an Android Context to an Application, Activity or Service, finds the Activity behind a
 * Context or View, reads that Activity's launch Intent, and looks up an app's first-install time.
 * The View overloads walk up the parent chain and reuse the Context overload, and both Intent
 * helpers build on those Activity lookups. The install-time methods are instance methods, unlike
 * the rest, so they need a ContextUtil object; lookup failures are logged through LogUtils.d and
 * become -1.
 */
package com.cs.bd.function.sdk.core.util;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewParent;

public class ContextUtil {
    /**
     * Passed to LogUtils.d, which prints it as the "[ContextHelper]: " prefix of the message.
     */
    public static final String TAG = "ContextHelper";

    /**
     * 获取可靠 Context
     */
    @Nullable
    public static Context getHostContext(Context context) {
        Context realContext = null;
        if (context instanceof Application) {
            realContext = context;
        } else if (context instanceof Activity) {
            realContext = context;
        } else if (context instanceof Service) {
            realContext = context;
        }

        // Unwraps only one ContextWrapper level: a ContextThemeWrapper around an Activity yields
        // the Activity, but a wrapper around that wrapper yields null, as does a null context.
        if (realContext == null && context instanceof ContextWrapper) {
            Context baseContext = ((ContextWrapper) context).getBaseContext();
            if (baseContext instanceof Application) {
                realContext = baseContext;
            } else if (baseContext instanceof Activity) {
                realContext = baseContext;
            } else if (baseContext instanceof Service) {
                realContext = baseContext;
            }
        }
        return realContext;
    }

    /**
     * 若 context 为 Activity 则返回它，否则返回 null
     */
    public static Activity getActivity(Context context) {
        // Matches only a direct Activity instance and does no unwrapping, so a wrapped Activity
        // context gives null here.
        if (context instanceof Activity) {
            return (Activity) context;
        }
        return null;
    }

    /**
     * 沿 View 层级向上查找所属的 Activity
     */
    @Nullable
    public static Activity getActivity(View view) {
        View currentView = view;
        Activity activity = null;
        // Stops at the first view whose own context is an Activity; when a parent is not a View
        // (the root) or the view is null, the loop ends with null.
        while (currentView != null) {
            activity = getActivity(currentView.getContext());
            if (activity != null) {
                break;
            }
            ViewParent parent = currentView.getParent();
            currentView = parent instanceof View ? (View) parent : null;
        }
        return activity;
    }

    /**
     * 获取 Activity 中的 Intent
     */
    @Nullable
    public static Intent getIntent(Context context) {
        Activity activity = getActivity(context);
        return activity != null ? activity.getIntent() : null;
    }

    /**
     * 获取 Activity 中的 Intent
     */
    @Nullable
    public static Intent getIntent(View view) {
        Activity activity = getActivity(view);
        return activity != null ? activity.getIntent() : null;
    }

    /**
     * 获取应用的 Install Time，如果获取失败，则返回 -1
     */
    public long getAppInstallTime(Context context) {
        // Uses the calling app's own package name.
        return getAppInstallTime(context, context.getPackageName());
    }

    /**
     * 获取应用的 Install Time，如果获取失败，则返回 -1
     */
    public long getAppInstallTime(Context context, String pkgName) {
        PackageInfo packageInfo;
        PackageManager packageManager = context.getPackageManager();
        try {
            // Any Throwable is caught here, including an unknown package name, so callers only
            // ever see -1 for failure.
            packageInfo = packageManager.getPackageInfo(pkgName, 0);
        } catch (Throwable e) {
            LogUtils.d(TAG, "getAppInstallTime: 查询应用安装时间失败", e);
            return -1;
        }
        // firstInstallTime is in milliseconds since the epoch.
        return packageInfo.firstInstallTime;
    }
}
