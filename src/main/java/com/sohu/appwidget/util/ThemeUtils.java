/*
 * Chooses day or night values for home-screen widget RemoteViews. getThemeFlag forces night mode
 * when the stored "themeColorCustomDark" preference is set and "themeColorFollowSystem" is not.
 * Otherwise it reads the night bits of the app's current configuration. Each setter resolves dark
 * mode at call time and passes the chosen resource or color into the RemoteViews, so views built
 * earlier keep their old look until rebuilt.
 */
package com.sohu.appwidget.util;

import android.content.res.Configuration;
import android.widget.RemoteViews;

import com.sohu.supermarie.KkApp;

import com.sohu.supermarie.device.PreferenceHelper;

public class ThemeUtils {

    public static int currentFlag = -1;

    public static int getThemeFlag() {
        boolean customDarkColor = PreferenceHelper.getInstance(KkApp.Companion.getContext()).getBoolean("themeColorCustomDark");
        boolean followSystem = PreferenceHelper.getInstance(KkApp.Companion.getContext()).getBoolean("themeColorFollowSystem");
        if (customDarkColor && !followSystem) {
            return Configuration.UI_MODE_NIGHT_YES;
        }
        // Masking leaves only UI_MODE_NIGHT_YES, UI_MODE_NIGHT_NO or UI_MODE_NIGHT_UNDEFINED.
        return KkApp.Companion.getContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
    }

    public static boolean isDarkTheme() {
        int flag = getThemeFlag();
        return (flag & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    public static void setRemoteImageResource(RemoteViews remoteViews, int viewId, int day, int night) {
        int resId = isDarkTheme() ? night : day;
        remoteViews.setImageViewResource(viewId, resId);
    }

    public static void setRemoteTextColor(RemoteViews remoteViews, int viewId, int day, int night) {
        int textColor = isDarkTheme() ? night : day;
        remoteViews.setTextColor(viewId, textColor);
    }


    public static void setRemoteBackgroundResource(RemoteViews remoteViews, int viewId, int day, int night) {
        int resId = isDarkTheme() ? night : day;
        // RemoteViews has no dedicated background setter, so setInt calls the View method by name
        // in the widget host.
        remoteViews.setInt(viewId, "setBackgroundResource", resId);
    }

    public static void setRemoteBackgroundColor(RemoteViews remoteViews, int viewId, int day, int night) {
        int backgroundColor = isDarkTheme() ? night : day;
        remoteViews.setInt(viewId, "setBackgroundColor", backgroundColor);
    }

}
