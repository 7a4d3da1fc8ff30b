/*
 * Stand-in for the Xiaomi push client's receiver base. The push service (or m.c for registration)
 * sends ACTION_RECEIVE_MESSAGE with EXTRA_TYPE and either EXTRA_REG_ID or EXTRA_MESSAGE (a Bundle);
 * onReceive hands it to the callback of that type. The callbacks do nothing here.
 */
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Collections;

public abstract class t extends BroadcastReceiver {
    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_REG_ID = "regId";
    public static final String EXTRA_MESSAGE = "message";
    public static final String TYPE_REGISTER = "register";
    public static final String TYPE_PASS_THROUGH = "passThrough";
    public static final String TYPE_ARRIVED = "arrived";
    public static final String TYPE_CLICKED = "clicked";

    @Override
    public void onReceive(Context context, Intent intent) {
        String type = intent.getStringExtra(EXTRA_TYPE);
        if (TYPE_REGISTER.equals(type)) {
            onReceiveRegisterResult(context, new o(TYPE_REGISTER,
                    Collections.singletonList(intent.getStringExtra(EXTRA_REG_ID))));
        } else if (TYPE_PASS_THROUGH.equals(type)) {
            onReceivePassThroughMessage(context, new p(intent.getBundleExtra(EXTRA_MESSAGE)));
        } else if (TYPE_ARRIVED.equals(type)) {
            onNotificationMessageArrived(context, new p(intent.getBundleExtra(EXTRA_MESSAGE)));
        } else if (TYPE_CLICKED.equals(type)) {
            onNotificationMessageClicked(context, new p(intent.getBundleExtra(EXTRA_MESSAGE)));
        }
    }

    public void onReceivePassThroughMessage(Context context, p message) {
    }

    public void onNotificationMessageArrived(Context context, p message) {
    }

    public void onNotificationMessageClicked(Context context, p message) {
    }

    public void onReceiveRegisterResult(Context context, o commandMessage) {
    }
}
