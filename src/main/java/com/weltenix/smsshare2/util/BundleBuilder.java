/*
 * Fluent wrapper that fills one Bundle. Each put method stores a value under its key and returns
 * this builder for chaining, and getBundle returns that same Bundle instance.
 */
package com.weltenix.smsshare2.util;

import android.os.Bundle;

public class BundleBuilder {

    private final Bundle bundle;

    public BundleBuilder() {
        this.bundle = new Bundle();
    }

    public Bundle getBundle() {
        return bundle;
    }

    public BundleBuilder putBoolean(String key, boolean value) {
        this.bundle.putBoolean(key, value);
        return this;
    }

    public BundleBuilder putInt(String key, int value) {
        this.bundle.putInt(key, value);
        return this;
    }

    public BundleBuilder putString(String key, String value) {
        this.bundle.putString(key, value);
        return this;
    }
}
