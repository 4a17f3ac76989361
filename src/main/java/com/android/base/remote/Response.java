package com.android.base.remote;

import com.android.base.helper.GsonProvider;
import com.android.base.helper.Logger;
import com.android.base.proguard.Keep;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * <p>
 * base of response.
 */
public class Response<VM> implements Keep {

    public static final int successful = 0;
    public static final int successful_timestamp = 60003;
    public static final int successful_wx_mobile_not_bind = 20018; // 微信相关操作手机号未绑定
    private static final String DATA_ELEMENT_NAME = "result";

    int code;
    String message;
    transient VM data;

    /**
     * Deserializes the outer envelope first (code, message); data is transient, so it is filled
     * separately below, only when the code counts as success.
     */
    static <T> Response<T> parse(String source, RequestBuilder<T> requestBuilder) throws Exception {
        Logger.debug(new Object[]{"HTTP RESPONSE SOURCE", requestBuilder.url, source});
        try {
            Gson gson = GsonProvider.getGson();
            Response<T> apiResponse = (Response<T>) gson.fromJson(source, Response.class);
            // Gson yields null for empty input; that becomes unknown error -11 instead of a null
            // result.
            if (apiResponse == null) {
                apiResponse = new Response<T>().setUnknownError();
            }

            if (apiResponse.isSuccessful()) {
                JsonObject obj = GsonProvider.getJsonParser().parse(source).getAsJsonObject();
                JsonElement dataElement = obj.get(DATA_ELEMENT_NAME);
                // If "result" is a JSON object, only it is mapped; if it is an array, a primitive
                // or absent, the whole source is mapped to responseType instead.
                String json = dataElement instanceof JsonObject ? gson.toJson(dataElement) : source;
                apiResponse.data = gson.fromJson(json, requestBuilder.responseType);
            }
            return apiResponse;
        } catch (Exception e) {
            // Any failure, including a malformed body, surfaces as ResponseParseException carrying
            // the raw source.
            e.printStackTrace();
            throw new ResponseParseException(source);
        }
    }

    static class ResponseParseException extends Exception {

        public ResponseParseException(String source) {
            super(source);
        }
    }

    public boolean isSuccessful() {
        // Three server codes count as success: 0, 60003 and 20018.
        return code == successful || successful_timestamp == code || successful_wx_mobile_not_bind == code;
    }

    public boolean isFailed() {
        return !isSuccessful();
    }

    public Response<VM> setUnknownError() {
        this.code = -11;
        return this;
    }

    public Response<VM> setCode(int code) {
        this.code = code;
        return this;
    }

    public int getCode() {
        return this.code;
    }

    /**
     * After reset, code is 0, which isSuccessful reports as success.
     */
    public Response<VM> reset() {
        code = 0;
        message = null;
        data = null;
        return this;
    }

    @Override
    public String toString() {
        // Gson omits the transient data, so it is appended by hand.
        return "[" + GsonProvider.getGson().toJson(this) + "," + data + "]";
    }
}
