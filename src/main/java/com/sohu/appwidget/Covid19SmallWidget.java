package com.sohu.appwidget;

import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

public class Covid19SmallWidget extends AppWidgetProvider {
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        CovidWidgetProxy.handleReceive(context, intent, Covid19SmallWidget.class, "Covid19SmallWidget");
    }
}
