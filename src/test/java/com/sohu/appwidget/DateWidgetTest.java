/*
 * Builds calendar answers and cached responses, places the small or wide date widget, and checks
 * greeting selection by the hour range, the downloaded background picture and its saved file. It
 * also covers fallback to the cached response with dayMark and text size, the "困鱼" placeholder for
 * bad data or no matching hour, and that a failed picture download is neither saved nor broadcast
 * again.
 */
package com.sohu.appwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sohu.appwidget.bean.AppWidgetConstants;
import com.sohu.supermarie.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DateWidgetTest extends WidgetTestSupport {
    private static final long DAY = 24 * 3600 * 1000L;

    /**
     * Builds one day as JSON with a single display entry for hours [from, to). For example,
     * day(0,"","hi",0,24,"") gives
     * {"date":0,"dayMark":"","displayInfo":[{"greeting":"hi","hourRange":[0,24],"bgImg":""}]}.
     */
    private String day(long date, String dayMark, String greeting, int from, int to, String bg) {
        return "{\"date\":" + date + ",\"dayMark\":\"" + dayMark + "\",\"displayInfo\":[{\"greeting\":\"" + greeting
                + "\",\"hourRange\":[" + from + "," + to + "],\"bgImg\":\"" + bg + "\"}]}";
    }

    @Test
    public void smallWidgetShowsTodaysGreetingWithDownloadedPicture() throws Exception {
        // Serves bg.png as a picture 4 pixels wide, and the test later checks that width.
        servePicture("bg.png", 4);
        long now = System.currentTimeMillis();
        // Today and tomorrow are both served, but only today's greeting is expected.
        write("calendar.json", "{\"calendar\":[" + day(now, "", "早上好", 0, 24, url("bg.png")) + ","
                + day(now + DAY, "", "明天见", 0, 24, url("bg.png")) + "]}");

        int id = place(DateWidget.class, R.layout.layout_date_widget);

        // The picture is saved under files/cache as the widget name, an underscore and the file
        // name.
        File saved = new File(app.getFilesDir(), "cache/DateWidget_bg.png");
        // Both date providers download the picture; the widget settles on the greeting and the 4x4 picture.
        waitFor(() -> saved.exists() && "早上好".equals(text(id, R.id.content))
                && ((BitmapDrawable) ((ImageView) widgets.getViewFor(id).findViewById(R.id.pic)).getDrawable()).getBitmap().getWidth() == 4);
        // The small layout shows the clock and hides the vacation text.
        assertEquals(R.layout.layout_date_widget, lastViews(id).getLayoutId());
        assertEquals(View.VISIBLE, widgets.getViewFor(id).findViewById(R.id.clock).getVisibility());
        assertEquals(View.GONE, widgets.getViewFor(id).findViewById(R.id.vacation).getVisibility());
        // Exactly one tracking request carries classify "calendar".
        assertEquals(1, server.tracked().stream().filter(q -> "calendar".equals(q.get("classify"))).count());
    }

    @Test
    public void wideWidgetFallsBackToCacheWithDayMarkAndLongGreeting() throws Exception {
        servePicture("bg.png", 4);
        // With no calendar.json the request fails, so the widget draws from this cache in its
        // {"data":{...}} form.
        putFlutterPref(AppWidgetConstants.CALENDAR_CACHE, "{\"data\":{\"calendar\":["
                + day(System.currentTimeMillis(), "春节", "新年快乐呀", 0, 24, url("bg.png")) + "]}}");

        int id = place(DateWideWidget.class, R.layout.layout_date_widget_wide);

        waitFor(() -> "新年快乐呀".equals(text(id, R.id.content)));
        awaitRequests(); // the failure callback draws on its own thread
        assertEquals(R.layout.layout_date_widget_wide, lastViews(id).getLayoutId());
        // The dayMark fills the vacation view, and the wide widget hides the clock.
        assertEquals("春节", text(id, R.id.vacation));
        assertEquals(View.GONE, widgets.getViewFor(id).findViewById(R.id.clock).getVisibility());
        // A five-character greeting is drawn at size 11, against 16 for the placeholder below.
        assertEquals(11f, ((TextView) widgets.getViewFor(id).findViewById(R.id.content)).getTextSize(), 0.01f);
    }

    @Test
    public void placeholderWhenDataIsBadOrNoHourRangeHoldsNow() throws Exception {
        long now = System.currentTimeMillis();
        // A cached day with no displayInfo yields the placeholder "困鱼".
        putFlutterPref(AppWidgetConstants.CALENDAR_CACHE, "{\"data\":{\"calendar\":[{\"date\":" + now + "}]}}");
        int bad = place(DateWidget.class, R.layout.layout_date_widget);
        waitFor(() -> "困鱼".equals(text(bad, R.id.content)));

        // Hours 25 to 26 match no hour of a day, so the placeholder is shown here too.
        write("calendar.json", "{\"calendar\":[" + day(now, "", "早上好", 25, 26, "") + "]}");
        int noMatch = place(DateWideWidget.class, R.layout.layout_date_widget_wide);
        waitFor(() -> "困鱼".equals(text(noMatch, R.id.content)));
        assertEquals(16f, ((TextView) widgets.getViewFor(noMatch).findViewById(R.id.content)).getTextSize(), 0.01f);
    }

    @Test
    public void pictureThatFailsToDownloadIsNeitherSavedNorFetchedAgain() throws Exception {
        // missing.png is not served, so the picture download fails.
        write("calendar.json", "{\"calendar\":[" + day(System.currentTimeMillis(), "", "早上好", 0, 24, url("missing.png")) + "]}");
        int id = place(DateWidget.class, R.layout.layout_date_widget);
        waitFor(() -> "早上好".equals(text(id, R.id.content)));
        // Waiting, idling and waiting again lets any follow-up from the failed download finish
        // before the asserts.
        awaitRequests();
        idle();
        awaitRequests();
        assertFalse(new File(app.getFilesDir(), "cache/DateWidget_missing.png").exists());
        // Exactly one refreshCalendar broadcast is counted: the failed picture triggers no further
        // refresh.
        assertEquals(1, broadcasts(AppWidgetConstants.INTENT_REFRESH_CALENDAR));
    }
}
