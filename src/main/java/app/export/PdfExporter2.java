/*
 * Renders a conversation's messages into one or more PDF files. Each message and each day header
 * is drawn with an Android view, turned into a bitmap, converted to an iText image with an alpha
 * mask, and added to an iText Document; a page event paints the page background and counts pages.
 * Once every file is written, each one is reopened and stamped with a header, an optional footer
 * and a first-page message count, and page numbers run on across split files. A password may then
 * be added. The fields hold per-export state, so setPreferences must be called before
 * exportMessages, and cancel() sets a flag that the message loop checks.
 */
package app.export;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.documentfile.provider.DocumentFile;

import com.weltenix.smsshare2.App;
import com.weltenix.smsshare2.sharer.ShareOptions;
import com.weltenix.smsshare2.smsdb.entities.Attachment;
import com.weltenix.smsshare2.smsdb.entities.ContactGroup;
import com.weltenix.smsshare2.smsdb.entities.Message;
import com.weltenix.smsshare2.util.AppLog;
import com.weltenix.smsshare2.util.BitmapUtils;
import com.weltenix.smsshare2.util.FileUtils2;
import com.weltenix.smsshare2.util.PreferencesHelper;
import com.weltenix.smsshare2.util.SmsShareUtils;
import com.weltenix.smsshare2.widgets.DateHeaderView;
import com.weltenix.smsshare2.widgets.MessageView;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfPage;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.RandomAccessFileOrArray;
import com.itextpdf.text.io.RandomAccessSourceFactory;

import app.ids.IdGroupThree;
import app.security.FileIndexer;
import app.sharing.Exporter;
import app.sharing.ProgressListener;
import app.sharing.ShareTask;
import app.document.DocumentFiles;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Stack;

public class PdfExporter2 implements ShareTask {

    private Context context;
    private PreferencesHelper preferences;
    /**
     * Filled by createPdfFile (the attachments folder and saved attachments) and by exportMessages
     * (the finished PDFs); it is not cleared at the start of an export, only on failure paths.
     */
    private List<DocumentFile> filesToShare = new ArrayList<>();
    private List<PdfPage> pages;
    /**
     * Set by cancel() and reset by exportMessages; it is read before each message and after each
     * file, so a message or header pass already underway still runs to its end.
     */
    private boolean cancelled;
    private ProgressListener progressCallback;
    /**
     * Counts messages, not pages, across every split file of one export, so the progress it feeds
     * runs from 0 toward 1 over the whole export.
     */
    private int pageIndex;
    /**
     * Reset to 0 by exportMessages and raised once per finished page in
     * PageBackgroundHelper.onEndPage; when headers are stamped it holds the page total of all
     * files, used as the "of N" in numbered headers.
     */
    private int pageNumber;
    /**
     * When true, attachments are saved into a sibling folder next to the PDF and that folder is
     * added to the shared files.
     */
    private final boolean keepFiles;

    public PdfExporter2(boolean keepFiles) {
        this.keepFiles = keepFiles;
    }

