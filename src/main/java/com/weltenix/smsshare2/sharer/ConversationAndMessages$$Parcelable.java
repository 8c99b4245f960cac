/*
 * Carries a ConversationAndMessages through an Android Parcel by writing its message list one
 * element at a time through Message$$Parcelable and then writing its conversation as a nested
 * Parcelable. write and read share an IdentityCollection. The first time an object appears it gets
 * a new key and its fields follow, and a repeat of the same instance writes only that key, so
 * shared instances come back as one object. read must consume values in exactly the order write
 * produces them: identity, message count (-1 for null), each message, then the conversation.
 */
package com.weltenix.smsshare2.sharer;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class ConversationAndMessages$$Parcelable implements Parcelable, ParcelWrapper<com.weltenix.smsshare2.sharer.ConversationAndMessages> {

  private com.weltenix.smsshare2.sharer.ConversationAndMessages conversationAndMessages;

  public ConversationAndMessages$$Parcelable(com.weltenix.smsshare2.sharer.ConversationAndMessages conversationAndMessages) {
    this.conversationAndMessages = conversationAndMessages;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    // Each top-level write starts a new identity map, so keys are only meaningful within this one
    // parcel.
    write(conversationAndMessages, parcel, flags, new IdentityCollection());
  }

  public static void write(com.weltenix.smsshare2.sharer.ConversationAndMessages conversationAndMessages, Parcel parcel, int flags, IdentityCollection identityMap) {
    // A result of -1 means this instance has not yet been written in this map, so its fields must
    // follow.
    int identity = identityMap.getKey(conversationAndMessages);
    if (identity != -1) {
      parcel.writeInt(identity);
    } else {
      // The new key is written before the fields so read can register the object under it before
      // reading nested values.
      parcel.writeInt(identityMap.put(conversationAndMessages));
      if (conversationAndMessages.messages == null) {
        // -1 lets read tell a null list apart from an empty one, which writes 0.
        parcel.writeInt(-1);
      } else {
        parcel.writeInt(conversationAndMessages.messages.size());
        for (com.weltenix.smsshare2.smsdb.entities.Message message : conversationAndMessages.messages) {
          // Passing the same identityMap means a Message instance that occurs twice in the list is
          // written in full once and as a bare key the second time.
          com.weltenix.smsshare2.smsdb.entities.Message$$Parcelable.write(message, parcel, flags, identityMap);
        }
      }
      // The conversation goes through ContactGroup's own Parcelable support, so read casts the
      // result of readParcelable back to ContactGroup.
      parcel.writeParcelable(conversationAndMessages.conversation, flags);
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public com.weltenix.smsshare2.sharer.ConversationAndMessages getParcel() {
    return conversationAndMessages;
  }

  public static final Parcelable.Creator<com.weltenix.smsshare2.sharer.ConversationAndMessages$$Parcelable> CREATOR = new Parcelable.Creator<com.weltenix.smsshare2.sharer.ConversationAndMessages$$Parcelable>() {

    @Override
    public com.weltenix.smsshare2.sharer.ConversationAndMessages$$Parcelable createFromParcel(Parcel parcel) {
      // A new identity map per unmarshal mirrors writeToParcel, which also starts from an empty
      // map.
      return new com.weltenix.smsshare2.sharer.ConversationAndMessages$$Parcelable(com.weltenix.smsshare2.sharer.ConversationAndMessages$$Parcelable.read(parcel, new IdentityCollection()));
    }

    @Override
    public com.weltenix.smsshare2.sharer.ConversationAndMessages$$Parcelable[] newArray(int size) {
      return new com.weltenix.smsshare2.sharer.ConversationAndMessages$$Parcelable[size];
    }
  };

  public static com.weltenix.smsshare2.sharer.ConversationAndMessages read(Parcel parcel, IdentityCollection identityMap) {
    int identity = parcel.readInt();
    // A known key means this object was already read earlier in the same parcel, so the stored
    // instance is returned instead of reading fields.
    if (identityMap.containsKey(identity)) {
      // A key that is still reserved belongs to an object whose fields are still being read, so
      // the reference cannot be resolved.
      if (identityMap.isReserved(identity)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (com.weltenix.smsshare2.sharer.ConversationAndMessages) identityMap.get(identity);
    }
    // The empty instance is registered under a reservation before its fields are read, so nested
    // reads that meet it can see it as in progress.
    int reservation = identityMap.reserve();
    com.weltenix.smsshare2.sharer.ConversationAndMessages conversationAndMessages = new com.weltenix.smsshare2.sharer.ConversationAndMessages();
    identityMap.put(reservation, conversationAndMessages);
    List<com.weltenix.smsshare2.smsdb.entities.Message> list;
    int elementsCount = parcel.readInt();
    // Any negative count restores a null list, matching the -1 written for null.
    if (elementsCount < 0) {
      list = null;
    } else {
      // The capacity is set from the count, for example 12 messages allocate room for 12 before
      // the loop reads each one.
      list = new ArrayList<com.weltenix.smsshare2.smsdb.entities.Message>(elementsCount);
      for (int i = 0; i < elementsCount; i++) {
        com.weltenix.smsshare2.smsdb.entities.Message message;
        message = com.weltenix.smsshare2.smsdb.entities.Message$$Parcelable.read(parcel, identityMap);
        list.add(message);
      }
    }
    conversationAndMessages.messages = list;
    com.weltenix.smsshare2.smsdb.entities.ContactGroup conversation;
    // The wrapper's class loader is used to find the ContactGroup class while unparcelling.
    conversation = (com.weltenix.smsshare2.smsdb.entities.ContactGroup) parcel.readParcelable(com.weltenix.smsshare2.sharer.ConversationAndMessages$$Parcelable.class.getClassLoader());
    conversationAndMessages.conversation = conversation;
    // Once all fields are set, the identity read from the parcel maps to the finished object so
    // later back-references return this same instance.
    identityMap.put(identity, conversationAndMessages);
    return conversationAndMessages;
  }
}
