package com.sohu.appwidget;

import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

public class DateWidget extends AppWidgetProvider {
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        DateWidgetProxy.handleReceive(context, intent, DateWidget.class, "DateWidget");
    }
}