    /**
     * Returns one or more images for a message: the first fits maxHeight2, or a full page when
     * maxHeight2 is not positive, and any continuation comes from recursive calls on the text and
     * attachments that were split off. Height limits arrive in PDF points and are scaled by
     * scaleRatio (the display density) into view pixels.
     */
    private List<Image> getMessageImages(Context context, Message message, float scaleRatio, Float maxHeight, float maxHeight2, int outputType, float top, float bottom) {
        List<Image> result = new ArrayList<>();

        MessageView messageView = new MessageView(context, preferences);
        messageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        messageView.setImageMaxWidth(outputType);
        messageView.setMessage(message);
        messageView.setExportMode(true);
        messageView.bindMessage();

        int originalTextLength = 0;
        if (message.text != null)
            originalTextLength = message.text.length();

        int originalAttachmentCount = 0;
        if (message.attachments != null)
            originalAttachmentCount = message.attachments.size();

        // The view is laid out at device pixels for the target width in points; e.g. outputType
        // 535 at density 2.625 gives 1404 px.
        int widthPx = (int) (outputType * scaleRatio);
        int widthSpec = View.MeasureSpec.makeMeasureSpec(widthPx, View.MeasureSpec.EXACTLY);
        // A height spec of 0 is UNSPECIFIED mode, so the view takes whatever height its content
        // needs.
        messageView.measure(widthSpec, 0);
        messageView.layout(0, 0, messageView.getMeasuredWidth(), messageView.getMeasuredHeight());

        // With no room left on the current page, the limit is a full page minus 20, the header
        // padding and the footer padding; e.g. page 842, top 15, bottom 15 at density 2 gives
        // (842-20-15-15)*2 = 1584 px.
        final int maxHeightPx;
        if (maxHeight2 > 0)
            maxHeightPx = Math.round(maxHeight2 * scaleRatio);
        else
            maxHeightPx = Math.round((maxHeight - 20 - top - bottom) * scaleRatio);

        Stack<String> separatedTexts = new Stack<>();
        List<Attachment> separatedAttachments = new ArrayList<>();
        if (messageView.getHeight() > maxHeightPx) {
            Message msg = message.clone();
            boolean overflow = false;
            // Shrinks a clone step by step, re-measuring each time, until it fits or nothing more
            // can be removed; the original message object stays untouched.
            while (messageView.getHeight() > maxHeightPx && !overflow) {
                // Each step cuts off at most the last word or the last 20 characters; the removed
                // tail is pushed so the pieces can be rejoined in order.
                String[] sep = splitText(msg.text, 20);
                if (sep != null) {
                    msg.text = sep[0];
                    separatedTexts.push(sep[1]);
                } else {
                    // One attachment is always kept on the current piece; extra ones move, last
                    // first, to the continuation.
                    if (msg.attachments != null && msg.attachments.size() > 1) {
                        Attachment a = msg.attachments.get(msg.attachments.size() - 1);
                        msg.attachments.remove(msg.attachments.size() - 1);
                        separatedAttachments.add(a);
                    } else {
                        // With no text left to split and at most one attachment, the loop stops
                        // and the oversized image is used as it stands.
                        overflow = true;
                    }
                }
                // The link is dropped from the trimmed copy before each re-bind.
                msg.link = null;
                messageView.setMessage(msg);
                messageView.bindMessage();

                messageView.measure(widthSpec, 0);
                messageView.layout(0, 0, messageView.getMeasuredWidth(), messageView.getMeasuredHeight());
            }
        }

        // Without a background image the bitmap gets the page colour; otherwise it stays
        // transparent so the tiled background shows through the alpha mask.
        int color = preferences.backgroundImage == null ? preferences.backgroundColor : 0;
        Bitmap bmp = BitmapUtils.renderViewToBitmap(messageView, widthPx, 0, color);
        messageView.releaseImages();
        Image pdfImage = bitmapToImage(bmp);
        // Scales the bitmap back to outputType points wide and keeps its aspect ratio; a 1404x700
        // px bitmap becomes 535 x 266.75 points.
        pdfImage.scaleAbsolute(outputType, (float) bmp.getHeight() / (float) bmp.getWidth() * outputType);
        pdfImage.setAlignment(Image.MIDDLE);
        bmp.recycle();

        result.add(pdfImage);

        // Tails were pushed from the end backwards, so popping restores reading order: "a b c"
        // pushes " c" then " b", and popping yields " b c", trimmed to "b c".
        StringBuilder b = new StringBuilder();
        while (!separatedTexts.isEmpty())
            b.append(separatedTexts.pop());
        String remainingText = b.toString().trim();
        if (!TextUtils.isEmpty(remainingText) || !separatedAttachments.isEmpty()) {

            // The continuation keeps the message's other fields but drops the subject, so the
            // subject appears only on the first piece.
            Message msg2 = message.clone();
            msg2.subject = null;

            if (!TextUtils.isEmpty(remainingText))
                msg2.text = remainingText;
            else
                msg2.text = null;

            if (!separatedAttachments.isEmpty())
                msg2.attachments = separatedAttachments;
            else if (msg2.attachments != null)
                msg2.attachments.clear();

            int txtLen = remainingText == null ? 0 : remainingText.length();
            // If the remainder holds as much text and as many attachments as the original, nothing
            // was split off and recursion would never end, so it logs and returns only the first
            // image.
            if (txtLen == originalTextLength && separatedAttachments.size() == originalAttachmentCount) {
                String[] sep = splitText(message.text, 20);
                AppLog.logWarning("getMessageImages run forever: " + message.text);
                App.crashlytics.recordException(new Exception("getMessageImages run forever: " + message.text));
                if (sep == null) {
                    AppLog.logWarning("sep=null");
                } else {
                    AppLog.logWarning("sep[0]='" + sep[0] + "' sep[0]='" + sep[0] + "' remainingText='" + remainingText + "' originalTextLength=" + originalTextLength + " originalAttachmentCount=" + originalAttachmentCount);
                }
                return result;
            }

            // Passing -1 sizes the continuation for a whole fresh page.
            result.addAll(getMessageImages(context, msg2, scaleRatio, maxHeight, -1, outputType, top, bottom));
        }

        return result;
    }

