/*
 * Looks up each view of an AnimatedDialogActivity inside the given source view and assigns it to
 * the activity's field. It also attaches click handlers that call onPositiveClicked and
 * onNegativeClicked. ButterKnife.bind finds this class from the target's class name. unbind clears
 * everything the constructor set, and it may run only once.
 */
package com.weltenix.smsshare2.dialogs.abstruct;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.weltenix.smsshare2.widgets.SquareLottieAnimationView;

import app.ids.IdRes;

public class AnimatedDialogActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind is detected.
   */
  private AnimatedDialogActivity target;

  /**
   * The clicked views are kept so unbind can remove their listeners.
   */
  private View positiveView;

  private View negativeView;

  @UiThread
  public AnimatedDialogActivity_ViewBinding(final AnimatedDialogActivity target,
      View source) {
    this.target = target;

    View view;
    // Each findRequired call throws if the view is missing, and the text passed in names the field
    // in the error.
    target.mDialogBack = Utils.findRequiredView(source, IdRes.dialog_back, "field 'mDialogBack'");
    target.mIconAnim = Utils.findRequiredViewAsType(source, IdRes.icon_anim, "field 'mIconAnim'", SquareLottieAnimationView.class);
    target.mMainView = Utils.findRequiredView(source, IdRes.main_view, "field 'mMainView'");
    // A single lookup serves both as the mPositive field and as the click target.
    view = Utils.findRequiredView(source, IdRes.positive_button, "field 'mPositive' and method 'onPositiveClicked'");
    target.mPositive = Utils.castView(view, IdRes.positive_button, "field 'mPositive'", Button.class);
    positiveView = view;
    // The debouncing listener drops rapid repeat clicks, so finish is not started twice by a
    // double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPositiveClicked();
      }
    });
    target.mContent = Utils.findRequiredViewAsType(source, IdRes.content, "field 'mContent'", FrameLayout.class);
    target.mTitle = Utils.findRequiredViewAsType(source, IdRes.title, "field 'mTitle'", TextView.class);
    // The negative button is only a click target; it has no field on the activity.
    view = Utils.findRequiredView(source, IdRes.negative_button, "method 'onNegativeClicked'");
    negativeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNegativeClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AnimatedDialogActivity target = this.target;
    // A second call throws, because the target was cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDialogBack = null;
    target.mIconAnim = null;
    target.mMainView = null;
    target.mPositive = null;
    target.mContent = null;
    target.mTitle = null;

    // Removing the listeners drops the click handlers' references back to the activity.
    positiveView.setOnClickListener(null);
    positiveView = null;
    negativeView.setOnClickListener(null);
    negativeView = null;
  }
}
