/*
 * Writes RecipientEntity objects into their ObjectBox table through native collect calls, then
 * stamps each stored object with its assigned id and its store. Column ids come from the property
 * metadata in RecipientEntity_. Bitmap fields are encoded through BitampConverter before writing.
 * Instances are made by the nested Factory for a given transaction and cursor handle, and put is
 * the one write path here.
 */
package com.weltenix.smsshare2.smsdb.database.entities;

import android.graphics.Bitmap;

import com.weltenix.smsshare2.smsdb.database.converters.BitampConverter;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

/**
 * Cursor for RecipientEntity.
 */
public final class RecipientEntityCursor extends Cursor<RecipientEntity> {
    /**
     * Each Bitmap property has its own converter instance, held for the cursor's lifetime.
     */
    private final BitampConverter imageConverter = new BitampConverter();
    private final BitampConverter customImageConverter = new BitampConverter();

    public RecipientEntityCursor(Transaction tx, long cursor, BoxStore boxStore) {
        // RecipientEntity_.__INSTANCE supplies the entity metadata the base cursor works from.
        super(tx, cursor, RecipientEntity_.__INSTANCE, boxStore);
    }

    /**
     * Reads dbId, the field that put passes to the store and then overwrites with the id the store
     * returns.
     */
    private static final RecipientEntity_.RecipientEntityIdGetter idGetter = RecipientEntity_.__ID_GETTER;

    /**
     * Column ids are property ids, not array positions: per RecipientEntity_, name is 2,
     * customName is 7 and image is 5.
     */
    private static final int nameColumn = RecipientEntity_.name.id;
    private static final int phoneColumn = RecipientEntity_.phone.id;
    private static final int customNameColumn = RecipientEntity_.customName.id;
    private static final int customPhoneColumn = RecipientEntity_.customPhone.id;
    private static final int idColumn = RecipientEntity_.id.id;
    private static final int imageColumn = RecipientEntity_.image.id;
    private static final int customImageColumn = RecipientEntity_.customImage.id;
    private static final int imageUrlColumn = RecipientEntity_.imageUrl.id;

    @Override
    public long getId(RecipientEntity entity) {
        return idGetter.getId(entity);
    }

    /**
     * Puts an object into its database table and also fills any related ToOne relation properties and ToMany lists for reverse relations,
     * and also updates related ToMany lists for relations of related objects.
     *
     * @return The ID of the object within its database table.
     */
    @Override
    public final long put(RecipientEntity entity) {
        String name = entity.name;
        // A null value gets index 0, which marks its slot in the collect call as unused instead of
        // written; every nullable field below follows the same pattern.
        int nameIndex = name != null ? nameColumn : 0;
        String phone = entity.phone;
        int phoneIndex = phone != null ? phoneColumn : 0;
        String customName = entity.customName;
        int customNameIndex = customName != null ? customNameColumn : 0;
        String customPhone = entity.customPhone;
        int customPhoneIndex = customPhone != null ? customPhoneColumn : 0;

        Bitmap image = entity.image;
        int imageIndex = image != null ? imageColumn : 0;
        byte[] imageBytes = null;
        // A Bitmap is encoded only when present, so a null image becomes an absent column, not an
        // empty array.
        if (imageIndex != 0) {
            imageBytes = imageConverter.convertToDatabaseValue(image);
        }
        Bitmap customImage = entity.customImage;
        int customImageIndex = customImage != null ? customImageColumn : 0;
        byte[] customImageBytes = null;
        if (customImageIndex != 0) {
            customImageBytes = customImageConverter.convertToDatabaseValue(customImage);
        }

        // The write is spread over two calls, each with a fixed number of slots per type. This
        // first call carries the four name and phone strings and the two images, with id 0 and
        // flag 1, and passes its spare byte-array slot as 0 and null.
        collect430000(this.cursor, 0, 1, nameIndex, name, phoneIndex, phone, customNameIndex, customName, customPhoneIndex, customPhone, imageIndex, imageBytes, customImageIndex, customImageBytes, 0, null);
        String id = entity.id;
        int idIndex = id != null ? idColumn : 0;
        String imageUrl = entity.imageUrl;
        int imageUrlIndex = imageUrl != null ? imageUrlColumn : 0;
        // The second call passes the last two strings, the current dbId and flag 2, fills every
        // long, int, float and double slot with zeros, and returns the id the store used for the
        // object.
        long __assignedId = collect313311(this.cursor, entity.dbId, 2, idIndex, id, imageUrlIndex, imageUrl, 0, null, 0, null, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        entity.dbId = __assignedId;
        // The store is set before the messages list is handled, so the entity's relations can
        // resolve against this store.
        attachBoxStore(entity);
        // Writes pending changes in the messages to-many list to the MessageEntity table, now that
        // the recipient has an id.
        checkApplyToManyToDb(entity.messages, MessageEntity.class);
        return __assignedId;
    }

    private void attachBoxStore(RecipientEntity entity) {
        entity.__boxStore = boxStoreForEntities;
    }

    @Internal
    static final class Factory implements CursorFactory<RecipientEntity> {
        @Override
        public Cursor<RecipientEntity> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new RecipientEntityCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }
}
