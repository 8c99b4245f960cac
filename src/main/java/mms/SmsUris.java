/*
 * Two static getters return fixed content URIs as strings; nothing is checked against the device.
 */
package mms;

/**
 * Vendor RCS provider tables that some devices keep beside the SMS/MMS store: chat messages and
 * file transfers (media), both keyed by thread_id. Devices without them answer no rows.
 */
public class SmsUris {

    public static String rcsMediaUri() {
        return "content://im/ft";
    }

    public static String rcsMessagesUri() {
        return "content://im/chat";
    }
}
