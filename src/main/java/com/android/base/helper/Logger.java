package com.android.base.helper;

import android.text.TextUtils;
import android.util.Log;

/**
 * Log lines made of the given parts joined by spaces.
 */
public class Logger {

    private static final String TAG = "base";

    public static void debug(Object... parts) {
        if (DebugHelper.isDebug()) {
            Log.d(TAG, TextUtils.join(" ", parts));
        }
    }

    public static void error(Object... parts) {
        Log.e(TAG, TextUtils.join(" ", parts));
    }
}
