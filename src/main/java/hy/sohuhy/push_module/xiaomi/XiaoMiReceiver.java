/*
 * Overrides hooks of t, calling super first in each. Events are relayed to AppGlobals.callback
 * when one is set, tagged with PushManager.pushType.
 */
package hy.sohuhy.push_module.xiaomi;

import android.content.Context;
import android.util.Log;

import com.xiaomi.mipush.sdk.m;
import com.xiaomi.mipush.sdk.o;
import com.xiaomi.mipush.sdk.p;
import com.xiaomi.mipush.sdk.t;

import e.push.AppGlobals;
import e.push.PushCallback;
import e.push.PushManager;

public class XiaoMiReceiver extends t {
    /**
     * 接收服务器发送的透传消息
     */
    @Override
    public void onReceivePassThroughMessage(Context context, p message) {
        super.onReceivePassThroughMessage(context, message);
        PushCallback callback = AppGlobals.callback;
        if (callback != null) {
            // Pass-through content from message.j() goes to onNotify with an empty third argument.
            callback.onNotify(PushManager.pushType, message.j(), "");
        }
    }

    /**
     * 接收服务器发送的通知消息
     */

    @Override
    public void onNotificationMessageArrived(Context context, p message) {
        super.onNotificationMessageArrived(context, message);
        PushCallback callback = AppGlobals.callback;

        if (callback != null) {

            // Arrived notifications go to onMessage instead of onNotify, again with message.j()
            // and an empty string.
            callback.onMessage(PushManager.pushType, message.j(), "");

        }
    }

    /**
     * 接收服务器发送的通知消息，用户点击了通知
     */
    @Override
    public void onNotificationMessageClicked(Context context, p message) {
        // Clicks only reach the superclass; the callback is not told about them.
        super.onNotificationMessageClicked(context, message);
    }

    @Override
    public void onReceiveRegisterResult(Context context, o commandMessage) {
        super.onReceiveRegisterResult(context, commandMessage);

        Log.i("yh_test", "onreceive=" + commandMessage.toString());
        // The token is read through m.n for the application, not from commandMessage. It is stored
        // before onRegister reads it back with code 0.
        PushManager.setToken(m.n(AppGlobals.application));
        PushCallback callback = AppGlobals.callback;
        if (callback != null) {
            callback.onRegister(PushManager.getToken(), 0);
        }
    }
}
