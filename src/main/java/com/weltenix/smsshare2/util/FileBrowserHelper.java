/*
 * Launches the file browser activity rooted at a chosen folder, by default the exporter's save
 * directory. Before it starts the browser, openFileBrowserAt writes static settings of the file
 * browser library: the zip compression level, the archive comment and an optional password from
 * preferences. It also sets the start directory as both the internal and the external storage
 * root.
 */
package com.weltenix.smsshare2.util;

import android.app.Activity;
import android.content.Intent;

import androidx.documentfile.provider.CachedDocumentFile;
import androidx.documentfile.provider.DocumentFile;

import app.sharing.Exporter;

import com.aditya.filebrowser.Constants;
import com.aditya.filebrowser.FileBrowser;
import com.aditya.filebrowser.NavigationHelper;
import com.aditya.filebrowser.zip.Compressing;
import com.aditya.filebrowser.zip.CompressingParameters;

import java.util.List;

public class FileBrowserHelper {

  public static void sendFiles(Activity activity, List<DocumentFile> files) {
  }

  static public void openFileBrowser(Activity activity) {
    openFileBrowserAt(activity, Exporter.getDefaultSaveDir(activity));
  }

  static public void openFileBrowserAt(Activity activity, DocumentFile file) {
    PreferencesHelper preferences = PreferencesHelper.getInstance();

    CompressingParameters compressingParameters = new CompressingParameters();
    // The parameters object is assigned to the static field before its fields are filled, so that
    // field holds the same instance with the values set below.
    Compressing.compressingParameters = compressingParameters;
    compressingParameters.level = preferences.zipLevel;
    compressingParameters.comment = activity.getString(R.string.app_version_str);
    compressingParameters.password = preferences.zipUsePassword ? preferences.zipPassword : null;

    CachedDocumentFile dir = new CachedDocumentFile(file);
    new NavigationHelper(activity).changeDirectory(dir);
    Constants.internalStorageRoot = dir;
    Constants.externalStorageRoot = dir;

    Intent intent = new Intent(activity, FileBrowser.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    activity.startActivity(intent);
    activity.overridePendingTransition(R.anim.no_anim, R.anim.open_as_dialog);
  }
}
