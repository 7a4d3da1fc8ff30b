/*
 * Passes the application and the app id and key from AppGlobals to m.c, but only when running in
 * the app's main process. That process is found by matching this pid and the package name against
 * the running-process list.
 */
package hy.sohuhy.push_module.xiaomi;

import android.app.ActivityManager;
import android.util.Log;

import com.xiaomi.mipush.sdk.m;

import e.push.AppGlobals;

import java.util.List;

public class XiaoMiPushStarter   {

    public static void start() {
        Log.e("cx_push"  ,"xiaomi start");

        if (isMainProcess()) {
            Log.e("cx_push"  ,"xiaomi init");
            m.c(AppGlobals.application, AppGlobals.appId, AppGlobals.appKey);
        }
    }

    /**
     * Returns false when the process list is null or empty, so the call to m.c is skipped rather
     * than assumed safe to make.
     */
    private static boolean isMainProcess() {
        ActivityManager am = ((ActivityManager) AppGlobals.application.getSystemService(android.content.Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = AppGlobals.application.getPackageName();
        int myPid = android.os.Process.myPid();
        if (processInfos != null && processInfos.size() > 0) {
            for (ActivityManager.RunningAppProcessInfo info : processInfos) {
                // Both must match: a secondary process of the app has the same pid check but a
                // different process name.
                if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                    return true;
                }
            }
        }
        return false;
    }
}
