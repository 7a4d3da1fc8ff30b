package com.sohu.appwidget;

import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import com.sohu.appwidget.bean.AppWidgetConstants;

public class NormalEventListWidget extends AppWidgetProvider {
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        EventWidgetProxy.handleReceive(context, intent, NormalEventListWidget.class, NormalEventAdapterService.class, AppWidgetConstants.KEY_NORMAL_EVENT_LIST);
    }
}
