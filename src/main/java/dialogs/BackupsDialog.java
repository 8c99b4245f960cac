/*
 * Shows a NumberPicker from 0 to 100 with a summary line that describes the chosen count. show
 * stores the starting count as an argument, and createContentView clamps it into the picker's
 * range. Each picker change updates backupsToKeep and the summary. onOKClicked reads the picker
 * once more before the base class reports the confirmation.
 */
package dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.weltenix.smsshare2.R;
import com.weltenix.smsshare2.dialogs.abstruct.RoundCornersDialog;

/**
 * Picks how many backups an automation keeps; 0 keeps them all. The chosen count is in
 * backupsToKeep when the host's Callback2.onConfirmed runs for this dialog's request code.
 */
public class BackupsDialog extends RoundCornersDialog {
    private static final String ARG_BACKUPS_TO_KEEP = "arg_backups_to_keep";
    private static final int MAX_BACKUPS = 100;

    /**
     * Kept in step with the picker by its change listener and again in onOKClicked, so it holds
     * the shown value when the host reads it.
     */
    public int backupsToKeep;
    private NumberPicker countPicker;
    private TextView summaryView;

    public static BackupsDialog show(FragmentManager fm, int backupsToKeep, int requestCode) {
        Bundle args = new Bundle();
        args.putInt(ARG_BACKUPS_TO_KEEP, backupsToKeep);
        BackupsDialog dialog = new BackupsDialog();
        dialog.setArguments(args);
        dialog.showWithRequestCode(fm, requestCode);
        return dialog;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.backups_dialog_title);
    }

    @Override
    protected String getOkText() {
        return getString(android.R.string.ok);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_backups, null);
        countPicker = view.findViewById(R.id.backups_count);
        summaryView = view.findViewById(R.id.backups_summary);
        // Clamped into the picker's range before setValue; an argument of 250 becomes 100 and -3
        // becomes 0.
        backupsToKeep = Math.max(0, Math.min(MAX_BACKUPS, getArguments().getInt(ARG_BACKUPS_TO_KEEP)));
        countPicker.setMinValue(0);
        countPicker.setMaxValue(MAX_BACKUPS);
        countPicker.setValue(backupsToKeep);
        countPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                backupsToKeep = newVal;
                updateSummary();
            }
        });
        updateSummary();
        return view;
    }

    private void updateSummary() {
        if (backupsToKeep > 0) {
            // Zero means keep all, so it gets its own text rather than a count of 0.
            summaryView.setText(getString(R.string.keep_n_backups, backupsToKeep));
        } else {
            summaryView.setText(R.string.keep_all_backups);
        }
    }

    @Override
    public void onOKClicked() {
        // Read straight from the picker so the confirmed count matches what is shown before the
        // base class reports it.
        backupsToKeep = countPicker.getValue();
        super.onOKClicked();
    }
}
