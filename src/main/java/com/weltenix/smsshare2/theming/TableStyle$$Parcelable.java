/*
 * Wraps a TableStyle as an Android Parcelable using Parceler's identity tracking. write emits an
 * identity key and, for an object not yet seen in this parcel, all eighteen fields in one fixed
 * order. read consumes the same sequence and rebuilds the object, or returns the one already built
 * for a repeated key. writeToParcel and CREATOR each start a fresh IdentityCollection, so keys
 * only have meaning within one top-level parcel.
 */
package com.weltenix.smsshare2.theming;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class TableStyle$$Parcelable implements Parcelable, ParcelWrapper<TableStyle> {

  private TableStyle tableStyle$$0;

  public TableStyle$$Parcelable(TableStyle tableStyle$$2) {
    tableStyle$$0 = tableStyle$$2;
  }

  public void writeToParcel(Parcel parcel$$0, int flags) {
    write(tableStyle$$0, parcel$$0, flags, new IdentityCollection());
  }

  public static void write(TableStyle tableStyle$$1, Parcel parcel$$1, int flags$$0, IdentityCollection identityMap$$0) {
    int identity$$0 = identityMap$$0.getKey(tableStyle$$1);
    // A known object is written as its key alone, so each instance's fields appear once and later
    // references point back to it.
    if (identity$$0 != -1) {
      parcel$$1.writeInt(identity$$0);
    } else {
      parcel$$1.writeInt(identityMap$$0.put(tableStyle$$1));
      // Booleans become the ints 1 or 0 and colors stay strings. This order is the wire format, so
      // any change here needs the same change in read.
      parcel$$1.writeString(tableStyle$$1.headerTextColor);
      parcel$$1.writeInt(tableStyle$$1.oddUp ? 1 : 0);
      parcel$$1.writeInt(tableStyle$$1.evenItalic ? 1 : 0);
      parcel$$1.writeInt(tableStyle$$1.evenBold ? 1 : 0);
      parcel$$1.writeInt(tableStyle$$1.headerBold ? 1 : 0);
      parcel$$1.writeInt(tableStyle$$1.headerUnderline ? 1 : 0);
      parcel$$1.writeInt(tableStyle$$1.headerItalic ? 1 : 0);
      parcel$$1.writeInt(tableStyle$$1.evenUnderline ? 1 : 0);
      parcel$$1.writeString(tableStyle$$1.headerFillColor);
      parcel$$1.writeInt(tableStyle$$1.oddBold ? 1 : 0);
      parcel$$1.writeInt(tableStyle$$1.oddItalic ? 1 : 0);
      parcel$$1.writeInt(tableStyle$$1.headerUp ? 1 : 0);
      parcel$$1.writeInt(tableStyle$$1.evenUp ? 1 : 0);
      parcel$$1.writeInt(tableStyle$$1.oddUnderline ? 1 : 0);
      parcel$$1.writeString(tableStyle$$1.evenTextColor);
      parcel$$1.writeString(tableStyle$$1.evenFillColor);
      parcel$$1.writeString(tableStyle$$1.oddTextColor);
      parcel$$1.writeString(tableStyle$$1.oddFillColor);
    }
  }

  public int describeContents() {
    return 0;
  }

  public TableStyle getParcel() {
    return tableStyle$$0;
  }

  /**
   * Required by Parcelable to rebuild the wrapper; the fresh identity map keeps keys from one
   * parcel out of another.
   */
  public static final Parcelable.Creator<TableStyle$$Parcelable> CREATOR = new Parcelable.Creator<TableStyle$$Parcelable>() {
    public TableStyle$$Parcelable createFromParcel(Parcel parcel$$2) {
      return new TableStyle$$Parcelable(read(parcel$$2, new IdentityCollection()));
    }

    public TableStyle$$Parcelable[] newArray(int size) {
      return new TableStyle$$Parcelable[size];
    }
  };

  public static TableStyle read(Parcel parcel$$3, IdentityCollection identityMap$$1) {
    TableStyle tableStyle$$4;
    int identity$$1 = parcel$$3.readInt();
    // A key that is in the map but only reserved belongs to an object whose fields are still being
    // read. That means a cycle, so reading stops.
    if (identityMap$$1.containsKey(identity$$1)) {
      if (identityMap$$1.isReserved(identity$$1)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (TableStyle) identityMap$$1.get(identity$$1);
    } else {
      // The new object is stored under a reserved temporary key before its fields are read. It is
      // then also registered under the parcel's key, so later repeats of that key resolve to it.
      int temp$$0 = identityMap$$1.reserve();
      TableStyle tableStyle$$2 = new TableStyle();
      identityMap$$1.put(temp$$0, tableStyle$$2);
      tableStyle$$2.headerTextColor = parcel$$3.readString();
      // Only the value 1 reads as true; any other int becomes false.
      tableStyle$$2.oddUp = parcel$$3.readInt() == 1;
      tableStyle$$2.evenItalic = parcel$$3.readInt() == 1;
      tableStyle$$2.evenBold = parcel$$3.readInt() == 1;
      tableStyle$$2.headerBold = parcel$$3.readInt() == 1;
      tableStyle$$2.headerUnderline = parcel$$3.readInt() == 1;
      tableStyle$$2.headerItalic = parcel$$3.readInt() == 1;
      tableStyle$$2.evenUnderline = parcel$$3.readInt() == 1;
      tableStyle$$2.headerFillColor = parcel$$3.readString();
      tableStyle$$2.oddBold = parcel$$3.readInt() == 1;
      tableStyle$$2.oddItalic = parcel$$3.readInt() == 1;
      tableStyle$$2.headerUp = parcel$$3.readInt() == 1;
      tableStyle$$2.evenUp = parcel$$3.readInt() == 1;
      tableStyle$$2.oddUnderline = parcel$$3.readInt() == 1;
      tableStyle$$2.evenTextColor = parcel$$3.readString();
      tableStyle$$2.evenFillColor = parcel$$3.readString();
      tableStyle$$2.oddTextColor = parcel$$3.readString();
      tableStyle$$2.oddFillColor = parcel$$3.readString();
      tableStyle$$4 = tableStyle$$2;
      identityMap$$1.put(identity$$1, tableStyle$$4);
    }
    return tableStyle$$4;
  }
}
