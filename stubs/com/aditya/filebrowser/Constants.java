/*
 * Stand-in for com.aditya.filebrowser.Constants (the BrowseMyFiles file-browser library the app
 * forks; its published build is not served): the two roots the browser may not go above. The app
 * sets both before it starts FileBrowser.
 */
package com.aditya.filebrowser;

import androidx.documentfile.provider.DocumentFile;

public class Constants {
    public static DocumentFile internalStorageRoot;
    public static DocumentFile externalStorageRoot;

    private Constants() {
    }
}
