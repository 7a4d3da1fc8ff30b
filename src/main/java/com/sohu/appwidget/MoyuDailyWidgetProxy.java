/*
 * Renders a daily news widget from a cached JSON response and keeps that cache fresh.
 * handleReceive reacts to broadcasts: a refresh action redraws every instance of the given
 * provider class from the intent's data extra, while a null, get or theme action redraws and then
 * calls startUpdateWork. startUpdateWork first rebroadcasts any cached JSON. Unless a fetch is
 * already running, it then requests new data, and both callbacks broadcast a refresh carrying the
 * cache, so the next handleReceive lands in updateAppWidget. updateAppWidget picks one of three
 * states (loading rows, a retry panel, or up to five news rows), and its static flags are shared
 * by every widget instance and every call.
 */
package com.sohu.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.google.gson.reflect.TypeToken;
import com.sohu.appwidget.bean.AppWidgetConstants;
import com.sohu.appwidget.bean.BaseResponse;
import com.sohu.appwidget.bean.DailyBean;
import com.sohu.appwidget.network.RequestCallback;
import com.sohu.appwidget.network.RequestUtil;
import com.sohu.appwidget.util.ThemeUtils;
import com.sohu.supermarie.KkApp;
import com.sohu.supermarie.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import com.sohu.supermarie.device.JsonUtils;
import com.sohu.supermarie.device.PreferenceHelper;

public class MoyuDailyWidgetProxy {
    /**
     * Shared across all calls; updateAppWidget resets it to true on entry and clears it only once
     * it sees a network failure or non-empty data.
     */
    private static boolean loading = true;
    /**
     * Read only when loading is false, and in each such case updateAppWidget has just assigned it,
     * so a value left from an earlier call never decides the layout.
     */
    private static boolean success = false;

    /**
     * Guards against overlapping fetches: startUpdateWork sets it before a request and both
     * callbacks clear it.
     */
    private static boolean isUpdating = false;
    /**
     * Lets other classes in this package reset the fetch guard directly.
     */
    static void setUpdating(boolean updating) {
        isUpdating = updating;
    }

    /**
     * Redraws every widget instance of mClass according to the KEY_INTENT extra; classify is
     * passed on to startUpdateWork.
     */
    public static void handleReceive(Context context, Intent intent, Class mClass, String classify) {

        String action = intent.getStringExtra(AppWidgetConstants.KEY_INTENT);
        boolean networkFailed = intent.getBooleanExtra(AppWidgetConstants.KEY_NETWORK_FAILED, false);
        // A refresh only redraws and never fetches, which keeps the refresh broadcasts sent by
        // startUpdateWork from starting yet another fetch.
        if(action != null && action.equals(AppWidgetConstants.INTENT_REFRESH_DAILY)) {
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            ComponentName dailyWidget = new ComponentName(context, mClass);
            if (manager.getAppWidgetIds(dailyWidget).length > 0) {
                for(int i = 0; i < manager.getAppWidgetIds(dailyWidget).length; i++) {
                    updateAppWidget(context, mClass, manager.getAppWidgetIds(dailyWidget)[i], manager, intent.getStringExtra(AppWidgetConstants.KEY_DATA), networkFailed);
                }
            }
        }

        // A null action also lands here, and with no data extra and no failure flag each widget is
        // drawn in the loading state until the fetch reports back. Example: the retry panel sends
        // INTENT_GET_DAILY without data, so the widget shows loading rows and a new fetch starts.
        if(action == null || action.equals(AppWidgetConstants.INTENT_GET_DAILY) || action.equals(AppWidgetConstants.INTENT_REFRESH_THEME)) {
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            ComponentName dailyWidget = new ComponentName(context, mClass);
            if (manager.getAppWidgetIds(dailyWidget).length > 0) {
                for(int i = 0; i < manager.getAppWidgetIds(dailyWidget).length; i++) {
                    updateAppWidget(context, mClass, manager.getAppWidgetIds(dailyWidget)[i], manager, intent.getStringExtra(AppWidgetConstants.KEY_DATA), networkFailed);
                }
            }

            startUpdateWork(classify);
        }
    }

    /**
     * Reads the string as milliseconds since the epoch and formats it as month/day in the default
     * time zone; a non-numeric string throws NumberFormatException. Example: "86400000" gives
     * "01/02" where the zone is UTC.
     */
    private static String stampToDate(String time) {
        //String转long
        long lt = Long.parseLong(time);
        //long转Date
        Date date = new Date(lt);
        //Date转String
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd");
        return simpleDateFormat.format(date);
    }


