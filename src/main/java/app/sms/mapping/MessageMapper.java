/*
 * Converts between the in-memory message model and entities kept in the app's box store, one
 * ContactGroup conversation at a time. loadMessages queries MessageEntity records by the group's
 * id and rebuilds Message objects with their recipient and attachments, sharing Contact2 instances
 * with the group's contacts list and adding new ones to it. saveMessages goes the other way,
 * building entities and putting them in one batch, linking each to a RecipientEntity that is
 * reused within the call or found in the store by id. The private helpers copy attachment and
 * recipient fields one by one.
 */
package app.sms.mapping;

import android.content.Context;

import androidx.annotation.NonNull;

import com.weltenix.smsshare2.App;
import com.weltenix.smsshare2.smsdb.database.entities.AttachmentEntity;
import com.weltenix.smsshare2.smsdb.database.entities.ExtraConversationData;
import com.weltenix.smsshare2.smsdb.database.entities.ExtraConversationData_;
import com.weltenix.smsshare2.smsdb.database.entities.MessageEntity;
import com.weltenix.smsshare2.smsdb.database.entities.MessageEntity_;
import com.weltenix.smsshare2.smsdb.database.entities.RecipientEntity;
import com.weltenix.smsshare2.smsdb.database.entities.RecipientEntity_;
import com.weltenix.smsshare2.smsdb.entities.Attachment;
import com.weltenix.smsshare2.smsdb.entities.Message;
import com.weltenix.smsshare2.smsdb.entities.ContactGroup;
import com.weltenix.smsshare2.smsdb.entities.Contact2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageMapper {

    /**
     * init runs only after all six fields are copied, so it sees the complete attachment.
     */
    private static Attachment toAttachment(Context context, AttachmentEntity attachmentEntity) {
        Attachment attachment = new Attachment();
        attachment.data = attachmentEntity.data;
        attachment.contentType = attachmentEntity.contentType;
        attachment.uri = attachmentEntity.uri;
        attachment.fileName = attachmentEntity.fileName;
        attachment.creationDate = attachmentEntity.creationDate;
        attachment.exact = attachmentEntity.exact;
        attachment.init(context);
        return attachment;
    }

    @NonNull
    private static AttachmentEntity toAttachmentEntity(Attachment attachment) {
        AttachmentEntity attachmentEntity = new AttachmentEntity();
        attachmentEntity.contentType = attachment.contentType;
        attachmentEntity.creationDate = attachment.creationDate;
        attachmentEntity.fileName = attachment.fileName;
        attachmentEntity.uri = attachment.uri;
        attachmentEntity.exact = attachment.exact;
        attachmentEntity.data = attachment.data;
        return attachmentEntity;
    }

    /**
     * Always builds a new Contact2; loadMessages decides whether an existing one from the group is
     * used instead.
     */
    private static Contact2 toRecipient(RecipientEntity recipientEntity) {
        Contact2 contact = new Contact2();
        contact.id = recipientEntity.id;
        contact.photo = recipientEntity.image;
        contact.photoUrl = recipientEntity.imageUrl;
        contact.name = recipientEntity.name;
        contact.phone = recipientEntity.phone;
        contact.customImage = recipientEntity.customImage;
        contact.customName = recipientEntity.customName;
        contact.customPhone = recipientEntity.customPhone;

        return contact;
    }

    /**
     * Mirrors toRecipient, copying the id plus the seven name, phone and image fields back.
     */
    private static RecipientEntity toRecipientEntity(Contact2 contact) {
        RecipientEntity recipientEntity = new RecipientEntity();
        recipientEntity.id = contact.id;
        recipientEntity.image = contact.photo;
        recipientEntity.imageUrl = contact.photoUrl;
        recipientEntity.name = contact.name;
        recipientEntity.phone = contact.phone;
        recipientEntity.customName = contact.customName;
        recipientEntity.customPhone = contact.customPhone;
        recipientEntity.customImage = contact.customImage;
        return recipientEntity;
    }

    /**
     * Looks up the single record whose ConversationId equals the given id; findUnique gives null
     * when none matches.
     */
    public static ExtraConversationData findExtraConversationData(String conversationId) {
        return App.boxStore.boxFor(ExtraConversationData.class)
                .query(ExtraConversationData_.ConversationId.equal(conversationId)).build()
                .findUnique();
    }

    public static List<Message> loadMessages(Context context, ContactGroup group) {
        // No sort is applied to the query, so result order is whatever the store returns.
        List<MessageEntity> messagesList = App.boxStore.boxFor(MessageEntity.class)
                .query(MessageEntity_.conversationId.equal(group.id)).build().find();
        List<Message> result = new ArrayList<>();
        for (MessageEntity entity : messagesList) {
            Message m = new Message();
            m.id = entity.id;
            m.date = entity.date;
            m.data = entity.data;
            m.isOut = entity.isOut;
            m.link = entity.link;
            m.number = entity.number;
            m.subject = entity.subject;
            m.text = entity.text;
            // A message stored without a recipient link gets null here and keeps no recipient.
            RecipientEntity recipient = entity.recipient.getTarget();
            if (recipient != null) {
                // reuse the group's contact with the same id, if there is one
                Contact2 r2 = null;
                if (group.contacts != null) {
                    for (Contact2 r22 : group.contacts) {
                        // If the group holds a contact with id "5" and two messages point at
                        // recipient "5", both messages get that same object, so ids in
                        // group.contacts must be non-null.
                        if (r22.id.equals(recipient.id)) {
                            r2 = r22;
                            break;
                        }
                    }
                }
                if (r2 == null) {
                    r2 = toRecipient(recipient);
                    // With group.contacts null nothing remembers the new contact, so each message
                    // gets its own Contact2 even for a repeated id.
                    if (group.contacts != null) {
                        group.contacts.add(r2);
                    }
                }
                m.recipient = r2;
            }
            for (AttachmentEntity attachmentEntity : entity.attachments) {
                // Appends to the Message's own attachments list, which must already exist.
                m.attachments.add(toAttachment(context, attachmentEntity));
            }
            result.add(m);
        }
        return result;
    }

    public static void saveExtraConversationData(ExtraConversationData data) {
        App.boxStore.boxFor(ExtraConversationData.class).put(data);
    }

    public static void saveMessages(ContactGroup group, List<Message> messages) {
        List<MessageEntity> entities = new ArrayList<>();
        Map<String, RecipientEntity> recipients = new HashMap<>();
        for (Message m : messages) {
            MessageEntity messageEntity = new MessageEntity();
            messageEntity.conversationId = group.id;
            messageEntity.data = m.data;
            messageEntity.link = m.link;
            messageEntity.subject = m.subject;
            messageEntity.text = m.text;
            messageEntity.date = m.date;
            messageEntity.isOut = m.isOut;
            // The message keeps its own id in the stored entity rather than a fresh one.
            messageEntity.id = m.id;
            if (m.recipient != null) {
                // The map makes messages in this call that share a recipient id point at one
                // RecipientEntity and query the store once per id: three messages to recipient "7"
                // run one query, and if nothing is stored, one entity built from the first
                // message's Contact2 is linked to all three.
                if (recipients.containsKey(m.recipient.id)) {
                    messageEntity.recipient.setTarget(recipients.get(m.recipient.id));
                } else {
                    // prefer an already stored recipient over creating a new one
                    RecipientEntity recipient = App.boxStore.boxFor(RecipientEntity.class)
                            .query(RecipientEntity_.id.equal(m.recipient.id)).build()
                            .findUnique();
                    if (recipient == null) {
                        recipient = toRecipientEntity(m.recipient);
                    }
                    messageEntity.recipient.setTarget(recipient);
                    // The key equals m.recipient.id, whether the entity came from the query or
                    // from toRecipientEntity.
                    recipients.put(recipient.id, recipient);
                }
            }
            for (Attachment attachment : m.attachments) {
                // Attachment entities are built fresh on every save from the message's current
                // attachments.
                messageEntity.attachments.add(toAttachmentEntity(attachment));
            }
            entities.add(messageEntity);
        }
        // All messages of the group are written in a single batch put.
        App.boxStore.boxFor(MessageEntity.class).put(entities);
    }

}
