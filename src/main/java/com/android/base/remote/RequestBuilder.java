package com.android.base.remote;

import android.net.Uri;

import com.android.base.StringUtils;
import com.android.volley.Request;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * base of request builder.
 */
public class RequestBuilder<VM> implements Releasable {

    String url;
    String apiKey;

    Map<String, Object> params;
    Class<VM> responseType;

    boolean cacheable;
    boolean persistent;
    boolean rawResponse;

    private int method;
    private int requestId;
    private Response<VM> response;
    private ResponseCallback<VM> callback;

    Request volleyRequest;

    /**
     * Binding here registers this request with the callback's owner list.
     */
    public RequestBuilder(final String url, final Class<VM> responseType, final ResponseCallback<VM> callback) {
        this.url = url;
        this.responseType = responseType;
        this.callback = callback;
        if (this.callback != null) {
            this.callback.bind(this);
        }
        this.params = new HashMap<String, Object>();
        // Both flags default to true.
        cacheable = true;
        persistent = true;
    }

    public RequestBuilder<VM> setKey(String key) {
        this.apiKey = key;
        return this;
    }

    public RequestBuilder<VM> raw() {
        this.rawResponse = true;
        return this;
    }

    public RequestBuilder<VM> param(final String name, final Object value) {
        // Blank names and null values are silently ignored.
        if (!StringUtils.isBlank(name) && value != null) {
            params.put(name, value);
        }
        return this;
    }

    public RequestBuilder<VM> post() {
        if (callback != null) {
            callback.onRequestStart(requestId);
        }
        method = 0;
        HttpRequests.post(this);
        return this;
    }

    public RequestBuilder<VM> get() {
        if (callback != null) {
            callback.onRequestStart(requestId);
        }
        method = 2;
        HttpRequests.get(this);
        return this;
    }

    public RequestBuilder<VM> cancel() {
        // Does nothing until a request has been enqueued.
        if (volleyRequest != null && volleyRequest.shouldCache() && !volleyRequest.isCanceled()) {
            volleyRequest.cancel();
        }
        return this;
    }

    @Override
    public Releasable release() {
        // After release, url is null, so a later post or get is rejected by HttpRequests without a
        // callback.
        cancel();
        if (params != null) {
            params.clear();
            params = null;
        }
        if (response != null) {
            response.reset();
            response = null;
        }
        volleyRequest = null;
        url = null;
        responseType = null;
        callback = null;
        return this;
    }

    /**
     * A null response is ignored. A success passes only data to onSuccess; any other code goes to
     * onResponse with the whole response.
     */
    public void onResponse(final Response<VM> response) {
        if (callback != null && response != null) {
            callback.onRequestEnd(requestId);
            this.response = response;
            if (response.isSuccessful()) {
                callback.onSuccess(response.data);
            } else {
                callback.onResponse(response);
            }
        }
    }

    /** Delivers a local error code as a failed response. */
    public void onError(int errorCode) {
        if (callback != null) {
            callback.onRequestEnd(requestId);
            response = new Response<VM>().setCode(errorCode);
            callback.onResponse(response);
        }
    }

    public void onRawResponse(String rawResponse) {
        if (callback != null) {
            callback.onRequestEnd(requestId);
            // Unchecked cast: only valid when VM is String.
            callback.onSuccess((VM) rawResponse);
        }
    }

    /**
     * Names and values are URL-encoded and order follows HashMap iteration, e.g. {a=1, tags=[x,y]}
     * gives "a=1&tags=%5Bx%2C%20y%5D". No params gives "".
     */
    public String encodeParams() {
        final StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            String paramName = entry.getKey();
            Object paramValue = entry.getValue();
            if (paramValue instanceof Collection) {
                sb.append(Uri.encode(paramName)).append("=").append(Uri.encode(Arrays.toString(((Collection) paramValue).toArray())));
            } else {
                sb.append(Uri.encode(paramName)).append("=").append(Uri.encode(String.valueOf(paramValue)));
            }
            sb.append("&");
        }

        if (sb.toString().endsWith("&")) {
            sb.deleteCharAt(sb.length() - 1);
        }

        return sb.toString();
    }

    public String buildUrl() {
        if (params.size() == 0) {
            return url;
        }
        // E.g. "/p" with {a=1} becomes "/p?a=1" and "/p?b=2" becomes "/p?b=2&a=1"; the stored url
        // is left as it is.
        String fullUrl = url;
        if (!fullUrl.contains("?")) {
            fullUrl += ("?");
        } else if (!fullUrl.endsWith("?") && !fullUrl.endsWith("&")) {
            fullUrl += ("&");
        }
        fullUrl += encodeParams();
        return fullUrl;
    }
}
