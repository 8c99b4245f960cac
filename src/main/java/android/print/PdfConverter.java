/*
 * Converts an HTML document to a PDF with real text: jsoup parses the file, and iText writes pages
 * sized from the print attributes. convert opens the PDF, then passes each top-level body node to
 * the inner Writer, which buffers inline text and adds one Paragraph at each block boundary or
 * image. The singleton shares its cancellation signal and print attributes with every caller, and
 * both must be set before convert runs. Cancellation is checked between nodes. A cancelled or
 * failed run deletes the output file, and the original exception is rethrown unchecked.
 */
package android.print;

import android.content.Context;
import android.os.CancellationSignal;
import android.text.TextUtils;
import android.util.Base64;

import androidx.documentfile.provider.DocumentFile;

import app.document.DocumentFiles;

import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfWriter;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Prints an HTML file to a PDF with real text, so the result can be searched and copied. The page
 * size and the margins come from the print attributes (mils, 1000 per inch). Each block of the
 * page (div, p, heading, table row, list item) becomes a paragraph; images given inline as data
 * URIs or as files next to the page are scaled down to fit the text column. The page's own
 * embedded font (an @font-face data URI) is used when it has one, so non-Latin text keeps its
 * glyphs.
 */
public class PdfConverter {

    /**
     * progress runs from 0 to 100.
     */
    public interface ProgressListener {
        /**
         * Called after each top-level node with n*100/total, and once more with 100 on completion.
         */
        void onProgress(int progress);
    }

    /**
     * These tags end the current paragraph before and after their content. td and th are not in
     * the set: they add a space instead, so a table row becomes one paragraph.
     */
    private static final Set<String> BLOCKS = new HashSet<>(Arrays.asList(
            "div", "p", "h1", "h2", "h3", "h4", "h5", "h6", "tr", "li", "table", "ul", "ol",
            "section", "header", "footer", "article", "blockquote", "pre", "hr"));
    /**
     * Captures the base64 payload of a data: font URL. The character class stops at the closing
     * quote or parenthesis.
     */
    private static final Pattern FONT_DATA = Pattern.compile("url\\(['\"]?data:font/[^;]*;base64,([A-Za-z0-9+/=]+)");

    private static PdfConverter instance;

    private CancellationSignal cancellationSignal;
    private PrintAttributes printAttributes;

    /**
     * Every caller gets the same object, so the setters affect each later convert.
     */
    public static synchronized PdfConverter getInstance() {
        if (instance == null)
            instance = new PdfConverter();
        return instance;
    }

    public void setCancellationSignal(CancellationSignal cancellationSignal) {
        this.cancellationSignal = cancellationSignal;
    }

    public void setPdfPrintAttrs(PrintAttributes printAttributes) {
        this.printAttributes = printAttributes;
    }

    /**
     * Writes outName in outDir. Runs on the calling thread. When cancelled, the partial file is
     * deleted. Checked exceptions are rethrown unchecked.
     */
    public void convert(Context context, DocumentFile htmlFile, DocumentFile outDir, String outName, ProgressListener listener) {
        OutputStream os = null;
        Document document = null;
        try {
            InputStream is = DocumentFiles.openInputStream2(context, htmlFile);
            org.jsoup.nodes.Document html = Jsoup.parse(is, "UTF-8", "");
            is.close();

            File baseDir = null;
            // baseDir stays null when the document has no file path, and relative image sources
            // are then skipped.
            File htmlPath = DocumentFiles.getFileFromDocument(context, htmlFile);
            if (htmlPath != null)
                baseDir = htmlPath.getParentFile();

            PrintAttributes.MediaSize mediaSize = printAttributes != null ? printAttributes.getMediaSize() : null;
            if (mediaSize == null)
                mediaSize = PrintAttributes.MediaSize.ISO_A4;
            PrintAttributes.Margins margins = printAttributes != null ? printAttributes.getMinMargins() : null;
            if (margins == null)
                margins = PrintAttributes.Margins.NO_MARGINS;

            // A mil is 1/1000 inch and a point 1/72 inch, so an 8500-mil width gives 612 pt.
            Rectangle pageSize = new Rectangle(toPoints(mediaSize.getWidthMils()), toPoints(mediaSize.getHeightMils()));
            document = new Document(pageSize, toPoints(margins.getLeftMils()), toPoints(margins.getRightMils()),
                    toPoints(margins.getTopMils()), toPoints(margins.getBottomMils()));

            os = DocumentFiles.openOutputStreamForName(context, outDir, outName);
            PdfWriter.getInstance(document, os);
            // The title is set before open(), together with the rest of the document metadata.
            if (!TextUtils.isEmpty(html.title()))
                document.addTitle(html.title());
            document.open();

            // The column is the page minus its margins, and images are scaled to fit it.
            Writer writer = new Writer(document, createFont(html), baseDir,
                    pageSize.getWidth() - document.leftMargin() - document.rightMargin(),
                    pageSize.getHeight() - document.topMargin() - document.bottomMargin());

            List<Node> nodes = new ArrayList<>(html.body().childNodes());
            int n = 0;
            for (Node node : nodes) {
                if (isCancelled())
                    break;
                writer.write(node);
                n++;
                if (listener != null)
                    listener.onProgress(n * 100 / nodes.size());
            }
            writer.flush();
            if (!writer.wroteAny)
                document.add(new Paragraph(" "));

            document.close();
            // Setting these to null keeps the catch block from closing them a second time.
            document = null;
            os.close();
            os = null;

            // The check comes after closing, so a cancelled run removes the finished file instead
            // of leaving a partial PDF.
            if (isCancelled()) {
                DocumentFiles.deleteChild(outDir, outName);
            } else if (listener != null) {
                listener.onProgress(100);
            }
        } catch (Exception e) {
            // Errors while closing are ignored, so the original exception is the one rethrown
            // after the output is deleted.
            try {
                if (document != null && document.isOpen())
                    document.close();
            } catch (Exception ignored) {
            }
            try {
                if (os != null)
                    os.close();
            } catch (Exception ignored) {
            }
            DocumentFiles.deleteChild(outDir, outName);
            throw sneakyThrow(e);
        }
    }

