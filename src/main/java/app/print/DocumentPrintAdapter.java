/*
 * Hands a stored document's bytes, unchanged, to the print framework, so it suits files that are
 * already PDF. The framework calls onLayout, which reports an unknown page count, and then
 * onWrite, which copies the file in chunks and reports the write as finished, cancelled or failed.
 * After each onWrite the listener given to the constructor is told that writing is over.
 */
package app.print;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;

import androidx.annotation.RequiresApi;
import androidx.documentfile.provider.DocumentFile;

import app.document.DocumentFiles;

import com.weltenix.smsshare2.util.AppLog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This is a print document adapter for Android 4.4 onwards.
 * The layout just returns a document with unknown number of pages, the write method writes the
 * PDF document.
 */
@RequiresApi(api = Build.VERSION_CODES.KITKAT)
public class DocumentPrintAdapter extends PrintDocumentAdapter {

    private final DocumentFile file;
    private final String name;
    private final WriteCompleteListener completeListener;
    private final Context context;

    public DocumentPrintAdapter(Context context, DocumentFile file, String name, WriteCompleteListener completeListener) {
        this.file = file;
        this.name = name;
        this.completeListener = completeListener;
        this.context = context;
    }

    @Override
    public void onLayout(PrintAttributes oldAttributes,
                         PrintAttributes newAttributes,
                         CancellationSignal cancellationSignal,
                         LayoutResultCallback callback,
                         Bundle metadata) {
        // A cancellation that arrives before layout must be reported through onLayoutCancelled
        // instead of finishing the layout.
        if (cancellationSignal.isCanceled()) {
            callback.onLayoutCancelled();
        } else {
            PrintDocumentInfo info = new PrintDocumentInfo.Builder(name)
                    .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                    .setPageCount(PrintDocumentInfo.PAGE_COUNT_UNKNOWN)
                    .build();
            // The second argument tells the framework whether the layout changed; equal old and
            // new attributes report no change.
            callback.onLayoutFinished(info, oldAttributes.equals(newAttributes));
        }
    }

    /**
     * The requested page ranges are ignored: the whole file is copied and ALL_PAGES is reported as
     * written.
     */
    @Override
    public void onWrite(PageRange[] pages,
                        ParcelFileDescriptor destination,
                        CancellationSignal cancellationSignal,
                        WriteResultCallback callback) {
        InputStream input = null;
        OutputStream output = null;
        try {
            input = DocumentFiles.openInputStream2(context, file);
            output = new FileOutputStream(destination.getFileDescriptor());

            byte[] buf = new byte[16384]; // get chunks of 16KiB
            int bytesRead;
            // Cancellation is checked after each read, so a chunk read just after cancelling is
            // dropped; read returns -1 at the end of the stream, which ends the loop.
            while ((bytesRead = input.read(buf)) >= 0 && !cancellationSignal.isCanceled()) {
                output.write(buf, 0, bytesRead);
            }

            // A cancel during the copy leaves a partial output and is reported as cancelled, not
            // finished.
            if (cancellationSignal.isCanceled()) {
                callback.onWriteCancelled();
            } else {
                callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
            }
        } catch (Exception e) {
            callback.onWriteFailed(e.getMessage());
            AppLog.logException(e);
        } finally {
            // Both streams are closed whatever the outcome; an error while closing is only
            // printed.
            try {
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // This runs after every outcome, whether finished, cancelled or failed, because it follows
        // the whole try statement.
        completeListener.onWriteComplete();
    }

    public interface WriteCompleteListener {
        void onWriteComplete();
    }
}
