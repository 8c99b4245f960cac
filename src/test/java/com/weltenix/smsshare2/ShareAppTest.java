/*
 * Drives the export path from the conversation list to the result dialog, ExportDialog.
 * shareTwoConversations seeds two conversations, one with an MMS picture, selects both and picks a
 * format. The list then hands intents to ExportingService, and the tests start them by hand from
 * the recorded service starts, since Robolectric only records started services. The result dialog
 * is reached through the next started activity or through a notification's PendingIntent.
 * sharedFile taps share and copies the sent zip out of its content URI, and PrintRecorder stands
 * in for the print service so jobs can be checked.
 */
package com.weltenix.smsshare2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.weltenix.smsshare2.dialogs.ExportDialog;
import com.weltenix.smsshare2.sharer.ShareOptions;
import com.weltenix.smsshare2.sharer.ShareTypeName;
import com.weltenix.smsshare2.sharer.service.ExportingService;
import com.weltenix.smsshare2.util.PreferencesHelper;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

import org.apache.commons.io.FileUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPopupMenu;

/** Two conversations selected in the list are exported as text; the result dialog shares the file. */
@RunWith(RobolectricTestRunner.class)
public class ShareAppTest {

    @After
    public void closeApp() {
        // Runs after each test so app state does not carry over.
        DeviceStore.tearDown();
    }

    /**
     * Exported unzipped into a folder picked from a documents provider, the export's folder
     * (an MMS image in it) is zipped by the result dialog's share; each text names its conversation.
     */
    @Test
    public void unzippedExportIntoAPickedFolderIsSharedAsOneZip() throws Exception {
        // a user who picked the folder through the system's picker and turned zipping off before
        PreferencesHelper.getInstance().saveLocation = FolderDocumentsProvider.register(RuntimeEnvironment.getApplication());
        // With compression off, the export becomes a folder, which the result dialog's share then
        // zips.
        PreferencesHelper.getInstance().shouldCompress = false;
        ConversationsActivity list = shareTwoConversations(R.string.share_type_text);
        Intent result = exportedResult(list);

        // the default names: my name (none given: "Me") or the contact, then the date
        String day = new SimpleDateFormat("M_d_yy").format(new Date());
        List<String> names = new ArrayList<>();
        // This ZipFile is java.util.zip's. The entry names are sorted so the comparison does not
        // depend on zip order.
        try (ZipFile zip = new ZipFile(sharedFile(DeviceStore.start(ExportDialog.class, result)))) {
            for (ZipEntry entry : Collections.list(zip.entries())) names.add(entry.getName());
            Collections.sort(names);
            String folder = "Me_" + day + "/";
            // Each conversation gives a .smsbackup and a .txt. The MMS picture goes into an
            // _Attachments folder beside 5550102's text.
            assertEquals(Arrays.asList(folder + "5550101_" + day + ".smsbackup", folder + "5550101_" + day + ".txt", folder + "5550102_" + day + ".smsbackup",
                    folder + "5550102_" + day + ".txt", folder + "5550102_" + day + "_Attachments/pie.png"), names);
            // Splitting on CRLF takes the text's first line, which must name the conversation.
            assertEquals("Conversation 5550101", new String(zip.getInputStream(zip.getEntry(folder + "5550101_" + day + ".txt")).readAllBytes(),
                    StandardCharsets.UTF_8).split("\r\n")[0]);
        }

        // Ann's conversation alone, as its lone file, twice on one day: two files, two results
        PreferencesHelper.getInstance().shouldCreateRestoreFiles = false;
        for (int i = 0; i < 2; i++) {
            // 5550102's messages are about two days old or more, so the files below expect only
            // 5550101's conversation.
            list.selectByDate(new Date(System.currentTimeMillis() - DeviceStore.DAY), new Date());
            list.OnNormalBackupClick();
            choose(list, R.string.share_type_text);
            assertNotNull(exportedResult(list));
        }
        // The second same-day export gets "(1)". The folder from the first export and the zip made
        // from it for sharing lie beside the two texts.
        assertEquals(Arrays.asList("5550101_" + day + "(1).txt", "5550101_" + day + ".txt", "Me_" + day, "Me_" + day + ".zip"),
                Files.list(new File(FolderDocumentsProvider.base, "root").toPath()).map(p -> p.getFileName().toString()).sorted().collect(Collectors.toList()));
        // This test's folder is removed here because closeApp does not delete it.
        FileUtils.deleteDirectory(FolderDocumentsProvider.base);
    }

