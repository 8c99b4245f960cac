/*
 * pickFolder or requestAccess starts the folder picker from an activity or a fragment under one
 * request code. The host must pass its onActivityResult arguments to handleActivityResult, which
 * checks that code, keeps the returned grant persistently and calls the listener. If no picker can
 * be started, the failure is only logged and the listener is never called.
 */
package resources;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;

import androidx.fragment.app.Fragment;

import com.weltenix.smsshare2.util.AppLog;

/**
 * Asks the system folder picker (ACTION_OPEN_DOCUMENT_TREE) for access to a folder, keeps the
 * grant across restarts, and hands the picked tree back through PickResultListener.
 * The boolean argument of the pickers asks for write access as well as read access.
 */
public class DocumentStorageHelper {

    /**
     * Shared by both pickers and matched in handleActivityResult; any other request code is
     * ignored there.
     */
    private static final int REQUEST_PICK_FOLDER = 4127;

    public interface PickResultListener {
        void onPicked(Uri uri);
        void onCancelled();
    }

    public static void pickFolder(Activity activity, Uri initialUri, boolean writeAccess) {
        try {
            activity.startActivityForResult(createPickIntent(initialUri, writeAccess), REQUEST_PICK_FOLDER);
        } catch (ActivityNotFoundException e) {
            AppLog.logException(e);
        }
    }

    public static void requestAccess(Fragment fragment, Uri initialUri, boolean writeAccess) {
        try {
            // Started from the fragment, so the result is delivered to that fragment's
            // onActivityResult.
            fragment.startActivityForResult(createPickIntent(initialUri, writeAccess), REQUEST_PICK_FOLDER);
        } catch (ActivityNotFoundException e) {
            AppLog.logException(e);
        }
    }

    private static Intent createPickIntent(Uri initialUri, boolean writeAccess) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        // The persistable flag lets the returned grant be kept with takePersistableUriPermission
        // after the result arrives.
        int flags = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION;
        if (writeAccess) {
            flags |= Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
        }
        intent.addFlags(flags);
        // EXTRA_INITIAL_URI only exists from Android O; older versions open the picker at its own
        // start location.
        if (initialUri != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, initialUri);
        }
        return intent;
    }

    /**
     * Results of other requests are ignored. An OK result keeps the granted access persistently
     * and reports the tree; anything else reports a cancel.
     */
    public static void handleActivityResult(Context context, int requestCode, int resultCode, Intent data, PickResultListener listener) {
        if (requestCode != REQUEST_PICK_FOLDER) {
            return;
        }
        if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            Uri treeUri = data.getData();
            // Only the read and write bits are passed on, as takePersistableUriPermission accepts
            // those; when neither is present, read is requested.
            int flags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            try {
                context.getContentResolver().takePersistableUriPermission(treeUri,
                        flags != 0 ? flags : Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (SecurityException e) {
                AppLog.logException(e);
            }
            // The tree is reported even when keeping the grant failed.
            listener.onPicked(treeUri);
        } else {
            listener.onCancelled();
        }
    }
}
