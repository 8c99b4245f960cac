/*
 * Turns export and send job notifications into EventBus events by packing each notification's data
 * into an Intent and reading it back in onReceive. Each static send method builds an Intent with
 * an action string, a "jobId" extra and extras specific to that event. All of them except the
 * queued one call onReceive directly on a new instance during the call. The queued one goes out as
 * a system broadcast limited to this app's package. onReceive matches the action and posts the
 * matching event, so extra keys must agree between each sender and its branch.
 */
package com.weltenix.smsshare2.sharer.service.events;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.weltenix.smsshare2.sharer.ShareOptions;
import com.weltenix.smsshare2.sharer.ShareProgressUpdateValues;

import java.util.ArrayList;
import java.util.List;

import app.sharing.Exporter;

import events.JobCanceledEvent;
import events.JobErrorEvent;
import events.JobDoneEvent;
import events.JobPreparingEvent;
import events.JobQueuedEvent;
import events.JobOomEvent;
import events.JobProgressEvent;
import events.SdErrorEvent;
import events.NoMessagesEvent;

import org.greenrobot.eventbus.EventBus;
import org.parceler.Parcels;

/**
 * Posts export job events to the EventBus. All events except "queued" are dispatched in-process
 * instead of being sent as a system broadcast.
 */
public class EventSender extends BroadcastReceiver {
    /**
     * A fresh instance works because onReceive keeps no state. The Intent never leaves the
     * process, and onReceive runs during this call on the caller's thread.
     */
    private static void dispatchLocally(Context context, Intent intent) {
        // short circuit the broadcasting Android OS mechanism
        new EventSender().onReceive(context, intent);
    }

    public static void sendExportJobCanceled(Context context, int id) {
        Intent intent = new Intent("com.weltenix.smsshare2.ACTION_EXPORT_JOB_CANCELED");
        intent.putExtra("jobId", id);

        dispatchLocally(context, intent);
    }

    public static void sendExportJobDone(Context context, int id, Exporter exporter) {
        Intent intent = new Intent("com.weltenix.smsshare2.ACTION_EXPORT_JOB_DONE");
        // ShareOptions is wrapped with Parcels so it fits in a Parcelable extra; onReceive
        // reverses this with Parcels.unwrap.
        intent.putExtra("ShareOptions", Parcels.wrap(exporter.getShareOptions()));
        // Copying into an ArrayList gives putExtra a Serializable list, which onReceive reads back
        // with getSerializableExtra and casts to a raw List.
        intent.putExtra("files", new ArrayList<>(exporter.getShareableFiles()));
        intent.putExtra("jobId", id);
        // onReceive reads these three flags back as the last three JobDoneEvent arguments in this
        // order: zip, restorable, include media. Each defaults to false if its key is missing.
        intent.putExtra("extra_should_zip", exporter.isCompressed());
        intent.putExtra("extra_restorable", exporter.needsSaving());
        intent.putExtra("extra_include_media", exporter.isFullData());

        dispatchLocally(context, intent);
    }

    public static void sendExportJobError(Context context, int id, Throwable error) {
        Intent intent = new Intent("com.weltenix.smsshare2.ACTION_EXPORT_JOB_ERROR");
        intent.putExtra("jobId", id);
        // The error, OOM and SD-error senders all put the Throwable under "ex_error". They differ
        // only in the action, which decides which event class onReceive posts.
        intent.putExtra("ex_error", error);

        dispatchLocally(context, intent);
    }

    public static void sendExportJobOom(Context context, int id, Throwable error) {
        Intent intent = new Intent("com.weltenix.smsshare2.ACTION_EXPORT_JOB_OOM");
        intent.putExtra("jobId", id);
        intent.putExtra("ex_error", error);

        dispatchLocally(context, intent);
    }

    public static void sendExportJobProgress(Context context, int id, ShareProgressUpdateValues progressUpdate) {
        Intent intent = new Intent("com.weltenix.smsshare2.ACTION_EXPORT_JOB_PROGRESS");
        intent.putExtra("jobId", id);
        // The progress values are wrapped with Parcels the same way as ShareOptions and unwrapped
        // in the progress branch.
        intent.putExtra("extra_progress", Parcels.wrap(progressUpdate));

        dispatchLocally(context, intent);
    }

    public static void sendExportJobPreparing(Context context, int id, boolean isCancelable) {
        Intent intent = new Intent("com.weltenix.smsshare2.ACTION_EXPORT_JOB_PREPARING");
        intent.putExtra("jobId", id);
        intent.putExtra("EXTRA_IS_CANCELABLE", isCancelable);

        dispatchLocally(context, intent);
    }