    /**
     * Stamps every page of the reader through a PdfStamper writing to pdfOutputStream, closes
     * both, and returns the page count so the caller can offset the next file's numbering.
     */
    private int addHeaderFooter(Context context, String buildHeaderText2, Rectangle pageSize, int pageNumberStartValue,
                                int countIn, int countOut, PreferencesHelper preferences,
                                PdfReader pdfReader, OutputStream pdfOutputStream, PageProgressListener progressListener) throws Exception {
        int n = pdfReader.getNumberOfPages();
        PdfStamper stamp = new PdfStamper(pdfReader, pdfOutputStream);
        float textSize = getFontSize(preferences);
        Font font = new Font(Font.FontFamily.UNDEFINED, textSize, -1, toBaseColor(preferences.headerColor));
        String footerText = context.getString(IdGroupThree.footerText);
        Chunk chunkFooter = new Chunk(footerText, font);
        Paragraph footerParagraph = new Paragraph(chunkFooter);

        // iText pages are 1-based, so i is raised before use and runs from 1 to n.
        for (int i = 0; i < n; ) {
            i++;

            PdfContentByte pdfContentByte = stamp.getOverContent(i);

            Paragraph msgCountParagraph = null;
            // The in/out message count appears only on the first page of each file, drawn one text
            // line plus 3 points below the header.
            if (i == 1 && preferences.showMessagesCount) {
                String countMsg = context.getString(IdGroupThree.messagesCountFormat, countIn + countOut, countOut, countIn);
                Chunk chunkMsgCount = new Chunk(countMsg, font);
                msgCountParagraph = new Paragraph(chunkMsgCount);
            }

            Paragraph headerParagraph;
            Chunk headerChunk;
            if (preferences.pdfNumbering) {
                // The page shown is i plus the pages of earlier split files; with a 4-page first
                // file, page 1 of the second file reads 5, out of the export-wide total in
                // pageNumber.
                headerChunk = new Chunk(context.getString(IdGroupThree.numberedHeaderFormat, preferences.myDisplayName(), buildHeaderText2, i + pageNumberStartValue, pageNumber), font);
            } else {
                headerChunk = new Chunk(context.getString(IdGroupThree.headerFormat, preferences.myDisplayName(), buildHeaderText2), font);
            }
            headerParagraph = new Paragraph(headerChunk);


            if (preferences.shouldShowFooter()) {
                // Footer baseline sits textSize+3 points above the bottom edge and the header
                // textSize points below the top edge, inside the padding that createPdfFile
                // reserved.
                ColumnText.showTextAligned(pdfContentByte, Element.ALIGN_CENTER, footerParagraph, (pageSize.getWidth() / 2), (textSize + 3), 0);
            }

            if (!preferences.hideHeader) {
                ColumnText.showTextAligned(pdfContentByte, Element.ALIGN_CENTER, headerParagraph, (pageSize.getWidth() / 2), (pageSize.getHeight() - textSize), 0);
            }


            if (msgCountParagraph != null) {
                ColumnText.showTextAligned(pdfContentByte, Element.ALIGN_CENTER, msgCountParagraph, (pageSize.getWidth() / 2), (pageSize.getHeight() - (2 * textSize) - 3), 0);
            }

            if (progressListener != null)
                progressListener.onProgress((float) i / (float) n);
        }
        stamp.close();
        pdfReader.close();
        return n;
    }

    /**
     * Loads the whole PDF into memory, then overwrites the same document with the stamped output.
     * If loading runs out of memory it falls back to a temp-file path that reads from disk.
     */
    private int addHeaderFooterToFile(Context context, DocumentFile pdfFile, int countIn, int countOut, String buildHeaderText2, Rectangle pageSize, int pageNumberStartValue, PageProgressListener progressListener) throws Exception {
        PreferencesHelper preferences = this.preferences;
        PdfReader pdfReader;
        InputStream is = DocumentFiles.openInputStream2(context, pdfFile);
        try {
            // PdfReader given a stream reads all of it into memory, which is what lets the same
            // file be reopened for writing below.
            pdfReader = new PdfReader(is);
        } catch (OutOfMemoryError e) {
            try {
                if (is != null)
                    is.close();
            } catch (Exception ignored) {

            }
            System.gc();

            // The stream is closed and a collection requested before retrying through a renamed
            // copy.
            return addHeaderFooterViaTempFile(context, pdfFile, countIn, countOut, buildHeaderText2, pageSize, pageNumberStartValue, progressListener);
        }
        OutputStream os = DocumentFiles.openOutputStream2(this.context, pdfFile);
        int n = addHeaderFooter(context, buildHeaderText2, pageSize, pageNumberStartValue, countIn, countOut, preferences, pdfReader,os, progressListener);
        try {
            if (is != null)
                is.close();
        } catch (Exception ignored) {
        }
        return n;
    }

    /**
     * Renames the PDF to name.tmp, stamps from the renamed file into a new file under the original
     * name in the same folder, then deletes the .tmp copy; on any exception the .tmp copy is
     * deleted and the exception rethrown.
     */
    private int addHeaderFooterViaTempFile(Context context, DocumentFile pdfFile, int countIn, int countOut, String buildHeaderText2, Rectangle pageSize, int pageNumberStartValue, PageProgressListener progressListener) throws Exception {
        DocumentFile f = null;
        try {
            PreferencesHelper preferences = this.preferences;
            String name = pdfFile.getName();
            if (!pdfFile.renameTo(pdfFile.getName() + ".tmp"))
                throw new Exception("Could not rename " + name);
            // f is assigned only after a successful rename, so the catch deletes it only in that
            // case. The channel read requires openInputStream2 to return a FileInputStream; any
            // other stream fails the cast.
            f = pdfFile;
            // Read in part, through the file's channel, so the document is not loaded whole again.
            FileInputStream is = (FileInputStream) DocumentFiles.openInputStream2(context, f);
            PdfReader pdfReader = new PdfReader(new RandomAccessFileOrArray(new RandomAccessSourceFactory().createBestSource(is.getChannel())), null);
            // Output goes to a fresh file carrying the original name, since the source now sits
            // under the .tmp name.
            int n = addHeaderFooter(context, buildHeaderText2, pageSize, pageNumberStartValue, countIn, countOut, preferences, pdfReader, DocumentFiles.openOutputStreamForName(this.context, f.getParentFile(), name),progressListener);
            f.delete();
            return n;
        } catch (Exception e) {
            if (f != null)
                f.delete();
            throw e;
        }

    }

