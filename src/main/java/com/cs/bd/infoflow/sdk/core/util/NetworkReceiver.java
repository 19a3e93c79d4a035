/*
 * Receiver for connectivity-change broadcasts that calls onNetworkAvailable, a no-op for
 * subclasses to override, whenever NetUtil reports a usable network.
 */
package com.cs.bd.infoflow.sdk.core.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.cs.bd.commerce.util.NetUtil;

public class NetworkReceiver extends BroadcastReceiver {

    private boolean registered;

    public final NetworkReceiver register(Context context){
        // The registered flag turns repeated register or unregister calls into no-ops. This avoids
        // registering twice and the exception thrown when unregistering a receiver that is not
        // registered.
        if (!registered){
            context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            registered = true;
        }
        return this;
    }

    public final void unregister(Context context){
        if (registered){
            context.unregisterReceiver(this);
            registered = false;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (NetUtil.isNetWorkAvailable(context)){
            onNetworkAvailable();
        }
    }

    public void onNetworkAvailable(){}
}
