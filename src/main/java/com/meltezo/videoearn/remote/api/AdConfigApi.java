/*
 * Posts a signed request for the ad settings, tagged with os=android, and hands the parsed
 * VmAdConf to the callback.
 */
package com.meltezo.videoearn.remote.api;

import com.meltezo.videoearn.helper.SignUtils;
import com.meltezo.videoearn.remote.model.VmAdConf;
import com.android.base.remote.RequestBuilder;

public class AdConfigApi extends BaseApi {
    /**
     * 拉取广告配置
     */
    public static void fetch(ResponseCallback<VmAdConf> callback) {
        new RequestBuilder<>(url("conf/settings"), VmAdConf.class, callback)
                .param("os", "android")
                .setKey(SignUtils.getSignedToken())
                .post();
    }
}
