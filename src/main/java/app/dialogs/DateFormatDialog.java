/*
 * A RoundCornersDialog whose content is a pattern input and a sample line; every text change runs
 * format again, so the sample shows either today's date or the invalid message. The starting
 * pattern travels in the fragment arguments and is filled in whenever the view is built.
 * onOKClicked checks the pattern with the same format before storing it and letting the base class
 * finish.
 */
package app.dialogs;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.weltenix.smsshare2.dialogs.abstruct.RoundCornersDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Asks for a custom date pattern (SimpleDateFormat), showing today's date in it while typing. OK
 * is taken only for a valid pattern; the host reads it from dateFormat in onConfirmed.
 */
public class DateFormatDialog extends RoundCornersDialog {

    /**
     * Bundle key under which show stores the starting pattern.
     */
    private static final String ARG_PATTERN = "arg_pattern";

    /**
     * The pattern confirmed with OK; null until then.
     */
    public String dateFormat;

    private EditText input;
    private TextView sample;

    public static void show(FragmentManager fm, String currentPattern, int requestCode) {
        DateFormatDialog dialog = new DateFormatDialog();
        Bundle args = new Bundle();
        args.putString(ARG_PATTERN, currentPattern);
        dialog.setArguments(args);
        dialog.showWithRequestCode(fm, requestCode);
    }

    @Override
    protected String getTitleText() {
        return getString(com.weltenix.smsshare2.R.string.date_format_dialog_title);
    }

    @Override
    protected String getOkText() {
        return getString(android.R.string.ok);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, Bundle savedInstanceState) {
        View view = inflater.inflate(com.weltenix.smsshare2.R.layout.dialog_date_format, null, false);
        input = view.findViewById(com.weltenix.smsshare2.R.id.date_format_input);
        sample = view.findViewById(com.weltenix.smsshare2.R.id.date_format_sample);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String formatted = format(s.toString());
                sample.setText(formatted != null ? formatted : getString(com.weltenix.smsshare2.R.string.date_format_dialog_invalid));
            }
        });
        // Setting the text fires the watcher added above, so the sample is filled at once; that is
        // why the watcher must be added first.
        if (getArguments() != null) {
            input.setText(getArguments().getString(ARG_PATTERN));
        }
        return view;
    }

    /**
     * Today's date in pattern, or null when the pattern is empty or not valid.
     */
    private static String format(String pattern) {
        // A blank pattern is treated as invalid, so OK can never store an empty format.
        if (pattern.trim().isEmpty()) return null;
        try {
            // A new formatter in the default locale for each call; a pattern with an unquoted
            // letter it does not know throws IllegalArgumentException, which is caught here.
            return new SimpleDateFormat(pattern).format(new Date());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    @Override
    public void onOKClicked() {
        String pattern = input.getText().toString();
        // Checked again because OK can be pressed while the sample shows the invalid text;
        // setError marks the field, and returning before super keeps the dialog open.
        if (format(pattern) == null) {
            input.setError(getString(com.weltenix.smsshare2.R.string.date_format_dialog_invalid));
            return;
        }
        // Set before super.onOKClicked so the host finds it when it is notified.
        dateFormat = pattern;
        super.onOKClicked();
    }
}
