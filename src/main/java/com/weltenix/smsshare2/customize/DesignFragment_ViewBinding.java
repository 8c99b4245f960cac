/*
 * Connects a design screen's inflated views to a DesignFragment: it finds each required child of
 * the source view, stores it in a fragment field or a local holder, and routes clicks to the
 * fragment's handler methods. The constructor does all the lookups and listener wiring at once, so
 * every id must exist in the layout or construction fails. unbind() reverses the work and can run
 * only once per instance. Between the constructor and unbind() the fragment's view fields are
 * non-null and the click handlers are live.
 */
package com.weltenix.smsshare2.customize;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.weltenix.smsshare2.widgets.CircleView;

import app.ids.IdRes;

/**
 * Looks up each field by id, checks its type and nulls it again on unbind; it is the Unbinder that
 * ButterKnife pairs with DesignFragment.
 */
public class DesignFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind(). Setting it to null is how unbind() marks the
   * binding as spent.
   */
  private DesignFragment target;

  /**
   * Holds a clicked view only so that unbind() can detach its listener later. Every view field
   * below follows the same pattern.
   */
  private View viewManageThemes;

  private View viewImportTheme;

  private View viewFont;

  private View viewRestoreTheme;

  private View viewSaveTheme;

  private View viewLoadTheme;

  private View viewBackColor;

  private View viewHeaderColor;

  private View viewSentBackColor;

  private View viewSentTitleColor;

  private View viewSentContentColor;

  private View viewResBackColor;

  private View viewResTitleColor;

  private View viewResContentColor;

  /**
   * Must run on the UI thread because it touches views and sets listeners. Utils.findRequiredView
   * throws if an id is missing, and the quoted string names the member in that error.
   */
  @UiThread
  public DesignFragment_ViewBinding(final DesignFragment target, View source) {
    this.target = target;

    View view;
    // The eight colour swatches are bound as CircleView by type check. A view with the right id
    // but another class fails here instead of at first use.
    target.mBackColor = Utils.findRequiredViewAsType(source, IdRes.backColor, "field 'mBackColor'", CircleView.class);
    target.mHeaderColor = Utils.findRequiredViewAsType(source, IdRes.headerColor, "field 'mHeaderColor'", CircleView.class);
    target.mSentBackColor = Utils.findRequiredViewAsType(source, IdRes.sentBackColor, "field 'mSentBackColor'", CircleView.class);
    target.mSentTitleColor = Utils.findRequiredViewAsType(source, IdRes.sentTitleColor, "field 'mSentTitleColor'", CircleView.class);
    target.mSentContentColor = Utils.findRequiredViewAsType(source, IdRes.sentContentColor, "field 'mSentContentColor'", CircleView.class);
    target.mResBackColor = Utils.findRequiredViewAsType(source, IdRes.resBackColor, "field 'mResBackColor'", CircleView.class);
    target.mResTitleColor = Utils.findRequiredViewAsType(source, IdRes.resTitleColor, "field 'mResTitleColor'", CircleView.class);
    target.mResContentColor = Utils.findRequiredViewAsType(source, IdRes.resContentColor, "field 'mResContentColor'", CircleView.class);
    target.mFont = Utils.findRequiredViewAsType(source, IdRes.font, "field 'mFont'", TextView.class);
    // This view is needed both as a fragment field and as a click source, so it is stored in both
    // places. That is why the description names a field and a method.
    view = Utils.findRequiredView(source, IdRes.manageThemes, "field 'mManageThemes' and method 'onManageThemesClicked'");
    target.mManageThemes = view;
    viewManageThemes = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so a double tap fires
    // onManageThemesClicked only once. The anonymous class captures the final target parameter,
    // not this.target.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onManageThemesClicked();
      }
    });
    view = Utils.findRequiredView(source, IdRes.importTheme, "field 'mImportTheme' and method 'onImportThemeClicked'");
    target.mImportTheme = view;
    viewImportTheme = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onImportThemeClicked();
      }
    });
    // These two bindings are plain lookups with no click handling. The seek bar is checked to be a
    // SeekBar.
    target.mPatterSize = Utils.findRequiredViewAsType(source, IdRes.patternSize, "field 'mPatterSize'", SeekBar.class);
    target.mPatternsSizeContainer = Utils.findRequiredView(source, IdRes.patternsSizeContainer, "field 'mPatternsSizeContainer'");
    // A click anywhere on the font container calls onFontClick. The mFont text view bound above is
    // a separate id and has no listener of its own.
    view = Utils.findRequiredView(source, IdRes.fontContainer, "method 'onFontClick'");
    viewFont = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFontClick();
      }
    });
    view = Utils.findRequiredView(source, IdRes.restoreTheme, "method 'onRestoreThemePressed'");
    viewRestoreTheme = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRestoreThemePressed();
      }
    });
    view = Utils.findRequiredView(source, IdRes.saveTheme, "method 'onSaveThemeClicked'");
    viewSaveTheme = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSaveThemeClicked();
      }
    });
    view = Utils.findRequiredView(source, IdRes.loadTheme, "method 'onLoadThemeClicked'");
    viewLoadTheme = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLoadThemeClicked();
      }
    });
    // Each colour row's container, not the swatch inside it, receives the click. So taps on the
    // label or the swatch both reach the handler.
    view = Utils.findRequiredView(source, IdRes.backColorContainer, "method 'onBackColorClicked'");
    viewBackColor = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBackColorClicked();
      }
    });
    view = Utils.findRequiredView(source, IdRes.headerColorContainer, "method 'onHeaderColorClicked'");
    viewHeaderColor = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onHeaderColorClicked();
      }
    });
    view = Utils.findRequiredView(source, IdRes.sentBackColorContainer, "method 'onSentBackColorClicked'");
    viewSentBackColor = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSentBackColorClicked();
      }
    });
    view = Utils.findRequiredView(source, IdRes.sentTitleColorContainer, "method 'onSentTitleColorClicked'");
    viewSentTitleColor = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSentTitleColorClicked();
      }
    });
    view = Utils.findRequiredView(source, IdRes.sentContentColorContainer, "method 'onSentContentColorClicked'");
    viewSentContentColor = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSentContentColorClicked();
      }
    });
    view = Utils.findRequiredView(source, IdRes.resBackColorContainer, "method 'onResBackColorClicked'");
    viewResBackColor = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onResBackColorClicked();
      }
    });
    view = Utils.findRequiredView(source, IdRes.resTitleColorContainer, "method 'onResTitleColorClicked'");
    viewResTitleColor = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onResTitleColorClicked();
      }
    });
    view = Utils.findRequiredView(source, IdRes.resContentColorContainer, "method 'onResContentColorClicked'");
    viewResContentColor = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onResContentColorClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DesignFragment target = this.target;
    // A second call finds target already null and throws. This makes a double unbind visible
    // instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are nulled. Even if a later step throws, the binding counts as
    // spent.
    this.target = null;

    // Nulling the fragment's view fields lets the destroyed view hierarchy be collected while the
    // fragment instance lives on.
    target.mBackColor = null;
    target.mHeaderColor = null;
    target.mSentBackColor = null;
    target.mSentTitleColor = null;
    target.mSentContentColor = null;
    target.mResBackColor = null;
    target.mResTitleColor = null;
    target.mResContentColor = null;
    target.mFont = null;
    target.mManageThemes = null;
    target.mImportTheme = null;
    target.mPatterSize = null;
    target.mPatternsSizeContainer = null;

    // The listeners hold a direct reference to the fragment. Without removing them, a click on a
    // retained view would still call into an unbound fragment.
    viewManageThemes.setOnClickListener(null);
    viewManageThemes = null;
    viewImportTheme.setOnClickListener(null);
    viewImportTheme = null;
    viewFont.setOnClickListener(null);
    viewFont = null;
    viewRestoreTheme.setOnClickListener(null);
    viewRestoreTheme = null;
    viewSaveTheme.setOnClickListener(null);
    viewSaveTheme = null;
    viewLoadTheme.setOnClickListener(null);
    viewLoadTheme = null;
    viewBackColor.setOnClickListener(null);
    viewBackColor = null;
    viewHeaderColor.setOnClickListener(null);
    viewHeaderColor = null;
    viewSentBackColor.setOnClickListener(null);
    viewSentBackColor = null;
    viewSentTitleColor.setOnClickListener(null);
    viewSentTitleColor = null;
    viewSentContentColor.setOnClickListener(null);
    viewSentContentColor = null;
    viewResBackColor.setOnClickListener(null);
    viewResBackColor = null;
    viewResTitleColor.setOnClickListener(null);
    viewResTitleColor = null;
    viewResContentColor.setOnClickListener(null);
    viewResContentColor = null;
  }
}