    /**
     * Sent to the background, the export ends in a notification; its zip opens only with
     * the password. A cancelled export gives no result.
     */
    @Test
    public void backgroundExportWithAPasswordGivesALockedZip() throws Exception {
        PreferencesHelper.getInstance().zipUsePassword = true; // as the settings screen leaves them
        PreferencesHelper.getInstance().zipPassword = "s3cret";
        ConversationsActivity list = shareTwoConversations(R.string.share_type_text);
        // Waits until the progress dialog is attached under its tag.
        DeviceStore.waitFor(() -> list.getSupportFragmentManager().findFragmentByTag("fragment_double_progress") != null);
        DialogFragment progress = (DialogFragment) list.getSupportFragmentManager().findFragmentByTag("fragment_double_progress");
        assertEquals("Export in background", ((TextView) progress.getDialog().findViewById(R.id.primary_button)).getText().toString());
        assertNotNull(progress.requireView().getBackground()); // an opaque body: the window itself is transparent
        progress.getDialog().findViewById(R.id.primary_button).performClick(); // continue in background
        shadowOf(Looper.getMainLooper()).idle();
        ServiceController<ExportingService> service = null;
        // Delivers each recorded ExportingService intent in order to one controller. The first
        // creates the service, and later ones reuse it through withIntent.
        for (Intent started : exportingServiceIntents()) {
            service = service == null ? Robolectric.buildService(ExportingService.class, started).create() : service.withIntent(started);
            service.startCommand(0, 1);
        }
        NotificationManager notifications = list.getSystemService(NotificationManager.class);
        Intent[] result = new Intent[1];
        // Scans every notification for a content intent that targets ExportDialog. The one-slot
        // array lets the lambda hand the match back.
        DeviceStore.waitFor(() -> {
            for (Notification n : shadowOf(notifications).getAllNotifications())
                if (n.contentIntent != null && (result[0] = shadowOf(n.contentIntent).getSavedIntent()).getComponent() != null
                        && ExportDialog.class.getName().equals(result[0].getComponent().getClassName())) return true;
            return false;
        });

        // zip4j is used because java.util.zip cannot read encrypted entries.
        net.lingala.zip4j.ZipFile zip = new net.lingala.zip4j.ZipFile(sharedFile(DeviceStore.start(ExportDialog.class, result[0])));
        FileHeader txt = null;
        for (FileHeader entry : zip.getFileHeaders()) if (entry.getFileName().matches("5550102_.*\\.txt")) txt = entry; // Bob's text: the entries come in the folder's listing order
        assertTrue(txt.isEncrypted());
        try {
            // Reading without a password must throw ZipException, so reaching fail means the entry
            // was readable unlocked.
            zip.getInputStream(txt).read();
            fail("opened without the password");
        } catch (ZipException expected) {
        }
        zip.setPassword("s3cret".toCharArray());
        // With the password set, the entry decrypts and holds 5550102's "call me".
        assertTrue(new String(zip.getInputStream(txt).readAllBytes(), StandardCharsets.UTF_8).contains("call me"));

        // A second export, cancelled in the progress dialog, is dropped and gives no result
        list.selectByDate(new Date(System.currentTimeMillis() - 4 * DeviceStore.DAY), new Date());
        list.OnNormalBackupClick();
        choose(list, R.string.share_type_text);
        DeviceStore.waitFor(() -> list.getSupportFragmentManager().findFragmentByTag("fragment_double_progress") != null);
        progress = (DialogFragment) list.getSupportFragmentManager().findFragmentByTag("fragment_double_progress");
        assertEquals("Cancel", ((TextView) progress.getDialog().findViewById(R.id.secondary_button)).getText().toString());
        progress.getDialog().findViewById(R.id.secondary_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> commands = exportingServiceIntents();
        Collections.reverse(commands); // the cancel reaches the service while the job still waits
        // The reversed list's first intent creates the service with start id 1, and the second
        // follows with start id 2.
        service = Robolectric.buildService(ExportingService.class, commands.get(0)).create().startCommand(0, 1);
        service.withIntent(commands.get(1)).startCommand(0, 2);
        DeviceStore.waitFor(() -> list.getSupportFragmentManager().findFragmentByTag("fragment_double_progress") == null);
        // After the cancel, the service must have stopped itself.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // Drains every activity the list started. None may be the result dialog.
        for (Intent started; (started = shadowOf(list).getNextStartedActivity()) != null; )
            assertNotEquals(ExportDialog.class.getName(), started.getComponent().getClassName());
    }

    /** A Photos export makes a folder of pictures; the result dialog's share zips it and sends it as a zip. */
    @Test
    public void photosFolderIsSharedAsAZip() throws Exception {
        PreferencesHelper.getInstance().shouldCompress = false;
        PreferencesHelper.getInstance().showThemeDialog = false; // a user who ticked "Do not ask for a theme again" before
        // Turning off showThemeDialog keeps the theme dialog from interrupting the Photos export.
        Intent result = exportedResult(shareTwoConversations(R.string.share_type_image));
        try (ZipFile zip = new ZipFile(sharedFile(DeviceStore.start(ExportDialog.class, result)))) {
            // Two pictures are expected, one page per conversation.
            assertEquals(2, Collections.list(zip.entries()).stream().filter(e -> e.getName().endsWith(".jpg")).count()); // a page per conversation
        }
    }

    /** The result dialog opens its single file in a viewer and hands it to the print service; Print is offered only for what prints. */
    @Test
    @Config(shadows = PrintRecorder.class)
    public void resultDialogOpensAndPrintsTheFile() throws Exception {
        // jobs is static, so jobs from earlier tests are cleared first.
        PrintRecorder.jobs.clear();
        DeviceStore.waitForAppInit();
        Application app = RuntimeEnvironment.getApplication();
        File pdf = new File(app.getFilesDir(), "SMSBackup.pdf");
        // The file holds only a PDF header, which is enough for the byte comparison after viewing.
        Files.write(pdf.toPath(), "%PDF-1.4".getBytes(StandardCharsets.US_ASCII));
        ExportDialog done = DeviceStore.start(ExportDialog.class, ExportDialog.createExportIntent(app,
                new ArrayList<>(Collections.singletonList(DocumentFile.fromFile(pdf))), new ShareOptions(), ShareTypeName.PDF, false, false, false));

        done.findViewById(R.id.file).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The viewer gets a content URI, not a file path. Reading it back proves the URI resolves
        // to the file's bytes.
        Intent view = shadowOf(done).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content", view.getData().getScheme());
        try (InputStream in = done.getContentResolver().openInputStream(view.getData())) {
            assertEquals("%PDF-1.4", new String(in.readAllBytes(), StandardCharsets.US_ASCII));
        }

        MenuItem print = printItem(done);
        // Fires the Print item through the popup's click listener, since the popup is not laid out
        // to be tapped.
        shadowOf(ShadowPopupMenu.getLatestPopupMenu()).getOnMenuItemClickListener().onMenuItemClick(print);
        // The print job's name is the file's name.
        assertEquals(Collections.singletonList("SMSBackup.pdf"), PrintRecorder.jobs);

        // a Word file, which the printer can't print, is offered no Print
        File docx = new File(app.getFilesDir(), "SMSBackup.docx");
        Files.write(docx.toPath(), new byte[0]);
        // For the Word file, the options menu must have no Print item.
        assertNull(printItem(DeviceStore.start(ExportDialog.class, ExportDialog.createExportIntent(app,
                new ArrayList<>(Collections.singletonList(DocumentFile.fromFile(docx))), new ShareOptions(), ShareTypeName.WORD, false, false, false))));
    }

    /** Opens the result dialog's options menu; its Print item, or null when it has none. */
    private static MenuItem printItem(ExportDialog done) {
        // Opens the popup menu, then finds the item whose title equals R.string.print. It returns
        // the first match.
        done.findViewById(R.id.options).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PopupMenu options = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < options.getMenu().size(); i++)
            if (done.getString(R.string.print).contentEquals(options.getMenu().getItem(i).getTitle())) return options.getMenu().getItem(i);
        return null;
    }

