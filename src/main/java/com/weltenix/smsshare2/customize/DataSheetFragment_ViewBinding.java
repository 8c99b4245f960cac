/*
 * Binds a DataSheetFragment to its inflated layout. The constructor looks up each required view by
 * id in the given source view and stores it in one of the fragment's fields. It then attaches
 * debounced click listeners to three buttons, each of which forwards to a handler method on the
 * fragment. unbind reverses this by nulling the fragment's view fields and removing the listeners.
 * unbind may run only once per binding; a second call throws.
 */
package com.weltenix.smsshare2.customize;

import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.weltenix.smsshare2.lists.DataColsList;
import com.weltenix.smsshare2.widgets.CircleView;
import com.weltenix.smsshare2.widgets.ImageCheckView;
import com.weltenix.smsshare2.widgets.MessagesSpreadSheet;
import com.weltenix.smsshare2.widgets.NestedScrollViewEx;
import com.otaliastudios.zoom.ZoomLayout;

import app.ids.IdRes;

public class DataSheetFragment_ViewBinding implements Unbinder {
  private DataSheetFragment target;

  /**
   * These three button views are kept only so unbind can detach their listeners; the fragment
   * itself does not hold them.
   */
  private View viewFillColor;

  private View viewTextColor;

  private View viewAddCol;

  @UiThread
  public DataSheetFragment_ViewBinding(final DataSheetFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is not found under source or the view is not of the
    // given class; the quoted text names the field in that error message.
    target.mTable = Utils.findRequiredViewAsType(source, IdRes.table, "field 'mTable'", MessagesSpreadSheet.class);
    // findRequiredView does no type check, so this field and the pinch indicator and preview
    // container fields receive a plain View.
    target.mDesignContainer = Utils.findRequiredView(source, IdRes.designContainer, "field 'mDesignContainer'");
    target.mColList = Utils.findRequiredViewAsType(source, IdRes.colList, "field 'mColList'", DataColsList.class);
    target.mMultiSpinner = Utils.findRequiredViewAsType(source, IdRes.multiSpinner, "field 'mMultiSpinner'", Spinner.class);
    target.mFormatSpinner = Utils.findRequiredViewAsType(source, IdRes.formatSpinner, "field 'mFormatSpinner'", Spinner.class);
    target.mFillColor = Utils.findRequiredViewAsType(source, IdRes.fillColor, "field 'mFillColor'", CircleView.class);
    target.mTextColor = Utils.findRequiredViewAsType(source, IdRes.textColor, "field 'mTextColor'", CircleView.class);
    target.mChkFill = Utils.findRequiredViewAsType(source, IdRes.chkFill, "field 'mChkFill'", CheckBox.class);
    target.mChkText = Utils.findRequiredViewAsType(source, IdRes.chkText, "field 'mChkText'", CheckBox.class);
    target.mPreviewText = Utils.findRequiredViewAsType(source, IdRes.previewText, "field 'mPreviewText'", TextView.class);
    target.mZoomLayout = Utils.findRequiredViewAsType(source, IdRes.zoomLayout, "field 'mZoomLayout'", ZoomLayout.class);
    target.mScroll = Utils.findRequiredViewAsType(source, IdRes.scroll, "field 'mScroll'", NestedScrollViewEx.class);
    target.mChkBold = Utils.findRequiredViewAsType(source, IdRes.chkBold, "field 'mChkBold'", ImageCheckView.class);
    target.mChkUp = Utils.findRequiredViewAsType(source, IdRes.chkUp, "field 'mChkUp'", ImageCheckView.class);
    target.mChkItalic = Utils.findRequiredViewAsType(source, IdRes.chkItalic, "field 'mChkItalic'", ImageCheckView.class);
    target.mChkUnderline = Utils.findRequiredViewAsType(source, IdRes.chkUnderline, "field 'mChkUnderline'", ImageCheckView.class);
    target.mPinchIndicatorView = Utils.findRequiredView(source, IdRes.pinchIndicator, "field 'mPinchIndicatorView'");
    target.mPreviewContainer = Utils.findRequiredView(source, IdRes.previewContainer, "field 'mPreviewContainer'");
    view = Utils.findRequiredView(source, IdRes.fillColorButton, "method 'onFillColorClicked'");
    viewFillColor = view;
    // DebouncingOnClickListener ignores clicks that arrive before the previous click has been let
    // through again, so a quick double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // This calls the final constructor parameter, not the field, so the fragment stays
        // reachable from the listener until unbind removes the listener.
        target.onFillColorClicked();
      }
    });
    view = Utils.findRequiredView(source, IdRes.textColorButton, "method 'onTextColorClicked'");
    viewTextColor = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTextColorClicked();
      }
    });
    view = Utils.findRequiredView(source, IdRes.addColButton, "method 'onAddColClicked'");
    viewAddCol = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAddColClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is copied to a local and the field is cleared first, so a second call finds null
    // and throws instead of clearing views again.
    DataSheetFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTable = null;
    target.mDesignContainer = null;
    target.mColList = null;
    target.mMultiSpinner = null;
    target.mFormatSpinner = null;
    target.mFillColor = null;
    target.mTextColor = null;
    target.mChkFill = null;
    target.mChkText = null;
    target.mPreviewText = null;
    target.mZoomLayout = null;
    target.mScroll = null;
    target.mChkBold = null;
    target.mChkUp = null;
    target.mChkItalic = null;
    target.mChkUnderline = null;
    target.mPinchIndicatorView = null;
    target.mPreviewContainer = null;

    // Removing the listeners drops the references that run from the button views back to the
    // fragment.
    viewFillColor.setOnClickListener(null);
    viewFillColor = null;
    viewTextColor.setOnClickListener(null);
    viewTextColor = null;
    viewAddCol.setOnClickListener(null);
    viewAddCol = null;
  }
}
