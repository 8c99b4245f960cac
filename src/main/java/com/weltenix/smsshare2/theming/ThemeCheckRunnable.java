/*
 * Runs on a background executor and asks AppFeatures whether the URI can be handled. It then posts
 * HandleFileRunnable or ShowErrorRunnable to the handler. Both read activity and uri through the
 * parent reference, and the handler is expected to run them on the thread that owns the activity's
 * views.
 */
package com.weltenix.smsshare2.theming;

import android.net.Uri;
import android.os.Handler;

import app.AppFeatures;
import app.FeaturesLoader;

class ThemeCheckRunnable implements Runnable {
    /**
     * Package-visible so the two follow-up runnables can read the activity and uri through their
     * parent.
     */
    final ImportThemeActivity activity;
    final Uri uri;
    final Handler handler;

    ThemeCheckRunnable(ImportThemeActivity activity, Uri uri, Handler handler) {
        this.activity = activity;
        this.uri = uri;
        this.handler = handler;
    }

    @Override
    public void run() {

        final AppFeatures appFeatures = FeaturesLoader.getFeatures();
        final boolean canHandleFile = appFeatures.canHandleFile(uri);
        if (canHandleFile) {
            handler.post(new HandleFileRunnable(this));
        } else {
            handler.post(new ShowErrorRunnable(this));
        }
    }
}
