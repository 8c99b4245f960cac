/*
 * Copies a PreferencesHelper.DataSheetColumn into a Parcel and rebuilds it, using the same
 * identity scheme as the helper's wrapper. The identity number comes first. Only the first time an
 * instance is seen does write follow it with overflow, width, autoWidth as 1 or 0, and index. read
 * returns the existing object for a known identity and fails on a reserved one.
 * DataSheetColumnConverter wraps each column separately through this class, so every column is
 * flattened with its own IdentityCollection.
 */
package com.weltenix.smsshare2.util;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class PreferencesHelper$DataSheetColumn$$Parcelable
        implements Parcelable,
        ParcelWrapper<com.weltenix.smsshare2.util.PreferencesHelper.DataSheetColumn> {

    private com.weltenix.smsshare2.util.PreferencesHelper.DataSheetColumn dataSheetColumn;

    public PreferencesHelper$DataSheetColumn$$Parcelable(
            com.weltenix.smsshare2.util.PreferencesHelper.DataSheetColumn column) {
        dataSheetColumn = column;
    }

    public static com.weltenix.smsshare2.util.PreferencesHelper.DataSheetColumn read(
            Parcel parcel, IdentityCollection identityCollection) {
        int identity = parcel.readInt();
        // A known identity means only the key was written, so the shared instance is returned
        // without reading any fields.
        if (identityCollection.containsKey(identity)) {
            if (identityCollection.isReserved(identity)) {
                throw new ParcelerRuntimeException(
                        "An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return ((com.weltenix.smsshare2.util.PreferencesHelper.DataSheetColumn) identityCollection
                    .get(identity));
        }

        int reservation = identityCollection.reserve();
        PreferencesHelper.DataSheetColumn column;

        // The empty column fills the reserved slot before its fields are read, so a back reference
        // resolves to this object.
        column = new PreferencesHelper.DataSheetColumn();
        identityCollection.put(reservation, column);
        // The four reads must stay in write's order: overflow, width, autoWidth, then index.
        // Swapping two ints would silently swap their values.
        column.overflow = parcel.readInt();
        column.width = parcel.readInt();
        column.autoWidth = parcel.readInt() == 1;
        column.index = parcel.readInt();
        identityCollection.put(identity, column);
        return column;

    }

    public static void write(com.weltenix.smsshare2.util.PreferencesHelper.DataSheetColumn column,
                             Parcel parcel,
                             int flags, IdentityCollection identityCollection) {
        int key = identityCollection.getKey(column);
        // A column already written in this operation is written as its key alone.
        if (key != -1) {
            parcel.writeInt(key);
        } else {
            parcel.writeInt(identityCollection.put(column));

            parcel.writeInt(column.overflow);
            parcel.writeInt(column.width);
            parcel.writeInt(column.autoWidth ? 1 : 0);
            parcel.writeInt(column.index);
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // A new IdentityCollection per call means a column flattened by the converter always gets
        // a first-time identity.
        write(dataSheetColumn, parcel, flags, new IdentityCollection());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public com.weltenix.smsshare2.util.PreferencesHelper.DataSheetColumn getParcel() {
        return dataSheetColumn;
    }

    /**
     * Android uses this to rebuild the wrapper; the column is read with a fresh
     * IdentityCollection.
     */
    public static final Parcelable.Creator<PreferencesHelper$DataSheetColumn$$Parcelable> CREATOR = new Creator<PreferencesHelper$DataSheetColumn$$Parcelable>() {
        @Override
        public PreferencesHelper$DataSheetColumn$$Parcelable createFromParcel(Parcel parcel) {
            return new PreferencesHelper$DataSheetColumn$$Parcelable(
                    read(parcel, new IdentityCollection()));
        }

        @Override
        public PreferencesHelper$DataSheetColumn$$Parcelable[] newArray(int size) {
            return new PreferencesHelper$DataSheetColumn$$Parcelable[size];
        }
    };
}
