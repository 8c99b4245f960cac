/*
 * Binds the three view fields of a VCardView by looking each up in a source view by id; a lookup
 * fails if the view is missing or has the wrong type. unbind nulls those fields and drops the
 * target, so a second call throws.
 */
package com.weltenix.smsshare2.widgets;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import app.ids.IdRes;

public class VCardView_ViewBinding implements Unbinder {
    private VCardView target;

    @UiThread
    public VCardView_ViewBinding(VCardView target, View source) {
        this.target = target;

        target.mPhoto = Utils.findRequiredViewAsType(source, IdRes.photo, "field 'mPhoto'", ImageView.class);
        target.mName = Utils.findRequiredViewAsType(source, IdRes.name, "field 'mName'", TextView.class);
        target.mDetails = Utils.findRequiredViewAsType(source, IdRes.details, "field 'mDetails'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        VCardView target = this.target;
        // target is null only after unbind has already run.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mPhoto = null;
        target.mName = null;
        target.mDetails = null;
    }
}
