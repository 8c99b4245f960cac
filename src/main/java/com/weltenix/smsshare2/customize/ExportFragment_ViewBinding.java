/*
 * Binds an ExportFragment's inflated views. It stores the save-folder text view in the fragment
 * and routes clicks on the save-folder row and on each category container to the matching handler.
 * All lookups happen in the constructor and all are required. unbind() clears the text view field
 * and detaches each listener, and it can be called only once.
 */
package com.weltenix.smsshare2.customize;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import app.ids.IdRes;

/**
 * Keeps one view reference per clickable row, used only so unbind() can remove that row's
 * listener.
 */
public class ExportFragment_ViewBinding implements Unbinder {
  private ExportFragment target;

  private View viewSaveFolder;

  private View viewPdf;

  private View viewHtml;

  private View viewZip;

  private View viewPhotos;

  private View viewCsv;

  private View viewFileNames;

  private View viewWord;

  private View viewText;

  /**
   * Runs on the UI thread. Each category container must exist even if ExportFragment later hides
   * it, because findRequiredView throws on a missing id.
   */
  @UiThread
  public ExportFragment_ViewBinding(final ExportFragment target, View source) {
    this.target = target;

    View view;
    // The only view stored in the fragment. The clickable rows are kept only here.
    target.mSaveDirText = Utils.findRequiredViewAsType(source, IdRes.saveDirText, "field 'mSaveDirText'", TextView.class);
    // The container row, not the text view inside it, opens the folder picker.
    view = Utils.findRequiredView(source, IdRes.saveDirContainer, "method 'onSaveFolderClicked'");
    viewSaveFolder = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSaveFolderClicked();
      }
    });
    // Each category row gets its own debounced listener calling one handler. A fast double tap
    // does not open the same category twice.
    view = Utils.findRequiredView(source, IdRes.pdfContainer, "method 'onPDFClicked'");
    viewPdf = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPDFClicked();
      }
    });
    view = Utils.findRequiredView(source, IdRes.htmlContainer, "method 'onHTMLClicked'");
    viewHtml = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onHTMLClicked();
      }
    });
    view = Utils.findRequiredView(source, IdRes.zipContainer, "method 'onZipClicked'");
    viewZip = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onZipClicked();
      }
    });
    view = Utils.findRequiredView(source, IdRes.photosContainer, "method 'onPhotosClicked'");
    viewPhotos = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPhotosClicked();
      }
    });
    view = Utils.findRequiredView(source, IdRes.csvContainer, "method 'onCSVClicked'");
    viewCsv = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCSVClicked();
      }
    });
    view = Utils.findRequiredView(source, IdRes.fileNamesContainer, "method 'onFileNamesClicked'");
    viewFileNames = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFileNamesClicked();
      }
    });
    view = Utils.findRequiredView(source, IdRes.wordContainer, "method 'onWordClicked'");
    viewWord = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onWordClicked();
      }
    });
    view = Utils.findRequiredView(source, IdRes.textContainer, "method 'onTextClicked'");
    viewText = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTextClicked();
      }
    });
  }

  /**
   * A second call throws because target is already null. Callers must pair one unbind with each
   * construction.
   */
  @Override
  @CallSuper
  public void unbind() {
    ExportFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Releases the fragment's only bound field so the old view hierarchy is not kept alive through
    // it.
    target.mSaveDirText = null;

    // The listeners capture the fragment directly, so each one is removed before its holder field
    // is cleared.
    viewSaveFolder.setOnClickListener(null);
    viewSaveFolder = null;
    viewPdf.setOnClickListener(null);
    viewPdf = null;
    viewHtml.setOnClickListener(null);
    viewHtml = null;
    viewZip.setOnClickListener(null);
    viewZip = null;
    viewPhotos.setOnClickListener(null);
    viewPhotos = null;
    viewCsv.setOnClickListener(null);
    viewCsv = null;
    viewFileNames.setOnClickListener(null);
    viewFileNames = null;
    viewWord.setOnClickListener(null);
    viewWord = null;
    viewText.setOnClickListener(null);
    viewText = null;
  }
}
