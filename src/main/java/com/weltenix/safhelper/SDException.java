package com.weltenix.safhelper;

import java.io.IOException;

/**
 * The export could not be written to its storage (SD card or a folder the app lost access to).
 * ExportTask reports it through ShareCallback.onPrepareError.
 */
public class SDException extends IOException {

    public SDException(String message) {
        super(message);
    }
}
