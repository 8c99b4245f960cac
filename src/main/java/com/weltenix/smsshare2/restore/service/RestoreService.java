/*
 * Restores SMS backup files as an Android foreground service. Callers pass a list of backup items
 * through a static field and a "command_restore" intent. onStartCommand moves the items into a
 * lock-guarded queue, adds up their sizes in KB for progress, and starts one worker thread. The
 * worker polls the queue and restores each item. A plain backup file is restored directly; a zip
 * is extracted to the cache directory first. Progress goes out both as a notification and as a
 * sticky EventBus event. Per-item counts are summed on the main thread, which starts another
 * worker for items queued late, or else posts the final result and stops the service.
 */
package com.weltenix.smsshare2.restore.service;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.documentfile.provider.DocumentFile;

import com.weltenix.smsshare2.App;
import com.weltenix.smsshare2.R;
import com.weltenix.smsshare2.defaultsmsapp.UnsetDefaultService;
import com.weltenix.smsshare2.restore.dialogs.RestoreDialogActivity;
import com.weltenix.smsshare2.util.AppLog;
import com.weltenix.smsshare2.util.FileUtils2;
import com.weltenix.smsshare2.util.RestoreLog;
import com.weltenix.smsshare2.util.ZipSizeEstimator;
import com.weltenix.smsshare2.util.ZipUtils;

import app.restore.MessageRestorer;
import app.restore.RestoreNotifier;
import app.restore.model.CallbackHolder;
import app.restore.model.RestoreListenerHolder;
import app.document.DocumentFiles;
import document.AttachmentStream;
import app.core.BaseActivity;

