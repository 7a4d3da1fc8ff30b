package com.sohu.appwidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import com.sohu.appwidget.bean.AppWidgetConstants;

public class MoyuDailyWidget extends AppWidgetProvider {
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // The launcher's updates and the widgets' own broadcasts all come as APPWIDGET_UPDATE.
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())) {
            MoyuDailyWidgetProxy.handleReceive(context, intent, MoyuDailyWidget.class, AppWidgetConstants.KEY_APP_WIDGET_CLASSIFY_MOYUDAILY);
        }
    }
}
