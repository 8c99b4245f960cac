/*
 * Holds one attachment row linked to a MessageEntity: name, content type, a Uri and a Bundle each
 * stored as a String through converters, a creation time and the exact flag.
 * AttachmentEntityCursor writes it, and AttachmentEntity_ describes its stored properties.
 */
package com.weltenix.smsshare2.smsdb.database.entities;

import android.net.Uri;
import android.os.Bundle;

import com.weltenix.smsshare2.smsdb.database.converters.BundleConverter;
import com.weltenix.smsshare2.smsdb.database.converters.UriConverter;

import io.objectbox.BoxStore;
import io.objectbox.annotation.Convert;
import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;
import io.objectbox.relation.ToOne;

import java.util.Date;

@Entity
public class AttachmentEntity {
    transient BoxStore __boxStore;
    @Id
    public long dbId;
    /**
     * Stored as the messageId property; MessageEntity.attachments is built by following this link
     * back.
     */
    public ToOne<MessageEntity> message = new ToOne<>(this, AttachmentEntity_.messageRelation);
    public String fileName;
    public String contentType;

    @Convert(converter = UriConverter.class, dbType = String.class)
    public Uri uri;

    @Convert(converter = BundleConverter.class, dbType = String.class)
    public Bundle data;

    public Date creationDate;

    public boolean exact = false;

}
