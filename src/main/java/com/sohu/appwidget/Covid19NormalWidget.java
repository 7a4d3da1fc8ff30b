package com.sohu.appwidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

public class Covid19NormalWidget extends AppWidgetProvider {
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // The launcher's updates and the widgets' own broadcasts all come as APPWIDGET_UPDATE.
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())) {
            CovidWidgetProxy.handleReceive(context, intent, Covid19NormalWidget.class, "Covid19NormalWidget");
        }
    }
}
