/*
 * Looks up the title and description TextViews in a setting row's inflated view and assigns them
 * to the row holder; unbind nulls both fields and the stored target.
 */
package com.weltenix.smsshare2.customize;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import app.ids.IdRes;

public class CustomizeSearchAdapter$ViewHolder_ViewBinding implements Unbinder {
  private CustomizeSearchAdapter.ViewHolder target;

  @UiThread
  public CustomizeSearchAdapter$ViewHolder_ViewBinding(CustomizeSearchAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Each lookup fails if the id is missing or the view is not a TextView; the quoted text names
    // the field in that error.
    target.titleView = Utils.findRequiredViewAsType(source, IdRes.R7, "field 'titleView'", TextView.class);
    target.descriptionView = Utils.findRequiredViewAsType(source, IdRes.b1, "field 'descriptionView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CustomizeSearchAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleView = null;
    target.descriptionView = null;
  }
}
