/*
 * Lists the stored properties of ExtraConversationData with their positions and ids, and gives the
 * store the id getter, cursor factory and names it uses to read and write this type. Static fields
 * initialise top to bottom, so instance is set before the properties that refer to it.
 */
package com.weltenix.smsshare2.smsdb.database.entities;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

import java.util.Date;

public final class ExtraConversationData_ implements EntityInfo<ExtraConversationData> {

    public static final Class<ExtraConversationData> entityClass = ExtraConversationData.class;

    public static final ExtraConversationData_ instance = new ExtraConversationData_();

    public final static Property<ExtraConversationData> id = new Property<>(ExtraConversationData_.instance, 0, 1, long.class, "id", true, "id");

    public final static Property<ExtraConversationData> ConversationId = new Property<>(ExtraConversationData_.instance, 1, 2, String.class, "ConversationId");

    /**
     * Position 2 and id 3 even though loadedToEnd is declared first in the class; the cursor
     * writes by id, so field order in the class does not matter.
     */
    public final static Property<ExtraConversationData> lastUpdateTime = new Property<>(ExtraConversationData_.instance, 2, 3, Date.class, "lastUpdateTime");

    public final static Property<ExtraConversationData> loadedToEnd = new Property<>(ExtraConversationData_.instance, 3, 4, boolean.class, "loadedToEnd");

    /**
     * Kept in position order, with the id property first.
     */
    public final static Property<ExtraConversationData>[] allProperties = new Property[]{
            id,
            ConversationId,
            lastUpdateTime,
            loadedToEnd
    };

    public final static Property<ExtraConversationData> __ID_PROPERTY = ExtraConversationData_.id;

    @Override
    public Property<ExtraConversationData>[] getAllProperties() {
        return ExtraConversationData_.allProperties;
    }

    @Override

    public Property<ExtraConversationData> getIdProperty() {
        return ExtraConversationData_.__ID_PROPERTY;
    }

    @Override

    public IdGetter<ExtraConversationData> getIdGetter() {
        return ExtraConversationData_.idGetter;
    }

    @Override

    public CursorFactory<ExtraConversationData> getCursorFactory() {
        return ExtraConversationData_.cursorFactory;
    }

    @Internal
    static final ExtraConversationData_.ExtraConversationDataIdGetter idGetter = new ExtraConversationData_.ExtraConversationDataIdGetter();

    @Override
    public String getDbName() {
        return "ExtraConversationData";
    }

    @Override
    public Class<ExtraConversationData> getEntityClass() {
        return ExtraConversationData_.entityClass;
    }

    @Override
    public String getEntityName() {
        return "ExtraConversationData";
    }

    @Override
    public int getEntityId() {
        return 2;
    }

    public static final CursorFactory<ExtraConversationData> cursorFactory = new ExtraConversationDataCursor.ExtraConversationDataCursorFactory();

    @Internal
    @SuppressWarnings("unused")
    static final class ExtraConversationDataIdGetter implements IdGetter<ExtraConversationData> {
        @Override
        public long getId(ExtraConversationData entity) {
            // Returns the id as it stands, which is 0 for an object not yet put.
            return entity.id;
        }
    }

}
