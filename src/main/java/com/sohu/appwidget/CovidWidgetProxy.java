/*
 * Draws a countdown widget in a small and a normal size for any widget class passed in, from a
 * target timestamp, a setting timestamp and a tips text kept in preferences. handleReceive redraws
 * every placed instance of the class when the broadcast has no inner intent extra or asks for a
 * refresh, and updateAppWidget builds the whole RemoteViews each time. It shows either the days
 * left with a ring whose progress runs from the setting date to the target, or a prompt with a
 * button when no countdown is set. Tapping the widget opens a settings deep link, and every redraw
 * sends a page-tracking event.
 */
package com.sohu.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.sohu.appwidget.bean.AppWidgetConstants;
import com.sohu.appwidget.network.RequestUtil;
import com.sohu.appwidget.util.ThemeUtils;
import com.sohu.appwidget.widget.RingProgressBarView;
import com.sohu.supermarie.KkApp;
import com.sohu.supermarie.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import com.sohu.supermarie.device.PreferenceHelper;

public class CovidWidgetProxy {
    private static void dataReport(boolean isSmall) {
        RequestUtil.trackPage(
                "P_WIDGETS",
                isSmall ? "SMALL" : "MIDDLE",
                AppWidgetConstants.KEY_APP_WIDGET_CLASSIFY_COVID
        );
    }

    public static void handleReceive(Context context, Intent intent, Class cls, String classify) {
        String innerIntent = intent.getStringExtra(AppWidgetConstants.KEY_INTENT);
        // A missing inner extra counts as a refresh, so plain update broadcasts also redraw.
        if (innerIntent == null || innerIntent.equals(AppWidgetConstants.INTENT_REFRESH_COVID)) {
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            ComponentName name = new ComponentName(context, cls);
            if (manager.getAppWidgetIds(name).length > 0) {
                for (int i = 0; i < manager.getAppWidgetIds(name).length; i++) {
                    updateAppWidget(context, cls, manager.getAppWidgetIds(name)[i], manager);
                }
            }
        }
    }

    /**
     * DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one gives the array
     * index.
     */
    public static String dateToWeek(Date date) {
        String[] weekDays = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        Calendar cal = Calendar.getInstance(); // 获得一个日历
        cal.setTime(date);
        int w = cal.get(Calendar.DAY_OF_WEEK) - 1; // 指示一个星期中的某天。
        if (w < 0) {
            w = 0;
        }
        return weekDays[w];
    }

    /**
     * Midnight at the start of the current local day, using the raw zone offset, so daylight
     * saving is not counted; for example with a +8 hour offset, 86400000 gives (28800000 +
     * 86400000) % 86400000 = 28800000 and returns 57600000, local midnight.
     */
    private static long getZeroClockTimestamp(long currentTime) {
        return currentTime - ((TimeZone.getDefault().getRawOffset() + currentTime) % 86400000);
    }

