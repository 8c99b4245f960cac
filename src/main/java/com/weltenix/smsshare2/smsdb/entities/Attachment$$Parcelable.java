/*
 * Converts an Attachment to and from an Android Parcel so it can travel in Intents and Bundles,
 * with the Parcelable wrapper holding the instance. write and read are static so that nested
 * wrappers can share one IdentityCollection across a whole object graph. The first time an
 * instance is seen, its fields are written after a new identity number, and later occurrences
 * write only that number. read must consume the fields in exactly the order write emits them.
 */
package com.weltenix.smsshare2.smsdb.entities;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Attachment$$Parcelable implements Parcelable, ParcelWrapper<Attachment> {

    private Attachment attachment;

    public Attachment$$Parcelable(Attachment attachment) {
        this.attachment = attachment;
    }

    public static final Creator<Attachment$$Parcelable> CREATOR = new Creator<Attachment$$Parcelable>() {
        @Override
        public Attachment$$Parcelable createFromParcel(Parcel parcel) {
            // Each top-level unmarshal starts a fresh identity map, so back-references resolve
            // only within this one parcel.
            return new Attachment$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public Attachment$$Parcelable[] newArray(int size) {
            return new Attachment$$Parcelable[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(attachment, parcel, flags, new IdentityCollection());
    }

    public static Attachment read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity)) {
            // A reserved but still unfilled identity means the stream refers back to an object
            // that is still being built.
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (Attachment) identityMap.get(identity);
        }

        // The new instance is registered before its fields are read, so nested references to it
        // resolve to this same object.
        int key = identityMap.reserve();
        Attachment sMSMessageAttachment = new Attachment();
        identityMap.put(key, sMSMessageAttachment);
        sMSMessageAttachment.fileName = parcel.readString();
        sMSMessageAttachment.data = parcel.readBundle(Attachment$$Parcelable.class.getClassLoader());
        // The boolean travels as an int: 1 reads as true and anything else as false, matching the
        // 1 or 0 written by write.
        sMSMessageAttachment.exact = parcel.readInt() == 1;
        sMSMessageAttachment.id = parcel.readString();
        sMSMessageAttachment.creationDate = (Date) parcel.readSerializable();
        sMSMessageAttachment.contentType = parcel.readString();
        sMSMessageAttachment.uri = (Uri) parcel.readParcelable(Attachment$$Parcelable.class.getClassLoader());
        identityMap.put(identity, sMSMessageAttachment);
        return sMSMessageAttachment;
    }

    public static void write(Attachment sMSMessageAttachment, Parcel parcel, int i, IdentityCollection identityMap) {
        // -1 means this instance hasn't been written yet in this parcel; any other value is its
        // earlier identity, written alone as a back-reference.
        int identity = identityMap.getKey(sMSMessageAttachment);
        if (identity != -1) {
            parcel.writeInt(identity);
            return;
        }
        parcel.writeInt(identityMap.put(sMSMessageAttachment));
        parcel.writeString(sMSMessageAttachment.fileName);
        parcel.writeBundle(sMSMessageAttachment.data);
        parcel.writeInt(sMSMessageAttachment.exact ? 1 : 0);
        parcel.writeString(sMSMessageAttachment.id);
        parcel.writeSerializable(sMSMessageAttachment.creationDate);
        parcel.writeString(sMSMessageAttachment.contentType);
        // The flags are passed on only to the Uri, the one nested Parcelable.
        parcel.writeParcelable(sMSMessageAttachment.uri, i);
    }

    @Override
    public Attachment getParcel() {
        return attachment;
    }
}
