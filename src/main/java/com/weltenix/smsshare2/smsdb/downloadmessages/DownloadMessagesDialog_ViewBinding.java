/*
 * Connects DownloadMessagesDialog to its inflated layout: it fills the name and icon fields and
 * routes taps on close and background to the dialog's handlers, and unbind undoes all of it. Every
 * view is required, so a layout missing one fails when binding.
 */
package com.weltenix.smsshare2.smsdb.downloadmessages;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import app.ids.IdRes;

public class DownloadMessagesDialog_ViewBinding implements Unbinder {
    private DownloadMessagesDialog target;

    /**
     * Kept so that unbind can remove the click listeners it set.
     */
    private View cancelView;
    private View backgroundView;

    @UiThread
    public DownloadMessagesDialog_ViewBinding(final DownloadMessagesDialog target, View source) {
        this.target = target;

        View view;
        target.mNameView = Utils.findRequiredViewAsType(source, IdRes.name, "field 'mNameView'", TextView.class);
        target.mIconView = Utils.findRequiredViewAsType(source, IdRes.icon, "field 'mIconView'", ImageView.class);
        view = Utils.findRequiredView(source, IdRes.close, "method 'onCancelClicked'");
        cancelView = view;
        // The debouncing listener drops a repeat tap that follows too closely, so the handler,
        // which dismisses the dialog, does not run twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCancelClicked();
            }
        });
        view = Utils.findRequiredView(source, IdRes.background, "method 'onBackgroundClicked'");
        backgroundView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBackgroundClicked();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        DownloadMessagesDialog target = this.target;
        // A second unbind throws instead of silently clearing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mNameView = null;
        target.mIconView = null;

        cancelView.setOnClickListener(null);
        cancelView = null;
        backgroundView.setOnClickListener(null);
        backgroundView = null;
    }
}
