/*
 * Static helpers build and start the ProxyActivity intent that hosts a proxy class and read back
 * the open_from extra. The instance checks read that extra from the hosting intent.
 */
package com.cs.bd.infoflow.sdk.core.view.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Base of the SDK's screens. "open_from" says who opened one: 0 other, 1 the host client,
 * 2 a notification.
 */
public abstract class BaseInfoflowActivity extends ActivityProxy {
    public static final String KEY_OPEN_FROM = "open_from";

    public static Intent newIntent(Context context, Class<? extends ActivityProxy> proxyClass) {
        Intent intent = ProxyActivity.createIntent(context, proxyClass);
        // Starting from a non-activity context, such as the application, needs NEW_TASK or
        // startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    public static void startActivity(Context context, Intent intent) {
        // Same check as in newIntent; adding the flag twice is harmless, so intents from either
        // path can be passed here.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static int getOpenFrom(Intent intent) {
        // A missing extra or a null intent gives 0, the "other" source.
        return intent == null ? 0 : intent.getIntExtra(KEY_OPEN_FROM, 0);
    }

    /** The open_from of the activity behind a context; 0 when it is none. */
    public static int getOpenFrom(Context context) {
        return context instanceof Activity ? getOpenFrom(((Activity) context).getIntent()) : 0;
    }

    public boolean isFromClient() {
        return getOpenFrom(getIntent()) == 1;
    }

    public boolean isFromNoti() {
        return getOpenFrom(getIntent()) == 2;
    }
}
