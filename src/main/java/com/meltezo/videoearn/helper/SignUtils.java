package com.meltezo.videoearn.helper;

import android.util.Base64;

import com.android.base.StringUtils;
import com.android.base.remote.crypto.Md5Util;
import com.android.base.remote.crypto.SafeAesCrypto;
import com.meltezo.videoearn.application.App;

import java.nio.charset.Charset;

/**
 * The base-key token: Base64(AES/ECB/PKCS5("userId:ticket")) under TOKEN_KEY, empty without a user.
 * The update sign: lowercase hex MD5 of "rnd=R&version=V&key=" + SIGN_KEY.
 */
public class SignUtils {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    public static final String TOKEN_KEY = "VideoEarnTokenK1";
    public static final String SIGN_KEY = "VideoEarnSignKey";

    public static String getSignedToken() {
        String userId = App.userId();
        if (StringUtils.isEmpty(userId)) {
            return "";
        }
        String ticket = App.ownerInfo().getTicket();
        String plain = userId + ":" + (ticket == null ? "" : ticket);
        byte[] encrypted = SafeAesCrypto.encryptSafely(plain.getBytes(UTF8), TOKEN_KEY.getBytes(UTF8));
        return encrypted == null ? "" : Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    public static String signParams(String rnd, String version) {
        byte[] digest = Md5Util.hashString("rnd=" + rnd + "&version=" + version + "&key=" + SIGN_KEY);
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
