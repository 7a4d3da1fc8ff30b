package com.sohu.appwidget.network;

/**
 * Result of a RequestUtil call, delivered on OkHttp's thread. Both do nothing unless overridden.
 */
public class RequestCallback {
    public void onSuccess(String data) {
    }

    public void onFailure() {
    }
}
