/*
 * Exports a conversation's messages as self-contained HTML pages built from the Chunk template
 * "html_template#page", writes them into a DocumentFile folder and reports progress to a
 * ProgressListener. exportMessages either renders all messages as one page or, when splitting is
 * on and the split count is below the message count, renders consecutive slices with numbered
 * names. Each slice goes through renderPage, which turns messages into template rows, embeds
 * colours, font, background and avatars as data URIs, and passes the chunk to writeRenderedFile.
 * Every created page, attachment directory and attachment file is collected in files, which is
 * deleted on cancellation or on any thrown error. setPreferences must be called before
 * exportMessages, because the export reads its whole configuration from that field.
 */
package app.export;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;

import app.document.DocumentFiles;
import app.ids.ColorRes;
import app.ids.DrawableRes;
import ids.StringRes;
import app.sharing.Exporter;
import app.sharing.ProgressListener;
import app.sharing.ShareTask;

import com.weltenix.smsshare2.sharer.ShareOptions;
import com.weltenix.smsshare2.smsdb.entities.Attachment;
import com.weltenix.smsshare2.smsdb.entities.Contact2;
import com.weltenix.smsshare2.smsdb.entities.ContactGroup;
import com.weltenix.smsshare2.smsdb.entities.Message;
import com.weltenix.smsshare2.util.BitmapUtils;
import com.weltenix.smsshare2.util.FileUtils2;
import com.weltenix.smsshare2.util.PreferencesHelper;
import com.weltenix.smsshare2.util.SmsShareUtils;
import com.x5.template.Chunk;
import com.x5.template.Theme;
import com.x5.template.providers.AndroidTemplates;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lingala.zip4j.progress.ProgressMonitor;

public class HtmlExporter implements ShareTask {

    /**
     * Set by setPreferences; exportMessages, getOutputType and the PDF subclass dereference it, so
     * it must be set first.
     */
    protected PreferencesHelper preferences;
    /**
     * Raised by cancel() and polled before each message in renderPage and after each page in
     * exportMessages; exportMessages clears it at the start of each run.
     */
    protected boolean cancelled;
    private ProgressMonitor progressMonitor;
    private Context context;
    private ProgressListener listener;
    /**
     * Everything this exporter has created: pages, attachment directories and saved attachments.
     * It is never cleared here, so entries from earlier runs on the same instance stay in it and
     * are included by getFiles and deleteFiles.
     */
    private List<DocumentFile> files = new ArrayList<>();
    private final boolean saveAttachmentFiles;

    public HtmlExporter(boolean saveAttachmentFiles) {
        this.saveAttachmentFiles = saveAttachmentFiles;
    }