    /**
     * Never draws anything itself: cached data and every fetch result reach the widgets as refresh
     * broadcasts handled by handleReceive.
     */
    public static void startUpdateWork(String classify) {
        KkApp.ContextHolder contextHolder = KkApp.contextHolder;
        String dailyData = PreferenceHelper.getInstance(contextHolder.getContext()).getString(AppWidgetConstants.DAILY_LOCAL_DATA, "");
        // An empty cache sends nothing here, leaving the widgets in whatever state they were last
        // drawn in.
        if(!TextUtils.isEmpty(dailyData)) {
            Intent updateWidget = new Intent();
            updateWidget.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            // setPackage limits the broadcast to receivers inside this app.
            updateWidget.setPackage(contextHolder.getContext().getPackageName());
            updateWidget.putExtra(AppWidgetConstants.KEY_INTENT, AppWidgetConstants.INTENT_REFRESH_DAILY);
            updateWidget.putExtra(AppWidgetConstants.KEY_NETWORK_FAILED, false);
            updateWidget.putExtra(AppWidgetConstants.KEY_DATA, dailyData);
            contextHolder.getContext().sendBroadcast(updateWidget);
        }
        // When a fetch is already running, the cached broadcast above is the only effect of this
        // call.
        if(!isUpdating) {
            isUpdating = true;
            RequestUtil.trackPage("P_WIDGETS", "BIG", AppWidgetConstants.KEY_APP_WIDGET_CLASSIFY_MOYUDAILY);
            RequestUtil.getDailyList(new RequestCallback() {
                @Override
                public void onFailure() {
                    super.onFailure();
                    try {
                        // Waits 300 ms on the callback's thread before clearing the guard and
                        // broadcasting.
                        Thread.sleep(300);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    isUpdating = false;
                    KkApp.ContextHolder contextHolder = KkApp.contextHolder;
                    String dailyData = PreferenceHelper.getInstance(contextHolder.getContext()).getString(AppWidgetConstants.DAILY_LOCAL_DATA, "");
                    // With a cache the widget keeps showing it; without one the failure flag is
                    // set and no data is sent, which makes updateAppWidget draw the retry panel.
                    if(!TextUtils.isEmpty(dailyData)) {
                        Intent updateWidget = new Intent();
                        updateWidget.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                        updateWidget.setPackage(contextHolder.getContext().getPackageName());
                        updateWidget.putExtra(AppWidgetConstants.KEY_INTENT, AppWidgetConstants.INTENT_REFRESH_DAILY);
                        updateWidget.putExtra(AppWidgetConstants.KEY_NETWORK_FAILED, false);
                        updateWidget.putExtra(AppWidgetConstants.KEY_DATA, dailyData);
                        contextHolder.getContext().sendBroadcast(updateWidget);
                    } else {
                        Intent updateWidget = new Intent();
                        updateWidget.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                        updateWidget.setPackage(contextHolder.getContext().getPackageName());
                        updateWidget.putExtra(AppWidgetConstants.KEY_INTENT, AppWidgetConstants.INTENT_REFRESH_DAILY);
                        updateWidget.putExtra(AppWidgetConstants.KEY_NETWORK_FAILED, true);
                        contextHolder.getContext().sendBroadcast(updateWidget);
                    }

                }

                // Empty data is not cached. The broadcast carries the cache, so the widget keeps
                // showing the last data.
                @Override
                public void onSuccess(String data) {
                    super.onSuccess(data);
                    try {
                        Thread.sleep(300);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    isUpdating = false;
                    if(!TextUtils.isEmpty(data)){
                        PreferenceHelper.getInstance(KkApp.contextHolder.getContext()).putString(AppWidgetConstants.DAILY_LOCAL_DATA, data);
                    }
                    Intent updateWidget = new Intent();
                    updateWidget.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                    updateWidget.setPackage(KkApp.contextHolder.getContext().getPackageName());
                    updateWidget.putExtra(AppWidgetConstants.KEY_INTENT, AppWidgetConstants.INTENT_REFRESH_DAILY);
                    updateWidget.putExtra(AppWidgetConstants.KEY_NETWORK_FAILED, false);
                    // Reads the cache back instead of using data; if nothing was ever cached this
                    // sends an empty string, which updateAppWidget draws as loading rows because
                    // the failure flag is false.
                    updateWidget.putExtra(AppWidgetConstants.KEY_DATA, PreferenceHelper.getInstance(KkApp.contextHolder.getContext()).getString(AppWidgetConstants.DAILY_LOCAL_DATA, ""));
                    KkApp.contextHolder.getContext().sendBroadcast(updateWidget);
                }
            });
        }
    }
    /**
     * Builds the whole widget for one instance id in a fresh RemoteViews and pushes it; each state
     * branch ends with its own updateAppWidget call.
     */
    public static void updateAppWidget(Context context,Class mClass, int appWidgetId, AppWidgetManager appWidgetManager, String dailyData, boolean networkFailed) {
        int itemCount;
        // Reset each call so that a broadcast with neither a failure flag nor content stays in the
        // loading state.
        loading = true;

        // Parsed before the state is chosen; the parsed value is used only in the content branch,
        // which checks it for null first.
        BaseResponse<DailyBean> data = JsonUtils.fromJson(dailyData, new TypeToken<BaseResponse<DailyBean>>() {
        }.getType());


        RemoteViews mViews = new RemoteViews(context.getPackageName(), R.layout.layout_daily_widget);

        // Each ThemeUtils call here gets a resource pair whose second member is the _night
        // variant.
        ThemeUtils.setRemoteBackgroundResource(mViews, R.id.root_layout, R.drawable.round_cornor_background, R.drawable.round_cornor_background_night);
        ThemeUtils.setRemoteImageResource(mViews, R.id.iv_daily_title, R.mipmap.img_moyuribao_title, R.mipmap.img_moyuribao_title_night);
        ThemeUtils.setRemoteImageResource(mViews, R.id.headLogo, R.mipmap.img_shijianzujian_logo, R.mipmap.img_shijianzujian_logo_night);

        ThemeUtils.setRemoteTextColor(mViews, R.id.tv_daily_date, Color.parseColor("#000000"), Color.parseColor("#bdbdbd"));


        // Clears rows from any earlier render before this call adds new ones.
        mViews.removeAllViews(R.id.daily_container);

        // The failure flag takes priority over data: a broadcast with the flag set is drawn as the
        // retry panel even if it also carries a data extra.
        if(networkFailed) {
            success = false;
            loading = false;
        } else if(!TextUtils.isEmpty(dailyData)) {
            success = true;
            loading = false;
        }


        if(loading) {
            // Five placeholder rows, matching the five-row cap of the content branch.
            for(int i = 0; i <  5 ; i++) {
                RemoteViews loadingView = new RemoteViews(context.getPackageName(), R.layout.item_event_list_big_loading);
                ThemeUtils.setRemoteBackgroundColor(loadingView, R.id.loading1, Color.parseColor("#f1f1f1"), Color.parseColor("#57575D"));
                ThemeUtils.setRemoteBackgroundColor(loadingView, R.id.loading2, Color.parseColor("#f1f1f1"), Color.parseColor("#57575D"));
                ThemeUtils.setRemoteBackgroundColor(loadingView, R.id.loading3, Color.parseColor("#f1f1f1"), Color.parseColor("#57575D"));
                mViews.addView(R.id.daily_container, loadingView);
            }
            appWidgetManager.updateAppWidget(appWidgetId, mViews);
            return;
        } else if(!success) {
            RemoteViews blankView = new RemoteViews(context.getPackageName(), R.layout.item_event_list_big_blank);
            ThemeUtils.setRemoteImageResource(blankView, R.id.blankImg, R.mipmap.img_wuwang_normal, R.mipmap.img_wuwang_night);
            ThemeUtils.setRemoteBackgroundResource(blankView, R.id.root_layout, R.drawable.round_cornor_background, R.drawable.round_cornor_background_night);
            ThemeUtils.setRemoteBackgroundResource(blankView, R.id.retryLayout, R.drawable.round_border_background, R.drawable.round_border_background_night);

            ThemeUtils.setRemoteTextColor(blankView, R.id.tips, Color.parseColor("#C0C0C0"), Color.parseColor("#bdbdbd"));
            ThemeUtils.setRemoteTextColor(blankView, R.id.retry, Color.parseColor("#000000"), Color.parseColor("#bdbdbd"));
            mViews.addView(R.id.daily_container, blankView);

            // Tapping the root sends a get-daily broadcast to this package, which handleReceive
            // turns into a loading redraw plus a new fetch.
            Intent intent = new Intent();
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            intent.setPackage(context.getPackageName());
            intent.putExtra(AppWidgetConstants.KEY_INTENT, AppWidgetConstants.INTENT_GET_DAILY);
            // Request code 100000 plus the widget id gives each instance its own retry
            // PendingIntent, so FLAG_UPDATE_CURRENT on one widget does not replace another's.
            mViews.setOnClickPendingIntent(R.id.root_layout, PendingIntent.getBroadcast(context, 100000 + appWidgetId, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
            appWidgetManager.updateAppWidget(appWidgetId, mViews);
            return;
        }
        //设置标题
        //设置数据
        if (data != null && data.data != null) {
            // Reached only with non-empty data. If the JSON parses to null or holds no data, this
            // block is skipped and the frame is drawn with no rows and no click target.
            mViews.setTextViewText(R.id.tv_daily_date, stampToDate(String.valueOf(data.data.date)));
            // Caps rows at five: eight news items give 5 rows, three give 3.
            itemCount = data.data.news.size() > 5 ? 5 : data.data.news.size();
            for (int i = 0; i < itemCount; i++) {
                RemoteViews subViewList = new RemoteViews(context.getApplicationInfo().packageName, R.layout.item_daily_list_widget);
                subViewList.setTextViewText(R.id.daily_title, data.data.news.get(i).title);

                ThemeUtils.setRemoteTextColor(subViewList, R.id.daily_title, Color.parseColor("#000000"), Color.parseColor("#bdbdbd"));

                // Rows 0 to 4 each get their own rank image; itemCount never exceeds 5, so default
                // never runs.
                switch (i) {
                    case 0://第一个
                        ThemeUtils.setRemoteImageResource(subViewList, R.id.daily_number, R.mipmap.img_01, R.mipmap.img_01_night);
                        break;
                    case 1://第二个
                        ThemeUtils.setRemoteImageResource(subViewList, R.id.daily_number,  R.mipmap.img_02, R.mipmap.img_02_night);
                        break;
                    case 2://第三个
                        ThemeUtils.setRemoteImageResource(subViewList, R.id.daily_number, R.mipmap.img_03, R.mipmap.img_03_night);
                        break;
                    case 3://第四个
                        ThemeUtils.setRemoteImageResource(subViewList, R.id.daily_number, R.mipmap.img_04, R.mipmap.img_04_night);
                        break;
                    case 4://第五个
                        ThemeUtils.setRemoteImageResource(subViewList, R.id.daily_number, R.mipmap.img_05, R.mipmap.img_05_night);
                        break;
                    default:
                        break;
                }
                //点击条目跳转
                Intent itemIntent = new Intent();
                // All rows share request code 10000 plus the widget id; their PendingIntents stay
                // separate only because the intents differ by data URI, so two rows with the same
                // URL would share one.
                itemIntent.setData(Uri.parse(data.data.news.get(i).titleAnchorUrl));
                itemIntent.putExtra(AppWidgetConstants.KEY_APP_WIDGET, true);
                itemIntent.putExtra(AppWidgetConstants.KEY_APP_WIDGET_TYPE, "3");
                itemIntent.putExtra(AppWidgetConstants.KEY_APP_WIDGET_CLASSIFY, AppWidgetConstants.KEY_APP_WIDGET_CLASSIFY_MOYUDAILY);
                subViewList.setOnClickPendingIntent(R.id.root_daily_item_layout, PendingIntent.getActivity(context, 10000 + appWidgetId, itemIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
                mViews.addView(R.id.daily_container, subViewList);
            }

            //大布局的点击跳转
            Intent headIntent = new Intent();
            headIntent.putExtra(AppWidgetConstants.KEY_APP_WIDGET, true);
            headIntent.putExtra(AppWidgetConstants.KEY_APP_WIDGET_TYPE, "3");
            headIntent.putExtra(AppWidgetConstants.KEY_APP_WIDGET_CLASSIFY, AppWidgetConstants.KEY_APP_WIDGET_CLASSIFY_MOYUDAILY);
            // Like the row intents, this sets only a data URI and extras, so the system picks the
            // activity that handles the URI.
            headIntent.setData(Uri.parse(data.data.jumpUrl));

            PendingIntent headPendingIntent = PendingIntent.getActivity(context, appWidgetId, headIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            mViews.setOnClickPendingIntent(R.id.root_layout, headPendingIntent);
        }

        // Only the content path reaches this final push; the loading and retry paths return after
        // their own.
        appWidgetManager.updateAppWidget(appWidgetId, mViews);
    }
}
