/*
 * Makes a stored folder path readable by cutting off the shared storage root, and falls back to
 * the default label on empty input or on failure.
 */
package storage;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

/**
 * Turns a saved storage path into the label shown to the user. Failures go to errorListener
 * (App sets it) and give the default label.
 */
public class StoragePaths {

    /**
     * Static and shared by all callers; while it is null, failures are dropped without a report.
     */
    public static ErrorCallback errorListener;

    public interface ErrorCallback {
        void onError(Exception e);
    }

    /**
     * An empty path gives defaultLabel. A path under the shared storage root is shown relative to
     * it ("Download/backups"); any other path is shown as it is.
     */
    public static String resolvePath(Context context, String path, String defaultLabel) {
        if (TextUtils.isEmpty(path)) {
            return defaultLabel;
        }
        try {
            String root = Environment.getExternalStorageDirectory().getAbsolutePath();
            // The separator is part of the prefix, so neither the root itself nor a sibling named
            // like the root plus a suffix is cut. For example, root /storage/emulated/0 and path
            // /storage/emulated/0/Download give Download.
            if (path.startsWith(root + File.separator)) {
                return path.substring(root.length() + 1);
            }
            return path;
        } catch (Exception e) {
            if (errorListener != null) {
                errorListener.onError(e);
            }
            return defaultLabel;
        }
    }
}
