/*
 * Asks the update endpoint about a newer build, sending the current version number, a signature
 * and device details.
 */
package com.meltezo.videoearn.remote.api;

import android.os.Build;

import com.android.base.config.DeviceInfo;
import com.android.base.remote.RequestBuilder;
import com.meltezo.videoearn.application.App;
import com.meltezo.videoearn.helper.SignUtils;
import com.meltezo.videoearn.remote.model.VmUpgrade;

import java.util.Random;

/**
 * App升级
 */
public class UpgradeApi extends BaseApi {
    /**
     * 拉取升级信息
     */
    public static void fetchUpgrade(ResponseCallback<VmUpgrade> callback) {
        // nextInt(20) gives 0 to 19, so rnd runs from 1 to 20.
        String rnd = String.valueOf(new Random().nextInt(20) + 1);// 随机数

        new RequestBuilder<>(url("update/android"), VmUpgrade.class, callback)
                .param("appCurVersion", 1100)
                .param("rnd", rnd)
                .param("sign", SignUtils.signParams(rnd, String.valueOf(1100)))
                .param("mobile", App.ownerInfo().getMobile())
                .param("userId", App.userId())
                .param("anMobileVersion", Build.VERSION.SDK_INT)
                .param("anMobileBrand", Build.MANUFACTURER)
                .param("anDownloadChannel", DeviceInfo.channel)
                .post();
    }
}
