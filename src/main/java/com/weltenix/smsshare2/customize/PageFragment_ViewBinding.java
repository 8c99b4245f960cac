/*
 * Connects PageFragment's annotated fields and its click handler to views inside an inflated
 * layout, and undoes that on unbind. The constructor looks up each required view by id and stores
 * it in the fragment's package-private fields. It also keeps the page size row so that unbind can
 * remove that row's click listener. Each instance unbinds only once.
 */
package com.weltenix.smsshare2.customize;

import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.weltenix.smsshare2.R;

public class PageFragment_ViewBinding implements Unbinder {
  private PageFragment target;

  /**
   * Held only so unbind can detach the click listener it installed.
   */
  private View pageSizeView;

  @UiThread
  public PageFragment_ViewBinding(final PageFragment target, View source) {
    this.target = target;

    View view;
    // ButterKnife throws if a required view is missing or has another type, and the quoted text
    // names the field in that error.
    target.mImageSize = Utils.findRequiredViewAsType(source, R.id.f_page_texts_size, "field 'mImageSize'", SeekBar.class);
    target.mImageSizeDesc = Utils.findRequiredViewAsType(source, R.id.f_page_texts_size_text, "field 'mImageSizeDesc'", EditText.class);
    target.mPageSizeDesc = Utils.findRequiredViewAsType(source, R.id.f_page_size_desc, "field 'mPageSizeDesc'", TextView.class);
    target.mMarginsValue = Utils.findRequiredViewAsType(source, R.id.f_page_margins_value, "field 'mMarginsValue'", EditText.class);
    target.mMargins = Utils.findRequiredViewAsType(source, R.id.f_page_margins, "field 'mMargins'", SeekBar.class);
    view = Utils.findRequiredView(source, R.id.f_page_size_lt, "method 'onPageSizeClicked'");
    pageSizeView = view;
    // The debouncing listener drops rapid repeat clicks before they reach onPageSizeClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPageSizeClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PageFragment target = this.target;
    // A second unbind finds target already cleared and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImageSize = null;
    target.mImageSizeDesc = null;
    target.mPageSizeDesc = null;
    target.mMarginsValue = null;
    target.mMargins = null;

    // Clears the click listener so the row no longer calls into the fragment.
    pageSizeView.setOnClickListener(null);
    pageSizeView = null;
  }
}
