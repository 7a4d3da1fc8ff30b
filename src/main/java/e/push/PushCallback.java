/*
 * Base callback for push events: onNotify does nothing by default, while onRegister and onMessage
 * throw NullPointerException unless a subclass overrides them.
 */
package e.push;

import android.os.Bundle;

public class PushCallback {

    public void onRegister(String token, int pushType) {
        throw null;
    }

    public void onNotify(int reason, Bundle bundle, String url) {}

    public void onMessage(int operate, Bundle bundle, String pushId) {
        throw null;
    }

}
