/*
 * Walks one user through the ad-free purchase gate on the conversation list. It first opens the
 * purchase dialog from Remove ads and closes it without paying, then selects over a hundred
 * messages and starts a normal backup, which shows the same dialog instead of exporting. The test
 * then records a purchase on the billing client and expects the held share to go on and start
 * ExportingService. The steps must run in this order, because the billing state recorded here
 * lasts until the @After method clears it.
 */
package com.weltenix.smsshare2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.android.billingclient.api.BillingClient;
import com.weltenix.smsshare2.sharer.service.ExportingService;
import com.weltenix.smsshare2.util.BillingHelper;
import com.weltenix.smsshare2.util.PreferencesHelper;

import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Remove ads opens the purchase dialog, whose Close leaves the user unpaid; an unpaid user
 * sharing more than the limit gets the purchase dialog and no export; a purchase (recorded by the
 * test on the billing stand-in) resumes the share, whose job reaches ExportingService.
 */
@RunWith(RobolectricTestRunner.class)
public class SharePurchaseAppTest {

    @After
    public void closeApp() {
        DeviceStore.tearDown();
        // Clears the purchase recorded at the end of the test, so the next test does not start
        // with premium already granted.
        BillingClient.clearTestPurchases();
    }

    @Test
    public void purchaseAtTheShareLimitResumesTheShare() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        DeviceStore.register();
        DeviceStore.grantAndAgree();
        shadowOf(context).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // a folder was picked before and the text format is the stored choice: no other prompt
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("key_show_save_location_dialog1", false).commit();
        DeviceStore.addContact("Ann", "5550101");
        long now = System.currentTimeMillis();
        // Adds 101 incoming messages (type 1, as StartApp.fill also maps anything but "out") one
        // minute apart, going back from now, so the selection exceeds the free share limit.
        for (int i = 0; i < 101; i++) {
            DeviceStore.addSms("5550101", "message " + i, now - i * 60000L, 1);
        }
        DeviceStore.waitForAppInit();
        PreferencesHelper.getInstance().shareFormat = 7;
        ConversationsActivity list = DeviceStore.start(ConversationsActivity.class, new Intent());
        DeviceStore.waitFor(() -> DeviceStore.rows(list).size() == 1);

        // Remove ads: the dialog offers Subscribe and Close, and Close closes it, unpaid
        list.findViewById(R.id.remove_ads).performClick();
        // Polls by tag because the dialog fragment is added asynchronously; the same tag is used
        // later for the limit dialog.
        DeviceStore.waitFor(() -> list.getSupportFragmentManager().findFragmentByTag("fragment_dialog_purchase") != null);
        Dialog ads = ((DialogFragment) list.getSupportFragmentManager().findFragmentByTag("fragment_dialog_purchase")).getDialog();
        // The Subscribe label is the first child of the container, not a view with its own id.
        assertEquals("Subscribe", ((TextView) ((ViewGroup) ads.findViewById(R.id.subscribeContainer)).getChildAt(0)).getText().toString());
        assertEquals("Close", ((TextView) ads.findViewById(R.id.closeButton)).getText().toString());
        ads.findViewById(R.id.closeButton).performClick();
        DeviceStore.waitFor(() -> !ads.isShowing());
        // Closing the dialog must not change the premium state.
        assertFalse(BillingHelper.getInstance().hasPremium());

        // Selects only the conversations dated today, from now to now, which covers the messages
        // added above.
        list.selectByDate(new Date(now), new Date(now));
        list.OnNormalBackupClick();
        // Because the user is unpaid and over the limit, the backup request ends in the purchase
        // dialog rather than an export.
        DeviceStore.waitFor(() -> list.getSupportFragmentManager().findFragmentByTag("fragment_dialog_purchase") != null);
        DialogFragment dialog = (DialogFragment) list.getSupportFragmentManager().findFragmentByTag("fragment_dialog_purchase");
        assertTrue(dialog.getDialog().isShowing());

        // the store flow ends unpaid: still no export
        dialog.getDialog().findViewById(app.ids.R.id.purchaseButton).performClick();
        DeviceStore.waitFor(() -> true);
        // Going through the store flow without a recorded purchase leaves premium off and starts
        // no ExportingService.
        assertFalse(BillingHelper.getInstance().hasPremium());
        assertFalse(exportStarted(context));

        // The share resumes only on this recorded "premium2" INAPP purchase; the wait polls until
        // the export service has been started.
        BillingClient.recordTestPurchase("premium2", BillingClient.ProductType.INAPP);
        DeviceStore.waitFor(() -> exportStarted(context));
    }

    /**
     * Drains the application's queue of started services and returns true at the first
     * ExportingService intent. Intents for other services are removed from the queue and lost, so
     * each call only sees services started since the previous call.
     */
    private static boolean exportStarted(Application context) {
        for (Intent started; (started = shadowOf(context).getNextStartedService()) != null; ) {
            if (ExportingService.class.getName().equals(started.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }
}
