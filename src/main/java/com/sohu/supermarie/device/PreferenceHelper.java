/*
 * Reads and writes the "FlutterSharedPreferences" file, prefixing every key with "flutter." so the
 * entries line up with what the Flutter side stores. getInstance is a double-checked lazy
 * singleton, so the context passed by the first caller is the one kept.
 */
package com.sohu.supermarie.device;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceHelper {
    /**
     * prefs and editor are static and are set only on the first construction; contexts passed
     * later never replace them.
     */
    private static SharedPreferences prefs;
    private static SharedPreferences.Editor editor;
    private Context context;

    private static volatile PreferenceHelper instance;

    private PreferenceHelper(Context context) {
        this.context = context;
        if (prefs == null) {
            prefs = this.context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE);
            editor = prefs.edit();
        }
    }

    public static PreferenceHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (PreferenceHelper.class) {
                if (instance == null) {
                    instance = new PreferenceHelper(context);
                }
            }
        }

        return instance;
    }

    public String getString(String key) {
        // A missing key reads as "" rather than null, so callers cannot tell an absent value from
        // an empty one.
        return prefs.getString("flutter." + key, "");
    }

    public boolean getBoolean(String key) {
        // A missing key reads as false.
        return prefs.getBoolean("flutter." + key, false);
    }

    public String getString(String key, String defValue) {
        return prefs.getString("flutter." + key, defValue);
    }

    /**
     * Flutter keeps its ints as longs, so values the Flutter side stored are read here.
     */
    public long getLong(String key, long defValue) {
        return prefs.getLong("flutter." + key, defValue);
    }

    public void putString(String key, String value) {
        // apply commits to disk asynchronously, but the in-memory prefs return the new value to
        // getString at once.
        editor.putString("flutter." + key, value).apply();
    }
}
