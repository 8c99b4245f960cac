/*
 * Exercises the settings screen reached from the conversation list. It covers Formatting toggles,
 * the Export page's rows and sub-pages, the spreadsheet page's preview table, the page-layout
 * preview and search. openSettings follows the user's path from SplashActivity through
 * ConversationsActivity's settings click. page() reads whatever fragment sits in IdRes.fragment1,
 * so every navigation is confirmed by waiting for the expected fragment class. The spreadsheet
 * tests hold the table view's monitor to stall background builds and find build threads by
 * MessagesSpreadSheet frames. That lets them check the shown table against PreferencesHelper's
 * column list however the builds interleave.
 */
package com.weltenix.smsshare2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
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

import app.dialogs.ColumnPickerDialog;
import app.ids.IdRes;
import app.ui.fragment.FileFormatFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** The settings screen opened from the conversation list, its pages and its search. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAppTest {

    @After
    public void closeApp() {
        // Runs after each test so app state does not carry over.
        DeviceStore.tearDown();
    }

    /**
     * Goes through the screens a user would: splash, conversation list, settings click. It then
     * waits until the main options page is attached.
     */
    private static CustomizeActivity openSettings() throws InterruptedException {
        DeviceStore.register();
        DeviceStore.grantAndAgree();
        DeviceStore.start(SplashActivity.class, new Intent());
        DeviceStore.waitForAppInit();
        ConversationsActivity list = DeviceStore.start(ConversationsActivity.class, new Intent());
        list.OnSettingsClick();
        // The click only records the intent; Robolectric does not start the activity, so the
        // intent is popped here and started by hand.
        Intent next = shadowOf(list).getNextStartedActivity();
        CustomizeActivity settings = DeviceStore.start(CustomizeActivity.class, next);
        DeviceStore.waitFor(() -> page(settings) instanceof MainOptionsFragment);
        return settings;
    }

    /**
     * Null while no fragment is attached, which is why the waits use instanceof: it is false for
     * null.
     */
    private static Fragment page(CustomizeActivity settings) {
        return settings.getSupportFragmentManager().findFragmentById(IdRes.fragment1);
    }

    @Test
    public void aSettingChangedOnAPageReachesThePreferencesAndFooterStaysPaid() throws Exception {
        CustomizeActivity settings = openSettings();
        settings.findViewById(R.id.options_formatting).performClick();
        // Page changes are fragment transactions that complete later, so the click is followed by
        // a wait, not an immediate check.
        DeviceStore.waitFor(() -> page(settings) instanceof FormattingFragment);
        View view = page(settings).getView();

        ((Switch) view.findViewById(IdRes.showSecondsSwitch)).performClick();
        // The switch writes straight into the in-memory PreferencesHelper instance, visible
        // without any reload.
        assertTrue(PreferencesHelper.getInstance().showSeconds);

        // hiding the footer is premium: an unpaid user gets the purchase dialog, the switch reverts
        Switch footer = view.findViewById(IdRes.hideFooterSwitch);
        footer.performClick();
        // Runs the main looper's queued work so the purchase dialog handling and the switch's
        // revert have happened before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(footer.isChecked());
        assertFalse(PreferencesHelper.getInstance().hideFooter);

        // the user leaves the settings screen (back to the main page, back out) and the system
        // stops it: the change is in storage, where a restarted app reads it
        settings.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        settings.onBackPressed();
        DeviceStore.tearDown();
        // The file name is the package name plus "_preferences". The check reads storage, not
        // PreferencesHelper's fields.
        SharedPreferences stored = settings.getSharedPreferences(settings.getPackageName() + "_preferences", 0);
        // Polls rather than asserting once, so a write still pending when the screen stops has
        // time to land.
        DeviceStore.waitFor(() -> stored.getBoolean("key_show_seconds", false));
    }

    /** Numbering switched off and on again, when its column is the data sheet's only one, brings the column back. */
    @Test
    public void numberingOffAndOnAgainAsTheOnlySheetColumnBringsItBack() throws Exception {
        CustomizeActivity settings = openSettings();
        PreferencesHelper prefs = PreferencesHelper.getInstance();
        prefs.enableMessageNumbering = true;
        // The sheet gets one column, created with index 1. Re-enabling numbering must give back a
        // column with that same index.
        prefs.dataSheetCols = new ArrayList<>(Collections.singletonList(PreferencesHelper.DataSheetColumn.create(settings, 1)));
        settings.findViewById(R.id.options_formatting).performClick();
        DeviceStore.waitFor(() -> page(settings) instanceof FormattingFragment);
        Switch numbering = page(settings).getView().findViewById(IdRes.messagesNumberingSwitch);
        // Switching numbering off removes its column, leaving the sheet list empty.
        numbering.performClick();
        assertTrue(prefs.dataSheetCols.isEmpty());
        // Switching numbering on again must re-add exactly one column, with index 1.
        numbering.performClick();
        assertTrue(numbering.isChecked());
        assertEquals(1, prefs.dataSheetCols.size());
        assertEquals(1, prefs.dataSheetCols.get(0).index);
    }

    @Test
    public void exportPageRowsShowTheirWordsAndOpenTheirPages() throws Exception {
        CustomizeActivity settings = openSettings();
        settings.findViewById(R.id.options_export).performClick();
        DeviceStore.waitFor(() -> page(settings) instanceof ExportFragment);
        View view = page(settings).getView();
        // rows and words pair up by position: the first child of rows[i] must read words[i]. Both
        // arrays need the same order and length.
        int[] rows = {IdRes.pdfContainer, IdRes.htmlContainer, IdRes.zipContainer, IdRes.photosContainer,
                IdRes.csvContainer, IdRes.fileNamesContainer, IdRes.wordContainer, IdRes.textContainer};
        String[] words = {"PDF", "HTML", "Zip", "Photos", "Spreadsheet",
                "File names", "Word", "Text file"};
        for (int i = 0; i < rows.length; i++) {
            ViewGroup row = view.findViewById(rows[i]);
            assertEquals(words[i], ((TextView) row.getChildAt(0)).getText().toString());
        }
        // The Text file row opens FileFormatFragment, and back must return to ExportFragment.
        view.findViewById(IdRes.textContainer).performClick();
        DeviceStore.waitFor(() -> page(settings) instanceof FileFormatFragment);
        settings.onBackPressed();
        DeviceStore.waitFor(() -> page(settings) instanceof ExportFragment);
        // the spreadsheet page's preview: its table is built in the background, in the font the code names;
        // opening the page leaves the columns an export writes (a new install's defaults) as they were
        String[] columns = PreferencesHelper.getInstance().getDataSheetHeaderNames(settings);
        View sheetPage = openSpreadsheetPage(settings).getView();
        ViewGroup sheet = sheetPage.findViewById(IdRes.table);
        assertArrayEquals(columns, PreferencesHelper.getInstance().getDataSheetHeaderNames(settings));
        // CSV, XLS and XLSX each ask for a build while the sheet is held, so the builds queue on its
        // lock and take it in any order (often the newest first): the page keeps showing one
        // complete table, and Bold then restyles the header of the table that is shown
        Spinner format = sheetPage.findViewById(IdRes.formatSpinner);
        // Each round holds the sheet's monitor while choosing spinner positions 2, 1 and 0. It
        // waits for at least three build threads blocked on that monitor, then lets go so they
        // take the lock in any order.
        for (int round = 0; round < 3; round++) {
            synchronized (sheet) {
                for (int position : new int[]{2, 1, 0}) {
                    format.setSelection(position);
                    // Idling after each selection delivers the spinner's callback, so each choice
                    // starts its build before the next choice is made.
                    shadowOf(Looper.getMainLooper()).idle();
                }
                DeviceStore.waitFor(() -> sheetBuilds(Thread.State.BLOCKED) >= 3);
            }
            // The wait ends only when no build thread remains and the sheet holds one table child
            // with more than three children. A half-built or doubled table fails it.
            DeviceStore.waitFor(() -> sheetBuilds(null) == 0 && sheet.getChildCount() == 1 && ((ViewGroup) sheet.getChildAt(0)).getChildCount() > 3);
            // Bold is toggled every round, so the expected state alternates. The check reads the
            // current style rather than a fixed value.
            sheetPage.findViewById(IdRes.chkBold).performClick();
            waitForShownHeaderToFollowBold(sheet);
        }
        // the column picker's choice (MMS subject) is added to the list
        ((DataSheetFragment) page(settings)).onItemClick(null, 11, null, 0);
        List<PreferencesHelper.DataSheetColumn> cols = PreferencesHelper.getInstance().dataSheetCols;
        assertEquals("MMS subject", cols.get(cols.size() - 1).getName(settings));
    }

    /** From the Export page, opens the Spreadsheet page and waits for its table. */
    private static DataSheetFragment openSpreadsheetPage(CustomizeActivity settings) throws InterruptedException {
        // On the Export page, the CSV row opens the spreadsheet page.
        page(settings).getView().findViewById(IdRes.csvContainer).performClick();
        DeviceStore.waitFor(() -> page(settings) instanceof DataSheetFragment);
        ViewGroup sheet = page(settings).getView().findViewById(IdRes.table);
        // Waits for the first build to finish: one table child with more than three children.
        DeviceStore.waitFor(() -> sheet.getChildCount() == 1 && ((ViewGroup) sheet.getChildAt(0)).getChildCount() > 3);
        return (DataSheetFragment) page(settings);
    }

    /**
     * The full path from app start: open settings, open Export, then open the spreadsheet page.
     */
    private static DataSheetFragment openSpreadsheetPage() throws InterruptedException {
        CustomizeActivity settings = openSettings();
        settings.findViewById(R.id.options_export).performClick();
        DeviceStore.waitFor(() -> page(settings) instanceof ExportFragment);
        return openSpreadsheetPage(settings);
    }

    /** The column-name row of the table the sheet shows. */
    private static ViewGroup shownNameRow(ViewGroup sheet) {
        // The sheet's single child is the table, and the row at index 1 is the one with the column
        // names.
        return (ViewGroup) ((ViewGroup) sheet.getChildAt(0)).getChildAt(1);
    }

    /** Waits until the shown table's first column name is bold exactly when the style says so. */
    private static void waitForShownHeaderToFollowBold(ViewGroup sheet) throws InterruptedException {
        // Child 1 is the first column name because child 0 of the name row is not a column. Its
        // typeface's bold flag must equal spreadsheetStyle.headerBold.
        DeviceStore.waitFor(() -> ((TextView) shownNameRow(sheet).getChildAt(1)).getTypeface().isBold()
                == PreferencesHelper.getInstance().spreadsheetStyle.headerBold);
    }

    /** Waits until no build runs and the shown table's column names are those of the list. */
    private static void waitForTableToMatchList(DataSheetFragment page) throws InterruptedException {
        ViewGroup sheet = page.getView().findViewById(IdRes.table);
        // The expected names are read once, before waiting. Callers must therefore call this after
        // each change to the list, not before.
        List<String> list = Arrays.asList(PreferencesHelper.getInstance().getDataSheetHeaderNames(page.getContext()));
        DeviceStore.waitFor(() -> {
            // A build still running could replace the table, so a match seen during one is not
            // accepted.
            if (sheetBuilds(null) > 0) return false;
            ViewGroup names = shownNameRow(sheet);
            List<String> shown = new ArrayList<>();
            // Starts at 1 to skip the row's first cell, matching shownNameRow's layout.
            for (int i = 1; i < names.getChildCount(); i++) shown.add(((TextView) names.getChildAt(i)).getText().toString());
            return shown.equals(list);
        });
    }

    /** The list laid out on a phone-wide, tall screen, so its rows have views to tap. */
    private static RecyclerView laidOut(RecyclerView list) {
        // Measuring and laying out at 1080 by 4000 px makes the RecyclerView bind view holders.
        // Without layout, findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    /** Taps a row's Remove in the page's column list. */
    private static void tapRemove(DataSheetFragment page, int position) {
        RecyclerView list = laidOut(page.getView().findViewById(IdRes.colList));
        // position is an adapter position; the row is reached through its bound view holder.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(IdRes.removeButton).performClick();
    }

    /** Taps the page's add-column button and gives the column picker it opens. */
    private static ColumnPickerDialog openPicker(DataSheetFragment page) {
        page.getView().findViewById(IdRes.addColButton).performClick();
        // Idling commits the dialog fragment. The picker is then taken as the first child fragment
        // of the page.
        shadowOf(Looper.getMainLooper()).idle();
        return (ColumnPickerDialog) page.getChildFragmentManager().getFragments().get(0);
    }

    @Test
    public void csvPreviewFollowsTheColumnPickerRemoveAndMoves() throws Exception {
        DataSheetFragment page = openSpreadsheetPage();
        ((Spinner) page.getView().findViewById(IdRes.formatSpinner)).setSelection(2);
        waitForTableToMatchList(page);
        // the picker's MMS subject: the sample's first message, an SMS, has none
        ColumnPickerDialog picker = openPicker(page);
        RecyclerView choices = laidOut(DeviceStore.viewsOf(picker.getDialog().getWindow().getDecorView(), RecyclerView.class).get(0));
        // loadItems lists the choices by column index, and indexOf(11) finds the adapter position
        // of the column with index 11.
        choices.findViewHolderForAdapterPosition(picker.loadItems().indexOf(11)).itemView.performClick();
        waitForTableToMatchList(page);
        tapRemove(page, 1);
        waitForTableToMatchList(page);
        List<PreferencesHelper.DataSheetColumn> cols = PreferencesHelper.getInstance().dataSheetCols;
        // The test reorders the list itself, then reports the move through onItemMoved. The page
        // rebuilds from the already reordered list.
        Collections.swap(cols, 0, 2);
        page.onItemMoved(null, 0, 2);
        waitForTableToMatchList(page);
        // one sheet for all conversations adds the conversation name column
        ((Spinner) page.getView().findViewById(IdRes.multiSpinner)).setSelection(1);
        waitForTableToMatchList(page);
        // the picker opened and closed again leaves the table as it is
        openPicker(page).dismiss();
        waitForTableToMatchList(page);
    }

    @Test
    public void aRemoveOrMoveDuringABuildLeavesTheShownTableMatchingTheList() throws Exception {
        DataSheetFragment page = openSpreadsheetPage();
        Spinner format = page.getView().findViewById(IdRes.formatSpinner);
        PreferencesHelper prefs = PreferencesHelper.getInstance();
        ViewGroup sheet = page.getView().findViewById(IdRes.table);
        // CSV: the build waits for the sheet while a Remove and a move are made
        synchronized (sheet) {
            format.setSelection(2);
            shadowOf(Looper.getMainLooper()).idle();
            DeviceStore.waitFor(() -> sheetBuilds(Thread.State.BLOCKED) >= 1);
            tapRemove(page, 1);
            Collections.swap(prefs.dataSheetCols, 0, 1);
            page.onItemMoved(null, 0, 1);
        }
        waitForTableToMatchList(page);
        // XLS, then XLSX: the build stops after the first cell of its column-name row until a
        // Remove, then a move, is made
        for (int round = 0; round < 2; round++) {
            AtomicInteger steps = new AtomicInteger();
            // Counts next() calls made off the main thread across the build's walks of the column
            // list. With two columns, stopAt is 4, so the fourth such call pauses.
            int stopAt = prefs.dataSheetCols.size() + 2;
            CountDownLatch reached = new CountDownLatch(1), go = new CountDownLatch(1);
            // The list is replaced by a copy whose iterator is wrapped. Only walks off the main
            // thread are counted and can pause.
            prefs.dataSheetCols = new ArrayList<PreferencesHelper.DataSheetColumn>(prefs.dataSheetCols) {
                @Override
                public Iterator<PreferencesHelper.DataSheetColumn> iterator() {
                    Iterator<PreferencesHelper.DataSheetColumn> walk = super.iterator();
                    // Main-thread walks, such as the Remove and the move made through the page,
                    // get the plain iterator. They neither count steps nor block the looper the
                    // test still drives.
                    if (Looper.getMainLooper().isCurrentThread()) return walk;
                    return new Iterator<PreferencesHelper.DataSheetColumn>() {
                        @Override
                        public boolean hasNext() {
                            return walk.hasNext();
                        }

                        @Override
                        public PreferencesHelper.DataSheetColumn next() {
                            // On the stopAt-th call it signals reached and waits up to 30 s for
                            // go. A timeout is not checked, and the walk simply continues.
                            if (steps.incrementAndGet() == stopAt) {
                                reached.countDown();
                                try {
                                    go.await(30, TimeUnit.SECONDS);
                                } catch (InterruptedException e) {
                                    // next() cannot throw a checked exception, so an interrupt is
                                    // rethrown unchecked.
                                    throw new IllegalStateException(e);
                                }
                            }
                            return walk.next();
                        }
                    };
                }
            };
            // the builds the choice asks for wait for the sheet, so the newest is the one that stops
            synchronized (sheet) {
                // 1 - round picks position 1 (XLS) in round 0 and position 0 (XLSX) in round 1.
                format.setSelection(1 - round);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Fails if no build reaches the stop point within 30 s.
            assertTrue(reached.await(30, TimeUnit.SECONDS));
            if (round == 0) {
                // Round 0 removes the row at position 2 while the build is paused. Round 1 instead
                // swaps the first two columns and reports the move.
                tapRemove(page, 2);
            } else {
                Collections.swap(prefs.dataSheetCols, 0, 1);
                page.onItemMoved(null, 0, 1);
            }
            // Releases the paused build. The wait then requires the shown table to match the
            // changed list once every build has ended.
            go.countDown();
            waitForTableToMatchList(page);
        }
        // the sheet's cells are those shown: Bold restyles the shown header
        page.getView().findViewById(IdRes.chkBold).performClick();
        waitForShownHeaderToFollowBold(sheet);
    }

    /** The threads inside a spreadsheet table build (in the given state, or in any). */
    private static long sheetBuilds(Thread.State state) {
        // Counts live threads with any stack frame whose class name starts with
        // MessagesSpreadSheet's, which also covers its nested classes. Only threads in the given
        // state count, unless state is null. Each call takes a fresh snapshot of all threads.
        return Thread.getAllStackTraces().entrySet().stream().filter(t -> (state == null || t.getKey().getState() == state)
                && Arrays.stream(t.getValue()).anyMatch(f -> f.getClassName().startsWith(MessagesSpreadSheet.class.getName()))).count();
    }

    @Test
    public void pageLayoutShowsTheSamplePageWithItsPicture() throws Exception {
        CustomizeActivity settings = openSettings();
        settings.findViewById(R.id.options_page_layout).performClick();
        // Advances the main looper's clock by two seconds so delayed posted tasks, layout among
        // them, run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View box = settings.findViewById(R.id.page_preview_container);
        assertTrue(box.getHeight() > 0);
        // the scaled page lies inside its grey box (to a pixel of rounding)
        Rect page = new Rect();
        settings.findViewById(R.id.page).getHitRect(page);
        // Shrinks the page rect by one pixel on every side to allow for rounding in the scaling.
        page.inset(1, 1);
        // getHitRect gives the page in its parent's coordinates, while the box rect starts at 0,0
        // in the box's own. The containment therefore holds only when the page's parent is the
        // box.
        assertTrue(page.toShortString(), new Rect(0, 0, box.getWidth(), box.getHeight()).contains(page));
        ImageView picture = DeviceStore.viewsOf(settings.findViewById(R.id.message_other_2), RecyclingImageView.class).get(0);
        // The picture loads asynchronously, so the wait ends once a drawable is set.
        DeviceStore.waitFor(() -> picture.getDrawable() != null);
    }

    @Test
    public void searchFindsASettingByKeywordAndOpensItsPage() throws Exception {
        CustomizeActivity settings = openSettings();
        // the menu AppCompat built and handed to the action bar (getOptionsMenu stays null: the
        // activity's onCreateOptionsMenu does not call super, where Robolectric records it)
        Toolbar bar = settings.findViewById(androidx.appcompat.R.id.action_bar);
        SearchView search = (SearchView) bar.getMenu().findItem(IdRes.action_search).getActionView();
        // Expands the search view, and idling lets the expansion finish before the query is typed.
        search.setIconified(false);
        shadowOf(Looper.getMainLooper()).idle();
        // With submit false, the results come from the query text change alone.
        search.setQuery("dropbox", false);

        RecyclerView results = settings.findViewById(IdRes.list);
        // one header (file names) and its one matching setting
        DeviceStore.waitFor(() -> results.getAdapter().getItemCount() == 2);
        // the results are drawn over the page on an opaque ground, so nothing of the page shows
        assertEquals(PixelFormat.OPAQUE, ((View) results.getParent()).getBackground().getOpacity());
        // Lays out the results so position 1 has a view holder to click.
        results.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        results.layout(0, 0, 1080, 2000);
        // Position 0 is the header, so position 1 is the matching setting.
        results.findViewHolderForAdapterPosition(1).itemView.performClick();
        DeviceStore.waitFor(() -> page(settings) instanceof FileNamesFragment);
        // Opening a result must collapse the search view again.
        assertTrue(search.isIconified());
    }
}