    /** Records the print jobs handed to the framework's print service, which Robolectric leaves out. */
    @Implements(PrintManager.class)
    public static class PrintRecorder {
        /**
         * Static, so jobs recorded by any shadow instance land in one list. Tests clear it
         * themselves.
         */
        static final List<String> jobs = new ArrayList<>();

        @Implementation
        protected PrintJob print(String printJobName, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
            jobs.add(printJobName);
            // No real print job is made, so null is returned to the caller.
            return null;
        }
    }

    /**
     * From the app's start: selects both conversations of the list (one with an MMS image) and
     * shares them in the format titled type.
     */
    private static ConversationsActivity shareTwoConversations(int type) throws Exception {
        DeviceStore.register();
        DeviceStore.grantAndAgree();
        // Grants notification posting, which the background export's notification needs on newer
        // platforms.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // a user who picked the save folder before
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("key_show_save_location_dialog1", false).commit();
        long now = System.currentTimeMillis();
        DeviceStore.addSms("5550101", "hi Ann", now - 3 * DeviceStore.DAY, 2);
        DeviceStore.addSms("5550101", "see you", now - DeviceStore.DAY, 1);
        DeviceStore.addSms("5550102", "call me", now - 2 * DeviceStore.DAY, 1);
        File png = DeviceStore.png("pie.png");
        // The MMS comes one minute after 5550102's SMS, so it sorts into that conversation.
        DeviceStore.addMms("5550102", "apple pie?", png, now - 2 * DeviceStore.DAY + 60000);

        SplashActivity splash = DeviceStore.start(SplashActivity.class, new Intent());
        DeviceStore.waitForAppInit();
        DeviceStore.waitFor(splash::isFinishing);
        ConversationsActivity list = DeviceStore.start(ConversationsActivity.class, shadowOf(splash).getNextStartedActivity());
        // Waits until both conversations are listed.
        DeviceStore.waitFor(() -> DeviceStore.rows(list).size() == 2);

        RecyclerView rows = list.findViewById(R.id.conversations);
        // A long click on the first row starts selection mode and selects that conversation.
        rows.getChildAt(0).performLongClick();
        DeviceStore.rows(list);
        for (int i = 0; i < rows.getChildCount(); i++) // the list now starts with "deselect all"
            if (rows.getChildAdapterPosition(rows.getChildAt(i)) == 2) rows.getChildAt(i).performClick();
        list.findViewById(R.id.backup_button).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // ButterKnife takes one click per frame
        list.findViewById(R.id.normal_backup_button).performClick();
        DeviceStore.waitFor(() -> list.getSupportFragmentManager().findFragmentByTag("fragment_share_type") != null);
        View dialog = ((DialogFragment) list.getSupportFragmentManager().findFragmentByTag("fragment_share_type")).requireView();
        // An unspecified height gives the dialog's natural height at phone width.
        dialog.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertTrue(dialog.getMeasuredHeight() <= 1920); // Next, its last view, on a phone's first screen
        dialog.findViewById(R.id.hide_options_layout).performClick(); // "Export options" opens them
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.findViewById(R.id.info_restorable).isShown());
        dialog.findViewById(R.id.info_restorable).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The latest popup window is the balloon the info button opened.
        PopupWindow tooltip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("Also saves a .smsbackup backup file that SMS Share can restore to your phone later.",
                ((TextView) tooltip.getContentView().findViewById(com.skydoves.balloon.R.id.balloon_text)).getText().toString());
        assertFalse(dialog.findViewById(R.id.button_next).isEnabled()); // until a format is chosen

