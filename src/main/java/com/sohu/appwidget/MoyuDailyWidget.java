/*
 * Widget provider for the daily news list; each update goes to MoyuDailyWidgetProxy with this
 * class and the moyuDaily classify value.
 */
package com.sohu.appwidget;

import android.content.Context;
import android.content.Intent;

import com.sohu.appwidget.bean.AppWidgetConstants;

public class MoyuDailyWidget extends ProxyWidgetProvider {
    @Override
    void handleUpdate(Context context, Intent intent) {
        MoyuDailyWidgetProxy.handleReceive(context, intent, MoyuDailyWidget.class, AppWidgetConstants.KEY_APP_WIDGET_CLASSIFY_MOYUDAILY);
    }
}
