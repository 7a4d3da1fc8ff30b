/*
 * Runs PushManager.init for each pushType and records what reaches the callback set in AppGlobals.
 * Type 1 registers through m.c, whose register broadcast reaches the app's receiver on the main
 * looper. Type 2 gets an HMS token off the main thread, reports it and runs the common starter.
 * Type 3 runs only the common starter, and type 0 runs neither. How often setup and the common
 * starter ran is counted from their log tags.
 */
package e.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.xiaomi.mipush.sdk.t;

import hy.sohuhy.push_module.huawei.HuaweiPushService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class PushManagerTest {
    /**
     * The Huawei register callback comes from another thread while the test polls this list, so it
     * needs a thread-safe list.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The token is static. Clearing it matters because init starts nothing when a token is
        // already set, as the last test shows.
        PushManager.setToken("");
        AppGlobals.application = app;
        AppGlobals.appId = "app-id";
        AppGlobals.appKey = "app-key";
        AppGlobals.region = "cn";
        AppGlobals.callback = new PushCallback() {
            @Override
            public void onRegister(String token, int pushType) {
                calls.add("register " + token);
            }

            @Override
            public void onNotify(int reason, Bundle bundle, String url) {
                // A null bundle is written as "null" and the url as given, so an empty url leaves
                // a trailing space.
                calls.add("notify " + reason + " " + (bundle == null ? null : bundle.getString("k")) + " " + url);
            }

            @Override
            public void onMessage(int operate, Bundle bundle, String pushId) {
                calls.add("message " + operate + " " + bundle.getString("k"));
            }
        };
    }

    /**
     * Sends the broadcast the Xiaomi client sends, with a bundle whose "k" equals the type so each
     * recorded call shows which message it came from; idle() delivers it.
     */
    private void deliverXiaomi(String type) {
        Bundle bundle = new Bundle();
        bundle.putString("k", type);
        app.sendBroadcast(new Intent(t.ACTION_RECEIVE_MESSAGE).setPackage(app.getPackageName())
                .putExtra(t.EXTRA_TYPE, type).putExtra(t.EXTRA_MESSAGE, bundle));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int runs(String tag) {
        // Counts the log lines under the tag, one per run of that step.
        return ShadowLog.getLogsForTag(tag).size();
    }

    @Test
    public void xiaomiRegistersThroughItsReceiverAndReportsMessages() {
        PushManager.pushType = 1;
        PushManager.init();
        shadowOf(Looper.getMainLooper()).idle();

        String token = PushManager.getToken();
        // The token is the registration id that m.c derived and broadcast.
        assertTrue(token.length() > 0);
        assertEquals(Collections.singletonList("register " + token), calls);
        assertEquals(1, runs("PushSetup"));
        assertEquals(0, runs("CommonPushStarter"));

        deliverXiaomi(t.TYPE_PASS_THROUGH);
        deliverXiaomi(t.TYPE_ARRIVED);
        deliverXiaomi(t.TYPE_CLICKED);
        // passThrough reaches onNotify with reason 1 and an empty url, arrived reaches onMessage
        // with operate 1, and clicked reaches the callback nowhere, leaving three calls.
        assertEquals("notify 1 passThrough ", calls.get(1));
        assertEquals("message 1 arrived", calls.get(2));
        assertEquals(3, calls.size());
    }

    @Test
    public void xiaomiSkipsRegistrationOutsideTheMainProcessAndNullCallbackHearsNothing() {
        // The only process at this pid has a ":push" suffix, so init sees itself outside the main
        // process, skips registration and the token stays empty.
        ActivityManager.RunningAppProcessInfo other = new ActivityManager.RunningAppProcessInfo();
        other.processName = app.getPackageName() + ":push";
        other.pid = android.os.Process.myPid();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(other));
        PushManager.pushType = 1;
        PushManager.init();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", PushManager.getToken());

        // With no callback, a delivered message is dropped without an exception.
        AppGlobals.callback = null;
        deliverXiaomi(t.TYPE_PASS_THROUGH);
        assertTrue(calls.isEmpty());
    }

    @Test
    public void huaweiTokenTaskRegistersThenCommonStarterRunsAndServiceReports() throws Exception {
        PushManager.pushType = 2;
        PushManager.init();
        // The token task runs off the main thread, so the test polls for up to 5 s instead of
        // idling the looper.
        long end = System.currentTimeMillis() + 5000;
        while (calls.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertEquals(Collections.singletonList("register " + PushManager.getToken()), calls);
        assertTrue(PushManager.getToken().startsWith("hms-"));
        assertEquals(1, runs("CommonPushStarter"));

        // Starting the service with "token" replaces the token and reports it as a register call;
        // starting it with "data" reports notify with reason 2, a null bundle and the data as url.
        Robolectric.buildService(HuaweiPushService.class, new Intent().putExtra("token", "new-token")).create().startCommand(0, 1);
        Robolectric.buildService(HuaweiPushService.class, new Intent().putExtra("data", "{\"a\":1}")).create().startCommand(0, 2);
        assertEquals("new-token", PushManager.getToken());
        assertEquals("register new-token", calls.get(1));
        assertEquals("notify 2 null {\"a\":1}", calls.get(2));
    }

    @Test
    public void commonOnlyStartsTheCommonStarterAndASetTokenStartsNothing() {
        PushManager.pushType = 3;
        PushManager.init();
        assertEquals(1, runs("CommonPushStarter"));
        assertEquals("", PushManager.getToken());

        // Type 0 logs setup a second time overall but starts no common starter.
        PushManager.pushType = 0;
        PushManager.init();
        assertEquals(2, runs("PushSetup"));
        assertEquals(1, runs("CommonPushStarter"));

        // Once a token is set, init logs nothing, starts nothing and calls no callback.
        PushManager.setToken("set");
        PushManager.pushType = 3;
        PushManager.init();
        assertEquals(2, runs("PushSetup"));
        assertEquals(1, runs("CommonPushStarter"));
        assertTrue(calls.isEmpty());
    }
}