        // Choosing the format also presses Next, which starts the export.
        choose(list, type);

        return list;
    }

    private static void choose(ConversationsActivity list, int type) throws Exception {
        // The share-type dialog opens asynchronously, so it is awaited before its views are used.
        DeviceStore.waitFor(() -> list.getSupportFragmentManager().findFragmentByTag("fragment_share_type") != null);
        View dialog = ((DialogFragment) list.getSupportFragmentManager().findFragmentByTag("fragment_share_type")).requireView();
        RecyclerView types = dialog.findViewById(R.id.share_types);
        // Laid out tall enough that every format row is bound as a child.
        types.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        types.layout(0, 0, 1080, 4000);
        for (int i = 0; i < types.getChildCount(); i++) { // a format's settings button has its word beside it, hidden with it
            View settings = types.getChildAt(i).findViewById(R.id.open_settings_button);
            TextView word = (TextView) ((ViewGroup) settings.getParent()).getChildAt(1);
            assertEquals("Settings", word.getText().toString());
            assertEquals(settings.getVisibility(), word.getVisibility());
        }
        // Clicks the row whose title equals the requested format's string. Then Next is pressed.
        for (int i = 0; i < types.getChildCount(); i++)
            if (list.getString(type).contentEquals(((TextView) types.getChildAt(i).findViewById(R.id.title)).getText()))
                types.getChildAt(i).performClick();
        dialog.findViewById(R.id.button_next).performClick();
    }

    /** Runs the export the list handed to the service; returns the intent of the result dialog it opens. */
    private static Intent exportedResult(ConversationsActivity list) throws Exception {
        // Only command_export intents are run. Any other service starts are drained and dropped.
        for (Intent started : exportingServiceIntents()) {
            if (started.getAction().equals("command_export")) Robolectric.buildService(ExportingService.class, started).create().startCommand(0, 1);
        }
        Intent[] result = new Intent[1];
        // getNextStartedActivity pops activities in order, so any started before the result dialog
        // are consumed and skipped.
        DeviceStore.waitFor(() -> (result[0] = shadowOf(list).getNextStartedActivity()) != null
                && ExportDialog.class.getName().equals(result[0].getComponent().getClassName()));
        return result[0];
    }

    /** Taps the result dialog's share button (shown, with room to be tapped) and copies the shared file out of its content URI. */
    private static File sharedFile(ExportDialog done) throws Exception {
        // Shown with a width above zero means the share button has room to be tapped.
        assertTrue(done.findViewById(R.id.share).isShown() && done.findViewById(R.id.share).getWidth() > 0);
        done.findViewById(R.id.share).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // lets ButterKnife take clicks again, in later tests too
        // peek waits without consuming, so the following get still returns the share intent once
        // the zip is ready.
        DeviceStore.waitFor(() -> shadowOf(done).peekNextStartedActivity() != null); // a folder is zipped first
        // The started intent wraps the actual send in EXTRA_INTENT, as a chooser intent does.
        Intent send = shadowOf(done).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/zip", send.getType()); // each shares a zip, whatever the export's format
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", shared.getScheme());
        // A fixed name in the cache directory. REPLACE_EXISTING lets later calls overwrite an
        // earlier copy.
        File copy = new File(done.getCacheDir(), "shared.zip");
        try (InputStream in = done.getContentResolver().openInputStream(shared)) {
            Files.copy(in, copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return copy;
    }

    /**
     * Drains all recorded service starts and keeps only those for ExportingService. A later call
     * sees only starts made after this one.
     */
    private static List<Intent> exportingServiceIntents() {
        List<Intent> intents = new ArrayList<>();
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; )
            if (ExportingService.class.getName().equals(started.getComponent().getClassName())) intents.add(started);
        return intents;
    }
}
