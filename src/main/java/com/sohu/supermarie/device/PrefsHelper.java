package com.sohu.supermarie.device;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads values kept by Flutter's shared_preferences plugin, which uses this file name and the
 * "flutter." key prefix.
 */
public class PrefsHelper {
    private static SharedPreferences prefs;
    private static SharedPreferences.Editor editor;
    private Context context;

    private static volatile PrefsHelper instance;

    private PrefsHelper(Context context) {
        this.context = context;
        // prefs is static and opened once. Only the context from the first getInstance call is
        // kept.
        if (prefs == null) {
            prefs = this.context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE);
            editor = prefs.edit();
        }
    }

    public static PrefsHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (PrefsHelper.class) {
                if (instance == null) {
                    instance = new PrefsHelper(context);
                }
            }
        }

        return instance;
    }

    public String getString(String key) {
        // A missing key returns "" rather than null.
        return prefs.getString("flutter." + key, "");
    }

    public boolean getBoolean(String key) {
        return prefs.getBoolean("flutter." + key, false);
    }
}
