/*
 * Source of conversations and messages that ConversationRepository drives: login, full, paged and
 * searched conversation lists, message fetches reported in batches to a MessageBatchCallback,
 * counts, and the current user.
 */
package app.conversations;

import com.weltenix.smsshare2.sharer.service.ExportFilter;
import com.weltenix.smsshare2.smsdb.entities.ContactGroup;
import com.weltenix.smsshare2.smsdb.entities.Contact2;
import com.weltenix.smsshare2.smsdb.entities.Message;

import app.backup.MessageBatchCallback;

import java.util.List;

public interface ConversationFetcher {

    void clear();

    /**
     * Return true if this is a local fetcher
     * with all its messages in the database
     */
    boolean isLocal();

    boolean isReady();

    boolean isLoggedIn();

    void login(FetcherConfig config);

    List<Message> getMessages(ContactGroup s, ExportFilter filter, MessageBatchCallback messageBatchCallback);

    List<ContactGroup> getAllConversations();

    List<Message> fetchMessages(ContactGroup conversationt, MessageBatchCallback messageBatchCallback);

    Contact2 getCurrentUser();

    /**
     * The activity startLogin opens for sign-in; when this is null, startLogin only sets its
     * waiting flag.
     */
    Class getActivityClass();

    int countMessages(String data, ExportFilter filter);

    List<ContactGroup> searchConversations(String s);

    boolean isSyncing();

    boolean isPaged();

    List<ContactGroup> loadConversations(boolean refresh);
}