    public static void updateAppWidget(Context context,
                                       Class cls,
                                       int appWidgetId,
                                       AppWidgetManager appWidgetManager) {
        RemoteViews remoteViews;
        // Any class other than the normal widget is drawn in the small layout.
        boolean isSmall = cls != Covid19NormalWidget.class;

        // 上报数据
        dataReport(isSmall);

        int layoutId = isSmall ? R.layout.layout_covid19_small : R.layout.layout_covid19_normal;
        remoteViews = new RemoteViews(context.getPackageName(), layoutId);
        ThemeUtils.setRemoteBackgroundResource(remoteViews, R.id.root_layout, R.drawable.round_cornor_background, R.drawable.round_cornor_background_night);

        Intent intent = new Intent();
        String type = cls == Covid19NormalWidget.class ? "2" : "1";
        intent.putExtra(AppWidgetConstants.KEY_APP_WIDGET_TYPE, type);
        intent.putExtra(AppWidgetConstants.KEY_APP_WIDGET, true);
        intent.putExtra(AppWidgetConstants.KEY_APP_WIDGET_CLASSIFY, AppWidgetConstants.KEY_APP_WIDGET_CLASSIFY_COVID);
        intent.setData(Uri.parse("myapp://w.app.example/nucleicAcidSettingPage"));
        // The widget id is the request code, so each instance keeps its own PendingIntent, and
        // FLAG_UPDATE_CURRENT replaces its extras.
        PendingIntent pendingIntentOpen = PendingIntent.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        remoteViews.setOnClickPendingIntent(R.id.root_layout, pendingIntentOpen);

        RingProgressBarView progressBarView = new RingProgressBarView(context.getApplicationContext(), null);
        // The ring is drawn off screen at 98 or 124 dp square and cached as a bitmap for the
        // progress image.
        int widthHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, isSmall ? 98 : 124, context.getResources().getDisplayMetrics());
        progressBarView.measure(widthHeight, widthHeight);
        progressBarView.layout(0, 0, widthHeight, widthHeight);
        progressBarView.setRadius(isSmall ? 40 : 52);
        long targetTime = PreferenceHelper.getInstance(KkApp.Companion.getApplication()).getLong("noticeWidgetTargetTimeStamp", 0l);
        long settingTime = PreferenceHelper.getInstance(KkApp.Companion.getApplication()).getLong("noticeWidgetSettingTimeStamp", 0l);
        String tips = PreferenceHelper.getInstance(KkApp.Companion.getApplication()).getString("noticeWidgetTips");
        remoteViews.setViewVisibility(R.id.day, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.dayDesc, View.VISIBLE);
        remoteViews.setTextColor(R.id.tips, Color.parseColor(ThemeUtils.isDarkTheme() ? "#BDBDBD" : "#000000"));
        // The countdown shows only when a target time is saved and the tips text is not empty;
        // otherwise the prompt branch runs.
        if (targetTime > 0 && !tips.equals("")) {
            remoteViews.setViewVisibility(R.id.btn, View.GONE);
            remoteViews.setViewVisibility(R.id.time, View.VISIBLE);
            remoteViews.setTextViewText(R.id.tips, tips);
            if (isSmall) {
                remoteViews.setTextViewTextSize(R.id.tips, TypedValue.COMPLEX_UNIT_DIP, 13);  // 有结果字体固定13
            } else {
                remoteViews.setTextViewTextSize(R.id.tips, TypedValue.COMPLEX_UNIT_DIP, 16);
            }
            Date targetDate = new Date(targetTime);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String dateTimeStr = sdf.format(targetDate) + " " + dateToWeek(targetDate);
            remoteViews.setTextViewText(R.id.time, dateTimeStr);

            long timeNow = System.currentTimeMillis();
            Date nowDate = new Date(timeNow);
            Calendar calendarNow = Calendar.getInstance();
            calendarNow.setTime(nowDate);
            long dateNow = getZeroClockTimestamp(timeNow);
            int day;
            Calendar calendarTarget = Calendar.getInstance();
            calendarTarget.setTime(targetDate);
            // In the same year the day is the day-of-year difference, so the time of day does not
            // matter; a past target gives a negative value, clamped to 0 below.
            if (calendarNow.get(Calendar.YEAR) == calendarTarget.get(Calendar.YEAR)) {
                day = calendarTarget.get(Calendar.DAY_OF_YEAR) - calendarNow.get(Calendar.DAY_OF_YEAR);
            } else {
                long diff = targetTime - dateNow;
                Log.e("covid", "targetTime - now = " + diff);
                // For a later-year target, whole days from today's midnight are counted, and a
                // result of 0 is raised to 1; for example today at midnight and a target 34 hours
                // later gives 1. A target in an earlier year shows 0.
                if (calendarNow.get(Calendar.YEAR) < calendarTarget.get(Calendar.YEAR)) {
                    day = (int) (diff / (24 * 60 * 60 * 1000));
                    if (day == 0) {
                        day++;
                    }
                } else {
                    day = 0;
                }
            }
            if (day < 0) {
                day = 0;
            }
            Log.e("covid", "interval = " + day);
            // Values above 9999 show as "9999+"; the font shrinks in three tiers: below 99, below
            // 9999, and the rest, so 99 already uses the middle size.
            remoteViews.setTextViewText(R.id.day, day > 9999 ? "9999+" : day + "");
            remoteViews.setTextViewText(R.id.dayDesc, "天");
            if (isSmall) {
                remoteViews.setTextViewTextSize(R.id.day, TypedValue.COMPLEX_UNIT_DIP, day < 99 ? 35 : (day < 9999 ? 28 : 23));
            } else {
                remoteViews.setTextViewTextSize(R.id.day, TypedValue.COMPLEX_UNIT_DIP, day < 99 ? 45 : (day < 9999 ? 37 : 30));
            }
            // The ring's total is the whole days from setting to target, with the remaining days
            // as current progress, so the ring fills less as the date nears.
            int total = (int) ((targetTime - settingTime) / (24 * 60 * 60 * 1000));

            progressBarView.setTotalProgress(total);
            progressBarView.setProgressNow(day);
        } else {
            remoteViews.setViewVisibility(R.id.time, View.GONE);
            remoteViews.setTextViewText(R.id.day, "0");
            remoteViews.setTextViewText(R.id.dayDesc, "天");
            remoteViews.setTextViewText(R.id.tips, "不再遗忘重要的日子");
            remoteViews.setViewVisibility(R.id.btn, View.VISIBLE);
            if (isSmall) {
                ThemeUtils.setRemoteBackgroundResource(remoteViews, R.id.btn, R.drawable.go_update_covid_small, R.drawable.go_update_covid_small_night);
                remoteViews.setTextViewTextSize(R.id.tips, TypedValue.COMPLEX_UNIT_DIP, 11);
                ThemeUtils.setRemoteTextColor(remoteViews, R.id.btn, Color.parseColor("#000000"), Color.parseColor("#BDBDBD"));
            } else {
                ThemeUtils.setRemoteBackgroundResource(remoteViews, R.id.btn, R.drawable.go_update_covid, R.drawable.go_update_covid_night);
                ThemeUtils.setRemoteTextColor(remoteViews, R.id.btn, Color.parseColor("#000000"), Color.parseColor("#BDBDBD"));
                remoteViews.setTextViewTextSize(R.id.tips, TypedValue.COMPLEX_UNIT_DIP, 12);
            }
        }

        // The cache background follows the theme so the ring bitmap blends into the widget
        // background.
        progressBarView.setDrawingCacheBackgroundColor(Color.parseColor(ThemeUtils.isDarkTheme() ? "#1d1d1d" : "#ffffff"));
        progressBarView.setDrawingCacheEnabled(true);
        remoteViews.setImageViewBitmap(R.id.progress, progressBarView.getDrawingCache());

        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }
}
