package app.backup;

import com.weltenix.smsshare2.smsdb.entities.Message;

import java.util.List;

/**
 * Receives messages in batches; each batch comes with totalMessages.
 */
public interface MessageBatchCallback {

    /**
     * Returning true asks the producer to stop delivering batches.
     */
    boolean isCancelled();
    void onBatchReady(int totalMessages, List<Message> messageList);
}
