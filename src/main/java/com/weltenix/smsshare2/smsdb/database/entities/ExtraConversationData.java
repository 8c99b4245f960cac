/*
 * Keeps per-conversation bookkeeping, one row per unique ConversationId: whether loading reached
 * the end and when the data was last updated.
 */
package com.weltenix.smsshare2.smsdb.database.entities;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;
import io.objectbox.annotation.Index;
import io.objectbox.annotation.Unique;

import java.util.Date;

@Entity
public class ExtraConversationData {
    @Id
    public long id;

    @Index
    @Unique
    public String ConversationId;

    public boolean loadedToEnd = false;

    public Date lastUpdateTime;
}
