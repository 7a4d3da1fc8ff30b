/*
 * Widget provider for the normal event list; each update goes to EventWidgetProxy with
 * NormalEventAdapterService and the normal-list key.
 */
package com.sohu.appwidget;

import android.content.Context;
import android.content.Intent;

import com.sohu.appwidget.bean.AppWidgetConstants;

public class NormalEventListWidget extends ProxyWidgetProvider {
    @Override
    void handleUpdate(Context context, Intent intent) {
        EventWidgetProxy.handleReceive(context, intent, NormalEventListWidget.class, NormalEventAdapterService.class, AppWidgetConstants.KEY_NORMAL_EVENT_LIST);
    }
}
