/*
 * Writes Message objects into ObjectBox through one native collect call and copies the returned id
 * into the entity. Message has no relations, so put neither attaches the store nor applies lists.
 * MessageCursorFactory creates one cursor per transaction.
 */
package com.weltenix.smsshare2.messagesweb.db;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

import java.util.Date;

public final class MessageCursor extends Cursor<Message> {
    private static final Message_.MessageIdGetter idGetter = Message_.__ID_GETTER;


    private final static int bodyId = Message_.bodyProperty.id;

    private final static int dateId = Message_.dateProperty.id;

    private final static int readId = Message_.readProperty.id;

    private final static int isOutId = Message_.isOutProperty.id;

    private final static int phoneId = Message_.phoneProperty.id;

    @Override
    public final long getId(Message entity) {
        return idGetter.getId(entity);
    }

    public MessageCursor(Transaction tx, long rawCursor, BoxStore boxStore) {
        super(tx, rawCursor, Message_.__INSTANCE, boxStore);
    }

    @Override
    public final long put(Message entity) {
        String body = entity.body;
        int __id2 = body != null ? bodyId : 0;
        String phone = entity.phone;
        int __id6 = phone != null ? phoneId : 0;
        Date date = entity.date;
        int __id3 = date != null ? dateId : 0;
        // Strings and the date go only when non-null, and with id 0 otherwise. Both booleans
        // always go with their ids as 1L or 0L, so false is stored as 0 and not left out. For
        // example, null phone with read true sends phone id 0 and readId with 1L.
        long id = collect313311(this.cursor, entity.id, 3, __id2, body, __id6, phone, 0, null, 0, null, __id3, __id3 != 0 ? date.getTime() : 0L, readId, entity.read ? 1L : 0L, isOutId, entity.isOut ? 1L : 0L, 0, 0, 0, 0, 0, 0, 0, 0.0f, 0, 0.0);
        entity.id = id;
        return id;
    }

    @Internal
    static final class MessageCursorFactory implements CursorFactory<Message> {
        @Override
        public Cursor<Message> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new MessageCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }
}
