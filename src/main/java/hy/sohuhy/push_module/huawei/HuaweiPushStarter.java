/*
 * Runs TokenTask on a new thread, off the caller's thread.
 */
package hy.sohuhy.push_module.huawei;

public class HuaweiPushStarter {
    public static void start() {
        new Thread(new TokenTask()).start();
    }
}
