/*
 * Runs on the handler's thread when ThemeCheckRunnable rejects the file, and shows a message
 * naming the URI's extension along with "gt3" as the supported one.
 */
package com.weltenix.smsshare2.theming;

import com.weltenix.smsshare2.util.FileUtils2;

import ids.StringRes;

class ShowErrorRunnable implements Runnable {
    final ThemeCheckRunnable parent;

    ShowErrorRunnable(ThemeCheckRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void run() {

        final String ext = FileUtils2.getExtensionFromName(parent.uri.toString());
        parent.activity.showMessage(parent.activity.getString(StringRes.ImportThemeActivity_unsupported_extension, ext, "gt3"));
    }
}
