/*
 * Holds one stored recipient, unique by its string id, with name, phone and image next to custom
 * versions of each, plus an image URL. Bitmaps are stored as byte arrays through BitampConverter,
 * and messages lists the MessageEntity rows whose recipient points here.
 */
package com.weltenix.smsshare2.smsdb.database.entities;

import android.graphics.Bitmap;

import com.weltenix.smsshare2.smsdb.database.converters.BitampConverter;

import io.objectbox.BoxStore;
import io.objectbox.annotation.Backlink;
import io.objectbox.annotation.Convert;
import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;
import io.objectbox.annotation.Index;
import io.objectbox.annotation.Unique;
import io.objectbox.relation.ToMany;

@Entity
public class RecipientEntity {
    transient BoxStore __boxStore;
    @Id
    public long dbId;

    /**
     * The store rejects a second recipient with the same id.
     */
    @Index
    @Unique
    public String id;

    public String name;
    public String phone;

    @Convert(converter = BitampConverter.class, dbType = byte[].class)
    public Bitmap image;
    public String imageUrl;

    public String customName;
    public String customPhone;
    @Convert(converter = BitampConverter.class, dbType = byte[].class)
    public Bitmap customImage;

    @Backlink(to = "recipient")
    public ToMany<MessageEntity> messages = new ToMany<>(this, RecipientEntity_.messagesRelation);
}
