/*
 * Provides two helpers for the share code: loading a bitmap from the app's assets, and checking
 * whether a given activity resolves. The four install checks each build a fixed package and
 * activity pair and pass it to isActivityAvailable. So they report whether that exact activity
 * exists, not just whether the package is present.
 */
package com.meltezo.videoearn.helper;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.meltezo.videoearn.application.App;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class ShareAppUtil {

    public static Bitmap loadAssetBitmap(String name) {
        // Returns null when the asset can't be opened or decoded. The stream is closed in finally
        // either way, and a close failure is only printed.
        InputStream res = null;
        Bitmap bitmap = null;
        try {
            res = App.instance().getResources().getAssets().open(name);
            bitmap = BitmapFactory.decodeStream(res);
        } catch (IOException e) {
            e.printStackTrace();
        } finally{
            if(res != null){
                try {
                    res.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    public static boolean isActivityAvailable(ComponentName component) {
        Intent intent = new Intent();
        intent.setComponent(component);
        // An intent with only an explicit component matches just that activity; flags 0 adds no
        // extra filtering.
        List<ResolveInfo> list = App.instance().getPackageManager().queryIntentActivities(intent, 0);
        return list.size() > 0;
    }

    public static boolean isWechatInstalled() {
        ComponentName component = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
        return isActivityAvailable(component);
    }

    public static boolean isQqInstalled() {
        ComponentName component = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
        return isActivityAvailable(component);
    }

    public static boolean isQqBrowserInstalled() {
        ComponentName component = new ComponentName("com.tencent.mtt", "com.tencent.mtt.MainActivity");
        return isActivityAvailable(component);
    }

    public static boolean isQqDownloaderInstalled() {
        ComponentName component = new ComponentName("com.tencent.android.qqdownloader", "com.tencent.pangu.link.SplashActivity");
        return isActivityAvailable(component);
    }

}
