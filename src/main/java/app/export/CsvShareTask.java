/*
 * Writes conversations' messages as CSV rows into a document folder, and can also save message
 * attachments as separate files in a subfolder. The caller sets preferences and a conversation
 * count, then calls exportMessages once per conversation. Under multi-conversation method 0 each
 * call writes its own file. Under any other method, rows build up in the shared rows list until
 * the call whose index equals the count, which writes one file. Every created file and attachment
 * folder goes into outputFiles, which getFiles returns and which is deleted when a cancel is
 * noticed. Progress is reported as the fraction of messages, then rows, already handled.
 */
package app.export;

import android.Manifest;
import android.content.Context;

import androidx.documentfile.provider.DocumentFile;

import app.document.DocumentFiles;
import app.ids.IdGroupThree;
import app.sharing.Exporter;
import app.sharing.ProgressListener;
import app.sharing.ShareTask;

import com.weltenix.smsshare2.sharer.ShareOptions;
import com.weltenix.smsshare2.smsdb.entities.Attachment;
import com.weltenix.smsshare2.smsdb.entities.ContactGroup;
import com.weltenix.smsshare2.smsdb.entities.Message;
import com.weltenix.smsshare2.util.FileUtils2;
import com.weltenix.smsshare2.util.PreferencesHelper;
import com.weltenix.smsshare2.util.SmsShareUtils;
import com.opencsv.CSVWriter;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lombok.SneakyThrows;

public class CsvShareTask implements ShareTask {
    private PreferencesHelper preferences;
    private ProgressListener progressListener;
    private List<DocumentFile> outputFiles = new ArrayList<>();
    /**
     * Only read between messages and between written rows, so a cancel takes effect at the next
     * item rather than at once.
     */
    private boolean cancelled = false;


    /**
     * conversationIndex counts exportMessages calls and is never reset; the call where it equals
     * conversationCount is treated as the last and writes a shared file.
     */
    private  int conversationCount;
    private  int conversationIndex;
    /**
     * Holds the joined numbers of each conversation, separated by ", ", for the combined title
     * row; used only under method 1 with more than one conversation.
     */
    private StringBuilder conversationBuffer;
    private final boolean attachmentsAsFiles;
    /**
     * Rows for the file being built; a new list is made per file, and the list is kept across
     * calls while conversations share one file, so row order follows call order.
     */
    private List<String[]> rows;

    public CsvShareTask(boolean attachmentsAsFiles, int conversationCount){
        this.attachmentsAsFiles = attachmentsAsFiles;
        this.conversationCount = conversationCount;
        this.conversationIndex = 0;
    }

    /**
     * Inserts the column-name row at index 0 when the title row is hidden, or at index 1 below the
     * title.
     */
    private void addHeaderRow(int rowIndex, PreferencesHelper preferences, Context context) {
        String[] headerNames = preferences.getDataSheetHeaderNames(context);
        rows.add(rowIndex, headerNames);
    }


    /**
     * Appends one row per message, with one cell per configured data-sheet column. Progress is
     * reported before each message, so 4 messages report 0, 0.25, 0.5 and 0.75; an empty list
     * reports nothing and never divides by zero.
     */
    private void addMessageRows(ContactGroup cg, List<Message> smsList, DocumentFile attachmentDir, Context context, PreferencesHelper preferences) {
        float progress = 0;
        float messagesCount = smsList.size();

        DocumentFile attachmentsSubDir = null;

        for (Message sms : smsList) {
            if (cancelled) {
                break;
            }
            if (progressListener != null && !cancelled) {
                progressListener.onProgress(progress  / messagesCount);
            }

            progress++;

            String[] attachmentsNames = null;
            // The attachment-names cell takes the names of the files created here when attachments
            // are saved as files, and otherwise the stored attachment file names.
            if (sms.attachments != null && sms.attachments.size() > 0) {
                if (attachmentsAsFiles) {
                    // create attachment files
                    if (attachmentsSubDir == null) {
                        // The subfolder is created lazily by the first message with attachments,
                        // so each call makes at most one folder, and none when no message has
                        // attachments.
                        attachmentsSubDir = attachmentDir.createDirectory(Exporter.getAttachmentsName(context, cg, smsList, attachmentDir));
                        outputFiles.add(attachmentsSubDir);
                    }

                    // Saved files are recorded both for getFiles and for deletion on cancel.
                    List<DocumentFile> attachmentFiles = (List<DocumentFile>) sms.saveAttachments(attachmentsSubDir, preferences);

                    outputFiles.addAll(attachmentFiles);
                    attachmentsNames = new String[attachmentFiles.size()];
                    int i = 0;
                    for (DocumentFile attFile : attachmentFiles) {
                        attachmentsNames[i++] = attFile.getName();
                    }
                } else {
                    attachmentsNames = collectAttachmentNames(sms.attachments);
                }
            }
            List<String> colValues = new ArrayList<>();
            for (PreferencesHelper.DataSheetColumn col : preferences.dataSheetCols) {
                colValues.add(sms.getDataColValue(context, col.index, cg, attachmentsNames));
            }
            rows.add(colValues.toArray(new String[0]));
        }
    }

