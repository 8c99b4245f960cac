/*
 * Describes the Conversation entity to ObjectBox through static fields and the EntityInfo methods.
 * These fields are the property descriptors, the id property, two to-many relation descriptors and
 * the cursor factory. ConversationCursor takes its column ids from here, and Conversation's ToMany
 * fields take the relation descriptors from here. Their ids must agree with EntityModelDefinition.
 */
package com.weltenix.smsshare2.messagesweb.db;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;
import io.objectbox.internal.ToManyGetter;
import io.objectbox.relation.RelationInfo;

import java.util.Date;
import java.util.List;

public final class Conversation_ implements EntityInfo<Conversation> {
    // Leave initializers as is (avoid "simplification" to maintain order)
    public static final Class<Conversation> __ENTITY_CLASS = Conversation.class;

    public static final CursorFactory<Conversation> __CURSOR_FACTORY = new ConversationCursor.ConversationCursorFactory();

    @Internal
    static final ConversationIdGetter __ID_GETTER = new ConversationIdGetter();

    /**
     * Created before the Property and RelationInfo fields, which pass it as their entity. Java
     * runs static initializers in textual order, so a later position would hand them null.
     */
    public final static Conversation_ __INSTANCE = new Conversation_();

    /**
     * The second argument is the position in __ALL_PROPERTIES and the third is the property id
     * given in EntityModelDefinition. true marks dbId as the id property.
     */
    public final static Property<Conversation> dbIdField = new Property<>(__INSTANCE, 0, 1, long.class, "dbId", true, "dbId");

    public final static Property<Conversation> titleProperty = new Property<>(__INSTANCE, 1, 2, String.class, "title");

    public final static Property<Conversation> snippetProperty = new Property<>(__INSTANCE, 2, 3, String.class, "snippet");

    public final static Property<Conversation> linkProperty = new Property<>(__INSTANCE, 3, 4, String.class, "link");

    public final static Property<Conversation> dateProperty = new Property<>(__INSTANCE, 4, 5, Date.class, "date");
    public final static Property<Conversation>[] __ALL_PROPERTIES = new Property[]{
            dbIdField,
            titleProperty,
            snippetProperty,
            linkProperty,
            dateProperty
    };

    public final static Property<Conversation> __ID_PROPERTY = dbIdField;

    /**
     * Relation 1, with a getter that gives ObjectBox the participants list of a conversation; it
     * matches relation 1 in EntityModelDefinition.
     */
    public final static RelationInfo<Conversation, Participant> participantsRelation = new RelationInfo<>(__INSTANCE, Participant_.__INSTANCE, new ToManyGetter<Conversation, Participant>() {
        @Override
        public List<Participant> getToMany(Conversation entity) {
            return entity.participants;
        }
    }, 1);

    /**
     * Relation 2, for the messages list, matching relation 2 in EntityModelDefinition.
     */
    public final static RelationInfo<Conversation, Message> messagesRelation = new RelationInfo<>(__INSTANCE, Message_.__INSTANCE, new ToManyGetter<Conversation, Message>() {
        @Override
        public List<Message> getToMany(Conversation entity) {
            return entity.messages;
        }
    }, 2);

    @Override
    public Property<Conversation>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    /**
     * Reads dbId, which ConversationCursor.put overwrites with the stored id.
     */
    @Internal
    static final class ConversationIdGetter implements IdGetter<Conversation> {
        @Override
        public long getId(Conversation object) {
            return object.dbId;
        }
    }

    @Override
    public CursorFactory<Conversation> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public IdGetter<Conversation> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public Property<Conversation> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public String getDbName() {
        return "Conversation";
    }

    /**
     * The same entity id that EntityModelDefinition gives Conversation.
     */
    @Override
    public int getEntityId() {
        return 1;
    }

    @Override
    public String getEntityName() {
        return "Conversation";
    }

    @Override
    public Class<Conversation> getEntityClass() {
        return __ENTITY_CLASS;
    }
}
