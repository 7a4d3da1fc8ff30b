/*
 * Serves a daily news answer from the stub server, places the daily widget, and checks the loading
 * row, the MM/dd header, the five-row limit and each row's link. Other tests check the retry row
 * after a failure with no cache, a refetch on tap in night colours, and a "null" answer that is
 * cached yet draws no rows.
 */
package com.sohu.appwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.RemoteViews;

import com.sohu.appwidget.bean.AppWidgetConstants;
import com.sohu.supermarie.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class DailyWidgetTest extends WidgetTestSupport {
    /**
     * A fixed timestamp, used both in the served JSON and in the expected header.
     */
    private static final long DATE = 1700000000000L;

    /**
     * Writes daily.json with count headlines. For example, count 2 gives news
     * [{"title":"新闻0",...id=0},{"title":"新闻1",...id=1}].
     */
    private void serveNews(int count) throws Exception {
        StringBuilder news = new StringBuilder();
        for (int i = 0; i < count; i++) {
            news.append(i == 0 ? "" : ",").append("{\"title\":\"新闻").append(i)
                    .append("\",\"titleAnchorUrl\":\"myapp://w.app.example/news?id=").append(i).append("\"}");
        }
        write("daily.json", "{\"date\":" + DATE + ",\"jumpUrl\":\"myapp://w.app.example/daily\",\"news\":[" + news + "]}");
    }

    private ViewGroup rows(int id) {
        return widgets.getViewFor(id).findViewById(R.id.daily_container);
    }

    @Test
    public void showsDateHeaderAndAtMostFiveRankedRowsWithTheirLinks() throws Exception {
        serveNews(7);
        int id = place(MoyuDailyWidget.class, R.layout.layout_daily_widget);
        // Before the answer arrives, the first row holds the loading view.
        assertNotNull(rows(id).getChildAt(0).findViewById(R.id.loading1));

        String header = new SimpleDateFormat("MM/dd").format(new Date(DATE));
        // The header is DATE formatted as MM/dd in the default time zone.
        waitFor(() -> header.equals(text(id, R.id.tv_daily_date)));
        // Seven headlines are served but only five rows are drawn, while the cache keeps all
        // seven, up to 新闻6.
        assertEquals(5, rows(id).getChildCount());
        assertEquals("新闻0", text(id, R.id.daily_title));
        assertTrue(flutterPref(AppWidgetConstants.DAILY_LOCAL_DATA).contains("新闻6"));
        RemoteViews firstRow = actionValue(lastViews(id), R.id.daily_container, RemoteViews.class);
        // The first row's tap carries that headline's own link as the intent data.
        Intent rowTap = shadowOf(actionValue(firstRow, R.id.root_daily_item_layout, PendingIntent.class)).getSavedIntent();
        assertEquals("myapp://w.app.example/news?id=0", rowTap.getDataString());
        assertOpensMain(rowTap);
        assertOpensMain(shadowOf(actionValue(lastViews(id), R.id.root_layout, PendingIntent.class)).getSavedIntent());
    }

    @Test
    public void retryViewAfterFailureWithNoCacheFetchesAgainOnTap() throws Exception {
        int id = place(MoyuDailyWidget.class, R.layout.layout_daily_widget);
        // There is no daily.json, so the request fails. With nothing cached, the list becomes a
        // single retry row.
        waitFor(() -> rows(id).getChildCount() == 1 && rows(id).findViewById(R.id.retry) != null);

        serveNews(3);
        putFlutterPref("themeColorCustomDark", true);
        // Sending the root tap's intent triggers a new fetch. The dark preference is set first, so
        // the redraw uses night colours (#bdbdbd).
        actionValue(lastViews(id), R.id.root_layout, PendingIntent.class).send();
        waitFor(() -> rows(id).getChildCount() == 3 && rows(id).findViewById(R.id.daily_title) != null);
        assertEquals(Color.parseColor("#bdbdbd"), textColor(id, R.id.tv_daily_date));
    }

    @Test
    public void answerWithoutDataDrawsAnEmptyFrameInsteadOfCrashing() throws Exception {
        // The body "null" leaves no data. The test expects the answer still to be cached and the
        // list to have zero rows.
        write("daily.json", "null");
        int id = place(MoyuDailyWidget.class, R.layout.layout_daily_widget);
        waitFor(() -> !flutterPref(AppWidgetConstants.DAILY_LOCAL_DATA).isEmpty() && rows(id).getChildCount() == 0);
    }
}
