/*
 * Keeps a static in-memory map from canonical address id to address, shared by all callers and
 * guarded by the class lock. init stores the application context that every later read uses, and
 * reload queries the table into a new map. getRecipients splits a thread's id list and looks each
 * id up, reading the table on first use and once more when an id is missing.
 */
package mms;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Resolves the recipient_ids of an mms-sms thread (space-separated ids) to phone numbers through
 * the canonical-addresses table. The table is read once into memory; reload reads it again.
 */
public class RecipientResolver {
    private static final Uri CANONICAL_ADDRESSES = Uri.parse("content://mms-sms/canonical-addresses");

    /**
     * Set by init; reload queries through it, so init must run before any read.
     */
    private static Context context;
    private static Map<String, String> addresses;

    public static class RecipientId {
        public String id;
        public String address;
    }

    /**
     * Another context means another store: what was read from the last one is dropped.
     */
    public static synchronized void init(Context ctx) {
        Context appContext = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        // The same application context keeps the map already read.
        if (appContext != context) {
            addresses = null;
        }
        context = appContext;
    }

    /**
     * True until the table has been read once.
     */
    public static synchronized boolean needsReload() {
        return addresses == null;
    }

    public static synchronized void reload() {
        Map<String, String> map = new HashMap<>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(CANONICAL_ADDRESSES, new String[]{"_id", "address"}, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    map.put(cursor.getString(0), cursor.getString(1));
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // The new map replaces the old one only after the query has finished, so if the query
        // throws, the previous map stays. A null cursor leaves an empty map.
        addresses = map;
    }

    /**
     * An id not yet known reloads the table once; ids still unknown after that are left out.
     */
    public static synchronized List<RecipientId> getRecipients(String recipientIds) {
        List<RecipientId> list = new ArrayList<>();
        if (TextUtils.isEmpty(recipientIds)) {
            return list;
        }
        if (addresses == null) {
            reload();
        }
        boolean reloaded = false;
        // Example: "  3  7 " gives ids 3 and 7. If 7 is missing, the table is read again, and if 7
        // is still absent only 3 is returned. A repeated id yields a repeated entry.
        for (String id : recipientIds.trim().split("\\s+")) {
            if (!addresses.containsKey(id) && !reloaded) {
                reload();
                reloaded = true;
            }
            String address = addresses.get(id);
            if (address == null) {
                continue;
            }
            RecipientId recipient = new RecipientId();
            recipient.id = id;
            recipient.address = address;
            list.add(recipient);
        }
        return list;
    }
}
