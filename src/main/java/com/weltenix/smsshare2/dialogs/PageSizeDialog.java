/*
 * Lets the user pick a page size from named iText page formats or by typing width and height, and
 * reports the result to an OnPageSizeChangedListener. showWithLimits packs the start size and
 * limits into arguments, and onCreate unpacks them. onCreateDialog binds the views and calls
 * populateSizeSpinner, which keeps the spinner and both fields in step and attaches one
 * ClampTextWatcher per field. The OK button reads both fields and passes them to the listener.
 */
package com.weltenix.smsshare2.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.weltenix.smsshare2.util.PreferencesHelper;
import com.weltenix.smsshare2.util.SmsShareUtils;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Rectangle;

import app.ids.LayoutRes;
import ids.StringRes;

import java.util.ArrayList;
import java.util.List;

public class PageSizeDialog extends DialogFragment {

    /**
     * Names handed to PageSize.getRectangle. Entries that fail, or that fall outside the limits,
     * are left out of the spinner.
     */
    public static final String[] PAGE_SIZE_NAMES = new String[] {"Letter", "Note", "Legal",
            "Tabloid", "Executive", "Postcard", "A0", "A1", "A2", "A3", "A4",
            "A5", "A6", "A7", "A8", "A9", "A10"};
    @BindView(6211)
    Spinner mSizeSelect;
    @BindView(6764)
    EditText mWidth;
    @BindView(4769)
    EditText mHeight;
    /**
     * Start size from the arguments, overwritten with the values read when OK is pressed.
     */
    private int width;
    private int height;
    /**
     * A parent fragment that implements the interface replaces any activity set in onAttach,
     * because onCreate runs after onAttach.
     */
    private OnPageSizeChangedListener listener;

