/*
 * Passes each update to CovidWidgetProxy with this class and the name "Covid19NormalWidget".
 */
package com.sohu.appwidget;

import android.content.Context;
import android.content.Intent;

public class Covid19NormalWidget extends ProxyWidgetProvider {
    @Override
    void handleUpdate(Context context, Intent intent) {
        CovidWidgetProxy.handleReceive(context, intent, Covid19NormalWidget.class, "Covid19NormalWidget");
    }
}
