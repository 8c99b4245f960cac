package com.weltenix.smsshare2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.weltenix.smsshare2.dialogs.ExportDialog;
import com.weltenix.smsshare2.sharer.ShareTypeName;
import com.weltenix.smsshare2.sharer.service.ExportingService;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J4: two conversations selected in the list are exported as text; the result dialog shares the file. */
@RunWith(RobolectricTestRunner.class)
public class ShareAppTest {

    @After
    public void closeApp() {
        DeviceStore.tearDown();
    }

    @Test
    public void twoSelectedConversationsAreExportedAsTextIntoTheResultDialog() throws Exception {
        DeviceStore.register();
        DeviceStore.grantAndAgree();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // a user who picked the save folder before
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("key_show_save_location_dialog1", false).commit();
        long now = System.currentTimeMillis();
        DeviceStore.addSms("5550101", "hi Ann", now - 3 * DeviceStore.DAY, 2);
        DeviceStore.addSms("5550101", "see you", now - DeviceStore.DAY, 1);
        DeviceStore.addSms("5550102", "call me", now - 2 * DeviceStore.DAY, 1);

        SplashActivity splash = DeviceStore.start(SplashActivity.class, null);
        DeviceStore.waitForAppInit();
        DeviceStore.waitFor(splash::isFinishing);
        ConversationsActivity list = DeviceStore.start(ConversationsActivity.class, shadowOf(splash).getNextStartedActivity());
        DeviceStore.waitFor(() -> DeviceStore.rows(list).size() == 2);

        RecyclerView rows = list.findViewById(R.id.conversations);
        rows.getChildAt(0).performLongClick();
        DeviceStore.rows(list);
        for (int i = 0; i < rows.getChildCount(); i++) // the list now starts with "deselect all"
            if (rows.getChildAdapterPosition(rows.getChildAt(i)) == 2) rows.getChildAt(i).performClick();
        list.findViewById(R.id.backup_button).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // ButterKnife takes one click per frame
        list.findViewById(R.id.normal_backup_button).performClick();

        DeviceStore.waitFor(() -> list.getSupportFragmentManager().findFragmentByTag("fragment_share_type") != null);
        View dialog = ((DialogFragment) list.getSupportFragmentManager().findFragmentByTag("fragment_share_type")).requireView();
        RecyclerView types = dialog.findViewById(R.id.share_types);
        types.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        types.layout(0, 0, 1080, 4000);
        String plainText = list.getString(R.string.share_type_text);
        for (int i = 0; i < types.getChildCount(); i++)
            if (plainText.contentEquals(((TextView) types.getChildAt(i).findViewById(R.id.title)).getText()))
                types.getChildAt(i).performClick();
        dialog.findViewById(R.id.button_next).performClick();

        Intent started;
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (started != null && !ExportingService.class.getName().equals(started.getComponent().getClassName()));
        Robolectric.buildService(ExportingService.class, started).create().startCommand(0, 1);
        Intent[] result = new Intent[1];
        DeviceStore.waitFor(() -> (result[0] = shadowOf(list).getNextStartedActivity()) != null
                && ExportDialog.class.getName().equals(result[0].getComponent().getClassName()));

        // the default options zip the text files with the restorable backups
        assertEquals(ShareTypeName.TEXT, result[0].getSerializableExtra("extra_share_type"));
        // the result dialog shares it through a content URI
        ExportDialog done = DeviceStore.start(ExportDialog.class, result[0]);
        done.findViewById(R.id.share).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // lets ButterKnife take clicks again, in later tests too
        Intent send = shadowOf(done).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", shared.getScheme());
        File copy = new File(done.getCacheDir(), "shared.zip");
        try (InputStream in = done.getContentResolver().openInputStream(shared)) {
            Files.copy(in, copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        StringBuilder text = new StringBuilder();
        try (ZipFile zip = new ZipFile(copy)) {
            for (ZipEntry entry : Collections.list(zip.entries()))
                if (entry.getName().endsWith(".txt"))
                    text.append(new String(zip.getInputStream(entry).readAllBytes(), StandardCharsets.UTF_8));
        }
        for (String message : new String[]{"hi Ann", "see you", "call me"})
            assertTrue(text.toString(), text.indexOf(message) >= 0);
    }
}
