/*
 * Connects ConversationsActivity's view fields and click handlers to the views inside a given root
 * view, and later disconnects them. The constructor finds each view by its IdRes id and stores it
 * in the activity's field. For clickable views it also installs a debounced listener that calls
 * the matching activity method, and keeps the view here. unbind reverses this once: it nulls the
 * activity fields, removes every listener and drops the stored views. The constructor must
 * therefore run first, and unbind at most once.
 */
package com.weltenix.smsshare2;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.gms.ads.AdView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import app.ids.IdRes;

public class ConversationsActivity_ViewBinding implements Unbinder {
  /**
   * Activity receiving the bound views; unbind sets it to null, which is how a second unbind call
   * is detected.
   */
  private ConversationsActivity target;

  /**
   * Clickable views are held here so unbind can remove their listeners. Some of them, such as the
   * select, settings and backup buttons, exist only here because the activity has no field for
   * them.
   */
  private View viewRemoveAds;

  private View viewRestoreButton;

  private View viewMenuContainer;

  private View viewFilterContainer;

  private View viewFilterClose;

  private View viewSelectMenu;

  private View viewSelectAll;

  private View viewDeselectAll;

  private View viewSelectByDate;

  private View viewSettings;

  private View viewBackup;

  private View viewNormalBackup;

  private View viewAutoBackup;

  private View viewStopDemo;

  private View viewRetry;

