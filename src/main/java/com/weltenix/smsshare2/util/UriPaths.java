/*
 * Resolves a Uri to a path that java.io can open. File Uris and Uris with no scheme give their own
 * path. Content Uris first try the provider's _data column and otherwise have their bytes copied
 * into the app cache. getPath runs these steps in order and calls queryDataColumn for the single
 * provider query. The cache/uri_paths folder is shared by all calls and holds one file per
 * distinct Uri string.
 */
package com.weltenix.smsshare2.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns a Uri into a path of a local file that java.io can read.
 */
public class UriPaths {

    /**
     * A file Uri gives its own path. A content Uri gives the provider's _data path when that file
     * is readable, else a copy of the content in the cache folder (cache/uri_paths). Returns null
     * when the content can't be read.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        // A Uri with no scheme is treated like a file Uri, so a bare path parsed as a Uri comes
        // straight back without touching the provider.
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }

        String dataPath = queryDataColumn(context, uri);
        // The _data path is used only when a readable file is really there; an empty or unreadable
        // path falls through to copying.
        if (!TextUtils.isEmpty(dataPath) && new File(dataPath).canRead()) {
            return dataPath;
        }

        File dir = new File(context.getCacheDir(), "uri_paths");
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        // The copy is named by the hex hash of the full Uri string, so asking again for the same
        // Uri overwrites the same file; a negative hash such as -1 gives the name ffffffff.
        File copy = new File(dir, Integer.toHexString(uri.toString().hashCode()));
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            OutputStream out = new FileOutputStream(copy);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                // Both streams are closed even when a read or write throws, and the exception then
                // reaches the catch below, which returns null.
                in.close();
                out.close();
            }
            return copy.getAbsolutePath();
        } catch (IOException | SecurityException e) {
            AppLog.logException(e);
            return null;
        }
    }

    /**
     * Returns the _data value of the first row, or null when there is no cursor, no row, no such
     * column, or the query throws.
     */
    private static String queryDataColumn(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (index != -1) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception ignored) {
            // Providers without a _data column throw here; the content is copied instead.
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
