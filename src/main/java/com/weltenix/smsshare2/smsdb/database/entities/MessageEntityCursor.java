/*
 * Writes a MessageEntity into the store. It first stores a new linked RecipientEntity if needed,
 * then sends the four leading strings in one call and the rest, plus the recipient id, date and
 * flag, in a finishing call that returns the id. Once the id is on the entity, it attaches the
 * store and applies any pending attachment list changes, which need that id.
 */
package com.weltenix.smsshare2.smsdb.database.entities;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.relation.ToOne;

import java.util.Date;

public final class MessageEntityCursor extends Cursor<MessageEntity> {
    @Internal
    static final class MessageEntityCursorFactory implements CursorFactory<MessageEntity> {
        @Override
        public Cursor<MessageEntity> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new MessageEntityCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }

    private static final MessageEntity_.MessageEntityIdGetter idGetter = MessageEntity_.idGetter;

    private final static int __ID_conversationId = MessageEntity_.conversationId.id;
    private final static int __ID_id = MessageEntity_.id.id;
    private final static int __ID_text = MessageEntity_.text.id;
    private final static int __ID_subject = MessageEntity_.subject.id;
    private final static int __ID_link = MessageEntity_.link.id;
    private final static int __ID_data = MessageEntity_.data.id;
    private final static int __ID_date = MessageEntity_.date.id;
    private final static int __ID_isOut = MessageEntity_.isOut.id;
    private final static int __ID_number = MessageEntity_.number.id;
    private final static int __ID_recipientId = MessageEntity_.recipientId.id;


    public MessageEntityCursor(Transaction tx, long cursor, BoxStore boxStoreForEntities) {
        super(tx, cursor, MessageEntity_.instance, boxStoreForEntities);
    }

    @Override
    public long getId(MessageEntity entity) {
        return idGetter.getId(entity);
    }

    /**
     * Puts an object into its box.
     *
     * @return The ID of the object within its box.
     */
    @Override
    public long put(MessageEntity entity) {
        ToOne<RecipientEntity> recipient = entity.recipient;
        // A recipient with no id yet is put first through a RecipientEntity cursor, closed in
        // finally, so getTargetId below gives its real id.
        if (recipient != null && recipient.internalRequiresPutTarget()) {
            Cursor<RecipientEntity> targetCursor = getRelationTargetCursor(RecipientEntity.class);
            try {
                recipient.internalPutTarget(targetCursor);
            } finally {
                targetCursor.close();
            }
        }
        String conversationId = entity.conversationId;
        // Null fields get slot id 0 and are skipped by the collect calls.
        int __id1 = conversationId != null ? __ID_conversationId : 0;
        String id = entity.id;
        int __id2 = id != null ? __ID_id : 0;
        String text = entity.text;
        int __id3 = text != null ? __ID_text : 0;
        String subject = entity.subject;
        int __id4 = subject != null ? __ID_subject : 0;

        // PUT_FLAG_FIRST starts the record that the next call completes.
        collect400000(cursor, 0, PUT_FLAG_FIRST,
                __id1, conversationId,
                __id2, id,
                __id3, text,
                __id4, subject);
        String link = entity.link;
        int __id5 = link != null ? __ID_link : 0;
        String data = entity.data;
        int __id6 = data != null ? __ID_data : 0;
        String number = entity.number;
        int __id7 = number != null ? __ID_number : 0;
        Date date = entity.date;
        int __id8 = date != null ? __ID_date : 0;
        // Epoch milliseconds; a null date writes nothing.
        long date__int = __id8 != 0 ? date.getTime() : 0;
        // A dbId of 0 receives a new id, which is written back to the entity; isOut is stored as 1
        // or 0.
        long dbId = entity.dbId = collect313311(cursor, entity.dbId, PUT_FLAG_COMPLETE,
                __id5, link,
                __id6, data,
                __id7, number,
                0, null,
                __ID_recipientId, entity.recipient.getTargetId(), __id8, date__int,
                __ID_isOut, entity.isOut ? 1 : 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        // Gives the entity's relations access to the store.
        attachBoxStore(entity);
        // Must follow the put: attachments added to or removed from the list are saved with their
        // message link pointing at this dbId.
        checkApplyToManyToDb(entity.attachments, AttachmentEntity.class);
        return dbId;
    }

    private void attachBoxStore(MessageEntity entity) {
        entity.__boxStore = boxStoreForEntities;
    }
}
