/*
 * Supplies the rows of a collection widget that lists event topics. onGetViewFactory builds a new
 * factory for each intent, and the factory fixes its state once in its constructor from the data
 * and failure extras. onDataSetChanged does nothing, so rows change only when a new factory is
 * made. getCount and getViewAt branch on the same loading and success flags, so the row count and
 * the row layouts agree.
 */
package com.sohu.appwidget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.google.gson.reflect.TypeToken;
import com.sohu.appwidget.bean.AppWidgetConstants;
import com.sohu.appwidget.bean.BaseResponse;
import com.sohu.appwidget.bean.EventBean;
import com.sohu.appwidget.bean.TopicBean;
import com.sohu.appwidget.util.ThemeUtils;
import com.sohu.supermarie.R;

import java.util.ArrayList;
import java.util.List;

import com.sohu.supermarie.device.JsonUtils;

public class NormalEventAdapterService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new NormalEventListViewFactory(getApplicationContext(), intent);
    }


    static class NormalEventListViewFactory implements RemoteViewsService.RemoteViewsFactory {
        private Context mContext;
        /**
         * Holds at most NORMAL_EVENT_LIST_MAX_SIZE topics copied from the response; filled only in
         * the constructor.
         */
        private List<TopicBean> datas = new ArrayList<TopicBean>();
        private boolean loading;
        private boolean success;

        /**
         * Uses the same three states as the daily widget: networkFailed gives one retry row,
         * non-empty data gives topic rows, and anything else gives three loading rows. Topics are
         * capped at NORMAL_EVENT_LIST_MAX_SIZE. Null topics leave the list empty, so a successful
         * response without topics, or without data, shows zero rows.
         */
        public NormalEventListViewFactory(Context context, Intent intent) {
            mContext = context;
            loading = true;
            success = false;
            String normalData = intent.getStringExtra(AppWidgetConstants.KEY_DATA);
            boolean networkFailed = intent.getBooleanExtra(AppWidgetConstants.KEY_NETWORK_FAILED, false);
            if(networkFailed) {
                success = false;
                loading = false;
            } else if (!TextUtils.isEmpty(normalData)) {
                success = true;
                loading = false;
                datas.clear();
                BaseResponse<EventBean> response = JsonUtils.fromJson(normalData, new TypeToken<BaseResponse<EventBean>>() {
                }.getType());
                // A null parse result or null data collapses to a null list here instead of
                // throwing.
                List<TopicBean> listData = response != null && response.data != null ? response.data.topics : null;
                if(listData != null) {
                    // Copies the first min(cap, size) topics, so a shorter list is taken whole and
                    // a longer one is cut at the cap.
                    final int count = Math.min(AppWidgetConstants.NORMAL_EVENT_LIST_MAX_SIZE, listData.size());
                    for (int i = 0; i < count; i++) {
                        datas.add(listData.get(i));
                    }
                }
            }
        }

        @Override
        public void onCreate() {

        }

        @Override
        public void onDataSetChanged() {

        }

        @Override
        public void onDestroy() {
            // Only the topic list is cleared; the flags keep their values.
            datas.clear();
        }

        @Override
        public int getCount() {
            // Three placeholder rows while loading, one retry row on failure, otherwise one row
            // per topic, which may be zero.
            if(loading) {
                return 3;
            } else if(success) {
                return datas.size();
            } else {
                return 1;
            }
        }

        @Override
        public RemoteViews getViewAt(int position) {

            // These branches mirror getCount, so position indexes datas only in the success case,
            // where it is below datas.size().
            if(loading) {
                RemoteViews view = new RemoteViews(mContext.getPackageName(), R.layout.item_event_list_normal_loading);
                ThemeUtils.setRemoteBackgroundColor(view, R.id.loading1, Color.parseColor("#f1f1f1"), Color.parseColor("#57575D"));
                return view;
            } else if(!success) {
                RemoteViews view = new RemoteViews(mContext.getPackageName(), R.layout.item_event_list_normal_blank);

                ThemeUtils.setRemoteBackgroundResource(view, R.id.root_layout, R.drawable.round_cornor_background, R.drawable.round_cornor_background_night);
                ThemeUtils.setRemoteBackgroundResource(view, R.id.retryLayout, R.drawable.round_border_background, R.drawable.round_border_background_night);

                ThemeUtils.setRemoteTextColor(view, R.id.tips, Color.parseColor("#C0C0C0"), Color.parseColor("#bdbdbd"));
                ThemeUtils.setRemoteTextColor(view, R.id.retry, Color.parseColor("#000000"), Color.parseColor("#bdbdbd"));

                // The host merges a fill-in intent into the list's PendingIntent template, so
                // tapping this row sends the update action with INTENT_GET.
                Intent fillInIntent = new Intent();
                fillInIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                fillInIntent.putExtra(AppWidgetConstants.KEY_INTENT, AppWidgetConstants.INTENT_GET);
                view.setOnClickFillInIntent(R.id.root_layout, fillInIntent);
                return view;
            }


            RemoteViews rv = new RemoteViews(mContext.getPackageName(), R.layout.item_event_list_normal_widget);
            rv.setTextViewText(R.id.title, datas.get(position).title);

            // Only the first three rows get a rank image; later rows keep whatever the layout
            // defines.
            switch (position) {
                case 0:
                    ThemeUtils.setRemoteImageResource(rv, R.id.topicNumber, R.mipmap.img_shijianzujian_normal_one, R.mipmap.img_shijianzujian_normal_one_night);
                    break;
                case 1:
                    ThemeUtils.setRemoteImageResource(rv, R.id.topicNumber, R.mipmap.img_shijianzujian_normal_two, R.mipmap.img_shijianzujian_normal_two_night);
                    break;
                case 2:
                    ThemeUtils.setRemoteImageResource(rv, R.id.topicNumber, R.mipmap.img_shijianzujian_normal_three, R.mipmap.img_shijianzujian_normal_three_night);
                    break;
                default:
                    break;
            }

            Intent fillInIntent = new Intent();
            // The title is percent-encoded so characters such as spaces or ampersands cannot break
            // the query, e.g. "a&b" becomes "a%26b"; the id is appended as is.
            fillInIntent.setData(Uri.parse("sohumy://w.sohu.com/subject?kind=1" + "&title=" + Uri.encode(datas.get(position).title)
                    + "&id=" + datas.get(position).id ));
            fillInIntent.putExtra(AppWidgetConstants.KEY_APP_WIDGET_TYPE, "2");
            fillInIntent.putExtra(AppWidgetConstants.KEY_APP_WIDGET, true);
            rv.setOnClickFillInIntent(R.id.root_layout, fillInIntent);

            ThemeUtils.setRemoteTextColor(rv, R.id.title, Color.parseColor("#242A32"), Color.parseColor("#bdbdbd"));

            return rv;
        }

        /**
         * Shown by the host while a row is being built; it uses the same layout as the loading
         * rows.
         */
        @Override
        public RemoteViews getLoadingView() {
            RemoteViews view = new RemoteViews(mContext.getPackageName(), R.layout.item_event_list_normal_loading);
            ThemeUtils.setRemoteBackgroundColor(view, R.id.loading1, Color.parseColor("#f1f1f1"), Color.parseColor("#57575D"));
            return view;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public long getItemId(int i) {
            // Ids are just row positions and are not declared stable.
            return i;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }
    }
}
