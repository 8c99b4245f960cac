/*
 * Stand-in for the phone's own message and contact stores (the system Telephony provider behind
 * the authorities "sms", "mms", "mms-sms" and the Contacts provider "com.android.contacts"), which
 * Robolectric does not have. It keeps what is inserted in an in-memory SQLite database and answers
 * the URIs, selections and columns that SMSMMSFetcher, the restore code and the contact lookups
 * use. It holds no data of its own: the start harness and the tests fill it. Register one instance
 * for all four authorities (AUTHORITIES, a ProviderInfo authority list).
 */
package com.weltenix.devicestub;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Every call resolves the URI through MATCHER to a code, then to a table or the conversations view
 * in one in-memory SQLite database built in onCreate, which must run first because helper is null
 * until then. Queries put the URI's own id condition ahead of the caller's selection. An SMS
 * insert without a thread_id and the threadID query both use getOrCreateThreadId, which reuses
 * canonical_addresses rows that PhoneNumberUtils.compare finds equal. update and delete go through
 * target and whereArgs, and openFile gives a part a file the first time it is opened for writing.
 */
public class DeviceStoreProvider extends ContentProvider {

    public static final String AUTHORITIES = "sms;mms;mms-sms;com.android.contacts";

    private static final String CONTACTS = "com.android.contacts";
    private static final String MIME_NAME = "vnd.android.cursor.item/name";
    private static final String MIME_PHONE = "vnd.android.cursor.item/phone_v2";
    private static final String MIME_PHOTO = "vnd.android.cursor.item/photo";

