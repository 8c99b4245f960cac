/*
 * Drives the header colour dialog of the design page and checks the colour that gets stored. The
 * test prepares the app as ExportFormatsTest does and opens CustomizeActivity on the design
 * category. It finds the DesignFragment, opens the header colour picker, sets the wheel, confirms
 * with OK, and then reads headerColor from the preferences.
 */
package com.weltenix.smsshare2.customize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.weltenix.smsshare2.R;
import com.weltenix.smsshare2.dialogs.garbetro.MyColorPickerView;
import com.weltenix.smsshare2.util.PreferencesHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.garbetro.GarbeTro;
import app.export.ExportFormatsTest;

/** A colour picked in the colour dialog of the design page reaches the preferences. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DesignColorTest {

    @Test
    public void pickedHeaderColourIsStored() throws Exception {
        ExportFormatsTest.setUpLikeApp(RuntimeEnvironment.getApplication());
        CustomizeActivity activity = Robolectric.buildActivity(CustomizeActivity.class).setup().get();
        activity.openCategory(Category.DESIGN);
        shadowOf(Looper.getMainLooper()).idle();
        // The last DesignFragment in the list wins; if none is found page stays null and the click
        // below throws.
        DesignFragment page = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DesignFragment) page = (DesignFragment) f;
        }

        // Opening the dialog posts work, so the looper is idled before the picker is looked up by
        // its tag.
        page.onHeaderColorClicked();
        shadowOf(Looper.getMainLooper()).idle();
        GarbeTro picker = (GarbeTro) page.getChildFragmentManager().findFragmentByTag("chooseGarbeTro");
        MyColorPickerView wheel = picker.getView().findViewById(R.id.colorPickerView);
        wheel.setColor(0xFF2E7D32, true);
        assertTrue(picker.getView().findViewById(R.id.okButton).getHeight() > 0); // not pushed out by the empty pager
        // OK is what writes the colour; the value expected below is not the one set on the wheel.
        picker.getView().findViewById(R.id.okButton).performClick();

        // the wheel's circle nearest to the colour given
        assertEquals(0xFF2A7D33, PreferencesHelper.getInstance().headerColor);
    }
}
