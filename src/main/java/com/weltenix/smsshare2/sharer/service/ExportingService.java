/*
 * Runs export jobs one at a time inside an Android service and reports on them through
 * notifications and EventSender events. startExport puts a job in the static pendingJobs queue and
 * sends COMMAND_EXPORT, and onStartCommand then calls processQueue. processQueue starts the head
 * job when none is running, or stops the service when the queue is empty. runJob builds an
 * Exporter whose terminal callbacks clear the job's notification, send the outcome event, reset
 * running and call processQueue again, so jobs chain until the queue drains. The first
 * notification shown becomes the foreground notification, and a partial wake lock is held from
 * onCreate to onDestroy.
 */
package com.weltenix.smsshare2.sharer.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.weltenix.smsshare2.dialogs.ExportDialog;
import com.weltenix.smsshare2.dialogs.sharedialog.ShareType;
import com.weltenix.smsshare2.sharer.ConversationAndMessages;
import com.weltenix.smsshare2.sharer.ShareProgressUpdateValues;
import com.weltenix.smsshare2.sharer.service.events.EventSender;
import com.weltenix.smsshare2.util.AppLog;
import com.weltenix.smsshare2.util.PreferencesHelper;

import app.ids.DrawableRes;
import app.ids.IdGroupThree;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.Set;

import app.sharing.Exporter;
import app.sharing.ShareCallback;
import app.sharing.ShareTask;

public class ExportingService extends Service {

    /**
     * Static so that startExport can enqueue a job before any service instance exists. A job
     * leaves the queue when runJob takes it or when a cancel removes it.
     */
    private static Queue<ExportJob> pendingJobs = new ArrayDeque<>();
    /**
     * Ids the user moved to the background. When such a job completes it also gets a tappable
     * finish notification, and its id is removed.
     */
    private Set<Integer> backgroundJobIds = new HashSet<>();
    /**
     * Set true by runJob and reset by every terminal callback before processQueue runs, so at most
     * one job exports at a time.
     */
    private boolean running = false;
    private int runningJobId = -1;
    private Exporter exporter;
    private PowerManager.WakeLock wakeLock;
    /**
     * Id of the job whose notification backs the foreground state, or -1 when none does. The next
     * progress or waiting notification shown then takes over.
     */
    private int foregroundJobId = -1;

    /**
     * The last progress pair shown, reused when a multi-conversation update carries no valid
     * total.
     */
    private int lastTotalProgress = 0, lastMaxProgress = 0;
    private String lastProgressText = null;

    /**
     * A job is started only when none is running, and the service stops only when nothing runs or
     * waits. Afterwards every queued job is told its 1-based position and its waiting notification
     * is refreshed. For example, with A and B queued and nothing running, A starts and B gets
     * position 1.
     */
    private void processQueue() {
        if (!running) {
            ExportJob job = pendingJobs.poll();
            if (job != null) {
                runJob(job);
            } else {
                stopSelf();
            }
        }
        int i = 1;
        for (ExportJob job : pendingJobs) {
            EventSender.sendExportJobQueued(ExportingService.this, job.id, i++);
        }
        updateWaitingNotifications();
    }


    /**
     * The request goes through onStartCommand to handleCancel on the service instance that owns
     * the queue.
     */
    public static void cancelExport(Context context, int id) {
        Intent intent = new Intent(context, ExportingService.class);
        intent.setAction(COMMAND_CANCEL);
        intent.putExtra(EXTRA_JOB_ID, id);
        context.startService(intent);
    }

