package com.weltenix.smsshare2.automation.cloudstorage.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.dropbox.core.android.LocalAuthActivity;
import com.weltenix.smsshare2.util.CancelSignal;

import androidx.fragment.app.DialogFragment;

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
public class DropboxProviderTest {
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
     * Sign in; a second destination offers the stored account; then the worker's calls: the backup
     * folder, the upload, the pruning of the old one.
     */
    @Test
    public void signsInAndUploadsABackupThenDeletesIt() throws Exception {
        CloudProvider provider = CloudStorageSetup.createProvider(host.activity, 1, false);
        provider.setListener(host);
        provider.startAuthorization(host.activity);
        Intent signIn = shadowOf(host.activity).getNextStartedActivity();
        Robolectric.buildActivity(LocalAuthActivity.class, signIn).create();
        // back on the host, whose onResume collects the finished sign-in
        provider.cancel();
        host.awaitAccount();
        assertNotNull(provider.getRootPath());
        host.controller.start();
        CloudStorageSetup.createProvider(host.activity, 1, false).startAuthorization(host.activity);
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment picker = (DialogFragment) host.activity.getSupportFragmentManager().getFragments().get(0);
        assertEquals("Local User", ((TextView) picker.getDialog().findViewById(resources.Ids.accountLabel)).getText().toString());

        provider.setSession(new CancelSignal());
        RemotePath folder = provider.createRemoteFile(null, null, "Backups/Daily", false);
        String id = provider.uploadFile(folder, CloudTestHost.backupFolder("dropbox backup"), (sent, total) -> { });

        File stored = new File(host.server.storeOf("dropbox"), "Backups/Daily/backup.smsbackup");
        assertEquals("dropbox backup", CloudTestHost.read(stored));
        provider.setShared(id, true);
        assertEquals(false, stored.exists());
    }
}
