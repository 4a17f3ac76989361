package com.meltezo.videoearn.helper;

/**
 * Pref keys shared by several classes.
 */
public class Keys {

    /**
     * The guest user id, kept until the user logs in or registers (then bound to the phone).
     */
    public static class TmpUid {
        public static final String tempUid = "tempUid";
    }
}
