/*
 * Writes a conversation's recipient into a PDF's document information and then finishes the file.
 * index reads the whole PDF from its DocumentFile, then sets Title, Subject, Keywords and, when a
 * name is configured, Author. It writes the result back to the same file through PdfStamper.
 * update is a separate static step on a file: it hands the file to the security FileIndexer and,
 * when the document maps to a real File, broadcasts a media-scan request for it.
 */
package indexing;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.documentfile.provider.DocumentFile;

import app.document.DocumentFiles;

import com.weltenix.smsshare2.util.PreferencesHelper;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * Makes a searchable PDF findable: index writes the conversation into the document information
 * (title, subject and keywords), and update finishes the file with the password and a media scan.
 */
public class FileIndexer {

    /**
     * The title is the recipient, with " (part)" added for a numbered part of a split export
     * (part 0 is an unsplit file). The file is rewritten in place; checked exceptions are
     * rethrown unchecked.
     */
    public void index(Context context, DocumentFile file, String recipient, int part, PreferencesHelper preferences) {
        try {
            // The input is closed once PdfReader has read it, before the same document is opened
            // for output.
            InputStream is = DocumentFiles.openInputStream2(context, file);
            PdfReader reader = new PdfReader(is);
            is.close();

            HashMap<String, String> info = reader.getInfo();
            // Example: recipient "Home" with part 2 gives the title "Home (2)"; part 0 gives
            // "Home".
            String title = part > 0 ? recipient + " (" + part + ")" : recipient;
            info.put("Title", title);
            info.put("Subject", recipient);
            info.put("Keywords", recipient);
            if (!TextUtils.isEmpty(preferences.myName))
                info.put("Author", preferences.myName);

            OutputStream os = DocumentFiles.openOutputStream2(context, file);
            PdfStamper stamper = new PdfStamper(reader, os);
            stamper.setMoreInfo(info);
            // Closing the stamper writes the new PDF to os, so it must come before os is closed.
            stamper.close();
            reader.close();
            os.close();
        } catch (Exception e) {
            // sneakyThrow throws by itself; the throw keyword only satisfies the compiler, and the
            // original exception reaches the caller unwrapped.
            throw sneakyThrow(e);
        }
    }

    /**
     * Adds the PDF password when one is set, then asks the media scanner to pick the file up.
     */
    public static void update(Context context, DocumentFile file, PreferencesHelper preferences) {
        app.security.FileIndexer.addPassword(context, file, preferences);

        File f = DocumentFiles.getFileFromDocument(context, file);
        // No scan is requested when the document has no backing File.
        if (f != null)
            context.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(f)));
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
