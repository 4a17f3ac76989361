package com.android.base.remote;

import android.content.Context;
import android.os.Build;

import com.android.base.StringUtils;
import com.android.base.config.DeviceInfo;
import com.android.base.helper.Logger;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * base of http requests api.
 */
public class HttpRequests {

    /**
     * These settings are read only in init, so change them before calling it.
     */
    public static boolean forceOffline = false;
    public static int timeoutMs = 30000;
    public static int longTimeoutMs = 60000;
    public static int maxRetries = 0;
    public static float backoffMultiplier = 1f;

    public static RequestQueue requestQueue;
    private static RetryPolicy retryPolicy;
    private static RetryPolicy longRetryPolicy;
    private static BitmapLruCache imageCache;
    private static ImageLoader imageLoader;

    /**
     * Must run before post or get; both enqueue on requestQueue.
     */
    public static void init(Context context) {
        requestQueue = Volley.newRequestQueue(context);
        imageCache = new BitmapLruCache();
        imageLoader = new ImageLoader(requestQueue, imageCache);
        retryPolicy = new DefaultRetryPolicy(timeoutMs, maxRetries, backoffMultiplier);
        longRetryPolicy = new DefaultRetryPolicy(longTimeoutMs, maxRetries, backoffMultiplier);
    }

    /** post method */
    public static <T> void post(final RequestBuilder<T> builder) {
        // An invalid builder is dropped without any callback, only a log entry.
        if (builder == null || builder.url == null) {
            Logger.error(new Object[]{"HTTP ERROR POST INVALID-PARAM"});
            return;
        }
        // Offline is taken from DeviceInfo.offline; the callback receives -15 and nothing is sent.
        if (isNetworkUnavailable()) {
            builder.onError(-15);
            Logger.error(new Object[]{"HTTP ERROR POST NETWORK-UNAVAILABLE"});
            return;
        }
        // The body is encoded once here, so params added later are not sent.
        final String body = builder.encodeParams();
        Logger.debug(new Object[]{"HTTP REQUEST POST", builder.url, body});
        builder.volleyRequest = requestQueue.add(new StringRequest(Request.Method.POST, builder.url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String source) {
                // Local error codes: -12 null body, -13 unparseable JSON, -10 any other exception
                // while parsing (not one thrown by the callback), -14 Volley network error.
                if (source == null) {
                    builder.onError(-12);
                    Logger.error(new Object[]{"HTTP ERROR POST SERVER-NULL"});
                } else if (builder.rawResponse) {
                    Logger.debug(new Object[]{"HTTP RESPONSE STRING POST", builder.url, source});
                    builder.onRawResponse(source);
                } else {
                    Response<T> response;
                    try {
                        response = Response.parse(source, builder);
                        Logger.debug(new Object[]{"HTTP RESPONSE POST", builder.url, response});
                    } catch (Response.ResponseParseException e) {
                        builder.onError(-13);
                        Logger.error(new Object[]{"HTTP ERROR POST SERVER-JSON", builder.url, e.getMessage()});
                        return;
                    } catch (Exception e) {
                        builder.onError(-10);
                        Logger.error(new Object[]{"HTTP ERROR POST SERVER", builder.url, source});
                        e.printStackTrace();
                        return;
                    }
                    builder.onResponse(response);
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                builder.onError(-14);
                Logger.error(new Object[]{"HTTP ERROR POST NETWORK", builder.url});
                volleyError.printStackTrace();
            }
        }) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                // Encoded with the platform default charset.
                return body.getBytes();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // POST always sends device and app details; base-key only when an API key is set.
                Map<String, String> headers = new HashMap<String, String>();
                if (StringUtils.isNotEmpty(builder.apiKey)) {
                    headers.put("base-key", builder.apiKey);
                }
                headers.put("appVersion", DeviceInfo.versionName);
                headers.put("osVersion", String.valueOf(Build.VERSION.SDK_INT));
                headers.put("mobileBrand", Build.MANUFACTURER);
                headers.put("mobileRom", Build.MODEL);
                headers.put("imei", DeviceInfo.deviceId);
                return headers;
            }
        }.setRetryPolicy(retryPolicy));
    }

    /** get method */
    public static <T> void get(final RequestBuilder<T> builder) {
        if (builder == null || builder.url == null) {
            Logger.error(new Object[]{"HTTP ERROR GET INVALID-PARAM"});
            return;
        }

        if (isNetworkUnavailable()) {
            builder.onError(-15);
            Logger.error(new Object[]{"HTTP ERROR GET NETWORK-UNAVAILABLE"});
            return;
        }

        // buildUrl returns the url with the query; builder.url stays as it was set.
        final String url = builder.buildUrl();
        Logger.debug(new Object[]{"HTTP REQUEST GET", builder.url, url});
        builder.volleyRequest = requestQueue.add(new StringRequest(Request.Method.GET, url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String source) {
                if (source == null) {
                    builder.onError(-12);
                    Logger.error(new Object[]{"HTTP ERROR GET SERVER-NULL"});
                } else if (builder.rawResponse) {
                    Logger.debug(new Object[]{"HTTP RESPONSE STRING GET", builder.url, source});
                    builder.onRawResponse(source);
                } else {
                    Response<T> response;
                    try {
                        response = Response.parse(source, builder);
                        Logger.debug(new Object[]{"HTTP RESPONSE GET", builder.url, response});
                    } catch (Response.ResponseParseException e) {
                        builder.onError(-13);
                        Logger.error(new Object[]{"HTTP ERROR GET SERVER-JSON", builder.url, e.getMessage()});
                        return;
                    } catch (Exception e) {
                        builder.onError(-10);
                        Logger.error(new Object[]{"HTTP ERROR GET SERVER", builder.url, source});
                        e.printStackTrace();
                        return;
                    }
                    builder.onResponse(response);
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                builder.onError(-14);
                Logger.error(new Object[]{"HTTP ERROR GET NETWORK", builder.url});
                error.printStackTrace();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // GET sends only base-key; without a key Volley's default headers are used.
                if (StringUtils.isNotEmpty(builder.apiKey)) {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("base-key", builder.apiKey);
                    return headers;
                }
                return super.getHeaders();
            }
        }.setRetryPolicy(retryPolicy));
    }

    private static boolean isNetworkUnavailable() {
        return DeviceInfo.offline;
    }
}
