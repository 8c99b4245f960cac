/*
 * Describes the stored shape of AttachmentEntity: one Property per stored value, the id property
 * and getter, the cursor factory, names and the to-one link to MessageEntity. The cursor reads
 * each Property.id to know which slot a value goes in, and the relation ties the messageId
 * property to the message field. Static fields initialise in text order, so instance comes before
 * everything that refers to it.
 */
package com.weltenix.smsshare2.smsdb.database.entities;

import android.net.Uri;
import android.os.Bundle;

import com.weltenix.smsshare2.smsdb.database.converters.BundleConverter;
import com.weltenix.smsshare2.smsdb.database.converters.UriConverter;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;
import io.objectbox.internal.ToOneGetter;
import io.objectbox.relation.RelationInfo;
import io.objectbox.relation.ToOne;

import java.util.Date;

public final class AttachmentEntity_ implements EntityInfo<AttachmentEntity> {

    public static final Class<AttachmentEntity> entityClass = AttachmentEntity.class;

    public static final AttachmentEntity_ instance = new AttachmentEntity_();

    /**
     * The second and third numbers are the position in allProperties and the stored property id;
     * the cursor uses only the id.
     */
    public final static Property<AttachmentEntity> dbId = new Property<>(AttachmentEntity_.instance, 0, 1, long.class, "dbId", true, "dbId");

    public final static Property<AttachmentEntity> fileName = new Property<>(AttachmentEntity_.instance, 1, 2, String.class, "fileName");

    public final static Property<AttachmentEntity> contentType = new Property<>(AttachmentEntity_.instance, 2, 3, String.class, "contentType");

    /**
     * Stored as a String; the converter class and the Uri type let the stored value be turned back
     * into a Uri.
     */
    public final static Property<AttachmentEntity> uri = new Property<>(AttachmentEntity_.instance, 3, 4, String.class, "uri", false, "uri", UriConverter.class, Uri.class);

    /**
     * Position 4 and id 8 differ here; the cursor writes under the id, so a value is found by its
     * id and not by its place in the list.
     */
    public final static Property<AttachmentEntity> data = new Property<>(AttachmentEntity_.instance, 4, 8, String.class, "data", false, "data", BundleConverter.class, Bundle.class);

    public final static Property<AttachmentEntity> creationDate = new Property<>(AttachmentEntity_.instance, 5, 5, Date.class, "creationDate");

    public final static Property<AttachmentEntity> exact = new Property<>(AttachmentEntity_.instance, 6, 6, boolean.class, "exact");

    /**
     * No field of this name exists on AttachmentEntity; its value is the target id of the message
     * ToOne, read in the cursor.
     */
    public final static Property<AttachmentEntity> messageId = new Property<>(AttachmentEntity_.instance, 7, 7, long.class, "messageId", true);

    /**
     * Order follows the position number of each Property.
     */
    public final static Property<AttachmentEntity>[] allProperties = new Property[]{
            dbId,
            fileName,
            contentType,
            uri,
            data,
            creationDate,
            exact,
            messageId
    };

    public final static Property<AttachmentEntity> __ID_PROPERTY = AttachmentEntity_.dbId;

    @Override
    public Property<AttachmentEntity>[] getAllProperties() {
        return AttachmentEntity_.allProperties;
    }

    @Override

    public Property<AttachmentEntity> getIdProperty() {
        return AttachmentEntity_.__ID_PROPERTY;
    }

    @Override

    public IdGetter<AttachmentEntity> getIdGetter() {
        return AttachmentEntity_.idGetter;
    }

    @Override

    public CursorFactory<AttachmentEntity> getCursorFactory() {
        return AttachmentEntity_.cursorFactory;
    }

    @Internal
    static final AttachmentEntity_.AttachmentEntityIdGetter idGetter = new AttachmentEntity_.AttachmentEntityIdGetter();

    @Override
    public String getDbName() {
        return "AttachmentEntity";
    }

    @Override
    public Class<AttachmentEntity> getEntityClass() {
        return AttachmentEntity_.entityClass;
    }

    @Override
    public String getEntityName() {
        return "AttachmentEntity";
    }

    @Override
    public int getEntityId() {
        return 6;
    }

    public static final CursorFactory<AttachmentEntity> cursorFactory = new AttachmentEntityCursor.AttachmentEntityCursorFactory();

    @Internal
    @SuppressWarnings("unused")
    static final class AttachmentEntityIdGetter implements IdGetter<AttachmentEntity> {
        @Override
        public long getId(AttachmentEntity entity) {
            return entity.dbId;
        }
    }

    /**
     * Declared last because it reads instance, messageId and MessageEntity_.instance, while
     * MessageEntity_ in turn reads AttachmentEntity_.instance and messageId; all of these must
     * already be set whichever of the two classes starts up first.
     */
    public static final RelationInfo<AttachmentEntity, MessageEntity> messageRelation = new RelationInfo<>(instance, MessageEntity_.instance,
            messageId,
            new ToOneGetter<AttachmentEntity, MessageEntity>() {
                @Override
                public ToOne<MessageEntity> getToOne(AttachmentEntity entity) {
                    return entity.message;
                }
            }
    );
}
