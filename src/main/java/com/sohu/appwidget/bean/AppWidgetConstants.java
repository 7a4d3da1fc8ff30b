/*
 * These are plain string and int constants. Sender and receiver sides have to use the same
 * constant, so changing a value breaks any pairing that uses it. The tests send KEY_INTENT with an
 * INTENT_ value on an APPWIDGET_UPDATE broadcast, and they store the cache keys in the Flutter
 * preferences.
 */
package com.sohu.appwidget.bean;

/**
 * Extra keys, intent kinds, cache keys and classify names shared by the widget providers, proxies
 * and adapter services.
 */
public class AppWidgetConstants {
    /**
     * Extra that holds one of the INTENT_ values below, telling the proxy which kind of update was
     * asked for.
     */
    public static final String KEY_INTENT = "intent";
    public static final String KEY_DATA = "datas";
    public static final String KEY_NETWORK_FAILED = "networkFailed";

    public static final String KEY_APP_WIDGET = "appWidget";
    public static final String KEY_APP_WIDGET_TYPE = "appWidgetType";
    public static final String KEY_APP_WIDGET_CLASSIFY = "appWidgetClassify";
    public static final String KEY_APP_WIDGET_CLASSIFY_CALENDAR = "calendar";
    /**
     * The value is "countdown", not the word in the constant's name.
     */
    public static final String KEY_APP_WIDGET_CLASSIFY_COVID = "countdown";
    public static final String KEY_APP_WIDGET_CLASSIFY_EVENT = "event";
    public static final String KEY_APP_WIDGET_CLASSIFY_MOYUDAILY = "moyuDaily";

    /**
     * Each of these two values equals the simple name of its provider class.
     */
    public static final String KEY_BIG_EVENT_LIST = "BigEventListWidget";
    public static final String KEY_NORMAL_EVENT_LIST = "NormalEventListWidget";

    public static final String INTENT_GET = "get";
    public static final String INTENT_REFRESH = "refresh";
    public static final String INTENT_REFRESH_THEME = "refreshTheme";
    public static final String INTENT_REFRESH_CALENDAR = "refreshCalendar";
    public static final String INTENT_REFRESH_COVID = "refreshCovid";
    public static final String INTENT_GET_DAILY = "getDaily";
    public static final String INTENT_REFRESH_DAILY = "refreshDaily";

    /**
     * The tests keep JSON under these keys in the Flutter preferences; CALENDAR_CACHE holds a
     * whole response shaped as {"data":{...}}.
     */
    public static final String CALENDAR_CACHE = "widgetCalendarCache";
    public static final String EVENT_LOCAL_DATA = "widgetEventLocalData";
    public static final String DAILY_LOCAL_DATA = "widgetDailyLocalData";

    /** One row per rank image: five on the big list, three on the normal one. */
    public static final int BIG_EVENT_LIST_MAX_SIZE = 5;
    public static final int NORMAL_EVENT_LIST_MAX_SIZE = 3;
}
