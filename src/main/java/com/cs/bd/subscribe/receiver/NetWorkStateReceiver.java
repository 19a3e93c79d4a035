/*
 * Keeps one process-wide broadcast receiver for connectivity changes and hands each connected
 * event to a list of countdown callbacks. addCallback adds a callback and registers the receiver
 * if it is not yet registered. onReceive checks whether any network is connected; if one is, it
 * fires each callback with the current Wi-Fi state and counts down the callback's remaining uses.
 * A callback whose count is used up is dropped on the next connected event, and the receiver
 * unregisters itself whenever the list is empty. Registration and unregistration always go through
 * the context passed to the first getInstance call.
 */
package com.cs.bd.subscribe.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

import com.cs.bd.commerce.util.NetUtil;
import com.cs.bd.subscribe.util.SubscribeLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 网络状态变化广播接收者
 */
public class NetWorkStateReceiver extends BroadcastReceiver {

    /**
     * Comes from the first getInstance call; contexts passed to later calls are ignored.
     */
    private Context mContext;

    private static NetWorkStateReceiver sInstance;

    private List<NetStateCallback> mCallbacks;

    /**
     * Guards against registering twice and against unregistering a receiver that is not
     * registered, which Android rejects with an exception.
     */
    private boolean mReceiverRegistered = false;

    private NetWorkStateReceiver(Context context) {
        mContext = context;
        mCallbacks = new ArrayList<>();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean isConnected = false;
        // On Lollipop and later, any connected network counts; on older versions, only the Wi-Fi
        // and mobile types are checked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            Network[] networks = cm.getAllNetworks();
            for (int i = 0; i < networks.length; i++) {
                NetworkInfo netInfo = cm.getNetworkInfo(networks[i]);
                if (netInfo != null && netInfo.isConnected()) {
                    // 只要有一个连接，网络正常
                    isConnected = true;
                    break;
                }
            }
        } else {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wiFiNetInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobileNetInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if ((wiFiNetInfo != null && wiFiNetInfo.isConnected()) ||
                    (mobileNetInfo != null && mobileNetInfo.isConnected())) {
                isConnected = true;
            }
        }
        // Only connected events use up counts; disconnect broadcasts leave every callback
        // untouched.
        if (isConnected) {
            SubscribeLog.trace();
            boolean isWifiEnable = NetUtil.isWifiEnable(context);
            // An explicit iterator is used so entries can be removed during the loop without a
            // ConcurrentModificationException.
            Iterator<NetStateCallback> it = mCallbacks.iterator();
            while (it.hasNext()) {
                NetStateCallback cb = it.next();
                // With the default count of 3, a callback is called on three connected broadcasts
                // (3→2, 2→1, 1→0) and is removed on the fourth without being called.
                if (cb.count == 0) {
                    it.remove();
                } else {
                    // 直接递减，使剩余次数能够到达0并被移除
                    cb.count = cb.count - 1;
                    cb.onWifiStateChanged(isWifiEnable);
                }
            }
        }
        // Runs after every broadcast, connected or not, so an empty list always stops further
        // broadcasts.
        if (mCallbacks.size() == 0) {
            unregister(mContext);
        }
    }

    /**
     * Double-checked creation, so only the first caller's context is stored.
     */
    public static NetWorkStateReceiver getInstance(Context context) {
        if (sInstance == null) {
            synchronized (NetWorkStateReceiver.class) {
                if (sInstance == null) {
                    sInstance = new NetWorkStateReceiver(context);
                }
            }
        }
        return sInstance;
    }

    private void register(Context context) {
        if (!mReceiverRegistered) {
            SubscribeLog.trace();
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            context.registerReceiver(sInstance, filter);
            mReceiverRegistered = true;
        }
    }

    private void unregister(Context context) {
        if (mReceiverRegistered) {
            SubscribeLog.trace();
            context.unregisterReceiver(sInstance);
            mReceiverRegistered = false;
        }
    }

    /**
     * The same callback may be added more than once; each entry counts down on its own, and
     * removeCallback takes out only one entry per call.
     */
    public final void addCallback(NetStateCallback cb) {
        SubscribeLog.trace();
        mCallbacks.add(cb);
        register(mContext);
    }

    public final void removeCallback(NetStateCallback cb) {
        SubscribeLog.trace();
        mCallbacks.remove(cb);
        if (mCallbacks.size() == 0) {
            unregister(mContext);
        }
    }

    public abstract static class NetStateCallback {
        /**
         * Remaining connected events this callback will receive; it is package-private so the
         * receiver can decrement it.
         */
        int count = 3;

        public final void setCount(int count) {
            // Values of 0 or less are ignored, and the previous count stays.
            if (count > 0) {
                this.count = count;
            }
        }

        public abstract void onWifiStateChanged(boolean newWifiState);
    }
}
