package com.android.base;

import java.io.Closeable;
import java.io.IOException;

public class IoUtils {

    /**
     * Closes a stream that may be null, ignoring any error.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
