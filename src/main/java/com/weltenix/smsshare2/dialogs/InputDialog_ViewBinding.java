/*
 * Connects InputDialog's title, description, error, input and OK views to its fields. It wires the
 * OK and close buttons to onOKClicked and onCloseClicked through listeners that drop rapid repeat
 * clicks. unbind nulls the fields and removes both listeners; a second call throws.
 */
package com.weltenix.smsshare2.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import app.ids.IdRes;

public class InputDialog_ViewBinding implements Unbinder {
  private InputDialog target;

  /**
   * Held so that unbind can remove the click listener.
   */
  private View view;

  private View view2;

  @UiThread
  public InputDialog_ViewBinding(final InputDialog target, View source) {
    this.target = target;

    target.mTitle = Utils.findRequiredViewAsType(source, IdRes.title, "field 'mTitle'", TextView.class);
    target.mDescription = Utils.findRequiredViewAsType(source, IdRes.desc, "field 'mDescription'", TextView.class);
    target.mError = Utils.findRequiredViewAsType(source, IdRes.error, "field 'mError'", TextView.class);
    target.mInput = Utils.findRequiredViewAsType(source, IdRes.input, "field 'mInput'", EditText.class);
    // The OK view is both a field and a click target, so it is looked up once and then cast to
    // Button.
    view = Utils.findRequiredView(source, IdRes.ok, "field 'mOk' and method 'onOKClicked'");
    target.mOk = Utils.castView(view, IdRes.ok, "field 'mOk'", Button.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOKClicked();
      }
    });
    view2 = Utils.findRequiredView(source, IdRes.close, "method 'onCloseClicked'");
    view2.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    InputDialog target = this.target;
    // Rejects a second unbind, since the target was already cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
    target.mDescription = null;
    target.mError = null;
    target.mInput = null;
    target.mOk = null;

    view.setOnClickListener(null);
    view = null;
    view2.setOnClickListener(null);
    view2 = null;
  }
}
