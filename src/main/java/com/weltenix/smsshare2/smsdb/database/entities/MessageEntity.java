/*
 * Holds one stored message: conversation and message ids, text, subject, link and data strings, a
 * number, a date and a direction flag. It has a to-one link to its RecipientEntity and a list of
 * attachments found through their message links.
 */
package com.weltenix.smsshare2.smsdb.database.entities;

import io.objectbox.BoxStore;
import io.objectbox.annotation.Backlink;
import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;
import io.objectbox.annotation.Index;
import io.objectbox.relation.ToMany;
import io.objectbox.relation.ToOne;

import java.util.Date;

@Entity
public class MessageEntity {
    transient BoxStore __boxStore;
    @Id
    public long dbId;

    @Index
    public String conversationId;

    public String id;

    public String text;
    public String subject;

    public String link;
    public String data;

    @Backlink(to = "message")
    public ToMany<AttachmentEntity> attachments = new ToMany<>(this, MessageEntity_.attachmentsRelation);


    public String number;
    public ToOne<RecipientEntity> recipient = new ToOne<>(this, MessageEntity_.recipientRelation);

    public Date date;
    public boolean isOut;



}