    /**
     * Deletes every collected entry that still exists; null entries are skipped.
     */
    private void deleteFiles() {
        for (DocumentFile file : files) {
            if (file != null && file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Uses the contact's own photo when there is one, otherwise the contact's generated avatar
     * drawable, or the default avatar resource when the contact is null. The result is scaled to
     * avatarSize square, PNG-base64 encoded into a data URI, and the scaled bitmap is recycled
     * after encoding.
     */
    private String buildAvatarDataUri(Context context, Contact2 contact, int avatarSize) {
        Bitmap bitmap;
        if (contact != null && contact.getImage() != null) {
            bitmap = BitmapUtils.resize(contact.getImage(), avatarSize, avatarSize, false);
        } else {
            Bitmap avatarBitmap;
            if (contact != null) {
                avatarBitmap = BitmapUtils.toBitmap(contact.createAvatarDrawable(context), avatarSize, avatarSize);
            } else {
                avatarBitmap = BitmapFactory.decodeResource(context.getResources(), DrawableRes.defaultAvatar);
            }
            bitmap = BitmapUtils.resize(avatarBitmap, avatarSize, avatarSize, true);
        }

        String dataUri = "data:image/png;base64," + BitmapUtils.toBase64(bitmap);
        bitmap.recycle();
        return dataUri;
    }

    /**
     * Writes the chunk and closes the stream on both paths. The minified path goes through a
     * PrintStream with the platform default charset, the other path renders through a UTF-8
     * writer.
     */
    private void renderChunk(Chunk chunk, OutputStream outputStream) {
        try {
            if (PreferencesHelper.getInstance().htmlMinified) {
                PrintStream printStream = new PrintStream(outputStream);
                printStream.print(minify(chunk.toString()));
                printStream.close();
            } else {
                OutputStreamWriter streamWriter = new OutputStreamWriter(outputStream, StandardCharsets.UTF_8);
                chunk.render(streamWriter);
                streamWriter.close();
            }
        } catch (IOException e) {
            // An IOException from rendering or closing is rethrown unchanged but unchecked, so
            // callers need no throws clause.
            throw sneakyThrow(e);
        }
    }

    @Override
    public boolean setProgressListener(ProgressListener listener) {
        this.listener = listener;
        return true;
    }

    @Override
    public int getOutputType() {
        return preferences.pageWidth;
    }

    @Override
    public boolean isConfirmationRequired() {
        return true;
    }

    @Override
    public boolean isTextBased() {
        return true;
    }

    @Override
    public boolean isSharable() {
        return true;
    }

    @Override
    public boolean isCancellable() {
        return true;
    }

    @Override
    public boolean isSplitOutput() {
        return false;
    }

    @Override
    public boolean isResumable() {
        return true;
    }

    @Override
    public void setConversationCount(int count) {

    }

    @Override
    public boolean isEncrypted() {
        return true;
    }

    @Override
    public float getProgressWeight() {
        return 2;
    }

    @Override
    public void cancel() {
        if (progressMonitor != null) {
            progressMonitor.setCancelAllTasks(true);
        }
        cancelled = true;
    }

    @Override
    public void setPreferences(PreferencesHelper preferences) {
        this.preferences = preferences;
    }

    @Override
    public List<DocumentFile> getFiles() {
        return files;
    }

    /**
     * No permission is requested when either storage check passes; otherwise
     * WRITE_EXTERNAL_STORAGE is requested.
     */
    @Override
    public String[] getRequiredPermissions() {
        if (SmsShareUtils.isStoragePermissionNeeded() || SmsShareUtils.hasAllFilesAccess()) {
            return null;
        } else {
            return new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }
    }

    /**
     * Builds fresh options each time; the passed-in options are not read.
     */
    @Override
    public ShareOptions prepareOptions(Context context, String fileName, ShareOptions options) {
        ShareOptions shareOptions = new ShareOptions();
        shareOptions.preShareMessage = context.getString(StringRes.shareMessage);
        shareOptions.extras.putString(Intent.EXTRA_SUBJECT, fileName);
        shareOptions.extras.putString(Intent.EXTRA_TEXT, context.getString(StringRes.shareMessage)+"\n\n"+context.getString(StringRes.shareFooter));
        return shareOptions;
    }

    /**
     * Returns false after cancellation, once the collected files are deleted, and true after
     * calling onFinished(true). Any throwable deletes the collected files before it propagates.
     */
    @Override
    public boolean exportMessages(ContactGroup group, List<Message> messages, Context context, DocumentFile rootFolder) {
        cancelled = false;

        PreferencesHelper config = preferences;
        progressMonitor = null;

        // files stays null only if something assigns null to it; this recreates the list so later
        // add calls work.
        if (files == null) {
            files = new ArrayList<>();
        }

        try {
            // Splitting needs a positive count smaller than the message count, so a split run
            // always yields at least two pages.
            if (config.htmlSplitting && config.htmlSplitCount > 0 && config.htmlSplitCount < messages.size()) {
                int y = 0;
                int i = 1;
                // Number of pages, rounded up: 250 messages with a split count of 100 give 3.
                float chunks = (float) Math.ceil(messages.size() / (double) config.htmlSplitCount);

                while (y < messages.size()) {
                    String baseName = Exporter.buildBaseName(context, group, messages, rootFolder, getFileExtension(), i + "");

                    // The 1-based page index is captured before i is incremented; page 2 of 3
                    // reports progress as (2/3) times the page's own weight.
                    float progress = i;
                    i++;

                    // Slices are [y, y+count) clipped to the list size: 250 messages with a count
                    // of 100 give [0,100), [100,200) and [200,250), named with suffixes "1", "2"
                    // and "3".
                    DocumentFile file = renderPage(group, messages.subList(y, Math.min(messages.size(), y + config.htmlSplitCount)),
                            context, config, rootFolder, baseName, progressWeight -> {
                                if (listener != null) {
                                    listener.onProgress((progress / chunks) * progressWeight);
                                }
                            });

                    y += config.htmlSplitCount;

                    if (file != null) {
                        files.add(file);
                    }

                    // renderPage returns null when cancelled in the middle of a page, which is why
                    // the null check above comes before this cleanup.
                    if (cancelled) {
                        deleteFiles();
                        return false;
                    }
                }
            } else {
                DocumentFile file = renderPage(group, messages, context, config, rootFolder, Exporter.buildFileName(context, group, messages, rootFolder, getFileExtension()),
                        progressWeight -> {
                            if (listener != null) {
                                listener.onProgress(progressWeight);
                            }
                        });

                if (file != null) {
                    files.add(file);
                }

                if (cancelled) {
                    deleteFiles();
                    return false;
                }
            }
        } catch (Throwable e) {
            // Unlike deleteFiles, this loop has no null check on entries.
            for (DocumentFile file : files) {
                if (file.exists()) {
                    file.delete();
                }
            }
            throw e;
        }

        if (listener != null) {
            listener.onFinished(true);
        }

        return true;
    }

    /**
     * Reports 0 before writing and 1 after. The stream is created with the extension stripped from
     * baseName and the MIME type text/html, but the returned DocumentFile is looked up by the full
     * baseName.
     */
    protected DocumentFile writeRenderedFile(Context context, DocumentFile rootFolder, String baseName, String recipient, Chunk chunk, ProgressCallback callback) {
        if (callback != null) {
            callback.onProgress(0);
        }

        try {
            OutputStream outputStream = DocumentFiles.createOutputStream(context, rootFolder,
                    FileUtils2.getFileNameWithoutExtension(baseName), "text/html");
            renderChunk(chunk, outputStream);

            if (callback != null) {
                callback.onProgress(1);
            }

            // Returns null if no file in rootFolder has exactly this name.
            return rootFolder.findFile(baseName);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    protected String getFileExtension() {
        return "html";
    }

    /**
     * Share of a page's progress spent building the template data; the remaining 0.2 goes to
     * writing the file.
     */
    protected float getProgressWeight2() {
        return 0.8f;
    }

    /**
     * Returns null if cancelled while messages are converted; otherwise returns whatever
     * writeRenderedFile returns. Progress runs from (current/rows)*0.8*0.9, at most 0.72, during
     * the loop, then 0.8 just before writing, and finally 0.8 + 0.2 times the write progress.
     */
    protected DocumentFile renderPage(ContactGroup group, List<Message> messages, Context context,
                                      PreferencesHelper config, DocumentFile rootFolder,
                                      String baseName,
                                      ProgressCallback callback) {
        float base = getProgressWeight2();

        int rows = messages.size();
        int current = 1;

        AndroidTemplates templates = new AndroidTemplates(context, "html");
        Theme theme = new Theme(templates);

        // Maps each non-null contact id to its position in group.contacts, the index of its avatar
        // in resImages. Messages look up their sender's avatar index here.
        Map<Object, Integer> resImageIndex = new HashMap<>();

        // Contacts are indexed by their position in group.contacts, and null contacts still take
        // up a slot. This keeps the indexes aligned with the avatar list built later in the same
        // order.
        if (config.showIcons) {
            int index = 0;

            for (Contact2 contact : group.contacts) {
                if (contact != null) {
                    resImageIndex.put(contact.id, index);
                }
                index++;
            }
        }

        SimpleDateFormat dateFormat = new SimpleDateFormat(config.dateFormat);
        List<Map<String, Object>> data = new ArrayList<>();

        String prevDate = "";
        DocumentFile attachmentDirectory = null;

        for (Message message : messages) {
            if (cancelled) {
                return null;
            }

            String date = dateFormat.format(message.date);

            // A header row is emitted only when the formatted date changes; with format
            // "dd.MM.yyyy", three messages on one day followed by one the next day produce two
            // headers. When dates are shown on each message, date is replaced by prevDate, which
            // stays "", so no header rows are added at all.
            if (config.showDatesWithMessages || date.equals(prevDate)) {
                date = prevDate;
            } else {
                Map<String, Object> dateData = new HashMap<>();
                dateData.put("header", date);
                dateData.put("type", "header");
                data.add(dateData);
            }

            Map<String, Object> messageData = new HashMap<>();
            messageData.put("type", message.isOut ? "sent" : "res");
            messageData.put("title", message.getTitle());

            // If the recipient's id is not in the map, for example because icons are off, the
            // stored index is null.
            if (message.recipient != null) {
                messageData.put("resImageIndex", resImageIndex.get(message.recipient.id));
            }

            messageData.put("showIcons", config.showIcons);
            messageData.put("message", SmsShareUtils.linkifyText(message.text));

            if (!TextUtils.isEmpty(message.subject)) {
                messageData.put("subject", SmsShareUtils.linkifyText(message.subject));
            }

            String deliveryReport = message.getDeliveryReportText(context);

            if (deliveryReport != null) {
                // Delivery status 5 gets its own colour and every other status shares one; no
                // status colour is set when getDeliveryReportText returns null.
                if (message.deliveryReport == 5) {
                    messageData.put("statusColor", (BitmapUtils.toHtmlColor(ContextCompat.getColor(context, ColorRes.deliveryReport5))));
                } else {
                    messageData.put("statusColor", (BitmapUtils.toHtmlColor(ContextCompat.getColor(context, ColorRes.deliveryReportOther))));
                }

                messageData.put("status", deliveryReport);
            }

            messageData.put("time", SmsShareUtils.formatDateTime(message.date, config.showDatesWithMessages));

            if (message.attachments != null && !message.attachments.isEmpty()) {
                List<Map<String, String>> attachmentsData = new ArrayList<>();

                for (Attachment attachment : message.attachments) {
                    int messageColor = message.isOut ? config.sentBackColor : config.resBackColor;
                    String href = null;

                    // The attachment directory is created lazily for the first attachment of this
                    // page and added to files right away so a cancellation removes it. Because the
                    // variable is local, each split page creates its own directory.
                    if (saveAttachmentFiles) {
                        if (attachmentDirectory == null) {
                            attachmentDirectory = rootFolder.createDirectory(Exporter.buildBaseName(context, group, messages, rootFolder, null, "Attachments"));
                            files.add(attachmentDirectory);
                        }

                        DocumentFile file = attachment.saveFile(attachmentDirectory, config);

                        if (file != null) {
                            // The link is relative to the page, so it resolves only while the page
                            // and the attachment directory sit in the same folder.
                            href = attachmentDirectory.getName() + "/" + file.getName();
                            files.add(file);

                            if (!files.contains(attachmentDirectory)) {
                                files.add(attachmentDirectory);
                            }
                        }
                    }

                    // The preview is built whether or not the file was saved; href is null when it
                    // was not saved. Empty previews are left out of the list.
                    String preview = attachment.getHTMLPreview(config.pageWidth, config.maxImageHeight,
                            messageColor, config.shouldShrinkHTMLPhotos, href, config);

                    if (!TextUtils.isEmpty(preview)) {
                        Map<String, String> attachmentMap = new HashMap<>();
                        attachmentMap.put("html", preview);
                        attachmentsData.add(attachmentMap);
                    }
                }

                messageData.put("attachments", attachmentsData);
            }

            // Messages with neither text nor attachments are not added as rows, although they
            // still count toward progress and prevDate, and a date header may already have been
            // added for them.
            if (!TextUtils.isEmpty(message.text) || (message.attachments != null && message.attachments.size() > 0)) {
                data.add(messageData);
            }

            // The callback passed by exportMessages is never null, but progress is reported only
            // when a listener is set.
            if (listener != null) {
                callback.onProgress((current / (float) rows) * base * .9f);
            }

            current++;
            prevDate = date;
        }

        String recipient = group.joinNumbers(true);
        Chunk chunk = theme.makeChunk("html_template#page");

        // Counts every message given to this page, including ones left out as rows above.
        if (config.showMessagesCount) {
            int in = 0;
            int out = 0;

            for (Message message : messages) {
                if (message.isOut) {
                    out++;
                } else {
                    in++;
                }
            }

            chunk.set("messagesCounter",
                    context.getString(StringRes.messagesCounter, messages.size(), out, in));
        }

        if (config.maxImageHeight > 0) {
            chunk.set("maxPhotoHeight", config.maxImageHeight);
        }

        String pageSize = SmsShareUtils.findPageSizeName(config.pageWidth, config.pageHeight);

        if (!TextUtils.isEmpty(pageSize)) {
            chunk.set("pageSize", pageSize);
        }

        chunk.set("pageMargin", 0);
        chunk.set("data", data);
        chunk.set("sent_on_left", config.sentOnLeft);

        // The font is embedded as a data URI: the bundled Roboto asset when no font path is set,
        // otherwise the configured file, with the MIME subtype taken from its extension.
        if (TextUtils.isEmpty(config.fontPath)) {
            String fileName = "roboto_regular.ttf";
            chunk.set("font", "data:font/" + FileUtils2.getExtensionFromName(fileName) + ";base64,"
                    + SmsShareUtils.readAssetAsBase64(context, fileName));
        } else {
            chunk.set("font", "data:font/" + FileUtils2.getExtensionFromName(config.fontPath) + ";base64,"
                    + SmsShareUtils.encodeFileToBase64(context, config.fontPath));
        }

        String title = context.getString(StringRes.pageTitle, config.myDisplayName(), recipient);

        chunk.set("margin", 80);
        chunk.set("pageTitle", title);
        chunk.set("appLink", context.getString(StringRes.appLink));
        chunk.set("pageFooter", context.getString(StringRes.shareFooter));
        chunk.set("pageHeader", title);

        // Sizes scale with textSize as a percentage: 120 gives round(16.8) = 17 for text and
        // round(14.4) = 14 for times.
        chunk.set("fontSize", Math.round(14 * config.textSize / 100f));
        chunk.set("timeFontSize", Math.round(12 * config.textSize / 100f));

        Bitmap bitmap = null;

        chunk.set("sent_back", BitmapUtils.toHtmlColor(config.sentBackColor));
        chunk.set("sent_text", BitmapUtils.toHtmlColor(config.sentContentColor));
        chunk.set("sent_title", BitmapUtils.toHtmlColor(config.sentTitleColor));
        chunk.set("res_back", BitmapUtils.toHtmlColor(config.resBackColor));
        chunk.set("res_text", BitmapUtils.toHtmlColor(config.resContentColor));
        chunk.set("res_title", BitmapUtils.toHtmlColor(config.resTitleColor));
        chunk.set("back", BitmapUtils.toHtmlColor(config.backgroundColor));
        chunk.set("headerColor", BitmapUtils.toHtmlColor(config.headerColor));

        // Without a background image, a bitmap of the background colour is embedded. With one, a
        // tile width and height are set: pageWidth 600 with patternSize 50 gives a width of 300,
        // and a 200x100 image then gets a height of 100*(300/200) = 150.
        if (config.backgroundImage == null) {
            bitmap = BitmapUtils.createColorBitmap(config.backgroundColor);
        } else {
            bitmap = config.backgroundImage;
            float w = bitmap.getWidth();
            float h = bitmap.getHeight();

            float neww = config.pageWidth * (config.patternSize / 100f);
            int width = Math.round(neww);
            int height = Math.round(h * (neww / w));

            chunk.set("back_w", width);
            chunk.set("back_h", height);
        }

        chunk.set("back_img", "data:image/png;base64," + BitmapUtils.toBase64(bitmap));
        chunk.set("showHeader", !config.hideHeader);
        chunk.set("showFooter", config.shouldShowFooter());
        chunk.set("pageWidth", config.pageWidth);
        chunk.set("pageHeight", config.pageHeight);

        int avatarSize = 0;

        if (config.showIcons) {
            // Scaled from 35 by iconsSize percent and truncated: 150 gives 52, with a radius of
            // ceil(26.0) = 26. It stays 0 when icons are off, which the width calculation below
            // depends on.
            avatarSize = (int) (35f * (config.iconsSize / 100f));
            chunk.put("avatarSize", avatarSize);
            chunk.put("avatarRadius", Math.ceil(avatarSize / 2d));

            List<Map<String, String>> avatars = new ArrayList<>();

            current = 0;

            // The avatar list follows group.contacts in order, so entry n is the avatar for the
            // index stored in resImageIndex; null contacts get the default avatar.
            for (Contact2 contact : group.contacts) {
                Map<String, String> contactAvatar = new HashMap<>();
                contactAvatar.put("resImageIndex", current + "");
                contactAvatar.put("resImage", buildAvatarDataUri(context, contact, avatarSize));
                avatars.add(contactAvatar);
                current++;
            }

            chunk.set("resImages", avatars);

            if (config.myPhoto != null) {
                bitmap = BitmapUtils.resize(config.myPhoto, avatarSize, avatarSize, false);
                chunk.set("myImage", "data:image/png;base64," + BitmapUtils.toBase64(bitmap));
                bitmap.recycle();
            } else {
                bitmap = BitmapUtils.resize(BitmapFactory.decodeResource(context.getResources(), DrawableRes.defaultAvatar), avatarSize, avatarSize, true);
                chunk.set("myImage", "data:image/png;base64," + BitmapUtils.toBase64(bitmap));
                bitmap.recycle();
            }
        }

        // Width left for message bodies: pageWidth 600 with a 35-pixel avatar gives 600-80-35-30 =
        // 455, or 490 without icons.
        chunk.set("dataWidth", (config.pageWidth - 80 - avatarSize - 30));
        chunk.set("contentWidthPx", config.pageWidth);
        chunk.set("margins", config.pageMargin);

        applyTemplateOptions(chunk);

        float base2 = base;
        float base3 = (1 - base);

        if (listener != null) {
            callback.onProgress(base2);
        }

        // Write progress p in [0,1] maps to 0.8 + 0.2*p, so the page ends at 1.0.
        return writeRenderedFile(context, rootFolder, baseName, recipient, chunk,
                progressWeight -> callback.onProgress(base + (progressWeight * base3)));
    }

    /**
     * Runs after all standard values are set, so a subclass can override them, as the PDF exporter
     * does with the header and footer flags.
     */
    protected void applyTemplateOptions(Chunk chunk) {

    }

    @Override
    public void setContext(Context context) {
        this.context = context;
    }

    private String minify(String string) {
        return string;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Receives a page-local ratio, scaled by the caller into the overall progress.
     */
    public interface ProgressCallback {
        void onProgress(float ratio);
    }
}
