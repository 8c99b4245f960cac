/*
 * Connects the ButterKnife bindings of ConversationsDialog to its inflated layout. The constructor
 * finds each view by id, assigns it to the dialog's public fields, and attaches debounced click
 * listeners that forward to the dialog's handler methods. A required view that is missing from the
 * layout makes the constructor throw. unbind undoes all of this by nulling the fields and removing
 * the listeners. It may run only once, and a second call throws IllegalStateException.
 */
package com.weltenix.smsshare2.dialogs.conversionsdialog;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import app.ids.IdRes;

public class ConversationsDialog_ViewBinding implements Unbinder {
  private ConversationsDialog target;

  /**
   * Clickable views are kept here even when the dialog has no field for them, so unbind can detach
   * their listeners.
   */
  private View okButtonView;

  private View cancelSearchView;

  private View cancelView;

  private View searchButtonView;

  private View selectAllView;

  @UiThread
  public ConversationsDialog_ViewBinding(final ConversationsDialog target, View source) {
    this.target = target;

    View view;
    // btn_yes is both a field and a click target; castView also checks that the found view really
    // is a Button.
    target.onOKbutton = Utils.castView(view = Utils.findRequiredView(source, IdRes.btn_yes, "field 'onOKbutton' and method 'onOKClicked'"), IdRes.btn_yes, "field 'onOKbutton'", Button.class);
    okButtonView = view;
    // The debouncing listener drops a second click that arrives before the first has been handled,
    // so onOKClicked is not run twice by a double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onOKClicked();
      }
    });
    target.mSearchPanel = Utils.findRequiredView(source, IdRes.search_panel, "field 'mSearchPanel'");
    target.mProgress = Utils.findRequiredView(source, IdRes.progress_wheel, "field 'mProgress'");
    target.mTitle = Utils.findRequiredView(source, IdRes.tv_activity_title, "field 'mTitle'");
    view = Utils.findRequiredView(source, IdRes.button_search, "field 'mSearchButton' and method 'onSearchButtonClicked'");
    target.mSearchButton = view;
    searchButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onSearchButtonClicked();
      }
    });
    target.mSearch = Utils.findRequiredViewAsType(source, IdRes.edit_text, "field 'mSearch'", EditText.class);
    target.mList = Utils.findRequiredViewAsType(source, IdRes.recyclerview, "field 'mList'", RecyclerView.class);
    // Views that only carry a click handler are kept only in this class, not assigned to the
    // dialog.
    view = Utils.findRequiredView(source, IdRes.bb_more_horizontal, "method 'onSelectAllClick'");
    selectAllView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onSelectAllClick();
      }
    });
    view = Utils.findRequiredView(source, IdRes.button_back, "method 'onCancelSearchButtonClicked'");
    cancelSearchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onCancelSearchButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, IdRes.b_back, "method 'onCancelClicked'");
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onCancelClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ConversationsDialog target = this.target;
    // Clearing target first makes a repeated unbind fail fast instead of touching released views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.onOKbutton = null;
    target.mSearchPanel = null;
    target.mProgress = null;
    target.mTitle = null;
    target.mSearchButton = null;
    target.mSearch = null;
    target.mList = null;

    // Removing the listeners stops the views from keeping the dialog reachable after unbinding.
    okButtonView.setOnClickListener(null);
    okButtonView = null;
    searchButtonView.setOnClickListener(null);
    searchButtonView = null;
    selectAllView.setOnClickListener(null);
    selectAllView = null;
    cancelSearchView.setOnClickListener(null);
    cancelSearchView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
