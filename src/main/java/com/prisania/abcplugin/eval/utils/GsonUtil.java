/*
 * Every call reuses one Gson instance with default settings.
 */
package com.prisania.abcplugin.eval.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class GsonUtil {
    private static final Gson gson = new Gson();

    /**
     * Null for empty or malformed text.
     */
    public static <T> T fromJson(String json, Class<T> cls) {
        try {
            // Gson gives null for null or empty text; malformed text throws JsonParseException,
            // which is logged and turned into null.
            return gson.fromJson(json, cls);
        } catch (JsonParseException e) {
            EvalLog.logD("<GsonUtil>", "fromJson error: " + e.getMessage());
            return null;
        }
    }

    public static String toJson(Object obj) {
        return gson.toJson(obj);
    }
}
