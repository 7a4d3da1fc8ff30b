/*
 * Drives a calendar widget that shows the greeting, mark and background image set for the current
 * hour. handleReceive either redraws from the cached calendar JSON, or fetches a new window and
 * stores it in preferences. After a fetch it broadcasts a refresh-calendar intent, which comes
 * back into handleReceive and draws from the new cache. updateUI finds today's entry and the
 * display entry whose hour range holds the current time, and fills the RemoteViews from them. With
 * no match, or on any exception, updateDefaultUI draws fixed text and image instead.
 * updateAppWidget adds the click intent and pushes the views to each placed widget of the given
 * provider class.
 */
package com.sohu.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.google.gson.reflect.TypeToken;
import com.sohu.appwidget.bean.AppWidgetConstants;
import com.sohu.appwidget.bean.BaseResponse;
import com.sohu.appwidget.bean.CalendarBean;
import com.sohu.appwidget.bean.CalendarData;
import com.sohu.appwidget.bean.DateDisplayData;
import com.sohu.appwidget.network.RequestCallback;
import com.sohu.appwidget.network.RequestUtil;
import com.sohu.appwidget.util.FileUtils;
import com.sohu.appwidget.util.TimeCalculate;
import com.sohu.supermarie.KkApp;
import com.sohu.supermarie.MainActivity;
import com.sohu.supermarie.R;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Calendar;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import com.sohu.supermarie.device.JsonUtils;
import com.sohu.supermarie.device.PreferenceHelper;

public class DateWidgetProxy {

    /**
     * Redraws from a cache string that has already been read, so a failed fetch still shows the
     * last stored calendar.
     */
    static void refreshFromCache(Context context, String calendarCache, Class cls, String classify) {
        updateUI(context, calendarCache, cls, classify);
    }

    public static void handleReceive(Context context, Intent intent, Class cls, String classify) {
        // Only the refresh-calendar value redraws from the cache; any other value, or no extra at
        // all, starts a fetch.
        String key = intent.getStringExtra(AppWidgetConstants.KEY_INTENT);
        if (AppWidgetConstants.INTENT_REFRESH_CALENDAR.equals(key)) {
            String calendarCache = PreferenceHelper.getInstance(KkApp.contextHolder.getContext()).getString(AppWidgetConstants.CALENDAR_CACHE, "");
            // An empty cache leaves the widget as it is, and no default view is drawn.
            if (!TextUtils.isEmpty(calendarCache)) {
                updateUI(context, calendarCache, cls, classify);
            }
        } else {
            // Zeroing hour, minute and second gives today's local midnight, leaving the
            // milliseconds as they are. The end time adds 172800000 ms, which is 48 hours, so the
            // window spans today and tomorrow.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            long startTime = calendar.getTimeInMillis();
            long endTime = 172800000L + startTime;
            RequestUtil.trackPage("P_WIDGETS", "SMALL", AppWidgetConstants.KEY_APP_WIDGET_CLASSIFY_CALENDAR);
            // Nothing is drawn in this callback. Success stores the data and broadcasts the
            // refresh-calendar intent, and that second pass through handleReceive draws from the
            // cache.
            RequestUtil.getCalendarList(startTime, endTime, new RequestCallback() {
                @Override
                public void onFailure() {
                    String calendarCache = PreferenceHelper.getInstance(KkApp.contextHolder.getContext()).getString(AppWidgetConstants.CALENDAR_CACHE, "");
                    if (!TextUtils.isEmpty(calendarCache)) {
                        refreshFromCache(context, calendarCache, cls, classify);
                    }
                }

                @Override
                public void onSuccess(String data) {
                    // Empty data keeps the old cache, but the broadcast is still sent, so the
                    // widget redraws from what was stored before.
                    if (!TextUtils.isEmpty(data)) {
                        PreferenceHelper.getInstance(KkApp.contextHolder.getContext()).putString(AppWidgetConstants.CALENDAR_CACHE, data);
                    }
                    Intent intent = new Intent();
                    intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                    intent.setPackage(KkApp.contextHolder.getContext().getPackageName());
                    intent.putExtra(AppWidgetConstants.KEY_INTENT, AppWidgetConstants.INTENT_REFRESH_CALENDAR);
                    KkApp.contextHolder.getContext().sendBroadcast(intent);
                }

            });
        }
    }

    /**
     * The click opens MainActivity with widget type "1" and the calendar classify. The fixed
     * request code 1 with FLAG_UPDATE_CURRENT means each update replaces the extras of the same
     * pending intent. The views go to each placed id of the provider class; with no ids placed,
     * nothing is drawn.
     */
    private static void updateAppWidget(Context context, RemoteViews views, Class cls) {
        //launch MainActivity by default
        Intent intentOpen = new Intent(context, MainActivity.class);
        intentOpen.putExtra(AppWidgetConstants.KEY_APP_WIDGET_TYPE, "1");
        intentOpen.putExtra(AppWidgetConstants.KEY_APP_WIDGET, true);
        intentOpen.putExtra(AppWidgetConstants.KEY_APP_WIDGET_CLASSIFY, AppWidgetConstants.KEY_APP_WIDGET_CLASSIFY_CALENDAR);
        PendingIntent pendingIntentOpen = PendingIntent.getActivity(context, 1, intentOpen, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.root_layout, pendingIntentOpen);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName provider = new ComponentName(context, cls);
        if (appWidgetManager.getAppWidgetIds(provider).length > 0) {
            for (int i = 0; i < appWidgetManager.getAppWidgetIds(provider).length; i++) {
                appWidgetManager.updateAppWidget(appWidgetManager.getAppWidgetIds(provider)[i], views);
            }
        }
    }

