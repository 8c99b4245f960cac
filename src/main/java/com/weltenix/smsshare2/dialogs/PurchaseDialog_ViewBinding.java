/*
 * Connects a PurchaseDialog to its inflated layout. The constructor finds each required view,
 * stores it in the dialog's fields and attaches debounced click listeners that call
 * onSubscribeClicked, onCloseClicked and onPurchaseClicked. Views that carry listeners are also
 * kept here so unbind can detach them. unbind clears the dialog's fields and those listeners and
 * may run only once.
 */
package com.weltenix.smsshare2.dialogs;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import app.ids.R;

public class PurchaseDialog_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null target marks the bindings as cleared.
   */
  private PurchaseDialog target;

  /**
   * These three are kept only so that unbind can remove their click listeners.
   */
  private View subscribeButton;

  private View closeButton;

  private View purchaseButton;

  @UiThread
  public PurchaseDialog_ViewBinding(final PurchaseDialog target, View source) {
    this.target = target;

    View view;
    // findRequiredView and findRequiredViewAsType throw if the id is missing or has the wrong
    // type, so the layout must contain every view bound here.
    target.mWarningDescView = Utils.findRequiredViewAsType(source, R.id.warningDescView, "field 'mWarningDescView'", TextView.class);
    target.mSubPriceTextView = Utils.findRequiredViewAsType(source, R.id.subPriceText, "field 'mSubPriceTextView'", TextView.class);
    target.mPromoPriceView = Utils.findRequiredViewAsType(source, R.id.promoPriceView, "field 'mPromoPriceView'", TextView.class);
    target.mPromoLabelView = Utils.findRequiredView(source, R.id.promoLabelView, "field 'mPromoLabelView'");
    target.mPurchaseTextView = Utils.findRequiredViewAsType(source, R.id.purchaseText, "field 'mPurchaseTextView'", TextView.class);
    target.mPurchaseContainerView = Utils.findRequiredView(source, R.id.purchaseContainer, "field 'mPurchaseContainerView'");
    target.mAutomaticBackupsView = Utils.findRequiredView(source, R.id.automaticBackups, "field 'mAutomaticBackupsView'");
    // subscribeContainer is both a field and a click target, and the description string names both
    // for error messages.
    view = Utils.findRequiredView(source, R.id.subscribeContainer, "field 'mSubscribeContainerView' and method 'onSubscribeClicked'");
    target.mSubscribeContainerView = view;
    subscribeButton = view;
    // DebouncingOnClickListener ignores repeat clicks that arrive too fast, so a double tap does
    // not start two flows.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSubscribeClicked();
      }
    });
    target.mSeparatorView = Utils.findRequiredView(source, R.id.separator, "field 'mSeparatorView'");
    view = Utils.findRequiredView(source, R.id.closeButton, "field 'mCloseView' and method 'onCloseClicked'");
    target.mCloseView = Utils.castView(view, R.id.closeButton, "field 'mCloseView'", TextView.class);
    closeButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseClicked();
      }
    });
    // purchaseButton has no field in the dialog; only its click is bound.
    view = Utils.findRequiredView(source, R.id.purchaseButton, "method 'onPurchaseClicked'");
    purchaseButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPurchaseClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PurchaseDialog target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWarningDescView = null;
    target.mSubPriceTextView = null;
    target.mPromoPriceView = null;
    target.mPromoLabelView = null;
    target.mPurchaseTextView = null;
    target.mPurchaseContainerView = null;
    target.mAutomaticBackupsView = null;
    target.mSubscribeContainerView = null;
    target.mSeparatorView = null;
    target.mCloseView = null;

    // Removing the click listeners stops the views from keeping references back to the dialog.
    subscribeButton.setOnClickListener(null);
    subscribeButton = null;
    closeButton.setOnClickListener(null);
    closeButton = null;
    purchaseButton.setOnClickListener(null);
    purchaseButton = null;
  }
}
