/*
 * Shows and updates a system notification for one download, identified by notificationId and
 * taskId, and reacts to broadcasts about it. The constructor runs setup, which creates the
 * notification channel on Android O and later, prepares the shared builder and registers the inner
 * receiver for a custom click action and for package installs. updateProgress rewrites the builder
 * and reposts the notification. A click broadcast with ButtonId 1 cancels the download through the
 * Flutter MethodChannel. An install of this app's own package calls release, which unregisters the
 * receiver, removes the notification and deletes the APK given to setApkFile.
 */
package com.sohu.supermarie.device;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.app.l;

import com.sohu.supermarie.KkApp;
import com.sohu.supermarie.R;

import io.flutter.plugin.common.MethodChannel;

import java.io.File;

public class DownloadNotifier {

    private String title;
    private MethodChannel channel;
    private Context context;
    private NotificationManager notificationManager;
    l.c_2 builder;
    private boolean finished;
    private int notificationId;
    public DownloadReceiver receiver;
    private File apkFile;
    private String packageName;
    private KkApp app;
    private String fileName;
    /**
     * Only cancelDownload moves state to 2 and only a progress of 100 moves it to 3; nothing in
     * this class sets it back to 1.
     */
    private int state = 1; //1，下载中 2，停止下载 3，完成下载
    private String taskId;
    private long downloadedBytes;
    private long totalBytes;
    /**
     * Starts at 0, so the first intermediate progress call always passes the 200 ms check and
     * posts.
     */
    private long lastUpdateTime;

    /**
     * The application context is kept for system services and receiver registration, while the
     * package name matched against install broadcasts comes from app.context.
     */
    public DownloadNotifier(MethodChannel channel, KkApp app, int notificationId, String title, String fileName, String taskId) {
        this.context = app.getApplicationContext();
        this.channel = channel;
        this.app = app;
        this.notificationId = notificationId;
        this.title = title;
        this.packageName = app.context.getPackageName();
        this.fileName = fileName;
        this.taskId = taskId;
        setup();
    }

    private void setup() {
        // Below Android O, channelId stays null, so the builder is created without a channel id.
        String channelId = null;
        notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        //适配8.0及以上版本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //只在Android O之上才需要渠道
            channelId = "sns_notification_channel_upgrade";
            String channelName = "下载";
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.enableLights(false);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        builder = new l.c_2(context, channelId);
        builder.b(1);
        builder.c(title);
        receiver = new DownloadReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("sohu.hy.notification.intent.action.op.click");
        filter.addAction(Intent.ACTION_PACKAGE_ADDED); //监听安装事件
        // With a data scheme added, the filter only matches intents whose data URI uses "package";
        // that is why willCome below sets "package:" as its data, since otherwise this notifier's
        // own click broadcast would not reach the receiver.
        filter.addDataScheme("package");
        context.registerReceiver(receiver, filter);

        Intent willCome = new Intent("sohu.hy.notification.intent.action.op.click");
        willCome.putExtra("ButtonId", 1);
        willCome.putExtra("NotificationId", notificationId);
        willCome.setData(Uri.parse("package:"));
        // Using notificationId as the request code together with FLAG_UPDATE_CURRENT gives one
        // PendingIntent per notification id and refreshes its extras if one already exists for
        // that id.
        PendingIntent pi = PendingIntent.getBroadcast(context, notificationId, willCome, PendingIntent.FLAG_UPDATE_CURRENT);
        //"取消"事件需要自定义
        builder.a(pi);
    }


    public class DownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // This local shadows the field; a broadcast without the extra yields 0, which only
            // matches a notifier created with id 0.
            int notificationId = intent.getIntExtra("NotificationId", 0);
            if (Intent.ACTION_PACKAGE_ADDED.equals(action)) { //安装广播接收
                String packageNames = intent.getDataString();
                if (TextUtils.isEmpty(packageNames)) {
                    return;
                }
                // The data string has the form "package:<name>", so element 1 after splitting on
                // ":" is the installed package name.
                String packageName = packageNames.split(":")[1];
                //自己包名则为安装成功
                if (packageName.equals(DownloadNotifier.this.packageName)) {
                    release();
                }
            } else if (action.equals("sohu.hy.notification.intent.action.op.click")) {
                if (notificationId == DownloadNotifier.this.notificationId) {
                    int buttonId = intent.getIntExtra("ButtonId", 0);
                    if (buttonId == 1) {
                        cancelDownload();
                    }
                }
            }
        }
    }

    /**
     * 取消下载
     */
    private void cancelDownload() {
        // The toast appears on every cancel click, but cancelApkDownload is sent only while state
        // is 1, so a repeated click or a click after completion does not send it again; the
        // notification is removed either way.
        Toast.makeText(app.context, "取消下载", Toast.LENGTH_SHORT).show();
        if (state == 1) {
            channel.invokeMethod("cancelApkDownload", this.taskId);
            this.state = 2;
        }
        notificationManager.cancel(notificationId);
    }

    public void setApkFile(File apkFile) {
        this.apkFile = apkFile;
    }

    /**
     * 更新进度
     */
    public void updateProgress(int progress, long downloadLength, long totalLength) {
        // Percent text example: progress 42 gives (42 / 100.0f) * 100 = 42.0, which "%.0f%%"
        // formats as "42%".
        downloadedBytes = downloadLength;
        totalBytes = totalLength;
        // Completion posts without the 200 ms throttle and without checking state, so it is shown
        // even after a cancel.
        if (progress == 100) { //下载完成时更新状态
            this.finished = true;
            this.state = 3;
            builder.a(100, progress, false);
            builder.c("下载完成:" + this.fileName);//设置通知标题
            builder.b(String.format("%.0f%%", (progress / 100.0f) * 100));
            builder.a(false);
            builder.b(true);
            builder.a(app.getResources().getColor(R.color.black));
            builder.c(R.drawable.download_light);
            builder.c(true);
            builder.a(BitmapFactory.decodeResource(
                    app.getResources(), R.drawable.ic_launcher));
            try {
                notificationManager.notify(notificationId, this.builder.a());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // After a cancel, intermediate updates are dropped so the removed notification is not
            // reposted.
            if (this.state == 2) {
                return;
            }

            // At most one repost is made per 200 ms window; calls inside the window are dropped
            // rather than queued, so the shown percentage can lag until the next accepted call or
            // until completion.
            if ((System.currentTimeMillis() - lastUpdateTime) > 200) {
                lastUpdateTime = System.currentTimeMillis();
                    builder.b(String.format("%.0f%%", (progress / 100.0f) * 100));
                builder.c("正在下载:" + this.fileName);//设置通知标题
                builder.a(false);
                builder.b(true);
                builder.c(true);
                builder.a(100, progress, false);
                builder.c(R.drawable.download_light);
                builder.a(BitmapFactory.decodeResource(
                        app.getResources(), R.drawable.ic_launcher));
                try {
                    notificationManager.notify(notificationId, this.builder.a());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Called by the receiver when this app's own package is installed; the APK file is deleted
     * only if setApkFile supplied one that still exists.
     */
    public void release() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
        }
        notificationManager.cancel(notificationId);
        if (this.apkFile != null && this.apkFile.exists()) {
            this.apkFile.delete();
        }
    }

}
