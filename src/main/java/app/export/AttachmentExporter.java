/*
 * Exports one conversation per exportMessages call as a JSON file written by
 * Exporter.writeJsonFile. When exportAttachments is set, each message's attachments are first
 * saved into a folder made for that conversation. Every created folder, attachment and JSON file
 * is appended to a list that getFiles returns, so results from successive calls pile up in the
 * same instance. The other ShareTask methods report fixed capabilities, no progress listener is
 * accepted, and cancel keeps no state.
 */
package app.export;

import android.Manifest;
import android.content.Context;

import androidx.documentfile.provider.DocumentFile;

import app.sharing.Exporter;
import app.sharing.ProgressListener;
import app.sharing.ShareTask;

import com.weltenix.smsshare2.sharer.ShareOptions;
import com.weltenix.smsshare2.smsdb.entities.ContactGroup;
import com.weltenix.smsshare2.smsdb.entities.Message;
import com.weltenix.smsshare2.util.SmsShareUtils;
import com.weltenix.smsshare2.util.PreferencesHelper;

import java.util.ArrayList;
import java.util.List;

public class AttachmentExporter implements ShareTask {

    private PreferencesHelper preferences;
    /**
     * Created once in the constructor and only appended to here, so it holds the output of every
     * conversation this instance has exported.
     */
    private List<DocumentFile> files;
    private DocumentFile attachmentFolder;
    private final boolean exportAttachments;

    public AttachmentExporter(boolean exportAttachments) {
        this.exportAttachments = exportAttachments;
        files = new ArrayList<>();
    }

    @Override
    public void setPreferences(PreferencesHelper preferences) {
        this.preferences = preferences;
    }

    @Override
    public List<DocumentFile> getFiles() {
        return files;
    }

    @Override
    public boolean isSplitOutput() {
        return true;
    }

    @Override
    public boolean isConfirmationRequired() {
        return false;
    }

    @Override
    public int getOutputType() {
        return 0;

    }

    @Override
    public void setContext(Context context) {

    }

    @Override
    public void setConversationCount(int count) {

    }

    @Override
    public void cancel() {

    }

    @Override
    public ShareOptions prepareOptions(Context context, String name, ShareOptions intent) {
        return null;
    }

    @Override
    public boolean isCancellable() {
        return true;
    }

    @Override
    public boolean isSharable() {
        return false;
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
    public String[] getRequiredPermissions() {
        // No permission is requested when either check returns true; otherwise only
        // WRITE_EXTERNAL_STORAGE is asked for.
        if (SmsShareUtils.isStoragePermissionNeeded() || SmsShareUtils.hasAllFilesAccess()) return null;
        return new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    @Override
    public float getProgressWeight() {
        return 0.5f;
    }

    @Override
    public boolean exportMessages(ContactGroup group, List<Message> messages, Context context, DocumentFile outputFolder) {
        attachmentFolder = null;
        if (exportAttachments) {
            for (Message message : messages) {
                if (message.hasAttachments()) {
                    // attachmentFolder is reset on each call, so each conversation gets its own
                    // folder, created on its first attachment.
                    if (attachmentFolder == null) {
                        attachmentFolder = Exporter.getOrCreateAttachmentsDir(context, group, messages, outputFolder);
                        files.add(attachmentFolder);
                    }

                    // Whatever saveAttachments returns is appended after the folder itself, so in
                    // getFiles the folder comes before its contents.
                    files.addAll(message.saveAttachments(attachmentFolder, preferences));
                }
            }
        }

        // buildFileName gets smsbackup in the argument where the other exporters pass txt or an
        // image extension.
        String fileName = Exporter.buildFileName(context, group, messages, outputFolder, "smsbackup");

        // The JSON file goes into outputFolder itself, not the attachment folder, and
        // exportAttachments is passed on; the method reports true on every path that does not
        // throw.
        DocumentFile jsonFile = Exporter.writeJsonFile(context, group, messages, outputFolder, fileName, exportAttachments);
        files.add(jsonFile);

        return true;
    }

    @Override
    public boolean setProgressListener(ProgressListener listener) {
        return false;
    }

    @Override
    public boolean isResumable() {
        return false;
    }
}
