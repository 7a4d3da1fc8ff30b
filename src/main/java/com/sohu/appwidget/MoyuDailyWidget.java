package com.sohu.appwidget;

import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import com.sohu.appwidget.bean.AppWidgetConstants;

public class MoyuDailyWidget extends AppWidgetProvider {
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        MoyuDailyWidgetProxy.handleReceive(context, intent, MoyuDailyWidget.class, AppWidgetConstants.KEY_APP_WIDGET_CLASSIFY_MOYUDAILY);
    }
}
