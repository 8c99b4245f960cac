/*
 * Tests MessageListAdapter and ConversationActivity's static helpers without starting a screen.
 * setUp initialises and loads PreferencesHelper, builds four messages on three days of one month
 * in unsorted order, sorts them with sortByDate, and wraps them in an adapter whose listener
 * writes filter results into found. The header test reads view types by position; the search test
 * runs the adapter's filter and pumps the main looper until the listener answers; the range test
 * calls selectDays on the adapter and reads back its selection.
 */
package com.weltenix.smsshare2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.weltenix.smsshare2.smsdb.entities.ContactGroup;
import com.weltenix.smsshare2.smsdb.entities.Message;
import com.weltenix.smsshare2.util.PreferencesHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The rules the conversation screen rests on: a day header before each day's messages, search
 * matches whatever the case, and a range of days selecting whole days.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConversationRulesTest {

    private final List<Message> messages = new ArrayList<>();
    private MessageListAdapter adapter;
    private List<Integer> found;

    /**
     * clear() zeroes every field the set call leaves out (seconds, milliseconds), so dates compare
     * exactly; the id joins day and hour, e.g. day 3 at hour 9 gives "3-9".
     */
    private static Message message(int day, int hour, String text) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(2024, Calendar.MARCH, day, hour, 0);
        Message m = new Message();
        m.id = day + "-" + hour;
        m.date = cal.getTime();
        m.text = text;
        return m;
    }

    @Before
    public void setUp() {
        PreferencesHelper.init(RuntimeEnvironment.getApplication());
        PreferencesHelper.getInstance().load();
        // Switched off before the adapter is built, so the view types below are read with that
        // option off.
        PreferencesHelper.getInstance().showDatesWithMessages = false;
        messages.add(message(4, 15, "see you at the station"));
        messages.add(message(3, 9, "An apple a day"));
        messages.add(message(3, 18, "good night"));
        messages.add(message(5, 8, "apple pie?"));
        // Sorted ascending: indices 0 and 1 are the 3rd's 9:00 and 18:00 messages, 2 is the 4th's
        // and 3 the 5th's; the range test relies on this order.
        ConversationActivity.sortByDate(messages);
        adapter = new MessageListAdapter(RuntimeEnvironment.getApplication(), new ContactGroup(), messages);
        adapter.setListener(new MessageListAdapter.Listener() {
            public void onItemHeightChanged(int neww, int old) { }
            public void onSelectionChanged() { }
            // An empty list, not null, marks "no results", so the waiting loops see found leave
            // null.
            public void onNoResults() { found = new ArrayList<>(); }
            public void onFilterResults(List<Integer> results, CharSequence query) { found = results; }
        });
    }

    @Test
    public void eachDayGetsOneHeaderBeforeItsMessages() {
        // 3 March: two messages, 4 March: one, 5 March: one -> header, m, m, header, m, header, m
        List<Integer> types = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            types.add(adapter.getItemViewType(i));
        }
        // View type 1 is a day header and 0 a message.
        assertEquals(Arrays.asList(1, 0, 0, 1, 0, 1, 0), types);
    }

    /** Next and previous wrapping around are ConversationAppTest's; here: case and no match. */
    @Test
    public void searchIgnoresCaseAndReportsNoResults() {
        adapter.getFilter().filter("APPLE");
        // The filter works off the main thread and posts its result back, so the looper is idled
        // and the thread sleeps until found is set, for at most 200 rounds of 10 ms.
        for (int i = 0; i < 200 && found == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(10); } catch (InterruptedException ignored) { }
        }
        // These are adapter positions counting headers: "An apple a day" sits at 1 after the 3rd's
        // header and "apple pie?" at 6 after the 5th's, so uppercase "APPLE" matched both.
        assertEquals(Arrays.asList(1, 6), found);

        // Reset so the loop below waits for this query's answer, not the previous one.
        found = null;
        adapter.getFilter().filter("no such words");
        for (int i = 0; i < 200 && found == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(10); } catch (InterruptedException ignored) { }
        }
        assertTrue(found.isEmpty());
    }

    @Test
    public void dateRangeSelectsWholeDaysFromFirstToLast() {
        Date morningOf3 = messages.get(0).date;
        Date eveningOf4 = message(4, 23, "").date;
        // From the 3rd's 9:00 message to 23:00 on the 4th: the first three sorted messages are
        // selected, and the 5th's is not.
        ConversationActivity.selectDays(adapter, morningOf3, eveningOf4);
        assertEquals(3, adapter.getSelectedMessages().size());
        assertTrue(adapter.getSelectedMessages().containsAll(messages.subList(0, 3)));

        // Cleared first, so the next count shows only the second range's selection.
        adapter.selectAll(false);
        // A range starting at 23:00 on the 4th still takes that day's 15:00 message, because the
        // whole day is taken.
        ConversationActivity.selectDays(adapter, eveningOf4, eveningOf4);
        assertEquals(1, adapter.getSelectedMessages().size());
        assertTrue(adapter.getSelectedMessages().contains(messages.get(2)));
    }
}
