/*
 * Wraps one shared Gson instance; fromJson prints the stack trace and returns null instead of
 * throwing on a parse failure. The cast to T is unchecked, so the caller's target type must match
 * classType.
 */
package com.sohu.supermarie.device;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class JsonUtils {
    private static Gson gson;

    static {
        gson = new Gson();
    }

    public static <T> T fromJson(String str, Type classType) {
        Object object = null;

        try {
            object = gson.fromJson(str, classType);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return (T) object;
    }
}