    /**
     * Receives a per-file fraction of stamped pages, from above 0 up to 1.
     */
    public interface PageProgressListener {
        void onProgress(float n);
    }

    /**
     * Writes one PDF of the given messages into folder under fileName and returns its
     * DocumentFile, or null when cancelled. A partial file is deleted on cancellation and on any
     * error, which is then rethrown.
     */
    private DocumentFile createPdfFile(Context context, ContactGroup cgroup, List<Message> messages, final DocumentFile folder, String fileName, int totalMsgCount) throws Exception {
        AppLog.logInfoForced("Start",false);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        float density = dm.density;

        pages = new ArrayList<>();
        PreferencesHelper preferences = this.preferences;

        Document pdfDoc = null;
        OutputStream outputStream = null;
        try {
            // Padding is one header line plus 3 points; textSize 100 gives 12 + 3 = 15 points.
            float padding = getFontSize(preferences) + 3;
            // leave room for the messages count line under the header
            float topPadding = preferences.showMessagesCount ? padding + padding : padding;

            // pageMargin is a percent per side: with margin 5 and width 595, 90% gives 535.5,
            // truncated to 535 points of content width.
            int margin = (100 - preferences.pageMargin * 2);
            float margins = ((float) margin / 100F);
            float pageMarginWidth = (float) (preferences.pageWidth * margins);
            int outputType = (int) pageMarginWidth;

            Rectangle pageSize = new Rectangle(preferences.pageWidth, preferences.pageHeight);
            // Left and right margins are 0; the side margins come from images narrower than the
            // page and centred with Image.MIDDLE.
            pdfDoc = new Document(pageSize, 0, 0, topPadding, padding);
            AppLog.logInfoForced("opening stream",false);
            // The output stream is opened with the stored context rather than the parameter.
            outputStream = DocumentFiles.openOutputStreamForName(this.context, folder, fileName);
            PdfWriter pdfWriter;
            Date lastDayDate = null;
            Date dayStartDate = null;
            DocumentFile attach_dir = null;
            pdfWriter = PdfWriter.getInstance(pdfDoc, outputStream);
            // Keeps images in the order added, so later content cannot jump ahead of an image that
            // waits for the next page.
            pdfWriter.setStrictImageSequence(true);
            // A new helper per file, so the background tile is decoded once per file.
            pdfWriter.setPageEvent(new PageBackgroundHelper());
            String headerText2 = cgroup.joinNumbers(true);
            String title = context.getString(IdGroupThree.headerFormat, preferences.myDisplayName(), headerText2);
            pdfDoc.addTitle(title);
            pdfDoc.addAuthor(context.getString(IdGroupThree.pdfAuthor));

            pdfDoc.addCreator(context.getString(IdGroupThree.pdfAuthor));


            pdfDoc.open();

            // add messages to PDF file
            Calendar cal = Calendar.getInstance();
            // For each message: stop if cancelled, optionally save attachments, insert a day
            // header when the day changes, then add the message's images.
            for (Message sms : messages) {
                if (cancelled) {
                    try {
                        pdfDoc.close();
                    } catch (Exception ignored) {

                    }
                    try {
                        outputStream.close();
                    } catch (Exception ignored) {

                    }
                    try {
                        DocumentFile written = folder.findFile(fileName);
                        if (written != null && written.exists())
                            written.delete();
                    } catch (Exception ignored) {

                    }
                    return null;
                }

                // add attachments
                if (keepFiles && sms.hasAttachments()) {
                    if (attach_dir == null) {
                        attach_dir = folder.createDirectory(Exporter.buildBaseName(context, cgroup, messages, folder, null, "Attachments"));
                        filesToShare.add(attach_dir);
                    }
                    filesToShare.addAll(sms.saveAttachments(attach_dir,preferences));
                }

                // add date header image
                if (!preferences.showDatesWithMessages && (lastDayDate == null || sms.date.after(lastDayDate) || sms.date.before(dayStartDate))) {
                    cal.setTime(sms.date);
                    cal.set(Calendar.HOUR_OF_DAY, 0);
                    cal.set(Calendar.MINUTE, 0);
                    cal.set(Calendar.SECOND, 0);
                    cal.set(Calendar.MILLISECOND, 0);
                    dayStartDate = cal.getTime();
                    cal.add(Calendar.DAY_OF_YEAR, 1);
                    lastDayDate = cal.getTime();
                    pdfDoc.add(getDateHeaderImage(context, sms.date, density, outputType));
                }

                // add message
                float availableHeight = pdfWriter.getVerticalPosition(false) - 20 - padding;

                // Under 60% of the page (505.2 points on an 842-point page) the current page is
                // not filled; chunks are sized for a full page instead.
                if (availableHeight < pageSize.getHeight() * .6f)
                    availableHeight = -1; // new page anyway

                List<Image> iList = getMessageImages(context, sms, density, pageSize.getHeight(), availableHeight, outputType, topPadding, padding);

                for (Image img : iList)
                    pdfDoc.add(img);

                if (progressCallback != null) {
                    // Progress is messages done over the export's total, so split files report one
                    // running figure.
                    float progress = (float) pageIndex / (float) totalMsgCount;
                    progressCallback.onProgress(progress);
                }
                pageIndex++;
            } // messages loop

            pdfDoc.close();
            outputStream.close();
            // A cancel during the last message is caught here, after the document has closed.
            if (cancelled) {
                try {
                    DocumentFiles.deleteChild(folder, fileName);
                } catch (Exception ignored) {

                }
                return null;
            }

            // Looked up again so the caller gets a DocumentFile for the written file.
            return folder.findFile(fileName);
        } catch (OutOfMemoryError e) {
            if(outputStream!=null)
            {
                try {outputStream.close();}
                catch (Exception ex)
                {
                    ex.printStackTrace();}

            }
            if(pdfDoc!=null)
            {
                try {pdfDoc.close();}
                catch (Exception ex)
                {
                    ex.printStackTrace();}

            }
            try {
                DocumentFiles.deleteChild(folder, fileName);
            } catch (Exception ignored) {

            }
            throw e;
        }
        catch (Exception e) {

            if(outputStream!=null)
            {
                try {
                    outputStream.close();
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();}
            }
            if(pdfDoc!=null)
            {
                try {pdfDoc.close();}
                catch (Exception ex)
                {
                    ex.printStackTrace();}
            }
            try {
                DocumentFiles.deleteChild(folder, fileName);
            } catch (Exception ignored) {

            }
            e.printStackTrace();

            // Adds the file name to the rethrown exception as a suppressed entry.
            try {
                e.addSuppressed(new Exception("createPDFFile " + fileName));
            } catch (Exception ignored) {

            }
            throw e;
        }
    }

