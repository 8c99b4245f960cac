/*
 * Stand-in for pl.aprilapps.easyphotopicker.MediaFile (EasyImage 3.x, not served by any registry):
 * one picked file. The app reads its Uri through the Kotlin-internal getter name that the library
 * exposes to Java, so that name is kept.
 */
package pl.aprilapps.easyphotopicker;

import android.net.Uri;

/**
 * Holds only the Uri; the library's MediaFile also carries the picked content copied into a File.
 */
public class MediaFile {
    private final Uri uri;

    public MediaFile(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri$com_github_jkwiecien_EasyImageLegacy() {
        return uri;
    }
}
