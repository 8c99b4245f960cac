package com.weltenix.smsshare2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.DocumentsContract;
import android.view.View;
import android.widget.TextView;

import com.weltenix.smsshare2.automation.Automation;
import com.weltenix.smsshare2.automation.AutomationDestination;
import com.weltenix.smsshare2.dialogs.animateddialogs.AnimatedErrorDialogActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FileUtils;

import app.scheduler.AutomationScheduler;

/**
 * The scheduled run of a folder automation writes its backup into each picked folder and keeps only
 * backupsToKeep there; a run that fails says so in a notification that opens the error dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduledBackupAppTest {

    @After
    public void closeApp() throws Exception {
        DeviceStore.tearDown();
        FileUtils.deleteDirectory(FolderDocumentsProvider.base);
        DeviceStore.stopWorkManager();
    }

    @Test
    public void twoRunsLeaveOneBackupWithTheMessages() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DeviceStore.register();
        DeviceStore.grantAndAgree();
        long now = System.currentTimeMillis();
        DeviceStore.addSms("5550401", "see you at noon", now - DeviceStore.DAY, 1);
        DeviceStore.addSms("5550401", "on my way", now - DeviceStore.DAY / 2, 2);
        DeviceStore.addSms("5550402", "bring the map", now - DeviceStore.DAY / 3, 1);
        String pickedFolder = FolderDocumentsProvider.register(context);
        new File(FolderDocumentsProvider.base, "second").mkdir();
        DeviceStore.waitForAppInit();

        AutomationDestination destination = new AutomationDestination();
        destination.cloudId = pickedFolder;
        // a second folder on the same storage keeps its own backup
        AutomationDestination second = new AutomationDestination();
        second.cloudId = DocumentsContract.buildTreeDocumentUri("test.folder.documents", "second").toString();
        Automation automation = DeviceStore.textAutomation(destination, second);
        automation.backupsToKeep = 1;
        App.boxStore.boxFor(Automation.class).put(automation);
        DeviceStore.startWorkManager(context);
        DeviceStore.runAutomation(context, automation);
        DeviceStore.runAutomation(context, automation);

        // Not zipped, the two conversations are a folder, copied whole; the first run's is pruned.
        String day = new SimpleDateFormat("M_d_yy").format(new Date()); // the default names end in the date
        for (String picked : new String[] {"root", "second"}) {
            List<String> backups = new ArrayList<>();
            Files.walk(new File(FolderDocumentsProvider.base, picked).toPath()).filter(Files::isRegularFile).sorted()
                    .forEach(p -> backups.add(p.getParent().getFileName() + "/" + p.getFileName()));
            assertEquals(picked, "[Me_" + day + "(1)/5550401_" + day + ".txt, Me_" + day + "(1)/5550402_" + day + ".txt]", backups.toString());
            File folder = new File(FolderDocumentsProvider.base, picked + "/Nightly").listFiles()[0];
            String text = FileUtils.readFileToString(new File(folder, "Me_" + day + "(1)/5550401_" + day + ".txt"), StandardCharsets.UTF_8);
            assertTrue(text, text.contains("see you at noon") && text.contains("on my way"));
            text = FileUtils.readFileToString(new File(folder, "Me_" + day + "(1)/5550402_" + day + ".txt"), StandardCharsets.UTF_8);
            assertTrue(text, text.contains("bring the map"));
        }
    }

    @Test
    public void aFailedRunsNotificationOpensTheErrorDialog() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DeviceStore.register();
        DeviceStore.grantAndAgree();
        DeviceStore.addSms("5550401", "see you at noon", System.currentTimeMillis(), 1);
        DeviceStore.waitForAppInit();
        // the picked folder's app was removed since: nothing answers for its tree
        AutomationDestination destination = new AutomationDestination();
        destination.cloudId = "content://removed.app.documents/tree/root";
        Automation automation = DeviceStore.textAutomation(destination);
        App.boxStore.boxFor(Automation.class).put(automation);
        DeviceStore.startWorkManager(context);
        AutomationScheduler.enqueueWork(context, automation, 0);

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String failed = context.getString(R.string.automation_error_message2);
        DeviceStore.waitFor(() -> {
            Notification n = shadowOf(nm).getNotification((int) automation.dbId);
            return n != null && failed.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        });
        Intent tapped = shadowOf(shadowOf(nm).getNotification((int) automation.dbId).contentIntent).getSavedIntent();
        AnimatedErrorDialogActivity dialog = DeviceStore.start(AnimatedErrorDialogActivity.class, tapped);
        assertTrue(dialog.getWindow().isFloating());
        // Close and Get help laid out whole
        for (int button : new int[] {R.id.negative_button, R.id.positive_button}) {
            View view = dialog.findViewById(button);
            assertTrue(view.getHeight() > 0 && view.getHeight() >= view.getMinimumHeight());
        }
        assertEquals(context.getString(R.string.errorTitle).toUpperCase(), ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals(tapped.getStringExtra(AnimatedErrorDialogActivity.EXTRA_MESSAGE), ((TextView) dialog.findViewById(R.id.message)).getText().toString());
    }
}
