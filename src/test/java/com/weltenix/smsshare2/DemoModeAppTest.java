/*
 * Starts the conversation list on a device store with permissions and the agreement but no texts
 * or contacts, and checks that the demo conversation, its stop button and its tooltip show.
 * Tapping stop then empties the list and hides the button once the progress bar has gone. closeApp
 * resets the shared static state afterwards.
 */
package com.weltenix.smsshare2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import app.ids.IdRes;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A phone without conversations shows the demo conversation until the user stops the demo. */
@RunWith(RobolectricTestRunner.class)
public class DemoModeAppTest {

    @After
    public void closeApp() {
        DeviceStore.tearDown();
    }

    @Test
    public void emptyPhoneShowsTheDemoUntilStopped() throws Exception {
        DeviceStore.register();
        DeviceStore.grantAndAgree();
        DeviceStore.waitForAppInit();

        ConversationsActivity list = DeviceStore.start(ConversationsActivity.class, new Intent());
        DeviceStore.waitFor(() -> DeviceStore.rows(list).size() == 1);
        // With nothing on the phone the list shows a single row: Mom with four messages.
        assertEquals(Collections.singletonList("Mom (4)"), DeviceStore.rows(list));
        View stopDemo = list.findViewById(IdRes.stop_demo_button);
        assertEquals(View.VISIBLE, stopDemo.getVisibility());
        assertEquals(View.VISIBLE, list.mToolTip.getVisibility());
        assertEquals("This is a demo conversation: the phone has no messages yet. Tap Stop demo to leave it.",
                list.mToolTipText.getText().toString());

        stopDemo.performClick();
        // The wait is on the progress bar rather than on an empty row list, so the rows are read
        // only once loading has finished.
        DeviceStore.waitFor(() -> list.mProgressBar.getVisibility() == View.GONE);
        assertTrue(DeviceStore.rows(list).isEmpty());
        assertEquals(View.GONE, stopDemo.getVisibility());
    }
}
