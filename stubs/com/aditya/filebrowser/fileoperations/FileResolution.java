/*
 * Stand-in for com.aditya.filebrowser.fileoperations.FileResolution (the BrowseMyFiles file-browser
 * library the app forks; its published build is not served): an icon for a file from its MIME
 * type, or from its name's extension when no type is given. The icons are Android's own framework
 * drawables, so no resources are needed.
 */
package com.aditya.filebrowser.fileoperations;

import android.webkit.MimeTypeMap;

import java.util.Locale;

public class FileResolution {

    private FileResolution() {
    }

    public static int getFileIcon(String fileName) {
        return getFileIcon(fileName, null);
    }

    public static int getFileIcon(String fileName, String mimeType) {
        String ext = extension(fileName);
        String type = mimeType == null ? "" : mimeType.toLowerCase(Locale.US);
        if (type.isEmpty() && !ext.isEmpty()) {
            String guessed = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
            if (guessed != null) type = guessed.toLowerCase(Locale.US);
        }
        if (type.contains("vcard") || ext.equals("vcf")) return android.R.drawable.sym_contact_card;
        if (type.contains("calendar") || ext.equals("ics") || ext.equals("vcs")) return android.R.drawable.ic_menu_my_calendar;
        if (type.startsWith("image/")) return android.R.drawable.ic_menu_gallery;
        if (type.startsWith("video/")) return android.R.drawable.presence_video_online;
        if (type.startsWith("audio/")) return android.R.drawable.ic_lock_silent_mode_off;
        if (type.contains("zip") || type.contains("compressed") || ext.equals("zip") || ext.equals("rar")
                || ext.equals("7z")) return android.R.drawable.ic_menu_save;
        if (type.equals("application/pdf") || type.startsWith("text/") || type.contains("document")
                || type.contains("msword") || type.contains("sheet") || type.contains("excel")
                || ext.equals("pdf") || ext.equals("txt") || ext.equals("csv") || ext.equals("html")
                || ext.equals("docx") || ext.equals("xls") || ext.equals("xlsx")) return android.R.drawable.ic_menu_agenda;
        return android.R.drawable.ic_menu_view;
    }

    private static String extension(String fileName) {
        if (fileName == null) return "";
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? "" : fileName.substring(dot + 1).toLowerCase(Locale.US);
    }
}
