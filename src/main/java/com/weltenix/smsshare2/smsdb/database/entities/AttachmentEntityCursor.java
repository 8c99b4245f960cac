/*
 * Writes an AttachmentEntity into the store inside a transaction, placing each field in a slot
 * keyed by the property ids from AttachmentEntity_. put first stores a new linked MessageEntity if
 * needed. It then sends the strings in one call and the link id, date and flag in a second call
 * that finishes the record and returns its id. The id and the store are written back onto the
 * entity afterwards, and the factory is how AttachmentEntity_ hands out instances of this cursor.
 */
package com.weltenix.smsshare2.smsdb.database.entities;

import android.net.Uri;
import android.os.Bundle;

import com.weltenix.smsshare2.smsdb.database.converters.BundleConverter;
import com.weltenix.smsshare2.smsdb.database.converters.UriConverter;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.relation.ToOne;

import java.util.Date;

public final class AttachmentEntityCursor extends Cursor<AttachmentEntity> {
    @Internal
    static final class AttachmentEntityCursorFactory implements CursorFactory<AttachmentEntity> {
        @Override
        public Cursor<AttachmentEntity> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new AttachmentEntityCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }

    private static final AttachmentEntity_.AttachmentEntityIdGetter idGetter = AttachmentEntity_.idGetter;

    private final static int __ID_fileName = AttachmentEntity_.fileName.id;
    private final static int __ID_contentType = AttachmentEntity_.contentType.id;
    private final static int __ID_uri = AttachmentEntity_.uri.id;
    private final static int __ID_data = AttachmentEntity_.data.id;
    private final static int __ID_creationDate = AttachmentEntity_.creationDate.id;
    private final static int __ID_exact = AttachmentEntity_.exact.id;
    private final static int __ID_messageId = AttachmentEntity_.messageId.id;

    private final UriConverter uriConverter = new UriConverter();

    private final BundleConverter bundleConverter = new BundleConverter();

    public AttachmentEntityCursor(Transaction tx, long cursor, BoxStore boxStoreForEntities) {
        super(tx, cursor, AttachmentEntity_.instance, boxStoreForEntities);
    }

    @Override
    public long getId(AttachmentEntity entity) {
        return idGetter.getId(entity);
    }

    /**
     * Puts an object into its box.
     *
     * @return The ID of the object within its box.
     */
    @Override
    public long put(AttachmentEntity entity) {
        ToOne<MessageEntity> message = entity.message;
        // A linked message that has no id yet is put first, through a MessageEntity cursor in the
        // same transaction, so getTargetId below has its id; the target cursor is closed even if
        // that put throws.
        if (message != null && message.internalRequiresPutTarget()) {
            Cursor<MessageEntity> targetCursor = getRelationTargetCursor(MessageEntity.class);
            try {
                message.internalPutTarget(targetCursor);
            } finally {
                targetCursor.close();
            }
        }
        String fileName = entity.fileName;
        // A slot id of 0 tells the collect calls to skip the value, so a null field is simply not
        // written; every field below follows the same pattern.
        int __id1 = fileName != null ? __ID_fileName : 0;
        String contentType = entity.contentType;
        int __id2 = contentType != null ? __ID_contentType : 0;
        Uri uri = entity.uri;
        int __id3 = uri != null ? __ID_uri : 0;
        // Converters run only for non-null values, turning the Uri and Bundle into Strings.
        String uri__str = __id3 != 0 ? uriConverter.convertToDatabaseValue(uri) : null;
        Bundle data = entity.data;
        int __id4 = data != null ? __ID_data : 0;
        String data__str = __id4 != 0 ? bundleConverter.convertToDatabaseValue(data) : null;

        // PUT_FLAG_FIRST opens the record; the remaining values follow in the call that carries
        // PUT_FLAG_COMPLETE.
        collect400000(cursor, 0, PUT_FLAG_FIRST,
                __id1, fileName,
                __id2, contentType,
                __id3, uri__str,
                __id4, data__str);
        Date creationDate = entity.creationDate;
        int __id5 = creationDate != null ? __ID_creationDate : 0;
        // Dates are kept as epoch milliseconds, so a Date of 1500 ms is written as 1500.
        long creationDate__int = __id5 != 0 ? creationDate.getTime() : 0;
        // The returned id is assigned to entity.dbId, so an entity put with dbId 0 receives its
        // new id here; the flag goes in as 1 or 0.
        long dbId = entity.dbId = collect313311(cursor, entity.dbId, PUT_FLAG_COMPLETE,
                0, null, 0, null, 0, null, 0, null,
                __ID_messageId, entity.message.getTargetId(),
                __id5, creationDate__int,
                __ID_exact, entity.exact ? 1 : 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0);
        // Attached after the put so the entity's relation can load its target later.
        attachBoxStore(entity);
        return dbId;
    }

    private void attachBoxStore(AttachmentEntity entity) {
        entity.__boxStore = boxStoreForEntities;
    }
}
