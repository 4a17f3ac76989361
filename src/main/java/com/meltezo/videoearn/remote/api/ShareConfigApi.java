/*
 * Posts a signed request for the share settings of one channel and pool name, marked os=android,
 * and delivers a VmShare to the callback.
 */
package com.meltezo.videoearn.remote.api;

import com.meltezo.videoearn.helper.SignUtils;
import com.meltezo.videoearn.remote.model.VmShare;
import com.android.base.remote.RequestBuilder;

public class ShareConfigApi extends BaseApi {

    /**
     * 拉取分享配置
     */
    public static void fetchShareConfig(String channel, String poolName, ResponseCallback<VmShare> callback) {
        new RequestBuilder<>(url("conf/shareConfig"), VmShare.class, callback)
                .param("channel", channel)
                .param("poolName", poolName)
                .param("os", "android")
                .setKey(SignUtils.getSignedToken())
                .post();
    }
}
