/*
 * Serializes and parses JSON with lower-case, underscore-separated field names, so updatedAt maps
 * to updated_at. Each call builds a new Gson.
 */
package com.garrovik.persistence;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonUtil {
    public static Gson createGson() {
        return new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
    }

    public static <T> T fromJson(String json, Class<T> classOfT) {
        return createGson().fromJson(json, classOfT);
    }

    public static String toJson(Object src) {
        return createGson().toJson(src);
    }
}
