/*
 * Stand-in for the Xiaomi push client's message: what the push service delivered, as a Bundle.
 */
package com.xiaomi.mipush.sdk;

import android.os.Bundle;

public class p {
    private final Bundle bundle;

    public p(Bundle bundle) {
        this.bundle = bundle;
    }

    public Bundle j() {
        return bundle;
    }
}
