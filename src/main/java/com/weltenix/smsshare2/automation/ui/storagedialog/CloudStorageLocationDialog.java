/*
 * Lets the user walk a cloud account's folder tree and pick a folder. openFolder sets the current
 * folder, clears the rows and lists its children on a background executor. The result comes back
 * to the main thread through mainHandler. onFoldersListed applies it only if it belongs to the
 * newest request and the dialog is still added. showRows rebuilds the string adapter with the up
 * row always first, so list positions sit one above folder indexes. The provider made in
 * createContentView serves both the listings and the root id and account name handed over on OK.
 */
package com.weltenix.smsshare2.automation.ui.storagedialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.weltenix.smsshare2.R;
import com.weltenix.smsshare2.dialogs.abstruct.RoundCornersDialog;
import com.weltenix.smsshare2.util.AppLog;

import app.cloudsync.CloudProvider;
import app.cloudsync.CloudStorageSetup;
import app.cloudsync.RemotePath;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Browses the folders of the signed-in cloud account of one storage type, through the provider
 * CloudStorageSetup cached when the account was authorized. The first row goes up a level; any
 * other row opens that folder. OK passes the open folder (null for the root) with the account's
 * root id and name to the OnFolderSelectedListener: the parent fragment, else the host activity.
 */
public class CloudStorageLocationDialog extends RoundCornersDialog {
    private static final String ARG_CLOUD_TYPE = "arg_cloud_type";
    /**
     * Static and single-threaded, so listings from every instance queue on one thread and run one
     * at a time, in order.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    private OnFolderSelectedListener listener;
    private CloudProvider provider;
    /**
     * Read from the arguments in createContentView and echoed back on OK.
     */
    private int cloudType;
    /**
     * Null means the account root. It is set as soon as a folder is requested, before that
     * folder's listing arrives.
     */
    private RemotePath currentFolder;
    /**
     * Children of currentFolder; adapter row i shows folders.get(i - 1), because row 0 is the up
     * row.
     */
    private final List<RemotePath> folders = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView pathView;
    private TextView messageView;
    private ProgressBar progressView;
    /**
     * Brings listing results back to the main thread, where views may be touched.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Counts listings so a result that arrives after a newer request started is dropped.
     */
    private int listingRequest;

    public interface OnFolderSelectedListener {
        void onFolderSelected(int cloudType, RemotePath path, String rootCloudId, String rootCloudName);
    }

    public static CloudStorageLocationDialog showDialog(FragmentManager fm, int cloudType) {
        Bundle args = new Bundle();
        args.putInt(ARG_CLOUD_TYPE, cloudType);
        CloudStorageLocationDialog dialog = new CloudStorageLocationDialog();
        dialog.setArguments(args);
        dialog.show(fm, "cloud_location_dialog");
        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getParentFragment() instanceof OnFolderSelectedListener) {
            listener = (OnFolderSelectedListener) getParentFragment();
        } else if (context instanceof OnFolderSelectedListener) {
            listener = (OnFolderSelectedListener) context;
        }
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.cloud_location_dialog_title);
    }

    @Override
    protected String getOkText() {
        return getString(android.R.string.ok);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_cloud_storage_location, null);
        pathView = view.findViewById(R.id.cloud_location_path);
        messageView = view.findViewById(R.id.cloud_location_message);
        progressView = view.findViewById(R.id.cloud_location_progress);
        ListView list = view.findViewById(R.id.cloud_location_folders);
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                // At the root the up row does nothing. Otherwise the parent opens, and a null
                // parent means the root.
                if (position == 0) {
                    if (currentFolder != null) {
                        openFolder(currentFolder.parent);
                    }
                } else {
                    // Adapter row n maps to folders index n - 1.
                    openFolder(folders.get(position - 1));
                }
            }
        });

        cloudType = getArguments().getInt(ARG_CLOUD_TYPE);
        // The provider must exist before openFolder runs, because its background task calls it.
        provider = CloudStorageSetup.createProvider(getContext(), cloudType, true);
        // Browsing starts at the account root.
        openFolder(null);
        return view;
    }

    private void openFolder(final RemotePath folder) {
        currentFolder = folder;
        // Each call takes a new number. If A (1) and then B (2) are opened quickly, A's late
        // result is dropped because 1 is not the current 2.
        final int request = ++listingRequest;
        pathView.setText(folder == null ? getString(R.string.cloud_location_root) : folder.toPath());
        progressView.setVisibility(View.VISIBLE);
        messageView.setVisibility(View.GONE);
        // Old rows are cleared at once, so a tap during loading can only hit the up row.
        folders.clear();
        showRows();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                List<RemotePath> result = null;
                Exception error = null;
                try {
                    // Runs off the main thread. Any exception is logged and later shown as the
                    // error message instead of rows.
                    result = provider.listFolders(folder, true);
                } catch (Exception e) {
                    AppLog.logException(e);
                    error = e;
                }
                final List<RemotePath> listed = result;
                final boolean failed = error != null;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Results that are stale or arrive after the dialog has left its host are
                        // dropped, so views and currentFolder are only changed for the current
                        // request.
                        if (request != listingRequest || !isAdded()) return;
                        onFoldersListed(listed, failed);
                    }
                });
            }
        });
    }

    private void onFoldersListed(List<RemotePath> listed, boolean failed) {
        progressView.setVisibility(View.GONE);
        folders.clear();
        if (listed != null) {
            for (RemotePath path : listed) {
                // Listed children keep a link to the folder they were found in, so "up" works.
                if (path.parent == null) path.parent = currentFolder;
                folders.add(path);
            }
        }
        // A failed listing and an empty folder both show a message under the up row.
        if (failed || folders.isEmpty()) {
            messageView.setText(failed ? R.string.cloud_location_error : R.string.cloud_location_empty);
            messageView.setVisibility(View.VISIBLE);
        }
        showRows();
    }

    private void showRows() {
        adapter.clear();
        adapter.add(getString(R.string.cloud_location_up));
        for (RemotePath path : folders) {
            adapter.add(path.name);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onOKClicked() {
        if (listener != null) {
            // OK also works while a listing is running, because currentFolder already names the
            // folder being opened.
            listener.onFolderSelected(cloudType, currentFolder, provider.getRootPath(), provider.getAccountName());
        }
        super.onOKClicked();
    }
}
