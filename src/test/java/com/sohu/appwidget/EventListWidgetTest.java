/*
 * Runs the event list widgets end to end against the local server. Each test writes events.json,
 * places a widget and waits until the fetch has stored data or the provider has resized the list.
 * It then binds the adapter service with the widget's adapter intent and reads the rows from that
 * service. The tests cover the big list's loading rows and fetched topics, the normal list's retry
 * row and later cache fallback, and a "null" answer. Rows that may start a thumbnail download are
 * read through row(), so each download has finished before the next read.
 */
package com.sohu.appwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.sohu.appwidget.bean.AppWidgetConstants;
import com.sohu.supermarie.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class EventListWidgetTest extends WidgetTestSupport {

    /**
     * Builds the events answer: count topics with ids t0, t1, … and titles 话题0, 话题1, …, all with
     * the same thumbnail url and the same feed JSON inside their feeds array. For example, count 2
     * gives two objects joined by one comma, and count 0 gives {"topics":[]}. An empty feed string
     * leaves each feeds array empty.
     */
    private String topics(int count, String feed, String thumb) {
        StringBuilder json = new StringBuilder("{\"topics\":[");
        for (int i = 0; i < count; i++) {
            // The comma is written only before the second and later topics, so the array stays
            // valid JSON.
            json.append(i == 0 ? "" : ",").append("{\"id\":\"t").append(i).append("\",\"title\":\"话题").append(i)
                    .append("\",\"iconThumb\":\"").append(thumb).append("\",\"feeds\":[").append(feed).append("]}");
        }
        return json.append("]}").toString();
    }

    /** The launcher binds the list's service with the adapter intent that the widget carries. */
    private RemoteViewsService.RemoteViewsFactory rows(Class<? extends RemoteViewsService> service, int id) throws Exception {
        // The adapter Intent is the one the provider put on the list view's RemoteViews action. A
        // new service and factory are made on each call, so callers bind again after an update to
        // see the new rows.
        Intent adapter = actionValue(lastViews(id), R.id.event_listview, Intent.class);
        return Robolectric.setupService(service).onGetViewFactory(adapter);
    }

    /** A row, once the thumbnail download it started has been saved, so that the next row reads a whole file. */
    private RemoteViews row(RemoteViewsService.RemoteViewsFactory rows, int position) {
        RemoteViews row = rows.getViewAt(position);
        // getViewAt can start the download in the background, so waiting here keeps a later row
        // from reading a half-written cache file.
        awaitRequests();
        return row;
    }

    private int listHeight(int id) {
        // The provider sizes the list by its row count, so tests read the height to tell which
        // update has landed; for example, five big rows of 57 give 285.
        return widgets.getViewFor(id).findViewById(R.id.event_listview).getLayoutParams().height;
    }

    @Test
    public void bigListShowsLoadingThenFetchedTopicsWithFeedAndThumbnail() throws Exception {
        servePicture("thumb.png", 8);
        // A display time seven minutes back should come out as a seven-minute relative label in
        // the content line.
        long sevenMinutesAgo = System.currentTimeMillis() - 7 * 60 * 1000;
        write("events.json", topics(7, "{\"title\":\"\",\"text\":\"正文\",\"displayTime\":" + sevenMinutesAgo + "}", url("thumb.png")));

        int id = place(BigEventListWidget.class, R.layout.layout_event_list_widget);
        RemoteViewsService.RemoteViewsFactory loading = rows(BigEventAdapterService.class, id);
        // Seven topics are served, but the big list caps at five rows, both while loading and once
        // fetched.
        assertEquals(5, loading.getCount());
        assertEquals(R.layout.item_event_list_big_loading, loading.getViewAt(1).getLayoutId());

        // Both conditions are needed: the stored Flutter data shows the fetch finished, and a
        // height of 285 shows the provider has pushed the fetched layout.
        waitFor(() -> !flutterPref(AppWidgetConstants.EVENT_LOCAL_DATA).isEmpty() && listHeight(id) == 5 * 57);
        RemoteViewsService.RemoteViewsFactory list = rows(BigEventAdapterService.class, id);
        assertEquals(5, list.getCount());
        View first = apply(row(list, 0));
        assertEquals("话题0", ((TextView) first.findViewById(R.id.title)).getText().toString());
        // The feed title is empty, so the content is only the time label, a colon and the text.
        assertEquals("7分钟前: 正文", ((TextView) first.findViewById(R.id.content)).getText().toString());
        assertNotNull(((ImageView) first.findViewById(R.id.topicLogo)).getDrawable());
        assertTrue(new File(app.getFilesDir(), "cache/thumb.png").exists());
        // The first tracked request must carry style BIG, which is how the server sees which list
        // asked.
        assertEquals("BIG", server.tracked().get(0).get("style"));

        // A row tap is a launcher-style tap: the list's PendingIntent template is filled in with
        // the row's fill-in Intent. Both this tap and the widget's root tap must open
        // MainActivity.
        Intent template = shadowOf(actionValue(lastViews(id), R.id.event_listview, PendingIntent.class)).getSavedIntent();
        Intent tapped = new Intent(template);
        tapped.fillIn(actionValue(row(list, 4), R.id.root_layout, Intent.class), 0);
        assertOpensMain(tapped);
        assertOpensMain(shadowOf(actionValue(lastViews(id), R.id.root_layout, PendingIntent.class)).getSavedIntent());

        row(list, 0);
        // Three row reads under one theme have sent a single refresh broadcast. Switching the dark
        // preference makes the next read send a second one and colour the title #bdbdbd.
        assertEquals(1, broadcasts(AppWidgetConstants.INTENT_REFRESH_THEME));
        putFlutterPref("themeColorCustomDark", true);
        View night = apply(row(list, 0));
        assertEquals(2, broadcasts(AppWidgetConstants.INTENT_REFRESH_THEME));
        assertEquals(Color.parseColor("#bdbdbd"), ((TextView) night.findViewById(R.id.title)).getCurrentTextColor());
    }

    @Test
    public void normalListRetriesAfterFailedFetchThenFallsBackToItsCache() throws Exception {
        int id = place(NormalEventListWidget.class, R.layout.layout_event_list_widget);
        // No events.json exists yet, so the fetch fails, and the test waits until the adapter
        // intent carries KEY_NETWORK_FAILED.
        waitFor(() -> actionValue(lastViews(id), R.id.event_listview, Intent.class)
                .getBooleanExtra(AppWidgetConstants.KEY_NETWORK_FAILED, false));
        // The single retry row gives a list height of 72.
        assertEquals(72, listHeight(id));
        RemoteViewsService.RemoteViewsFactory retry = rows(NormalEventAdapterService.class, id);
        assertEquals(1, retry.getCount());
        RemoteViews retryRow = retry.getViewAt(0);
        assertEquals(R.layout.item_event_list_normal_blank, retryRow.getLayoutId());

        // Writing the file first means that sending the template with the retry row's fill-in
        // Intent, as a tap would, fetches three normal rows, giving a height of 3 × 35 = 105.
        write("events.json", topics(7, "", ""));
        PendingIntent template = actionValue(lastViews(id), R.id.event_listview, PendingIntent.class);
        template.send(app, 0, actionValue(retryRow, R.id.root_layout, Intent.class));
        waitFor(() -> listHeight(id) == 3 * 35);
        assertEquals(3, rows(NormalEventAdapterService.class, id).getCount());

        // With the file gone the fetch fails again, but the cached topics are shown and the
        // failure flag is false, not the retry row.
        new File(folder.getRoot(), "events.json").delete();
        EventWidgetProxy.startUpdateWork(AppWidgetConstants.KEY_NORMAL_EVENT_LIST);
        awaitRequests();
        assertFalse(actionValue(lastViews(id), R.id.event_listview, Intent.class).getBooleanExtra(AppWidgetConstants.KEY_NETWORK_FAILED, true));
        RemoteViewsService.RemoteViewsFactory cached = rows(NormalEventAdapterService.class, id);
        assertEquals(3, cached.getCount());
        assertEquals("话题0", ((TextView) apply(cached.getViewAt(0)).findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void answerWithoutDataShowsEmptyListsInsteadOfCrashing() throws Exception {
        // A literal null answer is still stored, yet both list kinds end at height 0 and zero
        // rows.
        write("events.json", "null");
        int normal = place(NormalEventListWidget.class, R.layout.layout_event_list_widget);
        waitFor(() -> !flutterPref(AppWidgetConstants.EVENT_LOCAL_DATA).isEmpty() && listHeight(normal) == 0);
        assertEquals(0, rows(NormalEventAdapterService.class, normal).getCount());
        int big = place(BigEventListWidget.class, R.layout.layout_event_list_widget);
        waitFor(() -> listHeight(big) == 0);
        assertEquals(0, rows(BigEventAdapterService.class, big).getCount());
    }
}
