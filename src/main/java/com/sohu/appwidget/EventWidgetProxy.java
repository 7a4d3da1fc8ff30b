/*
 * Drives the event-list widgets. A refresh intent redraws each placed widget with the event JSON
 * it carries. A get, theme-refresh or key-less intent also redraws, then calls startUpdateWork.
 * startUpdateWork first broadcasts the cached JSON, then fetches new data unless the static
 * isUpdating flag shows a fetch already in flight; both callbacks clear the flag. Each callback
 * broadcasts a refresh intent back into handleReceive. updateAppWidget then builds the views, sets
 * list click templates that depend on whether the network failed, sizes the list on Android 12 and
 * up, and hands the JSON to the adapter service that fills the list.
 */
package com.sohu.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.google.gson.reflect.TypeToken;
import com.sohu.appwidget.bean.AppWidgetConstants;
import com.sohu.appwidget.bean.BaseResponse;
import com.sohu.appwidget.bean.EventBean;
import com.sohu.appwidget.network.RequestCallback;
import com.sohu.appwidget.network.RequestUtil;
import com.sohu.appwidget.util.ThemeUtils;
import com.sohu.supermarie.KkApp;
import com.sohu.supermarie.R;

import java.lang.reflect.Type;
import java.util.Random;

import com.sohu.supermarie.device.JsonUtils;
import com.sohu.supermarie.device.PreferenceHelper;

public class EventWidgetProxy {

    /**
     * Set when a fetch starts and cleared in both callbacks. While it is true, startUpdateWork
     * still sends the cached data but starts no second request.
     */
    private static boolean isUpdating = false;

    static void setUpdating(boolean bIsUpdating) {
        isUpdating = bIsUpdating;
    }

    public static void handleReceive(Context context, Intent intent, Class cls, Class adapterServiceClass, String classify) {
        String key = intent.getStringExtra(AppWidgetConstants.KEY_INTENT);
        // The flag is false when the extra is absent.
        boolean networkFailed = intent.getBooleanExtra(AppWidgetConstants.KEY_NETWORK_FAILED, false);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName provider = new ComponentName(context, cls);
        // A refresh only redraws with the data it carries and starts no fetch, so the callbacks'
        // own refresh broadcasts do not loop.
        if (key != null && key.equals(AppWidgetConstants.INTENT_REFRESH) && appWidgetManager.getAppWidgetIds(provider).length > 0) {
            for (int i = 0; i < appWidgetManager.getAppWidgetIds(provider).length; i++) {
                updateAppWidget(context, cls, adapterServiceClass, appWidgetManager.getAppWidgetIds(provider)[i], appWidgetManager, intent.getStringExtra(AppWidgetConstants.KEY_DATA), networkFailed);
            }
        }
        // A null key draws first with the intent's data extra, which may be null and then gives
        // the empty-list heights, and then fetches.
        if (key == null || key.equals(AppWidgetConstants.INTENT_GET) || key.equals(AppWidgetConstants.INTENT_REFRESH_THEME)) {
            if (appWidgetManager.getAppWidgetIds(provider).length > 0) {
                for (int i = 0; i < appWidgetManager.getAppWidgetIds(provider).length; i++) {
                    updateAppWidget(context, cls, adapterServiceClass, appWidgetManager.getAppWidgetIds(provider)[i], appWidgetManager, intent.getStringExtra(AppWidgetConstants.KEY_DATA), networkFailed);
                }
            }
            //get the data.
            startUpdateWork(classify);
        }
    }

