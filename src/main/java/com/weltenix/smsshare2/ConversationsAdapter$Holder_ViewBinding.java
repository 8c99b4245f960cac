/*
 * Fills the six public view fields of a ConversationsAdapter.Holder from an item view, and later
 * clears them. The constructor looks up each id in the source view and needs it to exist with the
 * expected widget type, or the lookup fails. unbind nulls the same fields and can run once per
 * binding.
 */
package com.weltenix.smsshare2;

import android.view.View;
import android.widget.ImageView;
import android.widget.QuickContactBadge;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import app.ids.IdRes;

public class ConversationsAdapter$Holder_ViewBinding implements Unbinder {
    /**
     * Holder whose fields were filled; unbind sets it to null, which is how a second unbind is
     * detected.
     */
    private ConversationsAdapter.Holder holder;

    @UiThread
    public ConversationsAdapter$Holder_ViewBinding(ConversationsAdapter.Holder holder, View source) {
        this.holder = holder;
        holder.contactBadge = Utils.findRequiredViewAsType(source, IdRes.imgContact, "field 'contactBadge'", QuickContactBadge.class);
        holder.title1 = Utils.findRequiredViewAsType(source, IdRes.title1, "field 'title1'", TextView.class);
        holder.title2 = Utils.findRequiredViewAsType(source, IdRes.title2, "field 'title2'", TextView.class);
        holder.date = Utils.findRequiredViewAsType(source, IdRes.date, "field 'date'", TextView.class);
        holder.count = Utils.findRequiredViewAsType(source, IdRes.count, "field 'count'", TextView.class);
        holder.imgCheck = Utils.findRequiredViewAsType(source, IdRes.imgCheck, "field 'imgCheck'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ConversationsAdapter.Holder target = this.holder;
        // A second call finds the holder already cleared and throws instead of silently
        // succeeding.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.holder = null;
            target.contactBadge = null;
            target.title1 = null;
            target.title2 = null;
            target.date = null;
            target.count = null;
            target.imgCheck = null;
        }
    }
}
