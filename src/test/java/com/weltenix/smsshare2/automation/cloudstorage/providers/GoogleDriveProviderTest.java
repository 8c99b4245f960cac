package com.weltenix.smsshare2.automation.cloudstorage.providers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.google.android.gms.auth.api.signin.LocalSignInActivity;
import com.weltenix.smsshare2.util.CancelSignal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.cloudsync.CloudProvider;
import app.cloudsync.CloudStorageSetup;
import app.cloudsync.RemotePath;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GoogleDriveProviderTest {
    private CloudTestHost host;

    @Before
    public void setUp() throws Exception {
        host = new CloudTestHost();
    }

    @After
    public void tearDown() {
        host.close();
    }

    /** Sign in through the sign-in screen, then the worker's calls: authorize again from the stored credential, folder, upload. */
    @Test
    public void signsInAndUploadsABackup() throws Exception {
        final CloudProvider provider = CloudStorageSetup.createProvider(host.activity, 2, false);
        ActivityResultLauncher<Intent> launcher = host.activity.registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(), provider::handleActivityResult);
        provider.setResultLauncher(launcher);
        provider.setListener(host);
        provider.startAuthorization(host.activity);
        Intent signIn = shadowOf(host.activity).getNextStartedActivityForResult().intent;
        Activity signInScreen = Robolectric.buildActivity(LocalSignInActivity.class, signIn).create().get();
        shadowOf(host.activity).receiveResult(signIn, shadowOf(signInScreen).getResultCode(), shadowOf(signInScreen).getResultIntent());
        // back on the host: its launcher delivers the result once the activity is started again
        host.controller.start();
        host.awaitAccount();

        CloudProvider worker = CloudStorageSetup.createProvider(host.activity, 2, false);
        worker.setSession(new CancelSignal());
        worker.authorize(provider.getDisplayName2(), () -> { });
        RemotePath folder = worker.createRemoteFile(null, null, "Backups/Daily", false);
        worker.uploadFile(folder, CloudTestHost.backupFolder("drive backup"), (sent, total) -> { });

        File stored = new File(host.server.storeOf("drive"), "Backups/Daily/backup.smsbackup");
        assertEquals("drive backup", CloudTestHost.read(stored));
    }
}
