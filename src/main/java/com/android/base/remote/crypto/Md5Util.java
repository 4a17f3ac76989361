/*
 * Computes MD5 digests of byte arrays or strings by looking up a MessageDigest by algorithm name
 * and returning its 16-byte result.
 */
package com.android.base.remote.crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 *  MD5摘要
 */
public class Md5Util {

    private static final String TAG = Md5Util.class.getSimpleName();

    public static MessageDigest getDigest(String algorithm) throws NoSuchAlgorithmException {
        return MessageDigest.getInstance(algorithm);
    }

    public static byte[] hashString(String content) {
        // getBytes uses the platform default charset, so the hash of non-ASCII text depends on
        // that charset.
        return md5(content.getBytes());
    }

    public static byte[] md5(byte[] content) {
        byte[] digest = null;
        try {
            MessageDigest md5 = getDigest("MD5");
            md5.update(content);
            digest = md5.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return digest;
    }
}
