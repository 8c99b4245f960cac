package com.weltenix.smsshare2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.weltenix.smsshare2.automation.Automation;
import com.weltenix.smsshare2.automation.AutomationDestination;
import com.weltenix.smsshare2.sharer.ShareTypeName;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.scheduler.AutomationScheduler;

import org.apache.commons.io.FileUtils;

/** J21: the scheduled run of a folder automation writes its backup into the picked folder and keeps only backupsToKeep. */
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
        DeviceStore.waitForAppInit();

        Automation automation = new Automation();
        automation.name = "Nightly";
        automation.shareType = ShareTypeName.TEXT.ordinal();
        automation.shouldZip = automation.isRestorable = automation.addMedia = false;
        automation.repeatMode = Automation.REPEAT_MODE_DAILY;
        automation.doNotRunOnLowBattery = false;
        automation.backupsToKeep = 1;
        AutomationDestination destination = new AutomationDestination();
        destination.pathMode = 0;
        destination.cloudId = pickedFolder;
        automation.saveLocations = new ArrayList<>();
        automation.saveLocations.add(destination);
        App.boxStore.boxFor(Automation.class).put(automation);
        DeviceStore.startWorkManager(context);

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int run = 0; run < 2; run++) {
            nm.cancelAll();
            AutomationScheduler.enqueueWork(context, automation, 0);
            DeviceStore.waitFor(() -> {
                Notification done = shadowOf(nm).getNotification((int) automation.dbId + 10000);
                return done != null && context.getString(res.R.string.autoProgressFinished)
                        .equals(String.valueOf(done.extras.getCharSequence(Notification.EXTRA_TEXT)));
            });
        }

        // Not zipped, the two conversations are a folder, copied whole; the first run's is pruned.
        List<String> backups = new ArrayList<>();
        Files.walk(FolderDocumentsProvider.base.toPath()).filter(Files::isRegularFile).sorted()
                .forEach(p -> backups.add(p.getParent().getFileName() + "/" + p.getFileName()));
        assertEquals("[SMSBackup(1)/5550401.txt, SMSBackup(1)/5550402.txt]", backups.toString());
        File folder = new File(FolderDocumentsProvider.base, "root/Nightly").listFiles()[0];
        String text = FileUtils.readFileToString(new File(folder, "SMSBackup(1)/5550401.txt"), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("see you at noon") && text.contains("on my way"));
        text = FileUtils.readFileToString(new File(folder, "SMSBackup(1)/5550402.txt"), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("bring the map"));
    }
}
