/*
 * Describes the Participant entity to ObjectBox through EntityInfo: three property descriptors,
 * the id getter and the cursor factory. ParticipantCursor reads its column ids from here. Entity
 * id 3 and property ids 1 to 3 must match EntityModelDefinition, which also names this entity as
 * the target of Conversation's participants relation.
 */
package com.weltenix.smsshare2.messagesweb.db;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class Participant_ implements EntityInfo<Participant> {
    // Leave initializers as is (avoid "simplification" to maintain order)
    public static final Class<Participant> __ENTITY_CLASS = Participant.class;

    public static final CursorFactory<Participant> __CURSOR_FACTORY = new ParticipantCursor.ParticipantCursorFactory();

    @Internal
    static final ParticipantIdGetter __ID_GETTER = new ParticipantIdGetter();

    /**
     * Built before the Property fields below, which receive it as their entity. Java runs static
     * initializers in textual order, so a later position would hand them null.
     */
    public final static Participant_ __INSTANCE = new Participant_();

    /**
     * Named idField but stored under the name dbId, the same field that ParticipantIdGetter reads.
     */
    public final static Property<Participant> idField = new Property<>(__INSTANCE, 0, 1, long.class, "dbId", true, "dbId");

    public final static Property<Participant> nameProperty = new Property<>(__INSTANCE, 1, 2, String.class, "name");

    public final static Property<Participant> phoneProperty = new Property<>(__INSTANCE, 2, 3, String.class, "phone");
    /**
     * Order follows the ordinals 0 to 2 passed to each Property.
     */
    public final static Property<Participant>[] __ALL_PROPERTIES = new Property[]{
            idField,
            nameProperty,
            phoneProperty
    };

    public final static Property<Participant> __ID_PROPERTY = idField;

    @Override
    public Property<Participant>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Internal
    static final class ParticipantIdGetter implements IdGetter<Participant> {
        @Override
        public long getId(Participant object) {
            return object.dbId;
        }
    }

    @Override
    public CursorFactory<Participant> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public IdGetter<Participant> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public Property<Participant> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public String getDbName() {
        return "Participant";
    }

    @Override
    public int getEntityId() {
        return 3;
    }

    @Override
    public String getEntityName() {
        return "Participant";
    }

    @Override
    public Class<Participant> getEntityClass() {
        return __ENTITY_CLASS;
    }
}