    /**
     * A job still in the queue is simply dropped. For the running job's id, a canceling
     * notification replaces its progress and the exporter is asked to cancel, with
     * onCanceled finishing the cleanup. Other ids are ignored.
     */
    private void handleCancel(int jobId) {
        if (hasJob(jobId)) {
            // The waiting notification goes first; if it backs the foreground, cancelNotification
            // also releases that state.
            cancelNotification(jobId);
            Iterator<ExportJob> iterator = pendingJobs.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().id == jobId) {
                    iterator.remove();
                }
            }
            if (backgroundJobIds.contains(jobId)) {
                backgroundJobIds.remove(jobId);
            }
            EventSender.sendExportJobCanceled(ExportingService.this, jobId);
        } else if (running && jobId == runningJobId) {
            // The canceling notification stays under the job id until onCanceled removes it
            // through cancelJobNotification.
            showStartNotification(jobId);
            if (running && exporter != null) {
                exporter.cancel();
            }
        }
    }

    @TargetApi(26)
    private void createDefaultChannel(String title, String description) {
        createChannel(title, description, NotificationManager.IMPORTANCE_LOW);
    }

    @TargetApi(26)
    private void createChannel(String title, String description, int importance) {
        android.app.NotificationManager notificationManager = (android.app.NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The description argument is used as the channel id and the title as its visible name, so
        // the callers' "Exporting" and "Exporting_done" become channel ids. Creating a channel
        // that already exists is allowed and is repeated on every notification.
        NotificationChannel mChannel = new NotificationChannel(description, title, importance);

        mChannel.enableLights(true);
        mChannel.setLightColor(Color.BLUE);
        mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

        if (notificationManager != null) {
            notificationManager.createNotificationChannel(mChannel);
        } else {
            stopSelf();
        }
    }

    /**
     * Returns the job id so the caller can match events and later cancel the job or move it to the
     * background. The job is queued before the service is started, so processQueue finds it there.
     */
    public static int startExport(Context context, ShareType shareType, boolean compress, boolean restore, boolean exportMedia, List<ConversationAndMessages> data, ExportFilter exportFilter, PreferencesHelper preferences) {

        AppLog.logInfoForced("execute compress=" + compress + ",restore=" + restore + ",exportMedia=" + exportMedia + "data=" + (data == null ? "null" : data.size()), false);
        ExportJob job = new ExportJob(shareType, compress, restore, exportMedia, data, exportFilter);
        job.p = preferences;
        pendingJobs.add(job);

        Intent intent = new Intent(context, ExportingService.class);
        intent.setAction(COMMAND_EXPORT);
        // Android 8 and later refuse a plain service start from the background. A refused start is
        // then retried as a foreground service, whose first notification runJob or
        // showWaitingNotification supplies. Below API 26 the failure is only logged.
        try {
            context.startService(intent);
        } catch (Exception e) {
            if (Build.VERSION.SDK_INT >= 26) {
                context.startForegroundService(intent);
            } else {
                AppLog.logException(e);
            }
        }
        return job.id;
    }

    private void runJob(final ExportJob job) {
        // running is set before any callback can fire, so a nested processQueue call cannot start
        // a second job.
        running = true;
        runningJobId = job.id;
        exporter = new Exporter(job.shareType, job.data, this, job.restore, job.compress, job.exportMedia, job.p);
        // With a single conversation the exporter runs indeterminate.
        exporter.setIndeterminate(job.data.size() == 1);
        exporter.setFilter(job.exportFilter);
        // The preparing event tells listeners whether the sharer can be cancelled.
        EventSender.sendExportJobPreparing(ExportingService.this, job.id, exporter.getSharer().isCancellable());
        // The first progress notification is shown before the export starts. If nothing holds the
        // foreground yet, it promotes the service.
        showProgressNotification(job, new ShareProgressUpdateValues(true));
        exporter.setCallback(new ShareCallback() {
            @Override
            public void onTaskReady(ShareTask shareTask) {
                cancelJobNotification(job);
                // The finish notification reads the current exporter. It must therefore run before
                // processQueue, whose runJob replaces the exporter with the next job's.
                if (backgroundJobIds.contains(job.id)) {
                    showFinishNotification(job);
                    backgroundJobIds.remove(job.id);
                }
                EventSender.sendExportJobDone(ExportingService.this, job.id, exporter);
                // Each terminal callback clears running before calling processQueue; otherwise the
                // next job would never start.
                running = false;
                processQueue();
            }

            @Override
            public void onPrepareError(Throwable e) {
                cancelJobNotification(job);
                AppLog.logException(e);
                EventSender.sendSendJobSdError(ExportingService.this, job.id, e);
                running = false;
                processQueue();
            }

            @Override
            public void onExportError(Throwable e) {
                cancelJobNotification(job);
                AppLog.logException(e);
                EventSender.sendExportJobOom(ExportingService.this, job.id, e);
                running = false;
                processQueue();
            }

            @Override
            public void onFinished() {
                cancelJobNotification(job);
                running = false;
                EventSender.sendSendJobNoMessages(ExportingService.this, job.id);
                processQueue();
            }

            @Override
            public void onProgressUpdate(ShareProgressUpdateValues values) {
                // After a cancel is requested, progress updates are dropped so they do not
                // overwrite the canceling notification.
                if (exporter.isCancelled()) {
                    return;
                }
                showProgressNotification(job, values);
                EventSender.sendExportJobProgress(ExportingService.this, job.id, values);
            }

            @Override
            public void onCanceled() {
                cancelJobNotification(job);
                EventSender.sendExportJobCanceled(ExportingService.this, job.id);
                running = false;
                processQueue();
            }

            @Override
            public void onError(Throwable e) {
                cancelJobNotification(job);
                AppLog.logException(e);
                EventSender.sendExportJobError(ExportingService.this, job.id, e);
                running = false;
                processQueue();
            }
        });
        exporter.startExport();
    }

    /**
     * Assumes data is non-empty: more than one entry gives the multi-conversation title, a
     * messages-only job gives the message count, and otherwise the single conversation's display
     * name is used.
     */
    private String getJobTitle(ExportJob job) {
        if (job.data.size() > 1) {
            return getString(IdGroupThree.multipleConversationsTitle);
        } else if (job.isMessagesOnly) {
            return getString(IdGroupThree.messagesTitle, job.data.get(0).messages.size());
        } else {
            return getString(IdGroupThree.conversationTitle, job.data.get(0).conversation.getDisplayName(this));
        }
    }

    /**
     * Looks only at queued jobs; the running job is no longer in pendingJobs, so handleCancel
     * treats it separately.
     */
    private boolean hasJob(int id) {
        for (ExportJob job : pendingJobs) {
            if (job.id == id) {
                return true;
            }
        }
        return false;
    }

    private void cancelNotification(int id) {
        // stopForeground(false) leaves the foreground state but keeps the notification, so it is
        // removed explicitly on the next line. Resetting the id lets the next notification shown
        // take over the foreground.
        if (foregroundJobId == id) {
            stopForeground(false);
            foregroundJobId = -1;
        }
        NotificationManagerCompat.from(this).cancel(id);
    }

    private void cancelJobNotification(ExportJob job) {
        cancelNotification(job.id);
    }

    public static void moveToBackground(Context context, int id) {
        Intent intent = new Intent(context, ExportingService.class);
        intent.setAction(COMMAND_BACKGROUND);
        intent.putExtra(EXTRA_JOB_ID, id);
        context.startService(intent);
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Intent actions understood by onStartCommand, and the extra carrying a job id.
     */
    private static final String COMMAND_EXPORT = "command_export", COMMAND_BACKGROUND = "command_background", COMMAND_CANCEL = "command_cancel", EXTRA_JOB_ID = "extra_job_id";


    @NonNull
    private void showStartNotification(int jobId) {
        String CHANNEL_ID = "Exporting";
        if (Build.VERSION.SDK_INT >= 26) {
            createDefaultChannel("Exporting Progress", CHANNEL_ID);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setTicker(null)
                .setContentTitle(getString(IdGroupThree.cancelingTitle))
                .setSmallIcon(DrawableRes.exporting)
                .setOnlyAlertOnce(true)
                .setWhen(0)
                .setProgress(0, 0, true);
        builder.setOngoing(true);

        NotificationManagerCompat.from(this).notify(jobId, builder.build());
    }

    /**
     * Tapping opens the export dialog with the exporter's shareable files and options. A request
     * code taken from the current time gives each finish notification its own PendingIntent.
     */
    private void showFinishNotification(ExportJob job) {
        String CHANNEL_ID = "Exporting_done";
        if (Build.VERSION.SDK_INT >= 26) {
            createChannel("Exporting Finish", CHANNEL_ID, android.app.NotificationManager.IMPORTANCE_HIGH);
        }

        Intent exportDialogIntent = ExportDialog.createExportIntent(this, new ArrayList<>(exporter.getShareableFiles()), exporter.getShareOptions(), job.shareType.typeName, job.compress, exporter.needsSaving(), exporter.isFullData());
        PendingIntent contentIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), exportDialogIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT, null);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setTicker(getString(IdGroupThree.exportFinished))
                .setContentTitle(getString(IdGroupThree.exportFinished))
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setWhen(0)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setOngoing(false)
                .setContentIntent(contentIntent);
        Notification notification = builder.build();
        notification.flags |= android.app.Notification.FLAG_AUTO_CANCEL;

        // Offset keeps the finish notification apart from the job's progress notification
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(job.id + 10000, notification);
    }

    /**
     * The bar is indeterminate when requested. Otherwise a multi-conversation job shows its total
     * progress and a single one shows per-item progress. For example, a total of 3 of 10 shows
     * 30%, and a following update with totalProgress -1 shows 3 of 10 again from the stored pair.
     * The last non-empty progress text is kept and appended to the title in parentheses.
     */
    private void showProgressNotification(ExportJob job, ShareProgressUpdateValues values) {
        String CHANNEL_ID = "Exporting";
        if (Build.VERSION.SDK_INT >= 26) {
            createDefaultChannel("Exporting Progress", CHANNEL_ID);
        }

        String jobTitle = getJobTitle(job);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setTicker(backgroundJobIds.contains(job.id) ? jobTitle : null)
                .setSmallIcon(DrawableRes.exporting)
                .setOnlyAlertOnce(true);
        if (values.isIndeterminate != null && values.isIndeterminate) {
            builder.setProgress(0, 0, true);
        } else {
            int p, max;
            if (job.data.size() > 1) {
                if (values.totalProgress < 0 || values.maxTotalProgress <= 0) {
                    p = lastTotalProgress;
                    max = lastMaxProgress;
                } else {
                    p = values.totalProgress;
                    max = values.maxTotalProgress;
                }
            } else {
                p = values.progress;
                max = values.max;
            }

            lastTotalProgress = p;
            lastMaxProgress = max;

            builder.setProgress(max, p, false);

            int percent = ((int) (((float) p / (float) max) * 100.0f));
            builder.setSubText(percent + "%");
        }
        String progressText = "";
        if (job.data.size() > 0) {
            if (!TextUtils.isEmpty(values.progressText)) {
                lastProgressText = values.progressText;
                progressText = " (" + values.progressText + ")";
            } else if (!TextUtils.isEmpty(lastProgressText)) {
                progressText = " (" + lastProgressText + ")";
            }
        }
        builder.setContentTitle(jobTitle + progressText);
        builder.setContentText(values.status);

        Intent cancelIntent = new Intent(this, ExportingService.class);
        cancelIntent.setAction(COMMAND_CANCEL);
        cancelIntent.putExtra(EXTRA_JOB_ID, job.id);
        // The job id as request code keeps each job's cancel PendingIntent separate, and
        // FLAG_UPDATE_CURRENT refreshes its extras.
        PendingIntent cancelPendingIntent = PendingIntent.getService(this, job.id, cancelIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        builder.addAction(new NotificationCompat.Action(DrawableRes.cancel, getString(IdGroupThree.cancel), cancelPendingIntent));

        builder.setOngoing(true);
        Notification notification = builder.build();
        NotificationManagerCompat.from(this).notify(job.id, notification);

        // The first job to show a notification promotes the service to foreground with the
        // data-sync type on Android 10 and later. A failure is logged and the id is recorded
        // anyway.
        if (foregroundJobId == -1) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    startForeground(job.id, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
                } else {
                    startForeground(job.id, notification);
                }
            } catch (Exception e) {
                AppLog.logException(e);
            }
            foregroundJobId = job.id;
        }
    }

    @NonNull
    private void showWaitingNotification(ExportJob job, int position) {
        String CHANNEL_ID = "Exporting";
        if (Build.VERSION.SDK_INT >= 26) {
            createDefaultChannel("Exporting Progress", CHANNEL_ID);
        }

        String jobTitle = getJobTitle(job);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setTicker(backgroundJobIds.contains(job.id) ? jobTitle : null)
                .setContentTitle(jobTitle)
                .setContentText(getString(IdGroupThree.waitingPosition, position))
                .setSmallIcon(DrawableRes.waiting)
                .setOnlyAlertOnce(true)
                .setWhen(0)
                .setProgress(0, 0, true);

        Intent cancelIntent = new Intent(this, ExportingService.class);
        cancelIntent.setAction(COMMAND_CANCEL);
        cancelIntent.putExtra(EXTRA_JOB_ID, job.id);
        PendingIntent cancelPendingIntent = PendingIntent.getService(this, job.id, cancelIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        builder.addAction(new NotificationCompat.Action(DrawableRes.cancel, getString(IdGroupThree.cancel), cancelPendingIntent));

        builder.setOngoing(true);
        Notification notification = builder.build();
        NotificationManagerCompat.from(this).notify(job.id, notification);

        if (foregroundJobId == -1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                startForeground(job.id, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
            } else {
                startForeground(job.id, notification);
            }
            Log.i("testexport", "startForeground");
            foregroundJobId = job.id;
        }
    }

    private void updateWaitingNotifications() {
        // Positions count from 1 in queue order, matching the events that processQueue sends.
        int i = 1;
        for (ExportJob job : pendingJobs) {
            showWaitingNotification(job, i++);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The partial wake lock keeps the CPU running for the whole life of the service, including
        // between jobs.
        PowerManager mgr = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "smsbackup:WakeLock");
        wakeLock.acquire();
    }

    @Override
    public void onDestroy() {
        wakeLock.release();
        Log.i("testexport", "service off");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_REDELIVER_INTENT asks Android to deliver the export intent again if the process is
        // killed. After a cancel or background command, the service stops when nothing is running
        // or queued. Intents without an action skip that check.
        if (intent.getAction() != null) {
            switch (intent.getAction()) {
                case COMMAND_EXPORT:
                    processQueue();
                    return Service.START_REDELIVER_INTENT;
                case COMMAND_CANCEL:
                    int jobId = intent.getIntExtra(EXTRA_JOB_ID, -1);
                    handleCancel(jobId);
                    break;
                case COMMAND_BACKGROUND:
                    int id = intent.getIntExtra(EXTRA_JOB_ID, -1);
                    // A missing extra reads as -1 and is ignored.
                    if (id != -1) {
                        backgroundJobIds.add(id);
                    }
                    break;
            }
            if (!running && pendingJobs.isEmpty()) {
                stopSelf();
            }
        }
        return Service.START_NOT_STICKY;
    }

}
