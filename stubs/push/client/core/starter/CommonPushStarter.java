/*
 * Stand-in for the common push library's starter, which no registry serves: it only logs its run.
 */
package push.client.core.starter;

import android.util.Log;

public class CommonPushStarter {
    public static void start() {
        Log.i("CommonPushStarter", "start");
    }
}
