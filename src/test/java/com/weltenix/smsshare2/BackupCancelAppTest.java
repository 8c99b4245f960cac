/*
 * Checks that the Cancel action on a running backup's notification stops the run before anything
 * is written to the picked folder. GatedStore replaces the device message store and blocks queries
 * from background threads on a shared latch. While the latch is shut, the test waits for the
 * progress notification with actions, fires its first action, then opens the latch so the worker
 * resumes and sees the cancellation. The run must end with a second notification that says it was
 * cancelled, and the folder must hold no file. Teardown clears the gate first, then resets the
 * store, deletes the folder and stops WorkManager.
 */
package com.weltenix.smsshare2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.weltenix.devicestub.DeviceStoreProvider;
import com.weltenix.smsshare2.automation.Automation;
import com.weltenix.smsshare2.automation.AutomationDestination;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import app.scheduler.AutomationScheduler;

/** The running backup notification's Cancel action stops the run; nothing reaches the folder. */
@RunWith(RobolectricTestRunner.class)
public class BackupCancelAppTest {

    /** The device's message store, holding a worker thread's reads while the gate is shut. */
    public static class GatedStore extends DeviceStoreProvider {
        /**
         * Static and volatile, so the test thread's assignments are seen by the worker thread that
         * calls query.
         */
        static volatile CountDownLatch gate;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Read once into a local, so teardown setting the field to null cannot race between
            // the null check and await.
            CountDownLatch held = gate;
            // Only queries off the main thread wait, so the UI and the test thread are never
            // blocked by the gate.
            if (held != null && Looper.myLooper() != Looper.getMainLooper()) {
                try {
                    held.await();
                } catch (InterruptedException e) {
                    // An interrupt re-sets the flag and lets the query go through instead of
                    // waiting.
                    Thread.currentThread().interrupt();
                }
            }
            return super.query(uri, projection, selection, selectionArgs, sortOrder);
        }
    }

    @After
    public void closeApp() throws Exception {
        // Cleared first so no later query waits on a latch nobody will open.
        GatedStore.gate = null;
        DeviceStore.tearDown();
        FileUtils.deleteDirectory(FolderDocumentsProvider.base);
        DeviceStore.stopWorkManager();
    }

    @Test
    public void cancelActionStopsTheRunningBackup() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ProviderInfo store = new ProviderInfo();
        store.authority = DeviceStoreProvider.AUTHORITIES;
        // Installed under the store's own authority, so the app's reads go through the gate.
        Robolectric.buildContentProvider(GatedStore.class).create(store);
        DeviceStore.grantAndAgree();
        DeviceStore.addSms("5550501", "see you at noon", System.currentTimeMillis() - DeviceStore.DAY, 1);
        String pickedFolder = FolderDocumentsProvider.register(context);
        DeviceStore.waitForAppInit();

        AutomationDestination destination = new AutomationDestination();
        destination.cloudId = pickedFolder;
        Automation automation = DeviceStore.textAutomation(destination);
        App.boxStore.boxFor(Automation.class).put(automation);
        DeviceStore.startWorkManager(context);

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The gate is shut before the work is enqueued, so the worker is held at its first message
        // read while the test cancels.
        GatedStore.gate = new CountDownLatch(1);
        AutomationScheduler.enqueueWork(context, automation, 0);
        DeviceStore.waitFor(() -> {
            // The running notification uses the automation's dbId as its id; once it has actions,
            // Cancel is available.
            Notification running = shadowOf(nm).getNotification((int) automation.dbId);
            return running != null && running.actions != null;
        });
        // The first action is fired as Cancel; idling the main looper delivers its broadcast
        // before the worker is released.
        shadowOf(nm).getNotification((int) automation.dbId).actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        GatedStore.gate.countDown();
        DeviceStore.waitFor(() -> {
            // The finished notification's id is dbId plus 10000, so dbId 1 gives 10001, and its
            // text must be the cancelled message.
            Notification done = shadowOf(nm).getNotification((int) automation.dbId + 10000);
            return done != null && context.getString(res.R.string.autoProgressCancelled)
                    .equals(String.valueOf(done.extras.getCharSequence(Notification.EXTRA_TEXT)));
        });
        // Walks the whole folder tree: no regular file at any depth means nothing was written.
        assertFalse(Files.walk(FolderDocumentsProvider.base.toPath()).anyMatch(Files::isRegularFile));
    }
}
