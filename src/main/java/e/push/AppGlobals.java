/*
 * Static slots for the push code's application, callback, app credentials, channel and region;
 * nothing here assigns them, so each stays null until a caller sets it.
 */
package e.push;

import android.app.Application;

public class AppGlobals {

    public static Application application;
    public static PushCallback callback;
    public static String appId;
    public static String appKey;
    public static String appSecret;
    public static String channel;
    public static String region;
}
