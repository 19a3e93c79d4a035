/*
 * A process-wide singleton that reacts to connectivity broadcasts by telling the Unity side
 * whether a network is usable. It sends 106:1 when an available network is active and 106:0
 * otherwise, then sets UnityPlayerActivity.networkChanged. It holds the application context from
 * GameApplication, and UnityPlayerActivity.initSdks registers it on that context once per process.
 */
package com.ralvadex.logoguessing.quiz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ralvadex.logoguessing.quiz.unityevent.UnityEventHandler;

public class NetworkConnectReceiver extends BroadcastReceiver {

    /**
     * Read when the instance is constructed, so GameApplication.onCreate must already have stored
     * the application.
     */
    Context context = GameApplication.getAppContext();
    private static NetworkConnectReceiver instance;
    private ConnectivityManager connectivityManager;
    /** Set once the shared instance is registered, so a later game screen does not register it again. */
    boolean registered;

    private NetworkConnectReceiver() {
        connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static synchronized NetworkConnectReceiver getInstance() {
        if (instance == null) {
            synchronized (NetworkConnectReceiver.class) {
                if (instance == null) {
                    instance = new NetworkConnectReceiver();
                }
            }
        }
        return instance;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        if (action != null && action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {

            if (connectivityManager != null) {
                // getActiveNetworkInfo returns null when no network is active, and that case is
                // reported the same as an unavailable network.
                NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
                if (netInfo != null && netInfo.isAvailable()) {
                    UnityEventHandler.sendResponseToUnity("106:1");
                } else {
                    UnityEventHandler.sendResponseToUnity("106:0");
                }
                // Set on every connectivity broadcast, whether the network came up or went down;
                // UnityPlayerActivity.onResume resets it.
                UnityPlayerActivity.networkChanged = true;
            }
        }
    }
}
