/*
 * Offers a one-tap choice of storage type, given as an index into CloudStorageSetup's arrays.
 * createContentView builds one label per summaryIds entry. The row adapter adds the titleIds entry
 * at the same position as a left icon, so titleIds needs at least as many entries as summaryIds.
 * There is no OK step: the click handler closes the dialog and reports the row position as the
 * type.
 */
package com.weltenix.smsshare2.automation.ui.storagedialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.weltenix.smsshare2.R;
import com.weltenix.smsshare2.dialogs.abstruct.RoundCornersDialog;

import app.cloudsync.CloudStorageSetup;

/**
 * Lists the storage types by CloudStorageSetup's icons and labels (0 folder, 1 Dropbox, 2 Google
 * Drive, 3 OneDrive). A tap closes the dialog and passes the type to the
 * OnStorageTypeSelectedListener found on the parent fragment or the host activity.
 */
public class StorageTypeChooseDialog extends RoundCornersDialog {
    /**
     * Resolved in onAttach, trying the parent fragment first. It is null when neither the parent
     * nor the activity implements the interface, and a tap then only closes the dialog.
     */
    private OnStorageTypeSelectedListener listener;

    public interface OnStorageTypeSelectedListener {
        void onStorageTypeSelected(int type);
    }

    public static StorageTypeChooseDialog showDialog(FragmentManager fm) {
        StorageTypeChooseDialog dialog = new StorageTypeChooseDialog();
        dialog.show(fm, "storage_type_dialog");
        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getParentFragment() instanceof OnStorageTypeSelectedListener) {
            listener = (OnStorageTypeSelectedListener) getParentFragment();
        } else if (context instanceof OnStorageTypeSelectedListener) {
            listener = (OnStorageTypeSelectedListener) context;
        }
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.storage_type_dialog_title);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_storage_type, null);
        ListView list = view.findViewById(R.id.storage_types);
        // One label per summaryIds entry, so the row position equals the storage type.
        String[] labels = new String[CloudStorageSetup.summaryIds.length];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = getString(CloudStorageSetup.summaryIds[i]);
        }
        list.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, labels) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                // The base adapter supplies the TextView of simple_list_item_1; only the icon is
                // added here.
                TextView row = (TextView) super.getView(position, convertView, parent);
                row.setCompoundDrawablesWithIntrinsicBounds(CloudStorageSetup.titleIds[position], 0, 0, 0);
                // The gap between icon and text equals the row's left padding.
                row.setCompoundDrawablePadding(row.getPaddingLeft());
                return row;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                // The listener is copied to a local before dismissing, so the callback goes to the
                // one held at the time of the tap.
                OnStorageTypeSelectedListener l = listener;
                // dismissAllowingStateLoss avoids the exception a plain dismiss throws if the tap
                // lands after the state is saved.
                dismissAllowingStateLoss();
                if (l != null) {
                    l.onStorageTypeSelected(position);
                }
            }
        });
        return view;
    }
}