    /**
     * Removes everything recorded so far, including files from earlier calls, then empties the
     * list so getFiles returns nothing afterwards.
     */
    private void deleteCreatedFiles() {
        for (DocumentFile f : outputFiles) {
            if (f != null && f.exists()) {
                f.delete();
            }
        }

        outputFiles.clear();
    }

    private String[] collectAttachmentNames(List<Attachment> attachments) {
        String[] attNames = new String[attachments.size()];
        int i = 0;
        for (Attachment a : attachments) {
            attNames[i++] = a.fileName;
        }

        return attNames;
    }

    /**
     * A file for one conversation gets a name built from that conversation. A file shared by
     * several conversations is named after the current date and time, made unique within the
     * folder. exportMessages passes oneFilePerConversation as the first argument.
     */
    private String createOutputFileName(boolean isFirstConversation, Context ctx, ContactGroup cg, List<Message> messages, DocumentFile dir) {
        String fileName;
        if (isFirstConversation || conversationCount == 1) {
            // prepare the file naming
            fileName = Exporter.buildFileName(ctx, cg, messages, dir, "csv");

        } else {

            // several conversations share one file: name it by the current date
            String currentDateTime = FileUtils2.sanitizeFileName(
                    SmsShareUtils.formatDateTimeDefault(new Date()));

            String baseName = ctx.getString(IdGroupThree.exportFileName, currentDateTime);
            fileName = Exporter.makeUniqueName(baseName, dir, "csv", null);
        }
        return fileName;
    }

