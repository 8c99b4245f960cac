/*
 * ObjectBox cursor that writes CloudAccount objects. CloudAccount_ hands the nested factory to the
 * store, which creates cursors per transaction. put flattens the entity's fields into a single
 * collect call, using property ids cached from CloudAccount_.
 */
package com.weltenix.smsshare2.automation;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

/**
 * Cursor for "CloudAccount".
 */
@SuppressWarnings("unused")
public final class CloudAccountCursor extends Cursor<CloudAccount> {

    @Internal
    static final class CloudAccountCursorFactory implements CursorFactory<CloudAccount> {
        @Override
        public Cursor<CloudAccount> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new CloudAccountCursor(tx, cursorHandle, boxStoreForEntities);
        }

    }

    private static final CloudAccount_.CloudAccountIdGetter idGetter = CloudAccount_.idGetter;

    /**
     * Property ids are read once from CloudAccount_, so put does not look them up on every write.
     */
    private final static int __ID_storageType = CloudAccount_.storageType.id;
    private final static int __ID_accountName = CloudAccount_.accountName.id;
    private final static int __ID_accountId = CloudAccount_.accountId.id;
    private final static int __ID_credentials = CloudAccount_.credentials.id;

    public CloudAccountCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, CloudAccount_.INSTANCE, boxStore);
    }

    @Override
    public long getId(CloudAccount entity) {
        return idGetter.getId(entity);
    }

    /**
     * Puts an object into its box.
     *
     * @return The ID of the object within its box.
     */
    @Override
    public long put(CloudAccount entity) {
        String accountName = entity.accountName;
        // A property id of 0 makes collect skip that slot, so null strings are not written.
        int __id2 = accountName != null ? __ID_accountName : 0;
        String accountId = entity.accountId;
        int __id3 = accountId != null ? __ID_accountId : 0;
        String credentials = entity.credentials;
        int __id4 = credentials != null ? __ID_credentials : 0;

        // Passes the current dbId, three string slots, one empty slot, the int storageType and
        // zeros for unused slots. The returned id is written back to the entity, so later puts
        // update the same record.
        entity.dbId = collect313311(cursor, entity.dbId, 3,
                __id2, accountName, __id3, accountId, __id4, credentials,
                0, null, __ID_storageType, entity.storageType,
                0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0,
                0, 0);
        return entity.dbId;
    }
}
