/*
 * Handles HMS push events and forwards them to AppGlobals.callback when one is set. Message data
 * goes to onNotify. A new token is stored in PushManager and then reported through onRegister with
 * code 0.
 */
package hy.sohuhy.push_module.huawei;

import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;

import e.push.AppGlobals;
import e.push.PushCallback;
import e.push.PushManager;

public class HuaweiPushService extends HmsMessageService {
    @Override
    public void onMessageReceived(RemoteMessage message) {
        // Exceptions are printed and swallowed, so the superclass handler below still runs.
        try {
            String data = message.getData();

            if (AppGlobals.callback != null) {
                AppGlobals.callback.onNotify(PushManager.pushType, null, data);
            }
        } catch (Exception e) {
            e.printStackTrace();

        }


        super.onMessageReceived(message);
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        PushManager.setToken(token);
        PushCallback callback = AppGlobals.callback;
        if (callback != null) {
            callback.onRegister(PushManager.getToken(), 0);
        }
    }
}
