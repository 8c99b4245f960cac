/*
 * Connects FormattingFragment's view fields and click handlers to the inflated layout:
 * ButterKnife.bind finds this class by name and calls its constructor with the fragment and the
 * root view. The constructor looks up each view by id and assigns it to the fragment's field. For
 * the five clickable rows it also installs listeners that call the matching fragment method.
 * unbind reverses all of this and may run only once per binding.
 */
package com.weltenix.smsshare2.customize;

import android.view.View;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import app.ids.IdRes;

import lib.kingja.switchbutton.SwitchMultiButton;

public class FormattingFragment_ViewBinding implements Unbinder {
  /**
   * Fragment being bound; it is null after unbind, which is how a second unbind is detected.
   */
  private FormattingFragment target;

  /**
   * Clickable rows are kept so unbind can remove their listeners, which capture the fragment.
   */
  private View dateFormatContainerClick;
  private View time24Click;
  private View previewsClick;
  private View titlesClick;
  private View directionClick;

  @UiThread
  public FormattingFragment_ViewBinding(final FormattingFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is missing or the view has another type; the
    // quoted text names the field in that error.
    target.mTitles = Utils.findRequiredViewAsType(source, IdRes.titlesSpinner, "field 'mTitles'", Spinner.class);
    target.mShowDates = Utils.findRequiredViewAsType(source, IdRes.showDatesSwitch, "field 'mShowDates'", Switch.class);
    target.mShowDatesContainer = Utils.findRequiredView(source, IdRes.showDatesContainer, "field 'mShowDatesContainer'");
    target.mMessagesCountContainer = Utils.findRequiredView(source, IdRes.messagesCountContainer, "field 'mMessagesCountContainer'");
    target.mMessagesCount = Utils.findRequiredViewAsType(source, IdRes.messagesCountSwitch, "field 'mMessagesCount'", Switch.class);
    target.mMessagesNumberingContainer = Utils.findRequiredView(source, IdRes.messagesNumberingContainer, "field 'mMessagesNumberingContainer'");
    target.mMessagesNumbering = Utils.findRequiredViewAsType(source, IdRes.messagesNumberingSwitch, "field 'mMessagesNumbering'", Switch.class);
    target.mMSSLinksContainer = Utils.findRequiredView(source, IdRes.mmsLinksContainer, "field 'mMSSLinksContainer'");
    target.mMMSLinks = Utils.findRequiredViewAsType(source, IdRes.mmsLinksSwitch, "field 'mMMSLinks'", Switch.class);
    target.mTime24 = Utils.findRequiredViewAsType(source, IdRes.time24Switch, "field 'mTime24'", Switch.class);
    target.mTime24Desc = Utils.findRequiredViewAsType(source, IdRes.time24Desc, "field 'mTime24Desc'", TextView.class);
    target.mDateFormat = Utils.findRequiredViewAsType(source, IdRes.dateFormatSpinner, "field 'mDateFormat'", Spinner.class);
    // A single lookup serves both the mDateFormatContainer field and the onDateFormatClicked
    // handler, which the description names together.
    view = Utils.findRequiredView(source, IdRes.dateFormatContainer, "field 'mDateFormatContainer' and method 'onDateFormatClicked'");
    target.mDateFormatContainer = view;
    dateFormatContainerClick = view;
    // DebouncingOnClickListener drops a click that arrives while a previous one is still pending,
    // so rapid taps do not run the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDateFormatClicked();
      }
    });
    target.mMessagesDirection = Utils.findRequiredViewAsType(source, IdRes.messagesDirection, "field 'mMessagesDirection'", SwitchMultiButton.class);
    target.mMessagesSort = Utils.findRequiredViewAsType(source, IdRes.messagesSort, "field 'mMessagesSort'", SwitchMultiButton.class);
    // Views bound only for a click handler are not stored in any fragment field.
    view = Utils.findRequiredView(source, IdRes.time24Container, "method 'onTime24Clicked'");
    time24Click = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTime24Clicked();
      }
    });
    view = Utils.findRequiredView(source, IdRes.previewsContainer, "method 'onPreviewsClicked'");
    previewsClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPreviewsClicked();
      }
    });
    view = Utils.findRequiredView(source, IdRes.titlesContainer, "method 'onTitlesClicked'");
    titlesClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTitlesClicked();
      }
    });
    view = Utils.findRequiredView(source, IdRes.directionContainer, "method 'onDirectionClicked'");
    directionClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDirectionClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FormattingFragment target = this.target;
    // A second call throws IllegalStateException because target was cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields drops the fragment's references to the view tree.
    target.mTitles = null;
    target.mShowDates = null;
    target.mShowDatesContainer = null;
    target.mMessagesCountContainer = null;
    target.mMessagesCount = null;
    target.mMessagesNumberingContainer = null;
    target.mMessagesNumbering = null;
    target.mMSSLinksContainer = null;
    target.mMMSLinks = null;
    target.mTime24 = null;
    target.mTime24Desc = null;
    target.mDateFormat = null;
    target.mDateFormatContainer = null;
    target.mMessagesDirection = null;
    target.mMessagesSort = null;

    // Removing each listener breaks the link from the row view back to the fragment that the
    // listener holds.
    dateFormatContainerClick.setOnClickListener(null);
    dateFormatContainerClick = null;
    time24Click.setOnClickListener(null);
    time24Click = null;
    previewsClick.setOnClickListener(null);
    previewsClick = null;
    titlesClick.setOnClickListener(null);
    titlesClick = null;
    directionClick.setOnClickListener(null);
    directionClick = null;
  }
}
