/*
 * Checks theme files through ThemeManager and ImportThemeActivity under Robolectric. setUp
 * prepares the settings the way the app does and keeps the PreferencesHelper. saveTheme sets two
 * colours on that helper and then saves a named theme with a small preview, so a saved theme takes
 * its colours from the settings at that moment. One test loads the file back and finds it among
 * the listed themes. The other moves the file out of the themes folder, opens it with an
 * ACTION_VIEW intent, imports it, and waits until both the settings and the themes folder show it.
 */
package com.weltenix.smsshare2.theming;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import com.weltenix.smsshare2.util.PreferencesHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import app.export.ExportFormatsTest;

/** A theme saved from the current settings loads back; a .gt3 file opened with VIEW is imported and applied. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ThemeFilesTest {
    private Context context;
    private PreferencesHelper prefs;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        prefs = ExportFormatsTest.setUpLikeApp(context);
    }

    private File saveTheme(String name, int headerColor) throws Exception {
        // Only the name, author and preview are passed to saveNewTheme; the colours reach the file
        // through these settings fields.
        prefs.headerColor = headerColor;
        prefs.sentBackColor = 0xFF336699;
        // A 40 × 30 preview filled with one colour; its width of 40 is what the loaded theme is
        // checked against.
        Bitmap preview = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        preview.eraseColor(0xFF00AA00);
        return ThemeManager.saveNewTheme(context, name, "Ann", preview);
    }

    @Test
    public void savedThemeLoadsBack() throws Exception {
        File file = saveTheme("Night Sky", 0xFF112233);

        Theme2 theme = ThemeManager.loadTheme(context, file.getPath());
        assertEquals("Night Sky", theme.themeName);
        assertEquals("Ann", theme.themeAuthor);
        assertEquals(0xFF112233, theme.headerColor);
        assertEquals(0xFF336699, theme.sentBackColor);
        assertEquals(40, theme.preview.getWidth());
        // With false, listThemeFiles gives the saved theme files, and the saved path must be among
        // them.
        assertEquals(true, ThemeManager.listThemeFiles(context, false).contains(file.getPath()));
        // the theme the app ships, which the chooser lists next to the saved ones
        assertEquals("Default", ThemeManager.loadTheme(context, ThemeManager.listThemeFiles(context, true).get(0)).themeName);
    }

    @Test
    public void viewedGt3FileIsImportedAndApplied() throws Exception {
        File saved = saveTheme("Sunrise", 0xFFAA5500);
        File outside = new File(context.getCacheDir(), "sunrise.gt3");
        // Moving the file into the cache folder takes it out of the themes folder, so the final
        // exists check passes only if the import wrote a copy back.
        saved.renameTo(outside);
        // Reset to black so the wait below succeeds only once the import has applied the theme's
        // 0xFFAA5500.
        prefs.headerColor = 0xFF000000;

        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(outside));
        ActivityController<ImportThemeActivity> controller = Robolectric.buildActivity(ImportThemeActivity.class, view).setup();
        ImportThemeActivity activity = controller.get();
        // The preview container turns visible once the file has been read, and the title must then
        // show the theme's name.
        waitFor(() -> activity.mPreviewContainer.getVisibility() == android.view.View.VISIBLE);
        assertEquals("Sunrise", activity.mThemeTitle.getText().toString());

        // Calls the import handler directly instead of clicking a button.
        activity.onImportClicked();
        waitFor(() -> PreferencesHelper.getInstance().headerColor == 0xFFAA5500);
        // The imported copy keeps its file name, sunrise.gt3, inside the themes folder.
        assertEquals(true, new File(ThemeManager.getThemesDir(context), "sunrise.gt3").exists());
    }

    /** Runs the main looper until the background work has posted what the condition waits for. */
    static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Runs up to 200 rounds of a 20 ms sleep followed by a looper idle, about 4 s in all.
        // Sleeping first gives the background thread time before its posted results run on the
        // main looper.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(true, condition.getAsBoolean());
    }
}
