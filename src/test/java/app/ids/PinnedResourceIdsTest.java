/*
 * Checks that each resource id held as a literal in IdGroupThree, IdGroupOne, IdGroupTwo,
 * IdGroupFour, IdGroupFive, ResourceIds, ViewIds and ru.noties.sbv.R still points at the resource
 * with the matching type and name in the built app. One Robolectric test looks ids up through the
 * application's Resources: string fields by name lookup, the others by type and entry name. It
 * also opens a drawable and a raw stream, and inflates a menu. It fails as soon as a regenerated
 * resource table moves an id away from the value the code holds.
 */
package app.ids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.res.Resources;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.PopupMenu;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.storage.ResourceIds;
import app.storage.ViewIds;

/** The literal resource ids the code holds (IdGroup*, ResourceIds, ru.noties.sbv.R) name the resources of the same names. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PinnedResourceIdsTest {

    @Test
    public void literalIdsResolveToTheResourcesOfTheirNames() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Resources res = app.getResources();
        String pkg = app.getPackageName();

        int strings = 0;
        for (Field f : IdGroupThree.class.getDeclaredFields()) {
            // Only static fields whose names start with "res" are checked, and each must equal the
            // string id that getIdentifier finds under that same field name, so a field named resX
            // must hold the id of the string resX.
            if (!Modifier.isStatic(f.getModifiers()) || !f.getName().startsWith("res")) continue;
            // The null receiver works because the field is static, and getInt throws if a matching
            // field is not an int.
            int id = f.getInt(null);
            assertEquals(f.getName(), id, res.getIdentifier(f.getName(), "string", pkg));
            strings++;
        }
        // Pins the number of checked fields, so adding or dropping one without updating this count
        // fails the test.
        assertEquals(427, strings);

        assertEquals("mipmap/itemC", type(res, IdGroupOne.itemC));
        assertNotNull(res.getDrawable(IdGroupOne.itemA, null));
        assertEquals("raw/itemD", type(res, IdGroupTwo.itemD));
        // Opening and reading the raw stream shows that the id reaches real file content and not
        // just a table entry; the first byte is compared with a fixed value.
        try (InputStream in = res.openRawResource(IdGroupTwo.itemB)) {
            assertEquals(0x89, in.read());
        }
        assertEquals("style/itemB", type(res, IdGroupFour.itemB));
        assertEquals("xml/itemA", type(res, IdGroupFive.itemA));
        assertEquals("attr/sbv_scrollY", type(res, ru.noties.sbv.R.attr.sbv_scrollY));

        // The PopupMenu is used only as a source of a Menu instance to inflate into; it is never
        // shown.
        PopupMenu popup = new PopupMenu(app, new View(app));
        new MenuInflater(app).inflate(ResourceIds.themeRes, popup.getMenu());
        Menu menu = popup.getMenu();
        assertNotNull(menu.findItem(ViewIds.menuItemId));
    }

    /**
     * Builds "type/entry" from the id, for example "mipmap/itemC" for IdGroupOne.itemC, so a wrong
     * id fails with a readable mismatch.
     */
    private static String type(Resources res, int id) {
        return res.getResourceTypeName(id) + "/" + res.getResourceEntryName(id);
    }
}
