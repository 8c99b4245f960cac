/*
 * Builds a plain-text transcript of one conversation in memory and writes it to the output folder
 * as a UTF-8 .txt file. exportMessages calls buildTextContent, which also saves attachments when
 * enabled, keeps the result in the text field and passes it to writeTextFile. Lines end in CRLF:
 * an optional title and message count, a blank line, then per message an optional date divider, a
 * title and time line, attachment previews, and the body with any delivery note, followed by an
 * optional footer. Created documents accumulate in files across calls.
 */
package app.export;

import android.Manifest;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.documentfile.provider.DocumentFile;

import app.document.DocumentFiles;
import app.ids.StringIds;
import app.sharing.Exporter;
import app.sharing.ProgressListener;
import app.sharing.ShareTask;

import com.weltenix.smsshare2.sharer.ShareOptions;
import com.weltenix.smsshare2.smsdb.entities.Attachment;
import com.weltenix.smsshare2.smsdb.entities.ContactGroup;
import com.weltenix.smsshare2.smsdb.entities.Message;
import com.weltenix.smsshare2.util.AppLog;
import com.weltenix.smsshare2.util.SmsShareUtils;
import com.weltenix.smsshare2.util.PreferencesHelper;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

public class TextExporter implements ShareTask {

    private PreferencesHelper preferences;
    /**
     * Never cleared here, so it collects documents from every conversation this instance exports.
     */
    private List<DocumentFile> files = new ArrayList<>();
    /**
     * Holds the built transcript between buildTextContent and writeTextFile; each export
     * overwrites it.
     */
    private String text;
    private final boolean exportAttachments;

    public TextExporter(boolean exportAttachments) {
        this.exportAttachments = exportAttachments;
    }

    @Override
    public void setPreferences(PreferencesHelper preferences) {
        this.preferences = preferences;
    }

    @Override
    public float getProgressWeight() {
        return 0.5f;
    }

    @Override
    public List<DocumentFile> getFiles() {
        return files;
    }

