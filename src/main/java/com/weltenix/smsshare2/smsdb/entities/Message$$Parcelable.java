/*
 * Wraps a Message as a Parcelable by writing and reading its fields one at a time in a fixed
 * order, with attachments handled by Attachment$$Parcelable. Each top-level write or read starts a
 * fresh Parceler IdentityCollection and passes it down to attachments. An instance met twice in
 * one parcel is therefore written once, then only as its identity number, and reading returns that
 * same instance. write and read must keep the same field order, or every later field is misread.
 */
package com.weltenix.smsshare2.smsdb.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Message$$Parcelable implements Parcelable, ParcelWrapper<Message> {

	private Message message$$3;

	public static final Creator<Message$$Parcelable> CREATOR = new Creator<Message$$Parcelable>() {
		@Override
		public Message$$Parcelable createFromParcel(Parcel parcel$$4) {
			return new Message$$Parcelable(read(parcel$$4, new IdentityCollection()));
		}

		@Override
		public Message$$Parcelable[] newArray(int size) {
			return new Message$$Parcelable[size];
		}
	};

	public Message$$Parcelable(Message message$$2) {
		message$$3 = message$$2;
	}

	@Override
	public void writeToParcel(Parcel parcel$$0, int flags) {
			write(message$$3, parcel$$0, flags, new IdentityCollection());
	}

	/**
	 * Writes only the identity number when this message was already written in this pass;
	 * otherwise writes a new identity number followed by the fields.
	 */
	public static void write(Message message, Parcel parcel$$0, int flags, IdentityCollection identityMap$$0) {
		int identity = identityMap$$0.getKey(message);
		if (identity != -1) {
			parcel$$0.writeInt(identity);
			return;
		}
		parcel$$0.writeInt(identityMap$$0.put(message));
				parcel$$0.writeSerializable(message.date);
		// A null list is written as count -1, so read restores null rather than an empty list.
		if (message.attachments == null) {
			parcel$$0.writeInt(-1);
		} else {
			parcel$$0.writeInt(message.attachments.size());
			for (Attachment attachment : message.attachments) {
				Attachment$$Parcelable.write(attachment, parcel$$0, flags, identityMap$$0);
			}
		}
		parcel$$0.writeString(message.data);
		parcel$$0.writeBundle(message.extraData);
		parcel$$0.writeString(message.subject);
		parcel$$0.writeInt(message.dataType);
		parcel$$0.writeString(message.link);
		parcel$$0.writeString(message.number);
		// The enum is written as its constant name, so read depends on MessageType keeping the
		// same names; null stays null.
		parcel$$0.writeString(message.messageType == null ? null : message.messageType.name());
		parcel$$0.writeParcelable(message.recipient, flags);
		parcel$$0.writeInt(message.isOut ? 1 : 0);
		parcel$$0.writeInt(message.seqNumber);
		parcel$$0.writeString(message.id);
		parcel$$0.writeString(message.text);
		parcel$$0.writeInt(message.deliveryReport);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public Message getParcel() {
		return message$$3;
	}

	/**
	 * A known identity returns the earlier instance unless it is still reserved. A reserved
	 * identity means the instance is referenced while its own fields are being read, and reading
	 * stops with an exception.
	 */
	public static Message read(Parcel parcel$$1, IdentityCollection identityMap$$1) {
		Message message;
		int identity = parcel$$1.readInt();
		if (identityMap$$1.containsKey(identity)) {
			if (identityMap$$1.isReserved(identity)) {
				throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
			}
			return (Message) identityMap$$1.get(identity);
		} else {
			message = new Message();
			// The new instance is registered before its fields are read, so attachments read below
			// can refer back to it.
			int assignedIdentity = identityMap$$1.reserve();
			identityMap$$1.put(assignedIdentity, message);
					message.date = (Date) parcel$$1.readSerializable();
					int attachmentsCount = parcel$$1.readInt();
					ArrayList<Attachment> list;
					if (attachmentsCount < 0) {
						list = null;
					} else {
						list = new ArrayList<Attachment>(attachmentsCount);
						for (int attachmentsCount$$1 = 0; attachmentsCount$$1 < attachmentsCount; attachmentsCount$$1++) {
							list.add(Attachment$$Parcelable.read(parcel$$1, identityMap$$1));
						}
					}
					message.attachments = list;
					message.data = parcel$$1.readString();
					message.extraData = parcel$$1.readBundle(Message$$Parcelable.class.getClassLoader());
					message.subject = parcel$$1.readString();
					message.dataType = parcel$$1.readInt();
					message.link = parcel$$1.readString();
					message.number = parcel$$1.readString();
					String messageType = parcel$$1.readString();
					// Enum.valueOf throws IllegalArgumentException for a name that is not a
					// MessageType constant.
					message.messageType = messageType == null ? null : (Message.MessageType) Enum.valueOf(Message.MessageType.class, messageType);
					message.recipient = (Contact2) parcel$$1.readParcelable(Message$$Parcelable.class.getClassLoader());
					message.isOut = parcel$$1.readInt() == 1;
					message.seqNumber = parcel$$1.readInt();
					message.id = parcel$$1.readString();
					message.text = parcel$$1.readString();
					message.deliveryReport = parcel$$1.readInt();
			// Stores the instance under the identity read from the parcel, so later occurrences of
			// that number resolve to it.
			identityMap$$1.put(identity, message);
			return message;
		}
	}
}
