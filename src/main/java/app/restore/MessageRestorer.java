/*
 * Writes backed-up messages into the Telephony SMS and MMS providers. restore picks the path from
 * the message's type. Both paths copy only listed columns through copy and skip a message that
 * exists already finds. The MMS path also finds or creates a thread from the recipients and
 * inserts the pdu row. It then inserts the addr and part rows under the new message's id and
 * streams attachment bytes from the AttachmentStream into each file part. The pdu row must be
 * inserted first, because the addr and part URIs are built from its id.
 */
package app.restore;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;
import android.text.TextUtils;

import document.AttachmentStream;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Writes one message of a backup into the phone's SMS or MMS store. A backed-up message is
 * {"type": 1 (SMS) or 2 (MMS), "data": its row, ...}; an MMS also has "addresses" (its addr rows),
 * "recipients" and "attachments" ({"data": the part row as JSON text, "filename": the saved
 * file}). Only the store's standard columns are copied: ids, threads and file paths belong to the
 * phone the backup came from.
 */
public class MessageRestorer {
    /**
     * copy drops any key of a backed-up row that is not listed here, so a column is restored only
     * once it is added to this list.
     */
    private static final String[] SMS_COLUMNS = {"address", "body", "date", "date_sent", "type", "read", "seen",
            "status", "subject", "service_center", "protocol", "reply_path_present", "locked", "error_code"};
    /**
     * thread_id is not listed; restoreMms puts its own value, found from the recipients on this
     * phone.
     */
    private static final String[] PDU_COLUMNS = {"date", "date_sent", "msg_box", "read", "seen", "sub", "sub_cs",
            "ct_t", "ct_l", "exp", "m_cls", "m_type", "v", "m_size", "pri", "rr", "rpt_a", "resp_st", "st", "tr_id",
            "retr_st", "retr_txt", "retr_txt_cs", "read_status", "ct_cls", "d_tm", "d_rpt", "locked", "text_only", "m_id"};
    private static final String[] PART_COLUMNS = {"seq", "ct", "name", "chset", "cd", "fn", "cid", "cl", "ctt_s",
            "ctt_t", "text"};
    private static final String[] ADDR_COLUMNS = {"address", "type", "charset"};

    /**
     * Returns false when the store already holds the message, true when it was written. Other
     * message kinds (RCS) cannot be written into the SMS store and throw.
     */
    public static boolean restore(Context context, JSONObject sms, AttachmentStream stream) throws Exception {
        // A message with no type field defaults to 1 and is restored as an SMS.
        int type = sms.optInt("type", 1);
        // A missing or non-object data field throws a JSONException here, before anything is
        // written.
        JSONObject data = sms.getJSONObject("data");
        switch (type) {
            case 1:
                return restoreSms(context, data);
            case 2:
                return restoreMms(context, sms, data, stream);
            default:
                throw new Exception("Unsupported message type " + type);
        }
    }

    /**
     * Builds the row from SMS_COLUMNS and returns false without writing when a row with the same
     * address, date, type and body is already stored.
     */
    private static boolean restoreSms(Context context, JSONObject data) {
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = copy(data, SMS_COLUMNS);
        // Restoring the same backup twice finds every SMS on the second run and inserts none.
        // Columns absent from the row are left out of the match, and if all four are absent the
        // message is always inserted.
        if (exists(resolver, Telephony.Sms.CONTENT_URI, values, "address", "date", "type", "body")) {
            return false;
        }
        resolver.insert(Telephony.Sms.CONTENT_URI, values);
        return true;
    }