    /**
     * Runs only on API 31 and up, where setViewLayoutHeight exists; older versions keep the
     * layout's own height. Empty data gives fixed heights of 280 dip for the big list and 72 dip
     * for the normal one. Any other adapter class leaves the height unchanged.
     */
    private static void resizeView(RemoteViews views, Class adapterServiceClass, String datas) {
        //auto resize
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (TextUtils.isEmpty(datas)) {
                if (adapterServiceClass == BigEventAdapterService.class) {
                    views.setViewLayoutHeight(R.id.event_listview, 280, TypedValue.COMPLEX_UNIT_DIP);
                } else if (adapterServiceClass == NormalEventAdapterService.class) {
                    views.setViewLayoutHeight(R.id.event_listview, 72, TypedValue.COMPLEX_UNIT_DIP);
                }
            } else {
                Type type = new TypeToken<BaseResponse<EventBean>>() {
                }.getType();
                BaseResponse<EventBean> response = JsonUtils.fromJson(datas, type);
                // Height is rows × row height, with rows capped at the max size. For example, 3
                // topics with a cap of at least 3 gives 3 × 57 = 171 dip. Null topics, and datas that
                // don't parse or hold no data, give 0.
                if (adapterServiceClass == BigEventAdapterService.class) {
                    views.setViewLayoutHeight(R.id.event_listview, (response != null && response.data != null && response.data.topics != null ? (Math.min(AppWidgetConstants.BIG_EVENT_LIST_MAX_SIZE, response.data.topics.size())) : 0) * 57, TypedValue.COMPLEX_UNIT_DIP);
                } else if (adapterServiceClass == NormalEventAdapterService.class) {
                    views.setViewLayoutHeight(R.id.event_listview, (response != null && response.data != null && response.data.topics != null ? (Math.min(AppWidgetConstants.NORMAL_EVENT_LIST_MAX_SIZE, response.data.topics.size())) : 0) * 35, TypedValue.COMPLEX_UNIT_DIP);
                }
            }
        }
    }

    /**
     * The cached broadcast comes before the in-flight check, so a skipped fetch still redraws from
     * the cache.
     */
    public static void startUpdateWork(String classify) {
        KkApp.ContextHolder contextHolder = KkApp.contextHolder;
        String cacheEvent = PreferenceHelper.getInstance(contextHolder.getContext()).getString(AppWidgetConstants.EVENT_LOCAL_DATA, "");
        //default load data widget from cache
        if (!TextUtils.isEmpty(cacheEvent)) {
            Intent intent = new Intent();
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            intent.setPackage(contextHolder.getContext().getPackageName());
            intent.putExtra(AppWidgetConstants.KEY_INTENT, AppWidgetConstants.INTENT_REFRESH);
            intent.putExtra(AppWidgetConstants.KEY_NETWORK_FAILED, false);
            intent.putExtra(AppWidgetConstants.KEY_DATA, cacheEvent);
            contextHolder.getContext().sendBroadcast(intent);
        }
        if (isUpdating) {
            return;
        } else {
            isUpdating = true;
        }
        //refetch data
        String widgetStyle = "";
        // The big list sends the style "BIG" and the normal list "MIDDLE"; any other classify
        // sends an empty string.
        if (AppWidgetConstants.KEY_BIG_EVENT_LIST.equals(classify)) {
            widgetStyle = "BIG";
        } else if (AppWidgetConstants.KEY_NORMAL_EVENT_LIST.equals(classify)) {
            widgetStyle = "MIDDLE";
        }
        RequestUtil.trackPage("P_WIDGETS", widgetStyle, AppWidgetConstants.KEY_APP_WIDGET_CLASSIFY_EVENT);
        // Both callbacks clear isUpdating before they broadcast, so the next get or key-less
        // intent can fetch again.
        RequestUtil.getEventList(widgetStyle, AppWidgetConstants.KEY_APP_WIDGET_CLASSIFY_EVENT, new RequestCallback() {
            @Override
            public void onFailure() {
                try {
                    // short delay before broadcasting the update
                    Thread.sleep(300);
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                }
                setUpdating(false);
                KkApp.ContextHolder contextHolder = KkApp.contextHolder;
                String cacheEvent = PreferenceHelper.getInstance(contextHolder.getContext()).getString(AppWidgetConstants.EVENT_LOCAL_DATA, "");
                // With a cache, the failure is hidden and the cached list is shown with
                // networkFailed false. With no cache, the refresh carries no data and
                // networkFailed true, so list taps become a retry.
                if (!TextUtils.isEmpty(cacheEvent)) {
                    Intent intent = new Intent();
                    intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                    intent.setPackage(contextHolder.getContext().getPackageName());
                    intent.putExtra(AppWidgetConstants.KEY_INTENT, AppWidgetConstants.INTENT_REFRESH);
                    intent.putExtra(AppWidgetConstants.KEY_NETWORK_FAILED, false);
                    intent.putExtra(AppWidgetConstants.KEY_DATA, cacheEvent);
                    contextHolder.getContext().sendBroadcast(intent);
                } else {
                    Intent intent = new Intent();
                    intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                    intent.setPackage(contextHolder.getContext().getPackageName());
                    intent.putExtra(AppWidgetConstants.KEY_INTENT, AppWidgetConstants.INTENT_REFRESH);
                    intent.putExtra(AppWidgetConstants.KEY_NETWORK_FAILED, true);
                    contextHolder.getContext().sendBroadcast(intent);
                }
            }

            @Override
            public void onSuccess(String data) {
                try {
                    // short delay before broadcasting the update
                    Thread.sleep(300);
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                }
                setUpdating(false);
                // Empty data is not cached. The broadcast carries the cache, so the list keeps
                // showing the last data.
                if (!TextUtils.isEmpty(data)) {
                    //save cache
                    KkApp.ContextHolder contextHolder = KkApp.contextHolder;
                    PreferenceHelper.getInstance(contextHolder.getContext()).putString(AppWidgetConstants.EVENT_LOCAL_DATA, data);
                }
                Intent intent = new Intent();
                intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                intent.setPackage(KkApp.contextHolder.getContext().getPackageName());
                intent.putExtra(AppWidgetConstants.KEY_INTENT, AppWidgetConstants.INTENT_REFRESH);
                intent.putExtra(AppWidgetConstants.KEY_NETWORK_FAILED, false);
                intent.putExtra(AppWidgetConstants.KEY_DATA, PreferenceHelper.getInstance(KkApp.contextHolder.getContext()).getString(AppWidgetConstants.EVENT_LOCAL_DATA, ""));
                KkApp.contextHolder.getContext().sendBroadcast(intent);
            }
        });
    }

    /**
     * Builds the full view for one widget id and replaces what that id showed.
     */
    public static void updateAppWidget(Context context, Class cls, Class adapterServiceClass, int appWidgetId, AppWidgetManager appWidgetManager, String datas, boolean networkFailed) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.layout_event_list_widget);
        // 点击widget空白处，打开主页对应主题话题
        Intent intentOpen = new Intent();
        // Any class other than NormalEventListWidget is sent as type "3".
        String type = cls == NormalEventListWidget.class ? "2" : "3";
        intentOpen.putExtra(AppWidgetConstants.KEY_APP_WIDGET_TYPE, type);
        intentOpen.putExtra(AppWidgetConstants.KEY_APP_WIDGET, true);
        intentOpen.putExtra(AppWidgetConstants.KEY_APP_WIDGET_CLASSIFY, AppWidgetConstants.KEY_APP_WIDGET_CLASSIFY_EVENT);
        intentOpen.setData(Uri.parse("widgetapp://w.widgetapp.example/discoverPage?tab=1"));
        // The widget id is the request code, so each placed widget keeps its own pending intent
        // and does not overwrite another widget's extras.
        PendingIntent pendingIntentOpen = PendingIntent.getActivity(context, appWidgetId, intentOpen, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.root_layout, pendingIntentOpen);
        // List rows merge their fill-in intents into this template, which is why it is
        // FLAG_MUTABLE. With data, the template opens an activity in this package with the event
        // classify. After a network failure it broadcasts a get intent instead, and that refetches
        // the data.
        if (!networkFailed) {
            Intent openMainIntent = new Intent();
            openMainIntent.setPackage(context.getPackageName());
            openMainIntent.putExtra(AppWidgetConstants.KEY_APP_WIDGET_CLASSIFY, AppWidgetConstants.KEY_APP_WIDGET_CLASSIFY_EVENT);
            PendingIntent pendingMainIntent = PendingIntent.getActivity(context, appWidgetId, openMainIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            views.setPendingIntentTemplate(R.id.event_listview, pendingMainIntent);
        } else {
            Intent appIntent = new Intent();
            appIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            appIntent.setPackage(context.getPackageName());
            appIntent.putExtra(AppWidgetConstants.KEY_INTENT, AppWidgetConstants.INTENT_GET);
            PendingIntent appPendingIntent = PendingIntent.getBroadcast(context, appWidgetId, appIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            views.setPendingIntentTemplate(R.id.event_listview, appPendingIntent);
        }
        resizeView(views, adapterServiceClass, datas);
        //set adapter
        Intent adapterIntent = new Intent(context, adapterServiceClass);
        adapterIntent.putExtra(AppWidgetConstants.KEY_DATA, datas);
        adapterIntent.putExtra(AppWidgetConstants.KEY_NETWORK_FAILED, networkFailed);

        // a unique data uri per update keeps the list adapter from being reused
        adapterIntent.setData(Uri.fromParts("content", String.valueOf(new Random().nextInt() + appWidgetId), null));
        views.setRemoteAdapter(R.id.event_listview, adapterIntent);
        // Each call passes two resources, the second with the _night suffix, and ThemeUtils
        // chooses between them.
        ThemeUtils.setRemoteBackgroundResource(views, R.id.root_layout, R.drawable.round_cornor_background, R.drawable.round_cornor_background_night);
        ThemeUtils.setRemoteImageResource(views, R.id.headTitleLogo, R.mipmap.img_shijianzujian_title, R.mipmap.img_shijianzujian_title_night);
        ThemeUtils.setRemoteImageResource(views, R.id.headLogo, R.mipmap.img_shijianzujian_logo, R.mipmap.img_shijianzujian_logo_night);
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }
}
