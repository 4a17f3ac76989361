// Stand-in for the GDT ad SDK's native ad (com.qq.e.ads.nativ.NativeADDataRef; the SDK is not served).
// Ad n of a placement: every second one (odd n) promotes an app, whose click downloads the app on a
// clock (status 4, progress to 100, then 8 = ready to install; a click then installs it: 1); another
// ad's click opens its landing page in a browser.
package com.qq.e.ads.nativ;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.View;

import com.meltezo.interfaces.gdt.INativeADDataRef;

public class NativeADDataRef implements INativeADDataRef {

    public static final long DOWNLOAD_MILLIS = 5000;

    private final String posId;
    private final int index;
    private int status;
    private long downloadStart;

    NativeADDataRef(String posId, int index) {
        this.posId = posId;
        this.index = index;
    }

    @Override
    public String getTitle() {
        return (isAPP() ? "应用推荐 " : "广告 ") + posId + "-" + index;
    }

    @Override
    public String getDesc() {
        return "广告位 " + posId + " 的第 " + (index + 1) + " 条广告";
    }

    @Override
    public String getIconUrl() {
        return "http://ads.example/icon/" + posId + "/" + index + ".png";
    }

    @Override
    public String getImgUrl() {
        return "http://ads.example/img/" + posId + "/" + index + ".png";
    }

    public String getLandingUrl() {
        return "http://ads.example/landing/" + posId + "/" + index;
    }

    @Override
    public boolean isAPP() {
        return index % 2 == 1;
    }

    @Override
    public int getAPPStatus() {
        if (status == 4 && getProgress() >= 100) status = 8;
        return status;
    }

    @Override
    public int getProgress() {
        if (status == 0) return 0;
        if (status != 4) return 100;
        return (int) Math.min(100, (SystemClock.uptimeMillis() - downloadStart) * 100 / DOWNLOAD_MILLIS);
    }

    @Override
    public void onExposured(View view) {
    }

    @Override
    public void onClicked(View view) {
        if (!isAPP()) {
            view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getLandingUrl()))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else if (getAPPStatus() == 0) {
            status = 4;
            downloadStart = SystemClock.uptimeMillis();
        } else if (status == 8) {
            status = 1;
        }
    }
}
