package com.sohu.appwidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import com.sohu.appwidget.bean.AppWidgetConstants;

public class NormalEventListWidget extends AppWidgetProvider {
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // The launcher's updates and the widgets' own broadcasts all come as APPWIDGET_UPDATE.
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())) {
            EventWidgetProxy.handleReceive(context, intent, NormalEventListWidget.class, NormalEventAdapterService.class, AppWidgetConstants.KEY_NORMAL_EVENT_LIST);
        }
    }
}
