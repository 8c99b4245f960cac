package com.weltenix.smsshare2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.weltenix.smsshare2.customize.CustomizeActivity;
import com.weltenix.smsshare2.customize.DataSheetFragment;
import com.weltenix.smsshare2.customize.ExportFragment;
import com.weltenix.smsshare2.customize.FileNamesFragment;
import com.weltenix.smsshare2.customize.FormattingFragment;
import com.weltenix.smsshare2.customize.MainOptionsFragment;
import com.weltenix.smsshare2.imagecache.RecyclingImageView;
import com.weltenix.smsshare2.util.PreferencesHelper;
import com.weltenix.smsshare2.widgets.MessagesSpreadSheet;

import app.ids.IdRes;
import app.ui.fragment.FileFormatFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** J16: the settings screen opened from the conversation list, its pages and its search. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAppTest {

    @After
    public void closeApp() {
        DeviceStore.tearDown();
    }

    private static CustomizeActivity openSettings() throws InterruptedException {
        DeviceStore.register();
        DeviceStore.grantAndAgree();
        DeviceStore.start(SplashActivity.class, new Intent());
        DeviceStore.waitForAppInit();
        ConversationsActivity list = DeviceStore.start(ConversationsActivity.class, new Intent());
        list.OnSettingsClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        CustomizeActivity settings = DeviceStore.start(CustomizeActivity.class, next);
        DeviceStore.waitFor(() -> page(settings) instanceof MainOptionsFragment);
        return settings;
    }

    private static Fragment page(CustomizeActivity settings) {
        return settings.getSupportFragmentManager().findFragmentById(IdRes.fragment1);
    }

    @Test
    public void aSettingChangedOnAPageReachesThePreferencesAndFooterStaysPaid() throws Exception {
        CustomizeActivity settings = openSettings();
        settings.findViewById(R.id.options_formatting).performClick();
        DeviceStore.waitFor(() -> page(settings) instanceof FormattingFragment);
        View view = page(settings).getView();

        ((Switch) view.findViewById(IdRes.showSecondsSwitch)).performClick();
        assertTrue(PreferencesHelper.getInstance().showSeconds);

        // hiding the footer is premium: an unpaid user gets the purchase dialog, the switch reverts
        Switch footer = view.findViewById(IdRes.hideFooterSwitch);
        footer.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(footer.isChecked());
        assertFalse(PreferencesHelper.getInstance().hideFooter);

        // the user leaves the settings screen (back to the main page, back out) and the system
        // stops it: the change is in storage, where a restarted app reads it
        settings.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        settings.onBackPressed();
        DeviceStore.tearDown();
        SharedPreferences stored = settings.getSharedPreferences(settings.getPackageName() + "_preferences", 0);
        DeviceStore.waitFor(() -> stored.getBoolean("key_show_seconds", false));
    }

    @Test
    public void exportPageRowsShowTheirWordsAndOpenTheirPages() throws Exception {
        CustomizeActivity settings = openSettings();
        settings.findViewById(R.id.options_export).performClick();
        DeviceStore.waitFor(() -> page(settings) instanceof ExportFragment);
        View view = page(settings).getView();
        int[] rows = {IdRes.pdfContainer, IdRes.htmlContainer, IdRes.zipContainer, IdRes.photosContainer,
                IdRes.csvContainer, IdRes.fileNamesContainer, IdRes.wordContainer, IdRes.textContainer};
        String[] words = {"PDF", "HTML", "Zip", "Photos", "Spreadsheet",
                "File names", "Word", "Text file"};
        for (int i = 0; i < rows.length; i++) {
            ViewGroup row = view.findViewById(rows[i]);
            assertEquals(words[i], ((TextView) row.getChildAt(0)).getText().toString());
        }
        view.findViewById(IdRes.textContainer).performClick();
        DeviceStore.waitFor(() -> page(settings) instanceof FileFormatFragment);
        settings.onBackPressed();
        DeviceStore.waitFor(() -> page(settings) instanceof ExportFragment);
        // the spreadsheet page's preview: its table is built in the background, in the font the code names;
        // opening the page leaves the columns an export writes (a new install's defaults) as they were
        String[] columns = PreferencesHelper.getInstance().getDataSheetHeaderNames(settings);
        page(settings).getView().findViewById(IdRes.csvContainer).performClick();
        DeviceStore.waitFor(() -> page(settings) instanceof DataSheetFragment);
        View sheetPage = page(settings).getView();
        ViewGroup sheet = sheetPage.findViewById(IdRes.table);
        DeviceStore.waitFor(() -> sheet.getChildCount() == 1 && ((ViewGroup) sheet.getChildAt(0)).getChildCount() > 3);
        assertArrayEquals(columns, PreferencesHelper.getInstance().getDataSheetHeaderNames(settings));
        // CSV, XLS and XLSX each ask for a build while the sheet is held, so the builds queue on its
        // lock and take it in any order (often the newest first): the page keeps showing one
        // complete table, and Bold then restyles the header of the table that is shown
        Spinner format = sheetPage.findViewById(IdRes.formatSpinner);
        for (int round = 0; round < 3; round++) {
            synchronized (sheet) {
                for (int position : new int[]{2, 1, 0}) {
                    format.setSelection(position);
                    shadowOf(Looper.getMainLooper()).idle();
                }
                DeviceStore.waitFor(() -> sheetBuilds(Thread.State.BLOCKED) >= 3);
            }
            DeviceStore.waitFor(() -> sheetBuilds(null) == 0 && sheet.getChildCount() == 1 && ((ViewGroup) sheet.getChildAt(0)).getChildCount() > 3);
            sheetPage.findViewById(IdRes.chkBold).performClick();
            DeviceStore.waitFor(() -> ((TextView) ((ViewGroup) ((ViewGroup) sheet.getChildAt(0)).getChildAt(1)).getChildAt(1))
                    .getTypeface().isBold() == PreferencesHelper.getInstance().spreadsheetStyle.headerBold);
        }
        // the column picker's choice (MMS subject) is added to the list
        ((DataSheetFragment) page(settings)).onItemClick(null, 11, null, 0);
        List<PreferencesHelper.DataSheetColumn> cols = PreferencesHelper.getInstance().dataSheetCols;
        assertEquals("MMS subject", cols.get(cols.size() - 1).getName(settings));
    }

    /** The threads inside a spreadsheet table build (in the given state, or in any). */
    private static long sheetBuilds(Thread.State state) {
        return Thread.getAllStackTraces().entrySet().stream().filter(t -> (state == null || t.getKey().getState() == state)
                && Arrays.stream(t.getValue()).anyMatch(f -> f.getClassName().startsWith(MessagesSpreadSheet.class.getName()))).count();
    }

    @Test
    public void pageLayoutShowsTheSamplePageWithItsPicture() throws Exception {
        CustomizeActivity settings = openSettings();
        settings.findViewById(R.id.options_page_layout).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View box = settings.findViewById(R.id.page_preview_container);
        assertTrue(box.getHeight() > 0);
        // the scaled page lies inside its grey box (to a pixel of rounding)
        Rect page = new Rect();
        settings.findViewById(R.id.page).getHitRect(page);
        page.inset(1, 1);
        assertTrue(page.toShortString(), new Rect(0, 0, box.getWidth(), box.getHeight()).contains(page));
        ImageView picture = DeviceStore.viewsOf(settings.findViewById(R.id.message_other_2), RecyclingImageView.class).get(0);
        DeviceStore.waitFor(() -> picture.getDrawable() != null);
    }

    @Test
    public void searchFindsASettingByKeywordAndOpensItsPage() throws Exception {
        CustomizeActivity settings = openSettings();
        // the menu AppCompat built and handed to the action bar (getOptionsMenu stays null: the
        // activity's onCreateOptionsMenu does not call super, where Robolectric records it)
        Toolbar bar = settings.findViewById(androidx.appcompat.R.id.action_bar);
        SearchView search = (SearchView) bar.getMenu().findItem(IdRes.action_search).getActionView();
        search.setIconified(false);
        shadowOf(Looper.getMainLooper()).idle();
        search.setQuery("dropbox", false);

        RecyclerView results = settings.findViewById(IdRes.list);
        // one header (file names) and its one matching setting
        DeviceStore.waitFor(() -> results.getAdapter().getItemCount() == 2);
        results.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        results.layout(0, 0, 1080, 2000);
        results.findViewHolderForAdapterPosition(1).itemView.performClick();
        DeviceStore.waitFor(() -> page(settings) instanceof FileNamesFragment);
        assertTrue(search.isIconified());
    }
}