    /**
     * Keeps only the RGB channels; alpha is dropped.
     */
    private BaseColor toBaseColor(int color) {
        return new BaseColor(Color.red(color), Color.green(color), Color.blue(color));
    }


    /**
     * Renders a day header the same way as messages, at density-scaled width, and scales it back
     * to outputType points.
     */
    private Image getDateHeaderImage(Context context, Date date, float scaleRatio, int outputType) {
        DateHeaderView dateHeaderView = new DateHeaderView(context, preferences);
        dateHeaderView.setExportMode(true);
        dateHeaderView.setDate(date);
        SmsShareUtils.runOnMainThread(dateHeaderView::refresh, true);
        int color = preferences.backgroundImage == null ? preferences.backgroundColor : 0;
        Bitmap bmp = BitmapUtils.renderViewToBitmap(dateHeaderView, (int) (outputType * scaleRatio), 0, color);
        Image img = bitmapToImage(bmp);
        img.scaleAbsolute(outputType, (float) bmp.getHeight() / (float) bmp.getWidth() * outputType);
        img.setAlignment(Image.MIDDLE);
        bmp.recycle();
        return img;
    }


    /**
     * textSize is a percent of 12 points; 150 gives 18.
     */
    private static float getFontSize(PreferencesHelper preferences) {
        return (preferences.textSize / 100f) * 12;
    }


