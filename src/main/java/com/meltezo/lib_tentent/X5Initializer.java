package com.meltezo.lib_tentent;

import android.content.Context;
import android.util.Log;

import com.tencent.smtt.sdk.QbSdk;

/**
 * Starts the X5 web engine; pages fall back to the system WebView until it is ready.
 */
public class X5Initializer {

    public static void init(Context context) {
        QbSdk.initX5Environment(context.getApplicationContext(), new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {
            }

            @Override
            public void onViewInitFinished(boolean isX5) {
                Log.d("X5Initializer", "X5 core ready: " + isX5);
            }
        });
    }
}
