/*
 * Stand-in for the Xiaomi push client (no registry serves it): registration only. The push service
 * itself is not rebuilt. c() makes a registration id from its inputs, keeps it, and hands the
 * register result to the app's receiver (action t.ACTION_RECEIVE_MESSAGE) as the client would;
 * n() gives that id back.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class m {
    private static final String PREFS = "mipush";

    public static void c(Context context, String appId, String appKey) {
        String seed = context.getPackageName() + ":" + appId + ":" + appKey;
        String regId = UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString();
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("regId", regId).apply();
        Intent result = new Intent(t.ACTION_RECEIVE_MESSAGE);
        result.setPackage(context.getPackageName());
        result.putExtra(t.EXTRA_TYPE, t.TYPE_REGISTER);
        result.putExtra(t.EXTRA_REG_ID, regId);
        context.sendBroadcast(result);
    }

    /** The id that c() registered, or null before any registration. */
    public static String n(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("regId", null);
    }
}
