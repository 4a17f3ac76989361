/*
 * Holds one Gson and one JsonParser, created at class load and handed to every caller so neither
 * is built per use.
 */
package com.android.base.helper;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

/**
 * One shared Gson and JsonParser.
 */
public class GsonProvider {

    private static final Gson gson = new Gson();
    private static final JsonParser jsonParser = new JsonParser();

    public static Gson getGson() {
        return gson;
    }

    public static JsonParser getJsonParser() {
        return jsonParser;
    }
}
