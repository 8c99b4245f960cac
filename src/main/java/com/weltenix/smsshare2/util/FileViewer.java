/*
 * Opens a DocumentFile in another app through an ACTION_VIEW intent and shows dialogs when no
 * viewer exists. openFile first passes the file to handleDocxFile. For a .docx file, that method
 * either asks the user to confirm and then reopens the file with the docx check skipped, or offers
 * to install a fixed app package from the store. Other files get a content URI and a MIME type
 * looked up from the extension. When no activity can handle the intent, a dialog offers a store
 * search for a viewer.
 */
package com.weltenix.smsshare2.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.appcompat.app.AlertDialog;
import androidx.documentfile.provider.DocumentFile;

import app.document.DocumentFiles;
import resources.Strings;

public class FileViewer {
    public static void openFile(Context c, DocumentFile file) {
        openFileWithChooser(c, file, false);
    }

    /**
     * forceDialog true skips the docx check. The docx dialog's Open button passes true so that the
     * same dialog is not shown again.
     */
    private static void openFileWithChooser(final Context c, final DocumentFile file, boolean forceDialog) {
        if (!forceDialog && handleDocxFile(c, file)) return;

        MimeTypeMap myMime = MimeTypeMap.getSingleton();
        Intent newIntent  = new Intent(Intent.ACTION_VIEW);
        String extension = FileUtils2.getExtension(file);
        // The extension is empty for a directory and null for a name without one, so the lookup
        // may find no type and the intent may carry a null type.
        String mimeType = myMime.getMimeTypeFromExtension(extension);
        Uri uri = DocumentFiles.getContentUri(c, file);
        AppLog.logInfoForced("preview file providerurl1=" + uri + " exists=" + file.exists() , false);
        newIntent.setDataAndType(uri, mimeType);
        // NEW_TASK lets the activity start from a non-Activity context. The read grant lets the
        // viewer open the content URI without holding its own permission.
        newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        newIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            c.startActivity(newIntent);
        } catch (ActivityNotFoundException e) {
            showViewerNotFoundDialog(c, FileUtils2.getExtension(file));
        }
    }

    private static void showViewerNotFoundDialog(final Context c, final String extension) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(c);
        builder.setTitle(Strings.no_viewer_title);
        builder.setMessage(Strings.no_viewer_message);
        builder.setNegativeButton(Strings.cancel, null);
        builder.setPositiveButton(Strings.open_store, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent i = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://search?q=" + extension + " viewer"));

                c.startActivity(i);
            }
        });
        builder.create().show();
    }

    /**
     * Returns true for every .docx file, telling the caller that a dialog has replaced opening. It
     * returns false for any other extension or a null one. The comparison is case-sensitive, so
     * "DOCX" is not matched.
     */
    public static boolean handleDocxFile(final Context c, final DocumentFile file) {
        String ext = FileUtils2.getExtension(file);
        if (ext==null) return false;
        if (!ext.equals("docx")) return false;
        // When this package is installed, the user must confirm before the file is opened through
        // the normal intent path. Otherwise an install prompt for the package is shown instead.
        if (SmsShareUtils.isPackageInstalled("com.microsoft.office.word", c.getPackageManager())) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(c);
            builder.setTitle(Strings.docx_title);
            builder.setMessage(Strings.docx_message);
            builder.setPositiveButton(Strings.open, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    openFileWithChooser(c, file, true);
                }
            });
            builder.create().show();
            return true;
        } else {
            showInstallViewerDialog(c, "com.microsoft.office.word");
            return true;
        }
    }

    private static void showInstallViewerDialog(final Context c, final String packageName) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(c);
        builder.setTitle(Strings.no_viewer_title);
        builder.setMessage(Strings.no_viewer_message);
        builder.setNegativeButton(Strings.cancel, null);
        builder.setPositiveButton(Strings.open_store, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent i = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + packageName));

                c.startActivity(i);
            }
        });
        builder.create().show();
    }
}
