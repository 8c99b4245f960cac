/*
 * Stand-in for com.aditya.filebrowser.NavigationHelper (the BrowseMyFiles file-browser library the
 * app forks; its published build is not served): keeps the folder the browser shows. The folder
 * is kept across instances, so a caller can choose it before FileBrowser starts; when the helper
 * belongs to a FileBrowser, the change is shown at once.
 */
package com.aditya.filebrowser;

import android.app.Activity;

import androidx.documentfile.provider.DocumentFile;

public class NavigationHelper {
    private static DocumentFile currentDirectory;

    private final Activity activity;

    public NavigationHelper(Activity activity) {
        this.activity = activity;
    }

    public void changeDirectory(DocumentFile directory) {
        currentDirectory = directory;
        if (activity instanceof FileBrowser) {
            ((FileBrowser) activity).showDirectory(directory);
        }
    }

    static DocumentFile getCurrentDirectory() {
        return currentDirectory;
    }
}
