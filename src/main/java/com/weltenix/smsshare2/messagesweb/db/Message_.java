/*
 * Describes the Message entity to ObjectBox through the EntityInfo methods: six property
 * descriptors, the id getter and the cursor factory. MessageCursor takes its column ids from these
 * descriptors. Entity id 2 and property ids 1 to 6 must match EntityModelDefinition.
 */
package com.weltenix.smsshare2.messagesweb.db;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

import java.util.Date;

public final class Message_ implements EntityInfo<Message> {
    // Leave initializers as is (avoid "simplification" to maintain order)
    public static final Class<Message> __ENTITY_CLASS = Message.class;

    public static final CursorFactory<Message> __CURSOR_FACTORY = new MessageCursor.MessageCursorFactory();

    @Internal
    static final MessageIdGetter __ID_GETTER = new MessageIdGetter();

    /**
     * Must come before the Property fields, which pass it as their entity. Static fields are set
     * in textual order, so a later position would give them null.
     */
    public final static Message_ __INSTANCE = new Message_();

    public final static Property<Message> idField = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    public final static Property<Message> bodyProperty = new Property<>(__INSTANCE, 1, 2, String.class, "body");

    public final static Property<Message> dateProperty = new Property<>(__INSTANCE, 2, 3, Date.class, "date");

    /**
     * MessageCursor stores read and isOut as 1 or 0.
     */
    public final static Property<Message> readProperty = new Property<>(__INSTANCE, 3, 4, boolean.class, "read");

    public final static Property<Message> isOutProperty = new Property<>(__INSTANCE, 4, 5, boolean.class, "isOut");

    public final static Property<Message> phoneProperty = new Property<>(__INSTANCE, 5, 6, String.class, "phone");
    /**
     * Same order as the ordinals 0 to 5 given as the second Property argument.
     */
    public final static Property<Message>[] __ALL_PROPERTIES = new Property[]{
            idField,
            bodyProperty,
            dateProperty,
            readProperty,
            isOutProperty,
            phoneProperty
    };

    public final static Property<Message> __ID_PROPERTY = idField;

    @Override
    public Property<Message>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    /**
     * Reads the id field, which MessageCursor.put overwrites with the stored id.
     */
    @Internal
    static final class MessageIdGetter implements IdGetter<Message> {
        @Override
        public long getId(Message object) {
            return object.id;
        }
    }

    @Override
    public CursorFactory<Message> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public IdGetter<Message> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public Property<Message> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public String getDbName() {
        return "Message";
    }

    /**
     * The same value as the entity id in EntityModelDefinition and the target of Conversation's
     * messages relation.
     */
    @Override
    public int getEntityId() {
        return 2;
    }

    @Override
    public String getEntityName() {
        return "Message";
    }

    @Override
    public Class<Message> getEntityClass() {
        return __ENTITY_CLASS;
    }
}
