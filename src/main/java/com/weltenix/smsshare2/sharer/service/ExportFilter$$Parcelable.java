/*
 * Lets an ExportFilter travel through an Android Parcel by writing and reading its two time
 * bounds. writeToParcel and the CREATOR each start a fresh IdentityCollection. The static write
 * and read take a shared one instead, so an enclosing wrapper such as the ExportJob one can embed
 * the filter in its own stream. Each instance is written in full once. Later appearances are
 * written as the integer identity it got on first write, and read turns that identity back into
 * the same object.
 */
package com.weltenix.smsshare2.sharer.service;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class ExportFilter$$Parcelable
    implements Parcelable, ParcelWrapper<com.weltenix.smsshare2.sharer.service.ExportFilter>
{

    private ExportFilter exportFilter$$0;

    public ExportFilter$$Parcelable(ExportFilter exportFilter$$2) {
        exportFilter$$0 = exportFilter$$2;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel$$0, int flags) {
        write(exportFilter$$0, parcel$$0, flags, new IdentityCollection());
    }

    public static void write(ExportFilter exportFilter, Parcel parcel, int flags, IdentityCollection identityMap$$0) {
        // getKey gives -1 for an instance not yet written to this stream. Any other value means it
        // was already written, so only its identity goes out and shared references are not
        // duplicated.
        int identity$$0 = identityMap$$0 .getKey(exportFilter);
        if (identity$$0 != -1) {
            parcel.writeInt(identity$$0);
        } else {
            // The order here (identity, startTime, endTime) must match the order in which read
            // consumes the values.
            parcel.writeInt(identityMap$$0 .put(exportFilter));
            parcel.writeLong(exportFilter.startTime);
            parcel.writeLong(exportFilter.endTime);
        }
    }

    public ExportFilter getParcel() {
        return exportFilter$$0;
    }

    public final static Parcelable.Creator<ExportFilter$$Parcelable> CREATOR = new Parcelable.Creator<ExportFilter$$Parcelable>() {


        @Override
        public com.weltenix.smsshare2.sharer.service.ExportFilter$$Parcelable createFromParcel(Parcel parcel$$2)
        {
            return new com.weltenix.smsshare2.sharer.service.ExportFilter$$Parcelable(read(parcel$$2, new IdentityCollection()));
        }

        @Override
        public com.weltenix.smsshare2.sharer.service.ExportFilter$$Parcelable[] newArray(int size) {
            return new com.weltenix.smsshare2.sharer.service.ExportFilter$$Parcelable[size];
        }
    }
    ;

    public static ExportFilter read(Parcel parcel$$1, IdentityCollection identityMap$$1) {
        int identity$$1 = parcel$$1 .readInt();
        // An identity already in the map was decoded earlier in this stream. If its slot is only
        // reserved, that object is still being built, and read reports an instance loop instead of
        // returning it.
        if (identityMap$$1 .containsKey(identity$$1)) {
            if (identityMap$$1 .isReserved(identity$$1)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return ((ExportFilter) identityMap$$1 .get(identity$$1));
        }
        // The new filter is stored under a reserved key before its fields are read. At the end it
        // is registered under the stream identity, so later references to that identity resolve to
        // this instance.
        int key$$1 = identityMap$$1 .reserve();
        ExportFilter exportFilter;
        exportFilter = new ExportFilter();
        identityMap$$1 .put(key$$1, exportFilter);
        exportFilter.startTime = parcel$$1 .readLong();
        exportFilter.endTime = parcel$$1 .readLong();
        identityMap$$1 .put(identity$$1, exportFilter);
        return exportFilter;
    }

}
