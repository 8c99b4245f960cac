/*
 * Checks the default-SMS-app paths. One test registers DeviceStoreProvider, gives the app the SMS
 * role through the RoleManager shadow, broadcasts an SMS_DELIVER intent carrying the PDU bytes as
 * a 3gpp "pdus" extra, and reads the inbox back through the content resolver. The other resolves a
 * SENDTO smsto intent against the manifest and starts the compose screen with it. tearDown resets
 * the shared static state after each test.
 */
package com.weltenix.smsshare2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.role.RoleManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.Telephony;

import com.weltenix.smsshare2.defaultsmsapp.ComposeSmsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** While the app holds the SMS role it stores the texts delivered to it and answers SENDTO. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DefaultSmsAppTest {

    /** 3GPP SMS-DELIVER: no SMSC, from +15551234567, GSM 7-bit, 2024-03-05 12:34:56, "Hello from the test". */
    private static final String PDU = "00040B915155214365F700004230502143650013C8329BFD0699E5EF36888E2E83E8E5391D";

    @After
    public void tearDown() {
        DeviceStore.tearDown();
    }

    @Test
    public void deliveredSmsLandsInTheInbox() {
        DeviceStore.register();
        Application app = RuntimeEnvironment.getApplication();
        RoleManager roles = app.getSystemService(RoleManager.class);
        // The role is made available and then held, so the app counts as the SMS role holder when
        // the broadcast arrives.
        shadowOf(roles).addAvailableRole(RoleManager.ROLE_SMS);
        shadowOf(roles).addHeldRole(RoleManager.ROLE_SMS);

        // setPackage restricts the broadcast to this app's receivers.
        Intent deliver = new Intent(Telephony.Sms.Intents.SMS_DELIVER_ACTION).setPackage(app.getPackageName());
        // The "pdus" extra holds one byte array per PDU, here a single one, turned from hex into
        // bytes.
        deliver.putExtra("pdus", new Object[] {hex(PDU)});
        deliver.putExtra("format", "3gpp");
        app.sendBroadcast(deliver);
        // The broadcast is delivered on the main looper, so it is idled before the inbox is
        // queried.
        shadowOf(Looper.getMainLooper()).idle();

        try (Cursor c = app.getContentResolver().query(Uri.parse("content://sms/inbox"),
                new String[] {"address", "body", "read"}, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            // The columns are joined into one string so one assertion checks all three; read 0
            // means the stored text counts as unread.
            assertEquals("+15551234567|Hello from the test|0", c.getString(0) + "|" + c.getString(1) + "|" + c.getInt(2));
        }
    }

    @Test
    public void sendToOpensComposeSms() {
        Intent sendTo = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:+15551234567"));
        // The manifest's intent filters must send SENDTO with an smsto address to
        // ComposeSmsActivity.
        assertEquals(ComposeSmsActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(sendTo, 0).activityInfo.name);
        // Started with that same intent, the screen has to stay open rather than finish at once.
        assertFalse(DeviceStore.start(ComposeSmsActivity.class, sendTo).isFinishing());
    }

    /**
     * Each pair of hex digits becomes one byte, e.g. "7F" gives 127 and "FF" wraps to -1; an odd
     * trailing digit is dropped by the halving.
     */
    private static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }
}
