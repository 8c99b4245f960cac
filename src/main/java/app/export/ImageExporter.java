/*
 * Renders one conversation into a series of page images in the output folder. exportMessages fills
 * an off-screen vertical LinearLayout one measured message at a time. When the next message plus
 * the reserved header, footer and first-page count heights would pass the page height, it adds
 * those decorations, hands the layout to savePage and empties it for the next page. renderPageFile
 * draws the layout to a bitmap, scales it from pixels back to dp size and compresses it in the
 * chosen format. Pages and saved attachments collect in files, and a failed page or a cancel
 * deletes every one still present.
 */
package app.export;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.documentfile.provider.DocumentFile;

import app.document.DocumentFiles;
import app.ids.StringIds;
import app.sharing.Exporter;
import app.sharing.ProgressListener;
import app.sharing.ShareTask;

import com.weltenix.smsshare2.sharer.ShareOptions;
import com.weltenix.smsshare2.smsdb.entities.ContactGroup;
import com.weltenix.smsshare2.smsdb.entities.Message;
import com.weltenix.smsshare2.util.BitmapUtils;
import com.weltenix.smsshare2.util.FileUtils2;
import com.weltenix.smsshare2.util.SmsShareUtils;
import com.weltenix.smsshare2.util.PreferencesHelper;
import com.weltenix.smsshare2.widgets.DateHeaderView;
import com.weltenix.smsshare2.widgets.MessageView;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ImageExporter implements ShareTask {

    private final boolean exportAttachments;
    private PreferencesHelper preferences;
    private ProgressListener progressListener;
    /**
     * Set by setContext and again by exportMessages; getOutputType, getPageHeightPx and
     * renderPageFile read its display density.
     */
    private Context context;
    /**
     * Receives each saved page, the attachments folder and saved attachments; deleteFiles empties
     * it after removing the documents.
     */
    private List<DocumentFile> files = new ArrayList<>();
    /**
     * Set by cancel and cleared at the start of exportMessages, which checks it before each
     * message.
     */
    private boolean cancelled;
    /**
     * Conversation file name without extension, set in exportMessages; renderPageFile adds the
     * page suffix and extension.
     */
    private String baseName;
    private String tempTag;

    public ImageExporter(boolean exportAttachments) {
        this.exportAttachments = exportAttachments;
    }

    /**
     * Builds the single-line, centered text view used for the header, page number, message count
     * and footer, with 10 dp padding on each side converted to pixels.
     */
    private TextView createTextView(Context context) {
        TextView textView = new TextView(context);
        int padding = (int) SmsShareUtils.dpToPx(10, context);
        textView.setPadding(padding, padding, padding, padding);
        textView.setGravity(Gravity.CENTER);
        textView.setLines(1);
        return textView;
    }

    @Override
    public void setPreferences(PreferencesHelper preferences) {
        this.preferences = preferences;
    }

    @Override
    public float getProgressWeight() {
        // Relative weight among share tasks; the text and attachment exporters return 0.5.
        return 29;
    }

    @Override
    public List<DocumentFile> getFiles() {
        return files;
    }

    @Override
    public boolean isSplitOutput() {
        return false;
    }

    @Override
    public boolean isConfirmationRequired() {
        return true;
    }

    @Override
    public int getOutputType() {
        // Page width in pixels: pageWidth times density, truncated, so 400 at density 2.5 gives
        // 1000. Both context and preferences must be set first.
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (preferences.pageWidth * density);
    }

    @Override
    public ShareOptions prepareOptions(Context context, String folderUri, ShareOptions intent) {
        // Only sets the content type on the passed options; the return value is null.
        intent.contentType = "image/*";
        return null;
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
    public boolean isTextBased() {
        return true;
    }

    @Override
    public boolean isEncrypted() {
        return true;
    }

    /**
     * Deletes each listed document that still exists, ignoring an exception from a single delete
     * so the rest are still tried, then clears the list, leaving getFiles empty.
     */
    private void deleteFiles() {
        for (DocumentFile document : files) {
            if (document != null)
                try {
                    if (document.exists()) document.delete();
                } catch (Exception ignored) {}
        }
        files.clear();
    }

    @Override
    public String[] getRequiredPermissions() {
        if (SmsShareUtils.isStoragePermissionNeeded() || SmsShareUtils.hasAllFilesAccess()) return null;
        return new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    @NonNull
    private String getPhotoExtension() {
        // Maps photosFormat 1 to png, 2 to webp and any other value to jpg; getCompressFormat uses
        // the same mapping, so the name extension matches the encoded format.
        switch (preferences.photosFormat) {
            case 1:
                return "png";
            case 2:
                return "webp";
            default:
                return "jpg";
        }
    }

    /**
     * Laid out at full width so measureHeight returns its wrapped height; refresh runs after the
     * date is set.
     */
    private View createDateHeader(Context context, Date date) {
        DateHeaderView dateHeaderView = new DateHeaderView(context, preferences);
        dateHeaderView.setExportMode(true);
        dateHeaderView.setDate(date);
        dateHeaderView.refresh();
        dateHeaderView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return dateHeaderView;
    }

    @NonNull
    private Bitmap.CompressFormat getCompressFormat() {
        switch (preferences.photosFormat) {
            case 1:
                return Bitmap.CompressFormat.PNG;
            case 2:
                return Bitmap.CompressFormat.WEBP;
            default:
                return Bitmap.CompressFormat.JPEG;
        }
    }

    /**
     * bindMessage is called last, after the message and export mode are set; images are capped at
     * the given width.
     */
    private MessageView createMessageView(Context context, Message message, int width) {
        MessageView view = new MessageView(context, preferences);
        view.setImageMaxWidth(width);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setMessage(message);
        view.setExportMode(true);
        view.bindMessage();
        return view;
    }

    @Override
    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public boolean setProgressListener(ProgressListener listener) {
        this.progressListener = listener;
        return true;
    }

    @Override
    public boolean isResumable() {
        return true;
    }

    /**
     * pageHeight times density truncated toward zero; reads the context field, so a context must
     * be set first.
     */
    private int getPageHeightPx(PreferencesHelper pref) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (pref.pageHeight * density);
    }

    @Override
    public void setConversationCount(int count) {}

    @Override
    public void cancel() {
        cancelled = true;
    }

    /**
     * Measures at exactly maxWidth with a zero height spec, which is UNSPECIFIED mode, so the view
     * reports its full natural height; for the container that is the height of everything added so
     * far.
     */
    private int measureHeight(View view, int maxWidth) {
        view.measure(View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.EXACTLY), 0);
        return view.getMeasuredHeight();
    }

    /**
     * A null render means the page failed: every collected file, including earlier pages and
     * attachments, is deleted and false makes exportMessages stop.
     */
    private boolean savePage(View view, int width, int count, DocumentFile folder) {
        DocumentFile document = renderPageFile(view, width, count, folder);
        if (document != null) {
            files.add(document);
            return true;
        }
        deleteFiles();
        return false;
    }

    private DocumentFile renderPageFile(View view, int width, int count, DocumentFile folder) {
        if (tempTag == null) tempTag = SmsShareUtils.randomAlphanumeric(6);
        // Page 0 has no suffix and later pages get _count, so base chat in png format gives
        // chat.png, chat_1.png, chat_2.png.
        String fileName = baseName + (count > 0 ? "_" + count : "") + "." + getPhotoExtension();

        PreferencesHelper pref = preferences;

        // render once at the full page size first; that result is discarded

        Bitmap bitmap;
        BitmapUtils.renderView(view, width, getPageHeightPx(preferences), pref.backgroundColor);
        // renderViewTrimmed takes no height, so with photosTrimEnd the image height is not fixed
        // to the page height; otherwise the full page height is rendered over the background
        // color.
        if (pref.photosTrimEnd) {
            bitmap = BitmapUtils.renderViewTrimmed(view, width, pref.backgroundColor);
        } else {
            bitmap = BitmapUtils.renderView(view, width, getPageHeightPx(preferences), pref.backgroundColor);
        }
        float density = context.getResources().getDisplayMetrics().density;
        // Divides both sides by density, turning the pixel render back into dp size: 1000 by 1400
        // px at density 2.5 becomes 400 by 560; the casts truncate.
        bitmap = BitmapUtils.scaleBitmap(bitmap, (int) (bitmap.getWidth() / density) , (int) (bitmap.getHeight() / density), true);

        OutputStream outputStream = null;
        try {
            outputStream = DocumentFiles.openOutputStream(context, folder, fileName);
            // Quality comes from photosQuality; Android ignores it for lossless PNG.
            bitmap.compress(getCompressFormat(), pref.photosQuality, outputStream);
            outputStream.close();
            bitmap.recycle();
            // The written document is looked up again by name; a null result here counts as a
            // failed page in savePage.
            return folder.findFile(fileName);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                bitmap.recycle();
                if (outputStream != null) outputStream.close();
            } catch (IOException ex) {
                e.printStackTrace();
            }
            return null;
        }
    }

    @Override
    public boolean exportMessages(ContactGroup group, List<Message> messages, Context context, DocumentFile outputFolder) {
        // Stored because getPageHeightPx and renderPageFile read the field rather than this
        // parameter.
        this.context = context;
        cancelled = false;
        // current starts at 1, so progress after each message is its 1-based position over the
        // total: 0.25, 0.5, 0.75, 1.0 for four messages. With no messages the division never runs.
        int current = 1;
        int max = messages.size();
        // progressListener is used here without a null check, so setProgressListener must be
        // called before exportMessages.
        progressListener.onProgress(0);

        PreferencesHelper pref = preferences;
        String outputExtension = getPhotoExtension();
        // Built with the image extension, then stripped to a base that renderPageFile extends per
        // page.
        baseName =  FileUtils2.getFileNameWithoutExtension(Exporter.buildFileName(this.context, group, messages, outputFolder, outputExtension));
        float density = context.getResources().getDisplayMetrics().density;
        // A 400 by 560 dp page at density 2.5 becomes 1000 by 1400 px; these sizes bound the
        // layout and the page-break check.
        int pageWidthPx = (int) (pref.pageWidth * density);
        int pageHeightPx = (int) (pref.pageHeight * density);

        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setLayoutParams(new ViewGroup.LayoutParams(pageWidthPx, ViewGroup.LayoutParams.WRAP_CONTENT));
        int pageMargin = (int) (pref.getCalculatedPageMargin() * density);
        // Margins pad only the left and right sides.
        container.setPadding(pageMargin, 0, pageMargin, 0);
        if (this.preferences.backgroundImage != null) {
            // Tile width is patternSize percent of the page width, rounded up: 1050 px at 25 gives
            // 262.5, so 263. Integer.MAX_VALUE leaves the height bound open, and the tile repeats
            // in both directions.
            int scaledSize = (int) Math.ceil((pageWidthPx * (pref.patternSize / 100f)));
            Bitmap patternBitmap = BitmapUtils.scaleBitmap(pref.backgroundImage, scaledSize, Integer.MAX_VALUE, true);
            BitmapDrawable background = new BitmapDrawable(context.getResources(), patternBitmap);
            background.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            container.setBackground(background);
        } else {
            container.setBackgroundColor(pref.backgroundColor);
        }

        Calendar calendar = Calendar.getInstance();

        TextView poweredByView = createTextView(context);
        poweredByView.setText(StringIds.footerText);
        // Footer height is measured once up front and reserved in every page-break check.
        poweredByView.measure(View.MeasureSpec.makeMeasureSpec(pageWidthPx, View.MeasureSpec.EXACTLY), 0);
        int poweredByHeight = poweredByView.getMeasuredHeight();
        poweredByView.setTextColor(pref.headerColor);
        // Zero-height spacer with weight 1, added only before the last page's footer, so it
        // absorbs any height the container is laid out with beyond its content.
        Space footerSpace = new Space(context);
        LinearLayout.LayoutParams spaceLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        spaceLp.weight = 1;

        TextView headerTextView = createTextView(context);
        TextView pageNumTextView = createTextView(context);
        String contactTitle = group.joinNumbers(true);
        String phoneTitle = pref.myDisplayName();
        headerTextView.setText(context.getString(StringIds.conversationTitle, phoneTitle, contactTitle));
        headerTextView.setLines(1);
        headerTextView.setTextColor(pref.headerColor);
        pageNumTextView.setTextColor(pref.headerColor);
        headerTextView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        headerTextView.measure(View.MeasureSpec.makeMeasureSpec(pageWidthPx, View.MeasureSpec.EXACTLY), 0);
        // With photosNumbering the header height is counted twice, which reserves room for the
        // page number line built by the same createTextView.
        int headerViewHeight = headerTextView.getMeasuredHeight() + (pref.photosNumbering ? headerTextView.getMeasuredHeight() : 0);
        TextView messagesCountTextView = null;
        int messagesCountViewHeight = 0;

        // Built and measured once; its height is reserved only for page 0, the only page that
        // shows it.
        if (pref.showMessagesCount) {
            messagesCountTextView = createTextView(context);
            messagesCountTextView.setTextColor(pref.headerColor);
            int m = messages.size();
            int x = 0;
            int y = 0;
            for (Message message : messages) {
                // x counts outgoing messages and y all others, so x + y equals m.
                if (message.isOut) x++;
                else y++;
            }
            messagesCountTextView.setText(context.getString(StringIds.messagesCount, m, x, y));
            messagesCountTextView.setLines(1);
            messagesCountTextView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            messagesCountTextView.measure(View.MeasureSpec.makeMeasureSpec(pageWidthPx, View.MeasureSpec.EXACTLY), 0);
            messagesCountViewHeight = messagesCountTextView.getMeasuredHeight();
        }

        // Both dates stay null until the first message, which therefore gets a date header;
        // pageNum is the 0-based index of the page being filled.
        Date dateSplit = null;
        Date dayStart = null;
        int pageNum = 0;
        // Created on the first message with attachments and reused for the rest of this call.
        DocumentFile attachmentsFolder = null;

        for (Message message : messages) {
            // A cancel deletes the pages and attachments already saved and returns false.
            if (cancelled) {
                deleteFiles();
                return false;
            }

            if (exportAttachments && message.hasAttachments()) {
                if (attachmentsFolder == null) {
                    attachmentsFolder = Exporter.getOrCreateAttachmentsDir(this.context, group, messages, outputFolder);
                    files.add(attachmentsFolder);
                }
                files.addAll(message.saveAttachments(attachmentsFolder, preferences));
            }

            // Height of what the current page already holds.
            int maxHeight = measureHeight(container, pageWidthPx);
            // The image width limit is the whole page width, margins included.
            View messageView = createMessageView(context, message, pageWidthPx);
            int messageHeight = measureHeight(messageView, pageWidthPx);
            boolean addedDateHeader = false;
            View dateHeader = null;

            // dateSplit is midnight at the start of the day after the last header's day, and
            // dayStart the midnight that starts it. A message outside that day gets a new header,
            // whichever way the messages are sorted.
            if (dateSplit == null || message.date.after(dateSplit) || message.date.before(dayStart)) {
                // For a message at 15:30, dayStart becomes that day's 00:00 and dateSplit the next
                // day's 00:00.
                calendar.setTime(message.date);
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                dayStart = calendar.getTime();
                calendar.add(Calendar.DAY_OF_YEAR, 1);
                dateSplit = calendar.getTime();
                addedDateHeader = true;
                dateHeader = createDateHeader(context, message.date);
                // The header's height is added to the message so that both move to a new page
                // together.
                messageHeight += measureHeight(dateHeader, pageWidthPx);
            }

            boolean needNewPage = false;

            // Example: page 1400, content 1000, message 250, footer 60, header 120 gives 1430 >
            // 1400, so the current content is saved as a page first.
            if (maxHeight + messageHeight + poweredByHeight + headerViewHeight +
                    (pageNum == 0 ? messagesCountViewHeight : 0)
                    > pageHeightPx) {
                needNewPage = true;
            }

            if (needNewPage) {
                // add footer

                if (pref.shouldShowFooter()) {
                    // Full pages get the footer right after the messages, without the spacer used
                    // on the last page.
                    container.addView(poweredByView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }

                // add page number

                if (pref.photosNumbering) {
                    // Numbers are shown 1-based: pageNum 0 prints 1.
                    pageNumTextView.setText(context.getString(StringIds.pageNumber, pageNum + 1));
                    // Each decoration is inserted at index 0, so later inserts land above earlier
                    // ones. The final top-down order is header, message count, page number, then
                    // the messages.
                    container.addView(pageNumTextView, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }

                // add messages count

                if (pageNum == 0 && pref.showMessagesCount) {
                    container.addView(messagesCountTextView, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }

                // add header

                if (!pref.hideHeader) {
                    container.addView(headerTextView, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }

                // On failure savePage has already deleted all output. removeAllViews also detaches
                // the reused header, count, number and footer views, which need no parent before
                // they can be added to the next page.
                boolean done = savePage(container, pageWidthPx, pageNum, outputFolder);

                if (!done) return false;
                else container.removeAllViews();
                pageNum++;
            }

            // The date header and the message that did not fit are added after the save, so they
            // open the next page.
            if (addedDateHeader) container.addView(dateHeader);

            // This overload takes an explicit width and height: full width and wrapped height.
            container.addView(messageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            if (progressListener != null) progressListener.onProgress(current / (float) max);
            current++;
        }

        // Saves the last, partly filled page; with no messages the container is empty and no page
        // is written.
        if (container.getChildCount() > 0) {

            if (pref.shouldShowFooter()) {
                container.addView(footerSpace, spaceLp);
                container.addView(poweredByView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            if (pref.photosNumbering) {
                container.addView(pageNumTextView, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                pageNumTextView.setText(context.getString(StringIds.pageNumber, pageNum + 1));

            }

            // True only when every message fit on the first page.
            if (pageNum == 0 && pref.showMessagesCount) {
                container.addView(messagesCountTextView, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            if (!pref.hideHeader) {
                container.addView(headerTextView, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            // Uses the current pageNum, so a single-page export is saved without a suffix.
            boolean done = savePage(container, pageWidthPx, pageNum, outputFolder);
            if (!done) return false;
            else container.removeAllViews();
        }

        // Removes the tiled pattern drawable from the container once all pages are saved.
        container.setBackground(null);

        // Also reached for an empty message list, which writes no pages.
        return true;
    }
}
