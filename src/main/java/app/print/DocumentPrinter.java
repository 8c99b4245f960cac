/*
 * Sends a stored document to the system print service and picks the route by file extension. CSV
 * exports are parsed and filled into an HTML template, which an off-screen WebView renders and
 * prints once the page has loaded. Text and HTML files go through a WebView the same way, images
 * go through PrintHelper, and PDFs are copied unchanged by DocumentPrintAdapter. Results come back
 * through PrintJobCallback: the WebView routes pass a real job, and the image and PDF routes pass
 * null.
 */
package app.print;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.RequiresApi;
import androidx.documentfile.provider.DocumentFile;
import androidx.print.PrintHelper;

import app.document.DocumentFiles;
import app.ids.IdGroupThree;

import com.weltenix.smsshare2.util.AppLog;
import com.weltenix.smsshare2.util.FileUtils2;
import com.weltenix.smsshare2.util.PreferencesHelper;
import com.opencsv.CSVReader;
import com.x5.template.Chunk;
import com.x5.template.Theme;
import com.x5.template.providers.AndroidTemplates;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

public class DocumentPrinter {

    /**
     * Removes one pair of surrounding double quotes, so "\"Total\"" becomes Total; null, empty
     * text, a lone quote, or text quoted on one side only is returned as given.
     */
    private static String stripQuotes(String x) {
        if (!TextUtils.isEmpty(x)) {
            if (x.length() > 1) {
                if (x.startsWith("\"") && x.endsWith("\"")) {
                    return x.substring(1, x.length() - 1);
                }
            }
        }
        return x;
    }

    /**
     * Whether printDocument handles the file's extension.
     */
    public static boolean canPrint(DocumentFile file) {
        // Keep this list in step with the cases in printDocument's switch.
        return Arrays.asList("csv", "txt", "html", "htm", "jpg", "png", "jpeg", "webp", "pdf").contains(FileUtils2.getExtension(file));
    }

    @SneakyThrows
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static void printDocument(Context context, DocumentFile file, PrintJobCallback callback) {
        // An extension with no case matches nothing, so nothing is printed and the callback is
        // never called; @SneakyThrows lets the routes' checked exceptions escape undeclared.
        switch (FileUtils2.getExtension(file)) {
            case "csv":
                printCsv(context, file, callback);
                break;
            case "txt":
            case "html":
            case "htm":
                printHtml(context, file, callback);
                break;
            case "jpg":
            case "png":
            case "jpeg":
            case "webp":
                printImage(context, file, callback);
                break;
            case "pdf":
                // While a PDF password is set in preferences, the PDF is not printed and a
                // localized error is thrown to the caller instead.
                String pdfPassword = PreferencesHelper.getInstance().pdfPassword;
                if (TextUtils.isEmpty(pdfPassword)) {
                    printPdf(context, file, callback);
                } else {
                    throw new Exception(context.getString(IdGroupThree.pdfPasswordPrintError));
                }
                break;
        }
    }

