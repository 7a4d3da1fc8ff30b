/*
 * Stand-in for the common push library's setup, which no registry serves: it only logs its run.
 */
package push.client.core.setup;

import android.util.Log;

public class PushSetup {
    public static void prepare() {
        Log.i("PushSetup", "prepare");
    }
}
