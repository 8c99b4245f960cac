/*
 * Runs one text automation twice against the stub cloud server and checks that each of the three
 * signed-in destinations ends up with exactly one backup holding the seeded SMS. The test seeds a
 * device message and signs in a provider of each type through CloudTestHost. It stores each
 * provider's account and a /Backups destination on the automation, then saves the automation. The
 * network and WorkManager are set up before the runs, and tearDown undoes the device store, the
 * stub server and WorkManager in that order.
 */
package com.weltenix.smsshare2.automation.cloudstorage.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.weltenix.smsshare2.App;
import com.weltenix.smsshare2.DeviceStore;
import com.weltenix.smsshare2.automation.Automation;
import com.weltenix.smsshare2.automation.AutomationDestination;
import com.weltenix.smsshare2.automation.AutomationHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.cloudsync.CloudProvider;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/** The scheduled run of one automation uploads its backup to Dropbox, Google Drive and OneDrive, keeping backupsToKeep in each. */
@RunWith(RobolectricTestRunner.class)
public class CloudBackupRunAppTest {
    /**
     * Owns the stub server and the host activity; it is built inside the test, after the device
     * store is registered and the message is added, not in a setup method.
     */
    private CloudTestHost host;

    @After
    public void tearDown() throws Exception {
        DeviceStore.tearDown();
        host.close();
        DeviceStore.stopWorkManager();
    }

    @Test
    public void twoRunsLeaveOneBackupInEachCloud() throws Exception {
        DeviceStore.register();
        DeviceStore.grantAndAgree();
        // One message dated a day back; its body is the text later searched for in every uploaded
        // backup.
        DeviceStore.addSms("5550401", "see you at noon", System.currentTimeMillis() - DeviceStore.DAY, 1);
        host = new CloudTestHost();
        Context context = host.activity.getApplicationContext();
        List<CloudProvider> signedIn = new ArrayList<>();
        // By signIn's type codes this signs in Google Drive, Dropbox and OneDrive in that order,
        // and keeps each provider so its account and root path can be stored below.
        for (int type : new int[]{2, 1, 3}) {
            signedIn.add(host.signIn(type));
        }

        DeviceStore.waitForAppInit();
        Automation automation = DeviceStore.textAutomation();
        // With one backup to keep and permanent deletion on, each store should hold a single
        // regular file after two runs.
        automation.backupsToKeep = 1;
        automation.permanentlyDeleteBackups = true;
        for (CloudProvider provider : signedIn) {
            AutomationHelper.saveCloudAccount(App.boxStore, provider);
            AutomationDestination destination = new AutomationDestination();
            // The destination names its service by the provider's type and its account by the
            // provider's root path.
            destination.pathMode = provider.getType();
            destination.cloudId = provider.getRootPath();
            destination.cloudPath = "/Backups";
            automation.saveLocations.add(destination);
        }
        // Saved only after all three destinations are added, so the stored automation carries
        // every one of them.
        App.boxStore.boxFor(Automation.class).put(automation);
        host.online();
        DeviceStore.startWorkManager(context);

        // Two runs: the second adds a backup beyond the one kept, so it must prune the first run's
        // file.
        DeviceStore.runAutomation(context, automation);
        DeviceStore.runAutomation(context, automation);

        for (String service : new String[]{"dropbox", "drive", "onedrive"}) {
            // Walks the service's whole stored tree, so files in any subfolder count toward the
            // total, not only those directly in the root.
            List<File> backups = Files.walk(host.server.storeOf(service).toPath()).filter(Files::isRegularFile)
                    .map(java.nio.file.Path::toFile).collect(Collectors.toList());
            assertEquals(service + " " + backups, 1, backups.size());
            String text = CloudTestHost.read(backups.get(0));
            assertTrue(service + ": " + text, text.contains("see you at noon"));
        }
    }
}
