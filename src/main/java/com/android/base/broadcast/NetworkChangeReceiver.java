package com.android.base.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.base.config.DeviceInfo;
import com.android.base.helper.NetworkStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives connectivity changes: keeps DeviceInfo.offline in step and tells the listeners.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    public interface Listener {
        void onNetworkChanged();
    }

    private static final List<Listener> listeners = new ArrayList<>();

    public static void addListener(Listener listener) {
        listeners.add(listener);
    }

    public static void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        DeviceInfo.offline = !NetworkStatus.getInstance(context).isConnected();
        // A copy, so a listener may remove itself while being told.
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onNetworkChanged();
        }
    }
}
