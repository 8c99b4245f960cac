/*
 * Writes Conversation objects into ObjectBox. put gathers the non-null columns into one native
 * collect call and copies the returned id into the entity. It then attaches the store and saves
 * pending changes of both to-many lists in the same transaction. ConversationCursorFactory creates
 * one cursor per transaction.
 */
package com.weltenix.smsshare2.messagesweb.db;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

import java.util.Date;

public final class ConversationCursor extends Cursor<Conversation> {
    private static final Conversation_.ConversationIdGetter idGetter = Conversation_.__ID_GETTER;


    /**
     * Column ids are read from Conversation_ when this class initializes; put passes them only for
     * non-null values.
     */
    private final static int titleId = Conversation_.titleProperty.id;

    private final static int snippetId = Conversation_.snippetProperty.id;

    private final static int linkId = Conversation_.linkProperty.id;

    private final static int dateId = Conversation_.dateProperty.id;

    @Override
    public final long getId(Conversation entity) {
        return idGetter.getId(entity);
    }

    public ConversationCursor(Transaction tx, long rawCursor, BoxStore boxStore) {
        super(tx, rawCursor, Conversation_.__INSTANCE, boxStore);
    }

    @Override
    public final long put(Conversation entity) {
        String title = entity.title;
        int __id2 = title != null ? titleId : 0;
        String snippet = entity.snippet;
        int __id3 = snippet != null ? snippetId : 0;
        String link = entity.link;
        int __id4 = link != null ? linkId : 0;
        Date date = entity.date;
        int __id5 = date != null ? dateId : 0;
        // A null field goes with id 0, the same as the unused padding slots, and the date goes as
        // epoch milliseconds from getTime. For example, a null date sends id 0 and 0L. A dbId of 0
        // gets a newly assigned id.
        long id = collect313311(this.cursor, entity.dbId, 3, __id2, title, __id3, snippet, __id4, link, 0, null, __id5, __id5 != 0 ? date.getTime() : 0L, 0, 0L, 0, 0L, 0, 0, 0, 0, 0, 0, 0, 0.0f, 0, 0.0);
        entity.dbId = id;

        // Runs after dbId is set, so the relation lists applied below are bound to this store and
        // stored against the conversation's assigned id.
        attachBoxStore(entity);

        // relations
        checkApplyToManyToDb(entity.participants, Participant.class);
        checkApplyToManyToDb(entity.messages, Message.class);

        return id;
    }

    private void attachBoxStore(Conversation object) {
        object.__boxStore = this.boxStoreForEntities;
    }

    @Internal
    static final class ConversationCursorFactory implements CursorFactory<Conversation> {
        @Override
        public Cursor<Conversation> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new ConversationCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }
}
