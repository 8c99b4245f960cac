/*
 * Serves a fixed demo conversation in place of real message data: one conversation with a contact
 * named Mom and four messages, one of them carrying an image attachment from the app's resources.
 * The constructor builds the contact first, then the messages that point at it, then the
 * conversation whose title comes from the last message, so that order must be kept. getMessages
 * and countMessages apply an ExportFilter's time window to the list; the other queries return the
 * built lists, fixed flags or null.
 */
package com.weltenix.smsshare2;

import android.content.Context;

import androidx.annotation.NonNull;

import app.conversations.ConversationFetcher;
import app.conversations.FetcherConfig;
import app.backup.MessageBatchCallback;
import app.ids.IdGroupTwo;

import com.weltenix.smsshare2.sharer.service.ExportFilter;
import com.weltenix.smsshare2.smsdb.entities.Attachment;
import com.weltenix.smsshare2.smsdb.entities.Message;
import com.weltenix.smsshare2.smsdb.entities.ContactGroup;
import com.weltenix.smsshare2.smsdb.entities.Contact2;
import com.weltenix.smsshare2.util.SmsShareUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MockConversationsFetcher implements ConversationFetcher {
  private final List<ContactGroup> conversations;
  private final List<Message> messages;
  private final Context context;
  private final Contact2 momContact;

  public MockConversationsFetcher(Context context) {
    this.context = context;
    momContact = buildMomContact();
    messages = buildMessages();
    conversations = buildConversations();
  }

  private List<ContactGroup> buildConversations() {
    ContactGroup group = new ContactGroup();
    group.id = "mockConversation";
    group.contacts = new ArrayList<>();
    group.contacts.add(momContact);
    // kind is set to the message count, 4 here.
    group.kind = messages.size();
    // The title is the newest message's text, "Well That's Fantastic".
    group.title = messages.get(messages.size() - 1).text;

    List<ContactGroup> list = new ArrayList<>();
    list.add(group);
    return list;
  }

  private List<Message> buildMessages() {
    List<Message> list = new ArrayList<>();
    Message message = new Message();
    message.isOut = true;
    message.recipient = momContact;
    // Dates are offsets back from now of 8640000, 7920000, 6960000 and 4800000 ms, that is 144,
    // 132, 116 and 80 minutes ago, so the list runs oldest to newest.
    message.date = new Date(new Date().getTime() - 8640000L);
    message.data = "demo message";
    message.id = "1";
    message.text = "Mom, I got A+ in Chemistry";
    list.add(message);

    message = new Message();
    message.isOut = false;
    message.recipient = momContact;
    message.date = new Date(new Date().getTime() - 7920000L);
    message.data = "demo message";
    message.id = "2";
    message.text = "WDF!! Well Done...";
    Attachment attachment = new Attachment();
    attachment.fileName = "mock_msg_smiley.jpg";
    attachment.contentType = "image/jpg";
    // The image is addressed by a resource URI built from the package name and a resource id.
    attachment.uri = SmsShareUtils.resourceUri(context.getPackageName(), IdGroupTwo.mockMsgSmiley);
    attachment.setContext(context);
    message.attachments.add(attachment);
    list.add(message);


    message = new Message();
    message.isOut = true;
    message.recipient = momContact;
    message.date = new Date(new Date().getTime() - 6960000L);
    message.data = "demo message";
    message.id = "3";
    message.text = "Mom, What do you think WDF means?";
    list.add(message);

    message = new Message();
    message.isOut = false;
    message.recipient = momContact;
    message.date = new Date(new Date().getTime() - 4800000L);
    message.data = "demo message";
    message.id = "4";
    message.text = "Well That's Fantastic";
    list.add(message);
    return list;
  }

  @NonNull
  private Contact2 buildMomContact() {
    Contact2 momContact = new Contact2();
    momContact.phone = "1238721980";
    momContact.name = "Mom";
    momContact.photoUrl = SmsShareUtils.resourceUri(context.getPackageName(), IdGroupTwo.momPhoto).toString();
    try {
      // A failure is only logged, and the contact is returned either way.
      momContact.getPhoto(true);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return momContact;
  }

  private List<Message> filterMessages(ExportFilter filter) {
    // With no filter the stored list itself is returned, not a copy, so callers share it.
    if (filter == null) {
      return messages;
    }
    List<Message> list = new ArrayList<>();
    for (Message m : messages) {
      // A bound of 0 or less is ignored, and both bounds are inclusive. Example: a startTime of
      // 120 minutes ago drops messages 1 and 2 (144 and 132 minutes ago) and keeps 3 and 4.
      if ((filter.startTime > 0 && m.date.getTime() < filter.startTime) ||
        ((filter.endTime > 0 && m.date.getTime() > filter.endTime)))
        continue;
      list.add(m);
    }
    return list;
  }

  @Override
  public List<Message> getMessages(ContactGroup group, ExportFilter filter, MessageBatchCallback messageBatchCall) {
    // The group and callback are not used; every group gets the same demo messages.
    return filterMessages(filter);
  }

  @Override
  public int countMessages(String groupId, ExportFilter filter) {
    // Counts with the same filter, so the result matches the size of what getMessages returns.
    return filterMessages(filter).size();
  }

  @Override
  public void clear() {

  }

  @Override
  public Contact2 getCurrentUser() {
    Contact2 contact = new Contact2();
    // Built fresh on each call, unlike the cached Mom contact, and without fetching its photo.
    contact.phone = "05550100199";
    contact.name = "Me";
    contact.photoUrl = SmsShareUtils.resourceUri(context.getPackageName(), IdGroupTwo.mePhoto).toString();
    return contact;
  }

  @Override
  public void login(FetcherConfig config) {

  }

  @Override
  public boolean isLocal() {
    return false;
  }

  @Override
  public boolean isSyncing() {
    return false;
  }

  @Override
  public boolean isLoggedIn() {
    return true;
  }

  @Override
  public boolean isPaged() {
    return false;
  }

  @Override
  public Class getActivityClass() {
    return null;
  }

  @Override
  public boolean isReady() {
    return false;
  }

  @Override
  public List<ContactGroup> searchConversations(String query) {
    return null;
  }

  @Override
  public List<ContactGroup> getAllConversations() {
    return null;
  }

  @Override
  public List<ContactGroup> loadConversations(boolean loadOnline) {
    // Returns the single demo conversation whatever loadOnline is.
    return conversations;
  }

  @Override
  public List<Message> fetchMessages(ContactGroup contact, MessageBatchCallback messageBatchCallback) {
    // Unlike getMessages, this applies no time filter and returns the full shared list.
    return messages;
  }
}