    public static void sendExportJobQueued(Context context, int id, int position) {
        Intent intent = new Intent("com.weltenix.smsshare2.ACTION_EXPORT_JOB_QUEUED");
        intent.putExtra("jobId", id);
        intent.putExtra("extra_position", position);
        // setPackage restricts delivery to receivers in this app's own package.
        intent.setPackage(context.getPackageName());

        // Unlike the other senders, this goes through the system, so any registered receiver's
        // onReceive runs later rather than during this call.
        context.sendBroadcast(intent);
    }

    public static void sendSendJobSdError(Context context, int id, Throwable error) {
        Intent intent = new Intent("com.weltenix.smsshare2.ACTION_SEND_JOB_SD_ERROR");
        intent.putExtra("jobId", id);
        intent.putExtra("ex_error", error);

        dispatchLocally(context, intent);
    }

    public static void sendSendJobNoMessages(Context context, int id) {
        Intent intent = new Intent("com.weltenix.smsshare2.ACTION_SEND_JOB_NO_MESSAGES");
        intent.putExtra("jobId", id);

        dispatchLocally(context, intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The branches are separate ifs, but the action strings are all different, so at most one
        // event is posted per Intent. An unrecognised action posts nothing.
        String action = intent.getAction();
        if (action.equals("com.weltenix.smsshare2.ACTION_EXPORT_JOB_DONE")) {
            // Every branch falls back to jobId 0 if the extra is absent.
            int jobId = intent.getIntExtra("jobId", 0);
            List shareables = (List) intent.getSerializableExtra("files");
            ShareOptions shareOptions = Parcels.unwrap(intent.getParcelableExtra("ShareOptions"));

            EventBus.getDefault().post(new JobDoneEvent(
                    jobId,
                    shareables,
                    shareOptions,
                    intent.getBooleanExtra("extra_should_zip", false),
                    intent.getBooleanExtra("extra_restorable", false),
                    intent.getBooleanExtra("extra_include_media", false)
            ));
        }

        if (action.equals("com.weltenix.smsshare2.ACTION_EXPORT_JOB_CANCELED")) {
            int jobId = intent.getIntExtra("jobId", 0);
            // postSticky keeps the latest JobCanceledEvent in EventBus, so a subscriber that
            // registers after this post still receives it.
            EventBus.getDefault().postSticky(new JobCanceledEvent(jobId));
        }

        if (action.equals("com.weltenix.smsshare2.ACTION_SEND_JOB_NO_MESSAGES")) {
            int jobId = intent.getIntExtra("jobId", 0);
            // Posted sticky for the same reason as the canceled event, so a screen that subscribes
            // late still learns there were no messages.
            EventBus.getDefault().postSticky(new NoMessagesEvent(jobId));
        }

        if (action.equals("com.weltenix.smsshare2.ACTION_EXPORT_JOB_ERROR")) {
            int jobId = intent.getIntExtra("jobId", 0);
            Throwable error = (Throwable) intent.getSerializableExtra("ex_error");

            EventBus.getDefault().post(new JobErrorEvent(jobId, error));
        }

        if (action.equals("com.weltenix.smsshare2.ACTION_EXPORT_JOB_OOM")) {
            int jobId = intent.getIntExtra("jobId", 0);
            Throwable error = (Throwable) intent.getSerializableExtra("ex_error");

            EventBus.getDefault().post(new JobOomEvent(jobId, error));
        }

        if (action.equals("com.weltenix.smsshare2.ACTION_SEND_JOB_SD_ERROR")) {
            int jobId = intent.getIntExtra("jobId", 0);
            Throwable error = (Throwable) intent.getSerializableExtra("ex_error");

            EventBus.getDefault().post(new SdErrorEvent(jobId, error));
        }

        if (action.equals("com.weltenix.smsshare2.ACTION_EXPORT_JOB_PREPARING")) {
            int jobId = intent.getIntExtra("jobId", 0);
            boolean isCancelable = intent.getBooleanExtra("EXTRA_IS_CANCELABLE", false);

            EventBus.getDefault().post(new JobPreparingEvent(jobId, isCancelable));
        }

        if (action.equals("com.weltenix.smsshare2.ACTION_EXPORT_JOB_QUEUED")) {
            int jobId = intent.getIntExtra("jobId", 0);
            // The queue position defaults to 0 if the extra is missing.
            int position = intent.getIntExtra("extra_position", 0);

            EventBus.getDefault().post(new JobQueuedEvent(jobId, position));
        }

        if (action.equals("com.weltenix.smsshare2.ACTION_EXPORT_JOB_PROGRESS")) {
            int jobId = intent.getIntExtra("jobId", 0);
            ShareProgressUpdateValues progress = Parcels.unwrap(intent.getParcelableExtra("extra_progress"));

            EventBus.getDefault().post(new JobProgressEvent(jobId, progress));
        }
    }
}
