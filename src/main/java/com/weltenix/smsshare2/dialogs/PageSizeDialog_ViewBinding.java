/*
 * Assigns the spinner and the two size fields of PageSizeDialog from an inflated view, and nulls
 * them again on unbind.
 */
package com.weltenix.smsshare2.dialogs;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import app.ids.IdRes;

public class PageSizeDialog_ViewBinding implements Unbinder {
  private PageSizeDialog target;

  @UiThread
  public PageSizeDialog_ViewBinding(PageSizeDialog target, View source) {
    this.target = target;

    // Required lookups throw if an id is missing or has another view type, so the dialog layout
    // must contain all three.
    target.mSizeSelect = Utils.findRequiredViewAsType(source, IdRes.size_select, "field 'mSizeSelect'", Spinner.class);
    target.mWidth = Utils.findRequiredViewAsType(source, IdRes.width, "field 'mWidth'", EditText.class);
    target.mHeight = Utils.findRequiredViewAsType(source, IdRes.height, "field 'mHeight'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PageSizeDialog target = this.target;
    // Calling unbind a second time throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSizeSelect = null;
    target.mWidth = null;
    target.mHeight = null;
  }
}
