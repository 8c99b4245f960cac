/*
 * Shows the PDF export settings: splitting with a split count, page numbering, password and a
 * searchable option. Each change is written to the shared PreferencesHelper instance, and then the
 * host's onDefaultsRestored is called. onCreateView binds every control through helpers.
 * bindSeekBar couples the split-count seek bar with its text field and a SplitCountWatcher that
 * checks typed values. bindSwitch keeps a switch, its description and a preference in step.
 * Callbacks may run during this setup, so the initialized flag holds back the searchable warning
 * until setup ends.
 */
package com.weltenix.smsshare2.customize;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.weltenix.smsshare2.util.FormViewBinder;
import com.weltenix.smsshare2.util.PreferencesHelper;

import app.ids.LayoutRes;
import ids.StringRes;

import app.ui.fragment.FragmentListener;
import app.ui.fragment.HideViewsFragment;

public class PDFFragment extends HideViewsFragment {

    @BindView(6231) Switch mSplitting;
    @BindView(5963) Switch mNumbering;
    @BindView(5995) View mPasswordContainer;
    @BindView(5994) EditText mPassword;
    @BindView(6162) View mSearchableContainer;
    @BindView(6161) Switch mSearchable;
    @BindView(6228) SeekBar mSplitCount;
    @BindView(6229) EditText mSplitCountValue;
    @BindView(5965) TextView mNumberingDescription;
    @BindView(6233) TextView mSplittingDescription;

    /**
     * Package-visible so SplitCountWatcher and DelayedClamp can notify the host through
     * owner.listener.
     */
    FragmentListener listener;
    private boolean initialized = false;

    /**
     * The bar's progress starts at 0, so it is offset by min. With min 20 and max 10000, the bar
     * runs from 0 to 9980, and progress 80 means a count of 100.
     */
    private void bindSeekBar(SeekBar seekBar, final EditText splitCountValue, int currentValue, final int min, final int max, final ValueSetter valueSetter) {
        seekBar.setMax(max - min);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int value = progress + min;
                // Only drags by the user write the field and the preference. Programmatic
                // setProgress calls from the watcher arrive with fromUser false, which keeps the
                // bar and the field from updating each other in a loop.
                if (fromUser) {
                    splitCountValue.setText(value + "");
                    valueSetter.setValue(value);
                    listener.onDefaultsRestored();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                splitCountValue.requestFocus();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // The initial setProgress is not from the user, so it does not write back. The text is set
        // before the watcher is added, so loading the stored count skips validation.
        seekBar.setProgress(currentValue - min);
        splitCountValue.setText(currentValue + "");
        // The field's width limit follows the number of digits in max; for example, 10000 gives 5
        // ems.
        splitCountValue.setMaxEms((max + "").length());
        splitCountValue.addTextChangedListener(new SplitCountWatcher(this, splitCountValue, max, valueSetter, min, seekBar));
    }

    @Override
    public int getTitleResId() {
        return StringRes.pdf_title;
    }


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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {

        View v = inflater.inflate(LayoutRes.fragment_pdf, container, false);
        ButterKnife.bind(this, v);
        final PreferencesHelper preferences = PreferencesHelper.getInstance();

        // The split count is kept between 20 and 10000. The same bounds drive both the seek bar
        // and the watcher's checks.
        bindSeekBar(mSplitCount, mSplitCountValue, preferences.pdfSplitCount, 20, 10000, new ValueSetter() {
            @Override
            public void setValue(int value) {
                preferences.pdfSplitCount = value;
            }
        });
        bindSwitch(mSplitting, mSplittingDescription, preferences.pdfSplitting, StringRes.splitting_enabled_description, StringRes.splitting_disabled_description, new ToggleListener() {
            @Override
            public void onChanged(boolean value) {
                // Turning splitting off disables both count controls. The same state is applied
                // again once all bindings are done.
                mSplitCount.setEnabled(value);
                mSplitCountValue.setEnabled(value);
                preferences.pdfSplitting = value;
            }
        });
        bindSwitch(mNumbering, mNumberingDescription, preferences.pdfNumbering, StringRes.numbering_enabled_description, StringRes.numbering_disabled_description, new ToggleListener() {
            @Override
            public void onChanged(boolean value) {
                preferences.pdfNumbering = value;
            }
        });
        // Password edits go to preferences through FormViewBinder, which also receives the host
        // listener.
        FormViewBinder.bindEditText(mPassword, mPasswordContainer, preferences.pdfPassword, listener, new FormViewBinder.TextValueSink() {
            @Override
            public void setValue(String value) {
                preferences.pdfPassword = value;
            }
        });
        // Swaps the hint while the password field has focus and restores it when focus leaves.
        mPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    mPassword.setHint(StringRes.password_focused_hint);
                }else {
                    mPassword.setHint(StringRes.password_hint );

                }
            }
        });
        // The option is stored on every change, and accept returns true for every value.
        FormViewBinder.bindSwitchSimple(mSearchable, mSearchableContainer, preferences.enableSearchablePDF, listener, new FormViewBinder.ChangeValidator() {
            @Override
            public boolean accept(boolean value) {
                preferences.enableSearchablePDF = value;
                // The warning dialog appears only when the option is turned on after setup has
                // finished, not when the stored value is restored.
                if (value && initialized) {
                    new AlertDialog.Builder(getContext())
                            .setTitle(StringRes.searchable_pdf_warning_title)
                            .setMessage(StringRes.searchable_pdf_warning_message)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                }
                return true;
            }
        });
        bindSwitch(mNumbering,mNumberingDescription, preferences.pdfNumbering, StringRes.numbering_enabled_description, StringRes.numbering_disabled_description, new ToggleListener() {
            @Override
            public void onChanged(boolean value) {
                preferences.pdfNumbering = value;
            }
        });
        // Applied here because setChecked in bindSwitch runs the toggle listener only when it
        // changes the switch's state, so an unchanged switch would leave the count controls as the
        // layout set them.
        mSplitCount.setEnabled(preferences.pdfSplitting);
        mSplitCountValue.setEnabled(preferences.pdfSplitting);

        // From this point on, turning the searchable option on shows the warning.
        initialized = true;
        return v;
    }

    @OnClick(5964)
    public void onNumberingClicked() {
        // performClick toggles the switch, which runs the same change listener as a direct tap.
        mNumbering.performClick();
    }

    @OnClick(6232)
    public void onSplittingClicked() {
        mSplitting.performClick();
    }


    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * The change listener is attached before setChecked. If the stored value differs from the
     * switch's current state, restoring it already calls the toggle listener and notifies the
     * host.
     */
    private void bindSwitch(Switch switchView, final TextView descriptor, boolean preferenceValue, final int enabledLabel, final int disabledLabel, final ToggleListener toggleListener) {
        switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                toggleListener.onChanged(isChecked);
                listener.onDefaultsRestored();
                descriptor.setText(isChecked ? enabledLabel : disabledLabel);
            }
        });
        // The description is set directly because setChecked fires no callback when the state does
        // not change.
        descriptor.setText(preferenceValue ? enabledLabel : disabledLabel);
        switchView.setChecked(preferenceValue);
    }

    private interface ToggleListener {
        void onChanged(boolean value);
    }

    /**
     * Package-visible so SplitCountWatcher and DelayedClamp can store the count through it.
     */
    interface ValueSetter {
        void setValue(int value);
    }
}
