/*
 * Widget provider for the big event list; each update goes to EventWidgetProxy with
 * BigEventAdapterService and the big-list key.
 */
package com.sohu.appwidget;

import android.content.Context;
import android.content.Intent;

import com.sohu.appwidget.bean.AppWidgetConstants;

public class BigEventListWidget extends ProxyWidgetProvider {
    @Override
    void handleUpdate(Context context, Intent intent) {
        EventWidgetProxy.handleReceive(context, intent, BigEventListWidget.class, BigEventAdapterService.class, AppWidgetConstants.KEY_BIG_EVENT_LIST);
    }
}
