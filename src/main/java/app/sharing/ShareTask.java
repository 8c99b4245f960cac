/*
 * Contract for an export format. In CsvShareTask, the caller sets a listener, preferences and a
 * conversation count, calls exportMessages once per conversation, and then reads the created files
 * through getFiles. The capability queries describe how output is produced and handled.
 */
package app.sharing;

import android.content.Context;

import androidx.documentfile.provider.DocumentFile;

import com.weltenix.smsshare2.sharer.ShareOptions;
import com.weltenix.smsshare2.smsdb.entities.ContactGroup;
import com.weltenix.smsshare2.smsdb.entities.Message;
import com.weltenix.smsshare2.util.PreferencesHelper;

import java.util.List;

public interface ShareTask {

    boolean setProgressListener(ProgressListener listener);
    void cancel();
    boolean isResumable();
    int getOutputType();

    boolean isSplitOutput();
    boolean isTextBased();
    boolean isCancellable();
    boolean isSharable();
    float getProgressWeight();
    boolean isConfirmationRequired();

    boolean isEncrypted();
    ShareOptions prepareOptions(Context context, String password, ShareOptions opt);
    /**
     * Returns false when the export was cancelled.
     */
    boolean exportMessages(ContactGroup cg, List<Message> msgList, Context ctx, DocumentFile dir);
    void setContext(Context context);
    void setPreferences(PreferencesHelper preferencesHelper);
    void setConversationCount(int conversationCount);
    String[] getRequiredPermissions();
    List<DocumentFile> getFiles();
}
