/*
 * Implements ConversationFetcher with fixed answers and no state, so it never supplies any data.
 * Its status checks report not syncing, not ready, not local and not paged, yet isLoggedIn returns
 * true. A caller that checks only login will therefore go straight on to data calls. Counting
 * returns 0 and fetchMessages returns an empty list. The other data, user and activity methods
 * return null, so callers must handle null. login and clear do nothing.
 */
package com.weltenix.smsshare2.smsdb;

import com.weltenix.smsshare2.sharer.service.ExportFilter;
import com.weltenix.smsshare2.smsdb.entities.Message;
import com.weltenix.smsshare2.smsdb.entities.ContactGroup;
import com.weltenix.smsshare2.smsdb.entities.Contact2;

import java.util.ArrayList;
import java.util.List;

import app.conversations.ConversationFetcher;
import app.conversations.FetcherConfig;
import app.backup.MessageBatchCallback;

public class NoFetcher implements ConversationFetcher {

    @Override
    public boolean isSyncing() {
        return false;
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public boolean isLocal() {
        return false;
    }

    @Override
    public boolean isPaged() {
        return false;
    }

    @Override
    public int countMessages(String searchString, ExportFilter filter) {
        return 0;
    }

    @Override
    public List<Message> getMessages(ContactGroup conversation, ExportFilter filter, MessageBatchCallback callback) {
        // Returns null, whereas fetchMessages returns an empty list. Neither message method ever
        // invokes the callback.
        return null;
    }

    @Override
    public boolean isLoggedIn() {
        return true;
    }

    @Override
    public void login(FetcherConfig options) {

    }

    @Override
    public Contact2 getCurrentUser() {
        return null;
    }

    @Override
    public List<ContactGroup> loadConversations(boolean forceReload) {
        return null;
    }

    @Override
    public List<ContactGroup> getAllConversations() {
        return null;
    }

    @Override
    public List<ContactGroup> searchConversations(String query) {
        return null;
    }

    @Override
    public Class getActivityClass() {
        return null;
    }

    @Override
    public List<Message> fetchMessages(ContactGroup conversation, MessageBatchCallback callback) {
        return new ArrayList<>();
    }

    @Override
    public void clear() {

    }
}
