/*
 * Reads connectivity from ConnectivityManager on each call; getInstance builds a new object every
 * time, so nothing is cached.
 */
package com.android.base.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The current connection, read when asked.
 */
public class NetworkStatus {

    private final ConnectivityManager manager;

    private NetworkStatus(Context context) {
        manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static NetworkStatus getInstance(Context context) {
        return new NetworkStatus(context);
    }

    public boolean isConnected() {
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives null, which counts as not connected.
        return info != null && info.isConnected();
    }

    public boolean isWifi() {
        NetworkInfo info = manager.getActiveNetworkInfo();
        // Wifi also requires being connected, so a wifi network that is known but not connected
        // returns false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
