package com.sohu.appwidget;

import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

public class Covid19NormalWidget extends AppWidgetProvider {
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        CovidWidgetProxy.handleReceive(context, intent, Covid19NormalWidget.class, "Covid19NormalWidget");
    }
}