    /**
     * Splits a bitmap into an 8-bit RGB image and an 8-bit soft mask built from the alpha channel,
     * because iText images built from raw bytes here take colour and alpha separately.
     */
    private Image bitmapToImage(Bitmap bmp) {
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        int[] pixels = new int[width * height];
        // Non-ARGB_8888 bitmaps are first drawn onto an ARGB_8888 copy through an identity
        // ColorMatrix so getPixels yields full ARGB values.
        if (bmp.getConfig() != Bitmap.Config.ARGB_8888) {
            Bitmap temp = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(temp);
            ColorMatrix colorMatrix = new ColorMatrix();//Create a new ColorMatrix object
            ColorMatrixColorFilter f = new ColorMatrixColorFilter(colorMatrix);
            Paint paint = new Paint();
            paint.setColorFilter(f); //Specify a color filter for this paint
            canvas.drawBitmap(bmp, 0, 0, paint);
            temp.getPixels(pixels, 0, width, 0, 0, width, height);
            temp.recycle();
        } else {
            bmp.getPixels(pixels, 0, width, 0, 0, width, height);
        }
        // Memory grows with area: a 1404x700 bitmap has 982,800 pixels, so about 3.9 MB of ints,
        // 2.9 MB of RGB and 1 MB of alpha.
        byte[] rgb = new byte[pixels.length * 3];
        byte[] a = new byte[pixels.length];

        int[] color = null;

        for (int i = 0; i < pixels.length; i++) {
            int argb = pixels[i];
            int red = Color.red(argb);
            int green = Color.green(argb);
            int blue = Color.blue(argb);
            // The first fully transparent pixel's RGB becomes a colour key with equal low and high
            // bounds per channel; later transparent pixels do not change it.
            if (color == null && Color.alpha(argb) == 0) {
                color = new int[6];
                color[0] = (argb & 0xffffff) >> 16 & 0xff;
                color[1] = color[0];
                color[2] = (argb & 0xffffff) >> 8 & 0xff;
                color[3] = color[2];
                color[4] = argb & 0xffffff & 0xff;
                color[5] = color[4];
            }
            a[i] = (byte) Color.alpha(argb);
            rgb[i * 3] = (byte) red;
            rgb[i * 3 + 1] = (byte) green;
            rgb[i * 3 + 2] = (byte) blue;
        }

        try {
            Image result = Image.getInstance(width, height, 3, 8, rgb, color);
            Image mask = Image.getInstance(width, height, 1, 8, a);
            // The alpha image becomes a soft mask, so partial transparency survives.
            mask.makeMask();
            result.setImageMask(mask);
            return result;
        } catch (Exception e) {
            Log.e("smsshare", Log.getStackTraceString(e));
            return null;
        }
    }

    /**
     * Splits text into a head and a tail for getMessageImages, or returns null when the text is
     * null or blank. The cut point is taken through maxOf from the last space, the point
     * maxLengthToSplit characters before the end, and 0; with length 50, a last space at 45 cuts
     * at 45, and a last space at 10 cuts at 30. With no space and 8 characters, the head is "" and
     * the whole text becomes the tail.
     */
    public String[] splitText(String text, int maxLengthToSplit) {
        if (text == null || TextUtils.isEmpty(text.trim()))
            return null;

        int startLastWord = text.lastIndexOf(" ");
        startLastWord = SmsShareUtils.maxOf(startLastWord, text.length() - maxLengthToSplit, 0);
        return new String[]{text.substring(0, startLastWord), text.substring(startLastWord)};

    }


    public boolean supportsHeader() {
        return true;
    }

    public boolean supportsSplitting() {
        return true;
    }

    @Override
    public boolean setProgressListener(ProgressListener progressListener) {
        progressCallback = progressListener;
        return true;
    }

    /**
     * Same width rule as createPdfFile: pageWidth 595 with pageMargin 5 gives 535.
     */
    @Override
    public int getOutputType() {
        int margin = (100 - preferences.pageMargin * 2);
        float margins = ((float) margin / 100);
        float pageMarginWidth = (float) (preferences.pageWidth * margins);
        int outputType = (int) pageMarginWidth;
        return outputType;
    }

    public boolean supportsDateHeaders() {
        return true;
    }

    public boolean isFileBased() {
        return true;
    }

    public boolean supportsBackground() {
        return true;
    }

    public boolean supportsAttachments() {
        return true;
    }

    public boolean isTextOnly() {
        return false;
    }

    /**
     * The mode is ignored.
     */
    public void setMode(int mode) {

    }

    @Override
    public boolean isResumable() {
        return true;
    }

    @Override
    public boolean isSplitOutput() {
        return false;
    }

    @Override
    public boolean isTextBased() {
        return true;
    }

    @Override
    public boolean isCancellable() {
        return true;
    }

    @Override
    public boolean isSharable() {
        return true;
    }

    @Override
    public float getProgressWeight() {
        return 29;
    }

    @Override
    public boolean isConfirmationRequired() {
        return true;
    }

    @Override
    public boolean isEncrypted() {
        return true;
    }

    /**
     * The count is ignored.
     */
    @Override
    public void setConversationCount(int count) {

    }

    /**
     * Only raises the flag; work stops at the next check in createPdfFile or exportMessages.
     */
    @Override
    public void cancel() {
        cancelled = true;
    }

    /**
     * Must be set before exportMessages, the page event or getOutputType, all of which read these
     * preferences.
     */
    @Override
    public void setPreferences(PreferencesHelper prefs) {
        preferences = prefs;
    }

    public float getPreviewScale() {
        return 65;
    }

    @Override
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Returns the live list, not a copy.
     */
    @Override
    public List<DocumentFile> getFiles() {
        return filesToShare;
    }

