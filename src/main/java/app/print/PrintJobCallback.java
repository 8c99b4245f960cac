/*
 * Receives the started print job, or null from the image and PDF routes.
 */
package app.print;

import android.print.PrintJob;

public interface PrintJobCallback {
    void onPrintJobCreated(PrintJob printJob);
}