    /**
     * These initial limits are always overwritten in onCreate from the arguments.
     */
    private int maxWidth = 4000;
    private int maxHeight = 4000;
    private int minWidth = 200;
    private int minHeight = 200;
    private void populateSizeSpinner(){
        PreferencesHelper.getInstance();
        List<Rectangle> sizesList = new ArrayList<>();
        List<String> namesList = new ArrayList<>();
        for (int i = 0; i < PAGE_SIZE_NAMES.length; i++){
            try {
                Rectangle r =  PageSize.getRectangle(PAGE_SIZE_NAMES[i]);
                // Limits are compared in the rectangle's own float units, so with the defaults
                // 200..4000 a format 74 wide is skipped.
                if (r.getWidth() > maxWidth ||
                        r.getWidth() < minWidth ||
                        r.getHeight() > maxHeight ||
                        r.getHeight() < minHeight ) continue;
                sizesList.add(r);
                // Floats print with a decimal, so a 595 by 842 rectangle is labelled "A4
                // (595.0X842.0)".
                namesList.add(PAGE_SIZE_NAMES[i] + " (" + r.getWidth() + "X" + r.getHeight() + ")");
            } catch (Exception ignored){}
        }
        // The custom entry always comes last, at index sizes.length, and the listener and watcher
        // below rely on that.
        namesList.add(getString(StringRes.custom));

        final Rectangle sizes[] = sizesList.toArray(new Rectangle[]{});
        final String names[] = namesList.toArray(new String[]{});
        // The adapter shows the names, and the parallel sizes array keeps matching indexes for
        // every entry but the last.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSizeSelect.setAdapter(adapter);
        mSizeSelect.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Choosing the custom entry leaves the fields as typed. A named size overwrites
                // them, truncated to int.
                if (i < sizes.length) {
                    Rectangle r = sizes[i];
                    // Height is set before width, so in between the watcher sees the new height
                    // with the old width.
                    mHeight.setText("" + (int) r.getHeight());
                    mWidth.setText("" + (int) r.getWidth());
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Either field firing re-reads both, so one watcher serves width and height.
                    int width = Integer.parseInt(mWidth.getText().toString());
                    int height = Integer.parseInt(mHeight.getText().toString());
                    boolean found = false;
                    for (int i = 0; i < sizes.length; i++){
                        Rectangle r = sizes[i];
                        if ((int) r.getHeight() == height && (int) r.getWidth() == width){
                            // Selection changes only when needed, since setSelection leads to
                            // onItemSelected, which rewrites the fields and runs this watcher
                            // again.
                            if (mSizeSelect.getSelectedItemPosition() != i)
                                mSizeSelect.setSelection(i);
                            found = true;
                            break;
                        }
                    }
                    // No match, for example 600 by 842 against a 595 by 842 entry, moves the
                    // spinner to the custom entry.
                    if (!found){
                        int customPos = mSizeSelect.getCount()-1;
                        if (mSizeSelect.getSelectedItemPosition() != customPos) mSizeSelect.setSelection(customPos);
                        return;
                    }
                } catch (NumberFormatException ex){
                    // An empty or non-numeric field also counts as custom.
                    int customPos = mSizeSelect.getCount()-1;
                    if (mSizeSelect.getSelectedItemPosition() != customPos) mSizeSelect.setSelection(customPos);
                }
            }
        };
        mWidth.addTextChangedListener(watcher);
        mHeight.addTextChangedListener(watcher);
        // init size inputs;

        mWidth.setText(width + "");
        mHeight.setText(height + "");
        // The clamp watchers are added after the start values are written, so writing them
        // schedules no clamp. The start value also becomes each field's fallback.
        bindSizeWatcher(mWidth, width, minWidth, maxWidth);
        bindSizeWatcher(mHeight, height, minHeight, maxHeight);
    }

    private void bindSizeWatcher(EditText sizeField, int defaultValue, int minValue, int maxValue){
        // Argument order here is max before min, the reverse of this method's parameters.
        ClampTextWatcher watcher = new ClampTextWatcher(
                this,
                sizeField,
                maxValue,
                minValue,
                defaultValue
        );
        sizeField.addTextChangedListener(watcher);
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        if (context instanceof OnPageSizeChangedListener) {
            this.listener = (OnPageSizeChangedListener) context;
        }
    }

    public static void show(FragmentManager fragmentManager, int width, int height) {
        // Uses the same 200..4000 limits as the field defaults.
        showWithLimits(fragmentManager, width, height, 200, 200, 4000, 4000);
    }

    public static void showWithLimits(FragmentManager fragmentManager,
                                      final int width,
                                      final int height,
                                      final int minWidth,
                                      final int minHeight,
                                      final int maxWidth,
                                      final int maxHeight
        ){
        PageSizeDialog dialog = new PageSizeDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("width", width);
        bundle.putInt("height", height);
        bundle.putInt("max_width", maxWidth);
        bundle.putInt("max_height", maxHeight);
        bundle.putInt("min_width", minWidth);
        bundle.putInt("min_height", minHeight);
        dialog.setArguments(bundle);
        dialog.show(fragmentManager, "fragment_page_size");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getParentFragment() instanceof OnPageSizeChangedListener){
            listener = (OnPageSizeChangedListener) getParentFragment();
        }
        Bundle bundle = getArguments();
        // getInt returns 0 for a missing key; show and showWithLimits always set all six keys.
        width = bundle.getInt("width");
        height = bundle.getInt("height");
        minHeight = bundle.getInt("min_height");
        minWidth = bundle.getInt("min_width");
        maxHeight = bundle.getInt("max_height");
        maxWidth = bundle.getInt("max_width");
    }



    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(StringRes.maximal_page_size)
                .setPositiveButton(StringRes.OK, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {
                        PreferencesHelper.getInstance();
                        // Each value is passed through SmsShareUtils.clamp with bounds 50 and
                        // 9999. That range is separate from this dialog's min and max limits, and
                        // the value is stored and reported afterwards.
                        height = SmsShareUtils.clamp(Integer.parseInt(mHeight.getText().toString()), 50, 9999);
                        width = SmsShareUtils.clamp(Integer.parseInt(mWidth.getText().toString()), 50, 9999);
                        if (listener != null) listener.onPageSizeChanged(width, height);
                    }
                })
                .setNegativeButton(StringRes.Cancel, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(LayoutRes.dialog_page_size, null);
        // Binding must come before populateSizeSpinner, which uses all three bound views.
        ButterKnife.bind(this, view);
        populateSizeSpinner();
        builder.setView(view);
        return builder.create();
    }

    public interface OnPageSizeChangedListener{
        void onPageSizeChanged(int width, int height);
    }

}
