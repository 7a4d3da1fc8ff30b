/*
 * Passes each update to CovidWidgetProxy with this class and the name "Covid19SmallWidget".
 */
package com.sohu.appwidget;

import android.content.Context;
import android.content.Intent;

public class Covid19SmallWidget extends ProxyWidgetProvider {
    @Override
    void handleUpdate(Context context, Intent intent) {
        CovidWidgetProxy.handleReceive(context, intent, Covid19SmallWidget.class, "Covid19SmallWidget");
    }
}
