/*
 * Pairs a conversation's ContactGroup with its list of Message entities as public fields, which
 * ConversationAndMessages$$Parcelable reads and writes directly, using the no-argument constructor
 * when rebuilding.
 */
package com.weltenix.smsshare2.sharer;

import com.weltenix.smsshare2.smsdb.entities.ContactGroup;
import com.weltenix.smsshare2.smsdb.entities.Message;

import java.util.List;

import org.parceler.Parcel;

@Parcel
public class ConversationAndMessages {
    
    public ContactGroup conversation;
    public List<Message> messages;

    public ConversationAndMessages(final ContactGroup conversation, final List<Message> messages) {
        this.conversation = conversation;
        this.messages = messages;
    }

    public ConversationAndMessages() {
    }
}
