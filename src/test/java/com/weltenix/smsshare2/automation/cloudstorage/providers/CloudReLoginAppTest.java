/*
 * Follows a scheduled OneDrive backup that cannot sign in through to its recovery in AuthActivity.
 * The test signs an account in and stores it, then clears the sign-in's cached accounts. It
 * schedules a daily automation to that account and waits for the run to post a notification whose
 * content intent targets AuthActivity. It then checks the failed run's cleanup and its booking of
 * a next run. Finally it replays the notification's intent into AuthActivity, taps login, and
 * confirms that the booked work was replaced and that a worker-side provider can authorize again
 * from the stored credentials.
 */
package com.weltenix.smsshare2.automation.cloudstorage.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.weltenix.smsshare2.App;
import com.weltenix.smsshare2.DeviceStore;
import com.weltenix.smsshare2.automation.Automation;
import com.weltenix.smsshare2.automation.AutomationDestination;
import com.weltenix.smsshare2.automation.AutomationHelper;
import com.weltenix.smsshare2.automation.CloudAccount;
import com.weltenix.smsshare2.automation.ui.AuthActivity;
import com.weltenix.smsshare2.util.CancelSignal;
import com.weltenix.smsshare2.util.PreferencesHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import app.cloudsync.CloudProvider;
import app.cloudsync.CloudStorageSetup;
import app.scheduler.AutomationScheduler;
import io.objectbox.BoxStore;
import res.R;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class CloudReLoginAppTest {
    /**
     * A new host for each test; its stub server and activity serve the sign-in, and close in
     * tearDown stops the server and clears the URL properties.
     */
    private CloudTestHost host;

    @Before
    public void setUp() throws Exception {
        host = new CloudTestHost();
    }

    @After
    public void tearDown() throws Exception {
        host.close();
        DeviceStore.stopWorkManager();
    }

    /**
     * A scheduled OneDrive backup whose account the sign-in no longer knows posts the notification
     * that opens AuthActivity; its login signs the same account in again and books the run.
     */
    @Test
    public void failedSignInNotifiesAndReLoginBringsTheAutomationBack() throws Exception {
        Context context = host.activity.getApplicationContext();
        CloudProvider first = host.signIn(3);
        // The store is opened from the context; the CloudAccount read back from it near the end
        // supplies the worker's credentials.
        BoxStore store = App.openBoxStore(context);
        AutomationHelper.saveCloudAccount(store, first);
        // the sign-in's account cache is gone (signed out elsewhere): the stored account is unknown
        context.getSharedPreferences("msal_local_accounts", Context.MODE_PRIVATE).edit().clear().commit();

        Automation automation = new Automation();
        automation.name = "Nightly";
        automation.shareType = 0;
        automation.repeatMode = Automation.REPEAT_MODE_DAILY;
        // Neither Wi-Fi nor battery level holds the run back, so the network set by host.online()
        // is the only condition it meets.
        automation.waitForWifi = false;
        automation.doNotRunOnLowBattery = false;
        AutomationDestination destination = new AutomationDestination();
        destination.pathMode = 3;
        destination.cloudId = first.getRootPath();
        destination.cloudPath = "/Backups";
        automation.saveLocations = new ArrayList<>();
        automation.saveLocations.add(destination);
        store.boxFor(Automation.class).put(automation);
        // a file in the user's own export folder, whose path the automation's settings start from
        File own = new File(PreferencesHelper.getInstance().saveLocation, "kept.html");
        own.getParentFile().mkdirs();
        assertTrue(own.createNewFile());
        // the manifest's receiver for the cancel action; a run registers one more while it works
        ShadowApplication app = shadowOf((Application) context);
        Intent cancel = new Intent("com.weltenix.automation.cancel");
        // Counted before any run, so the later wait can detect the run's own receiver being
        // unregistered when the count returns to this number.
        int declared = app.getReceiversForIntent(cancel).size();
        host.online();
        DeviceStore.startWorkManager(context);
        // Scheduled only after the device is online and WorkManager is started, so the run can
        // proceed as far as the sign-in.
        AutomationScheduler.enqueueWork(context, automation, 0);

        Intent relogin = null;
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Up to 2000 passes of 10 ms, about 20 s, each idling the main looper so posted work runs;
        // the loop stops once a notification whose pending intent opens AuthActivity is found, and
        // keeps its saved intent to start that activity later.
        for (int i = 0; i < 2000 && relogin == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            for (Notification n : shadowOf(nm).getAllNotifications()) {
                if (n.contentIntent != null && AuthActivity.class.getName().equals(
                        shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName())) {
                    relogin = shadowOf(n.contentIntent).getSavedIntent();
                }
            }
        }
        assertNotNull("no re-login notification", relogin);
        WorkManager wm = WorkManager.getInstance(context);
        // The unique work is named by the automation's id; its first WorkInfo is polled until
        // ENQUEUED, that is, until the failed run has booked its next run.
        WorkInfo booked = wm.getWorkInfosForUniqueWork(automation.id).get().get(0);
        for (int i = 0; i < 2000 && booked.getState() != WorkInfo.State.ENQUEUED; i++) {
            Thread.sleep(10);
            booked = wm.getWorkInfosForUniqueWork(automation.id).get().get(0);
        }
        // Kept to show after re-login that the booking was replaced by new work with a different
        // id.
        UUID nextRun = booked.getId();
        // the failed run cleans up its own things only: its cancel receiver goes, the user's folder stays
        DeviceStore.waitFor(() -> app.getReceiversForIntent(cancel).size() == declared);
        assertTrue("the failed run deleted the user's export folder", own.exists());

        // Built from the notification's own intent, so the activity receives whatever the run put
        // into it.
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class, relogin).setup().get();
        auth.mLogin.performClick();
        // The login finishes the activity asynchronously, so the main looper is idled until
        // isFinishing turns true or about 20 s pass.
        for (int i = 0; i < 2000 && !auth.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("re-login did not finish", auth.isFinishing());
        assertTrue(ShadowToast.showedToast(context.getString(R.string.re_login_successful)));
        // tomorrow's run, booked by the failed one, is replaced by a run now
        assertNotEquals(nextRun, wm.getWorkInfosForUniqueWork(automation.id).get().get(0).getId());

        // the worker's sign-in from the stored account works again
        CloudAccount account = store.boxFor(CloudAccount.class).getAll().get(0);
        // A fresh provider with no listener, built from the application context as the worker
        // builds one rather than through an activity sign-in.
        CloudProvider worker = CloudStorageSetup.createProvider(context, 3, false);
        worker.setSession(new CancelSignal());
        final boolean[] done = {false};
        // authorize reports only through the callback, which sets the flag that the loop below
        // waits on while idling the main looper.
        worker.authorize(account.credentials, () -> done[0] = true);
        for (int i = 0; i < 2000 && !done[0]; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A matching root path shows that the stored credentials lead back to the same account the
        // destination names.
        assertEquals(destination.cloudId, worker.getRootPath());
    }
}