import backup.BackupFile;
import progress.ProgressInfo;
import settings.AppSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class RestoreService extends Service {

    /**
     * File extensions that countFileBytes and the restore paths recognise, compared
     * case-insensitively: zip archives and single backup files.
     */
    public static final List<String> SUPPORTED_TYPES = Arrays.asList(
       "zip",
       "smsbackup"
     );
    /**
     * Hand-off slot between start2 and onStartCommand, because the list is not put in the Intent;
     * onStartCommand reads it and sets it back to null.
     */
    private static ArrayList<BackupFile> pendingItems;

    /**
     * Set by startRestore and cleared at the end of onRestoreFinished, once no more workers are
     * started.
     */
    public static boolean running = false;

    /**
     * Guards pendingQueue, which is used from the main thread (enqueue, onRestoreFinished) and
     * from the worker (takeNext).
     */
    private ReentrantLock queueLock = new ReentrantLock();
    /**
     * Null until the first enqueue; from then on the worker only removes items and enqueue only
     * appends them.
     */
    private Queue<BackupFile> pendingQueue;
    private RestoreNotifier progressNotifier;
    /**
     * Shared progress state, written by the main thread while items are counted and by the worker
     * while it restores them.
     */
    private ProgressInfo progress = new ProgressInfo();
    /**
     * Kilobytes of backup files already finished, failed or abandoned; doneBytes is computed on
     * top of this value.
     */
    private Integer completedBytes = 0;
    RestoreThread restoreThread;
    /**
     * Result of a finished worker, kept while a follow-up worker restores late items; when
     * non-null, run() also keeps counting currentFile from where the last worker stopped.
     */
    private RestoreResult carriedResult;
    /**
     * Set only by "command_cancel" and never reset for this service instance.
     */
    private boolean cancelled;

    /**
     * The first call sets the totals from scratch. Later calls append only items the queue does
     * not already hold, judged by equals. For example, with A and B queued, enqueue([B, C]) adds C
     * alone and raises totalFiles from 2 to 3.
     */
    private void enqueue(ArrayList<BackupFile> items) {
       queueLock.lock();
       if (pendingQueue == null) {
          pendingQueue = new LinkedList<>();
          pendingQueue.addAll(items);
          countAllBytes(items);
          progress.totalFiles = items.size();
       }
       else {
          for (BackupFile u: items) {
             if (!pendingQueue.contains(u)) {
                pendingQueue.add(u);
                countFileBytes(u);
                progress.totalFiles++;
             }
          }
          // Runs on the main thread because enqueue is reached from onStartCommand.
          Toast.makeText(this, R.string.restore_files_added, Toast.LENGTH_LONG).show();
       }
       queueLock.unlock();
    }

    /**
     * Cancels through the service's own intent path, so the flag is set on the main thread of the
     * running instance.
     */
    public static void sendCancel(Context context) {
       Intent intent = new Intent(context, RestoreService.class);
       intent.setAction("command_cancel");
       context.startService(intent);
    }


    /**
     * Worker that drains the queue. Its handler posts toasts and the final callback to the main
     * looper, because the worker thread has no looper of its own.
     */
    private class RestoreThread extends Thread {

       Handler handler = new Handler(Looper.getMainLooper());
       private final Context context;
       final RestoreService service;
       public RestoreThread() {
          this.service = RestoreService.this;
          this.context = RestoreService.this;
       }

       private RestoreResult restoreFile(DocumentFile file, RestoreLog restoreLog, DocumentFile root) throws Exception {
          return restoreFileWithSource(file, restoreLog, root, null);
       }

       /**
        * Restores one backup file in two phases. First, indeterminate progress while the
        * attachment stream lists the messages. Then, per-message progress while each message is
        * saved. Any failure to list, or an empty list, is thrown to restoreEntry after the file's
        * size has been counted as done.
        */
       private RestoreResult restoreFileWithSource(DocumentFile file, RestoreLog restoreLog, DocumentFile root, DocumentFile searchDir) throws Exception {
          JSONArray messages;
          // Size in KB, rounded: 2,499 bytes gives 2 and 2,500 bytes gives 3.
          int fileSize = Math.round((float) file.length() / 1000F);
          try {
             if (root != null) {
                // With a root container the label reads like "archive.zip (inner.smsbackup)". The
                // display name from the URI is used when the root reports no name.
                String rootName = root.getName() == null ? FileUtils2.getUriDisplayName(context, root.getUri()) : root.getName();
                service.progress.fileName = rootName + " (" + file.getName() + ")" ;
             }
             else {
                service.progress.fileName = file.getName();
             }
             // -1 counts together with indeterminate mark the listing phase, before the message
             // count is known.
             service.progress.itemIndex = -1;
             service.progress.itemCount = -1;
             service.progress.indeterminate = true;
             service.publishProgress();
             
             restoreLog.add(service.progress.fileName);
             AttachmentStream attachmentStream = new AttachmentStream();
             attachmentStream.setRoot(context, file);
             if (searchDir != null) {
                attachmentStream.setSearchDir(searchDir);
             }
             try {
                messages = attachmentStream.listAttachments();
             }
             catch (Exception ex) {
                AppLog.logException(ex);
                // The file's KB is counted as done even on failure, so doneBytes can still reach
                // totalBytes.
                service.completedBytes += fileSize;
                throw ex;
             }
             if (messages != null && messages.length() > 0) {
                //save the messages on this worker thread
                int messageCount = messages.length();
                int i = 0;
                RestoreService.RestoreResult restoreResult = new RestoreService.RestoreResult();
                service.progress.itemCount = messageCount;
                service.progress.indeterminate = false;
                // Cancellation is checked before each message. Messages left over are counted
                // neither as skipped nor as errors. Example: completedBytes 300, fileSize 200,
                // message 50 of 100 gives doneBytes 300 + 100 = 400.
                while (i < messageCount && !service.cancelled) {
                   //report progress:
                   //sizes are in KB; after i of n messages, add i/n of this file's size to what is already done
                   service.progress.doneBytes = service.completedBytes + Math.round(fileSize * ((float) i / (float) messageCount));
                   service.progress.itemIndex = i;
                   service.publishProgress();

                   try {
                      JSONObject sms = messages.getJSONObject(i);
                      // A false return is counted as skipped; the summary line in restoreEntry
                      // logs skips as "exists".
                      boolean restored = MessageRestorer.restore(context, sms, attachmentStream);
                      if (restored) restoreResult.restoredCount++;
                      else restoreResult.skippedCount++;
                   } catch (Exception e) {
                      // One bad message raises the error count and the loop goes on with the next
                      // message.
                      restoreResult.errorCount++;
                      AppLog.logException(e);
                      restoreLog.add("Saving message Error: " + file.getName() + " " + e.getMessage());
                   }
                   i++;
                }
                // Added in full even when the loop stopped early because of cancellation.
                service.completedBytes += fileSize;
                return restoreResult;
             } else {
                // A null or empty message list counts as a parsing failure, not as an empty
                // success.
                Exception ex= new Exception("Parsing Error - backup file empty");
                restoreLog.add("Parsing Error - backup file empty (" + file.getName() + ")");
                AppLog.logErrorDetails(ex.getMessage(), ex);
                service.completedBytes += fileSize;
                throw ex;
             }

          } catch (Exception ex) {
             throw ex;
          }
       }

       //restore single file
       private RestoreService.RestoreResult restoreBackupEntry(BackupFile source, RestoreLog restoreLog, DocumentFile root) throws Exception {
          // Path for non-zip items: the file and its optional search directory both come from the
          // BackupFile, and with no root the progress label is the bare file name.
          DocumentFile file = source.getFile(context);
          DocumentFile searchDir = source.getSearchDir(context);
          return restoreFileWithSource(file, restoreLog, root, searchDir);
       }

       /**
        * Picks the zip path when the URI extension is "zip" in any case, and the single-file path
        * for anything else. Every exception is caught here, so a failing item adds exactly one
        * error and the worker moves on to the next item.
        */
       private void restoreEntry(BackupFile file, RestoreLog restoreLog, RestoreService.RestoreResult restoreResult, String password) {
          try {
             RestoreService.RestoreResult entryResult;
             final String extension = FileUtils2.getUriExtension(context, file.uri);
             if (extension != null
                 && extension.equalsIgnoreCase("zip")) {
                entryResult = restoreZip(file, restoreLog, password);
             } else {
                entryResult = restoreBackupEntry(file, restoreLog, null);
             }
             // Example line: "success:12, exists=3, errors=0".
             restoreLog.add("success:" + entryResult.restoredCount + ", exists=" + entryResult.skippedCount + ", errors=" + entryResult.errorCount);
             restoreResult.add(entryResult);
          } catch (Exception e) {
             // The toast is posted through the main-looper handler because this method runs on the
             // worker thread.
             if (!TextUtils.isEmpty(e.getMessage()) && e.getMessage().contains("RESTORE_FILE_NOT_FOUND")) {
                handler.post(new Runnable() {
                   @Override
                   public void run() {
                      Toast.makeText(context, R.string.bad_zip, Toast.LENGTH_LONG).show();
                   }
                });
             }
             restoreLog.add("ZIP ERROR: " + e.getMessage());
             AppLog.logException(e);
             restoreResult.errorCount++;
          }
       }

       /**
        * Walks the extracted tree depth-first and restores only files with the "smsbackup"
        * extension; other files are ignored. An exception from any file ends the walk and reaches
        * restoreEntry.
        */
       private RestoreService.RestoreResult restoreFolder(DocumentFile root, RestoreLog restoreLog, DocumentFile folder) throws Exception {
          RestoreService.RestoreResult results = new RestoreService.RestoreResult();
          for (DocumentFile file: folder.listFiles()) {
             if (file.isDirectory()) {
                RestoreService.RestoreResult folderResults = restoreFolder(root, restoreLog, file);
                results.add(folderResults);
             }
             else {
                String extension = FileUtils2.getExtensionFromName(file.getName());
                if (extension != null && extension.equalsIgnoreCase("smsbackup")) {
                   RestoreService.RestoreResult fileResult = restoreFile(file, restoreLog, root);
                   results.add(fileResult);
                }
             }
          }
          return results;
       }

       /**
        * Each filter is a path inside the extracted tree, resolved with
        * DocumentFiles.findFileByPath; results of all paths are summed.
        */
       private RestoreResult restoreFiltered(List<String> filters, DocumentFile root, RestoreLog restoreLog, DocumentFile uncompressed) throws Exception {
          RestoreService.RestoreResult results = new RestoreService.RestoreResult();
          for (String filter: filters) {
             DocumentFile selected = DocumentFiles.findFileByPath(uncompressed, filter);
             RestoreService.RestoreResult fileResult = restoreFile(selected, restoreLog, root);
             results.add(fileResult);
          }
          return results;
       }

       /**
        * Extracts the archive into a cache subdirectory named "temp_" plus the zip name, restores
        * from it, then deletes it. During extraction, progress shows a percentage as itemIndex out
        * of an itemCount of 100.
        */
       private RestoreService.RestoreResult restoreZip(BackupFile source, RestoreLog restoreLog, String password) throws Exception {
          DocumentFile zipFile = source.getFile(context);

          restoreLog.add("Unzipping \"" + zipFile.getName() + "\" to cache");
          service.progress.fileName = zipFile.getName() + " (decompressing)" ;
          service.progress.itemIndex = 0;
          service.progress.itemCount = 100;
          service.progress.indeterminate = false;
          service.publishProgress();

          // An explicit password wins; an empty or null one falls back to the password stored on
          // the item.
          if (TextUtils.isEmpty(password)) {
             password = source.password;
          }

          // createDirectory returns null when the directory cannot be made, which the next check
          // turns into an exception.
          DocumentFile uncompressed = DocumentFile.fromFile(context.getCacheDir()).createDirectory("temp_" + zipFile.getName());
          if (uncompressed == null) {
             restoreLog.add("Failed to create cache directory");
             throw new Exception("Failed to create cache directory");
          }
          else try {
             // Only onProgress and shouldCancel act here. shouldCancel lets extraction poll the
             // same cancel flag as the message loop, and exceptions from extraction reach the
             // catch below.
             ZipUtils.extractFiles(context, zipFile, uncompressed, password, new ZipUtils.ZipCallback() {
                @Override
                public void onProgress(int percent) {
                   service.progress.itemIndex = percent;
                   service.publishProgress();
                }

                @Override
                public void onFinish(DocumentFile files) {
                }

                @Override
                public void onError(Throwable error) {
                }

                @Override
                public boolean shouldCancel() {
                   return service.cancelled;
                }
             });
          }
          catch (Exception e) {
             // a failed extraction leaves nothing to restore, so drop the cache right away
             if (uncompressed.delete()) restoreLog.add("cleared cache");
             else restoreLog.add("error clearing cache");
             throw e;
          }
          RestoreService.RestoreResult results;
          // Non-empty entries restrict the restore to the listed paths. Otherwise the whole
          // extracted tree is searched.
          if (source.entries != null && source.entries.size() > 0) {
             // The zip file is passed as root, so progress labels name the archive together with
             // the inner file.
             results = restoreFiltered(source.entries, zipFile, restoreLog, uncompressed);
          }
          else {
             results = restoreFolder(zipFile, restoreLog, uncompressed);
          }
          if (uncompressed.delete()) restoreLog.add("cleared cache");
          else restoreLog.add("error clearing cache");
          return results;
       }

       @Override
       public void run() {
          RestoreLog restoreLog = new RestoreLog();
          final RestoreService.RestoreResult restoreResult = new RestoreService.RestoreResult();
          // totalFiles can still grow while this counter runs. A worker started for items queued
          // late goes on counting from the previous one.
          if (service.carriedResult == null) service.progress.currentFile = 0;
          // takeNext returns null once the queue is empty, which ends the loop.
          BackupFile item = takeNext();
          while (item != null && !service.cancelled) {
             service.progress.currentFile++;
             restoreLog.add("Restoring " + item.getFile(service).getName());
             restoreEntry(item, restoreLog, restoreResult, item.password);
             item = takeNext();
          }
          restoreResult.log = restoreLog.toString();
          //report back on the main thread
          handler.post(new Runnable() {
             @Override
             public void run() {
                onRestoreFinished(restoreResult);
             }
          });
       }
    }

    /**
     * Drops null entries; a null list gives an empty list. For example, [A, null, B] becomes [A,
     * B].
     */
    private ArrayList<BackupFile> filterNonNull(ArrayList<BackupFile> items) {
       ArrayList<BackupFile> out = new ArrayList<>();
       if (items != null) for (BackupFile o: items) {
          if (o != null) out.add(o);
       }
       return out;
    }


    /**
     * Only "smsbackup" files (by their length) and "zip" files (by their inner backup entries) add
     * to totalBytes. Other extensions, or a file that cannot be resolved, add nothing.
     */
    private void countFileBytes(BackupFile item) {
       DocumentFile file = item.getFile(this);
       if (file != null) {
          String extension = FileUtils2.getExtension(file);
          if (!TextUtils.isEmpty(extension)) {
             if (extension.equalsIgnoreCase("smsbackup")) {
                int fileKB = Math.round((float)file.length()/1000);
                progress.totalBytes += fileKB;
             }
             if (extension.equalsIgnoreCase("zip")) {
                countZipBytes(item);
             }
          }
       }
    }

    private void countAllBytes(ArrayList<BackupFile> items) {
       for (BackupFile item : items) {
          countFileBytes(item);
       }
    }

    /**
     * Sums the uncompressed sizes of ".smsbackup" entries, the same files whose extracted length
     * restoreFileWithSource later counts as done. If reading fails, the sizes summed so far are
     * kept and the exception is logged.
     */
    private void countZipBytes(BackupFile zipEntry) {
       DocumentFile zipFile = zipEntry.getFile(this);
       ZipSizeEstimator zipReader = new ZipSizeEstimator(zipFile, this);
       try {
          for (ZipSizeEstimator.ZipEntryInfo entry : zipReader.listEntries()) {
             String extension = FileUtils2.getExtensionFromName(entry.fileName);
             if (extension != null && extension.equalsIgnoreCase("smsbackup")) {
                int fileKB = Math.round((float)entry.size/1000);
                progress.totalBytes += fileKB;
             }
          }
       } catch (Exception e) {
          AppLog.logException(e);
       }
    }

    /**
     * Polls under the lock shared with enqueue. pendingQueue is set by enqueue before any worker
     * starts, and poll returns null when the queue is empty.
     */
    private BackupFile takeNext() {
       queueLock.lock();
       BackupFile item = pendingQueue.poll();
       queueLock.unlock();
       return item;
    }

    /**
     * Runs on the main thread. Items still queued get another worker, whose result adds to this
     * one. The sticky post lets a screen that subscribes later still get the result. If no dialog
     * is visible, the dialog opens when App.appConfig is set. Otherwise a completion notification
     * is shown and the running setting is cleared.
     */
    private void onRestoreFinished(RestoreResult result) {
       queueLock.lock();
       // Read under the same lock as enqueue. An item added before this check gets a follow-up
       // worker; any item enqueued earlier was already seen by the worker's own loop.
       boolean more = !cancelled && !pendingQueue.isEmpty();
       queueLock.unlock();
       // Counts are summed by add, while the earlier worker's log is put in front of this one's so
       // the log stays in order.
       if (carriedResult != null) {
          result.add(carriedResult);
          result.log = carriedResult.log + result.log;
          carriedResult = null;
       }
       if (more) {
          // items queued after the worker's last check still need a worker
          carriedResult = result;
          restoreThread = new RestoreThread();
          restoreThread.start();
          return;
       }
       // Removes the foreground progress notification before the result is published.
       this.stopForeground(true);
       result.cancelled = this.cancelled;
       EventBus.getDefault().postSticky(new RestoreListenerHolder(result));
       if (!RestoreDialogActivity.isVisible) {
          BaseActivity activity = App.appConfig;
          if (activity != null) RestoreDialogActivity.start(activity);
          else {
             progressNotifier.buildCompleteNotification(result);
             AppSettings.setRestoreRunning(this, false);
          }
       }
       // Cleared only after the result is out, so "running" stays true while a follow-up worker is
       // pending.
       running = false;
       // while this app stays the default SMS app, a notification offers to give the default back
       startService(new Intent(this, UnsetDefaultService.class));
       AppLog.logInfo("Restore done");
       stopSelf();
    }

    /**
     * Usually called from the worker thread. The sticky CallbackHolder lets a screen that
     * subscribes later see the latest progress at once.
     */
    private void publishProgress() {
       progress.update();
       progressNotifier.buildProgressNotification(progress);
       EventBus.getDefault().postSticky(new CallbackHolder(progress));
    }

    /**
     * Enqueue comes before the first notification so that it already shows the totals. On O and
     * later, startForeground must follow startForegroundService. The worker starts only once, so
     * later calls only add to the queue it is draining; onRestoreFinished starts another for items
     * queued after its last check.
     */
    private void startRestore(ArrayList<BackupFile> items) {
       running = true;
       enqueue(items);
       if (progressNotifier == null) {
          // The same id is passed to startForeground, so this progress notification is the one the
          // foreground service shows.
          progressNotifier = new RestoreNotifier(this, 21332);
       }

       progress.update();
       Notification notification = progressNotifier.buildProgressNotification(progress);
       // From Q on, the foreground service type is passed as data sync.
       if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
          this.startForeground(21332, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
       }
       else {
          this.startForeground(21332, notification);
       }
       if (restoreThread == null) {
          restoreThread = new RestoreThread();
          restoreThread.start();
       }
    }

    /**
     * Entry point for starting a restore. The items travel through the static pendingItems field
     * rather than the intent. From O on, the service is started as a foreground service, which
     * startRestore satisfies by calling startForeground.
     */
    public static void start2(Context context, ArrayList<BackupFile> items) {

       Intent intent = new Intent(context, RestoreService.class);
       intent.setAction("command_restore");
       // the dialog opened for this restore must not show the previous restore's result
       EventBus.getDefault().removeStickyEvent(RestoreListenerHolder.class);
       RestoreService.pendingItems = items;
       if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
          context.startForegroundService(intent);
       }
       else {
          context.startService(intent);
       }

    }

    /**
     * Counters summed across files and items by add. The cancelled flag and log are not merged by
     * add: the worker sets log and onRestoreFinished sets cancelled. It is Parcelable so it can
     * travel as "EXTRA_RESULTS".
     */
    public static class RestoreResult implements Parcelable{
       public boolean cancelled = false;
       public String log;
       public int skippedCount = 0;
       public int errorCount = 0;
       public int restoredCount = 0;


       public RestoreResult() {
       }

       public void add(RestoreResult o) {
          this.skippedCount += o.skippedCount;
          this.errorCount += o.errorCount;
          this.restoredCount += o.restoredCount;
       }

       @Override
       public int describeContents() {
          return 0;
       }

       @Override
       public void writeToParcel(Parcel dest, int flags) {
          // Field order here must match the order read in the Parcel constructor.
          dest.writeByte((byte) (this.cancelled ? 1 : 0));
          dest.writeString(this.log);
          dest.writeInt(this.skippedCount);
          dest.writeInt(this.errorCount);
          dest.writeInt(this.restoredCount);
       }

       protected RestoreResult(Parcel in) {
          this.cancelled = in.readByte() != 0;
          this.log = in.readString();
          this.skippedCount = in.readInt();
          this.errorCount = in.readInt();
          this.restoredCount = in.readInt();
       }

       public static final Creator<RestoreResult> CREATOR = new Creator<RestoreResult>() {
          @Override
          public RestoreResult createFromParcel(Parcel source) {
             return new RestoreResult(source);
          }

          @Override
          public RestoreResult[] newArray(int size) {
             return new RestoreResult[size];
          }
       };
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
       return null;
    }

    @Override
    public void onDestroy() {
       super.onDestroy();
       AppLog.logInfo("Restore Service onDestroy");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
       if (intent != null && intent.getAction() != null) {
          AppLog.logInfo("Restore Service - action="+intent.getAction());
          switch (intent.getAction()) {
             case "command_restore":
                // The slot is read and cleared at once, so each hand-off from start2 is used only
                // once.
                ArrayList<BackupFile> items = pendingItems;
                pendingItems = null;
                startRestore(filterNonNull(items));
                break;
             case "command_show_progress":
                if (intent.hasExtra("EXTRA_RESULTS")) {
                   // With parcelled results the dialog shows that result; without them it opens
                   // without one.
                   RestoreDialogActivity.launch(this, intent.getParcelableExtra("EXTRA_RESULTS"), -1);
                }
                else {
                   //no results
                   RestoreDialogActivity.start(this);
                }
                break;
             // Only sets the flag. The worker checks it between messages and between items, and
             // zip extraction polls it through shouldCancel.
             case "command_cancel": cancelled = true; break;


          }
       }
       else if (intent == null) {
          AppLog.logError("com.weltenix.smsshare2.restore.service intent=null");
       }
       else {
          AppLog.logError("com.weltenix.smsshare2.restore.service intent.getAction()=null");
       }
       return super.onStartCommand(intent, flags, startId);
    }


}
