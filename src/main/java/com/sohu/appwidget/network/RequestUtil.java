/*
 * Each public method builds a URL from baseUrl, one path segment and query parameters, then
 * enqueues a GET on the shared client and returns at once. trackPage passes a bare
 * RequestCallback, so its result is dropped. setRemoteImage skips the success/failure split and
 * hands the raw OkHttp response to the caller, who then has to close it.
 */
package com.sohu.appwidget.network;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The widgets' requests to the app's server. A 2xx answer reaches onSuccess with its body; any other
 * answer or an I/O error reaches onFailure.
 */
public class RequestUtil {
    /**
     * The app's server. It points at the replacement server in stubs/ on this machine; the system
     * property widget.server overrides it.
     */
    public static String baseUrl = System.getProperty("widget.server", "http://127.0.0.1:8808");

    /**
     * One client for every request, so the connection pool and dispatcher threads are shared.
     */
    private static final OkHttpClient client = new OkHttpClient();

    public static void trackPage(String page, String style, String classify) {
        get(url("track").addQueryParameter("page", page).addQueryParameter("style", style)
                .addQueryParameter("classify", classify), new RequestCallback());
    }

    public static void getCalendarList(long startTime, long endTime, RequestCallback callback) {
        get(url("calendar").addQueryParameter("startTime", String.valueOf(startTime))
                .addQueryParameter("endTime", String.valueOf(endTime)), callback);
    }

    public static void getEventList(String style, String classify, RequestCallback callback) {
        get(url("events").addQueryParameter("style", style).addQueryParameter("classify", classify), callback);
    }

    public static void getDailyList(RequestCallback callback) {
        get(url("daily"), callback);
    }

    public static void setRemoteImage(String url, Callback callback) {
        client.newCall(new Request.Builder().url(url).build()).enqueue(callback);
    }

    private static HttpUrl.Builder url(String path) {
        return HttpUrl.get(baseUrl).newBuilder().addPathSegment(path);
    }

    private static void get(HttpUrl.Builder url, final RequestCallback callback) {
        client.newCall(new Request.Builder().url(url.build()).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // try-with-resources closes the body on both branches, which releases the
                // connection even when the status is not 2xx.
                try (ResponseBody body = response.body()) {
                    if (response.isSuccessful()) {
                        // string() reads the whole body into memory before onSuccess sees it.
                        callback.onSuccess(body.string());
                    } else {
                        callback.onFailure();
                    }
                }
            }
        });
    }
}
