/*
 * Connects PhotosFragment's annotated view fields and its two row click handlers to an inflated
 * layout. The constructor looks up each required view and assigns it to the fragment. It then
 * wires the numbering and formats rows to onNumberingClicked and onFormatsClicked and keeps both
 * rows so unbind can remove their listeners. unbind clears the fields and listeners and may run
 * only once.
 */
package com.weltenix.smsshare2.customize;

import android.view.View;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.weltenix.smsshare2.R;

public class PhotosFragment_ViewBinding implements Unbinder {
  private PhotosFragment target;

  /**
   * Kept only so unbind can remove the click listener on the formats row.
   */
  private View formatsView;

  /**
   * Kept only so unbind can remove the click listener on the numbering row.
   */
  private View numberingView;

  @UiThread
  public PhotosFragment_ViewBinding(final PhotosFragment target, View source) {
    this.target = target;

    View view;
    // The quoted text appears in ButterKnife's error when a required view is missing or has the
    // wrong type.
    target.mPhotoFormats = Utils.findRequiredViewAsType(source, R.id.f_photos_formats, "field 'mPhotoFormats'", Spinner.class);
    target.mPhotosQuality = Utils.findRequiredViewAsType(source, R.id.f_photos_quality, "field 'mPhotosQuality'", SeekBar.class);
    target.mPhotosQualityDisplay = Utils.findRequiredViewAsType(source, R.id.f_photos_quality_value, "field 'mPhotosQualityDisplay'", TextView.class);
    target.mNumbering = Utils.findRequiredViewAsType(source, R.id.f_numbering, "field 'mNumbering'", Switch.class);
    target.mNumberingDescription = Utils.findRequiredViewAsType(source, R.id.f_numbering_desc, "field 'mNumberingDescription'", TextView.class);
    view = Utils.findRequiredView(source, R.id.f_numbering_lt, "method 'onNumberingClicked'");
    numberingView = view;
    // Repeated quick taps are dropped by the debouncing listener before the switch is toggled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNumberingClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.f_photos_formats_lt, "method 'onFormatsClicked'");
    formatsView = view;
    // Same debouncing, here forwarding to the spinner's performClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFormatsClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PhotosFragment target = this.target;
    // After the first unbind, target is null, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPhotoFormats = null;
    target.mPhotosQuality = null;
    target.mPhotosQualityDisplay = null;
    target.mNumbering = null;
    target.mNumberingDescription = null;

    // Both row listeners are removed so neither row can reach the fragment after unbinding.
    numberingView.setOnClickListener(null);
    numberingView = null;
    formatsView.setOnClickListener(null);
    formatsView = null;
  }
}