    private static final int SMS = 1, SMS_ID = 2, SMS_CONVERSATION = 3, SMS_INBOX = 4, SMS_SENT = 5,
            SMS_DRAFT = 6, SMS_OUTBOX = 7;
    private static final int MMS = 10, MMS_ID = 11, MMS_ADDR = 12, MMS_MSG_PART = 13, MMS_PART = 14,
            MMS_PART_ID = 15;
    private static final int THREADS = 20, THREAD_MESSAGES = 21, CANONICAL_ADDRESSES = 22,
            CANONICAL_ADDRESS = 23, THREAD_ID = 24;
    private static final int RAW_CONTACTS = 30, DATA = 31, PHONE_LOOKUP = 32, CONTACT_PHOTO = 33,
            CONTACT = 34;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI("sms", null, SMS);
        MATCHER.addURI("sms", "#", SMS_ID);
        MATCHER.addURI("sms", "conversations/#", SMS_CONVERSATION);
        MATCHER.addURI("sms", "inbox", SMS_INBOX);
        MATCHER.addURI("sms", "sent", SMS_SENT);
        MATCHER.addURI("sms", "draft", SMS_DRAFT);
        MATCHER.addURI("sms", "outbox", SMS_OUTBOX);
        MATCHER.addURI("mms", null, MMS);
        MATCHER.addURI("mms", "#", MMS_ID);
        MATCHER.addURI("mms", "#/addr", MMS_ADDR);
        MATCHER.addURI("mms", "#/part", MMS_MSG_PART);
        MATCHER.addURI("mms", "part", MMS_PART);
        MATCHER.addURI("mms", "part/#", MMS_PART_ID);
        MATCHER.addURI("mms-sms", "conversations", THREADS);
        MATCHER.addURI("mms-sms", "conversations/#", THREAD_MESSAGES);
        MATCHER.addURI("mms-sms", "canonical-addresses", CANONICAL_ADDRESSES);
        MATCHER.addURI("mms-sms", "canonical-address/#", CANONICAL_ADDRESS);
        MATCHER.addURI("mms-sms", "threadID", THREAD_ID);
        MATCHER.addURI(CONTACTS, "raw_contacts", RAW_CONTACTS);
        MATCHER.addURI(CONTACTS, "data", DATA);
        MATCHER.addURI(CONTACTS, "phone_lookup/*", PHONE_LOOKUP);
        MATCHER.addURI(CONTACTS, "contacts/#/photo", CONTACT_PHOTO);
        MATCHER.addURI(CONTACTS, "contacts/#", CONTACT);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // null name: an in-memory database that lives as long as this provider
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE canonical_addresses (_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT)");
                db.execSQL("CREATE TABLE threads (_id INTEGER PRIMARY KEY AUTOINCREMENT, recipient_ids TEXT, read INTEGER DEFAULT 1, type INTEGER DEFAULT 0, error INTEGER DEFAULT 0, archived INTEGER DEFAULT 0)");
                db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, address TEXT, person INTEGER, date INTEGER, date_sent INTEGER DEFAULT 0, protocol INTEGER, read INTEGER DEFAULT 0, status INTEGER DEFAULT -1, type INTEGER, reply_path_present INTEGER, subject TEXT, body TEXT, service_center TEXT, locked INTEGER DEFAULT 0, error_code INTEGER DEFAULT 0, seen INTEGER DEFAULT 0, sub_id INTEGER DEFAULT -1, creator TEXT)");
                db.execSQL("CREATE TABLE pdu (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, date INTEGER, date_sent INTEGER DEFAULT 0, msg_box INTEGER, read INTEGER DEFAULT 0, m_id TEXT, sub TEXT, sub_cs INTEGER, ct_t TEXT, ct_l TEXT, exp INTEGER, m_cls TEXT, m_type INTEGER, v INTEGER, m_size INTEGER, pri INTEGER, rr INTEGER, rpt_a INTEGER, resp_st INTEGER, st INTEGER, tr_id TEXT, retr_st INTEGER, retr_txt TEXT, retr_txt_cs INTEGER, read_status INTEGER, ct_cls INTEGER, resp_txt TEXT, d_tm INTEGER, d_rpt INTEGER, locked INTEGER DEFAULT 0, seen INTEGER DEFAULT 0, sub_id INTEGER DEFAULT -1, creator TEXT, text_only INTEGER DEFAULT 0)");
                db.execSQL("CREATE TABLE part (_id INTEGER PRIMARY KEY AUTOINCREMENT, mid INTEGER, seq INTEGER DEFAULT 0, ct TEXT, name TEXT, chset INTEGER, cd TEXT, fn TEXT, cid TEXT, cl TEXT, ctt_s INTEGER, ctt_t TEXT, _data TEXT, text TEXT)");
                db.execSQL("CREATE TABLE addr (_id INTEGER PRIMARY KEY AUTOINCREMENT, msg_id INTEGER, contact_id INTEGER, address TEXT, type INTEGER, charset INTEGER)");
                db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT, account_type TEXT)");
                db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, mimetype TEXT, data1 TEXT, data2 TEXT, data3 TEXT, data15 BLOB)");
                // what content://mms-sms/conversations answers: one row per thread, counted and
                // dated over its SMS and MMS (MMS dates are seconds)
                db.execSQL("CREATE VIEW conversations AS SELECT t._id AS _id, t.recipient_ids AS recipient_ids,"
                        + " t.read AS read, t.type AS type, t.error AS error, t.archived AS archived,"
                        + " (SELECT COUNT(*) FROM sms s WHERE s.thread_id = t._id)"
                        + " + (SELECT COUNT(*) FROM pdu p WHERE p.thread_id = t._id) AS message_count,"
                        + " MAX(IFNULL((SELECT MAX(s.date) FROM sms s WHERE s.thread_id = t._id), 0),"
                        + " IFNULL((SELECT MAX(p.date) * 1000 FROM pdu p WHERE p.thread_id = t._id), 0)) AS date,"
                        + " CASE WHEN IFNULL((SELECT MAX(s.date) FROM sms s WHERE s.thread_id = t._id), 0)"
                        + " >= IFNULL((SELECT MAX(p.date) * 1000 FROM pdu p WHERE p.thread_id = t._id), 0)"
                        + " THEN (SELECT s.body FROM sms s WHERE s.thread_id = t._id ORDER BY s.date DESC LIMIT 1)"
                        + " ELSE (SELECT p.sub FROM pdu p WHERE p.thread_id = t._id ORDER BY p.date DESC LIMIT 1) END AS snippet,"
                        + " 0 AS snippet_cs, 0 AS has_attachment"
                        + " FROM threads t");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    // --- queries

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = helper.getWritableDatabase();
        switch (MATCHER.match(uri)) {
            case SMS:
                return query(db, "sms", projection, selection, selectionArgs, sortOrder);
            case SMS_INBOX:
            case SMS_SENT:
            case SMS_DRAFT:
            case SMS_OUTBOX:
                return queryWhere(db, "sms", projection, "type=?", String.valueOf(smsType(uri)), selection, selectionArgs, sortOrder);
            case SMS_ID:
                return queryWhere(db, "sms", projection, "_id=?", uri.getLastPathSegment(), selection, selectionArgs, sortOrder);
            case SMS_CONVERSATION:
                return queryWhere(db, "sms", projection, "thread_id=?", uri.getLastPathSegment(), selection, selectionArgs, sortOrder);
            case MMS:
                return query(db, "pdu", projection, selection, selectionArgs, sortOrder);
            case MMS_ID:
                return queryWhere(db, "pdu", projection, "_id=?", uri.getLastPathSegment(), selection, selectionArgs, sortOrder);
            case MMS_ADDR:
                return queryWhere(db, "addr", projection, "msg_id=?", uri.getPathSegments().get(0), selection, selectionArgs, sortOrder);
            case MMS_MSG_PART:
                return queryWhere(db, "part", projection, "mid=?", uri.getPathSegments().get(0), selection, selectionArgs, sortOrder);
            case MMS_PART:
                return query(db, "part", projection, selection, selectionArgs, sortOrder);
            case MMS_PART_ID:
                return queryWhere(db, "part", projection, "_id=?", uri.getLastPathSegment(), selection, selectionArgs, sortOrder);
            case THREADS:
                return query(db, "conversations", projection, selection, selectionArgs, sortOrder);
            case THREAD_MESSAGES:
                return queryWhere(db, "(SELECT _id, thread_id, date, body, type, read, address, 'sms' AS transport_type FROM sms"
                                + " UNION ALL SELECT _id, thread_id, date, sub AS body, msg_box AS type, read, NULL AS address, 'mms' AS transport_type FROM pdu)",
                        projection, "thread_id=?", uri.getLastPathSegment(), selection, selectionArgs, sortOrder);
            case CANONICAL_ADDRESSES:
                return query(db, "canonical_addresses", projection, selection, selectionArgs, sortOrder);
            case CANONICAL_ADDRESS:
                return queryWhere(db, "canonical_addresses", projection, "_id=?", uri.getLastPathSegment(), selection, selectionArgs, sortOrder);
            case THREAD_ID: {
                MatrixCursor cursor = new MatrixCursor(new String[]{"_id"});
                cursor.addRow(new Object[]{getOrCreateThreadId(db, uri.getQueryParameters("recipient"))});
                return cursor;
            }
            case RAW_CONTACTS:
                return query(db, "raw_contacts", projection, selection, selectionArgs, sortOrder);
            case DATA:
                return query(db, "data", projection, selection, selectionArgs, sortOrder);
            case PHONE_LOOKUP:
                return phoneLookup(db, uri.getLastPathSegment(), projection);
            case CONTACT:
                // The number is taken as a raw_contacts _id, and CONTACT_PHOTO does the same; in
                // the Contacts provider, contacts and raw contacts have ids of their own, so a
                // real contact id need not match.
                return contact(db, Long.parseLong(uri.getLastPathSegment()), projection);
            case CONTACT_PHOTO:
                return query(db, "data", projection, "raw_contact_id=? AND mimetype=?",
                        new String[]{uri.getPathSegments().get(1), MIME_PHOTO}, sortOrder);
            default:
                // like a missing provider table: no cursor
                return null;
        }
    }

    private Cursor query(SQLiteDatabase db, String table, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(table);
        return builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
    }

    /**
     * The URI's own condition (one parameter) comes first, then the caller's selection.
     */
    private Cursor queryWhere(SQLiteDatabase db, String table, String[] projection, String condition, String value,
                              String selection, String[] selectionArgs, String sortOrder) {
        String where = TextUtils.isEmpty(selection) ? condition : condition + " AND (" + selection + ")";
        return query(db, table, projection, where, prepend(value, selectionArgs), sortOrder);
    }

    private static String[] prepend(String value, String[] args) {
        List<String> list = new ArrayList<>();
        list.add(value);
        if (args != null) {
            list.addAll(Arrays.asList(args));
        }
        return list.toArray(new String[0]);
    }

    /**
     * Contacts whose phone matches the number the way the phone app compares numbers.
     */
    private Cursor phoneLookup(SQLiteDatabase db, String number, String[] projection) {
        // Only _id, contact_id, display_name, number and lookup get values here; any other
        // requested column, such as photo_uri or type, comes back null, where the Contacts
        // provider reads it from the contact's rows.
        String[] columns = projection != null ? projection : new String[]{"_id", "display_name", "number"};
        MatrixCursor result = new MatrixCursor(columns);
        Set<Long> seen = new HashSet<>();
        Cursor phones = db.query("data", new String[]{"raw_contact_id", "data1"}, "mimetype=?", new String[]{MIME_PHONE}, null, null, "_id");
        try {
            while (phones.moveToNext()) {
                long contactId = phones.getLong(0);
                String phone = phones.getString(1);
                if (phone == null || !PhoneNumberUtils.compare(number, phone) || !seen.add(contactId)) {
                    continue;
                }
                Object[] row = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    row[i] = contactColumn(db, contactId, columns[i], phone);
                }
                result.addRow(row);
            }
        } finally {
            phones.close();
        }
        return result;
    }

    private Cursor contact(SQLiteDatabase db, long contactId, String[] projection) {
        String[] columns = projection != null ? projection : new String[]{"_id", "display_name"};
        MatrixCursor result = new MatrixCursor(columns);
        if (contactExists(db, contactId)) {
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                row[i] = contactColumn(db, contactId, columns[i], null);
            }
            result.addRow(row);
        }
        return result;
    }

    private static boolean contactExists(SQLiteDatabase db, long contactId) {
        return DatabaseUtils.queryNumEntries(db, "raw_contacts", "_id=?", new String[]{String.valueOf(contactId)}) > 0;
    }

    private Object contactColumn(SQLiteDatabase db, long contactId, String column, String number) {
        switch (column) {
            case "_id":
            case "contact_id":
                return contactId;
            case "display_name":
                return dataValue(db, contactId, MIME_NAME);
            case "number":
                return number;
            // The lookup key here is just the id as text; the Contacts provider's lookup keys are
            // other strings, so such a key works only against this stub.
            case "lookup":
                return String.valueOf(contactId);
            default:
                return null;
        }
    }

    private String dataValue(SQLiteDatabase db, long rawContactId, String mimeType) {
        Cursor c = db.query("data", new String[]{"data1"}, "raw_contact_id=? AND mimetype=?",
                new String[]{String.valueOf(rawContactId), mimeType}, null, null, "_id", "1");
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    // --- inserts

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues v = values == null ? new ContentValues() : new ContentValues(values);
        String table;
        switch (MATCHER.match(uri)) {
            case SMS:
            case SMS_INBOX:
            case SMS_SENT:
            case SMS_DRAFT:
            case SMS_OUTBOX:
                table = "sms";
                if (MATCHER.match(uri) != SMS) {
                    v.put("type", smsType(uri));
                }
                // like the phone: a message without a thread joins the thread of its address
                if (!v.containsKey("thread_id") && v.getAsString("address") != null) {
                    v.put("thread_id", getOrCreateThreadId(db, Collections.singletonList(v.getAsString("address"))));
                }
                break;
            case MMS:
                table = "pdu";
                break;
            case MMS_ADDR:
                table = "addr";
                v.put("msg_id", uri.getPathSegments().get(0));
                break;
            case MMS_MSG_PART:
                table = "part";
                v.put("mid", uri.getPathSegments().get(0));
                break;
            case MMS_PART:
                table = "part";
                break;
            case CANONICAL_ADDRESSES:
                table = "canonical_addresses";
                break;
            case RAW_CONTACTS:
                table = "raw_contacts";
                break;
            case DATA:
                table = "data";
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // A value for a column the table lacks adds that column and is stored; the Telephony
        // provider's tables have fixed columns, so there such a value makes the insert fail.
        addMissingColumns(db, table, v);
        long id = db.insert(table, "_id", v);
        if (id < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        // like the phone: a part inserted under its message answers content://mms/part/<id>
        if (MATCHER.match(uri) == MMS_MSG_PART) {
            return ContentUris.withAppendedId(Uri.parse("content://mms/part"), id);
        }
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        String[] target = target(uri, selection, selectionArgs);
        addMissingColumns(db, target[0], values);
        // Only insert sends a change notification here; update and delete send none, whereas the
        // Telephony provider notifies observers of these too.
        return db.update(target[0], values, target[1], whereArgs(uri, selectionArgs));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        String[] target = target(uri, selection, selectionArgs);
        return db.delete(target[0], target[1], whereArgs(uri, selectionArgs));
    }

    /**
     * Table and where clause of an update or delete.
     */
    private String[] target(Uri uri, String selection, String[] selectionArgs) {
        String table;
        String condition = null;
        switch (MATCHER.match(uri)) {
            case SMS:
                table = "sms";
                break;
            case SMS_ID:
                table = "sms";
                condition = "_id=?";
                break;
            case SMS_CONVERSATION:
                table = "sms";
                condition = "thread_id=?";
                break;
            case MMS:
                table = "pdu";
                break;
            case MMS_ID:
                table = "pdu";
                condition = "_id=?";
                break;
            case MMS_PART:
                table = "part";
                break;
            case MMS_PART_ID:
                table = "part";
                condition = "_id=?";
                break;
            case RAW_CONTACTS:
                table = "raw_contacts";
                break;
            case DATA:
                table = "data";
                break;
            // Thread URIs under mms-sms, such as conversations/#, reach this default and throw,
            // whereas the Telephony provider deletes the thread's messages for them.
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        String where = condition == null ? selection
                : TextUtils.isEmpty(selection) ? condition : condition + " AND (" + selection + ")";
        return new String[]{table, where};
    }

    private String[] whereArgs(Uri uri, String[] selectionArgs) {
        int match = MATCHER.match(uri);
        if (match == SMS_ID || match == SMS_CONVERSATION || match == MMS_ID || match == MMS_PART_ID) {
            return prepend(uri.getLastPathSegment(), selectionArgs);
        }
        return selectionArgs;
    }

    /**
     * The phone's tables have more columns than listed above; a value for one not yet known adds
     * it, so whatever is inserted is kept and read back.
     */
    private void addMissingColumns(SQLiteDatabase db, String table, ContentValues values) {
        if (values == null) {
            return;
        }
        Set<String> columns = new HashSet<>();
        Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null);
        try {
            while (c.moveToNext()) {
                columns.add(c.getString(c.getColumnIndexOrThrow("name")));
            }
        } finally {
            c.close();
        }
        for (String key : values.keySet()) {
            if (!columns.contains(key)) {
                if (!key.matches("[A-Za-z_][A-Za-z0-9_]*")) {
                    throw new IllegalArgumentException("Bad column name " + key);
                }
                db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + key);
            }
        }
    }

    /**
     * One thread per set of addresses; addresses are kept once each in canonical_addresses.
     */
    private long getOrCreateThreadId(SQLiteDatabase db, List<String> recipients) {
        TreeSet<Long> ids = new TreeSet<>();
        for (String address : recipients) {
            ids.add(getOrCreateAddressId(db, address));
        }
        String recipientIds = TextUtils.join(" ", ids);
        Cursor c = db.query("threads", new String[]{"_id"}, "recipient_ids=?", new String[]{recipientIds}, null, null, null);
        try {
            if (c.moveToFirst()) {
                return c.getLong(0);
            }
        } finally {
            c.close();
        }
        ContentValues v = new ContentValues();
        v.put("recipient_ids", recipientIds);
        return db.insert("threads", null, v);
    }

    private long getOrCreateAddressId(SQLiteDatabase db, String address) {
        Cursor c = db.query("canonical_addresses", new String[]{"_id", "address"}, null, null, null, null, "_id");
        try {
            while (c.moveToNext()) {
                String known = c.getString(1);
                if (address.equals(known) || PhoneNumberUtils.compare(address, known)) {
                    return c.getLong(0);
                }
            }
        } finally {
            c.close();
        }
        ContentValues v = new ContentValues();
        v.put("address", address);
        return db.insert("canonical_addresses", null, v);
    }

    private static int smsType(Uri uri) {
        switch (MATCHER.match(uri)) {
            case SMS_INBOX:
                return 1;
            case SMS_SENT:
                return 2;
            case SMS_DRAFT:
                return 3;
            case SMS_OUTBOX:
                return 4;
            default:
                return 0;
        }
    }

    // --- MMS part files

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (MATCHER.match(uri) != MMS_PART_ID) {
            throw new FileNotFoundException(uri.toString());
        }
        Cursor c = helper.getReadableDatabase().query("part", new String[]{"_data"}, "_id=?",
                new String[]{uri.getLastPathSegment()}, null, null, null);
        try {
            if (!c.moveToFirst() || (c.isNull(0) && !mode.contains("w"))) {
                throw new FileNotFoundException(uri.toString());
            }
            File file = c.isNull(0) ? null : new File(c.getString(0));
            // like the phone: a part opened for writing gets its file in the provider's own folder
            if (file == null) {
                file = new File(getContext().getDir("parts", 0), "PART_" + uri.getLastPathSegment());
                ContentValues v = new ContentValues();
                v.put("_data", file.getPath());
                helper.getWritableDatabase().update("part", v, "_id=?", new String[]{uri.getLastPathSegment()});
            }
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        } finally {
            c.close();
        }
    }

    @Override
    public String getType(Uri uri) {
        // Only a part URI has a type here, taken from its ct column; every other URI answers null,
        // where the Telephony provider gives a MIME type.
        if (MATCHER.match(uri) == MMS_PART_ID) {
            Cursor c = helper.getReadableDatabase().query("part", new String[]{"ct"}, "_id=?",
                    new String[]{uri.getLastPathSegment()}, null, null, null);
            try {
                return c.moveToFirst() ? c.getString(0) : null;
            } finally {
                c.close();
            }
        }
        return null;
    }
}
