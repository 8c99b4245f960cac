/*
 * Writes an ExtraConversationData into the store in a single collect call, because its one string,
 * one date and one flag fit together. Null fields get slot id 0 and are skipped, the date becomes
 * epoch milliseconds, and the returned id is written back to entity.id.
 */
package com.weltenix.smsshare2.smsdb.database.entities;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

import java.util.Date;

public final class ExtraConversationDataCursor extends Cursor<ExtraConversationData> {
    @Internal
    static final class ExtraConversationDataCursorFactory implements CursorFactory<ExtraConversationData> {
        @Override
        public Cursor<ExtraConversationData> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new ExtraConversationDataCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }

    private static final ExtraConversationData_.ExtraConversationDataIdGetter idGetter = ExtraConversationData_.idGetter;

    private final static int __ID_ConversationId = ExtraConversationData_.ConversationId.id;
    private final static int __ID_lastUpdateTime = ExtraConversationData_.lastUpdateTime.id;
    private final static int __ID_loadedToEnd = ExtraConversationData_.loadedToEnd.id;


    public ExtraConversationDataCursor(Transaction tx, long cursor, BoxStore boxStoreForEntities) {
        super(tx, cursor, ExtraConversationData_.instance, boxStoreForEntities);
    }

    @Override
    public long getId(ExtraConversationData entity) {
        return idGetter.getId(entity);
    }

    /**
     * Puts an object into its box.
     *
     * @return The ID of the object within its box.
     */
    @Override
    public long put(ExtraConversationData entity) {
        String ConversationId = entity.ConversationId;
        int __id2 = ConversationId != null ? __ID_ConversationId : 0;
        Date lastUpdateTime = entity.lastUpdateTime;
        int __id3 = lastUpdateTime != null ? __ID_lastUpdateTime : 0;
        // For example, a Date of 60000 ms is stored as 60000; a null date writes nothing.
        long lastUpdateTime__int = __id3 != 0 ? lastUpdateTime.getTime() : 0;
        // FIRST and COMPLETE together open and finish the record in one call. An id of 0 asks for
        // a new id, and because ConversationId is unique the store rejects a second object with an
        // equal value.
        entity.id = collect313311(cursor, entity.id, PUT_FLAG_FIRST | PUT_FLAG_COMPLETE,
                __id2, ConversationId,
                0, null, 0, null, 0, null,
                __id3, lastUpdateTime__int,
                __ID_loadedToEnd, entity.loadedToEnd ? 1 : 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        return entity.id;
    }
}
