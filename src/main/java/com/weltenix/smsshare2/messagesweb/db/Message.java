/*
 * Message entity stored by ObjectBox, with body, date, phone and read and outgoing flags;
 * Conversation.messages links to it.
 */
package com.weltenix.smsshare2.messagesweb.db;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

import java.util.Date;

@Entity
public class Message {
    @Id
    public long id;
    public String body;
    public Date date;
    public boolean read;
    public boolean isOut;
    public String phone;
}
