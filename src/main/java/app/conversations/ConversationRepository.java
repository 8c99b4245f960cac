/*
 * Process-wide holder for conversations and messages, created by init and replaced by reconnect,
 * in front of one ConversationFetcher (a mock or the one FeaturesLoader supplies). Conversation
 * lists load through an AsyncTasks task and are reported by sticky EventBus events, and a flag
 * allows only one load at a time. Messages come from the fetcher or, for local fetchers, from the
 * database through MessageMapper. An incremental load stores only messages newer than the
 * conversation's last update. Login runs through the fetcher's activity, and its result comes back
 * through onActivityResult.
 */
package app.conversations;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.FeaturesLoader;
import app.backup.MessageBatchCallback;
import app.ids.AnimRes;
import app.sharing.Exporter;
import app.sms.mapping.MessageMapper;

import com.weltenix.smsshare2.MockConversationsFetcher;
import com.weltenix.smsshare2.smsdb.FetcherLoginException;
import com.weltenix.smsshare2.smsdb.database.entities.ExtraConversationData;
import com.weltenix.smsshare2.smsdb.downloadmessages.MessagesDownloadingService;
import com.weltenix.smsshare2.smsdb.entities.Contact2;
import com.weltenix.smsshare2.smsdb.entities.ContactGroup;
import com.weltenix.smsshare2.smsdb.entities.Message;
import com.weltenix.smsshare2.util.AppLog;
import com.weltenix.smsshare2.util.AsyncTasks;
import com.weltenix.smsshare2.util.PreferencesHelper;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ConversationRepository {
    /**
     * Null until init runs. reconnect swaps in a new instance, so callers holding the old one keep
     * its fetcher and lists.
     */
    private static ConversationRepository ourInstance;
    private Context context;
    /**
     * Checked by loadMessages and getMessageCount before the fetcher is asked.
     */
    private HashMap<String, List<Message>> messageCache = new HashMap<>();
    private ConversationFetcher fetcher;
    private PreferencesHelper prefs;
    private String userName;
    private String userPhone;
    private int titleMode;
    /**
     * A non-paged load replaces the contents of this list and a paged load appends to it.
     */
    private List<ContactGroup> conversations;
    /**
     * Read and set under synchronized methods. It is set when a load starts and cleared by the
     * task's success or error callback, or at once when login is needed.
     */
    private boolean loadingInProgress = false;
    private boolean awaitingLogin = false;
    private boolean useMock;

    /**
     * Reads name, phone and title mode from preferences once and picks the fetcher, so changing
     * mock mode needs a new instance through reconnect.
     */
    private ConversationRepository(Context context, boolean useMock) {
        this.context = context;
        prefs = PreferencesHelper.getInstance();
        userName = prefs.myName;
        userPhone = prefs.myPhone;
        titleMode = prefs.titlesMode;
        conversations = new LinkedList<>();
        this.useMock = useMock;
        createFetcher();
    }

    /**
     * The task calls fetchConversations, then onSuccess or onError; both clear loadingInProgress
     * so the next load can start.
     */
    private synchronized void runLoadTask(Activity context, boolean refresh, boolean paging) {
        AsyncTasks.TaskCallback task = new AsyncTasks.TaskCallback() {
            @Override
            public Object call() {
                return fetchConversations(refresh, paging);
            }

            @Override
            public void onError(Exception e, AsyncTasks.TaskResult result) {
                // A FetcherLoginException posts LoginRequiredEvent and any other error posts
                // LoadErrorEvent; sticky posting keeps the last event for subscribers that
                // register later.
                if (e instanceof FetcherLoginException) {
                    EventBus.getDefault().postSticky(new LoginRequiredEvent(e));
                } else {
                    EventBus.getDefault().postSticky(new LoadErrorEvent(e));
                }
                loadingInProgress = false;
            }

            @Override
            public void onSuccess(Object value, AsyncTasks.TaskResult result) {
                List<ContactGroup> ret = (List<ContactGroup>) value;
                if (conversations == null) {
                    conversations = new ArrayList<>();
                }
                // With paging, the new rows follow earlier pages; without it, the list is
                // replaced. The event carries only this batch, and isAppend says which case
                // happened.
                if (!paging) {
                    conversations.clear();
                }
                conversations.addAll(ret);
                loadingInProgress = false;
                EventBus.getDefault().postSticky(new ConversationsLoadedEvent(paging, ret));
            }
        };
        AsyncTasks.run(task);
    }

    private void createFetcher() {
        if (isMock()) {
            fetcher = new MockConversationsFetcher(context);
        } else {
            fetcher = FeaturesLoader.getFeatures().getFetcher(context);
        }
    }

    public static ConversationRepository getInstance() {
        return ourInstance;
    }

    /**
     * Checks the memory cache first, then the database for local fetchers, then fetches remotely
     * and has Exporter attach links to the result.
     */
    private List<Message> loadMessages(ContactGroup s, MessageBatchCallback messageBatchCallback) {
        if (messageCache.containsKey(s.id)) {
            return messageCache.get(s.id);
        }

        if (fetcher.isLocal()) {
            return loadMessagesFromDb(s);
        }

        try {
            List<Message> result = fetcher.fetchMessages(s, messageBatchCallback);
            Exporter.attachLinks(context, result);
            return result;
        } catch (Exception e) {
            // Failures are posted as events and then rethrown, so the caller still sees the
            // exception.
            if (e instanceof FetcherLoginException) {
                EventBus.getDefault().postSticky(new LoginRequiredEvent(e));
            } else {
                EventBus.getDefault().postSticky(new LoadFailedEvent(e));
            }
            throw e;
        }
    }

    @NonNull
    private List<Message> loadMessagesFromDb(ContactGroup s) {
        return MessageMapper.loadMessages(context, s);
    }

    public static void init(Context context) {
        ourInstance = new ConversationRepository(context, false);
    }

    /**
     * Missing stored data counts as stale; otherwise both the loaded-to-end flag and the age check
     * must pass.
     */
    private boolean isConversationFresh(String id) {
        ExtraConversationData data = MessageMapper.findExtraConversationData(id);
        if (data == null) {
            return false;
        }
        // fresh for 50 days after the last full load
        return data.loadedToEnd && (new Date().getTime() - data.lastUpdateTime.getTime()) < 4320000000L;
    }

    /**
     * Paging requests ignore refresh and call getAllConversations; other requests pass refresh to
     * loadConversations.
     */
    private List<ContactGroup> fetchConversations(boolean refresh, boolean pagination) {
        if (pagination) {
            return fetcher.getAllConversations();
        }
        return fetcher.loadConversations(refresh);
    }

    /**
     * Runs in an AsyncTask because getCurrentUser and Picasso's blocking get may wait on I/O. A
     * stored image wins over the URL, and an IOException skips the save after name and phone are
     * already set in memory.
     */
    @SuppressLint("StaticFieldLeak")
    public void syncProfile() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... avoid) {
                try {
                    Contact2 user = fetcher.getCurrentUser();
                    if (user == null) {
                        return null;
                    }
                    PreferencesHelper.getInstance().myName = user.getDisplayName();
                    PreferencesHelper.getInstance().myPhone = user.getDisplayPhone();
                    if (user.getImage() != null) {
                        PreferencesHelper.getInstance().myPhoto = user.getImage();
                    } else if (user.photoUrl != null) {
                        PreferencesHelper.getInstance().myPhoto = Picasso.get().load(user.photoUrl).get();
                    }
                    PreferencesHelper.getInstance().save(true);
                } catch (IOException e) {
                    AppLog.logException(e);
                }
                return null;
            }
        }.execute();
    }

    public void clearData() {
        fetcher.clear();
    }

    /**
     * Any exception from the fetcher becomes an empty list.
     */
    public List<ContactGroup> searchConversations(String query) {
        try {
            return fetcher.searchConversations(query);
        } catch (Exception ignored) {
        }
        return new ArrayList<>();
    }

    /**
     * Builds a new instance on the same context and syncs its profile; this object stays usable,
     * but getInstance no longer returns it.
     */
    public void reconnect(boolean useMock) {
        ourInstance = new ConversationRepository(context, useMock);
        ourInstance.syncProfile();
    }

    /**
     * Mock mode never logs in. Request code 32432 is the one onActivityResult matches to clear
     * awaitingLogin and, on RESULT_OK, sync the profile.
     */
    public void startLogin(Activity from) {
        if (isMock()) {
            return;
        }
        awaitingLogin = true;
        Class activityClass = fetcher.getActivityClass();
        if (activityClass == null) {
            return;
        }
        Intent intent = new Intent(from, activityClass);
        intent.addFlags(4194304);
        from.startActivityForResult(intent, 32432);
        from.overridePendingTransition(AnimRes.enter, AnimRes.exit);
    }

    public boolean isFetcherReady() {
        return fetcher != null && fetcher.isReady();
    }

    /**
     * Fetches from the fetcher, keeps only messages newer than the stored last update, saves them
     * and updates the stored state.
     */
    public List<Message> loadMessagesIncremental(ContactGroup conversation, MessageBatchCallback messageBatchCallback) {
        ExtraConversationData extra = MessageMapper.findExtraConversationData(conversation.id);
        if (extra == null) {
            extra = new ExtraConversationData();
        }

        // An array so the anonymous callback can change it; it stays true unless isActive ever
        // returns false.
        Boolean[] completed = {true};
        ExtraConversationData previous = extra;
        List<Message> loadedMessages = fetcher.getMessages(conversation, null, new MessageBatchCallback() {
            boolean continueLoading = true;

            @Override
            public void onBatchReady(int numLoaded, List<Message> messages) {
                if (previous.loadedToEnd) {
                    // messages older than the last update are already stored, so stop loading
                    for (Message m : messages) {
                        if (m.date.getTime() < previous.lastUpdateTime.getTime()) {
                            continueLoading = false;
                            break;
                        }
                    }
                }
                if (messageBatchCallback != null) {
                    messageBatchCallback.onBatchReady(numLoaded, messages);
                }
            }

            @Override
            public boolean isActive() {
                // Loading goes on only while no old message has been seen and the caller's
                // callback, if any, is still active; the first false marks the load incomplete.
                boolean result = continueLoading && (messageBatchCallback == null || messageBatchCallback.isActive());
                if (!result) {
                    completed[0] = false;
                }
                return result;
            }
        });
        Exporter.attachLinks(context, loadedMessages);
        Date minExistingMessageDate = null;
        Iterator<Message> iterator = loadedMessages.iterator();
        while (iterator.hasNext()) {
            Message message = iterator.next();
            // Keeps messages strictly newer than lastUpdateTime, or all of them when it is null,
            // and tracks the latest kept date. With lastUpdateTime 100 and dates 90, 120 and 150,
            // it keeps 120 and 150 and records 150.
            if (extra.lastUpdateTime == null || extra.lastUpdateTime.getTime() < message.date.getTime()) {
                if (minExistingMessageDate == null || minExistingMessageDate.getTime() < message.date.getTime()) {
                    minExistingMessageDate = message.date;
                }
            } else {
                iterator.remove();
            }
        }
        // When nothing is new, the stored messages answer the call.
        if (loadedMessages.size() == 0) {
            return loadMessagesFromDb(conversation);
        }

        MessageMapper.saveMessages(conversation, loadedMessages);
        extra.ConversationId = conversation.id;
        // Only a complete load moves the loaded-to-end flag and last update time. An interrupted
        // load still saves its messages but keeps the old markers and returns the database copy.
        if (completed[0]) {
            extra.loadedToEnd = true;
            extra.lastUpdateTime = minExistingMessageDate;
        }
        MessageMapper.saveExtraConversationData(extra);
        if (!completed[0]) {
            return loadMessagesFromDb(conversation);
        }
        return loadedMessages;
    }

    public void downloadMessages(ContactGroup conversation) {
        MessagesDownloadingService.startDownload(context, conversation);
    }

    public ContactGroup findConversation(String conversationId) {
        // Searches only the list already loaded in memory, if there is one.
        if (TextUtils.isEmpty(conversationId) || conversations == null) {
            return null;
        }
        for (ContactGroup g : conversations) {
            if (g.id.equals(conversationId)) {
                return g;
            }
        }
        return null;
    }

    public List<ContactGroup> getConversations() {
        return conversations;
    }

    /**
     * The incremental path applies only to local fetchers; in every other case loadMessages is
     * used.
     */
    public List<Message> getMessages(ContactGroup conversation, boolean isIncremental, MessageBatchCallback messageBatchCallback) {
        if (isIncremental && fetcher.isLocal()) {
            return loadMessagesIncremental(conversation, messageBatchCallback);
        }
        return loadMessages(conversation, messageBatchCallback);
    }

    /**
     * On a cache miss, the fetcher counts with no filter.
     */
    public int getMessageCount(String conversationId) {
        if (messageCache.containsKey(conversationId)) {
            return messageCache.get(conversationId).size();
        }
        return fetcher.countMessages(conversationId, null);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 32432) {
            awaitingLogin = false;
            if (resultCode == Activity.RESULT_OK) {
                syncProfile();
                EventBus.getDefault().postSticky(new SyncCompleteEvent());
            }
        }
    }

    public boolean isSyncing() {
        return fetcher.isSyncing();
    }

    public boolean isLocal() {
        return fetcher.isLocal();
    }

    /**
     * Remote fetchers always count as up to date; local ones depend on isConversationFresh.
     */
    public boolean isUpToDate(ContactGroup conversation) {
        if (!fetcher.isLocal()) {
            return true;
        }
        return isConversationFresh(conversation.id);
    }

    public boolean supportsPaging() {
        return fetcher.isPaged();
    }

    public boolean isMock() {
        return useMock;
    }

    public static class SyncCompleteEvent {
    }

    public synchronized boolean isLoading() {
        return loadingInProgress;
    }

    /**
     * Calls the fetcher on the calling thread, and only when the list is empty, replacing the list
     * with the result.
     */
    public void ensureConversations() {
        if (conversations.isEmpty()) {
            conversations = fetcher.loadConversations(false);
        }
    }

    /**
     * Plain loads never ask for a refresh.
     */
    public synchronized void loadConversations(Activity activity, boolean paging) {
        loadConversationsAsync(activity, false, paging);
    }

    /**
     * The flag is checked inside the synchronized method, so a second call during a load returns
     * without starting another.
     */
    public synchronized void loadConversationsAsync(Activity activity, boolean refresh, boolean paging) {
        AppLog.logInfo("loadConversationsAsync already loading=" + loadingInProgress + ", loggedin=" + fetcher.isLoggedIn());
        if (loadingInProgress) {
            return;
        }
        loadingInProgress = true;
        // If not logged in, a login starts instead of a load, and the flag is cleared.
        if (fetcher.isLoggedIn()) {
            runLoadTask(activity, refresh, paging);
        } else {
            loadingInProgress = false;
            fetcher.login(new FetcherConfig() {
            });
        }
    }

    /**
     * Posted sticky after each successful load, holding only the rows just fetched.
     */
    public class ConversationsLoadedEvent {
        private boolean append;
        private List<ContactGroup> conversations;

        public ConversationsLoadedEvent(boolean paging, List<ContactGroup> ret) {
            append = paging;
            conversations = ret;
        }

        public List<ContactGroup> getConversations() {
            return conversations;
        }

        public boolean isAppend() {
            return append;
        }
    }

    public class LoadErrorEvent {
        private final Throwable error;

        LoadErrorEvent(Throwable e) {
            error = e;
        }

        public Throwable getError() {
            return error;
        }
    }

    private class LoadFailedEvent {
        private final Throwable error;

        private LoadFailedEvent(Throwable e) {
            error = e;
        }
    }

    public class LoginRequiredEvent {
        private final Throwable error;

        LoginRequiredEvent(Throwable e) {
            error = e;
        }
    }
}
