/*
 * Passes each update to DateWidgetProxy with this class and the name "DateWidget".
 */
package com.sohu.appwidget;

import android.content.Context;
import android.content.Intent;

public class DateWidget extends ProxyWidgetProvider {
    @Override
    void handleUpdate(Context context, Intent intent) {
        DateWidgetProxy.handleReceive(context, intent, DateWidget.class, "DateWidget");
    }
}
