/*
 * Stores countdown settings in the Flutter preferences, places a countdown widget and checks the
 * rendered views. It covers the day count, tip, date line, button visibility, colours, the tap
 * intent and the tracking request. Further cases cover a count across New Year, a past target
 * shown as 0, and the "9999+" cap with its smaller text.
 */
package com.sohu.appwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sohu.appwidget.bean.AppWidgetConstants;
import com.sohu.supermarie.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class CountdownWidgetTest extends WidgetTestSupport {
    /**
     * One day in ms, 86,400,000.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    @Test
    public void normalWidgetCountsDaysToTheStoredTarget() throws Exception {
        // The target is exactly ten days ahead, and the setting time is 30 days before the target.
        long target = System.currentTimeMillis() + 10 * DAY;
        putFlutterPref("noticeWidgetTargetTimeStamp", target);
        putFlutterPref("noticeWidgetSettingTimeStamp", target - 30 * DAY);
        putFlutterPref("noticeWidgetTips", "考试");

        int id = place(Covid19NormalWidget.class, R.layout.layout_covid19_normal);

        assertEquals("10", text(id, R.id.day));
        assertEquals("考试", text(id, R.id.tips));
        Date targetDate = new Date(target);
        // The date line is the target as yyyy-MM-dd, a space, then the weekday from dateToWeek.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(targetDate) + " " + CovidWidgetProxy.dateToWeek(targetDate), text(id, R.id.time));
        // The button stays hidden once a target is stored.
        assertEquals(View.GONE, widgets.getViewFor(id).findViewById(R.id.btn).getVisibility());
        assertNotNull(((ImageView) widgets.getViewFor(id).findViewById(R.id.progress)).getDrawable());
        assertEquals(Color.BLACK, textColor(id, R.id.tips));
        // Tapping the root layout opens the main screen.
        PendingIntent tap = actionValue(lastViews(id), R.id.root_layout, PendingIntent.class);
        assertOpensMain(shadowOf(tap).getSavedIntent());
        // The tracking request runs on another thread, so the test waits until the stub server has
        // recorded it; the normal widget reports style "MIDDLE".
        waitFor(() -> server.tracked().size() == 1);
        assertEquals("MIDDLE", server.tracked().get(0).get("style"));
    }

    @Test
    public void smallWidgetPromptsWhenNoTargetIsSetInNightColours() {
        // A custom dark theme with follow-system off yields the night colours, which the test
        // checks on the button text, #BDBDBD.
        putFlutterPref("themeColorCustomDark", true);
        putFlutterPref("themeColorFollowSystem", false);

        int id = place(Covid19SmallWidget.class, R.layout.layout_covid19_small);

        // With no stored target, the day shows "0", the prompt tip is shown and the date line is
        // hidden.
        assertEquals("0", text(id, R.id.day));
        assertEquals("不再遗忘重要的日子", text(id, R.id.tips));
        assertEquals(View.VISIBLE, widgets.getViewFor(id).findViewById(R.id.btn).getVisibility());
        assertEquals(View.GONE, widgets.getViewFor(id).findViewById(R.id.time).getVisibility());
        assertEquals(Color.parseColor("#BDBDBD"), textColor(id, R.id.btn));
    }

    @Test
    public void dayCountAcrossYearsAndItsCap() {
        LocalDate today = LocalDate.now();
        LocalDate newYear = today.plusYears(1).withDayOfYear(1);
        putFlutterPref("noticeWidgetTips", "元旦");
        // The target is 9:00 on the next January 1st. The expected count is the number of calendar
        // days between the dates, not whole 24-hour spans. At 23:00 on December 31, the target is
        // ten hours away, yet the expected value is "1".
        putFlutterPref("noticeWidgetTargetTimeStamp", newYear.atTime(9, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
        int id = place(Covid19SmallWidget.class, R.layout.layout_covid19_small);
        assertEquals(String.valueOf(ChronoUnit.DAYS.between(today, newYear)), text(id, R.id.day));

        // A target 400 days in the past is shown as "0", not as a negative number.
        putFlutterPref("noticeWidgetTargetTimeStamp", System.currentTimeMillis() - 400 * DAY);
        refresh();
        assertEquals("0", text(id, R.id.day));

        // 20000 days ahead is over four digits. The expected value is "9999+", with text size 23
        // instead of the usual size.
        putFlutterPref("noticeWidgetTargetTimeStamp", System.currentTimeMillis() + 20000 * DAY);
        refresh();
        assertEquals("9999+", text(id, R.id.day));
        assertEquals(23f, ((TextView) widgets.getViewFor(id).findViewById(R.id.day)).getTextSize(), 0.01f);
    }

    private void refresh() {
        // setPackage limits delivery to this app's receivers. The extra asks for a countdown
        // refresh, and idle() lets the receivers run before the asserts.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(app.getPackageName())
                .putExtra(AppWidgetConstants.KEY_INTENT, AppWidgetConstants.INTENT_REFRESH_COVID));
        idle();
    }
}
