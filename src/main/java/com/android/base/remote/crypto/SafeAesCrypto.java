/*
 * Wraps AES encryption so callers get null instead of an exception: null input returns null at
 * once, and any failure from AesCrypto is printed and gives null.
 */
package com.android.base.remote.crypto;

/**
 *  处理AES的异常
 */
public class SafeAesCrypto {

    public static byte[] encryptSafely(byte[] message, byte[] secret) {
        byte[] result = null;
        if (message == null || secret == null) {
            return result;
        }
        try {
            result = AesCrypto.encrypt(message, secret);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
