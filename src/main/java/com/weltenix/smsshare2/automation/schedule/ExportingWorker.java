/*
 * Runs one scheduled automation as a WorkManager job. It authorizes each cloud destination,
 * exports the chosen conversations into a per-run cache folder, then copies or uploads that export
 * to every destination, keeping only the configured number of past backups per destination. doWork
 * drives every stage on the worker thread and blocks on latches while provider authorization and
 * the Exporter report back through callbacks; the shared progressValues, result and succeeded
 * fields carry their state into the ongoing notification and the returned Result. A static map of
 * live workers keyed by automation id lets the notification's cancel action reach the running
 * worker through a broadcast receiver, which trips the CancelSignal that each stage polls.
 * finishWork deletes the cache, unregisters the receiver, books the next run and posts the final
 * notification.
 */
package com.weltenix.smsshare2.automation.schedule;

import app.FeaturesLoader;
import app.cloudsync.CloudProvider;
import app.cloudsync.CloudStorageSetup;
import app.conversations.ConversationRepository;
import app.document.DocumentFiles;
import app.ui.autocomplete.FileNameBuilder;
import res.R;
import app.scheduler.AutomationScheduler;
import app.sharing.Exporter;
import app.sharing.ShareCallback;
import app.sharing.ShareTask;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.documentfile.provider.DocumentFile;
import androidx.work.Data;
import androidx.work.ForegroundInfo;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.weltenix.smsshare2.App;
import com.weltenix.smsshare2.automation.Automation;
import com.weltenix.smsshare2.automation.AutomationDestination;
import com.weltenix.smsshare2.automation.AutomationHelper;
import com.weltenix.smsshare2.automation.CloudAccount;
import com.weltenix.smsshare2.automation.ui.AuthActivity;
import com.weltenix.smsshare2.dialogs.abstruct.AnimatedDialogActivity;
import com.weltenix.smsshare2.dialogs.animateddialogs.AnimatedErrorDialogActivity;
import com.weltenix.smsshare2.sharer.ConversationAndMessages;
import com.weltenix.smsshare2.sharer.ShareProgressUpdateValues;
import com.weltenix.smsshare2.smsdb.NoInternetException;
import com.weltenix.smsshare2.smsdb.entities.ContactGroup;
import com.weltenix.smsshare2.util.AppLog;
import com.weltenix.smsshare2.util.CancelSignal;
import com.weltenix.smsshare2.util.PreferencesHelper;
import com.weltenix.smsshare2.util.ProgressCallback;
import com.weltenix.smsshare2.util.SmsShareUtils;

import io.objectbox.BoxStore;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.CountDownLatch;

import org.apache.commons.io.FileUtils;

public class ExportingWorker extends Worker {

	/**
	 * Share of the 10000-point progress scale given to the authorization stage: 10000 * 0.01 = 100
	 * points. The export stage starts at this offset.
	 */
	private static float progressFactor = 0.01f;

