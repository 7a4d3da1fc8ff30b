package com.sohu.supermarie.device;

import c.d.c.p;

public class JsonUtils {
    private static p gson;

    static {
        gson = new p();
    }

    /**
     * Any parse error is printed and returns null instead of throwing. The cast to T is unchecked.
     */
    public static <T> T fromJson(String str, Class<?> classType) {
        Object object = null;

        try {
            object = gson.a(str, classType);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return (T) object;
    }
}
