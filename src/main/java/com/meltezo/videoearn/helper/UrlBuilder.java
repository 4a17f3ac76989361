/*
 * Appends query parameters to a url string. from reuses one static instance and resets its url on
 * each call. A chain must therefore reach getUrl before the next from call, and chains on
 * different threads share the same state.
 */
package com.meltezo.videoearn.helper;

import android.os.Build;

import com.android.base.config.DeviceInfo;
import com.meltezo.videoearn.application.App;

/**
 * <p>该类用于方便、统一对url请求添加渠道等相关参数，保证参数添加的统一性及高效性。</p>
 * <p>用法入下：UrlBuilder.from(url).addParam("type", "0").addCommonParams().getUrl();</p>
 */
public class UrlBuilder {

    /**
     * Created lazily on the first from call and never cleared afterward.
     */
    private static UrlBuilder instance;

    private String url;

    private UrlBuilder(String url) {
        this.url = url;
    }

    private UrlBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    public static UrlBuilder from(String url) {
        if (instance == null) {
            instance = new UrlBuilder(url);
        } else {
            instance.setUrl(url);
        }
        return instance;
    }

    public UrlBuilder addParam(String key, String value) {
        // The substring check skips a pair that is already present; e.g. adding os=Android to
        // a?os=Android leaves the url unchanged. The same key with a different value is appended
        // again, and values are not encoded.
        if (!url.contains(key + "=" + value)) {
            // The first parameter opens the query with '?'; once any '?' is present, later ones
            // join with '&'.
            if (url.contains("?")) {
                url += ("&" + key + "=" + value);
            } else {
                url += ("?" + key + "=" + value);
            }
        }
        return this;
    }

    public UrlBuilder addCommonParams() {
        return addParam("userId", App.userId())
                .addParam("device_id", DeviceInfo.deviceId)
                .addParam("app_version", DeviceInfo.versionName)
                .addParam("channel", DeviceInfo.channel)
                .addParam("model", Build.MODEL)
                .addParam("os", "Android");
    }

    public String getUrl() {
        return url;
    }

}
