/*
 * Builds and posts the restore notifications, all under one notificationId, so the completion
 * notice replaces the progress one. Progress notifications are ongoing, use a low-importance
 * channel and carry a cancel action. The completion notice uses a max-importance channel and plays
 * the default sound. Taps on either go to RestoreService as command_show_progress, and each
 * notification built is kept in lastNotification.
 */
package app.restore;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.weltenix.smsshare2.R;
import com.weltenix.smsshare2.restore.service.RestoreService;

import progress.ProgressInfo;

public class RestoreNotifier {
	private final String title;
	private final int notificationId;
	private final Context context;

	public RestoreNotifier(Context context, int notificationId) {
		this.context = context;
		this.notificationId = notificationId;
		title = context.getString(R.string.restoring_progress);
	}

	/**
	 * The notification most recently built and posted by either builder method.
	 */
	public Notification lastNotification = null;

	private Notification buildNotification(ProgressInfo progressInfo, boolean ongoing) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Recreating an existing channel keeps the importance it was first given, so calling
			// this on each update doesn't change it.
			createChannel("Restoring", "Restoring");
		}
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "Restoring")
				.setTicker(title)
				.setContentTitle(title)
				.setOnlyAlertOnce(true)
				.setWhen(0)
				.setContentText(progressInfo.text)
				.setOngoing(ongoing)
				.setSmallIcon(R.drawable.wheel);
		int max = progressInfo.max;
		// A bar is drawn only for a positive max or an indeterminate state. Max 200 with progress
		// 50 shows a quarter-filled bar; max 0 and not indeterminate shows text only.
		if (max > 0 || progressInfo.indeterminate) {
			builder.setProgress(max, progressInfo.progress, progressInfo.indeterminate);
		}

		Intent i = new Intent(context, RestoreService.class);
		i.setAction("command_cancel");
		// Request code 0 is shared with the show intent below; their different actions keep the
		// two PendingIntents separate.
		PendingIntent cancel = PendingIntent.getService(context, 0, i,
				PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
		builder.addAction(new NotificationCompat.Action(R.drawable.ic_action_navigation_close, context.getString(R.string.cancel), cancel));

		Intent showIntent = new Intent(context, RestoreService.class);
		showIntent.setAction("command_show_progress");
		PendingIntent showProgress = PendingIntent.getService(context, 0, showIntent,
				PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(showProgress);
		NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
		lastNotification = builder.build();

		notificationManager.notify(notificationId, lastNotification);
		return lastNotification;

	}

	@TargetApi(26)
	private void createChannel(String name, String id) {
		createChannelWithImportance(name, id, NotificationManager.IMPORTANCE_LOW);
	}

	@TargetApi(26)
	private void createChannelWithImportance(String name, String id, int importance) {
		NotificationManager mNotificationManager =
				(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationChannel mChannel = new NotificationChannel(id, name, importance);
		mChannel.enableLights(true);
		mChannel.setLightColor(Color.BLUE);
		mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
		if (mNotificationManager != null) {
			mNotificationManager.createNotificationChannel(mChannel);
		}
	}

	/**
	 * Reports the final counts: the first number is restored plus skipped, the second is errors.
	 * So 90 restored, 10 skipped and 3 errors shows 100 and 3. A cancelled restore gets the
	 * cancelled title and a warning icon, and keeps its default priority.
	 */
	public Notification buildCompleteNotification(RestoreService.RestoreResult resultsObject) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			createChannelWithImportance("Restoring Complete", "RestoringComplete", NotificationManager.IMPORTANCE_MAX);
		}
		String restoreTitle = context.getString(resultsObject.cancelled ? R.string.restore_cancelled : R.string.restore_done);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "RestoringComplete")
				.setTicker(restoreTitle)
				.setContentTitle(restoreTitle)
				.setWhen(System.currentTimeMillis())
				.setOnlyAlertOnce(false)
				.setContentText(context.getString(R.string.restore_success_short, resultsObject.restoredCount + resultsObject.skippedCount, resultsObject.errorCount))
				.setOngoing(false)
				.setDefaults(Notification.DEFAULT_SOUND);
		NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
		if (!resultsObject.cancelled) {
			builder.setPriority(Notification.PRIORITY_MAX);
		}

		builder.setSmallIcon(resultsObject.cancelled ? android.R.drawable.stat_sys_warning : R.drawable.checked);
		Intent showIntent = new Intent(context, RestoreService.class);
		showIntent.setAction("command_show_progress");
		showIntent.putExtra("EXTRA_RESULTS", resultsObject);
		// Same action and request code as the progress show intent, so FLAG_UPDATE_CURRENT
		// replaces that PendingIntent's extras with these results.
		PendingIntent showProgress = PendingIntent.getService(context, 0, showIntent,
				PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(showProgress);
		lastNotification = builder.build();

		notificationManager.notify(notificationId, lastNotification);
		return lastNotification;
	}

	public Notification buildProgressNotification(ProgressInfo progressInfo) {
		return buildNotification(progressInfo, true);
	}


}
