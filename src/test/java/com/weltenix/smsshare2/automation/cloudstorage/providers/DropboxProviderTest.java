/*
 * Checks that after one Dropbox sign-in, a second authorization on a new provider offers the
 * stored account. It signs in through CloudTestHost, starts the host, begins the second
 * authorization and reads the account label in the dialog fragment that appears.
 */
package com.weltenix.smsshare2.automation.cloudstorage.providers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.cloudsync.CloudStorageSetup;

/** The upload and the pruning of old backups are CloudBackupRunAppTest's, through the worker. */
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

    /** Once an account is signed in, a second destination offers the stored account. */
    @Test
    public void secondDestinationOffersTheStoredAccount() throws Exception {
        host.signIn(1);
        // Started after the first sign-in so the second authorization's picker can be added to the
        // host's fragment manager.
        host.controller.start();
        CloudStorageSetup.createProvider(host.activity, 1, false).startAuthorization(host.activity);
        shadowOf(Looper.getMainLooper()).idle();
        // The picker is taken as the host's first fragment; its label must show the stub server's
        // account name.
        DialogFragment picker = (DialogFragment) host.activity.getSupportFragmentManager().getFragments().get(0);
        assertEquals("Local User", ((TextView) picker.getDialog().findViewById(resources.Ids.accountLabel)).getText().toString());
    }
}