    @SneakyThrows
    private static void printCsv(Context context, final DocumentFile file, final PrintJobCallback callback) {
        String csv = FileUtils2.readDocumentText(context, file);
        // the export starts with a byte-order mark, which would keep the title's quotes
        if (csv.startsWith("\uFEFF")) csv = csv.substring(1);
        // Read record by record: a quoted line break stays inside its field.
        List<String[]> lines = new CSVReader(new StringReader(csv)).readAll();
        // The export writes the title only without Hide header and the sign line only with the
        // footer, by the same settings.
        PreferencesHelper preferences = PreferencesHelper.getInstance();
        // With Hide header off and the footer on, headerRow is 1 and signLines is 1: record 0 is
        // the title, record 1 holds the column names, and the last record is the sign line.
        int headerRow = preferences.hideHeader ? 0 : 1;
        int signLines = preferences.shouldShowFooter() ? 1 : 0;
        // The minimum: the written title, headers and signature with no rows.
        int minimum = headerRow + 1 + signLines;
        if (lines.size() < minimum) {
            throw new IOException("CSV has less then " + minimum + " lines");
        }

        // "html_csv_print#page" names the page part of the html_csv_print template, which receives
        // pageTitle, headers, rows and sign.
        AndroidTemplates templates = new AndroidTemplates(context, "html");
        Theme theme = new Theme(templates);
        Chunk page = theme.makeChunk("html_csv_print#page");
        // With the header hidden there is no title record, so the title is left empty rather than
        // read from the column names.
        page.set("pageTitle", headerRow == 0 ? "" : stripQuotes(lines.get(0)[0]));

        String[] headers = lines.get(headerRow);
        // Each header becomes a map with a "text" key, the shape the template iterates over;
        // header names are unquoted, but data cells below are passed exactly as parsed.
        List headersChunk = new ArrayList();
        for (String header : headers) {
            Map headerChunk = new HashMap();
            headerChunk.put("text", stripQuotes(header));
            headersChunk.add(headerChunk);
        }
        page.set("headers", headersChunk);

        List rows = new ArrayList();
        // For a 6-record file in the case above, data rows are records 2 to 4; the bounds exclude
        // the title, the column names and the sign line.
        for (int i = headerRow + 1; i < lines.size() - signLines; i++) {
            String[] row = lines.get(i);
            List cols = new ArrayList();
            for (String col : row) {
                Map colChunk = new HashMap();
                colChunk.put("text", col);
                cols.add(colChunk);
            }
            Map rowChunk = new HashMap();
            rowChunk.put("cols", cols);
            rows.add(rowChunk);
        }
        page.set("rows", rows);
        // Only the first field of the last record becomes the sign line.
        page.set("sign", signLines == 0 ? "" : stripQuotes(lines.get(lines.size() - 1)[0]));

        // The WebView is never shown; it only renders the page so that its print adapter can
        // produce pages.
        final WebView webView = new WebView(context);
        webView.setWebViewClient(new WebViewClient() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onPageFinished(WebView view, String url) {
                PrintManager printManager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);
                String jobName = file.getName();
                PrintAttributes attributes = new PrintAttributes.Builder().build();
                PrintJob printJob = printManager.print(jobName,
                        webView.createPrintDocumentAdapter(jobName), attributes);
                callback.onPrintJobCreated(printJob);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false keeps any navigation inside this WebView.
                return false;
            }
        });
        webView.loadDataWithBaseURL("", page.toString(), "text/html", "UTF-8", "");
    }

    @SneakyThrows
    public static void printHtml(Context context, DocumentFile file, final PrintJobCallback callback) {
        final WebView webView = new WebView(context);
        webView.setWebViewClient(new WebViewClient() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onPageFinished(WebView view, String url) {
                PrintManager printManager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);
                String jobName = file.getName();
                PrintDocumentAdapter adapter = webView.createPrintDocumentAdapter(jobName);
                try {
                    final PrintJob printJob = printManager.print(jobName, adapter,
                            new PrintAttributes.Builder().build());
                    callback.onPrintJobCreated(printJob);
                } catch (Exception e) {
                    AppLog.logException(e);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });
        String html = FileUtils2.readDocumentText(context, file);
        // File access plus a base URL equal to the document URI up to its last slash lets relative
        // links, such as images, resolve beside the file; for ".../docs/report.html" the base is
        // ".../docs/".
        webView.getSettings().setAllowFileAccess(true);
        String fileUri = file.getUri().toString();
        String baseUri = fileUri.substring(0, fileUri.lastIndexOf("/") + 1);
        // Text files load as text/plain, so markup characters in them show literally.
        String mimeType = "txt".equals(FileUtils2.getExtension(file)) ? "text/plain" : "text/html";
        webView.loadDataWithBaseURL(baseUri, html, mimeType, "utf-8", null);
    }

    /**
     * PrintHelper runs its own job, so the callback always gets null, even when the bitmap cannot
     * be decoded and nothing is printed.
     */
    private static void printImage(Context context, DocumentFile file, PrintJobCallback callback) {
        Bitmap bitmap = DocumentFiles.decodeBitmap(context, file);
        if (bitmap != null) {
            PrintHelper printHelper = new PrintHelper(context);
            printHelper.setScaleMode(PrintHelper.SCALE_MODE_FIT);
            printHelper.printBitmap(file.getName(), bitmap);
        }
        callback.onPrintJobCreated(null);
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private static void printPdf(Context context, DocumentFile file, final PrintJobCallback callback) {
        PrintManager printManager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);
        String jobName = file.getName();
        printManager.print(jobName, new DocumentPrintAdapter(context, file, jobName,
                new DocumentPrintAdapter.WriteCompleteListener() {
                    @Override
                    public void onWriteComplete() {
                        callback.onPrintJobCreated(null);
                    }
                }), new PrintAttributes.Builder().build());
    }
}
