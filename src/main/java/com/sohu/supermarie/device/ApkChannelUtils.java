/*
 * Locates the installed APK through the application's sourceDir, passes that file to c_2.a, and
 * returns the string that a() yields on the resulting b_2. When no APK path can be found, the
 * caller's default is returned instead; getChannel uses null as that default.
 */
package com.sohu.supermarie.device;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import c.f.a.a.b_2;
import c.f.a.a.c_2;

import java.io.File;

/**
 * apk渠道号读取工具类
 */
public final class ApkChannelUtils {
    public static String getChannel(Context context) {
        return getChannelOrDefault(context, null);
    }

    public static b_2 getApkReader(Context context) {
        String sourceDir = getSourceDir(context);
        if (TextUtils.isEmpty(sourceDir)) {
            return null;
        }

        return c_2.a(new File(sourceDir));
    }

    /**
     * Any Throwable from getApplicationInfo is swallowed and mapped to null, so callers see the
     * same result as for an empty sourceDir.
     */
    private static String getSourceDir(Context context) {
        try {
            ApplicationInfo ai = context.getApplicationInfo();
            if (ai == null) {
                return null;
            }

            return ai.sourceDir;
        } catch (Throwable e) {
        }

        return null;
    }

    /**
     * The default is returned only when getApkReader gives null; whatever apkReader.a() returns,
     * null included, is passed through unchanged.
     */
    public static String getChannelOrDefault(Context context, String defValue) {
        b_2 apkReader = getApkReader(context);
        if (apkReader == null) {
            return defValue;
        }
        return apkReader.a();
    }


}
