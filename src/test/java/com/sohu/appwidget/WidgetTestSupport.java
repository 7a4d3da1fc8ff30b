/*
 * Shared base for the widget tests. Before each test it resets static state, starts a WidgetServer
 * on a free port serving the temporary folder, and points RequestUtil.baseUrl at it. Tests then
 * write files, place widgets and poll with waitFor. waitFor runs the main looper until a condition
 * holds, and awaitRequests waits for OkHttp's running calls. RemoteViews are read by reflection
 * from the Robolectric shadow's state. After each test it waits for requests, stops the server and
 * checks that every broadcast sent names this package.
 */
package com.sohu.appwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.sohu.appwidget.bean.AppWidgetConstants;
import com.sohu.appwidget.network.RequestUtil;
import com.sohu.appwidget.util.ThemeUtils;
import com.sohu.supermarie.MainActivity;
import com.sohu.supermarie.device.PreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import widgetserver.WidgetServer;

/**
 * Each widget test gets fresh app state and its own replacement server on a free port, serving the
 * files the test writes; the launcher side (placing widgets, binding list services, taps) is done here.
 */
public abstract class WidgetTestSupport {
    /**
     * A new directory for each test serves as the server's root and as the target of write and
     * servePicture. Deleting a file there makes the next fetch of it fail.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    protected Application app;
    protected WidgetServer server;
    protected ShadowAppWidgetManager widgets;

    @Before
    public void startServer() throws Exception {
        // PreferenceHelper keeps static references that could outlive the previous test's
        // application, so both are cleared before any widget code runs.
        ReflectionHelpers.setStaticField(PreferenceHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(PreferenceHelper.class, "prefs", null);
        // The update-in-progress flags and the theme flag are static, so every test starts from
        // the same state; the broadcast counts in EventListWidgetTest depend on the theme flag
        // starting at -1.
        EventWidgetProxy.setUpdating(false);
        MoyuDailyWidgetProxy.setUpdating(false);
        ThemeUtils.currentFlag = -1;
        app = RuntimeEnvironment.getApplication();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Port 0 lets the server pick a free port, so baseUrl can only be built after start() has
        // bound it.
        server = new WidgetServer(folder.getRoot(), 0);
        server.start();
        RequestUtil.baseUrl = "http://127.0.0.1:" + server.getPort();
    }

    /** The widgets' refresh and retry broadcasts name this app, or Android 8+ delivers them to no widget here. */
    @After
    public void stopServer() {
        // Requests are drained first so that no callback is still running against the stopped
        // server when the broadcasts are checked.
        awaitRequests();
        server.stop();
        for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
            assertEquals(app.getPackageName(), broadcast.getPackage());
        }
    }

    /** Waits until every request has been answered and its callback has returned. */
    protected static void awaitRequests() {
        // Reads RequestUtil's private static client. Polling through waitFor also runs the main
        // looper, so main-thread work posted by callbacks runs while waiting.
        OkHttpClient client = ReflectionHelpers.getStaticField(RequestUtil.class, "client");
        waitFor(() -> client.dispatcher().runningCallsCount() == 0);
    }

    /** How many broadcasts the app has sent with the given KEY_INTENT. */
    protected long broadcasts(String kind) {
        // Counts over every broadcast sent since the test began, not since the last call.
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> kind.equals(i.getStringExtra(AppWidgetConstants.KEY_INTENT))).count();
    }

    protected String flutterPref(String key) {
        // Keys carry the "flutter." prefix; a missing key reads as "", which callers test with
        // isEmpty.
        return app.getSharedPreferences("FlutterSharedPreferences", 0).getString("flutter." + key, "");
    }

    protected String url(String file) {
        // The server answers files under /files/, which is how thumbnail urls reach servePicture's
        // output.
        return RequestUtil.baseUrl + "/files/" + file;
    }

    protected void write(String name, String json) throws Exception {
        Files.write(new File(folder.getRoot(), name).toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    /** Serves a size x size PNG picture under the name. */
    protected void servePicture(String name, int size) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank ARGB bitmap is enough to give a decodable PNG; PNG ignores the quality argument.
        Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Files.write(new File(folder.getRoot(), name).toPath(), png.toByteArray());
    }

    protected void putFlutterPref(String key, Object value) {
        android.content.SharedPreferences.Editor editor = app.getSharedPreferences("FlutterSharedPreferences", 0).edit();
        // Only Long, Boolean and String are handled; any other type fails the String cast.
        // commit() writes synchronously, so the next read sees the value.
        if (value instanceof Long) {
            editor.putLong("flutter." + key, (Long) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean("flutter." + key, (Boolean) value);
        } else {
            editor.putString("flutter." + key, (String) value);
        }
        editor.commit();
    }

    /** Places a widget; the shadow hands its provider the update a launcher sends. */
    protected int place(Class<? extends AppWidgetProvider> provider, int layout) {
        // The shadow delivers the provider's update on the main looper, which idle() runs before
        // the id is returned.
        int id = widgets.createWidget(provider, layout);
        idle();
        return id;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    protected static void waitFor(BooleanSupplier condition) {
        // Idles before the first check and after each 20 ms sleep. The final assertion checks the
        // condition once more, so it can still pass right at the 10 s deadline.
        long end = System.currentTimeMillis() + 10000;
        idle();
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    protected String text(int widgetId, int viewId) {
        return ((TextView) widgets.getViewFor(widgetId).findViewById(viewId)).getText().toString();
    }

    protected RemoteViews lastViews(int widgetId) {
        // widgetInfos and lastRemoteViews are private Robolectric fields, read by name;
        // lastRemoteViews holds the views from the widget's latest update.
        Map<Integer, Object> infos = ReflectionHelpers.getField(widgets, "widgetInfos");
        return ReflectionHelpers.getField(infos.get(widgetId), "lastRemoteViews");
    }

    /** What a RemoteViews action on the view holds of the given type: an adapter or fill-in Intent, a PendingIntent. */
    protected static <T> T actionValue(RemoteViews views, int viewId, Class<T> type) {
        // Actions are scanned in order, and the first action on viewId that holds a value of the
        // type wins; the result is null when none does.
        List<?> actions = ReflectionHelpers.getField(views, "mActions");
        for (Object action : actions) {
            if ((int) ReflectionHelpers.getField(action, "mViewId") != viewId) {
                continue;
            }
            T found = fieldOfType(action, type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static <T> T fieldOfType(Object holder, Class<T> type) {
        // Walks every declared field up the class chain and descends into RemoteResponse, because
        // click actions keep their PendingIntent or fill-in Intent inside one.
        for (Class<?> c = holder.getClass(); c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                Object value = ReflectionHelpers.getField(holder, field.getName());
                if (type.isInstance(value)) {
                    return type.cast(value);
                }
                if (value instanceof RemoteViews.RemoteResponse) {
                    T nested = fieldOfType(value, type);
                    if (nested != null) {
                        return nested;
                    }
                }
            }
        }
        return null;
    }

    protected View apply(RemoteViews views) {
        // Inflates the views with the app as context and no parent, so tests can read text,
        // colours and drawables.
        return views.apply(app, null);
    }

    /** The launcher's tap: the activity the intent starts is the main screen. */
    protected void assertOpensMain(Intent intent) {
        // resolveActivity gives null when nothing matches, which ends in a NullPointerException
        // rather than an assertion message.
        assertEquals(MainActivity.class.getName(), app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
    }

    protected int textColor(int widgetId, int viewId) {
        // Reads the colour from the shadow's inflated widget view, not from a RemoteViews.
        return ((TextView) widgets.getViewFor(widgetId).findViewById(viewId)).getCurrentTextColor();
    }
}
