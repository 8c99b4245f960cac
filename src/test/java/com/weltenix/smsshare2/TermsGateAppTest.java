/*
 * Checks the first-run gate. The splash screen sends an unagreed user to DisclaimerActivity, and
 * that screen shows the terms text. Grant requests SMS and contacts read access. Only when both
 * are granted does it store agree=true and start ConversationsActivity. The test grants the
 * permissions in the shadow application before calling onRequestPermissionsResult itself, so any
 * check the callback makes sees them as granted.
 */
package com.weltenix.smsshare2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Until the terms are agreed the launcher shows them; agreeing asks the permissions, then lists. */
@RunWith(RobolectricTestRunner.class)
public class TermsGateAppTest {

    @After
    public void closeApp() {
        DeviceStore.tearDown();
    }

    @Test
    public void termsAreShownUntilAgreedAndGrantedThenTheListOpens() throws Exception {
        SplashActivity splash = DeviceStore.start(SplashActivity.class, new Intent());
        DeviceStore.waitForAppInit();
        // The next started activity is only queued once the splash screen is finishing.
        DeviceStore.waitFor(splash::isFinishing);
        assertEquals(DisclaimerActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        // Started directly, as the system would do for the splash screen's intent.
        DisclaimerActivity terms = DeviceStore.start(DisclaimerActivity.class, new Intent());
        // Compared word for word, so any change to the terms string must be made here too.
        assertEquals("SMS Share reads the SMS, MMS and contacts on this phone to show and export your conversations. "
                + "Nothing leaves the phone unless you share, save or back it up. The app is provided as is, without "
                + "warranty. Tap Grant to agree and to allow reading your messages and contacts.",
                ((android.widget.TextView) terms.findViewById(R.id.terms)).getText().toString());
        terms.findViewById(R.id.grant).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(terms).getLastRequestedPermission();
        String[] asked = {Manifest.permission.READ_SMS, Manifest.permission.READ_CONTACTS};
        // The order matters: READ_SMS comes before READ_CONTACTS.
        assertEquals(java.util.Arrays.asList(asked), java.util.Arrays.asList(request.requestedPermissions));

        shadowOf(terms.getApplication()).grantPermissions(asked);
        // Robolectric does not answer the permission request itself, so the result is delivered by
        // hand with the request code the screen used.
        terms.onRequestPermissionsResult(request.requestCode, asked,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        // The agreement is stored only after both permissions come back granted.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getBoolean("agree", false));
        assertEquals(ConversationsActivity.class.getName(),
                shadowOf(terms).getNextStartedActivity().getComponent().getClassName());
    }
}
