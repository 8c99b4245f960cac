package com.weltenix.smsshare2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.weltenix.smsshare2.automation.Automation;
import com.weltenix.smsshare2.automation.AutomationDestination;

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

        AutomationDestination destination = new AutomationDestination();
        destination.cloudId = pickedFolder;
        Automation automation = DeviceStore.textAutomation(destination);
        automation.backupsToKeep = 1;
        App.boxStore.boxFor(Automation.class).put(automation);
        DeviceStore.startWorkManager(context);
        DeviceStore.runAutomation(context, automation);
        DeviceStore.runAutomation(context, automation);

        // Not zipped, the two conversations are a folder, copied whole; the first run's is pruned.
        List<String> backups = new ArrayList<>();
        Files.walk(FolderDocumentsProvider.base.toPath()).filter(Files::isRegularFile).sorted()
                .forEach(p -> backups.add(p.getParent().getFileName() + "/" + p.getFileName()));
        String day = new SimpleDateFormat("M_d_yy").format(new Date()); // the default names end in the date
        assertEquals("[Me_" + day + "(1)/5550401_" + day + ".txt, Me_" + day + "(1)/5550402_" + day + ".txt]", backups.toString());
        File folder = new File(FolderDocumentsProvider.base, "root/Nightly").listFiles()[0];
        String text = FileUtils.readFileToString(new File(folder, "Me_" + day + "(1)/5550401_" + day + ".txt"), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("see you at noon") && text.contains("on my way"));
        text = FileUtils.readFileToString(new File(folder, "Me_" + day + "(1)/5550402_" + day + ".txt"), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("bring the map"));
    }
}
