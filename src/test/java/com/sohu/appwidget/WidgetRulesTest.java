/*
 * Checks two rules in isolation: the relative time labels of the big list factory, and the hour
 * range test of TimeCalculate.Time. The dates are built from the current clock, so the expected
 * strings follow the day the test runs.
 */
package com.sohu.appwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.sohu.appwidget.util.TimeCalculate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WidgetRulesTest {

    @Test
    public void relativeTimeLabels() {
        BigEventAdapterService.BigEventListViewFactory rows =
                new BigEventAdapterService.BigEventListViewFactory(RuntimeEnvironment.getApplication(), new Intent());
        long now = System.currentTimeMillis();
        long minute = 60 * 1000L;
        // A future time and one two minutes old both get the same immediate label, while 3 minutes
        // and 1 second gives 3分钟前. 125 minutes comes out as 2 whole hours.
        assertEquals("刚刚", rows.getTimeStr(now + minute, ""));
        assertEquals("刚刚", rows.getTimeStr(now - 2 * minute, ""));
        assertEquals("3分钟前", rows.getTimeStr(now - 3 * minute - 1000, ""));
        assertEquals("2小时前", rows.getTimeStr(now - 125 * minute, ""));
        // January 1 of last year at 10:05 gets the full year-month-day label with clock time.
        // Adding 5 h 25 min gives 15:30 on the same day.
        LocalDate lastYear = LocalDate.now().minusYears(1).withDayOfYear(1);
        long lastNewYear = lastYear.atTime(10, 5).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        assertEquals(lastYear.getYear() + "年1月1日 10:05", rows.getTimeStr(lastNewYear, ""));
        assertEquals(lastYear.getYear() + "年1月1日 15:30", rows.getTimeStr(lastNewYear + (5 * 60 + 25) * minute, ""));
    }

    @Test
    public void hourRangeIsHalfOpenPairOnly() {
        TimeCalculate.Time time = new TimeCalculate.Time();
        time.hour = 8;
        // The pair is half open: hours 8 and 17 fall in [8, 18) and 18 does not. A list of three
        // bounds and a null list are both false.
        assertTrue(time.inTimeRange(Arrays.asList(8, 18)));
        time.hour = 17;
        assertTrue(time.inTimeRange(Arrays.asList(8, 18)));
        time.hour = 18;
        assertFalse(time.inTimeRange(Arrays.asList(8, 18)));
        assertFalse(time.inTimeRange(Arrays.asList(20, 6)));
        assertFalse(time.inTimeRange(Arrays.asList(8, 18, 20)));
        assertFalse(time.inTimeRange(null));
    }
}