	/**
	 * Receives the cancel action from the running notification. It finds the live worker by the
	 * automation id extra and cancels it. A missing extra reads as -1 and is ignored, and so is an
	 * id whose worker has already left the map in finishWork.
	 */
	public static class WorkActionsReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			long automationId = intent.getLongExtra("automation_id", -1);
			if (automationId != -1) {
				ExportingWorker worker = workersById.get(automationId);
				if (worker != null) {
					worker.cancelWork();
				}
			}
		}
	}

	/**
	 * Live workers by automation id, filled in the constructor and emptied in finishWork, so a
	 * cancel broadcast can reach the worker for its automation.
	 */
	private static final Map<Long, ExportingWorker> workersById = new HashMap<>();

	private final Context appContext;
	private String backupFolderName = "old_backups";

	private final long automationId;
	private Automation automation;
	private List<CloudAccount> cloudAccounts;
	private Exporter exporter;
	private ArrayList<ConversationAndMessages> conversations;
	private BoxStore boxStore;
	private ShareProgressUpdateValues progressValues = new ShareProgressUpdateValues();

	private final WorkActionsReceiver actionsReceiver = new WorkActionsReceiver();
	private CancelSignal cancelToken = new CancelSignal();
	private int attempts = 0;
	private boolean succeeded = true;
	private boolean finished = false;

	/**
	 * Counted down exactly once by whichever export callback ends the export, releasing doWork's
	 * await.
	 */
	private CountDownLatch doneLatch;//countdown latch for sharing

	/**
	 * Set by the export callbacks and the failure branches; doWork returns it.
	 */
	private Result result;//result of sharing

	public ExportingWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
		super(context, workerParams);
		// Missing input data gives id 0. The worker registers itself at once so a cancel can find
		// it even before setUp runs.
		automationId = workerParams.getInputData().getLong("param_automation_id", 0);
		workersById.put(automationId, this);
		appContext = context;
	}

	@NonNull
	@Override
	public Result doWork() {
		try {
			// If setUp fails, automation is not loaded yet, so the failure notification cannot use
			// its name, and finishWork is skipped because the receiver may never have been
			// registered.
			setUp();
		} catch (Exception e) {
			AppLog.logException(e);
			showFailureNotification(e);
			return Result.failure();
		}
		doneLatch = new CountDownLatch(1);

		final int maxProgress = 10000;//max possible progress (100%)

		progressValues.max = maxProgress;
		progressValues.progress = 0;

		//load automation & saving cloud accounts
		automation = boxStore.boxFor(Automation.class).get(automationId);
		cloudAccounts = boxStore.boxFor(CloudAccount.class).getAll();

		PreferencesHelper prefHelper = automation.getPreferences(appContext);
		// finishWork deletes saveLocation, so it names this run's cache folder before any early exit.
		prefHelper.saveLocation = automation.getCachePath(appContext) + "/" + buildBackupPath();

		showStartNotification();

		// 1. Cloud Storages Authorization >

		CloudProvider provider;

		Map<String, CloudProvider> providerMap = new HashMap<>();

		CloudAccount acc;
		boolean isAuthorized;
		//calculate percentage for this stage
		float percentage = maxProgress * progressFactor;
		// Splits the 100 authorization points evenly over all destinations, e.g. 4 destinations
		// give 25 points each. Only authorized cloud destinations add their share, so device
		// destinations leave theirs unused.
		float stepProgress = percentage / (float) automation.saveLocations.size();
		String pathMode_;
		for (AutomationDestination destination : automation.saveLocations) {
			if (cancelToken.isCancelled()) {
				result = Result.failure();
				succeeded = false;
				finishWork(prefHelper);
				return result;
			}

			// device storage (path mode 0) needs no authorization
			if (destination.pathMode == 0) continue;

			if (providerMap.containsKey(destination.cloudId)) continue;

			isAuthorized = false;

			// summaryIds is indexed by path mode and yields the display name of that storage type.
			pathMode_ = appContext.getString(CloudStorageSetup.summaryIds[destination.pathMode]);

			progressValues.status = appContext.getString(R.string.autoProgressUploading, pathMode_);
			publishProgress();

			provider = CloudStorageSetup.createProvider(appContext, destination.pathMode, false);
			// Hands the provider the shared CancelSignal so a cancel can reach its calls.
			provider.setSession(cancelToken);

			acc = AutomationHelper.findCloudAccount(cloudAccounts, destination.cloudId, destination.pathMode);
			if (acc != null) {
				try {
					final CountDownLatch countDownLatch = new CountDownLatch(1);
					// authorize reports back through a callback, so the latch blocks this
					// background thread until it runs. Authorization counts only if the provider
					// then has a root folder; an exception leaves it unauthorized.
					provider.authorize(acc.credentials, new Runnable() {
						@Override
						public void run() {
							countDownLatch.countDown();
						}
					});
					countDownLatch.await();
					if (provider.hasRootFolder()) {
						isAuthorized = true;
					}
				} catch (Exception e) {
					AppLog.logException(e);
				}
			}
			if (isAuthorized) {
				// Key is "cloudId pathMode", e.g. "abc 2". The upload stage looks the provider up
				// with the same key, so both places must build it alike.
				providerMap.put(destination.cloudId + " " + destination.pathMode, provider);
				progressValues.progress += stepProgress;
				publishProgress();
			} else {
				// Posts a notification that opens the authorization screen before failing this
				// run; finishWork books the next one.
				notifyAuthError(destination, acc);
				result = Result.failure();
				succeeded = false;
				finishWork(prefHelper);
				return result;
			}
		}
		// < Cloud Storages Authorization

		Log.i("worker_trace", "-------------------- 4");

		conversations = new ArrayList<>();
		try {
			//Load all conversations first
			ConversationRepository.getInstance().ensureConversations();
		} catch (Exception e) {
			result = Result.failure();
			succeeded = false;
			handleError(e);
			finishWork(prefHelper);
			return result;
		}

		// A null or empty id list means every conversation is exported. Ids that findConversation
		// cannot resolve are skipped without error.
		if (automation.conversationIds == null || automation.conversationIds.length == 0) {
			Log.i("worker_trace", "-------------------- 4.1");
			for (ContactGroup c : ConversationRepository.getInstance().getConversations()) {
				Log.i("worker_trace", "-------------------- 4.2");
				ConversationAndMessages convo = new ConversationAndMessages();
				convo.conversation = c;
				conversations.add(convo);
			}
		} else {
			Log.i("worker_trace", "-------------------- 4.3");
			for (String s : automation.conversationIds) {
				Log.i("worker_trace", "-------------------- 4.4");
				ContactGroup contactGroup = ConversationRepository.getInstance().findConversation(s);
				if (contactGroup != null) {
					ConversationAndMessages conversationAndMessages = new ConversationAndMessages();
					conversationAndMessages.conversation = contactGroup;
					Log.i("worker_trace", "-------------------- 4.5");
					conversations.add(conversationAndMessages);
				}
			}
		}

		Log.i("worker_trace", "-------------------- 5");
		// Exporting >

		if (!cancelToken.isCancelled()) {
			exporter = new Exporter(
				automation.getShareType(),
				conversations,
				appContext,
				automation.isRestorable,
				automation.shouldZip,
				automation.addMedia,
				prefHelper
			);

			// While registered, this listener forwards a cancel to the exporter. It is removed
			// once the export ends, so a later cancel only stops the upload loop.
			CancelSignal.CancelListener cancelListener = new CancelSignal.CancelListener() {
				@Override
				public void onCancel() {
					exporter.cancel();
				}
			};
			cancelToken.addListener(cancelListener);

			// Each terminal callback sets result and succeeded before counting down the latch, so
			// doWork reads a settled outcome after await. onFinished without a task counts as a
			// failed, empty export.
			exporter.setCallback(new ShareCallback() {
				@Override
				public void onTaskReady(ShareTask task) {
					result = Result.success();
					succeeded = true;
					doneLatch.countDown();
				}

				@Override
				public void onPrepareError(Throwable e) {
					AppLog.logException(e);
					result = Result.failure();
					succeeded = false;
					handleError(new Exception(e));
					doneLatch.countDown();
				}

				@Override
				public void onExportError(Throwable e) {
					result = Result.failure();
					succeeded = false;
					handleError(new Exception(e));
					doneLatch.countDown();
				}

				@Override
				public void onFinished() {
					result = Result.failure();
					succeeded = false;
					handleError(new Exception("No Messages"));
					doneLatch.countDown();
				}

				@Override
				public void onProgressUpdate(ShareProgressUpdateValues progressObtained) {
					if (!exporter.isCancelled()) {
						int progress;
						int max;
						// With several conversations the overall total is shown; with one, that
						// conversation's own progress. A max of -1 means unknown, and the update
						// is skipped.
						if (conversations.size() > 1) {
							progress = progressObtained.totalProgress;
						} else {
							progress = progressObtained.progress;
						}
						if (conversations.size() > 1) {
							max = progressObtained.maxTotalProgress;
						} else {
							max = progressObtained.max;
						}
						if (max != -1) {
							// Maps export progress onto 100..6100: e.g. progress 30 of max 120
							// gives 100 + (int)(0.25 * 6000) = 1600, shown as 16.0%.
							progressValues.progress = (int) (progressFactor * maxProgress + (int) ((float) progress / max * 6000f));
							progressValues.iconResId = progressObtained.iconResId;

							if (!TextUtils.isEmpty(progressObtained.status)) {
								progressValues.status = progressObtained.status;
							}

							publishProgress();
						}
					}
				}

				@Override
				public void onCanceled() {
					result = Result.failure();
					succeeded = false;
					doneLatch.countDown();
					showCancelledNotification();
				}

				@Override
				public void onError(Throwable t) {
					Data.Builder data = new Data.Builder();
					data.putString("error", t.getMessage());
					result = Result.failure(data.build());
					succeeded = false;
					handleError(new Exception(t));
					doneLatch.countDown();
				}
			});
			exporter.startExport();

			//wait for sharing to finish
			try {
				// An interrupt is swallowed, and doWork goes on with whatever result the callbacks
				// have set.
				doneLatch.await();
			} catch (InterruptedException e) {
			}

			cancelToken.removeListener(cancelListener);
		}
		// < Exporting

		int progress = progressValues.progress;

		// Upload runs only after a successful, uncancelled export.
		if (!cancelToken.isCancelled() && succeeded) {

			/*
			 * Now files will be uploaded,
			 * So Set status accordingly
			 * */
			progressValues.status = appContext.getString(R.string.uploading);
			progressValues.iconResId = android.R.drawable.stat_sys_upload;
			publishProgress();

			try {
				// Points at this run's cache folder, where the exporter wrote its output.
				File exportedFile = new File(prefHelper.saveLocation);
				int destinationsCounter = 0;
				for (AutomationDestination destination : automation.saveLocations) {
					if (cancelToken.isCancelled()) {
						result = Result.failure();
						succeeded = false;
						finishWork(prefHelper);
						return result;
					}
					// Effectively final copies so the anonymous listener can read this
					// destination's index and the base progress.
					int destinationsCounterFinal = destinationsCounter;
					int progressFinal = progress;
					ProgressCallback listener = new ProgressCallback() {
						private int lastPercent = -1;
						@Override
						public void onProgress(long transferredBytes, long totalBytes) {
							// Updates only when the whole percent changes, so a stream of byte
							// counts does not flood the notification.
							float fraction = (float) transferredBytes / totalBytes;
							int perc =  (int)  (fraction * 100f);
							if (perc != lastPercent) {
								lastPercent = perc;

								// Each destination gets (1 - 0.7) / n of 10000. With 2
								// destinations that is 1500; half of the second upload on a base
								// of 6100 gives 6100 + 1 * 1500 + 750 = 8350.
								float totalStepProgress = (1f - 0.7f) / automation.saveLocations.size() * maxProgress;
								int stepPerc = (int) (fraction * totalStepProgress);

								progressValues.progress = progressFinal + (int) (destinationsCounterFinal * totalStepProgress) + stepPerc;

								progressValues.status = appContext.getString(
										R.string.autoUploadingProgress,
										appContext.getString(CloudStorageSetup.summaryIds[destination.pathMode])
								);
								publishProgress();
							}
						}
					};
					// Path mode 0 is device storage; its cloudId holds a document tree URI rather
					// than an account id.
					if (destination.pathMode == 0) {

						DocumentFile root = DocumentFile.fromTreeUri(appContext, Uri.parse(destination.cloudId));

						DocumentFile df = DocumentFile.fromFile(exportedFile);
						DocumentFile parent = DocumentFiles.createDirectoryPath(root, automation.name + "/" + df.getName());
						// The export is the folder's one entry, a file or (not zipped) a folder, and
						// is copied whole; an empty folder throws here and ends in the catch below.
						DocumentFile sourceFile = df.listFiles()[0];

						// Copies into <automation name>/<cache folder name> under the chosen tree
						// and returns the name the copy got. That name is used to find the new
						// file for its backup id, or to delete a partial copy after a cancel.
						String newName = DocumentFiles.copyFileCancellable(appContext, sourceFile, parent, listener, true, cancelToken);
						if (!cancelToken.isCancelled()) {
							DocumentFile file = parent.findFile(newName);
							recordBackupId(destination, file.getUri().toString());
							// A device destination needs no provider; pruneOldBackups deletes its
							// files through their URIs.
							pruneOldBackups(destination, null);
						} else {
							if (!TextUtils.isEmpty(newName)) {
								DocumentFiles.deleteChild(parent, newName);
							}
						}
					} else {
						pathMode_ = appContext.getString(CloudStorageSetup.summaryIds[destination.pathMode]);

						progressValues.status = appContext.getString(R.string.autoUploadingProgress, pathMode_);
						publishProgress();

						// Reuses the provider authorized in stage 1 under the same "cloudId
						// pathMode" key.
						provider = providerMap.get(
								destination.cloudId + " " + destination.pathMode
						);
						// The remote path comes from the automation's file-name settings for this
						// destination.
						String path = resolveDestination(destination);

						String id = provider.uploadFile(provider.createRemoteFile(null, null, path, false), exportedFile, listener);
						if (!cancelToken.isCancelled()) {
							// The returned id is what pruneOldBackups later passes to setShared
							// when this backup falls out of the kept set.
							recordBackupId(destination, id);
							pruneOldBackups(destination, provider);
						} else {
							if (!TextUtils.isEmpty(id)) {
								// A cancelled upload's id goes through the same setShared call
								// that pruneOldBackups uses, here with true instead of the
								// permanentlyDeleteBackups setting.
								provider.setShared(id, true);
							}
						}
					}

					destinationsCounter++;
				}

			} catch (Exception e) {
				result = Result.failure();
				succeeded = false;

				AppLog.logException(e);

				Exception exception = e;
				// Only automations with a custom save location are checked for connectivity. If
				// the device is offline, or the message matches one of the known connection
				// failures, the error becomes a NoInternetException, so handleError books a retry
				// and shows the no-internet text.
				if (hasNoNetwork()) {
					exception = new NoInternetException();
				} else if (automation.hasCustomSaveLocation() && e.getMessage() != null) {
					if (e.getMessage().equalsIgnoreCase("Software caused connection abort")) {
						exception = new NoInternetException();
					} else if (e.getMessage().contains("Failed to connect to graph.microsoft.com")) {
						exception = new NoInternetException();
					} else if (e.getMessage().contains("Broken pipe")
							|| e.getMessage().contains("Failed to connect to content.dropboxapi.com")
							|| e.getMessage().contains("Unable to resolve host \"api.dropboxapi.com")
					) {
						exception = new NoInternetException();
					}
				}

				handleError(exception);
			}
		}

		// Each return after setUp goes through finishWork, which removes the cache folder and
		// books the next run.
		finishWork(prefHelper);

		return result;
	}

	/**
	 * Posts the first ongoing notification with an indeterminate bar and a cancel action, then
	 * promotes the worker to the foreground with it. The same id, automationId, is later updated
	 * by progress and replaced by the error notification.
	 */
	private void showStartNotification() {
		String channelId = appContext.getString(R.string.automation_notif_channel_id);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			ensureChannel(channelId);
		}
		String title = appContext.getString(R.string.automationTitle, automation.name);

		NotificationCompat.Builder b = new NotificationCompat.Builder(appContext, channelId)
			.setTicker(title)
			.setContentTitle(title)
			.setSmallIcon(R.drawable.notif_running)
			.setOngoing(true)
			.setAutoCancel(false);

		if (!cancelToken.isCancelled()) {
			Intent cancelIntent = new Intent(appContext, WorkActionsReceiver.class);
			cancelIntent.setAction("com.weltenix.automation.cancel");
			cancelIntent.putExtra("automation_id", automationId);

			// A request code taken from the clock gives each build its own PendingIntent instead
			// of matching an earlier one.
			PendingIntent pendingCancelIntent = PendingIntent.getBroadcast(appContext, (int) System.currentTimeMillis(), cancelIntent, PendingIntent.FLAG_IMMUTABLE);
			b.addAction(R.drawable.ic_cancel_white, appContext.getString(R.string.cancel), pendingCancelIntent);
		}

		b.setProgress(0, 0, true);

		NotificationManagerCompat notificationManager = NotificationManagerCompat.from(appContext);
		Notification notification = b.build();
		notificationManager.notify((int) automationId, notification);

		setForeground(notification);
	}

	/**
	 * Sets finished so later publishProgress calls cannot overwrite this notification. It removes
	 * the ongoing notification and posts the result under automationId + 10000, apart from the
	 * progress id.
	 */
	private void showFinishedNotification() {
		finished = true;
		String channelId = appContext.getString(R.string.automation_notif_channel_id);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			ensureChannel(channelId);
		}
		String title = appContext.getString(R.string.automationTitle, automation.name);
		NotificationCompat.Builder b = new NotificationCompat.Builder(appContext, channelId)
			.setTicker(title)
			.setContentTitle(title)
			.setContentText(appContext.getString(R.string.autoProgressFinished))
			.setSmallIcon(R.drawable.notif_finished)
			.setWhen(0)
			.setPriority(Notification.PRIORITY_HIGH)
			.setOngoing(false);

		Notification notification = b.build();
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		NotificationManager m = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
		m.cancel((int) automationId);

		m.notify((int) (automationId + 10000), notification);
	}

	/**
	 * Same pattern as the finished notification: it stops progress updates, drops the ongoing
	 * notification and posts under automationId + 10000. It can run twice in one run, from the
	 * exporter's onCanceled and from finishWork; both post under the same id.
	 */
	private void showCancelledNotification() {
		finished = true;
		String channelId = appContext.getString(R.string.automation_notif_channel_id);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			ensureChannel(channelId);
		}
		String title = appContext.getString(R.string.automationTitle, automation.name);
		NotificationCompat.Builder b = new NotificationCompat.Builder(appContext, channelId)
			.setTicker(title)
			.setContentTitle(title)
			.setContentText(appContext.getString(R.string.autoProgressCancelled))
			.setSmallIcon(R.drawable.notif_cancelled)
			.setWhen(0)
			.setPriority(Notification.PRIORITY_HIGH)
			.setOngoing(false);

		Notification notification = b.build();
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		NotificationManager m = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
		m.cancel((int) automationId);

		m.notify((int) (automationId + 10000), notification);
	}


	/**
	 * Posted under automationId, so it replaces the progress notification. A network failure shows
	 * the no-internet text with no tap action; any other error opens the error dialog with the
	 * exception message, or a generic text when that message is empty.
	 */
	private void showErrorNotification(Exception e) {
		String channelId = appContext.getString(R.string.automation_notif_channel_id);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			ensureChannel(channelId);
		}
		String title = appContext.getString(R.string.automationTitle, automation.name);

		String errorMessage;
		Intent intent = null;
		PendingIntent pi = null;
		if (e instanceof NoInternetException || hasNoNetwork()) {
			errorMessage = appContext.getString(R.string.automation_no_internet);
		} else {
			errorMessage = appContext.getString(R.string.automation_error_message2);

			intent = AnimatedDialogActivity.createIntent(appContext, AnimatedErrorDialogActivity.class);
			if (!TextUtils.isEmpty(e.getMessage())) {
				intent.putExtra("extra_message", e.getMessage());
			} else {
				intent.putExtra("extra_message", appContext.getString(R.string.unknownError));
			}
			pi = PendingIntent.getActivity(appContext, SmsShareUtils.randomInt(), intent, PendingIntent.FLAG_IMMUTABLE);
		}

		NotificationCompat.Builder b = new NotificationCompat.Builder(appContext, channelId)
			.setTicker(title)
			.setContentTitle(title)
			.setContentText(errorMessage)
			.setSmallIcon(android.R.drawable.stat_sys_warning)
			.setOnlyAlertOnce(true)
			.setOngoing(false);

		if (pi != null) {
			b.setContentIntent(pi);
		}

		Notification notification = b.build();
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		NotificationManager notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify((int) automationId, notification);
	}

	/**
	 * Used only when setUp fails, before automation is loaded, so the title is formatted with an
	 * empty name and a leftover "()" is removed. It is posted under a hash of the id plus "error",
	 * and the worker is also promoted to the foreground with it.
	 */
	private void showFailureNotification(Exception e) {
		String channelId = appContext.getString(R.string.automation_notif_channel_id);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			ensureChannel(channelId);
		}
		String title = appContext.getString(R.string.automationTitle, "");
		if (title.contains("()")) title = title.replace("()", "").trim();

		String errorMessage = appContext.getString(R.string.automation_error_message2);
		Intent intent = AnimatedDialogActivity.createIntent(appContext, AnimatedErrorDialogActivity.class);
		if (!TextUtils.isEmpty(e.getMessage())) {
			intent.putExtra("extra_message", e.getMessage());
		} else {
			intent.putExtra("extra_message", appContext.getString(R.string.unknownError));
		}
		PendingIntent pi = PendingIntent.getActivity(appContext, SmsShareUtils.randomInt(), intent, PendingIntent.FLAG_IMMUTABLE);

		NotificationCompat.Builder b = new NotificationCompat.Builder(appContext, channelId)
			.setTicker(title)
			.setContentTitle(title)
			.setContentText(errorMessage)
			.setSmallIcon(android.R.drawable.stat_sys_warning)
			.setOnlyAlertOnce(true)
			.setOngoing(false);

		if (pi != null) {
			b.setContentIntent(pi);
		}

		Notification notification = b.build();
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		NotificationManager notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(Math.abs((automationId + "error").hashCode()), notification);

		setForeground(notification);
	}

	/**
	 * Tapping opens AuthActivity with the automation, provider type and destination account id,
	 * plus the stored account's database id when one was found. It uses the same "error" hash id
	 * scheme as the failure notification.
	 */
	private void notifyAuthError(AutomationDestination p, CloudAccount acc) {
		String channelId = appContext.getString(R.string.automation_notif_channel_id);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			ensureChannel(channelId);
		}

		Intent intent = new Intent(appContext, AuthActivity.class);
		intent.putExtra("extra_automation_id", automationId);
		intent.putExtra("extra_provider_type", p.pathMode);
		intent.putExtra("extra_account_id", p.cloudId);
		if (acc != null) {
			intent.putExtra("extra_cloud_account_id", acc.dbId);
		}
		PendingIntent pi = PendingIntent.getActivity(appContext, 87686, intent, PendingIntent.FLAG_IMMUTABLE);

		String title = appContext.getString(R.string.automationTitle, automation.name);
		String message = appContext.getString(R.string.notifCloudAuthTitle, appContext.getString(CloudStorageSetup.summaryIds[p.pathMode]), p.cloudPath);

		NotificationCompat.Builder b = new NotificationCompat.Builder(appContext, channelId)
			.setTicker(title)
			.setContentTitle(title)
			.setContentText(message)
			.setContentIntent(pi)
			.setSmallIcon(android.R.drawable.stat_sys_warning)
			.setOnlyAlertOnce(true)
			.setOngoing(false);

		Notification notification = b.build();
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		NotificationManager notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(Math.abs((automation.id + "error").hashCode()), notification);
	}

	/**
	 * Channel id and visible name are both the one resource string, at low importance. It is
	 * called before each notification is posted.
	 */
	@TargetApi(Build.VERSION_CODES.O)
	private void ensureChannel(String name) {
		createNotificationChannel(name, name, NotificationManager.IMPORTANCE_LOW);
	}

	@TargetApi(Build.VERSION_CODES.O)
	private void createNotificationChannel(String name, String id, int importance) {
		NotificationManager notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationChannel nc = new NotificationChannel(id, name, importance);
		nc.enableLights(true);
		nc.setLightColor(Color.BLUE);
		nc.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
		notificationManager.createNotificationChannel(nc);
	}

	/**
	 * Stops updating once a finished or cancelled notification has been posted.
	 */
	private void publishProgress() {
		if (finished) return;
		buildForegroundInfo(progressValues);
	}

	/**
	 * Deletes the cache folder, ignoring errors. It removes this worker from the map so late
	 * cancel broadcasts find nothing, unregisters the receiver set up in setUp, and books the next
	 * run one step ahead. A failed, uncancelled run posts nothing here because handleError has
	 * already shown its error.
	 */
	private void finishWork(PreferencesHelper prefHelper) {
		Log.i("worker_trace", "-------------------- onWorkFinished 1");

		try {//remove cache
			FileUtils.deleteDirectory(new File(prefHelper.saveLocation));
		} catch (IOException e) {
		}
		workersById.remove(automationId);

		appContext.unregisterReceiver(actionsReceiver);

		AutomationScheduler.scheduleWithOffset(appContext, automation, 1);

		if (cancelToken.isCancelled()) {
			showCancelledNotification();
		} else {
			Log.i("worker_trace", "-------------------- onWorkFinished 2");
			if (succeeded) {
				showFinishedNotification();
			}
		}
	}

	/**
	 * Acts only on the first request. The exporter field is read once so the null check and the
	 * call act on the same object while doWork may still be assigning it.
	 */
	private void cancelWork() {
		if (!cancelToken.isCancelled()) {
			cancelToken.cancel();
			Exporter currentExporter = exporter;
			if (currentExporter != null) {
				currentExporter.cancel();
			}
			onWorkCancelled();
		}
	}

	/**
	 * When the process was started only for this job, App is not initialized, so the store and the
	 * shared preferences and repository singletons are built here; otherwise the app's store is
	 * reused. The cancel receiver is registered here and must be unregistered by finishWork.
	 */
	private void setUp() {
		if (!App.initialized) {
			boxStore = App.createBoxStore(appContext);
			FeaturesLoader.load(appContext);
			App.initCrashlytics(appContext);
			PreferencesHelper.init(appContext);
			PreferencesHelper.getInstance().load();
			ConversationRepository.init(appContext);
		} else {
			boxStore = App.boxStore;
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			appContext.registerReceiver(actionsReceiver, new IntentFilter("com.weltenix.automation.cancel"), Context.RECEIVER_NOT_EXPORTED);
		} else {
			appContext.registerReceiver(actionsReceiver, new IntentFilter("com.weltenix.automation.cancel"));
		}
	}

	/**
	 * Device-only automations are never treated as offline, since they need no network.
	 */
	private boolean hasNoNetwork() {
		return automation.hasCustomSaveLocation() && !SmsShareUtils.isNetworkAvailable(appContext);
	}

	/**
	 * Data-sync foreground type on Q and later; older versions take the plain form.
	 */
	private void setForeground(Notification notification) {
		setForegroundAsync(
			Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
					? new ForegroundInfo((int) automationId, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
					: new ForegroundInfo((int) automationId, notification)
		);
	}

	/**
	 * Rebuilds the ongoing notification from the current progress and reposts it under
	 * automationId, the same id as the foreground info, so it replaces the earlier one.
	 */
	@SuppressLint("MissingPermission")
	@NonNull
	private ForegroundInfo buildForegroundInfo(@NonNull ShareProgressUpdateValues progress) {
		String channelId = appContext.getString(R.string.automation_notif_channel_id);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			ensureChannel(channelId);
		}
		String title = appContext.getString(R.string.automationTitle, automation.name);

		NotificationCompat.Builder b = new NotificationCompat.Builder(appContext, channelId)
			.setTicker(title)
			.setContentTitle(title)
			.setSmallIcon(R.drawable.notif_running)
			.setOngoing(true)
			.setAutoCancel(false);

		// E.g. progress 1600 of max 10000 shows "16.0%".
		String percentage = String.format("%.1f", (progress.progress / (float) progress.max * 100)) + "%";
		b.setSubText(percentage);
		if (!TextUtils.isEmpty(progress.status)) {
			b.setContentText(progress.status);
		}

		if (!cancelToken.isCancelled()) {
			Intent cancelIntent = new Intent(appContext, WorkActionsReceiver.class);
			cancelIntent.setAction("com.weltenix.automation.cancel");
			cancelIntent.putExtra("automation_id", automationId);

			PendingIntent pendingCancelIntent = PendingIntent.getBroadcast(appContext, (int) System.currentTimeMillis(), cancelIntent, PendingIntent.FLAG_IMMUTABLE);
			b.addAction(R.drawable.ic_cancel_white, appContext.getString(R.string.cancel), pendingCancelIntent);
		}

		// -1 keeps the default running icon.
		if (progress.iconResId != -1) {
			b.setSmallIcon(progress.iconResId);
		}

		// The flag is a Boolean, so null counts as a determinate bar.
		if (progress.isIndeterminate != null && progress.isIndeterminate) {
			b.setProgress(0, 0, true);
		} else {
			b.setProgress(progress.max, progress.progress, false);
		}

		NotificationManagerCompat notificationManager = NotificationManagerCompat.from(appContext);
		Notification notification = b.build();
		notificationManager.notify((int) automationId, notification);

		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
			? new ForegroundInfo((int) automationId, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
			: new ForegroundInfo((int) automationId, notification);
	}

	/**
	 * Removes ids from the head of the destination's queue, oldest first, until at most
	 * backupsToKeep remain; e.g. keep 3 with 4 ids removes the first. Ids are dropped even when
	 * deleting fails, and 0 or less keeps everything. The trimmed queues are saved afterwards.
	 */
	private void pruneOldBackups(AutomationDestination destination, CloudProvider provider) {
		if (automation.backupsToKeep > 0) {
			Queue<String> queue = backupIdsFor(destination);
			while (queue.size() > automation.backupsToKeep) {
				String id = queue.poll();
				try {
					if (destination.pathMode == 0) {
						Uri uri = Uri.parse(id);
						DocumentFile df = DocumentFile.fromTreeUri(appContext, uri);
						df.delete();
					} else {
						provider.setShared(id, automation.permanentlyDeleteBackups);
					}
				} catch (Exception e) {
					//silently ignoring any...
				}
			}
			automation.saveBackupIds(appContext);
		}
	}

	private String resolveDestination(AutomationDestination destination) {
		return FileNameBuilder.buildAutomationFileName(appContext, destination, automation);
	}

	private void recordBackupId(AutomationDestination destination, String id) {
		// One queue per destination, keyed by its hash code, so two destinations of the same
		// storage type keep and prune their backups apart. New ids go to the tail, and the queue
		// is saved immediately.
		Queue<String> linkedList = backupIdsFor(destination);
		if (linkedList == null) linkedList = new LinkedList<>();
		linkedList.offer(id);
		automation.backupIds.put(destination.hashCode(), linkedList);
		automation.saveBackupIds(appContext);
	}

	private Queue<String> backupIdsFor(AutomationDestination destination) {
		// Non-null when pruning, since recordBackupId for the same destination always runs first.
		return automation.backupIds.get(destination.hashCode());
	}

	/**
	 * Automation name plus the day's date, so two runs on the same day share one cache path.
	 */
	private String buildBackupPath() {
		DateFormat df = new SimpleDateFormat("dd-MM-yyyy");
		return automation.name + "/" + df.format(new Date());
	}

	/**
	 * A NoInternetException, or no network for a cloud automation, also books a run through
	 * scheduleWithOptions, besides the run finishWork books.
	 */
	public void handleError(Exception e) {
		AppLog.logException(e);

		if (e instanceof NoInternetException || hasNoNetwork()) {
			AutomationScheduler.scheduleWithOptions(appContext, automation, false, false);
		}

		showErrorNotification(e);
	}

	// hook run after a cancel request; currently does nothing
	private void onWorkCancelled() {
	}
}
