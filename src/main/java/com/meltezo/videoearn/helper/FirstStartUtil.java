/*
 * Records the first-launch time in Pref once; later calls see a nonzero value and leave it
 * unchanged.
 */
package com.meltezo.videoearn.helper;

import com.android.base.helper.Pref;

public class FirstStartUtil {

    public static void markFirstStartTime() {
        long start = Pref.getLong("first_start_time", 0L);
        if (start == 0) {
            Pref.edit().putLong("first_start_time", System.currentTimeMillis()).apply();
        }
    }

}
