/*
 * Parses JSON into a given class with one shared Gson; malformed or mismatched JSON yields null
 * instead of an exception, and object only delegates to fromJson.
 */
package com.lanvaria.jxpx253778.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class JsonUtils {

    private static Gson gson = new Gson();

    /**
     * Json转对象，不是该类的Json时返回null
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        try {
            return gson.fromJson(json, clazz);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public static <T> T object(String json, Class<T> clazz) {
        return fromJson(json, clazz);
    }
}
