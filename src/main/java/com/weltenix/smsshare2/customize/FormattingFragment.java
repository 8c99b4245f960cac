/*
 * Builds the formatting settings screen: onCreateView inflates the layout, binds the views, and
 * wires each switch, spinner and two-tab selector to a field of the shared PreferencesHelper
 * instance, mostly through FormViewBinder helpers with inline callbacks that write the new value.
 * Changes to title mode, 24-hour time, message direction and sort are pushed to the attached
 * FragmentListener through onDefaultsRestored. The date format spinner lists sample renderings of
 * resource patterns plus a trailing custom entry. Choosing that entry opens DateFormatDialog,
 * whose confirmation comes back through onConfirmed and rebuilds the list. The listener is held
 * from onAttach until onDetach.
 */
package com.weltenix.smsshare2.customize;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.weltenix.smsshare2.R;
import com.weltenix.smsshare2.dialogs.PurchaseDialog;
import com.weltenix.smsshare2.dialogs.abstruct.RoundCornersDialog;
import com.weltenix.smsshare2.util.BillingHelper;
import com.weltenix.smsshare2.util.PreferencesHelper;
import com.weltenix.smsshare2.util.FormViewBinder;

import res.ArrayRes;
import app.ids.IdRes;
import app.ids.LayoutRes;
import res.StringRes;

import app.core.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import lib.kingja.switchbutton.SwitchMultiButton;

import app.ui.fragment.HideViewsFragment;
import app.ui.fragment.FragmentListener;

import app.dialogs.DateFormatDialog;

/**
 * Implements RoundCornersDialog.Callback2 so the custom date format dialog, shown with the child
 * fragment manager, reports its result through onConfirmed.
 */
public class FormattingFragment extends HideViewsFragment implements RoundCornersDialog.Callback2 {

    /**
     * Host activity as FragmentListener, set in onAttach and reset to null in onDetach; callbacks
     * notify it after a preference changes.
     */
    private FragmentListener listener;
    @BindView(R.id.messagesCountSwitch) Switch mMessagesCount;
    @BindView(R.id.messagesCountContainer) View mMessagesCountContainer;
    @BindView(R.id.messagesNumberingSwitch) Switch mMessagesNumbering;
    @BindView(R.id.messagesNumberingContainer) View mMessagesNumberingContainer;
    @BindView(R.id.mmsLinksSwitch) Switch mMMSLinks;
    @BindView(R.id.mmsLinksContainer) View mMSSLinksContainer;
    @BindView(R.id.time24Switch) Switch mTime24;
    @BindView(R.id.time24Desc) TextView mTime24Desc;
    @BindView(R.id.titlesSpinner) Spinner mTitles;
    @BindView(R.id.showDatesSwitch) Switch mShowDates;
    @BindView(R.id.showDatesContainer) View mShowDatesContainer;
    @BindView(R.id.dateFormatSpinner) Spinner mDateFormat;
    @BindView(R.id.dateFormatContainer)
    View mDateFormatContainer;
    @BindView(R.id.messagesDirection) SwitchMultiButton mMessagesDirection;
    @BindView(R.id.messagesSort) SwitchMultiButton mMessagesSort;

    /**
     * Shared settings object from PreferencesHelper.getInstance(), assigned in onCreateView; the
     * callbacks read and write its public fields directly.
     */
    private PreferencesHelper preferences;

    @Override
    public int getTitleResId() {
        return StringRes.formattingTitle;
    }

