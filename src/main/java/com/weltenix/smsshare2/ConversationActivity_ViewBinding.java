/*
 * Connects a ConversationActivity to its inflated layout. The constructor looks up each view by
 * id, stores it in the activity's fields, and attaches click listeners that call the activity's
 * handler methods. It keeps its own reference to every view that got a listener, so that unbind
 * can detach those listeners and clear the activity's view fields. The constructor must run on the
 * UI thread after the layout exists, and unbind may run only once. Every click goes through
 * Butterknife's DebouncingOnClickListener, which ignores further clicks on any such listener until
 * a task it posts to the main thread has run, so a double tap calls a handler once.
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

import com.weltenix.smsshare2.imagecache.RecyclingRecyclerView;
import com.google.android.gms.ads.AdView;

import app.ids.IdRes;

import ru.noties.sbv.ScrollingBackgroundView;

public class ConversationActivity_ViewBinding implements Unbinder {
  /**
   * The bound activity. unbind sets it to null, and that null is how a second unbind call is
   * detected.
   */
  private ConversationActivity target;

  /**
   * These fields hold every view that received a click listener. Some of them, such as share and
   * settings, are never stored in the activity, so only these references can detach their
   * listeners.
   */
  private View viewRemoveAds;

  private View viewSelectMenuContainer;

  private View viewRestoreButton;

  private View viewShare;

  private View viewSelectMenu;

  private View viewSelectAll;

  private View viewDeselectAll;

  private View viewSelectByDate;

  private View viewSettings;

  @UiThread
  public ConversationActivity_ViewBinding(ConversationActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView and findRequiredViewAsType throw IllegalStateException when the id is
    // absent or the view has the wrong type. The quoted description is used only in that error
    // message.
    target.mNProgressBar = Utils.findRequiredViewAsType(source, IdRes.nProgressBar, "field 'mNProgressBar'", ProgressBar.class);
    target.mProgressContainer = Utils.findRequiredView(source, IdRes.progressContainer, "field 'mProgressContainer'");
    target.mMessagesView = Utils.findRequiredViewAsType(source, IdRes.messagesView, "field 'mMessagesView'", RecyclingRecyclerView.class);
    target.mBackgroundView = Utils.findRequiredView(source, IdRes.backgroundView, "field 'mBackgroundView'");
    target.mAdView = Utils.findRequiredViewAsType(source, IdRes.adView, "field 'mAdView'", AdView.class);
    // This view is both stored in the activity and given a click handler, so it is kept in two
    // places.
    view = Utils.findRequiredView(source, IdRes.removeAds, "field 'mRemoveAds' and method 'onRemoveAdsClick'");
    target.mRemoveAds = view;
    viewRemoveAds = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRemoveAdsClick();
      }
    });
    target.mErrorContainer = Utils.findRequiredView(source, IdRes.errorContainer, "field 'mErrorContainer'");
    target.mErrorView = Utils.findRequiredViewAsType(source, IdRes.errorView, "field 'mErrorView'", TextView.class);
    target.mRetryButton = Utils.findRequiredView(source, IdRes.retryButton, "field 'mRetryButton'");
    target.mBottomBar = Utils.findRequiredView(source, IdRes.bottomBar, "field 'mBottomBar'");
    target.mToolTip = Utils.findRequiredView(source, IdRes.toolTip, "field 'mToolTip'");
    target.mToolTipClose = Utils.findRequiredView(source, IdRes.toolTipClose, "field 'mToolTipClose'");
    target.mSkeleton = Utils.findRequiredView(source, IdRes.skeleton, "field 'mSkeleton'");
    target.mToolTipText = Utils.findRequiredViewAsType(source, IdRes.toolTipText, "field 'mToolTipText'", TextView.class);
    view = Utils.findRequiredView(source, IdRes.selectMenuContainer, "field 'mSelectMenuContainer' and method 'onSelectMenuBackClicked'");
    target.mSelectMenuContainer = view;
    viewSelectMenuContainer = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectMenuBackClicked();
      }
    });
    target.mSelectMenu = Utils.findRequiredView(source, IdRes.selectMenu, "field 'mSelectMenu'");
    target.mScrollingBackgroundView = Utils.findRequiredViewAsType(source, IdRes.scrollingBackgroundView, "field 'mScrollingBackgroundView'", ScrollingBackgroundView.class);
    view = Utils.findRequiredView(source, IdRes.restoreButton, "field 'mRestoreButton' and method 'onRestoreClicked'");
    target.mRestoreButton = view;
    viewRestoreButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRestoreClicked();
      }
    });
    target.mRestoreButtonSplitter = Utils.findRequiredView(source, IdRes.restoreButtonSplitter, "field 'mRestoreButtonSplitter'");
    // Only a handler is bound here, with no activity field, so this local field is the sole
    // reference to the view.
    view = Utils.findRequiredView(source, IdRes.share, "method 'onShareClicked'");
    viewShare = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShareClicked();
      }
    });
    view = Utils.findRequiredView(source, IdRes.selectMenuButton, "method 'onSelectMenuClicked'");
    viewSelectMenu = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectMenuClicked();
      }
    });
    view = Utils.findRequiredView(source, IdRes.selectAll, "method 'onSelectAllClicked'");
    viewSelectAll = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectAllClicked();
      }
    });
    view = Utils.findRequiredView(source, IdRes.deselectAll, "method 'onDeselectAllClicked'");
    viewDeselectAll = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDeselectAllClicked();
      }
    });
    view = Utils.findRequiredView(source, IdRes.selectByDate, "method 'onSelectByDateClicked'");
    viewSelectByDate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectByDateClicked();
      }
    });
    view = Utils.findRequiredView(source, IdRes.settings, "method 'onSettingsClicked'");
    viewSettings = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSettingsClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ConversationActivity target = this.target;
    // Clearing target first turns any later unbind into this exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears the activity's view fields so that it no longer points at views from the unbound
    // layout.
    target.mNProgressBar = null;
    target.mProgressContainer = null;
    target.mMessagesView = null;
    target.mBackgroundView = null;
    target.mAdView = null;
    target.mRemoveAds = null;
    target.mErrorContainer = null;
    target.mErrorView = null;
    target.mRetryButton = null;
    target.mBottomBar = null;
    target.mToolTip = null;
    target.mToolTipClose = null;
    target.mSkeleton = null;
    target.mToolTipText = null;
    target.mSelectMenuContainer = null;
    target.mSelectMenu = null;
    target.mScrollingBackgroundView = null;
    target.mRestoreButton = null;
    target.mRestoreButtonSplitter = null;

    // Detaches each listener, because it captures the activity through target, and then drops the
    // local reference to the view.
    viewRemoveAds.setOnClickListener(null);
    viewRemoveAds = null;
    viewSelectMenuContainer.setOnClickListener(null);
    viewSelectMenuContainer = null;
    viewRestoreButton.setOnClickListener(null);
    viewRestoreButton = null;
    viewShare.setOnClickListener(null);
    viewShare = null;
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
  }
}
