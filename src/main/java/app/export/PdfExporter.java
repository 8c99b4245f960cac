/*
 * Produces PDF files by letting HtmlExporter render each page into an intermediate .html file,
 * then converting that file with PdfConverter at 72 dpi with the configured page size. The HTML
 * header and footer are turned off in the template, and the PDF page gets top and bottom margins
 * instead when they are enabled in preferences. After conversion the HTML file is deleted, and the
 * PDF is found by name, indexed through FileIndexer and returned. Any failure is logged and
 * rethrown unchecked, and cancel() signals both the shared cancelled flag and the converter's
 * CancellationSignal.
 */
package app.export;

import android.content.Context;
import android.content.Intent;
import android.os.CancellationSignal;
import android.print.PdfConverter;
import android.print.PrintAttributes;

import androidx.documentfile.provider.DocumentFile;

import ids.StringRes;

import com.weltenix.smsshare2.sharer.ShareOptions;
import com.weltenix.smsshare2.util.AppLog;
import com.weltenix.smsshare2.util.FileUtils2;
import com.weltenix.smsshare2.util.PreferencesHelper;
import com.x5.template.Chunk;

import indexing.FileIndexer;

import org.jetbrains.annotations.NotNull;

public class PdfExporter extends HtmlExporter {

    /**
     * One signal, made in the constructor, is handed to the converter for every page this instance
     * converts.
     */
    private CancellationSignal cancellationSignal;

    public PdfExporter(boolean saveAttachmentFiles) {
        super(saveAttachmentFiles);
        cancellationSignal = new CancellationSignal();
    }

    private void indexFile(Context context, DocumentFile file, String recipient, PreferencesHelper config) {
        FileIndexer indexer = new FileIndexer();
        indexer.index(context, file, recipient, 0, config);
    }

    @Override
    public void cancel() {
        super.cancel();

        if (cancellationSignal != null) {
            cancellationSignal.cancel();
        }
    }

    @Override
    public ShareOptions prepareOptions(Context context, String fileName, ShareOptions options) {
        ShareOptions shareOptions = new ShareOptions();
        shareOptions.extras.putString(Intent.EXTRA_SUBJECT, fileName);
        shareOptions.extras.putString(Intent.EXTRA_TEXT, fileName + "\n\n" + context.getString(StringRes.shareFooter));
        return shareOptions;
    }

    /**
     * Runs after the standard values are set, so these false values replace the configured header
     * and footer flags.
     */
    @Override
    protected void applyTemplateOptions(Chunk chunk) {
        super.applyTemplateOptions(chunk);
        chunk.set("showHeader", false);
        chunk.set("showFooter", false);
    }

    @NotNull
    @Override
    protected DocumentFile writeRenderedFile(Context context, DocumentFile rootFolder, String baseName, String recipient, Chunk chunk, ProgressCallback callback) {
        try {
            // The HTML is written under the same base name with an .html extension, so it does not
            // collide with the PDF name.
            DocumentFile file = super.writeRenderedFile(context, rootFolder,
                    FileUtils2.getFileNameWithoutExtension(baseName) + ".html", recipient, chunk,
                    callback);

            PreferencesHelper config = preferences;

            PdfConverter converter = PdfConverter.getInstance();
            converter.setCancellationSignal(cancellationSignal);

            // 13/72 of 2000 truncates to 361; it is used only for a header or footer that
            // preferences enable.
            int margins = (int) ((13f / 72) * 2000);
            int marginFooter = 0;
            int marginHeader = 0;

            if (config.shouldShowFooter()) {
                marginFooter = margins;
            }

            if (!config.hideHeader) {
                marginHeader = margins;
            }

            // Page size in pixels is treated as points, 72 per inch, and converted to mils, so a
            // width of 612 gives 8500.
            converter.setPdfPrintAttrs(new PrintAttributes.Builder()
                    .setMediaSize(new PrintAttributes.MediaSize("Media_SIZE", "Media_SIZE",
                            (int) (config.pageWidth / 72f * 1000),
                            (int) (config.pageHeight / 72f * 1000)))
                    .setResolution(new PrintAttributes.Resolution("RESOLUTION_ID", "RESOLUTION_ID", 72, 72))
                    .setMinMargins(new PrintAttributes.Margins(0, marginHeader, 0, marginFooter))
                    .build());

            // Conversion progress arrives as 0 to 100 and goes through the same mapping as the
            // HTML write, so 50 becomes 0.8 + 0.2*0.5 = 0.9.
            converter.convert(context, file, rootFolder, baseName, progress -> callback.onProgress(progress / 100f));

            // The intermediate HTML is removed before the PDF is looked up; if no file named
            // baseName exists, the exception below is logged and rethrown.
            file.delete();
            file = rootFolder.findFile(baseName);

            if (file == null) {
                throw new Exception("file not created");
            }

            indexFile(context, file, recipient, config);
            FileIndexer.update(context, file, config);

            return file;
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.logError("file not created");
            throw sneakyThrow(e);
        }
    }

    @Override
    protected String getFileExtension() {
        return "pdf";
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
