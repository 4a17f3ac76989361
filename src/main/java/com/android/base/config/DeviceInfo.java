package com.android.base.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.android.base.helper.NetworkStatus;

/**
 * Facts about the app and the device, read once at start; offline follows the connection.
 */
public class DeviceInfo {

    public static String versionName;
    /** The download channel: meta-data "CHANNEL" of the application, "official" without it. */
    public static String channel = "official";
    /** The IMEI, or the Android id where the IMEI can't be read. */
    public static String deviceId = "";
    public static boolean offline;

    public static void init(Context context) {
        PackageManager manager = context.getPackageManager();
        try {
            versionName = manager.getPackageInfo(context.getPackageName(), 0).versionName;
            ApplicationInfo info = manager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get("CHANNEL") != null) {
                channel = String.valueOf(info.metaData.get("CHANNEL"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String id = null;
        try {
            id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (Exception e) {
            // no READ_PHONE_STATE, or not allowed on this system
        }
        if (id == null) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        deviceId = id == null ? "" : id;
        offline = !NetworkStatus.getInstance(context).isConnected();
    }
}
