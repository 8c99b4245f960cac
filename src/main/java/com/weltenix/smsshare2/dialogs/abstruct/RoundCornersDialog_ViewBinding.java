/*
 * Looks up each view of a RoundCornersDialog in the inflated layout and assigns it to the dialog's
 * field. It routes OK clicks to onOKClicked and cancel clicks to onCloseClicked through debouncing
 * listeners. ButterKnife.bind in onCreateView finds this class by name, and unbind undoes the
 * binding exactly once.
 */
package com.weltenix.smsshare2.dialogs.abstruct;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import app.ids.IdRes;

public class RoundCornersDialog_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a repeated unbind is detected.
   */
  private RoundCornersDialog target;

  private View okView;

  private View cancelView;

  @UiThread
  public RoundCornersDialog_ViewBinding(final RoundCornersDialog target, View source) {
    this.target = target;

    View view;
    // Each findRequired call throws if the view is missing, with the field named in the message.
    target.mTitle = Utils.findRequiredViewAsType(source, IdRes.title, "field 'mTitle'", TextView.class);
    target.mHeader = Utils.findRequiredView(source, IdRes.header, "field 'mHeader'");
    // A single lookup provides both the mOk field and the OK click target.
    view = Utils.findRequiredView(source, IdRes.ok_button, "field 'mOk' and method 'onOKClicked'");
    target.mOk = Utils.castView(view, IdRes.ok_button, "field 'mOk'", Button.class);
    okView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOKClicked();
      }
    });
    // Clicks call onCloseClicked on the target, so a subclass override of that method runs here
    // too.
    view = Utils.findRequiredView(source, IdRes.cancel_button, "field 'mCancel' and method 'onCloseClicked'");
    target.mCancel = Utils.castView(view, IdRes.cancel_button, "field 'mCancel'", Button.class);
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseClicked();
      }
    });
    target.mContent = Utils.findRequiredViewAsType(source, IdRes.content, "field 'mContent'", ViewGroup.class);
    target.mOverflow = Utils.findRequiredView(source, IdRes.overflow, "field 'mOverflow'");
  }

  @Override
  @CallSuper
  public void unbind() {
    RoundCornersDialog target = this.target;
    // The bindings may be cleared only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
    target.mHeader = null;
    target.mOk = null;
    target.mCancel = null;
    target.mContent = null;
    target.mOverflow = null;

    // Removing the click listeners drops their references back to the dialog.
    okView.setOnClickListener(null);
    okView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