    /**
     * Fails fast with a RuntimeException when the host context does not implement
     * FragmentListener, so the listener field is never set to an object of another type.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentListener) {
            listener = (FragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Adapter labels and dateFormatPatterns run in parallel: pattern i is the one rendered as
     * label i, and the adapter holds one extra trailing label for the custom option.
     */
    private ArrayAdapter<String> dateFormatAdapter;
    /**
     * Mutable copy of the resource patterns, possibly with the stored pattern appended;
     * onConfirmed clears and refills it.
     */
    private List<String>         dateFormatPatterns;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.formattingLayout, container, false);
        // Fills the @BindView fields and click handlers; must run before any bound field below is
        // touched.
        ButterKnife.bind(this, view);

        preferences = PreferencesHelper.getInstance();

        // Hide-footer switch: the validator keeps the value only when BillingHelper reports
        // premium; otherwise it shows the purchase dialog if the fragment still has an activity,
        // forces the preference back to false and returns false to refuse the change.
        FormViewBinder.bindSwitchSimple(
                view.findViewById(IdRes.hideFooterSwitch),
                view.findViewById(IdRes.hideFooterContainer),
                preferences.hideFooter, listener,
                new FormViewBinder.ChangeValidator() {
                    @Override
                    public boolean accept(boolean isChecked) {
                        if (BillingHelper.getInstance().hasPremium()) {
                            preferences.hideFooter = isChecked;
                            return true;
                        }
                        // getActivity() is null once the fragment is detached; the cast assumes
                        // the host is a BaseActivity.
                        if (getActivity() != null) {
                            PurchaseDialog.showWithOptions(((BaseActivity) getActivity()), false);
                        }
                        preferences.hideFooter = false;
                        return false;
                    }
                });

        FormViewBinder.bindSwitchSimple(
                view.findViewById(IdRes.hideHeaderSwitch),
                view.findViewById(IdRes.hideHeaderContainer),
                preferences.hideHeader, listener,
                new FormViewBinder.ChangeValidator() {
                    @Override
                    public boolean accept(boolean isChecked) {
                        preferences.hideHeader = isChecked;
                        return true;
                    }
                });
                    
        FormViewBinder.bindSwitchSimple(
                view.findViewById(IdRes.showSecondsSwitch),
                view.findViewById(IdRes.showSecondsContainer),
                preferences.showSeconds, listener,
                new FormViewBinder.ChangeValidator() {
                    @Override
                    public boolean accept(boolean isChecked) {
                        preferences.showSeconds = isChecked;
                        return true;
                    }
                });

        FormViewBinder.bindSwitchSimple(
                mShowDates, mShowDatesContainer,
                preferences.showDatesWithMessages, listener,
                new FormViewBinder.ChangeValidator() {
                    @Override
                    public boolean accept(boolean isChecked) {
                        preferences.showDatesWithMessages = isChecked;
                        return true;
                    }
                });

        // On every selection the displayed item is restyled with a fixed color and no padding, but
        // the position is stored and the listener notified only when it differs from titlesMode.
        mTitles.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A spinner's first child is the view showing the current selection; getChildAt
                // returns null when no item view exists yet, hence the check.
                TextView tv = (TextView)parent.getChildAt(0);
                if (tv != null) {
                    tv.setTextColor(Color.parseColor("#888888"));
                    tv.setPadding(0, 0, 0, 0);
                }
                if (preferences.titlesMode != position) {
                    preferences.titlesMode = position;
                    listener.onDefaultsRestored();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Set after the listener is attached; the selection callback then sees a position equal to
        // titlesMode, so it only restyles and does not notify.
        mTitles.setSelection(PreferencesHelper.getInstance().titlesMode);

        // The description text follows the switch on every toggle, while the preference write and
        // notification happen only on a real change.
        mTime24.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (preferences.use24Format != isChecked) {
                    preferences.use24Format = isChecked;
                    listener.onDefaultsRestored();
                }
                mTime24Desc.setText(isChecked ? StringRes.time24FormatOn : StringRes.time24FormatOff);
            }
        });
        mTime24Desc.setText(preferences.use24Format ? StringRes.time24FormatOn : StringRes.time24FormatOff);
        // setChecked fires onCheckedChanged only when the state differs, and the preference
        // already equals the new state then, so this initial sync never notifies the listener.
        mTime24.setChecked(preferences.use24Format);


        // Each resource pattern is rendered with the current time to form its label, and the
        // stored pattern is matched by exact string equality.
        dateFormatPatterns = new ArrayList<>();
        dateFormatPatterns.addAll(Arrays.asList(getContext().getResources().getStringArray(ArrayRes.dateFormatPatterns)));

        int selectedIndex = -1;
        List<String> dateFormats = new ArrayList<>();
        Date now = new Date();
        for (int i = 0; i < dateFormatPatterns.size(); i++) {
            dateFormats.add((new SimpleDateFormat(dateFormatPatterns.get(i))).format(now));
            if (dateFormatPatterns.get(i).equals(preferences.dateFormat)) {
                selectedIndex = i;
            }
        }
        // The stored pattern is not a built-in one, so it gets its own entry. Example: with three
        // resource patterns and a different stored one, labels 0 to 2 are the samples, label 3
        // renders the stored pattern, selectedIndex becomes 3, and the custom option below becomes
        // label 4.
        if (selectedIndex == -1) {
            dateFormats.add((new SimpleDateFormat(preferences.dateFormat)).format(now));
            dateFormatPatterns.add(preferences.dateFormat);
            selectedIndex = dateFormats.size() - 1;
        }
        // The custom entry is always last and has no matching element in dateFormatPatterns.
        dateFormats.add(getString(StringRes.customDateFormat));

        dateFormatAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, dateFormats);
        dateFormatAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mDateFormat.setAdapter(dateFormatAdapter);
        // bindSpinner receives the preselected index; the sink maps a chosen position back to its
        // pattern.
        FormViewBinder.bindSpinner(mDateFormat, mDateFormatContainer,
                selectedIndex, listener,
                new FormViewBinder.IntValueSink() {
                    @Override
                    public boolean setValue(int val) {
                        // The custom entry is recognised by its label before dateFormatPatterns is
                        // indexed, since that list is one shorter than the adapter. It opens
                        // DateFormatDialog with the current pattern and returns false without
                        // storing anything; the dialog result arrives in onConfirmed.
                        if (dateFormatAdapter.getItem(val).equals(getString(StringRes.customDateFormat))) {
                            DateFormatDialog.show(getChildFragmentManager(),
                                    preferences.dateFormat,
                                    534);
                            return false;
                        }
                        String format = dateFormatPatterns.get(val);
                        if (!preferences.dateFormat.equals(format)) {
                            preferences.dateFormat = format;
                        }
                        return true;
                    }
                });

        // Tab 0 means sent messages on the left, tab 1 on the right; only a real change is stored
        // and reported.
        mMessagesDirection.setOnSwitchListener(new SwitchMultiButton.OnSwitchListener() {
            @Override
            public void onSwitch(int position, String tabText) {
                boolean sentOnLeft = position == 0;
                if (preferences.sentOnLeft != sentOnLeft) {
                    preferences.sentOnLeft = sentOnLeft;
                    if (listener != null) {
                        listener.onDefaultsRestored();
                    }
                }
            }
        });
        mMessagesDirection.setSelectedTab(preferences.sentOnLeft ? 0 : 1);

        // The tab position is stored as sortDirection unchanged.
        mMessagesSort.setOnSwitchListener(new SwitchMultiButton.OnSwitchListener() {
            @Override
            public void onSwitch(int position, String tabText) {
                if (preferences.sortDirection != position) {
                    preferences.sortDirection = position;
                    if (listener != null) {
                        listener.onDefaultsRestored();
                    }
                }
            }
        });
        mMessagesSort.setSelectedTab(preferences.sortDirection);

        FormViewBinder.bindSwitchSimple(
                mMessagesCount, mMessagesCountContainer,
                preferences.showMessagesCount, listener,
                new FormViewBinder.ChangeValidator() {
                    @Override
                    public boolean accept(boolean isChecked) {
                        preferences.showMessagesCount = isChecked;
                        return true;
                    }
                });

        FormViewBinder.bindSwitchSimple(
                mMMSLinks, mMSSLinksContainer,
                preferences.showMMSLinks, listener,
                new FormViewBinder.ChangeValidator() {
                    @Override
                    public boolean accept(boolean isChecked) {
                        preferences.showMMSLinks = isChecked;
                        return true;
                    }
                });

        // Also keeps the data sheet columns in step: turning numbering off removes the column with
        // index 1, and turning it on inserts one if no such column exists.
        FormViewBinder.bindSwitchSimple(
                mMessagesNumbering, mMessagesNumberingContainer,
                preferences.enableMessageNumbering, listener,
                new FormViewBinder.ChangeValidator() {
                    @Override
                    public boolean accept(boolean isChecked) {
                        preferences.enableMessageNumbering = isChecked;
                        if (!isChecked) {
                            // remove the first column with index 1
                            for (PreferencesHelper.DataSheetColumn col : preferences.dataSheetCols) {
                                if (col.index == 1) {
                                    preferences.dataSheetCols.remove(col);
                                    // Leaving the loop right after remove stops the for-each
                                    // before it steps over a list it just modified, which
                                    // fail-fast list iterators reject.
                                    break;
                                }
                            }
                        } else if (!preferences.isDataSheetColsContainsAny(new int[]{1})) {
                            int pos = 0;
                            // Reads the first column only when dataSheetCols is not empty. The
                            // new column goes right after a column with index 0, or at the front
                            // otherwise.
                            if (!preferences.dataSheetCols.isEmpty() && preferences.dataSheetCols.get(0).index == 0) {
                                // insert after the first column when it has index 0
                                pos = 1;
                            }
                            // Example: columns with indexes 0, 2, 3 give pos 1 and become 0, 1, 2,
                            // 3; columns 2, 3 give pos 0 and become 1, 2, 3.
                            preferences.dataSheetCols.add(pos, PreferencesHelper.DataSheetColumn.create(getContext(), 1));
                        }
                        return true;
                    }
                });

        FormViewBinder.hideSettingContainers(view);
        return view;
    }

    /**
     * Clicking the whole row opens the date format spinner, as tapping the spinner would.
     */
    @OnClick(R.id.dateFormatContainer)
    public void onDateFormatClicked() {
        mDateFormat.performClick();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Asks the host to open the link previews category.
     */
    @OnClick(R.id.previewsContainer)
    public void onPreviewsClicked() {
        listener.openCategory(Category.LINK_PREVIEWS);
    }

    /**
     * Row clicks forward to the control itself, so the control's listener set in onCreateView
     * handles the change.
     */
    @OnClick(R.id.time24Container)
    public void onTime24Clicked() {
        mTime24.performClick();
    }

    @OnClick(R.id.titlesContainer)
    public void onTitlesClicked() {
        mTitles.performClick();
    }

    /**
     * Flips between the two tabs, 0 and 1.
     */
    @OnClick(R.id.directionContainer)
    public void onDirectionClicked() {
        mMessagesDirection.setSelectedTab(mMessagesDirection.getSelectedTab() == 0 ? 1 : 0);
    }

    /**
     * Handles confirmation of DateFormatDialog. It stores the dialog's dateFormat first, so the
     * rebuild below either finds that pattern among the resource patterns or appends it. It then
     * refills dateFormatPatterns and the adapter the same way onCreateView does, selects the
     * matching entry and notifies the listener. The cast assumes only DateFormatDialog reports
     * here.
     */
    @Override
    public void onConfirmed(RoundCornersDialog dialog) {
        DateFormatDialog dateFormatDialog = (DateFormatDialog)dialog;
        preferences.dateFormat = dateFormatDialog.dateFormat;
        // Cleared and refilled so that a previously appended pattern does not linger when the new
        // one differs from it.
        dateFormatPatterns.clear();
        dateFormatPatterns.addAll(Arrays.asList(getContext().getResources().getStringArray(ArrayRes.dateFormatPatterns)));

        int selectedIndex = -1;
        List<String> dateFormats = new ArrayList<>();
        Date now = new Date();
        for (int i = 0; i < dateFormatPatterns.size(); i++) {
            dateFormats.add((new SimpleDateFormat(dateFormatPatterns.get(i))).format(now));
            if (dateFormatPatterns.get(i).equals(preferences.dateFormat)) {
                selectedIndex = i;
            }
        }
        if (selectedIndex == -1) {
            dateFormats.add((new SimpleDateFormat(preferences.dateFormat)).format(now));
            dateFormatPatterns.add(preferences.dateFormat);
            selectedIndex = dateFormats.size() - 1;
        }
        dateFormats.add(getString(StringRes.customDateFormat));

        // Contents are replaced in place because the spinner already holds this adapter.
        dateFormatAdapter.clear();
        dateFormatAdapter.addAll(dateFormats);
        dateFormatAdapter.notifyDataSetChanged();

        // Moves the spinner to the confirmed pattern, which is never the trailing custom entry.
        mDateFormat.setSelection(selectedIndex);
        listener.onDefaultsRestored();
    }

    /**
     * No action on dismissal or cancellation; the stored date format stays unchanged.
     */
    @Override
    public void onDismissed(RoundCornersDialog dialog) {

    }

    @Override
    public void onCancelled(RoundCornersDialog dialog) {

    }
}
