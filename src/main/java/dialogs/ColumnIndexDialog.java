/*
 * Edits one column object held in the shared PreferencesHelper singleton. The column is found
 * again by its index each time it is needed: for the title, the content view and OK. If it was
 * removed while the dialog was open, the title is null, the fields keep their layout defaults, and
 * OK writes nothing. OK copies the check box, the parsed width and the spinner position straight
 * into that column object.
 */
package dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.FragmentManager;

import com.weltenix.smsshare2.dialogs.abstruct.RoundCornersDialog;
import com.weltenix.smsshare2.util.PreferencesHelper;

import java.util.Arrays;

/**
 * Edits one data-sheet column, found by its column index in PreferencesHelper.dataSheetCols: its
 * name as title, automatic or fixed width, the width (the limit in both cases) and how long text
 * is fitted. OK writes into the column; the host refreshes in onDismissed.
 */
public class ColumnIndexDialog extends RoundCornersDialog {

    private static final String ARG_COLUMN_INDEX = "arg_column_index";

    private CheckBox autoWidth;
    private EditText width;
    private Spinner overflow;

    public static void show(FragmentManager fm, int columnIndex) {
        ColumnIndexDialog dialog = new ColumnIndexDialog();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_INDEX, columnIndex);
        dialog.setArguments(args);
        dialog.show(fm, null);
    }

    /**
     * The first column with the index given to show, or null if it was removed meanwhile.
     */
    private PreferencesHelper.DataSheetColumn findColumn() {
        // Columns are matched on their index field, not on their position in the list.
        int index = getArguments().getInt(ARG_COLUMN_INDEX);
        for (PreferencesHelper.DataSheetColumn col : PreferencesHelper.getInstance().dataSheetCols) {
            if (col.index == index) {
                return col;
            }
        }
        return null;
    }

    @Override
    protected String getTitleText() {
        PreferencesHelper.DataSheetColumn column = findColumn();
        return column != null ? column.getName(getContext()) : null;
    }

    @Override
    protected String getOkText() {
        return getString(android.R.string.ok);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, Bundle savedInstanceState) {
        View view = inflater.inflate(com.weltenix.smsshare2.R.layout.dialog_column_index, null, false);
        autoWidth = view.findViewById(com.weltenix.smsshare2.R.id.column_auto_width);
        width = view.findViewById(com.weltenix.smsshare2.R.id.column_width);
        overflow = view.findViewById(com.weltenix.smsshare2.R.id.column_overflow);

        // The fixed-width mode (OVERFLOW_CSV) is only given to the CSV copies, so it is not offered.
        String[] modes = getResources().getStringArray(com.weltenix.smsshare2.R.array.overflowModes);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item,
                Arrays.copyOf(modes, PreferencesHelper.DataSheetColumn.OVERFLOW_WRAP + 1));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        overflow.setAdapter(adapter);

        PreferencesHelper.DataSheetColumn column = findColumn();
        if (column != null) {
            autoWidth.setChecked(column.autoWidth);
            width.setText(String.valueOf(column.width));
            // A stored mode above OVERFLOW_WRAP is shown as OVERFLOW_WRAP, since the spinner has
            // no later entry.
            overflow.setSelection(Math.min(column.overflow, PreferencesHelper.DataSheetColumn.OVERFLOW_WRAP));
        }
        return view;
    }

    @Override
    public void onOKClicked() {
        PreferencesHelper.DataSheetColumn column = findColumn();
        if (column != null) {
            column.autoWidth = autoWidth.isChecked();
            try {
                // The width is at least 1: " 0 " trims and parses to 0 and is stored as 1, and
                // "-5" also becomes 1.
                column.width = Math.max(1, Integer.parseInt(width.getText().toString().trim()));
            } catch (NumberFormatException ignored) {
                // An empty or unreadable width keeps the previous one.
            }
            // The position is stored as the overflow value, so confirming on a column that held a
            // higher mode stores OVERFLOW_WRAP.
            column.overflow = overflow.getSelectedItemPosition();
        }
        super.onOKClicked();
    }
}
