/*
 * Password-protects an exported PDF with iText, rewriting the same document through the app's
 * DocumentFiles helpers.
 */
package app.security;

import android.content.Context;
import android.text.TextUtils;

import androidx.documentfile.provider.DocumentFile;

import app.document.DocumentFiles;

import com.weltenix.smsshare2.util.PreferencesHelper;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Protects an exported PDF with the pdfPassword setting.
 */
public class FileIndexer {

    /**
     * Rewrites the file in place, AES-128 encrypted: pdfPassword opens it, and printing and copying
     * stay allowed. Nothing is done when no password is set. The whole document is read before
     * the file is opened for writing. Checked exceptions are rethrown unchecked.
     */
    public static void addPassword(Context context, DocumentFile file, PreferencesHelper preferences) {
        // A null file or an empty password leaves the document untouched.
        if (file == null || TextUtils.isEmpty(preferences.pdfPassword))
            return;

        try {
            InputStream is = DocumentFiles.openInputStream2(context, file);
            PdfReader reader = new PdfReader(is);
            // The input is closed before the output is opened because both read and write the same
            // document.
            is.close();

            // The same UTF-8 bytes become both the user and the owner password, so the one
            // pdfPassword opens the file and also carries owner rights.
            byte[] password = preferences.pdfPassword.getBytes(StandardCharsets.UTF_8);
            OutputStream os = DocumentFiles.openOutputStream2(context, file);
            PdfStamper stamper = new PdfStamper(reader, os);
            stamper.setEncryption(password, password, PdfWriter.ALLOW_PRINTING | PdfWriter.ALLOW_COPY,
                    PdfWriter.ENCRYPTION_AES_128);
            // Closing the stamper writes the encrypted document, so it must come before the output
            // stream is closed.
            stamper.close();
            reader.close();
            os.close();
        } catch (Exception e) {
            // sneakyThrow never returns; writing throw before it only lets the method compile
            // without a return.
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so the original exception, checked or not, propagates
        // unchanged and undeclared.
        throw (T) thrown;
    }
}
