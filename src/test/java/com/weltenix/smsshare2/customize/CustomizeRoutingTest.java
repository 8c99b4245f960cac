/*
 * Opens CustomizeActivity with an EXTRA_CATEGORY extra and checks which fragment ends up in its
 * main container. setUp initializes features and preferences and loads the preferences before any
 * activity is built. open builds and sets up the activity with the intent, idles the main looper
 * so the page's fragment transaction runs, and returns the fragment in IdRes.fragment1.
 */
package com.weltenix.smsshare2.customize;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.weltenix.smsshare2.util.PreferencesHelper;

import app.FeaturesLoader;
import app.ids.IdRes;
import app.ui.fragment.FileFormatFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The settings screen opens straight on the page named by EXTRA_CATEGORY. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CustomizeRoutingTest {

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        FeaturesLoader.init(app);
        // Preferences are initialized and then loaded, in that order, before any activity reads
        // them.
        PreferencesHelper.init(app);
        PreferencesHelper.getInstance().load();
    }

    private static Fragment open(String category) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomizeActivity.class)
                .putExtra("EXTRA_CATEGORY", category);
        CustomizeActivity activity = Robolectric.buildActivity(CustomizeActivity.class, intent).setup().get();
        // The page is added by a fragment transaction, so the looper is idled before the container
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null if no page was placed there, which fails the instanceof checks.
        return activity.getSupportFragmentManager().findFragmentById(IdRes.fragment1);
    }

    @Test
    public void categoryNamesThatShareTypesSendOpenTheirPages() {
        // Category.name() as the format chooser and the automation screen send it
        assertTrue(open(Category.SPREADSHEET.name()) instanceof DataSheetFragment);
        assertTrue(open(Category.TEXT_FILE.name()) instanceof FileFormatFragment);
        assertTrue(open(Category.LINK_PREVIEWS.name()) instanceof LinkPreviewsFragment);
        // the older extra name, matched without regard to case
        assertTrue(open("csv") instanceof DataSheetFragment);
    }
}
