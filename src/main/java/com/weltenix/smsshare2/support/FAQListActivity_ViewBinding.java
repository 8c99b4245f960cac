/*
 * Connects an FAQListActivity's views to its fields and click handlers, and undoes this in unbind.
 * The constructor finds each required view in source and casts it to the field's type. It stores
 * the view on the target and keeps the two clickable views, so unbind can later detach their
 * listeners. unbind clears target before anything else, so a second call throws instead of running
 * again.
 */
package com.weltenix.smsshare2.support;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import app.ids.IdRes;

public class FAQListActivity_ViewBinding implements Unbinder {
  private FAQListActivity target;

  /**
   * Kept only so unbind can remove the click listener set on the floating action button.
   */
  private View view5;

  private View view6;

  @UiThread
  public FAQListActivity_ViewBinding(final FAQListActivity target, View source) {
    this.target = target;

    View view;
    target.mFAQList = Utils.findRequiredViewAsType(source, IdRes.faq_list, "field 'mFAQList'", RecyclerView.class);
    target.mShimmer = Utils.findRequiredViewAsType(source, IdRes.shimmer, "field 'mShimmer'", ShimmerFrameLayout.class);
    // One lookup serves both the mFab field and the onFabClick handler, which is why the
    // description names both.
    view = Utils.findRequiredView(source, IdRes.fab, "field 'mFab' and method 'onFabClick'");
    target.mFab = Utils.castView(view, IdRes.fab, "field 'mFab'", ExtendedFloatingActionButton.class);
    view5 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFabClick();
      }
    });
    // The error view is bound as a plain View, so no cast is needed, and it also carries the retry
    // click handler.
    view = Utils.findRequiredView(source, IdRes.error, "field 'mErrorView' and method 'onRetryClick'");
    target.mErrorView = view;
    view6 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRetryClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FAQListActivity target = this.target;
    // A null target means unbind already ran; the check throws instead of failing later on the
    // null views.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.mFAQList = null;
    target.mShimmer = null;
    target.mFab = null;
    target.mErrorView = null;

    // Removing the listeners stops these views from holding the anonymous listeners, which refer
    // to the activity.
    view5.setOnClickListener(null);
    view5 = null;
    view6.setOnClickListener(null);
    view6 = null;
  }
}
