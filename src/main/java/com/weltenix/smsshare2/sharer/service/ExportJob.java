/*
 * Holds one export request: the conversations to export, the output flags, the share type, a time
 * filter, preferences and an id that ExportingService uses for events and notifications. The full
 * constructor draws a random id and derives isMessagesOnly. The no-argument constructor leaves the
 * fields empty for the parceling wrapper to fill. initAttachments hands a Context to every
 * attachment of every message.
 */
package com.weltenix.smsshare2.sharer.service;

import android.content.Context;

import com.weltenix.smsshare2.dialogs.sharedialog.ShareType;
import com.weltenix.smsshare2.sharer.ConversationAndMessages;
import com.weltenix.smsshare2.smsdb.entities.Attachment;
import com.weltenix.smsshare2.smsdb.entities.Message;
import com.weltenix.smsshare2.util.PreferencesHelper;

import java.util.List;
import java.util.Random;

import org.parceler.Parcel;

@Parcel
public class ExportJob {
    public boolean exportMedia;
    public int id;
    public List<ConversationAndMessages> data;
    public boolean restore;
    public boolean compress;
    public ShareType shareType;
    public PreferencesHelper p;
    public final boolean isMessagesOnly;
    public ExportFilter exportFilter;

    public ExportJob() {
        isMessagesOnly = false;
    }

    /**
     * Requires data to be non-null. Entries with a null message list, and messages with null
     * attachments, are skipped.
     */
    public void initAttachments(Context context) {
        for (ConversationAndMessages conversationAndMessages : data) {
            List<Message> messages = conversationAndMessages.messages;
            if (messages != null) {
                for (Message message : messages) {
                    if (message.attachments != null) {
                        for (Attachment attachment : message.attachments) {
                            attachment.setContext(context);
                        }
                    }
                }
            }
        }
    }

    public ExportJob(ShareType shareType, boolean compress, boolean restore, boolean exportMedia, List<ConversationAndMessages> data, ExportFilter exportFilter) {
        this.exportMedia = exportMedia;
        this.compress = compress;
        this.restore = restore;
        // The id can be any int. It serves as the job's notification id, cancel request code and
        // event key.
        id = new Random().nextInt();
        this.shareType = shareType;
        this.data = data;
        this.exportFilter = exportFilter;
        // True only for a single entry whose message list is non-empty; for example, one
        // conversation with 3 selected messages gives true. Two entries, or one entry with null or
        // empty messages, gives false. data must be non-null here.
        isMessagesOnly = data.size() == 1 && data.get(0).messages != null && data.get(0).messages.size() > 0;
        // This is the default; ExportingService.startExport overwrites p with the preferences it
        // is given.
        this.p = PreferencesHelper.getInstance();
    }

    private static int jobIdCounter = 100;


}