    @Override
    public String[] getRequiredPermissions() {
        if (SmsShareUtils.isStoragePermissionNeeded() || SmsShareUtils.hasAllFilesAccess()) return null;
        return new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    @Override
    public boolean isSplitOutput() {
        return false;
    }

    @Override
    public boolean isConfirmationRequired() {
        return false;
    }

    /**
     * SneakyThrows lets checked exceptions from opening or writing the stream leave this method
     * and exportMessages without being declared.
     */
    @SneakyThrows
    private boolean writeTextFile(ContactGroup group, List<Message> messages, Context context, DocumentFile outputFolder) {
        String fileName = Exporter.buildFileName(context, group, messages, outputFolder, "txt");
        OutputStream outputStream = DocumentFiles.openOutputStream(context, outputFolder, fileName);
        Writer writer = null;
        try {
            writer = new OutputStreamWriter(outputStream, StandardCharsets.UTF_8);
            writer.write(text);
            // Closing the writer flushes the encoded bytes and closes the underlying stream.
            writer.close();
        } catch (Exception e) {
            if (writer != null)
                try {
                    writer.close();
                } catch (Exception ex) {
                    // ignored
                }
            // The writer is closed before rethrowing; if openOutputStream itself throws, nothing
            // has been opened.
            throw e;
        }

        // The file is found again by name; if it is missing the problem is only logged and true is
        // still returned.
        DocumentFile documentFile = outputFolder.findFile(fileName);

        if (documentFile != null) {
            files.add(documentFile);
        } else {
            AppLog.logException(new Exception("file not created"));
        }

        return true;
    }

    @NonNull
    private String buildTextContent(ContactGroup group, List<Message> messages, Context context, DocumentFile outputFolder) {
        PreferencesHelper pref = preferences;
        StringBuilder textBuilder = new StringBuilder();
        String contactTitle = group.joinNumbers(true);

        if (!pref.hideHeader) {
            // The title combines the user's display name with the group's joined numbers.
            textBuilder.append(context.getString(StringIds.conversationTitle, pref.myDisplayName(), contactTitle));
            textBuilder.append("\r\n");
        }

        if (pref.showMessagesCount) {
            int m = messages.size();
            // x counts outgoing messages and y the rest, so x + y equals m.
            int x = 0, y = 0;
            for (Message message : messages) {
                if (message.isOut) x++;
                else y++;
            }
            textBuilder.append(context.getString(StringIds.messagesCount, m, x, y));
            textBuilder.append("\r\n");
        }

        // This blank line is appended even when the title and count are hidden.
        textBuilder.append("\r\n");

        // The pattern comes from preferences and is applied with the default locale.
        DateFormat dateFormat = new SimpleDateFormat(pref.dateFormat);
        String lastDate = "";
        DocumentFile attachmentsFolder = null;

        for (Message message : messages) {
            String date = dateFormat.format(message.date);

            // add the date of the message, if not exist with messages

            if (!pref.showDatesWithMessages && !date.equals(lastDate)) {
                // Dividers are compared as formatted strings, so their frequency follows the
                // pattern: a day-only pattern gives one divider per day, while a pattern with
                // hours gives one per hour.
                textBuilder.append("------ " + date + " ------");
                textBuilder.append("\r\n");
                lastDate = date;
            }

            // add the message title (name or phone number)

            String title = message.getTitle();

            // The title and its trailing space are skipped when the title is empty.
            if (!TextUtils.isEmpty(title)) textBuilder.append(title + " ");

            // add the time of the message to the title

            String time = SmsShareUtils.formatDateTime(message.date, pref.showDatesWithMessages);
            // The time in parentheses is always written; formatDateTime gets showDatesWithMessages
            // as its second argument.
            textBuilder.append("(" + time + ")");
            textBuilder.append("\r\n");

            // add attachments

            for (Attachment attachment : message.attachments) {
                // Previews are appended back to back, with no separator, before the body;
                // message.attachments must not be null.
                String preview = attachment.getTextPreview();
                if (!TextUtils.isEmpty(preview)) textBuilder.append(preview);
            }

            // add the message body

            if (message.text != null) textBuilder.append(message.text);

            // Delivered (2) and read (3) add the "succeeded" note and error (5) adds the "failed"
            // note; other values add nothing.
            if (message.deliveryReport == Message.DELIVERY_REPORT_DELIVERED || message.deliveryReport == Message.DELIVERY_REPORT_READ) {
                textBuilder.append(" (" + context.getString(StringIds.deliverySucceeded) + ")");
            } else if (message.deliveryReport == Message.DELIVERY_REPORT_ERROR) {
                textBuilder.append(" (" + context.getString(StringIds.deliveryFailed) + ")");
            }

            // Blank line between messages.
            textBuilder.append("\r\n\r\n");

            // Attachments are saved while the text is built, into one folder made on the first
            // message that has any.
            if (exportAttachments && message.hasAttachments()) {
                if (attachmentsFolder == null) {
                    attachmentsFolder = Exporter.getOrCreateAttachmentsDir(context, group, messages, outputFolder);
                    files.add(attachmentsFolder);
                }
                files.addAll(message.saveAttachments(attachmentsFolder, preferences));
            }
        }

        // The footer ends the text without a trailing line break.
        if (pref.shouldShowFooter()) textBuilder.append(context.getString(StringIds.footerText));

        return textBuilder.toString();
    }

    @Override
    public boolean exportMessages(ContactGroup group, List<Message> messages, Context context, DocumentFile outputFolder) {
        text = buildTextContent(group, messages, context, outputFolder);

        // Writes only non-empty text; otherwise it returns false and writes nothing.
        if (!TextUtils.isEmpty(text)) return writeTextFile(group, messages, context, outputFolder);
        return false;
    }

    @Override
    public boolean setProgressListener(ProgressListener listener) {
        return false;
    }

    @Override
    public boolean isResumable() {
        return false;
    }

    @Override
    public int getOutputType() {
        return 0;
    }

    @Override
    public void setContext(Context context) {}

    @Override
    public void setConversationCount(int count) {}

    @Override
    public void cancel() {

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
        return false;
    }

    @Override
    public boolean isEncrypted() {
        return false;
    }

    @Override
    public ShareOptions prepareOptions(Context context, String folderUri, ShareOptions intent) {
        return null;
    }
}
