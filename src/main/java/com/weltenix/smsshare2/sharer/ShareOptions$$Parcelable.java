/*
 * Carries a ShareOptions through an Android Parcel as three fields in a fixed order:
 * preShareMessage, the extras Bundle, then contentType. It uses the same identity scheme as the
 * other wrappers: the first appearance writes a new key and the fields, and a repeat of the
 * instance writes only the key. read must consume the fields in the same order that write produces
 * them, or every later value shifts.
 */
package com.weltenix.smsshare2.sharer;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class ShareOptions$$Parcelable implements Parcelable, ParcelWrapper<com.weltenix.smsshare2.sharer.ShareOptions> {

  private com.weltenix.smsshare2.sharer.ShareOptions shareOptions;

  public ShareOptions$$Parcelable(com.weltenix.smsshare2.sharer.ShareOptions shareOptions) {
    this.shareOptions = shareOptions;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    write(shareOptions, parcel, flags, new IdentityCollection());
  }

  public static void write(com.weltenix.smsshare2.sharer.ShareOptions shareOptions, Parcel parcel, int flags, IdentityCollection identityMap) {
    // -1 means this instance has not been written in this map yet.
    int identity = identityMap.getKey(shareOptions);
    if (identity != -1) {
      parcel.writeInt(identity);
    } else {
      parcel.writeInt(identityMap.put(shareOptions));
      parcel.writeString(shareOptions.preShareMessage);
      // The Bundle is written as one unit, and read rebuilds it with this wrapper's class loader
      // so values stored inside it can be resolved.
      parcel.writeBundle(shareOptions.extras);
      parcel.writeString(shareOptions.contentType);
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public com.weltenix.smsshare2.sharer.ShareOptions getParcel() {
    return shareOptions;
  }

  public static final Parcelable.Creator<com.weltenix.smsshare2.sharer.ShareOptions$$Parcelable> CREATOR = new Parcelable.Creator<com.weltenix.smsshare2.sharer.ShareOptions$$Parcelable>() {

    @Override
    public com.weltenix.smsshare2.sharer.ShareOptions$$Parcelable createFromParcel(Parcel parcel) {
      // Each top-level unmarshal gets a new identity map, matching writeToParcel.
      return new com.weltenix.smsshare2.sharer.ShareOptions$$Parcelable(com.weltenix.smsshare2.sharer.ShareOptions$$Parcelable.read(parcel, new IdentityCollection()));
    }

    @Override
    public com.weltenix.smsshare2.sharer.ShareOptions$$Parcelable[] newArray(int size) {
      return new com.weltenix.smsshare2.sharer.ShareOptions$$Parcelable[size];
    }
  };

  public static com.weltenix.smsshare2.sharer.ShareOptions read(Parcel parcel, IdentityCollection identityMap) {
    int identity = parcel.readInt();
    if (identityMap.containsKey(identity)) {
      // A reserved key refers to an object whose fields are still being read, so it cannot be
      // returned yet.
      if (identityMap.isReserved(identity)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (com.weltenix.smsshare2.sharer.ShareOptions) identityMap.get(identity);
    }
    int reservation = identityMap.reserve();
    com.weltenix.smsshare2.sharer.ShareOptions shareOptions = new com.weltenix.smsshare2.sharer.ShareOptions();
    // The object is registered under a reservation before its fields are read, and it is mapped to
    // its real identity only at the end.
    identityMap.put(reservation, shareOptions);
    String preShareMessage;
    android.os.Bundle extras;
    String contentType;
    preShareMessage = parcel.readString();
    shareOptions.preShareMessage = preShareMessage;
    extras = parcel.readBundle(com.weltenix.smsshare2.sharer.ShareOptions$$Parcelable.class.getClassLoader());
    // extras takes whatever readBundle returns, which replaces the empty Bundle from the field
    // initializer.
    shareOptions.extras = extras;
    contentType = parcel.readString();
    shareOptions.contentType = contentType;
    identityMap.put(identity, shareOptions);
    return shareOptions;
  }
}
