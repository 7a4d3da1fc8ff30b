/*
 * Fetches the HMS token for AppGlobals.region and stores it in PushManager, then reports it
 * through onRegister with code 0. Any exception is logged and dropped, so on failure no
 * registration is reported.
 */
package hy.sohuhy.push_module.huawei;

import android.util.Log;

import com.huawei.hms.aaid.HmsInstanceId;

import e.push.AppGlobals;
import e.push.PushManager;

final class TokenTask implements Runnable {

    @Override
    public void run() {
        try {
            String token = HmsInstanceId.getInstance(AppGlobals.application).getToken(AppGlobals.region, "HCM");
            Log.e("cx_push", "huawei push init: token=" + token);


            PushManager.setToken(token);
            if (AppGlobals.callback != null) {
                AppGlobals.callback.onRegister(PushManager.getToken(), 0);
            }

        } catch (Exception e) {
            Log.e("cx_push", "huawei push init:" + e.getMessage());
            e.printStackTrace();
        }
    }
}
