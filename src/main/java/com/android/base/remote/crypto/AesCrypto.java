/*
 * Encrypts bytes with AES by wrapping the raw secret as an AES key, creating a Cipher for the
 * requested transformation, putting it in encrypt mode and running it over the whole message in
 * one doFinal call.
 */
package com.android.base.remote.crypto;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加密
 */
public class AesCrypto {

    public static Key toAesKey(byte[] secret) {
        return new SecretKeySpec(secret, "AES");
    }

    public static byte[] encrypt(byte[] message, byte[] secret) throws Exception {
        // The default transformation uses ECB mode with PKCS5 padding, so no IV is passed to init.
        return encrypt(message, secret, "AES/ECB/PKCS5Padding");
    }

    public static byte[] encrypt(byte[] message, byte[] secret, String transformation) throws Exception {
        Key key = toAesKey(secret);
        return encryptWith(message, key, transformation);
    }

    public static byte[] encryptWith(byte[] message, Key key, String transformation) throws Exception {
        Cipher cipher = Cipher.getInstance(transformation);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(message);
    }
}
