/*
 * Carries a ShareProgressUpdateValues through an Android Parcel as a fixed sequence:
 * maxTotalProgress, iconResId, max, showTotal, progress and totalProgress as ints, then status2,
 * then the nullable isIndeterminate, then status and progressText. write and read share an
 * IdentityCollection, so a repeated instance is written as just its key and read back as the same
 * object. The reads in read follow the write order one for one, so adding, removing or reordering
 * a field on only one side shifts every later value.
 */
package com.weltenix.smsshare2.sharer;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class ShareProgressUpdateValues$$Parcelable implements Parcelable, ParcelWrapper<com.weltenix.smsshare2.sharer.ShareProgressUpdateValues> {

  private com.weltenix.smsshare2.sharer.ShareProgressUpdateValues shareProgressUpdateValues;

  public ShareProgressUpdateValues$$Parcelable(com.weltenix.smsshare2.sharer.ShareProgressUpdateValues shareProgressUpdateValues) {
    this.shareProgressUpdateValues = shareProgressUpdateValues;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    write(shareProgressUpdateValues, parcel, flags, new IdentityCollection());
  }

  public static void write(com.weltenix.smsshare2.sharer.ShareProgressUpdateValues shareProgressUpdateValues, Parcel parcel, int flags, IdentityCollection identityMap) {
    // -1 means the instance is new in this map, so its fields follow the freshly assigned key.
    int identity = identityMap.getKey(shareProgressUpdateValues);
    if (identity != -1) {
      parcel.writeInt(identity);
    } else {
      parcel.writeInt(identityMap.put(shareProgressUpdateValues));
      parcel.writeInt(shareProgressUpdateValues.maxTotalProgress);
      parcel.writeInt(shareProgressUpdateValues.iconResId);
      parcel.writeInt(shareProgressUpdateValues.max);
      // The boolean travels as an int, 1 for true and 0 for false.
      parcel.writeInt(shareProgressUpdateValues.showTotal ? 1 : 0);
      parcel.writeInt(shareProgressUpdateValues.progress);
      parcel.writeInt(shareProgressUpdateValues.totalProgress);
      String status2;
      status2 = shareProgressUpdateValues.status2;
      parcel.writeString(status2);
      Boolean isIndeterminate;
      // -1 marks null, otherwise 1 followed by the value
      if (shareProgressUpdateValues.isIndeterminate == null) {
        parcel.writeInt(-1);
      } else {
        parcel.writeInt(1);
        isIndeterminate = shareProgressUpdateValues.isIndeterminate;
        // After the presence marker 1, the value itself follows as another 1 or 0 int.
        parcel.writeInt(isIndeterminate ? 1 : 0);
      }
      String status;
      status = shareProgressUpdateValues.status;
      parcel.writeString(status);
      String progressText;
      progressText = shareProgressUpdateValues.progressText;
      parcel.writeString(progressText);
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public com.weltenix.smsshare2.sharer.ShareProgressUpdateValues getParcel() {
    return shareProgressUpdateValues;
  }

  public static final Parcelable.Creator<com.weltenix.smsshare2.sharer.ShareProgressUpdateValues$$Parcelable> CREATOR = new Parcelable.Creator<com.weltenix.smsshare2.sharer.ShareProgressUpdateValues$$Parcelable>() {

    @Override
    public com.weltenix.smsshare2.sharer.ShareProgressUpdateValues$$Parcelable createFromParcel(Parcel parcel) {
      // A new identity map per unmarshal matches the one writeToParcel starts with.
      return new com.weltenix.smsshare2.sharer.ShareProgressUpdateValues$$Parcelable(com.weltenix.smsshare2.sharer.ShareProgressUpdateValues$$Parcelable.read(parcel, new IdentityCollection()));
    }

    @Override
    public com.weltenix.smsshare2.sharer.ShareProgressUpdateValues$$Parcelable[] newArray(int size) {
      return new com.weltenix.smsshare2.sharer.ShareProgressUpdateValues$$Parcelable[size];
    }
  };

  public static com.weltenix.smsshare2.sharer.ShareProgressUpdateValues read(Parcel parcel, IdentityCollection identityMap) {
    int identity = parcel.readInt();
    if (identityMap.containsKey(identity)) {
      if (identityMap.isReserved(identity)) {
        // A reserved key belongs to an object that is still being built, so a back-reference to it
        // cannot be satisfied.
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (com.weltenix.smsshare2.sharer.ShareProgressUpdateValues) identityMap.get(identity);
    }
    int reservation = identityMap.reserve();
    com.weltenix.smsshare2.sharer.ShareProgressUpdateValues shareProgressUpdateValues = new com.weltenix.smsshare2.sharer.ShareProgressUpdateValues();
    // The empty instance is registered before its fields are read and is mapped to its real
    // identity only after the last field.
    identityMap.put(reservation, shareProgressUpdateValues);
    int maxTotalProgress;
    boolean showTotal;
    int iconResId;
    String status2;
    int max;
    int showTotalValue;
    String status;
    Boolean isIndeterminate;
    String progressText;
    int progress;
    int totalProgress;
    int indeterminateMarker;
    maxTotalProgress = parcel.readInt();
    shareProgressUpdateValues.maxTotalProgress = maxTotalProgress;
    iconResId = parcel.readInt();
    shareProgressUpdateValues.iconResId = iconResId;
    max = parcel.readInt();
    shareProgressUpdateValues.max = max;
    showTotalValue = parcel.readInt();
    // Only exactly 1 becomes true, so any other stored int reads as false.
    showTotal = showTotalValue == 1;
    shareProgressUpdateValues.showTotal = showTotal;
    progress = parcel.readInt();
    shareProgressUpdateValues.progress = progress;
    totalProgress = parcel.readInt();
    shareProgressUpdateValues.totalProgress = totalProgress;
    status2 = parcel.readString();
    shareProgressUpdateValues.status2 = status2;
    indeterminateMarker = parcel.readInt();
    // A negative marker restores null and no value int is read. For example, a marker of -1 gives
    // null, while a marker of 1 makes the next int (1 or 0) the value.
    if (indeterminateMarker < 0) {
      isIndeterminate = null;
    } else {
      boolean indeterminate = parcel.readInt() == 1;
      isIndeterminate = indeterminate;
    }
    shareProgressUpdateValues.isIndeterminate = isIndeterminate;
    status = parcel.readString();
    shareProgressUpdateValues.status = status;
    progressText = parcel.readString();
    shareProgressUpdateValues.progressText = progressText;
    // The identity from the parcel now maps to the completed object for later back-references in
    // this parcel.
    identityMap.put(identity, shareProgressUpdateValues);
    return shareProgressUpdateValues;
  }
}