  /**
   * Must run on the main thread. Every lookup is required: if an id is not found in source,
   * ButterKnife throws, and the text argument naming the field or method appears in the message. A
   * typed lookup also fails when the view has another class, for example a progress_bar that is
   * not a ProgressBar.
   */
  @UiThread
  public ConversationsActivity_ViewBinding(final ConversationsActivity target, View source) {
    this.target = target;

    // Reused for each clickable view so it can be stored in both the activity field and the
    // private field before its listener is attached.
    View view;
    target.mProgressBar = Utils.findRequiredViewAsType(source, IdRes.progress_bar, "field 'mProgressBar'", ProgressBar.class);
    target.mConversations = Utils.findRequiredViewAsType(source, IdRes.conversations, "field 'mConversations'", XRecyclerView.class);
    target.mAdView = Utils.findRequiredViewAsType(source, IdRes.ad_view, "field 'mAdView'", AdView.class);
    view = Utils.findRequiredView(source, IdRes.remove_ads, "field 'mRemoveAds' and method 'onRemoveAdsClick'");
    target.mRemoveAds = view;
    viewRemoveAds = view;
    // The debounced listener ignores clicks that arrive before its re-enable, posted to the main
    // thread, has run, so a fast double tap calls onRemoveAdsClick once. Each listener captures
    // target, which is why unbind removes them.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRemoveAdsClick();
      }
    });
    view = Utils.findRequiredView(source, IdRes.restore_button, "field 'mRestoreButton' and method 'onRestoreClicked'");
    target.mRestoreButton = view;
    viewRestoreButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRestoreClicked();
      }
    });
    target.mRestoreButtonSplitter = Utils.findRequiredView(source, IdRes.restore_button_splitter, "field 'mRestoreButtonSplitter'");
    target.mSelectMenu = Utils.findRequiredView(source, IdRes.select_menu, "field 'mSelectMenu'");
    // The container itself is clickable, and a tap on it goes to onMenuBackClicked.
    view = Utils.findRequiredView(source, IdRes.menu_container, "field 'mMenuContainer' and method 'onMenuBackClicked'");
    target.mMenuContainer = view;
    viewMenuContainer = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMenuBackClicked();
      }
    });
    target.mBackupMenu = Utils.findRequiredView(source, IdRes.backup_menu, "field 'mBackupMenu'");
    target.mToolTip = Utils.findRequiredView(source, IdRes.tool_tip, "field 'mToolTip'");
    target.mErrorContainer = Utils.findRequiredView(source, IdRes.error_container, "field 'mErrorContainer'");
    target.mErrorView = Utils.findRequiredViewAsType(source, IdRes.error_view, "field 'mErrorView'", TextView.class);
    target.mToolTipClose = Utils.findRequiredView(source, IdRes.tool_tip_close, "field 'mToolTipClose'");
    target.mToolTipText = Utils.findRequiredViewAsType(source, IdRes.tool_tip_text, "field 'mToolTipText'", TextView.class);
    target.mBottomBar = Utils.findRequiredView(source, IdRes.bottom_bar, "field 'mBottomBar'");
    view = Utils.findRequiredView(source, IdRes.filter_container, "field 'mFilterContainer' and method 'onFilterClicked'");
    target.mFilterContainer = view;
    viewFilterContainer = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFilterClicked();
      }
    });
    view = Utils.findRequiredView(source, IdRes.filter_close, "field 'mFilterClose' and method 'onCloseFilterClicked'");
    target.mFilterClose = view;
    viewFilterClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCloseFilterClicked();
      }
    });
    target.mFilterText = Utils.findRequiredViewAsType(source, IdRes.filter_text, "field 'mFilterText'", TextView.class);
    // From here on the views are bound only for their click methods: the activity gets no field,
    // and each view is kept only in this binding.
    view = Utils.findRequiredView(source, IdRes.select_menu_button, "method 'onSelectMenuClicked'");
    viewSelectMenu = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSelectMenuClicked();
      }
    });
    view = Utils.findRequiredView(source, IdRes.select_all, "method 'onSelectAllClicked'");
    viewSelectAll = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSelectAllClicked();
      }
    });
    view = Utils.findRequiredView(source, IdRes.deselect_all, "method 'onDeselectAllClicked'");
    viewDeselectAll = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDeselectAllClicked();
      }
    });
    view = Utils.findRequiredView(source, IdRes.select_by_date, "method 'onSelectByDateClicked'");
    viewSelectByDate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSelectByDateClicked();
      }
    });
    // The description string serves only the error message; the call inside doClick is what
    // actually binds the click to OnSettingsClick.
    view = Utils.findRequiredView(source, IdRes.settings_button, "method 'OnSettingsClick'");
    viewSettings = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnSettingsClick();
      }
    });
    view = Utils.findRequiredView(source, IdRes.backup_button, "method 'OnBackupClick'");
    viewBackup = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnBackupClick();
      }
    });
    view = Utils.findRequiredView(source, IdRes.normal_backup_button, "method 'OnNormalBackupClick'");
    viewNormalBackup = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnNormalBackupClick();
      }
    });
    view = Utils.findRequiredView(source, IdRes.auto_backup_button, "method 'OnAutoBackupClick'");
    viewAutoBackup = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnAutoBackupClick();
      }
    });
    view = Utils.findRequiredView(source, IdRes.stop_demo_button, "method 'onStopDemoClicked'");
    viewStopDemo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onStopDemoClicked();
      }
    });
    view = Utils.findRequiredView(source, IdRes.retry_button, "method 'onRetryClicked'");
    viewRetry = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRetryClicked();
      }
    });
  }

  /**
   * Subclasses overriding unbind must call this one. A second call throws IllegalStateException,
   * because target is checked on entry and cleared before anything else.
   */
  @Override
  @CallSuper
  public void unbind() {
    ConversationsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every activity field set in the constructor, so the activity no longer points at views
    // of a root that may be gone.
    target.mProgressBar = null;
    target.mConversations = null;
    target.mAdView = null;
    target.mRemoveAds = null;
    target.mRestoreButton = null;
    target.mRestoreButtonSplitter = null;
    target.mSelectMenu = null;
    target.mMenuContainer = null;
    target.mBackupMenu = null;
    target.mToolTip = null;
    target.mErrorContainer = null;
    target.mErrorView = null;
    target.mToolTipClose = null;
    target.mToolTipText = null;
    target.mBottomBar = null;
    target.mFilterContainer = null;
    target.mFilterClose = null;
    target.mFilterText = null;

    // Removing each listener breaks the link from the view to the anonymous listener and, through
    // it, to the activity. The stored views are not null here, because the constructor's required
    // lookups would have thrown otherwise.
    viewRemoveAds.setOnClickListener(null);
    viewRemoveAds = null;
    viewRestoreButton.setOnClickListener(null);
    viewRestoreButton = null;
    viewMenuContainer.setOnClickListener(null);
    viewMenuContainer = null;
    viewFilterContainer.setOnClickListener(null);
    viewFilterContainer = null;
    viewFilterClose.setOnClickListener(null);
    viewFilterClose = null;
    viewSelectMenu.setOnClickListener(null);
    viewSelectMenu = null;
    viewSelectAll.setOnClickListener(null);
    viewSelectAll = null;
    viewDeselectAll.setOnClickListener(null);
    viewDeselectAll = null;
    viewSelectByDate.setOnClickListener(null);
    viewSelectByDate = null;
    viewSettings.setOnClickListener(null);
    viewSettings = null;
    viewBackup.setOnClickListener(null);
    viewBackup = null;
    viewNormalBackup.setOnClickListener(null);
    viewNormalBackup = null;
    viewAutoBackup.setOnClickListener(null);
    viewAutoBackup = null;
    viewStopDemo.setOnClickListener(null);
    viewStopDemo = null;
    // The retry button is the last listener set in the constructor, so after this line no view
    // bound here calls back into the activity.
    viewRetry.setOnClickListener(null);
    viewRetry = null;
  }
}