    /**
     * Fallback view: the fixed text at 16 dip and the fixed image, with the clock shown and the
     * vacation label hidden. classify must not be null, since equals is called on it. Only
     * "DateWidget" picks the small layout; any other value picks the wide one.
     */
    private static void updateDefaultUI(Context context, Class cls, String classify) {
        int layout = classify.equals("DateWidget") ? R.layout.layout_date_widget : R.layout.layout_date_widget_wide;
        RemoteViews views = new RemoteViews(context.getPackageName(), layout);
        views.setTextViewText(R.id.content, "困鱼");
        views.setTextViewTextSize(R.id.content, TypedValue.COMPLEX_UNIT_DIP, 16);
        views.setImageViewResource(R.id.pic, R.mipmap.img_kunyu);
        views.setViewVisibility(R.id.clock, View.VISIBLE);
        views.setViewVisibility(R.id.vacation, View.GONE);
        updateAppWidget(context, views, cls);
    }

    private static void updateUI(Context context, String calendarCache, Class cls, String classify) {
        try {
            // TypeToken keeps the generic BaseResponse<CalendarBean> type, so the JSON helper
            // builds the nested beans.
            Type type = new TypeToken<BaseResponse<CalendarBean>>() {
            }.getType();
            BaseResponse<CalendarBean> response = JsonUtils.fromJson(calendarCache, type);
            CalendarBean calendarBean = response.data;
            CalendarData currentCalendarData = null;
            DateDisplayData currentDateDisplayData = null;
            TimeCalculate.Time currentTime = TimeCalculate.getCurrentTime();
            // The first day on the same date as now is chosen. Within it, the first display entry
            // whose hour range holds the current time wins. If no range matches, the inner loop
            // ends with currentDateDisplayData null, the outer break still stops at that day, and
            // the default view is drawn.
            for (int i = 0; i < calendarBean.calendar.size(); i++) {
                currentCalendarData = calendarBean.calendar.get(i);
                TimeCalculate.Time calendarTime = TimeCalculate.transTimeStampToTime(currentCalendarData.date);
                if (calendarTime.sameDay(currentTime)) {
                    for (int j = 0; j < currentCalendarData.displayInfo.size(); j++) {
                        currentDateDisplayData = currentCalendarData.displayInfo.get(j);
                        if (currentTime.inTimeRange(currentDateDisplayData.hourRange)) {
                            break;
                        }
                        currentDateDisplayData = null;
                    }
                    break;
                }
            }
            // Null here means an empty calendar list, no entry for today, or no hour range holding
            // the current time.
            if (currentDateDisplayData != null) {
                int layout = classify.equals("DateWidget") ? R.layout.layout_date_widget : R.layout.layout_date_widget_wide;
                RemoteViews views = new RemoteViews(context.getPackageName(), layout);
                views.setTextViewText(R.id.content, currentDateDisplayData.greeting);

                // Empty greetings and greetings under 4 chars use 16 dip, longer ones 11 dip. For
                // example, a 3-char greeting gets 16 and a 6-char greeting gets 11.
                if (TextUtils.isEmpty(currentDateDisplayData.greeting) || currentDateDisplayData.greeting.length() < 4) {
                    views.setTextViewTextSize(R.id.content, TypedValue.COMPLEX_UNIT_DIP, 16);
                } else {
                    views.setTextViewTextSize(R.id.content, TypedValue.COMPLEX_UNIT_DIP, 11);
                }
                // A non-empty day mark shows in the vacation label in place of the clock;
                // otherwise the clock is shown.
                if (!TextUtils.isEmpty(currentCalendarData.dayMark)) {
                    views.setViewVisibility(R.id.vacation, View.VISIBLE);
                    views.setViewVisibility(R.id.clock, View.GONE);
                    views.setTextViewText(R.id.vacation, currentCalendarData.dayMark);
                } else {
                    views.setViewVisibility(R.id.clock, View.VISIBLE);
                    views.setViewVisibility(R.id.vacation, View.GONE);
                }
                String url = currentDateDisplayData.bgImg;
                // Looks for the image saved locally under the "DateWidget" folder name; when it is
                // found, it is set at once.
                Bitmap bitmap = FileUtils.getBitmap(context, url, "DateWidget");
                if (bitmap != null) {
                    views.setImageViewBitmap(R.id.pic, bitmap);
                } else {
                    // On a miss, the views are pushed without setting the picture. The download
                    // callback saves the bitmap and broadcasts a redraw, and that pass finds the
                    // image in local storage.
                    RequestUtil.setRemoteImage(url, new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            e.printStackTrace();
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            byte[] bytes = response.body().bytes();
                            Bitmap mImageBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                            // An error answer or a body that is no image is not saved, and no redraw
                            // asks for it again.
                            if (!response.isSuccessful() || mImageBitmap == null) {
                                return;
                            }
                            FileUtils.saveBitmap(url, "DateWidget", mImageBitmap, context);
                            // cache the image, then ask the widget to redraw with it
                            Intent intent = new Intent();
                            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                            intent.setPackage(KkApp.contextHolder.getContext().getPackageName());
                            intent.putExtra(AppWidgetConstants.KEY_INTENT, AppWidgetConstants.INTENT_REFRESH_CALENDAR);
                            KkApp.contextHolder.getContext().sendBroadcast(intent);
                        }
                    });
                }
                updateAppWidget(context, views, cls);
            } else {
                updateDefaultUI(context, cls, classify);
            }
        } catch (Exception e) {
            updateDefaultUI(context, cls, classify);
        }

    }
}
