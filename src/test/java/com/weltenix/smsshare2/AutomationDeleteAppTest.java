/*
 * Checks deleting automations from the automations list: single delete with undo, then
 * multi-select delete once the snackbar times out. Three daily text automations (A, B and C), all
 * pointing at the same folder, are saved and scheduled through saveAndSchedule before the list
 * opens. The editor's delete result is fed back through receiveResult, and the main looper is
 * idled after each action so posted handlers run. The database count, the adapter count and each
 * automation's WorkManager state are then checked. Helpers lay out the RecyclerView to reach rows
 * and test whether an automation's unique work is still enqueued.
 */
package com.weltenix.smsshare2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.ActionBarContainer;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.weltenix.smsshare2.automation.Automation;
import com.weltenix.smsshare2.automation.AutomationDestination;
import com.weltenix.smsshare2.automation.ui.AutomationsActivity;
import com.weltenix.smsshare2.sharer.ShareTypeName;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Deleting an automation from the list, undone and not; multi-select delete. */
@RunWith(RobolectricTestRunner.class)
public class AutomationDeleteAppTest {

    @After
    public void closeApp() throws Exception {
        DeviceStore.tearDown();
        // The device store is reset before WorkManager is stopped, so no scheduled work outlives
        // the test.
        DeviceStore.stopWorkManager();
    }

    @Test
    public void deleteUndoThenMultiSelectDelete() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DeviceStore.register();
        DeviceStore.grantAndAgree();
        DeviceStore.waitForAppInit();
        // WorkManager must be running before saveAndSchedule, which enqueues unique work for each
        // automation.
        DeviceStore.startWorkManager(context);
        List<Automation> made = new ArrayList<>();
        for (String name : new String[]{"A", "B", "C"}) {
            Automation automation = new Automation();
            automation.name = name;
            automation.shareType = ShareTypeName.TEXT.ordinal();
            automation.repeatMode = Automation.REPEAT_MODE_DAILY;
            automation.doNotRunOnLowBattery = false;
            AutomationDestination destination = new AutomationDestination();
            destination.cloudId = "content://test.folder.documents/tree/root";
            automation.saveLocations = new ArrayList<>();
            automation.saveLocations.add(destination);
            // Each automation is saved and then scheduled under its own id, which scheduled()
            // later looks up.
            automation.saveAndSchedule(context);
            made.add(automation);
        }

        AutomationsActivity activity = DeviceStore.start(AutomationsActivity.class, new Intent());
        RecyclerView list = activity.findViewById(R.id.list);
        // the row's editor asks for deletion (result 2); the snackbar's undo brings it back and schedules it
        row(list, 0).performClick();
        // The click's handler starts the editor for a result; idling runs it so the started intent
        // is recorded.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult editor = shadowOf(activity).getNextStartedActivityForResult();
        // Result code 2 with the automation's dbId is the editor's delete request; the list
        // removes that automation at once and offers undo.
        shadowOf(activity).receiveResult(editor.intent, 2, new Intent().putExtra("EXTRA_AUTOMATION_ID", made.get(0).dbId));
        shadowOf(Looper.getMainLooper()).idle();
        // The removal happens immediately, before any undo: the store holds 2 rows and the
        // automation's work is no longer enqueued.
        assertEquals(2, App.boxStore.boxFor(Automation.class).count());
        assertFalse(scheduled(context, made.get(0)));
        // Undo puts the automation back (3 rows) and schedules it again.
        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, App.boxStore.boxFor(Automation.class).count());
        assertTrue(scheduled(context, made.get(0)));

        // long press selects the first, a tap adds the second; delete, and the snackbar times out
        row(list, 0).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        row(list, 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the bar's delete shows its word
        assertEquals("Delete", DeviceStore.viewsOf(activity.getWindow().getDecorView(), ActionMenuItemView.class).get(0).getText().toString());
        shadowOf(activity).clickMenuItem(R.id.toolbar_delete);
        // Idling 10 seconds of main-looper time lets the snackbar time out without undo, which
        // commits the deletion of A and B.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        List<Automation> left = App.boxStore.boxFor(Automation.class).getAll();
        assertEquals(1, left.size());
        assertEquals("C", left.get(0).name);
        assertEquals(1, list.getAdapter().getItemCount());
        assertFalse(scheduled(context, made.get(0)));
        assertFalse(scheduled(context, made.get(1)));
        assertTrue(scheduled(context, made.get(2)));
        // out of selection mode, the bar has its normal colour again
        Field background = ActionBarContainer.class.getDeclaredField("mBackground");
        background.setAccessible(true);
        Object bar = background.get(activity.findViewById(androidx.appcompat.R.id.action_bar_container));
        assertEquals(activity.getColor(R.color.colorPrimary), ((ColorDrawable) bar).getColor());
    }

    /**
     * Measures and lays out the list at 1080 by 2000 so view holders exist, then returns the row
     * at that adapter position; a position outside the laid-out rows has no holder and throws a
     * NullPointerException here.
     */
    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * True only if some work under the automation's unique name is ENQUEUED; cancelled, finished
     * or missing work counts as not scheduled. get() blocks until WorkManager answers.
     */
    private static boolean scheduled(Context context, Automation automation) throws Exception {
        for (WorkInfo info : WorkManager.getInstance(context).getWorkInfosForUniqueWork(automation.id).get()) {
            if (info.getState() == WorkInfo.State.ENQUEUED) return true;
        }
        return false;
    }
}
