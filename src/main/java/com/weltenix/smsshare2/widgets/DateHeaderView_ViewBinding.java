/*
 * Binds DateHeaderView's three child view fields by id from a source view, and clears them on
 * unbind. The constructor fills the fields; a required view that cannot be found is reported by
 * the ButterKnife Utils lookup.
 */
package com.weltenix.smsshare2.widgets;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import app.ids.IdRes;

public class DateHeaderView_ViewBinding implements Unbinder {
    private DateHeaderView target;

    @UiThread
    public DateHeaderView_ViewBinding(DateHeaderView target, View source) {
        this.target = target;

        target.mDateView = Utils.findRequiredViewAsType(source, IdRes.date_str, "field 'mDateView'", CustomFontAutofitTextView.class);
        target.mLine1 = Utils.findRequiredView(source, IdRes.line1, "field 'mLine1'");
        target.mLine2 = Utils.findRequiredView(source, IdRes.line2, "field 'mLine2'");
    }

    @Override
    @CallSuper
    public void unbind() {
        DateHeaderView target = this.target;
        // A second unbind throws, because the first call nulls target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mDateView = null;
        target.mLine1 = null;
        target.mLine2 = null;
    }
}
