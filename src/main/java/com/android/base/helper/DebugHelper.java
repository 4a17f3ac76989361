package com.android.base.helper;

/**
 * The debug switch; Logger prints debug lines only while it is on.
 */
public class DebugHelper {

    private static boolean debug;

    public static void setDebug(boolean debug) {
        DebugHelper.debug = debug;
    }

    public static boolean isDebug() {
        return debug;
    }
}
