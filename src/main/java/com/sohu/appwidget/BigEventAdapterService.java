/*
 * Builds the rows of a collection-backed home-screen widget listing ranked event topics, each with
 * a title, the newest feed line with a relative time, a thumbnail and a rank badge. The service
 * hands each request a factory whose constructor reads topic JSON from the intent extra, or from a
 * saved preference when the extra is empty, and fixes one of three states: loading, success or
 * failure. The host then calls getCount and getViewAt, which build placeholder rows, topic rows or
 * a single retry row from that state. Thumbnails come from a file cache and a network request,
 * with getViewAt blocking briefly for the download.
 */
package com.sohu.appwidget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.google.gson.reflect.TypeToken;
import com.sohu.appwidget.bean.AppWidgetConstants;
import com.sohu.appwidget.bean.BaseResponse;
import com.sohu.appwidget.bean.EventBean;
import com.sohu.appwidget.bean.TopicBean;
import com.sohu.appwidget.network.RequestUtil;
import com.sohu.appwidget.util.FileUtils;
import com.sohu.appwidget.util.ThemeUtils;
import com.sohu.appwidget.widget.RoundedImageView;
import com.sohu.supermarie.KkApp;
import com.sohu.supermarie.R;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import com.sohu.supermarie.device.JsonUtils;
import com.sohu.supermarie.device.PreferenceHelper;

import okhttp3.Callback;

public class BigEventAdapterService extends RemoteViewsService {

