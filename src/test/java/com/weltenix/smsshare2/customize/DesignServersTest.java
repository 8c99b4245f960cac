/*
 * Tests the design page's server-backed features and its theme dialogs against local stub servers.
 * setUp prepares the app, installs a Picasso singleton with the font request handler, opens
 * CustomizeActivity on the design category, and keeps its DesignFragment and the preferences for
 * every test. The gallery test saves and uploads a theme, then lists and applies it. The my-themes
 * test checks the empty message and the reload after an import. The font test picks a served font
 * and checks the preview's layout, and the save test checks validation and the saved file.
 */
package com.weltenix.smsshare2.customize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.squareup.picasso.Picasso;
import com.weltenix.smsshare2.DeviceStore;
import com.weltenix.smsshare2.R;
import com.weltenix.smsshare2.dialogs.animateddialogs.SuccessAnimatedDialogActivity;
import com.weltenix.smsshare2.theming.ThemeChooserDialog;
import com.weltenix.smsshare2.theming.ThemeManager;
import com.weltenix.smsshare2.util.PreferencesHelper;
import com.weltenix.smsshare2.util.ServerUrls;
import com.weltenix.themestub.FontsServer;
import com.weltenix.themestub.ThemeServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.fonts.FontRequestHandler;
import app.export.ExportFormatsTest;