    private boolean isCancelled() {
        return cancellationSignal != null && cancellationSignal.isCanceled();
    }

    private static float toPoints(int mils) {
        return mils * 72f / 1000f;
    }

    /**
     * The first @font-face data URI of the page's style sheets, else Helvetica.
     */
    private static Font createFont(org.jsoup.nodes.Document html) {
        for (org.jsoup.nodes.Element style : html.select("style")) {
            Matcher m = FONT_DATA.matcher(style.data());
            if (m.find()) {
                try {
                    byte[] data = Base64.decode(m.group(1), Base64.DEFAULT);
                    // IDENTITY_H encoding lets iText use any glyph in the embedded font. If
                    // decoding fails, the loop tries the next style element.
                    BaseFont baseFont = BaseFont.createFont("page-font.ttf", BaseFont.IDENTITY_H, BaseFont.EMBEDDED, false, data, null);
                    return new Font(baseFont, 11);
                } catch (Exception ignored) {
                    // an unreadable font leaves the default
                }
            }
        }
        return new Font(Font.FontFamily.HELVETICA, 11);
    }

    /**
     * Collects inline text into the current paragraph and starts a new one at each block.
     */
    private class Writer {
        final Document document;
        final Font font;
        final File baseDir;
        final float columnWidth;
        final float columnHeight;
        /**
         * Pending inline text of the current paragraph. wroteAny records whether any paragraph or
         * image was added.
         */
        StringBuilder text = new StringBuilder();
        boolean wroteAny;

        Writer(Document document, Font font, File baseDir, float columnWidth, float columnHeight) {
            this.document = document;
            this.font = font;
            this.baseDir = baseDir;
            this.columnWidth = columnWidth;
            this.columnHeight = columnHeight;
        }

        void write(Node node) throws Exception {
            if (node instanceof TextNode) {
                text(((TextNode) node).text());
                return;
            }
            if (!(node instanceof org.jsoup.nodes.Element))
                return;
            org.jsoup.nodes.Element element = (org.jsoup.nodes.Element) node;
            String tag = element.tagName();
            if (tag.equals("style") || tag.equals("script") || tag.equals("head"))
                return;
            if (tag.equals("br")) {
                // The newline stays inside the paragraph, because flush trims only the ends.
                text.append('\n');
                return;
            }
            if (tag.equals("img")) {
                flush();
                image(element.attr("src"));
                return;
            }
            boolean block = BLOCKS.contains(tag);
            if (block)
                flush();
            // Children are walked depth first, and cancellation is checked before each one.
            for (Node child : new ArrayList<>(element.childNodes())) {
                if (isCancelled())
                    return;
                write(child);
            }
            if (block)
                flush();
            else if (tag.equals("td") || tag.equals("th"))
                text.append(' ');
        }

        void text(String s) {
            // Whitespace-only text becomes a single space, and only after other text, so "x", "\n
            // ", "y" gives "x y". An empty string adds nothing.
            if (!TextUtils.isEmpty(s.trim()))
                text.append(s);
            else if (text.length() > 0 && !s.isEmpty())
                text.append(' ');
        }

        void flush() throws Exception {
            String s = text.toString().trim();
            // The buffer is replaced even when empty, so each call starts a new paragraph.
            text = new StringBuilder();
            if (s.isEmpty())
                return;
            Paragraph paragraph = new Paragraph(s, font);
            paragraph.setSpacingAfter(4);
            document.add(paragraph);
            wroteAny = true;
        }

        void image(String src) throws Exception {
            byte[] data = null;
            if (src.startsWith("data:")) {
                int comma = src.indexOf(',');
                // Only the ;base64 form of a data URI is decoded. Other sources are read as paths
                // relative to the HTML file's folder. A source containing ':', such as http:, is
                // skipped.
                if (comma > 0 && src.substring(0, comma).endsWith(";base64"))
                    data = Base64.decode(src.substring(comma + 1), Base64.DEFAULT);
            } else if (baseDir != null && !TextUtils.isEmpty(src) && !src.contains(":")) {
                File f = new File(baseDir, src);
                if (f.isFile())
                    data = Files.readAllBytes(f.toPath());
            }
            if (data == null)
                return;
            Image image;
            try {
                image = Image.getInstance(data);
            } catch (Exception e) {
                // not an image format the PDF can hold
                return;
            }
            if (image.getWidth() > columnWidth || image.getHeight() > columnHeight)
                image.scaleToFit(columnWidth, columnHeight);
            image.setAlignment(Element.ALIGN_CENTER);
            document.add(image);
            wroteAny = true;
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at run time, so the checked exception is thrown unchanged. The return
        // type lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
