package com.android.base.application;

import android.app.Application;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.android.base.broadcast.NetworkChangeReceiver;
import com.android.base.config.DeviceInfo;
import com.android.base.remote.HttpRequests;

/**
 * Sets up the base library (device facts, network queue, connectivity receiver), then the app's
 * own initialize(). Pref reads instance() when used, so it needs no setup.
 */
public abstract class BaseApp extends Application {

    private static BaseApp instance;

    public static BaseApp instance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        DeviceInfo.init(this);
        HttpRequests.init(this);
        registerReceiver(new NetworkChangeReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        initialize();
    }

    @Override
    public void onTerminate() {
        release();
        super.onTerminate();
    }

    protected abstract void initialize();

    protected abstract void release();
}