    /**
     * Returns null when either storage check holds, otherwise asks for WRITE_EXTERNAL_STORAGE.
     */
    @Override
    public String[] getRequiredPermissions() {
        return SmsShareUtils.isStoragePermissionNeeded() || SmsShareUtils.hasAllFilesAccess() ?
                null :
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    /**
     * The incoming options are not used; a new ShareOptions gets the numbers as subject, and the
     * numbers plus the footer text as body.
     */
    @Override
    public ShareOptions prepareOptions(Context context, String cgroupNumbers, ShareOptions shareOptions) {
        ShareOptions model = new ShareOptions();
        model.extras.putString(Intent.EXTRA_SUBJECT, cgroupNumbers);
        model.extras.putString(Intent.EXTRA_TEXT, cgroupNumbers + "\n\n" + context.getString(IdGroupThree.footerText));
        return model;
    }

    /**
     * Writes the messages into one PDF, or into several when splitting applies, then stamps
     * headers and footers with page numbering across all files, adds any password, and records the
     * files for sharing. Returns false on cancellation or when a file could not be created; other
     * failures delete the PDFs created so far and are rethrown unchanged.
     */
    @Override
    public boolean exportMessages(ContactGroup cgroup, List<Message> messages, Context context, DocumentFile inputFolder) {
        List<DocumentFile> createdFiles = new ArrayList<>();
        int totalMsgCount = messages.size();
        this.context = context;
        // Per-export state is reset here; filesToShare is not.
        cancelled = false;
        pageNumber = 0;
        final DocumentFile folder;
        // A null folder falls back to the default save directory.
        if (inputFolder == null)
            folder = Exporter.getDefaultSaveDir(context);
        else
            folder = inputFolder;

        PreferencesHelper pref = this.preferences;
        pageIndex = 0;
        if (progressCallback != null)
            progressCallback.onProgress(0);

        try {

            // Splitting applies only when the split count is positive and below the message count;
            // 250 messages with count 100 give sublists [0,100), [100,200) and [200,250), named
            // with suffixes 1 to 3.
            if (pref.pdfSplitting &&
                    pref.pdfSplitCount > 0 &&
                    pref.pdfSplitCount < messages.size()) {

                int i = 1;
                for (int j = 0; j < messages.size(); j += pref.pdfSplitCount) {

                    String fileName = Exporter.buildBaseName(context, cgroup, messages, folder, "pdf", "" + i);

                    DocumentFile file = createPdfFile(context, cgroup, messages
                            .subList(
                                    j,
                                    Math.min(messages.size(), j + pref.pdfSplitCount)
                            ), folder,
                            fileName,
                            totalMsgCount);
                    AppLog.logInfoForced("after createPDFFile file.exists=" + (file == null ? "null" : file.exists()) + " canWrite=" + (file != null && file.exists() ? file.canWrite() : "false"), false);

                    // On failure in split mode every entry in filesToShare is deleted, which
                    // includes saved attachments and their folder, and the list is cleared.
                    if (file == null || cancelled) {
                        for (DocumentFile file2 : filesToShare) {
                            try {
                                file2.delete();
                            } catch (Exception ignored) {

                            }
                        }
                        AppLog.logInfoForced("clear  mFilesToShare", false);
                        filesToShare.clear();
                        return false;
                    }

                    AppLog.logInfoForced("adding file", false);
                    createdFiles.add(file);
                    i++;

                }
            }
            else {

                String fileName = Exporter.buildFileName(context, cgroup, messages, folder, "pdf");

                DocumentFile file = createPdfFile(context, cgroup, messages, folder,
                        fileName,
                        totalMsgCount);
                AppLog.logInfoForced("after createPDFFile file.exists=" + (file == null ? "null" : file.exists()) + " canWrite=" + (file != null && file.exists() ? file.canWrite() : "false"), false);

                // In single-file mode the list is only cleared; nothing is deleted.
                if (file == null || cancelled) {
                    AppLog.logInfoForced("clear  mFilesToShare", false);

                    filesToShare.clear();
                    return false;
                }

                AppLog.logInfoForced("adding file", false);
                createdFiles.add(file);
            }


            if (progressCallback != null)
                progressCallback.onMessage(context.getString(IdGroupThree.addingHeaderFooter));

            Rectangle pageSize = new Rectangle(pref.pageWidth, pref.pageHeight);
            String headerText2 = cgroup.joinNumbers(true);
            // Counts span all messages, so each file's first page shows the totals for the whole
            // export.
            int countIn = 0, countOut = 0;
            if (preferences.showMessagesCount) {
                for (Message sms : messages) {
                    if (sms.isOut)
                        countOut++;
                    else
                        countIn++;
                }
            }

            // pdfCnt is the divisor for overall progress during stamping.
            int pdfCnt = 0;
            for (DocumentFile file : createdFiles) {
                if (FileUtils2.getExtensionFromName(file.getName()).equals("pdf"))
                    pdfCnt++;
            }
            int i2 = 0;
            int pageNumberStartValue = 0;
            // pageNumberStartValue grows by each file's page count, so numbering continues from
            // one file to the next.
            for (DocumentFile file : createdFiles) {
                if (!FileUtils2.getExtension(file).equals("pdf"))
                    continue;
                try {
                    if (file != null)
                        AppLog.logInfoForced("adding header and footer - file.path=" + file.getUri() + " file.exists=" + file.exists() + ", file.canWrite=" + (file.exists() && file.canWrite()), false);
                    else
                        AppLog.logInfoForced("adding header and footer - file=null", false);
                    // Copies are needed because the lambda can only capture effectively final
                    // locals.
                    int finalI2 = i2;
                    int finalPdfCnt = pdfCnt;
                    pageNumberStartValue += addHeaderFooterToFile(context, file, countIn, countOut, headerText2, pageSize, pageNumberStartValue, progress -> {
                        if (progressCallback != null) {
                            // With 3 files, halfway through the second file gives (1 + 0.5) / 3 =
                            // 0.5.
                            float p = (finalI2 + progress) / finalPdfCnt;
                            progressCallback.onProgress(p);
                        }
                    });
                } catch (Exception e) {
                    // The file's state is attached as a suppressed exception before logging and
                    // rethrowing.
                    if (file != null)
                        e.addSuppressed(new Exception("file=" + file.getUri() + ", canWrite=" + file.canWrite() + ", exists=" + file.exists()));
                    else
                        e.addSuppressed(new Exception("file=null"));
                    AppLog.logException(e);
                    throw e;
                }
                i2++;
            }
            // onFinished is reported before the password step runs.
            if (progressCallback != null) {
                progressCallback.onMessage(context.getString(IdGroupThree.finishing));
                progressCallback.onFinished(true);
            }
            // Passwords are applied only after the stamping pass has rewritten every file.
            if (!TextUtils.isEmpty(pref.pdfPassword)) {
                if (progressCallback != null)
                    progressCallback.onMessage(context.getString(IdGroupThree.addingPassword));
                for (DocumentFile file : createdFiles) {
                    AppLog.logInfoForced("adding PDF password", false);
                    FileIndexer.addPassword(context, file, pref);
                }
                if (progressCallback != null)
                    progressCallback.onMessage(context.getString(IdGroupThree.finishing));
            }
            // Only a fully successful export adds the PDFs to the shared list.
            filesToShare.addAll(createdFiles);
            return true;
        } catch (Throwable e) {
            AppLog.logInfoForced("deleting files because of error", false);
            for (DocumentFile file : createdFiles) {
                try {
                    if (file.exists())
                        file.delete();
                } catch (Exception ignored) {

                }
            }
            createdFiles.clear();
            // Rethrows the original throwable, checked ones included, even though the method
            // declares none.
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the throwable passes through unchanged; the
        // RuntimeException return type only lets callers write "throw".
        throw (T) thrown;
    }

    /**
     * Page event that paints each page's background when the page ends and counts pages into
     * pageNumber; its cached tile lasts as long as this instance, one per file.
     */
    public class PageBackgroundHelper extends PdfPageEventHelper {
        private Image backgroundTile;
        private int tileWidth;
        private int tileHeight;

        @Override
        public void onEndPage(PdfWriter writer, Document document) {
            PreferencesHelper preferences = PdfExporter2.this.preferences;
            Rectangle pageSize = writer.getPageSize();
            // Draws under the content layer so backgrounds stay behind the message images.
            PdfContentByte canvas = writer.getDirectContentUnder();
            if (preferences.backgroundImage == null) {
                int backgroundColor = preferences.backgroundColor;
                BaseColor color = toBaseColor(backgroundColor);
                canvas.saveState();
                canvas.setColorFill(color);
                // Without a background image, the whole page is filled with the background colour.
                canvas.rectangle(pageSize.getLeft(), pageSize.getBottom(), pageSize.getWidth(),
                        pageSize.getHeight());
                canvas.fillStroke();
                canvas.restoreState();
            } else {
                try {
                    // The tile is decoded once, scaled to patternSize percent of the page width;
                    // 595 points at 20% asks for 119.
                    if (backgroundTile == null) {
                        Bitmap bitmap = BitmapUtils.decodeScaledBitmap(PdfExporter2.this.preferences.backgroundImage,
                                (int) Math.ceil(pageSize.getWidth() * (preferences.patternSize / 100.0F)), Integer.MAX_VALUE,
                                false);
                        backgroundTile = bitmapToImage(bitmap);
                        bitmap.recycle();
                        // Width and height are still readable after recycle; the pixel size is
                        // used directly as the tile size in points.
                        tileWidth = bitmap.getWidth();
                        tileHeight = bitmap.getHeight();
                    }
                    // tile the background image over the page, aligned to the top edge
                    for (float x = 0; x < pageSize.getWidth(); x += (float) tileWidth) {
                        float height = pageSize.getHeight();
                        int tileH = tileHeight;
                        // Starting at height % tileH - tileH aligns the last row to the top edge;
                        // height 842 with tile 100 starts at -58, and the top row spans 742 to
                        // 842.
                        for (float y = height % tileH - tileH; y < pageSize.getHeight(); y += (float) tileHeight) {
                            canvas.addImage(backgroundTile, tileWidth, 0, 0, tileHeight, x, y);
                        }
                    }
                } catch (DocumentException e) {
                    e.printStackTrace();
                }
            }
            // Runs for every page of every file in the export, whether a colour or an image was
            // drawn.
            PdfExporter2.this.pageNumber += 1;
        }
    }
}