/**
 * From the design page, a theme is saved through its dialog; a theme of the gallery server is listed and
 * applied; a font of the fonts server is picked.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DesignServersTest {
    /**
     * The design page found in setUp; every test drives it and reads its child fragments.
     */
    private DesignFragment page;
    private PreferencesHelper prefs;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ExportFormatsTest.setUpLikeApp(app);
        // Picasso accepts its singleton only once per process, so a second attempt throws
        // IllegalStateException and the instance set first stays in use.
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(app).addRequestHandler(new FontRequestHandler(app)).build());
        } catch (IllegalStateException alreadySet) {
            // an earlier test of this sandbox built it
        }
        PreferencesHelper.init(app);
        prefs = PreferencesHelper.getInstance();
        CustomizeActivity activity = Robolectric.buildActivity(CustomizeActivity.class).setup().get();
        activity.openCategory(Category.DESIGN);
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DesignFragment) page = (DesignFragment) f;
        }
    }

    @Test
    public void galleryThemeIsListedAndApplied() throws Exception {
        // Port 0 requests any free port, so every URL below is built from baseUrl() rather than
        // from the address passed in.
        ThemeServer server = ThemeServer.start("http://127.0.0.1:0/", Files.createTempDirectory("themes").toFile());
        // ServerUrls reads the properties once, when it loads: the sandbox may have loaded it already
        ServerUrls.themesUrl = server.baseUrl() + "themes";
        ServerUrls.themeListUrl = server.baseUrl() + "themes/json";
        ServerUrls.uploadUrl = server.baseUrl() + "files/uploads";
        // The colour is set before saving so the theme carries it, then reset to black after the
        // upload, so applying the theme must bring the saved value back.
        prefs.headerColor = 0xFF7B1FA2;
        File file = ThemeManager.saveNewTheme(page.getContext(), "Plum", "Ann", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        ThemeManager.uploadThemeWithDialog((AppCompatActivity) page.getActivity(), file.getPath());
        // the "uploaded" dialog floats over the page
        waitFor(() -> shadowOf(page.getActivity()).peekNextStartedActivity() != null);
        Intent uploaded = shadowOf(page.getActivity()).getNextStartedActivity();
        assertTrue(Robolectric.buildActivity(SuccessAnimatedDialogActivity.class, uploaded).setup().get().getWindow().isFloating());
        prefs.headerColor = 0xFF000000;

        // Opening the loader lists themes from the stub's list URL; the first row must be the
        // theme just uploaded.
        page.onLoadThemeClicked();
        RecyclerView grid = listOf(R.id.recycler_view);
        assertEquals("Plum", ((TextView) grid.getChildAt(0).findViewById(R.id.titleView)).getText().toString());
        // Applying the theme finishes asynchronously, so the stored header colour is polled.
        grid.getChildAt(0).performClick();
        waitFor(() -> prefs.headerColor == 0xFF7B1FA2);
        server.stop();
    }

    @Test
    public void myThemesSaysNoneFoundUntilOneIsImported() throws Exception {
        page.onManageThemesClicked();
        shadowOf(Looper.getMainLooper()).idle();
        ThemeChooserDialog chooser = (ThemeChooserDialog) page.getChildFragmentManager().getFragments().get(0);
        View none = chooser.requireView().findViewById(R.id.error);
        // The error view shows while no theme is stored; the wait covers the list's asynchronous
        // load.
        waitFor(() -> none.getVisibility() == View.VISIBLE);
        // the import's result reloads the list, which now holds the theme
        ThemeManager.saveNewTheme(page.getContext(), "Plum", "Ann", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        // The result is delivered by hand with RESULT_OK and no data, after the theme was saved
        // directly, so no file picker runs.
        chooser.onActivityResult(5653, Activity.RESULT_OK, null);
        RecyclerView list = chooser.requireView().findViewById(R.id.cool_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        assertEquals(View.GONE, none.getVisibility());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void pickedWebFontIsStored() throws Exception {
        File folder = Files.createTempDirectory("fonts").toFile();
        // calibri.ttf is the machine's DejaVu Sans, wider than the preview's default font
        Files.copy(new File("src/main/assets/calibri.ttf").toPath(), new File(folder, "dejavu_sans.ttf").toPath());
        FontsServer server = FontsServer.start("https://127.0.0.1:0/", folder);
        // Both font URLs point at the stub, so the family list and the font CSS are served from
        // the temporary folder.
        ServerUrls.webFontsUrl = server.baseUrl() + "webfonts/v1/webfonts?sort=popularity";
        ServerUrls.fontsCssUrl = server.baseUrl() + "css2";
        page.onFontClick();
        RecyclerView list = listOf(R.id.font_list);
        assertNotNull(page.getChildFragmentManager().getFragments().get(0).requireView().getBackground()); // its window is transparent
        // row 0 is the default font, row 1 the family the server read from the file
        String family = ((TextView) list.getChildAt(1).findViewById(R.id.font_name)).getText().toString();
        assertEquals("DejaVu Sans", family);
        list.getChildAt(1).performClick();
        // The wait ends only when the name is stored and the downloaded file is as long as the
        // served one, so a partial download fails it.
        waitFor(() -> family.equals(prefs.fontName) && new File(prefs.fontPath).length() == new File(folder, "dejavu_sans.ttf").length());
        // the preview, taller in this font, stands whole: its sent sample is not squeezed into the old height
        View sent = layOut(page.requireActivity().getWindow().getDecorView()).findViewById(R.id.message_me);
        int shown = sent.getHeight();
        // A height spec of 0 is UNSPECIFIED, so measuring at the current width gives the height
        // the sample wants; if the layout had kept the old height, the two would differ.
        sent.measure(View.MeasureSpec.makeMeasureSpec(sent.getWidth(), View.MeasureSpec.EXACTLY), 0);
        assertEquals(sent.getMeasuredHeight(), shown);
        server.stop();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void themeSaveDialogRefusesAnEmptyNameThenSavesUnderTheName() throws Exception {
        // Sizes recorded before the dialog opens, to compare once the save has taken its picture
        // of the page.
        View preview = page.requireActivity().findViewById(R.id.preview_container);
        View sent = preview.findViewById(R.id.message_me);
        int previewHeight = preview.getHeight(), sentHeight = sent.getHeight();
        page.onSaveThemeClicked();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The first two MaterialEditText views in the dialog's tree are taken as the name and the
        // author, in that order.
        List<MaterialEditText> fields = DeviceStore.viewsOf(dialog.getWindow().getDecorView(), MaterialEditText.class);
        MaterialEditText name = fields.get(0), author = fields.get(1);
        author.setText("Ann");
        // With the name empty, the positive button keeps the dialog open and sets the
        // required-field error instead of saving.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("This field is required.", String.valueOf(name.getError()));
        assertEquals(true, dialog.isShowing());

        // The file is expected under a name built from this text: each word capitalised and the
        // space replaced by an underscore, so "ocean breeze" becomes Ocean_Breeze.gt3.
        name.setText("ocean breeze");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // once saved, the page shows the theme's preview dialog
        waitFor(() -> page.getChildFragmentManager().getFragments().size() == 1);
        // its picture is shown whole, above the title and the three buttons, on the screen
        View shown = layOut(((DialogFragment) page.getChildFragmentManager().getFragments().get(0)).getDialog().getWindow().getDecorView());
        ImageView picture = shown.findViewById(R.id.preview);
        RectF drawn = new RectF(picture.getDrawable().getBounds());
        // Mapping the drawable's bounds through the image matrix gives the rectangle actually
        // drawn, which must start at or below the top and end above the bottom padding.
        picture.getImageMatrix().mapRect(drawn);
        assertEquals(true, drawn.top >= 0 && drawn.bottom <= picture.getHeight() - picture.getPaddingBottom());
        // The upload button ending within the window's height shows the buttons are not pushed off
        // the screen.
        assertEquals(true, shown.findViewById(R.id.upload).getBottom() <= shown.getHeight());
        File saved = new File(ThemeManager.getThemesDir(page.getContext()), "Ocean_Breeze.gt3");
        assertEquals("Ann", ThemeManager.loadTheme(page.getContext(), saved.getPath()).themeAuthor);
        // the theme's picture was taken without cutting the page's preview, once laid out again
        layOut(page.requireActivity().getWindow().getDecorView());
        assertEquals(previewHeight, preview.getHeight());
        assertEquals(sentHeight, sent.getHeight());
    }

    /** The window, laid out at its size (Robolectric lays it out again only on its own passes). */
    private static View layOut(View window) {
        // Exact specs at the current size make measure and layout account for what changed since
        // the last pass, without resizing the window.
        window.measure(View.MeasureSpec.makeMeasureSpec(window.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(window.getHeight(), View.MeasureSpec.EXACTLY));
        window.layout(0, 0, window.getWidth(), window.getHeight());
        return window;
    }

    /** The list of the dialog the page opened, once its rows are laid out. */
    private RecyclerView listOf(int id) throws InterruptedException {
        // The dialog is added as the page's first child fragment, so the looper is idled before
        // its view is read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = page.getChildFragmentManager().getFragments().get(0).requireView().findViewById(id);
        waitFor(() -> {
            // measure(0, 0) is unspecified in both directions, and the fixed 1000 by 2000 layout
            // gives the list room to bind rows, which the wait needs before it sees any children.
            list.measure(0, 0);
            list.layout(0, 0, 1000, 2000);
            return list.getChildCount() > 0;
        });
        return list;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 250 passes of 20 ms, about 5 s; each sleeps, then idles the main looper so
        // posted work runs, and the final assertion fails if the condition still does not hold.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(true, condition.getAsBoolean());
    }
}
