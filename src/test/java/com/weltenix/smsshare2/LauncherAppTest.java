package com.weltenix.smsshare2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J1+J2: the launcher screen leads, once the terms are agreed, to the phone's conversations. */
@RunWith(RobolectricTestRunner.class)
public class LauncherAppTest {

    @After
    public void closeApp() {
        DeviceStore.tearDown();
    }

    @Test
    public void launcherListsThePhonesConversationsWithNamesAndCounts() throws Exception {
        DeviceStore.register();
        DeviceStore.grantAndAgree();
        DeviceStore.addContact("Ann", "5550101");
        DeviceStore.addContact("Bob", "5550102");
        long now = System.currentTimeMillis();
        DeviceStore.addSms("5550101", "hi Ann", now - 3 * DeviceStore.DAY, 2);
        DeviceStore.addSms("5550101", "hi", now - 2 * DeviceStore.DAY, 1);
        DeviceStore.addSms("5550101", "see you", now - DeviceStore.DAY, 1);
        DeviceStore.addSms("5550102", "call me", now - 5 * DeviceStore.DAY, 1);
        DeviceStore.addSms("5550102", "ok", now - 4 * DeviceStore.DAY, 2);

        SplashActivity splash = DeviceStore.start(SplashActivity.class, null);
        DeviceStore.waitForAppInit();
        DeviceStore.waitFor(splash::isFinishing);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ConversationsActivity.class.getName(), next.getComponent().getClassName());

        ConversationsActivity list = DeviceStore.start(ConversationsActivity.class, next);
        DeviceStore.waitFor(() -> DeviceStore.rows(list).size() == 2);
        // newest first
        assertEquals(Arrays.asList("Ann (3)", "Bob (2)"), DeviceStore.rows(list));
    }
}
