/*
 * Metadata that describes CloudAccount to ObjectBox. It holds the Property objects used to build
 * queries, as AutomationHelper does with accountId and storageType, along with the id getter and
 * cursor factory. The store reads everything through the EntityInfo methods, including the
 * entity's names and model id.
 */
package com.weltenix.smsshare2.automation;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "CloudAccount". Can be used for QueryBuilder and for referencing DB names.
 */
public final class CloudAccount_ implements EntityInfo<CloudAccount> {

    public static final CloudAccount_ INSTANCE = new CloudAccount_();
    public static final Class<CloudAccount> entityClass = CloudAccount.class;

    public static final CursorFactory<CloudAccount> cursorFactory = new CloudAccountCursor.CloudAccountCursorFactory();

    @Internal
    static final CloudAccountIdGetter idGetter = new CloudAccountIdGetter();

    /**
     * dbId is flagged as the id property. The other properties follow with increasing ordinal and
     * property id.
     */
    public static final Property<CloudAccount> dbId = new Property<>(INSTANCE, 0, 1, long.class, "dbId", true, "dbId");

    public static final Property<CloudAccount> storageType = new Property<>(INSTANCE, 1, 2, int.class, "storageType");

    public static final Property<CloudAccount> accountName = new Property<>(INSTANCE, 2, 3, String.class, "accountName");

    public static final Property<CloudAccount> accountId = new Property<>(INSTANCE, 3, 4, String.class, "accountId");

    public static final Property<CloudAccount> credentials = new Property<>(INSTANCE, 4, 5, String.class, "credentials");

    /**
     * Listed in ordinal order, matching the first number passed to each Property.
     */
    @SuppressWarnings("unchecked")
    public static final Property<CloudAccount>[] __ALL_PROPERTIES = new Property[]{
            dbId,
            storageType,
            accountName,
            accountId,
            credentials
    };

    public static final Property<CloudAccount> __ID_PROPERTY = dbId;

    @Override
    public Property<CloudAccount>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<CloudAccount> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<CloudAccount> getIdGetter() {
        return idGetter;
    }

    @Override
    public CursorFactory<CloudAccount> getCursorFactory() {
        return cursorFactory;
    }

    @Override
    public String getDbName() {
        return "CloudAccount";
    }

    @Override
    public Class<CloudAccount> getEntityClass() {
        return entityClass;
    }

    @Override
    public String getEntityName() {
        return "CloudAccount";
    }

    @Override
    public int getEntityId() {
        // The entity id this type has in the store's model.
        return 8;
    }

    @Internal
    static final class CloudAccountIdGetter implements IdGetter<CloudAccount> {
        @Override
        public long getId(CloudAccount object) {
            return object.dbId;
        }
    }

}
