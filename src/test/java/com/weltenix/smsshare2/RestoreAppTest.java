package com.weltenix.smsshare2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.role.RoleManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.ResultReceiver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.DialogFragment;

import com.weltenix.smsshare2.restore.dialogs.RestoreDialogActivity;
import com.weltenix.smsshare2.restore.importfile.ImportFileDialogActivity;
import com.weltenix.smsshare2.restore.service.RestoreService;
import com.weltenix.smsshare2.sharer.ShareTypeName;
import com.weltenix.smsshare2.smsdb.entities.ContactGroup;
import com.weltenix.smsshare2.util.PreferencesHelper;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.FeaturesLoader;
import app.conversations.ConversationFetcher;
import app.restore.model.RestoreListenerHolder;
import app.sharing.Exporter;
import app.sharing.ShareTask;
import app.storage.FilePickerDialog;
import backup.BackupFile;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import org.apache.commons.io.IOUtils;
import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Backups written as the export writes them go back into the phone's SMS store, from the
 * conversation list's restore button and from a file sent by another app, after the app has become
 * the default SMS app.
 */
@RunWith(RobolectricTestRunner.class)
public class RestoreAppTest {
    private final Uri sms = Uri.parse("content://sms");

    @Before
    public void setUp() {
        DeviceStore.register();
        DeviceStore.grantAndAgree();
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(RoleManager.class)).addAvailableRole(RoleManager.ROLE_SMS);
    }

    @After
    public void closeApp() {
        DeviceStore.tearDown();
    }

    @Test
    public void backupOfTwoConversationsIsRestoredFromTheListIntoAnEmptyStore() throws Exception {
        long now = System.currentTimeMillis();
        DeviceStore.addSms("5550101", "hi Ann", now - 3 * DeviceStore.DAY, 2);
        DeviceStore.addSms("5550101", "see you", now - DeviceStore.DAY, 1);
        DeviceStore.addSms("5550102", "call me", now - 2 * DeviceStore.DAY, 1);
        File png = DeviceStore.png("receipt.png");
        DeviceStore.addMms("5550101", "Photo of the receipt", png, now - 2 * DeviceStore.DAY);
        List<String> before = storedMessages();
        ConversationsActivity list = startList();
        File dir = new File(list.getFilesDir(), "backups");
        dir.mkdirs();
        exportBackups(list, dir);
        ContentResolver store = RuntimeEnvironment.getApplication().getContentResolver();
        store.delete(sms, null, null);
        store.delete(Uri.parse("content://mms"), null, null);
        store.delete(Uri.parse("content://mms/part"), null, null);

        pickForRestore(list, dir);

        // the app asks to become the default SMS app; the system's role prompt answers yes
        String makeDefault = list.getString(R.string.make_default);
        DeviceStore.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), makeDefault) != null);
        click(ShadowDialog.getLatestDialog(), makeDefault);
        grantSmsRole(list);
        Intent resultScreen;
        do {
            resultScreen = shadowOf(list).getNextStartedActivity();
        } while (!RestoreDialogActivity.class.getName().equals(resultScreen.getComponent().getClassName()));
        RestoreDialogActivity dialog = DeviceStore.start(RestoreDialogActivity.class, resultScreen);

        RestoreService.RestoreResult result = runRestore();
        assertEquals(4, result.restoredCount);
        assertEquals(0, result.errorCount);
        assertEquals(before, storedMessages());
        // the MMS's text and picture are back in its parts
        try (Cursor parts = store.query(Uri.parse("content://mms/part"), new String[]{"_id", "text"}, null, null, "seq")) {
            assertEquals(2, parts.getCount());
            parts.moveToFirst();
            assertEquals("Photo of the receipt", parts.getString(1));
            parts.moveToNext();
            try (InputStream image = store.openInputStream(Uri.parse("content://mms/part/" + parts.getLong(0)))) {
                assertArrayEquals(Files.readAllBytes(png.toPath()), IOUtils.toByteArray(image));
            }
        }
        // the result screen's panel shows once its animations have run
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.dialog_back).getVisibility());
        assertEquals("Restored: 4", ((TextView) dialog.findViewById(R.id.success)).getText().toString());
    }

    @Test
    public void zipSentByAnotherAppIsRestoredOnceItsPasswordIsRight() throws Exception {
        long now = System.currentTimeMillis();
        DeviceStore.addSms("5550101", "secret", now - DeviceStore.DAY, 1);
        DeviceStore.addSms("5550102", "hidden", now - 2 * DeviceStore.DAY, 1);
        List<String> before = storedMessages();
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "backups");
        dir.mkdirs();
        DeviceStore.waitForAppInit();
        exportBackups(RuntimeEnvironment.getApplication(), dir);
        File zip = new File(dir.getParentFile(), "backup.zip");
        ZipParameters params = new ZipParameters();
        params.setEncryptFiles(true);
        params.setEncryptionMethod(EncryptionMethod.AES);
        new ZipFile(zip, "right".toCharArray()).addFiles(Arrays.asList(dir.listFiles()), params);
        RuntimeEnvironment.getApplication().getContentResolver().delete(sms, null, null);

        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(zip));
        ImportFileDialogActivity importer = DeviceStore.start(ImportFileDialogActivity.class, view);
        DeviceStore.waitFor(() -> shown(importer, R.id.dialog_confirm));
        importer.findViewById(R.id.restore).performClick();
        // two backups in it: the list says what to do with them; all are chosen
        DeviceStore.waitFor(() -> shown(importer, R.id.dialog_zip_files));
        assertTrue(find(importer.findViewById(R.id.dialog_zip_files), "Choose the backups to restore from this ZIP file.").isShown());
        importer.findViewById(R.id.select_all_container).performClick();
        importer.findViewById(R.id.zip_headers_selected).performClick();
        DeviceStore.waitFor(() -> shown(importer, R.id.dialog_zip_password));

        enterPassword(importer, "wrong");
        DeviceStore.waitFor(() -> shown(importer, R.id.dialog_zip_password)
                && importer.findViewById(R.id.password_error).getVisibility() == View.VISIBLE);
        enterPassword(importer, "right");
        DeviceStore.waitFor(() -> shown(importer, R.id.dialog_default_sms));
        importer.findViewById(R.id.default_sms_agree).performClick();
        grantSmsRole(importer);

        RestoreService.RestoreResult result = runRestore();
        assertEquals(2, result.restoredCount);
        assertEquals(before, storedMessages());
        assertTrue(importer.isFinishing());
    }

    /** After the user declines the SMS role, picking a backup asks again and restores nothing. */
    @Test
    public void declinedSmsRoleKeepsTheRestoreFromStarting() throws Exception {
        DeviceStore.addSms("5550101", "hi Ann", System.currentTimeMillis() - DeviceStore.DAY, 1);
        ConversationsActivity list = startList();
        File dir = new File(list.getFilesDir(), "backups");
        dir.mkdirs();
        exportBackups(list, dir);
        String makeDefault = list.getString(R.string.make_default);
        pickForRestore(list, dir);
        DeviceStore.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), makeDefault) != null);
        click(ShadowDialog.getLatestDialog(), makeDefault);
        // the system's role prompt answers no; the SMS receiver the app enabled for it stays enabled
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        Dialog declined = ShadowDialog.getLatestDialog();
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();

        pickForRestore(list, dir);
        DeviceStore.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null
                || ShadowDialog.getLatestDialog() != declined && ShadowDialog.getLatestDialog().isShowing()
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), makeDefault) != null);
        assertNull("restore started without the SMS role", shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    private ConversationsActivity startList() throws Exception {
        SplashActivity splash = DeviceStore.start(SplashActivity.class, new Intent());
        DeviceStore.waitForAppInit();
        DeviceStore.waitFor(splash::isFinishing);
        return DeviceStore.start(ConversationsActivity.class, shadowOf(splash).getNextStartedActivity());
    }

    /** Taps restore on the list and picks the folder in the file picker, which then closes. */
    private static void pickForRestore(ConversationsActivity list, File dir) throws Exception {
        list.onRestoreClicked();
        DeviceStore.waitFor(() -> picker(list) != null);
        BackupFile folder = new BackupFile();
        folder.uri = Uri.fromFile(dir);
        Bundle picked = new Bundle();
        picked.putParcelableArrayList("EXTRA_SELECTED_FILES", new ArrayList<>(Arrays.asList(folder)));
        ((ResultReceiver) picker(list).getArguments().getParcelable("callback")).send(101, picked);
        picker(list).dismissAllowingStateLoss();
    }

    private static DialogFragment picker(ConversationsActivity list) {
        return (DialogFragment) list.getSupportFragmentManager().findFragmentByTag(FilePickerDialog.class.getName());
    }

    /** The app's restorable export (one .smsbackup per conversation) of every conversation. */
    private static void exportBackups(Context context, File dir) {
        ConversationFetcher fetcher = FeaturesLoader.getFeatures().getFetcher(context);
        List<ContactGroup> conversations = fetcher.loadConversations(true);
        ShareTask sharer = Exporter.createSharer(ShareTypeName.RESTORABLE, PreferencesHelper.getInstance(), true, conversations.size());
        sharer.setPreferences(PreferencesHelper.getInstance());
        for (ContactGroup conversation : conversations) {
            sharer.exportMessages(conversation, fetcher.getMessages(conversation, null, null), context, DocumentFile.fromFile(dir));
        }
    }

    private List<String> storedMessages() {
        List<String> rows = new ArrayList<>();
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(sms, new String[]{"address", "body", "date", "type"}, null, null, "date")) {
            while (c.moveToNext()) {
                rows.add(c.getString(0) + "|" + c.getString(1) + "|" + c.getLong(2) + "|" + c.getInt(3));
            }
        }
        return rows;
    }

    private static void grantSmsRole(Activity activity) {
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity.getSystemService(RoleManager.class)).addHeldRole(RoleManager.ROLE_SMS);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
    }

    /** Runs the restore service the app started, until its result is posted. */
    private static RestoreService.RestoreResult runRestore() throws Exception {
        Intent started;
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (started != null && !RestoreService.class.getName().equals(started.getComponent().getClassName()));
        Robolectric.buildService(RestoreService.class, started).create().startCommand(0, 1);
        DeviceStore.waitFor(() -> EventBus.getDefault().getStickyEvent(RestoreListenerHolder.class) != null);
        return EventBus.getDefault().getStickyEvent(RestoreListenerHolder.class).restoreListener;
    }

    private static boolean shown(Activity activity, int panel) {
        return activity.findViewById(panel).getVisibility() == View.VISIBLE;
    }

    private static void enterPassword(Activity activity, String password) {
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.zip_pass_confirm).performClick();
    }

    private static void click(Dialog dialog, String text) {
        View button = find(dialog.getWindow().getDecorView(), text);
        assertTrue("no button " + text, button != null);
        button.performClick();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
