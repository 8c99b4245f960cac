/*
 * Conversation entity stored by ObjectBox, with title, snippet, link and date columns and to-many
 * relations to its messages and participants.
 */
package com.weltenix.smsshare2.messagesweb.db;

import io.objectbox.BoxStore;
import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;
import io.objectbox.relation.ToMany;

import java.util.Date;

@Entity
public class Conversation {
    @Id
    public long dbId;
    public String title;

    public ToMany<Message> messages = new ToMany<>(this, Conversation_.messagesRelation);

    public ToMany<Participant> participants = new ToMany<>(this, Conversation_.participantsRelation);

    public String snippet;
    public String link;

    public Date date;

    /**
     * ConversationCursor sets this on put; it is transient, so it is never stored as a column.
     */
    transient BoxStore __boxStore;

    /**
     * Scans participants in order and returns the first whose name equals the argument exactly, or
     * null when none does.
     */
    public Participant findParticipantByName(final String name) {
        for (Participant participant : participants) {
            if (participant.name.equals(name)) {
                return participant;
            }
        }
        return null;
    }
}
