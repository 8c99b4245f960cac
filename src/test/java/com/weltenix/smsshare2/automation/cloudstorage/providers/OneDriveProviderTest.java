/*
 * Exercises OneDrive from sign-in to upload against the stub server. After signing in through
 * CloudTestHost, the test builds a second provider as the worker would and authorizes it from the
 * account id alone. It then uploads a temporary export folder holding a backup file and two
 * subfolders, and checks the stored files and the progress values reported.
 */
package com.weltenix.smsshare2.automation.cloudstorage.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.weltenix.smsshare2.util.CancelSignal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.cloudsync.CloudProvider;
import app.cloudsync.CloudStorageSetup;
import app.cloudsync.RemotePath;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OneDriveProviderTest {
    private CloudTestHost host;

    @Before
    public void setUp() throws Exception {
        host = new CloudTestHost();
    }

    @After
    public void tearDown() {
        host.close();
    }

    /**
     * Sign in, then the worker's calls from the stored account: the account's id (not its token)
     * names it, and a backup with subfolders lands in the drive's root with its progress counted
     * once.
     */
    @Test
    public void signsInAndUploadsABackupToTheRoot() throws Exception {
        CloudProvider provider = host.signIn(3);
        // The root path is the account's id, and it must equal the display name here.
        String accountId = provider.getRootPath();
        assertEquals(provider.getDisplayName2(), accountId);

        CloudProvider worker = CloudStorageSetup.createProvider(host.activity, 3, false);
        worker.setSession(new CancelSignal());
        final boolean[] done = {false};
        worker.authorize(accountId, () -> done[0] = true);
        host.ready = null;
        // Unlike the host's waits this loop has no bound; it idles the main looper until authorize
        // calls back.
        while (!done[0]) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(accountId, worker.getRootPath());

        File export = CloudTestHost.backupFolder("onedrive backup");
        // Each subfolder gets one 100-byte file, so the upload has to descend into subfolders; the
        // stored length of the notes file is checked.
        for (String folder : new String[]{"media", "notes"}) {
            new File(export, folder).mkdir();
            try (FileOutputStream out = new FileOutputStream(new File(export, folder + "/part.jpg"))) {
                out.write(new byte[100]);
            }
        }
        // last[0] keeps the highest done value seen and last[1] the latest total, so progress
        // counted twice would push done past total and fail the final check.
        final long[] last = {0, 0};
        // A remote file with null parents and an empty name stands for the drive's root, where the
        // folder's contents are expected to land.
        worker.uploadFile(worker.createRemoteFile(null, null, "", false), export,
                (done2, total) -> { last[0] = Math.max(last[0], done2); last[1] = total; });

        File stored = host.server.storeOf("onedrive");
        assertEquals("onedrive backup", CloudTestHost.read(new File(stored, "backup.smsbackup")));
        assertEquals(100, new File(stored, "notes/part.jpg").length());
        assertTrue(last[0] + " of " + last[1], last[0] <= last[1]);
    }
}
