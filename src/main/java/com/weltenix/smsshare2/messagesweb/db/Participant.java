/*
 * Participant entity with a name and a phone; Conversation.participants links to it, and
 * findParticipantByName searches it by name.
 */
package com.weltenix.smsshare2.messagesweb.db;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

@Entity
public class Participant {
    @Id
    public long dbId;
    public String name;
    public String phone;
}
