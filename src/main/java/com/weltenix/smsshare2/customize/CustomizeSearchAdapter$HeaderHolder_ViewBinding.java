/*
 * Looks up the title TextView in a section header's inflated view and assigns it to the header
 * holder, then releases that reference again when unbind is called.
 */
package com.weltenix.smsshare2.customize;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import app.ids.IdRes;

public class CustomizeSearchAdapter$HeaderHolder_ViewBinding implements Unbinder {
  private CustomizeSearchAdapter.HeaderHolder target;

  @UiThread
  public CustomizeSearchAdapter$HeaderHolder_ViewBinding(CustomizeSearchAdapter.HeaderHolder target,
      View source) {
    this.target = target;

    target.titleView = Utils.findRequiredViewAsType(source, IdRes.R7, "field 'titleView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CustomizeSearchAdapter.HeaderHolder target = this.target;
    // Unbinding twice throws IllegalStateException, because the first call has already set target
    // to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleView = null;
  }
}
