/*
 * Rebuilds a received SMS from the parts in an SMS_DELIVER broadcast and inserts a single inbox
 * row for it.
 */
package sms;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

/**
 * SMS_DELIVER receiver of the default SMS app. While this app is the default (during a restore)
 * the system hands incoming messages only to it, and it must store them itself: each message,
 * its parts joined, goes into the inbox.
 */
public class SmsBaseReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action is ignored, so a row is written only for a delivery broadcast.
        if (!Telephony.Sms.Intents.SMS_DELIVER_ACTION.equals(intent.getAction())) {
            return;
        }
        SmsMessage[] parts = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        if (parts == null || parts.length == 0) {
            return;
        }
        // Parts are joined in array order; the address, the sent time and the service center are
        // taken from the first part only.
        StringBuilder body = new StringBuilder();
        for (SmsMessage part : parts) {
            body.append(part.getDisplayMessageBody());
        }
        SmsMessage first = parts[0];
        ContentValues values = new ContentValues();
        values.put(Telephony.Sms.ADDRESS, first.getDisplayOriginatingAddress());
        values.put(Telephony.Sms.BODY, body.toString());
        // DATE is the time of receipt on this device, while DATE_SENT is the sender-side timestamp
        // carried by the first part.
        values.put(Telephony.Sms.DATE, System.currentTimeMillis());
        values.put(Telephony.Sms.DATE_SENT, first.getTimestampMillis());
        // The row is stored as unread and unseen, as a newly arrived message would be.
        values.put(Telephony.Sms.READ, 0);
        values.put(Telephony.Sms.SEEN, 0);
        values.put(Telephony.Sms.SERVICE_CENTER, first.getServiceCenterAddress());
        context.getContentResolver().insert(Telephony.Sms.Inbox.CONTENT_URI, values);
    }
}
