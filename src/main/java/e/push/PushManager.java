/*
 * Starts push registration unless a token is already held: init returns early when setToken has
 * stored a non-empty token. Otherwise it calls PushSetup.prepare and then chooses starters by the
 * static pushType, which must be set before init.
 */
package e.push;

import android.text.TextUtils;
import android.util.Log;

import hy.sohuhy.push_module.huawei.HuaweiPushStarter;
import hy.sohuhy.push_module.xiaomi.XiaoMiPushStarter;
import push.client.core.setup.PushSetup;
import push.client.core.starter.CommonPushStarter;

public class PushManager {
    /**
     * The token starts as "", so init goes ahead until setToken stores a non-empty value.
     */
    private static String token = "";
    public static int pushType;

    public static String getToken() {
        return token;
    }

    public static void setToken(String token) {
        PushManager.token = token;
    }

    public static void init() {
        String token = getToken();
        if (!TextUtils.isEmpty(token)) {
            return;
        }
        PushSetup.prepare();

        Log.i("yh_test","pushType: " + pushType);
        // pushType 1 runs only XiaoMiPushStarter. 2 runs HuaweiPushStarter and then falls through
        // to CommonPushStarter. 3 runs only CommonPushStarter. Any other value, including the
        // default 0, starts nothing after prepare.
        switch (pushType) {
            case 1:
                // 小米推送
                XiaoMiPushStarter.start();
                break;
            case 2:
                // 华为推送
                HuaweiPushStarter.start();
                // 不 break，继续执行 case 3
            case 3:
                CommonPushStarter.start();
                break;
            default:
                break;
        }
    }
}