    private static boolean restoreMms(Context context, JSONObject sms, JSONObject data, AttachmentStream stream) throws Exception {
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = copy(data, PDU_COLUMNS);
        // An MMS counts as a duplicate when date, msg_box and m_id match, counting only those
        // present in the row.
        if (exists(resolver, Telephony.Mms.CONTENT_URI, values, "date", "msg_box", "m_id")) {
            return false;
        }
        // Recipients come from the first source that yields any. First the comma-separated
        // "recipients" text, then the addr rows' addresses, then the top-level "address". The Set
        // drops duplicates, so "a, ,a,b" gives {a, b}.
        JSONArray addresses = sms.optJSONArray("addresses");
        Set<String> recipients = new HashSet<>();
        String list = sms.optString("recipients", null);
        if (!TextUtils.isEmpty(list)) {
            for (String r : list.split(",")) {
                if (!TextUtils.isEmpty(r.trim())) recipients.add(r.trim());
            }
        }
        if (recipients.isEmpty() && addresses != null) {
            for (int i = 0; i < addresses.length(); i++) {
                String address = addresses.getJSONObject(i).optString("address", null);
                // The insert-address-token value is kept out of the thread lookup.
                if (!TextUtils.isEmpty(address) && !"insert-address-token".equals(address)) recipients.add(address);
            }
        }
        if (recipients.isEmpty() && !TextUtils.isEmpty(sms.optString("address", null))) {
            recipients.add(sms.getString("address"));
        }
        // With no recipients from any source, the pdu row is inserted without a thread_id.
        if (!recipients.isEmpty()) {
            // getOrCreateThreadId returns the thread for this exact recipient set, creating it if
            // needed, so a restored MMS joins a conversation already on this phone.
            values.put("thread_id", Telephony.Threads.getOrCreateThreadId(context, recipients));
        }
        Uri message = resolver.insert(Telephony.Mms.CONTENT_URI, values);
        if (message == null) {
            throw new Exception("The MMS store refused the message");
        }
        // The new row's id is the last segment of the returned URI, and the addr and part URIs
        // below are built from it.
        long id = ContentUris.parseId(message);

        // Every addr row is copied, including insert-address-token ones; only the recipient set
        // above filtered them.
        if (addresses != null) {
            Uri addrUri = Uri.parse("content://mms/" + id + "/addr");
            for (int i = 0; i < addresses.length(); i++) {
                resolver.insert(addrUri, copy(addresses.getJSONObject(i), ADDR_COLUMNS));
            }
        }

        JSONArray attachments = sms.optJSONArray("attachments");
        if (attachments != null) {
            Uri partsUri = Uri.parse("content://mms/" + id + "/part");
            for (int i = 0; i < attachments.length(); i++) {
                JSONObject attachment = attachments.getJSONObject(i);
                // The "data" field holds the part row as JSON text and is parsed again. Without
                // it, the attachment object itself is read as the part row.
                JSONObject part = attachment.has("data") ? new JSONObject(attachment.getString("data")) : attachment;
                Uri partUri = resolver.insert(partsUri, copy(part, PART_COLUMNS));
                String contentType = part.optString("ct");
                // Text and SMIL parts keep their content in the copied columns (text), so only
                // other parts get file bytes. A part whose insert returned null is skipped.
                if (partUri == null || contentType.startsWith("text/") || contentType.equals("application/smil")) {
                    continue;
                }
                // The attachment's saved file is looked up by its filename. When the stream
                // returns null, the part row stays without file content.
                InputStream in = stream.openAttachment(attachment.optString("filename", null));
                if (in != null) {
                    copyStream(in, resolver.openOutputStream(partUri));
                }
            }
        }
        return true;
    }

    /**
     * Puts each listed column the row holds and that is not JSON null. Integer and Long go in as
     * long, other numbers as double, and anything else as its text. So read 1 becomes 1L, a value
     * parsed as 2.5 stays 2.5, and a boolean true becomes "true".
     */
    private static ContentValues copy(JSONObject row, String[] columns) {
        ContentValues values = new ContentValues();
        for (String column : columns) {
            if (!row.has(column) || row.isNull(column)) {
                continue;
            }
            Object value = row.opt(column);
            if (value instanceof Integer || value instanceof Long) {
                values.put(column, ((Number) value).longValue());
            } else if (value instanceof Number) {
                values.put(column, ((Number) value).doubleValue());
            } else {
                values.put(column, String.valueOf(value));
            }
        }
        return values;
    }

    /**
     * The same message is one with the same values in the given columns (those it has).
     */
    private static boolean exists(ContentResolver resolver, Uri uri, ContentValues values, String... columns) {
        // Builds "column=?" terms joined with AND, with each value bound as text. For an SMS that
        // gives address=? AND date=? AND type=? AND body=?.
        List<String> where = new ArrayList<>();
        List<String> args = new ArrayList<>();
        for (String column : columns) {
            if (values.containsKey(column) && values.get(column) != null) {
                where.add(column + "=?");
                args.add(values.getAsString(column));
            }
        }
        // With no usable column there is nothing to match on, so the message is treated as new.
        if (where.isEmpty()) {
            return false;
        }
        Cursor cursor = resolver.query(uri, new String[]{"_id"}, TextUtils.join(" AND ", where), args.toArray(new String[0]), null);
        // A null cursor from the provider is also treated as "not stored".
        if (cursor == null) {
            return false;
        }
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Copies in 8192-byte chunks until read returns -1, then closes the input and then the output
     * in finally, even when the copy fails.
     */
    private static void copyStream(InputStream in, OutputStream out) throws Exception {
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
