package com.sohu.appwidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

/**
 * A widget provider that hands each APPWIDGET_UPDATE to its proxy: the launcher's updates and the
 * widgets' own broadcasts all come with that action.
 */
abstract class ProxyWidgetProvider extends AppWidgetProvider {
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())) {
            handleUpdate(context, intent);
        }
    }

    abstract void handleUpdate(Context context, Intent intent);
}