    @Override
    public boolean setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
        return true;
    }

    @Override
    public void cancel() {
        this.cancelled = true;
    }



    @Override
    public boolean isResumable() {
        return true;
    }

    @Override
    public int getOutputType() {
        return 0;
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
    public void setPreferences(PreferencesHelper preferences) {
        this.preferences = preferences;
    }

    @Override
    public float getProgressWeight() {
        return 0.5f;
    }

    @Override
    public boolean isConfirmationRequired() {
        return  false;
    }

    @Override
    public boolean isEncrypted() {
        return false;
    }

    @Override
    public ShareOptions prepareOptions(Context context, String password, ShareOptions opts) {
        return null;
    }


    @Override
    public void setConversationCount(int conversationCount) {
        this.conversationCount = conversationCount;
    }

    /**
     * No permission is requested when either storage helper returns true; otherwise write access
     * to external storage is requested.
     */
    @Override
    public String[] getRequiredPermissions() {
        return SmsShareUtils.isStoragePermissionNeeded()
                || SmsShareUtils.hasAllFilesAccess() ? null
                : new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }





    @SneakyThrows
    @Override
    public boolean exportMessages(ContactGroup contactGroup, List<Message> messageList, Context context, DocumentFile dir) {
        conversationIndex++;

        // Method 0 gives one file per conversation; any other value accumulates rows across calls,
        // and only 1 builds a combined title.
        int multiConversationMethod = preferences.spreadsheetMultiConversationMethod;
        boolean oneFilePerConversation = multiConversationMethod == 0;
        boolean oneSharedFileBySender = multiConversationMethod == 1;
        boolean isFirstConversation = conversationIndex == 1;
        boolean isLastConversation = conversationIndex == conversationCount;

        // rows keep accumulating when several conversations share one file
        boolean needNewSheet = !oneFilePerConversation && !isFirstConversation;
        //the file is written if:
        // - each conversation will go in one file only
        // if it happens to be the last conversation
        boolean writeCsvFile = oneFilePerConversation || isLastConversation;

        // title row: one per conversation, or one for all conversations sharing a file
        String header1;
        // Example with conversations A, B and C under method 1: the first two calls leave the
        // title empty and grow the buffer to "A, B, "; the third call builds the title from "A, B,
        // C". Under other methods the title names only the current conversation, so a shared
        // file's title comes from the last call.
        if (!oneSharedFileBySender || conversationCount <= 1) {
            header1 = context.getString(IdGroupThree.conversationHeader,
                    preferences.myDisplayName(),
                    contactGroup.joinNumbers(true));

        } else {
            //this is executed only in case we have a single file for all conversations
            if (conversationBuffer == null) {
                conversationBuffer = new StringBuilder();
            }

            conversationBuffer.append(contactGroup.joinNumbers(true));

            if (!isLastConversation) {
                conversationBuffer.append(", ");
                header1 = "";
            } else {
                header1 = context.getString(IdGroupThree.multiConversationHeader,
                        preferences.myDisplayName(), conversationBuffer.toString());
            }

        }

        if (!needNewSheet ) {
            rows = new ArrayList<String[]>();
        }

        // add the message rows
        addMessageRows(contactGroup, messageList, dir, context, preferences);

        // without a file to write, stop here
        if (!writeCsvFile) {
            // A cancelled intermediate call deletes all recorded files and returns false;
            // otherwise its rows wait for the last call.
            if (cancelled) {
                deleteCreatedFiles();
                return false;
            }
            return true;
        }

        if (progressListener != null && !cancelled) {
            progressListener.onMessage(context.getString(IdGroupThree.writingFileMessage));
            // onFinished(false) is sent before any row is written, so listeners receive it while
            // the file is still being produced.
            progressListener.onFinished(false);
        }

        //adds some header names
        if (!preferences.hideHeader) {
            // The title goes to index 0, the column names to index 1, and the footer after the
            // messages, giving title, column names, messages, footer.
            rows.add(0, new String[]{header1});
        }
        addHeaderRow(preferences.hideHeader ? 0 : 1, preferences, context);


        if (preferences.shouldShowFooter()) {
            rows.add(new String[] {context.getString(IdGroupThree.footerText)});
        }

        String fileName = createOutputFileName(oneFilePerConversation, context, contactGroup, messageList, dir);

        OutputStream outputStream = DocumentFiles.openOutputStreamForName(context, dir, fileName);
        // Text is encoded as UTF-8; the byte order mark goes through the same writer before any
        // CSV row, so it opens the file.
        Writer writer = new OutputStreamWriter(outputStream, StandardCharsets.UTF_8);
        CSVWriter csv = new CSVWriter(writer);
        // UTF-8 byte order mark
        writer.write("\uFEFF");

        // rows always holds at least the column-name row here, so rowCount is never zero.
        float progress = 0;
        float rowCount = rows.size();
        for (String[] row: rows) {
            if (cancelled) break;

            if (progressListener != null && !cancelled) {
                progressListener.onProgress(progress / rowCount);
            }
            csv.writeNext(row);
            progress++;
        }
        // Closing the CSV writer also closes the underlying writer and stream, which flushes the
        // data even when the loop broke on a cancel.
        csv.close();

        // The written file is looked up by name and recorded, so a cancelled write is deleted
        // together with the earlier files.
        outputFiles.add(dir.findFile(fileName));

        if (cancelled) {
            deleteCreatedFiles();
            return false;
        }
        return true;
    }

    @Override
    public List<DocumentFile> getFiles() {
        return outputFiles;
    }

    @Override
    public void setContext(Context context) {

    }
}
