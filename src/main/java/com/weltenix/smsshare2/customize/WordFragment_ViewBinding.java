/*
 * Assigns WordFragment's annotated widget and row container fields from an inflated layout, and
 * clears them on unbind. The constructor looks up each required view by id and stores it on the
 * fragment. This binding attaches no click handlers, so unbind only nulls the fields, and only
 * once. The container rows are fetched as plain views with findRequiredView, while the widgets use
 * typed lookups.
 */
package com.weltenix.smsshare2.customize;

import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weltenix.smsshare2.R;

public class WordFragment_ViewBinding implements Unbinder {
  /**
   * The fragment whose fields are filled. Once unbind nulls it, the binding cannot be used again.
   */
  private WordFragment target;

  /**
   * Must run on the UI thread, as the annotation marks, because it reads the view hierarchy.
   */
  @UiThread
  public WordFragment_ViewBinding(WordFragment target, View source) {
    this.target = target;

    // A typed lookup throws if the view is missing or is not a Switch; the quoted text names the
    // field in the error.
    target.mNumbering = Utils.findRequiredViewAsType(source, R.id.f_numbering, "field 'mNumbering'", Switch.class);
    // Container rows only need the View type, so the untyped lookup is used.
    target.mNumberingContainer = Utils.findRequiredView(source, R.id.f_numbering_lt, "field 'mNumberingContainer'");
    target.mFonts = Utils.findRequiredViewAsType(source, R.id.f_word_fonts, "field 'mFonts'", Switch.class);
    target.mFontsContainer = Utils.findRequiredView(source, R.id.f_word_fonts_lt, "field 'mFontsContainer'");
    target.mCompressPhotos = Utils.findRequiredViewAsType(source, R.id.f_word_photos_compress, "field 'mCompressPhotos'", Switch.class);
    target.mCompressPhotosContainer = Utils.findRequiredView(source, R.id.f_word_photos_compress_lt, "field 'mCompressPhotosContainer'");
    target.mCompressPhotosDesc = Utils.findRequiredViewAsType(source, R.id.f_word_photos_compress_desc, "field 'mCompressPhotosDesc'", TextView.class);
    // The quality row that WordFragment shows or hides from the compression switch callback.
    target.mPhotosQualityContainer = Utils.findRequiredView(source, R.id.f_photos_quality_lt, "field 'mPhotosQualityContainer'");
    target.mPhotosQualityValue = Utils.findRequiredViewAsType(source, R.id.f_word_photos_quality_value, "field 'mPhotosQualityValue'", EditText.class);
    target.mPhotosQuality = Utils.findRequiredViewAsType(source, R.id.f_photos_quality, "field 'mPhotosQuality'", SeekBar.class);
    // Field order here does not matter; each lookup is independent and by id only.
    target.mNumberingDescription = Utils.findRequiredViewAsType(source, R.id.f_numbering_desc, "field 'mNumberingDescription'", TextView.class);
    target.mCompressionLevel = Utils.findRequiredViewAsType(source, R.id.f_compression_level, "field 'mCompressionLevel'", Spinner.class);
    target.mCompressionLevelContainer = Utils.findRequiredView(source, R.id.f_compression_level_lt, "field 'mCompressionLevelContainer'");
  }

  @Override
  @CallSuper
  public void unbind() {
    WordFragment target = this.target;
    // A second unbind throws because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so that any later call fails the check above.
    this.target = null;

    // Each field set in the constructor is nulled here, so the fragment keeps no views after
    // unbinding.
    target.mNumbering = null;
    target.mNumberingContainer = null;
    target.mFonts = null;
    target.mFontsContainer = null;
    target.mCompressPhotos = null;
    target.mCompressPhotosContainer = null;
    target.mCompressPhotosDesc = null;
    target.mPhotosQualityContainer = null;
    target.mPhotosQualityValue = null;
    target.mPhotosQuality = null;
    target.mNumberingDescription = null;
    target.mCompressionLevel = null;
    // No click listeners were attached, so nothing else needs to be cleared.
    target.mCompressionLevelContainer = null;
  }
}
