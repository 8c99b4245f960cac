/*
 * Drives the conversation list screen over a seeded device store. Setup registers
 * DeviceStoreProvider, grants the read permissions and the agreement, adds two named contacts and
 * three received texts (now, three days back, ten days back), waits for app init, then starts the
 * screen and waits until three rows show. Each test then goes through the screen's filter and
 * date-selection entry points and reads the result from the rendered rows or from the adapter's
 * selection. closeApp resets the shared static state so the next test starts afresh.
 */
package com.weltenix.smsshare2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.weltenix.smsshare2.smsdb.entities.ContactGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The rules the list rests on: filter by name or number, select whole days by last message. */
@RunWith(RobolectricTestRunner.class)
public class ConversationListRulesAppTest {
    private ConversationsActivity list;
    /**
     * Taken once per test instance; the seeded dates and the range bounds below are all offsets
     * from this one instant, so they stay consistent with each other.
     */
    private final long now = System.currentTimeMillis();

    @Before
    public void threeConversations() throws Exception {
        DeviceStore.register();
        DeviceStore.grantAndAgree();
        DeviceStore.addContact("Ann", "5550101");
        DeviceStore.addContact("Bob", "5550102");
        DeviceStore.addSms("5550101", "today", now, 1);
        DeviceStore.addSms("5550102", "three days ago", now - 3 * DeviceStore.DAY, 1);
        // 5550199 has no contact, so its row shows the bare number, which the filter test later
        // matches by digits.
        DeviceStore.addSms("5550199", "ten days ago", now - 10 * DeviceStore.DAY, 1);
        DeviceStore.waitForAppInit();
        list = DeviceStore.start(ConversationsActivity.class, new Intent());
        // One row per address, each with count 1; rows() leaves header rows out of this count.
        DeviceStore.waitFor(() -> DeviceStore.rows(list).size() == 3);
    }

    @After
    public void closeApp() {
        DeviceStore.tearDown();
    }

    @Test
    public void filterMatchesNamesAndNumbersAndCloses() throws Exception {
        // the bar is shown with its word; a tap asks for the words to filter by
        assertEquals(View.VISIBLE, list.mFilterContainer.getVisibility());
        assertEquals("Filter conversations", list.mFilterText.getText().toString());
        list.mFilterContainer.performClick();
        // The main looper is idled so the dialog opened by the click is showing before it is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText("bo");
        // The custom view's first child is the text field; "bo" matches Bob's name but not Ann or
        // the bare number, leaving one row.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        DeviceStore.waitFor(() -> DeviceStore.rows(list).size() == 1);
        assertEquals(Collections.singletonList("Bob (1)"), DeviceStore.rows(list));

        // Called directly rather than through the dialog; "0199" matches only the digits of the
        // number that has no contact.
        list.applyFilter("0199");
        DeviceStore.waitFor(() -> DeviceStore.rows(list).equals(Collections.singletonList("5550199 (1)")));

        // Closing the filter brings all three rows back and hides the close control.
        list.onCloseFilterClicked();
        DeviceStore.waitFor(() -> DeviceStore.rows(list).size() == 3);
        assertEquals(View.GONE, list.mFilterClose.getVisibility());
    }

    @Test
    public void selectByDateTakesWholeDaysOfTheLastMessage() {
        // from four days ago to two days ago: only Bob's last message (three days ago) is inside
        list.selectByDate(new Date(now - 4 * DeviceStore.DAY), new Date(now - 2 * DeviceStore.DAY));
        // Bob's text at now minus 3 days lies between now minus 4 and now minus 2 days; Ann's
        // (now) and the number's (now minus 10 days) lie outside.
        assertEquals(Collections.singletonList("Bob"), selectedNames());

        // a single day is taken whole: today at any hour
        list.selectByDate(new Date(now), new Date(now));
        // Each call replaces the earlier selection: Bob is no longer selected, only Ann.
        assertEquals(Collections.singletonList("Ann"), selectedNames());

        // reversed bounds select nothing
        list.selectByDate(new Date(now), new Date(now - 10 * DeviceStore.DAY));
        // A start after the end is not swapped into a valid range; the result is empty.
        assertEquals(Collections.emptyList(), selectedNames());
    }

    private List<String> selectedNames() {
        List<String> names = new ArrayList<>();
        // Names come from getDisplayName with the activity as context; sorting makes the
        // assertions independent of the adapter's order.
        for (ContactGroup conv : list.adapter.getSelected()) {
            names.add(conv.getDisplayName(list));
        }
        Collections.sort(names);
        return names;
    }
}
