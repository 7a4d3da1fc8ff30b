package com.sohu.appwidget;

import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

public class DateWideWidget extends AppWidgetProvider {
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        DateWidgetProxy.handleReceive(context, intent, DateWideWidget.class, "DateWideWidget");
    }
}
