/*
 * Runs message downloads for each conversation as a started Android service, driven by intent
 * actions that the static helpers send. onStartCommand starts one DownloadTask per conversation id
 * or cancels it; the foreground commands add or remove a conversation's notification. Only one
 * conversation's notification backs startForeground at a time (foregroundNotificationId, with 0
 * meaning none), and when it is removed another active conversation is promoted. Each task reports
 * its batches as sticky DownloadProgressEvents and refreshes its progress notification. When a
 * task ends it posts a finish or failure event and removes itself, and the service stops itself
 * once no tasks remain.
 */
package com.weltenix.smsshare2.smsdb.downloadmessages;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.weltenix.smsshare2.ConversationActivity;
import com.weltenix.smsshare2.smsdb.NoInternetException;
import com.weltenix.smsshare2.smsdb.entities.ContactGroup;
import com.weltenix.smsshare2.smsdb.entities.Message;

import app.ids.DrawableRes;
import res.StringRes;

import app.backup.MessageBatchCallback;
import app.conversations.ConversationRepository;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public class MessagesDownloadingService extends Service {

    /**
     * downloadLock guards activeTasks, and notificationLock guards activeConversations and
     * foregroundNotificationId; updateProgressNotification takes downloadLock before
     * notificationLock.
     */
    private static final Object downloadLock = new Object();
    private static final Object notificationLock = new Object();

    /**
     * Keyed by conversation id, so a second download command for an id already in the map is
     * ignored; finish removes the entry.
     */
    private static final Map<String, DownloadTask> activeTasks = new HashMap<>();

    /**
     * Conversations that currently show a notification; startForegroundNotification adds to it and
     * removeNotification removes from it, and progress notifications are only posted for members.
     */
    private Set<ContactGroup> activeConversations;
    /**
     * Avatar cache keyed by conversation id and filled in doInBackground; an id with no entry gets
     * notifications without a large icon.
     */
    private Map<String, Bitmap> conversationIcons = new HashMap<>();
    private int foregroundNotificationId = 0;


    public MessagesDownloadingService() {
        activeConversations = new HashSet<>();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Only started through intents; binding returns null.
        return null;
    }

    /**
     * The first conversation added makes the service foreground with its notification, and later
     * ones get their own ordinary notification under their own id, each starting at count 0.
     */
    private void startForegroundNotification(ContactGroup conversation) {
        synchronized (notificationLock) {
            Notification notification = buildNotification(conversation, 0);
            activeConversations.add(conversation);

            if (foregroundNotificationId == 0) {
                foregroundNotificationId = notificationId(conversation);
                // On Q and later the data-sync foreground type is passed explicitly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    startForeground(foregroundNotificationId, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
                } else {
                    startForeground(foregroundNotificationId, notification);
                }
                Log.i("removeNotification", "startForeground2");
            } else {
                NotificationManagerCompat.from(this).notify(notificationId(conversation), notification);
            }
        }
    }

    public static void requestCancel(Context context, ContactGroup conversation) {
        sendCommand("command_cancel", context, conversation);
    }


    @NonNull
    private Notification buildNotification(ContactGroup conversation, int count) {
        // On O and later the channel is created before every build; creating it again with the
        // same id does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "Downloading";
            createNotificationChannel(channelId, channelId);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "Downloading")
                .setTicker(getString(StringRes.downloadingTitle))
                .setContentTitle(getString(StringRes.downloadingTitle))
                .setContentText(conversation.getDisplayName(this) + " (" + count + ")")
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setLargeIcon(conversationIcons.get(conversation.id))
                .setOnlyAlertOnce(true)
                .setProgress(0, 0, true);

        Intent intentCancel = new Intent(this, MessagesDownloadingService.class);
        intentCancel.setAction("command_cancel");
        intentCancel.putExtra("conversation", conversation);
        // Using the notification id as request code gives each conversation its own PendingIntent,
        // and FLAG_UPDATE_CURRENT refreshes its extras.
        PendingIntent pendingCancel = PendingIntent.getService(this, notificationId(conversation), intentCancel, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        builder.addAction(new NotificationCompat.Action(DrawableRes.cancelIcon, getString(StringRes.cancel), pendingCancel));
        builder.setOngoing(true);
        return builder.build();
    }


    @TargetApi(26)
    private void createNotificationChannel(String channelName, String channelId) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
        channel.enableLights(true);
        channel.setLightColor(Color.BLUE);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(channel);
        } else {
            stopSelf();
        }
    }

    private int notificationId(ContactGroup conversation) {
        // Different ids can hash alike and share a notification; Math.abs leaves Integer.MIN_VALUE
        // unchanged, so that one hash yields a negative id.
        return Math.abs(conversation.id.hashCode());
    }

    /**
     * Does nothing for conversations without a notification; for the foreground one it leaves
     * foreground and promotes another, otherwise it just cancels that notification.
     */
    private void removeNotification(ContactGroup conversation) {
        Log.i("removeNotification", "removeNotification");
        synchronized (notificationLock) {
            if (activeConversations.contains(conversation)) {
                activeConversations.remove(conversation);
                if (foregroundNotificationId == notificationId(conversation)) {
                    Log.i("removeNotification", "mForegroundNotification");
                    stopForeground(true);
                    foregroundNotificationId = 0;

                    // Promote the next remaining conversation to the foreground notification
                    for (ContactGroup nextForeground :
                            activeConversations) {
                        foregroundNotificationId = notificationId(nextForeground);
                        Notification notification = buildNotification(nextForeground, 0);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            startForeground(foregroundNotificationId, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
                        } else {

                            startForeground(foregroundNotificationId, notification);
                        }
                        Log.i("removeNotification", "startForeground");
                        break;
                    }

                } else {
                    Log.i("removeNotification", "remove non fore");
                    NotificationManagerCompat.from(MessagesDownloadingService.this).cancel(notificationId(conversation));
                }
            }
        }
    }

    /**
     * The action picks the branch in onStartCommand, and the conversation travels as a Parcelable
     * extra read back with getParcelableExtra.
     */
    private static void sendCommand(String command, Context context, ContactGroup conversation) {
        Intent intent = new Intent(context, MessagesDownloadingService.class);

        intent.putExtra("conversation", conversation);
        intent.setAction(command);
        context.startService(intent);
    }

    /**
     * The title tells a missing connection apart from other errors, and the id is derived from id
     * + "error" so it never replaces the progress notification.
     */
    private void showErrorNotification(ContactGroup conversation, Exception ex) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "Downloading";
            createNotificationChannel(channelId, channelId);
        }
        String title = getString(ex instanceof NoInternetException ? StringRes.noInternetTitle : StringRes.downloadErrorTitle);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "Downloading")
                .setTicker(title)
                .setContentTitle(title)
                .setContentText(conversation.getDisplayName(this))
                .setSmallIcon(android.R.drawable.stat_sys_warning)
                .setLargeIcon(conversationIcons.get(conversation.id))
                .setOnlyAlertOnce(true)
                .setOngoing(false);

        Notification notification = builder.build();
        // Auto-cancel dismisses the notification when the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(Math.abs((conversation.id + "error").hashCode()), notification);
    }

    /**
     * Tapping opens ConversationActivity for this conversation, and the id is derived from id +
     * "finish" so it stays apart from the progress and error notifications.
     */
    private void showCompletedNotification(ContactGroup conversation) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "Downloading";
            createNotificationChannel(channelId, channelId);
        }
        Intent intent = new Intent(this, ConversationActivity.class);
        intent.putExtra("extra_conversation", conversation);
        // A time-based action makes each intent distinct, so request code 0 does not match an
        // earlier PendingIntent carrying another conversation's extra.
        intent.setAction(Long.toString(System.currentTimeMillis()));

        // FLAG_ONE_SHOT lets the PendingIntent be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE, null);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "Downloading")
                .setTicker(getString(StringRes.downloadFinishedTitle))
                .setContentTitle(getString(StringRes.downloadFinishedTitle))
                .setContentText(conversation.getDisplayName(this))
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setLargeIcon(conversationIcons.get(conversation.id))
                .setOnlyAlertOnce(true)
                .setOngoing(false)
                .setContentIntent(pendingIntent);
        Notification notification = builder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(Math.abs((conversation.id + "finish").hashCode()), notification);
    }


    public static void startDownload(Context context, ContactGroup conversation) {
        sendCommand("command_download", context, conversation);
    }

    public static void requestForeground(Context context, ContactGroup conversation) {
        sendCommand("command_foreground", context, conversation);
    }

    public static void requestStopForeground(Context context, ContactGroup conversation) {
        sendCommand("command_stop_foreground", context, conversation);
    }


    /**
     * Posts only while the conversation still has a notification and its task is still in the map,
     * so a batch arriving after cancel or removal does not bring a removed notification back.
     */
    private void updateProgressNotification(ContactGroup conversation, int status, int count) {
        synchronized (downloadLock) {
            synchronized (notificationLock) {
                if (activeConversations.contains(conversation) && activeTasks.containsKey(conversation.id)) {
                    Notification notification = buildNotification(conversation, count);
                    NotificationManagerCompat.from(MessagesDownloadingService.this).notify(notificationId(conversation), notification);
                }
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Intents without an action fall through to START_NOT_STICKY and change nothing.
        if (intent.getAction() != null) {
            ContactGroup conversation;
            switch (intent.getAction()) {
                case "command_foreground":
                    conversation = intent.getParcelableExtra("conversation");
                    startForegroundNotification(conversation);
                    break;
                case "command_stop_foreground":
                    conversation = intent.getParcelableExtra("conversation");
                    removeNotification(conversation);
                    break;
                case "command_download": {
                    conversation = intent.getParcelableExtra("conversation");
                    synchronized (downloadLock) {
                        // A running download for the same id is left alone, so repeated start
                        // commands do not load twice.
                        if (!activeTasks.containsKey(conversation.id)) {
                            DownloadTask downloadTask = new DownloadTask(conversation);
                            activeTasks.put(conversation.id, downloadTask);
                            // The thread pool executor lets several conversations download in
                            // parallel instead of queueing on the serial default.
                            downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    }
                    // If the process is killed, the system restarts the service and redelivers
                    // this download intent; every other command returns START_NOT_STICKY.
                    return START_REDELIVER_INTENT;
                }
                case "command_cancel": {
                    conversation = intent.getParcelableExtra("conversation");
                    synchronized (downloadLock) {
                        if (activeTasks.containsKey(conversation.id)) {
                            DownloadTask downloadTask = activeTasks.get(conversation.id);
                            // cancelDownload finishes at once, so the task leaves the map and its
                            // notification disappears before the background work has stopped.
                            downloadTask.cancelDownload();
                        }
                        break;
                    }
                }
            }
        }
        return START_NOT_STICKY;
    }

    /**
     * Runs one conversation's download: onPreExecute posts STARTED, doInBackground loads batches,
     * onProgressUpdate reports each one, and onPostExecute or onCancelled ends it through finish.
     */
    private class DownloadTask extends AsyncTask<Void, Integer, Exception> {
        private final ContactGroup conversation;
        /**
         * Polled by the repository through isActive; cleared by cancelDownload so loading stops.
         */
        private boolean running = true;
        /**
         * Set by the first finish call, so the later onCancelled after cancelDownload does nothing.
         */
        private boolean finished = false;


        private DownloadTask(ContactGroup conversation) {
            this.conversation = conversation;
        }

        /**
         * Called from onPostExecute, onCancelled and cancelDownload, all on the main thread; the
         * finished flag lets only the first call act.
         */
        private void finish() {
            if (finished) {
                return;
            }
            finished = true;
            removeNotification(conversation);
            synchronized (downloadLock) {
                activeTasks.remove(conversation.id);
                // When the last task leaves the map the service stops itself.
                if (activeTasks.size() == 0) {
                    MessagesDownloadingService.this.stopSelf();
                }
            }
        }

        @Override
        protected Exception doInBackground(Void... voids) {
            // The avatar is built once per conversation id. If that fails the notification simply
            // has no large icon.
            if (!conversationIcons.containsKey(conversation.id)) {
                try {
                    conversationIcons.put(conversation.id, conversation.buildAvatar());
                } catch (Exception e) {
                    // Ignored, no image
                }
            }
            try {
                // The repository calls onBatchReady on this background thread, and publishProgress
                // hands the batch number to onProgressUpdate on the main thread.
                ConversationRepository.getInstance().loadMessagesIncremental(conversation, new MessageBatchCallback() {
                    @Override
                    public void onBatchReady(int batchNumber, List<Message> messages) {
                        publishProgress(batchNumber);
                    }

                    @Override
                    public boolean isActive() {
                        return running;
                    }
                });
                // Success returns null; errors are returned rather than thrown so onPostExecute
                // can report them.
                return null;
            } catch (Exception ex) {
                return ex;
            }
        }

        @Override
        protected void onPostExecute(Exception e) {
            if (e == null) {
                // The finish event is sticky with progress 0, so subscribers that register later
                // still see that the download ended.
                EventBus.getDefault().postSticky(new DownloadProgressEvent(conversation.id, 0, DownloadProgressEvent.STATE_FINISH));
                // Result notifications appear only while some conversation holds the foreground
                // notification.
                if (foregroundNotificationId != 0) {
                    showCompletedNotification(conversation);
                }

            } else {
                // The failure event is not sticky and carries the exception itself.
                EventBus.getDefault().post(new DownloadFailedEvent(e));
                if (foregroundNotificationId != 0) {
                    showErrorNotification(conversation, e);
                }
            }
            // Runs after the events are posted, so subscribers hear the outcome before the task is
            // removed.
            finish();
        }

        @Override
        protected void onProgressUpdate(Integer... count) {
            // count[0] is the batch number from onBatchReady, e.g. 3 after the third batch.
            EventBus.getDefault().postSticky(new DownloadProgressEvent(conversation.id, count[0], DownloadProgressEvent.STATE_DOWNLOADING));
            updateProgressNotification(conversation, 0, count[0]);
        }

        void cancelDownload() {
            running = false;
            // cancel(false) does not interrupt the thread; AsyncTask then calls onCancelled
            // instead of onPostExecute, and there finish returns early.
            cancel(false);
            finish();
        }

        @Override
        protected void onCancelled() {
            finish();
        }

        @Override
        protected void onPreExecute() {
            // STARTED is posted on the main thread before any background work begins.
            EventBus.getDefault().postSticky(new DownloadProgressEvent(conversation.id, 0, DownloadProgressEvent.STATE_STARTED));
        }
    }
}
