/*
 * Passes each update to DateWidgetProxy with this class and the name "DateWideWidget".
 */
package com.sohu.appwidget;

import android.content.Context;
import android.content.Intent;

public class DateWideWidget extends ProxyWidgetProvider {
    @Override
    void handleUpdate(Context context, Intent intent) {
        DateWidgetProxy.handleReceive(context, intent, DateWideWidget.class, "DateWideWidget");
    }
}
