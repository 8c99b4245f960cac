/*
 * Fills a FaqAdapter.ViewHolder's title, subtitle and icon fields from views found inside its row
 * view, and clears them in unbind. Each lookup is required and typed, so a missing or wrongly
 * typed view fails here when binding runs, not later when a field is used.
 */
package com.weltenix.smsshare2.support;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import app.ids.IdRes;

public class FaqAdapter$ViewHolder_ViewBinding implements Unbinder {
  private FaqAdapter.ViewHolder target;

  @UiThread
  public FaqAdapter$ViewHolder_ViewBinding(FaqAdapter.ViewHolder target, View source) {
    this.target = target;

    target.titleView = Utils.findRequiredViewAsType(source, IdRes.title, "field 'titleView'", TextView.class);
    target.subtitleView = Utils.findRequiredViewAsType(source, IdRes.subtitle, "field 'subtitleView'", TextView.class);
    target.icon = Utils.findRequiredViewAsType(source, IdRes.icon, "field 'icon'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FaqAdapter.ViewHolder target = this.target;
    // Clearing target first makes a repeated unbind throw instead of nulling the fields a second
    // time.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.titleView = null;
    target.subtitleView = null;
    target.icon = null;
  }
}
