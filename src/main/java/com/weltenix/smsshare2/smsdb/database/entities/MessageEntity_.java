/*
 * Describes MessageEntity for the store: its eleven properties with positions and ids, the id
 * getter, cursor factory, names and two relations. recipientRelation maps the recipient field to
 * the recipientId property. attachmentsRelation is the reverse side of AttachmentEntity.message,
 * so the attachments list comes from attachments whose messageId holds this message's dbId. Static
 * fields initialise in text order, so instance precedes everything that uses it.
 */
package com.weltenix.smsshare2.smsdb.database.entities;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;
import io.objectbox.internal.ToManyGetter;
import io.objectbox.internal.ToOneGetter;
import io.objectbox.relation.RelationInfo;
import io.objectbox.relation.ToOne;

import java.util.Date;
import java.util.List;

public final class MessageEntity_ implements EntityInfo<MessageEntity> {

    public static final Class<MessageEntity> entityClass = MessageEntity.class;

    public static final MessageEntity_ instance = new MessageEntity_();

    public final static Property<MessageEntity> dbId = new Property<>(MessageEntity_.instance, 0, 1, long.class, "dbId", true, "dbId");

    public final static Property<MessageEntity> conversationId = new Property<>(MessageEntity_.instance, 1, 2, String.class, "conversationId");

    /**
     * The message's own string id, separate from the store's dbId and, unlike conversationId, not
     * indexed.
     */
    public final static Property<MessageEntity> id = new Property<>(MessageEntity_.instance, 2, 3, String.class, "id");

    public final static Property<MessageEntity> text = new Property<>(MessageEntity_.instance, 3, 4, String.class, "text");

    public final static Property<MessageEntity> subject = new Property<>(MessageEntity_.instance, 4, 5, String.class, "subject");

    public final static Property<MessageEntity> link = new Property<>(MessageEntity_.instance, 5, 6, String.class, "link");

    public final static Property<MessageEntity> data = new Property<>(MessageEntity_.instance, 6, 7, String.class, "data");

    public final static Property<MessageEntity> date = new Property<>(MessageEntity_.instance, 7, 8, Date.class, "date");

    public final static Property<MessageEntity> isOut = new Property<>(MessageEntity_.instance, 8, 9, boolean.class, "isOut");

    public final static Property<MessageEntity> number = new Property<>(MessageEntity_.instance, 9, 10, String.class, "number");

    /**
     * Has no Java field; the cursor fills it from the target id of the recipient ToOne.
     */
    public final static Property<MessageEntity> recipientId = new Property<>(MessageEntity_.instance, 10, 11, long.class, "recipientId", true);

    /**
     * Position order, which is not the class's field order: number sits at position 9, after
     * isOut.
     */
    public final static Property<MessageEntity>[] allProperties = new Property[]{
            dbId,
            conversationId,
            id,
            text,
            subject,
            link,
            data,
            date,
            isOut,
            number,
            recipientId
    };

    public final static Property<MessageEntity> __ID_PROPERTY = MessageEntity_.dbId;

    @Override
    public Property<MessageEntity>[] getAllProperties() {
        return MessageEntity_.allProperties;
    }

    @Override

    public Property<MessageEntity> getIdProperty() {
        return MessageEntity_.__ID_PROPERTY;
    }

    @Override

    public IdGetter<MessageEntity> getIdGetter() {
        return MessageEntity_.idGetter;
    }

    @Override

    public CursorFactory<MessageEntity> getCursorFactory() {
        return MessageEntity_.cursorFactory;
    }

    @Internal
    static final MessageEntity_.MessageEntityIdGetter idGetter = new MessageEntity_.MessageEntityIdGetter();

    @Override
    public String getDbName() {
        return "MessageEntity";
    }

    @Override
    public Class<MessageEntity> getEntityClass() {
        return MessageEntity_.entityClass;
    }

    @Override
    public String getEntityName() {
        return "MessageEntity";
    }

    @Override
    public int getEntityId() {
        return 4;
    }

    public static final CursorFactory<MessageEntity> cursorFactory = new MessageEntityCursor.MessageEntityCursorFactory();

    @Internal
    @SuppressWarnings("unused")
    static final class MessageEntityIdGetter implements IdGetter<MessageEntity> {
        @Override
        public long getId(MessageEntity entity) {
            // 0 for a message not yet put.
            return entity.dbId;
        }
    }

    /**
     * Uses RecipientEntity_.__INSTANCE as the target's info and reads the recipient field through
     * the getter.
     */
    public static final RelationInfo<MessageEntity, RecipientEntity> recipientRelation = new RelationInfo<>(instance, RecipientEntity_.__INSTANCE,
            recipientId,
            new ToOneGetter<MessageEntity, RecipientEntity>() {
                @Override
                public ToOne<RecipientEntity> getToOne(MessageEntity entity) {
                    return entity.recipient;
                }
            }
    );

    /**
     * Backlink form: the list getter, the messageId property on the attachment side and the
     * attachment's own message getter, used to read and change links from the message side. It and
     * messageRelation in AttachmentEntity_ read each other's class, which works because both are
     * declared after instance and their properties.
     */
    public static final RelationInfo<MessageEntity, AttachmentEntity> attachmentsRelation = new RelationInfo<>(instance, AttachmentEntity_.instance,
            new ToManyGetter<MessageEntity, AttachmentEntity>() {
                @Override
                public List<AttachmentEntity> getToMany(MessageEntity entity) {
                    return entity.attachments;
                }
            },
            AttachmentEntity_.messageId,
            new ToOneGetter<AttachmentEntity, MessageEntity>() {
                @Override
                public ToOne<MessageEntity> getToOne(AttachmentEntity entity) {
                    return entity.message;
                }
            }
    );
}
