package app.backup;

import com.weltenix.smsshare2.smsdb.entities.Message;

import java.util.List;

/**
 * Receives messages in batches; each batch comes with totalMessages.
 */
public interface MessageBatchCallback {

    /**
     * Returning false asks the producer to stop delivering batches.
     */
    boolean isActive();
    void onBatchReady(int totalMessages, List<Message> messageList);
}
