/*
 * Runs on the handler's thread after ThemeCheckRunnable finds the file supported: it hands the
 * activity and uri to AppFeatures.handleFile, then finishes the activity.
 */
package com.weltenix.smsshare2.theming;

import app.AppFeatures;
import app.FeaturesLoader;

class HandleFileRunnable implements Runnable {
    final ThemeCheckRunnable parent;

    HandleFileRunnable(ThemeCheckRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void run() {

        final AppFeatures appFeatures = FeaturesLoader.getFeatures();
        appFeatures.handleFile(parent.activity, parent.uri);
        parent.activity.finish();
    }
}
