package com.weltenix.smsshare2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.startup.InitializationProvider;
import androidx.work.WorkManager;

import com.android.billingclient.api.BillingClient;
import com.weltenix.smsshare2.automation.Automation;
import com.weltenix.smsshare2.automation.ui.AutomationsActivity;
import com.weltenix.smsshare2.automation.ui.NewAutomationActivity;
import com.weltenix.smsshare2.dialogs.animateddialogs.AutomationCreatedDialogActivity;
import com.weltenix.smsshare2.dialogs.animateddialogs.BetaAlertDialog;
import com.weltenix.smsshare2.sharer.ShareTypeName;
import com.weltenix.smsshare2.util.BillingHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;
import java.util.Locale;

import app.FeaturesLoader;

/**
 * Auto-backup of a selected conversation to a folder saves and schedules an automation; the
 * "created" dialog opens the automations list, which shows it under the beta notice until that is turned off.
 */
@RunWith(RobolectricTestRunner.class)
public class AutomationAppTest {

    @After
    public void closeApp() throws Exception {
        DeviceStore.tearDown();
        BillingClient.clearTestPurchases();
        DeviceStore.stopWorkManager();
    }

    @Test
    public void autoBackupOfASelectedConversationToAFolderIsListed() throws Exception {
        DeviceStore.register();
        // the manifest's start-up provider initialises WorkManager; Robolectric starts no provider itself
        ProviderInfo startup = new ProviderInfo();
        startup.authority = "com.weltenix.smsshare2.androidx-startup";
        Robolectric.buildContentProvider(InitializationProvider.class).create(startup);
        DeviceStore.grantAndAgree();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        long now = System.currentTimeMillis();
        DeviceStore.addSms("5550301", "hi", now - DeviceStore.DAY, 1);
        DeviceStore.addSms("5550302", "call me", now - 2 * DeviceStore.DAY, 1);

        SplashActivity splash = DeviceStore.start(SplashActivity.class, new Intent());
        DeviceStore.waitForAppInit();
        DeviceStore.waitFor(splash::isFinishing);
        ConversationsActivity list = DeviceStore.start(ConversationsActivity.class, shadowOf(splash).getNextStartedActivity());
        DeviceStore.waitFor(() -> DeviceStore.rows(list).size() == 2);
        BillingClient.recordTestPurchase("premium2", BillingClient.ProductType.INAPP);
        DeviceStore.waitFor(() -> BillingHelper.getInstance().hasPremium());

        RecyclerView rows = list.findViewById(R.id.conversations);
        rows.getChildAt(0).performLongClick();
        list.OnAutoBackupClick();
        list.onExportRequested(FeaturesLoader.getFeatures().getShareTypeAdapter().findShareType(ShareTypeName.HTML), true, true, false);
        list.onScheduleSet(Automation.REPEAT_MODE_DAILY, new int[]{1}, 120, false, false, false, false);
        list.onStorageTypeSelected(0);
        ShadowActivity.IntentForResult picker = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());
        Uri folder = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3ABackups");
        shadowOf(list).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(folder));
        list.onInputConfirmed(null, "Nightly");
        DeviceStore.waitFor(() -> true);

        List<Automation> saved = App.boxStore.boxFor(Automation.class).getAll();
        assertEquals(1, saved.size());
        assertEquals(folder.toString(), saved.get(0).saveLocations.get(0).cloudId);
        assertEquals(1, saved.get(0).conversationIds.length);
        assertEquals(1, WorkManager.getInstance(list).getWorkInfosForUniqueWork(saved.get(0).id).get().size());

        // the "created" dialog names it; its Close opens the automations list, with the beta notice over it
        AutomationCreatedDialogActivity created = DeviceStore.start(AutomationCreatedDialogActivity.class, shadowOf(list).getNextStartedActivity());
        assertEquals("Nightly", ((TextView) created.findViewById(R.id.automationName)).getText().toString());
        assertTrue(created.getWindow().isFloating());
        // the host's record of started screens emptied first: it still holds the folder picker's intent
        shadowOf(created).clearNextStartedActivities();
        created.findViewById(R.id.negative_button).performClick();
        AutomationsActivity automations = DeviceStore.start(AutomationsActivity.class, shadowOf(created).getNextStartedActivity());
        assertEquals("Automations", automations.getSupportActionBar().getTitle().toString());
        BetaAlertDialog beta = DeviceStore.start(BetaAlertDialog.class, shadowOf(automations).getNextStartedActivity());
        assertTrue(beta.getWindow().isFloating());
        ((CheckBox) beta.findViewById(R.id.hideBetaAlertCheckBox)).setChecked(true);
        beta.findViewById(R.id.negative_button).performClick();
        assertTrue(beta.isFinishing());
        // "do not show this again": the list opens without it (the host's record of started screens emptied first)
        shadowOf(beta).clearNextStartedActivities();
        assertNull(shadowOf(DeviceStore.start(AutomationsActivity.class, new Intent())).getNextStartedActivity());
        RecyclerView shown = automations.findViewById(R.id.list);
        shown.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        shown.layout(0, 0, 1080, 2000);
        assertEquals(1, shown.getChildCount());
        assertEquals("Nightly", ((TextView) shown.getChildAt(0).findViewById(R.id.name)).getText().toString());
        // New opens the empty automation screen, its bar naming it
        automations.findViewById(R.id.fab).performClick();
        NewAutomationActivity editor = DeviceStore.start(NewAutomationActivity.class, shadowOf(automations).getNextStartedActivity());
        assertEquals("Create automation", editor.getSupportActionBar().getTitle().toString());
        // In its conversations picker, filtered to the later contact, that row tapped and OK: the automation gets that one
        editor.findViewById(R.id.conversations_row).performClick();
        DeviceStore.waitFor(() -> editor.getSupportFragmentManager().findFragmentByTag("fragment_conversations_dialog") != null);
        View dialog = ((DialogFragment) editor.getSupportFragmentManager().findFragmentByTag("fragment_conversations_dialog")).requireView();
        dialog.findViewById(R.id.button_search).performClick();
        ((TextView) dialog.findViewById(R.id.edit_text)).setText("5550302");
        RecyclerView found = dialog.findViewById(R.id.recyclerview);
        DeviceStore.waitFor(() -> found.getAdapter().getItemCount() == 2); // the "deselect all" row and the one match
        found.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        found.layout(0, 0, 1080, 2000);
        found.getChildAt(1).performClick();
        dialog.findViewById(R.id.btn_yes).performClick();
        assertEquals("5550302", ((TextView) editor.findViewById(R.id.conversations)).getText().toString());
        // Choosing a storage type leaves the screen's language as it was
        Locale before = editor.getResources().getConfiguration().locale;
        editor.onStorageTypeSelected(0);
        assertEquals(before, editor.getResources().getConfiguration().locale);
    }
}
