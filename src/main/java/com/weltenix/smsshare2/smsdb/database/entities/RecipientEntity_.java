/*
 * Describes the RecipientEntity table to ObjectBox: its class, name and entity id, its id getter
 * and cursor factory, and every property with its position and column id. It also defines the
 * to-many relation from a recipient to its messages. RecipientEntityCursor reads the property ids
 * from here as column indexes. The relation ties RecipientEntity.messages to
 * MessageEntity.recipient through MessageEntity_.recipientId. All members are static and built
 * once when the class loads.
 */
package com.weltenix.smsshare2.smsdb.database.entities;

import android.graphics.Bitmap;

import com.weltenix.smsshare2.smsdb.database.converters.BitampConverter;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;
import io.objectbox.internal.ToManyGetter;
import io.objectbox.internal.ToOneGetter;
import io.objectbox.relation.RelationInfo;
import io.objectbox.relation.ToOne;

import java.util.List;

/**
 * Properties for entity "RecipientEntity". Can be used for QueryBuilder and for referencing DB names.
 */
public final class RecipientEntity_ implements EntityInfo<RecipientEntity> {

    // Leading underscores for static constants to avoid possible conflicts with property names.

    public static final Class<RecipientEntity> __ENTITY_CLASS = RecipientEntity.class;
    /**
     * The store gets cursors through getCursorFactory, which returns this instance.
     */
    public static final CursorFactory<RecipientEntity> __CURSOR_FACTORY = new RecipientEntityCursor.Factory();
    @Internal
    static final RecipientEntityIdGetter __ID_GETTER = new RecipientEntityIdGetter();
    /**
     * This must stay above the property fields, because static initializers run in declaration
     * order and each Property is built with __INSTANCE; if it moved below them, the properties
     * would receive null.
     */
    public static final RecipientEntity_ __INSTANCE = new RecipientEntity_();
    /**
     * Internal database id
     */
    public static final Property<RecipientEntity> dbId = new Property<>(__INSTANCE, 0, 1, long.class, "dbId", true, "dbId");
    /**
     * The second argument is the property's position in __ALL_PROPERTIES and the third is its
     * column id; the two differ, so customName sits at position 3 but is column 7.
     */
    public static final Property<RecipientEntity> name = new Property<>(__INSTANCE, 1, 2, String.class, "name");
    public static final Property<RecipientEntity> phone = new Property<>(__INSTANCE, 2, 3, String.class, "phone");
    public static final Property<RecipientEntity> customName = new Property<>(__INSTANCE, 3, 7, String.class, "customName");
    public static final Property<RecipientEntity> customPhone = new Property<>(__INSTANCE, 4, 8, String.class, "customPhone");
    public static final Property<RecipientEntity> id = new Property<>(__INSTANCE, 5, 4, String.class, "id");
    /**
     * The value is stored as byte[] but held on the entity as a Bitmap, with BitampConverter
     * mapping between the two; false marks it as not the id property.
     */
    public static final Property<RecipientEntity> image = new Property<>(__INSTANCE, 6, 5, byte[].class, "image", false, "image", BitampConverter.class, Bitmap.class);
    public static final Property<RecipientEntity> customImage = new Property<>(__INSTANCE, 7, 9, byte[].class, "customImage", false, "customImage", BitampConverter.class, Bitmap.class);
    public static final Property<RecipientEntity> imageUrl = new Property<>(__INSTANCE, 8, 6, String.class, "imageUrl");
    /**
     * The order here must match each property's position argument, from dbId at 0 to imageUrl at
     * 8.
     */
    public static final Property<RecipientEntity>[] __ALL_PROPERTIES = new Property[]{
            dbId,
            name,
            phone,
            customName,
            customPhone,
            id,
            image,
            customImage,
            imageUrl
    };
    /**
     * getIdProperty returns dbId, the long that RecipientEntityIdGetter reads.
     */
    public static final Property<RecipientEntity> __ID_PROPERTY = dbId;
    /**
     * Backlink relation: a recipient's messages list holds the MessageEntity objects whose
     * recipientId points at it, and each message reaches its recipient through its recipient
     * ToOne.
     */
    public static final RelationInfo<RecipientEntity, MessageEntity> messagesRelation = new RelationInfo<>(__INSTANCE, MessageEntity_.instance,
            new ToManyGetter<RecipientEntity, MessageEntity>() {
                @Override
                public List<MessageEntity> getToMany(RecipientEntity entity) {
                    return entity.messages;
                }
            }, MessageEntity_.recipientId, new ToOneGetter<MessageEntity, RecipientEntity>() {
        @Override
        public ToOne<RecipientEntity> getToOne(MessageEntity entity) {
            return entity.recipient;
        }
    });

    @Internal
    static final class RecipientEntityIdGetter implements IdGetter<RecipientEntity> {
        @Override
        public long getId(RecipientEntity object) {
            // Returns the raw field, so a recipient not yet put reports whatever dbId currently
            // holds.
            return object.dbId;
        }
    }

    @Override
    public Class<RecipientEntity> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getEntityName() {
        return "RecipientEntity";
    }

    @Override
    public int getEntityId() {
        // Fixed entity id; getEntityName and getDbName both return the same name.
        return 5;
    }

    @Override
    public IdGetter<RecipientEntity> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<RecipientEntity> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public Property<RecipientEntity> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public Property<RecipientEntity>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public String getDbName() {
        return "RecipientEntity";
    }

}