    private static final String TAG = "BigEventListViewFactory";

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // Each call builds a new factory from the intent, so the list only gets data through the
        // intent extras or the saved preference read in the constructor.
        return new BigEventListViewFactory(getApplicationContext(), intent);
    }

    /**
     * Shared between the network callback thread and the polling loop in getViewAt; the field is
     * volatile so a bitmap written by the callback is seen by the waiting thread.
     */
    public static class ImgObject {
        public volatile Bitmap currentImage;
    }

    static class BigEventListViewFactory implements RemoteViewsService.RemoteViewsFactory {

        /**
         * Topics to show, capped at BIG_EVENT_LIST_MAX_SIZE; filled only by the constructor and
         * emptied by onDestroy.
         */
        private List<TopicBean> datas;

        private Context mContext;

        /**
         * Stays true only when no data was found and the network did not fail; getCount then asks
         * for five placeholder rows.
         */
        private boolean loading;

        /**
         * Read only when loading is false: true shows topic rows, false shows the single retry
         * row.
         */
        private boolean success;

        public BigEventListViewFactory(Context context, Intent intent) {

            datas = new ArrayList<TopicBean>();

            Log.d(TAG, "BigEventListViewFactory init");

            mContext = context;
            loading = true;
            success = false;
            String data = intent.getStringExtra(AppWidgetConstants.KEY_DATA);
            // A failed network flag wins over any data, including saved data, so the retry row
            // shows even when an older copy exists.
            boolean networkFailed = intent.getBooleanExtra(AppWidgetConstants.KEY_NETWORK_FAILED, false);

            // Falls back to the last saved response, so a missing extra still shows the previous
            // list.
            if (TextUtils.isEmpty(data)) {
                data = PreferenceHelper
                        .getInstance(KkApp.Companion.getApplication())
                        .getString(AppWidgetConstants.EVENT_LOCAL_DATA, "");
            }
            if (networkFailed) {
                success = false;
                loading = false;
            } else {
                // With no extra and nothing saved, both flags keep their initial values and the
                // widget stays in the loading state.
                if (!TextUtils.isEmpty(data)) {
                    success = true;
                    loading = false;

                    datas.clear();
                    BaseResponse<EventBean> eventBeanBaseResponse = JsonUtils.fromJson(
                            data, new TypeToken<BaseResponse<EventBean>>() {
                            }.getType());
                    // A response that fails to parse or has no data leaves list null; success is
                    // still true, so getCount returns zero rows.
                    List<TopicBean> list = eventBeanBaseResponse != null && eventBeanBaseResponse.data != null ? eventBeanBaseResponse.data.topics : null;
                    if (list != null) {
                        // Copies at most the first BIG_EVENT_LIST_MAX_SIZE topics in their
                        // received order.
                        for (int i = 0; i < Math.min(AppWidgetConstants.BIG_EVENT_LIST_MAX_SIZE, list.size()); i++) {
                            datas.add(list.get(i));
                        }
                    }
                }
            }
        }

        @Override
        public void onCreate() {

        }

        /**
         * Nothing reloads here; the rows change only when a new factory is built with a new
         * intent.
         */
        @Override
        public void onDataSetChanged() {

        }

        @Override
        public void onDestroy() {
            // Drops the topics; the state flags are left as they are.
            datas.clear();
        }

        @Override
        public int getCount() {
            // Count per state: loading gives 5 placeholders, success gives the number of topics
            // (possibly 0), failure gives 1 retry row.
            if (loading) {
                return 5;
            } else {
                if (success) {
                    return datas.size();
                } else {
                    return 1;
                }
            }
        }

        @Override
        public RemoteViews getLoadingView() {
            // Same layout and colours as the loading branch of getViewAt, so the host's interim
            // row matches the placeholders.
            RemoteViews bigItem = new RemoteViews(mContext.getPackageName(), R.layout.item_event_list_big_loading);
            ThemeUtils.setRemoteBackgroundColor(bigItem, R.id.loading1, Color.parseColor("#f1f1f1"), Color.parseColor("#57575D"));
            ThemeUtils.setRemoteBackgroundColor(bigItem, R.id.loading2, Color.parseColor("#f1f1f1"), Color.parseColor("#57575D"));
            ThemeUtils.setRemoteBackgroundColor(bigItem, R.id.loading3, Color.parseColor("#f1f1f1"), Color.parseColor("#57575D"));
            return bigItem;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        /**
         * Turns a millisecond timestamp into relative text using the device clock and default time
         * zone; topicTitle does not affect the result. A timestamp in the future gives a negative
         * diff and lands in the first branch.
         */
        public String getTimeStr(long cTime, String topicTitle) {
            String timeStr = "";
            long timeNow = System.currentTimeMillis();

            long diff = timeNow - cTime;  //ms
            Date nowDate = new Date(timeNow);
            Date deliverDate = new Date(cTime);
            Calendar calendarNow = Calendar.getInstance();
            calendarNow.setTime(nowDate);
            Calendar calendarDeliver = Calendar.getInstance();
            calendarDeliver.setTime(deliverDate);
            // Under three minutes gives "just now"; for example a diff of 420000 ms falls to the
            // next branch and reads as 7 minutes.
            if (diff < 3 * 60 * 1000) {
                timeStr = "刚刚";
            } else if (diff >= 3 * 60 * 1000 && diff < 60 * 60 * 1000) {
                long minute = diff / (60 * 1000);
                timeStr = minute + "分钟前";
            } else if (diff >= 60 * 60 * 1000 && diff < 24 * 60 * 60 * 1000) {
                // Integer division truncates, so 119 minutes reads as 1 hour.
                long hour = diff / (60 * 60 * 1000);
                timeStr = hour + "小时前";
            } else if (diff >= 24 * 60 * 60 * 1000 && diff < 2 * 24 * 60 * 60 * 1000) {  //昨天
                long dayOfNow = calendarNow.get(Calendar.DAY_OF_YEAR);
                long dayOfDeliver = calendarDeliver.get(Calendar.DAY_OF_YEAR);

                // Only a day-of-year difference of exactly one gives the "yesterday" form; for
                // example now on day 1 and posted on day 365 of the prior year gives -364, so that
                // case uses the month-day form.
                if (dayOfNow - dayOfDeliver == 1) {
                    DateFormat formatter = new SimpleDateFormat("昨天 HH:mm");
                    timeStr = formatter.format(deliverDate);
                } else {
                    DateFormat formatter = new SimpleDateFormat("M月d日 HH:mm");
                    timeStr = formatter.format(deliverDate);
                }
            } else if (diff >= 2 * 24 * 60 * 60 * 1000) {  //前天、更前
                long yearOfNow = calendarNow.get(Calendar.YEAR);
                long yearOfDeliver = calendarDeliver.get(Calendar.YEAR);

                if (yearOfNow == yearOfDeliver) {
                    DateFormat formatter = new SimpleDateFormat("M月d日 HH:mm");
                    timeStr = formatter.format(deliverDate);
                } else {
                    DateFormat formatter = new SimpleDateFormat("yyyy年M月d日 HH:mm");
                    timeStr = formatter.format(deliverDate);
                }
            }
            return timeStr;
        }

        @Override
        public RemoteViews getViewAt(int position) {

            // The theme check runs once per pass, on the first row; a change is recorded in
            // ThemeUtils.currentFlag and announced with an update broadcast limited to this app's
            // package, so the change is sent only once.
            if (position == 0) {
                int flag = ThemeUtils.getThemeFlag();
                Log.d(TAG, "flag = " + flag);
                Log.d(TAG, "ThemeUtils.currentFlag = " + ThemeUtils.currentFlag);
                if (flag != ThemeUtils.currentFlag) {
                    ThemeUtils.currentFlag = flag;
                    Intent themeIntent = new Intent();
                    themeIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                    themeIntent.setPackage(KkApp.Companion.getApplication().getPackageName());
                    themeIntent.putExtra(AppWidgetConstants.KEY_INTENT, AppWidgetConstants.INTENT_REFRESH_THEME);
                    KkApp.Companion.getApplication().sendBroadcast(themeIntent);
                }
            }

            // Placeholder rows match getLoadingView.
            if (loading) {
                RemoteViews bigItem = new RemoteViews(mContext.getPackageName(), R.layout.item_event_list_big_loading);

                ThemeUtils.setRemoteBackgroundColor(bigItem, R.id.loading1, Color.parseColor("#f1f1f1"), Color.parseColor("#57575D"));
                ThemeUtils.setRemoteBackgroundColor(bigItem, R.id.loading2, Color.parseColor("#f1f1f1"), Color.parseColor("#57575D"));
                ThemeUtils.setRemoteBackgroundColor(bigItem, R.id.loading3, Color.parseColor("#f1f1f1"), Color.parseColor("#57575D"));
                return bigItem;
            } else {
                if (success) {
                    RemoteViews bigItem = new RemoteViews(mContext.getPackageName(), R.layout.item_event_list_big_widget);

                    // Position is assumed to be below datas.size(), which getCount guarantees in
                    // the success state.
                    TopicBean topicBean = datas.get(position);
                    bigItem.setTextViewText(R.id.title, topicBean.title);

                    // Only the first feed is shown; its title is used, with the text as fallback
                    // when the title is empty, after the relative time and a colon.
                    if (topicBean.feeds != null && topicBean.feeds.size() > 0) {
                        String content = "";
                        if (!TextUtils.isEmpty(topicBean.feeds.get(0).title)) {
                            content = getTimeStr(topicBean.feeds.get(0).displayTime, datas.get(position).title) + ": " + topicBean.feeds.get(0).title;
                        } else {
                            content = getTimeStr(topicBean.feeds.get(0).displayTime, datas.get(position).title) + ": " + topicBean.feeds.get(0).text;
                        }
                        bigItem.setTextViewText(R.id.content, content);

                    }

                    //             img
                    if (!TextUtils.isEmpty(datas.get(position).iconThumb)) {
                        final ImgObject imgObject = new ImgObject();

                        final RoundedImageView imageView = new RoundedImageView(mContext.getApplicationContext());
                        // The rounded image is drawn off screen as a 43 dp square, measured and
                        // laid out by hand so its drawing cache gives a bitmap that RemoteViews
                        // can carry.
                        int widthHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 43, mContext.getResources().getDisplayMetrics());
                        imageView.measure(widthHeight, widthHeight);
                        imageView.layout(0, 0, widthHeight, widthHeight);
                        // The cache background follows the theme so the corners around the rounded
                        // image match the row.
                        if (ThemeUtils.isDarkTheme()) {
                            imageView.setDrawingCacheBackgroundColor(Color.parseColor("#1d1d1d"));
                        } else {
                            imageView.setDrawingCacheBackgroundColor(Color.parseColor("#FFFFFF"));
                        }
                        imageView.setDrawingCacheEnabled(true);

                        // Cached bitmap first; if it is present, the wait loop below exits at once
                        // and the downloaded image only refreshes the file cache for later rows.
                        imgObject.currentImage = FileUtils.getBitmap(mContext, datas.get(position).iconThumb);
                        RequestUtil.setRemoteImage(datas.get(position).iconThumb, new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                // 失败时从缓存里取
                                imgObject.currentImage = FileUtils.getBitmap(mContext,
                                        datas.get(position).iconThumb);
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                byte[] bts = response.body().bytes();
                                imgObject.currentImage = BitmapFactory.decodeByteArray(bts, 0, bts.length);
                                // An error answer or a body that is no image keeps the saved copy.
                                if (response.isSuccessful() && imgObject.currentImage != null) {
                                    // The decoded bitmap is also kept in the file cache, so later
                                    // passes and download failures can use it.
                                    FileUtils.saveBitmap(datas.get(position).iconThumb, imgObject.currentImage, mContext);
                                }
                            }
                        });
                        // 等待图片下载完成
                        long time = 0;
                        long sleepTime = 50;
                        // Polls every 50 ms; the check time <= 2000 lets it run up to 41 sleeps,
                        // about 2050 ms. A decode that returns null keeps the loop waiting until
                        // the limit.
                        while (imgObject.currentImage == null && time <= 2000) {
                            try {
                                Thread.sleep(sleepTime);
                                time += sleepTime;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // A second cache read covers a cache file written while this loop was
                        // waiting.
                        if (imgObject.currentImage == null) {
                            // 取缓存里面的图片
                            imgObject.currentImage = FileUtils.getBitmap(mContext,
                                    datas.get(position).iconThumb);
                        }

                        if (imgObject.currentImage != null) {
                            imageView.setImageBitmap(imgObject.currentImage);
                            // The ImageView's drawing cache, not the raw bitmap, is sent so the
                            // rounded corners appear in the widget.
                            bigItem.setImageViewBitmap(R.id.topicLogo, imageView.getDrawingCache());
                        }

                    }

                    // Badges exist only for ranks one to five; later positions get none.
                    switch (position) {
                        case 0:
                            ThemeUtils.setRemoteImageResource(bigItem, R.id.topicNumber, R.mipmap.img_shijianzujian_one, R.mipmap.img_shijianzujian_one_night);
                            break;
                        case 1:
                            ThemeUtils.setRemoteImageResource(bigItem, R.id.topicNumber, R.mipmap.img_shijianzujian_two, R.mipmap.img_shijianzujian_two_night);
                            break;
                        case 2:
                            ThemeUtils.setRemoteImageResource(bigItem, R.id.topicNumber, R.mipmap.img_shijianzujian_three, R.mipmap.img_shijianzujian_three_night);
                            break;
                        case 3:
                            ThemeUtils.setRemoteImageResource(bigItem, R.id.topicNumber, R.mipmap.img_shijianzujian_four, R.mipmap.img_shijianzujian_four_night);
                            break;
                        case 4:
                            ThemeUtils.setRemoteImageResource(bigItem, R.id.topicNumber, R.mipmap.img_shijianzujian_five, R.mipmap.img_shijianzujian_five_night);
                            break;
                        default:
                            break;
                    }

                    Intent fillInIntent = new Intent();
                    // The title is URI-encoded so characters such as & or spaces do not split the
                    // query; for example "a&b" becomes "a%26b".
                    String title = "&title=" + Uri.encode(datas.get(position).title);
                    String id = "&id=" + datas.get(position).id;
                    final String mainUrl = "myapp://w.app.example/subject?kind=1";
                    fillInIntent.setData(Uri.parse(mainUrl + title + id));
                    // This fill-in is merged by the host into the list's click template; the
                    // extras mark the tap as coming from this widget type.
                    fillInIntent.putExtra(AppWidgetConstants.KEY_APP_WIDGET_TYPE, "3");
                    fillInIntent.putExtra(AppWidgetConstants.KEY_APP_WIDGET, true);
                    bigItem.setOnClickFillInIntent(R.id.root_layout, fillInIntent);
                    ThemeUtils.setRemoteTextColor(bigItem, R.id.title, Color.parseColor("#242A32"), Color.parseColor("#bdbdbd"));
                    return bigItem;
                } else {
                    RemoteViews view = new RemoteViews(mContext.getPackageName(), R.layout.item_event_list_big_blank);
                    ThemeUtils.setRemoteImageResource(view, R.id.blankImg, R.mipmap.img_wuwang_normal, R.mipmap.img_wuwang_night);
                    ThemeUtils.setRemoteBackgroundResource(view, R.id.root_layout, R.drawable.round_cornor_background, R.drawable.round_cornor_background_night);
                    ThemeUtils.setRemoteBackgroundResource(view, R.id.retryLayout, R.drawable.round_border_background, R.drawable.round_border_background_night);
                    ThemeUtils.setRemoteTextColor(view, R.id.tips, Color.parseColor("#C0C0C0"), Color.parseColor("#bdbdbd"));
                    ThemeUtils.setRemoteTextColor(view, R.id.retry, Color.parseColor("#000000"), Color.parseColor("#bdbdbd"));

                    // Tapping the retry row sends an update action with the INTENT_GET extra,
                    // asking for the data to be fetched again.
                    Intent intent = new Intent();
                    intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                    intent.putExtra(AppWidgetConstants.KEY_INTENT, AppWidgetConstants.INTENT_GET);
                    view.setOnClickFillInIntent(R.id.root_layout, intent);
                    return view;
                }
            }
        }

    }
}
