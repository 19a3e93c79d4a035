/*
 * Each lifecycle callback runs the Activity's own handling first and then the proxy's, so the
 * proxy always sees a set-up activity.
 */
package com.cs.bd.infoflow.sdk.core.view.base;

import android.app.Activity;
import android.os.Bundle;

/** The host activity of an ActivityProxy: forwards its lifecycle and back presses. */
public abstract class AbsProxyActivity extends Activity {

    /**
     * Called on every forwarded event, so it must never return null.
     */
    public abstract ActivityProxy getProxy();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getProxy().onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getProxy().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        getProxy().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        getProxy().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getProxy().onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        getProxy().onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onBackPressed() {
        // The proxy gets the first chance; the default back handling runs only when the proxy
        // returns false.
        if (!getProxy().onBackPressed()) {
            super.onBackPressed();
        }
    }
}
