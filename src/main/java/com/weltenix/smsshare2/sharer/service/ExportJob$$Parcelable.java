/*
 * Turns an ExportJob into a Parcel and back again. The nested preferences, filter and conversation
 * entries are handed to their own wrappers, which share one IdentityCollection so that an object
 * referenced more than once comes back as a single instance. write emits the fields in a fixed
 * sequence and read consumes them in exactly that sequence, so any change to one must be mirrored
 * in the other. Booleans travel as the ints 1 or 0, and the share type goes through the standard
 * Parcelable path.
 */
package com.weltenix.smsshare2.sharer.service;

import android.os.Parcel;
import android.os.Parcelable;

import com.weltenix.smsshare2.dialogs.sharedialog.ShareType;
import com.weltenix.smsshare2.sharer.ConversationAndMessages;
import com.weltenix.smsshare2.sharer.ConversationAndMessages$$Parcelable;
import com.weltenix.smsshare2.util.PreferencesHelper$$Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.InjectionUtil;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class ExportJob$$Parcelable
    implements Parcelable, ParcelWrapper<com.weltenix.smsshare2.sharer.service.ExportJob>
{

    private ExportJob exportJob$$0;

    public ExportJob$$Parcelable(ExportJob exportJob$$2) {
        exportJob$$0 = exportJob$$2;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel$$0, int flags) {
        write(exportJob$$0, parcel$$0, flags, new IdentityCollection());
    }

    public static void write(ExportJob exportJob, Parcel parcel, int flags, IdentityCollection identityMap$$0) {
        // -1 means this job has not been written yet in this stream. A repeat appearance is
        // encoded as its identity alone.
        int identity$$0 = identityMap$$0 .getKey(exportJob);
        if (identity$$0 != -1) {
            parcel.writeInt(identity$$0);
        } else {
            parcel.writeInt(identityMap$$0 .put(exportJob));
            // The sequence is: identity, preferences, isMessagesOnly, filter, restore, data,
            // compress, id, shareType, exportMedia.
            PreferencesHelper$$Parcelable.write(exportJob.p, parcel, flags, identityMap$$0);
            parcel.writeInt(exportJob.isMessagesOnly ? 1 : 0);
            ExportFilter$$Parcelable.write(exportJob.exportFilter, parcel, flags, identityMap$$0);
            parcel.writeInt(exportJob.restore ? 1 : 0);
            // A count of -1 marks a null list. An empty list writes 0 and reads back as an empty
            // ArrayList, so null and empty stay distinct.
            if (exportJob.data == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(exportJob.data.size());
                for (com.weltenix.smsshare2.sharer.ConversationAndMessages ConversationAndMessages$$0 : exportJob.data) {
                    ConversationAndMessages$$Parcelable.write(ConversationAndMessages$$0, parcel, flags, identityMap$$0);
                }
            }
            parcel.writeInt(exportJob.compress ? 1 : 0);
            parcel.writeInt(exportJob.id);
            parcel.writeParcelable(exportJob.shareType, flags);
            parcel.writeInt(exportJob.exportMedia ? 1 : 0);
        }
    }

    public ExportJob getParcel() {
        return exportJob$$0;
    }

    public final static Parcelable.Creator<ExportJob$$Parcelable> CREATOR = new Parcelable.Creator<ExportJob$$Parcelable>() {


        @Override
        public com.weltenix.smsshare2.sharer.service.ExportJob$$Parcelable createFromParcel(Parcel parcel$$2)
        {
            return new com.weltenix.smsshare2.sharer.service.ExportJob$$Parcelable(read(parcel$$2, new IdentityCollection()));
        }

        @Override
        public com.weltenix.smsshare2.sharer.service.ExportJob$$Parcelable[] newArray(int size) {
            return new com.weltenix.smsshare2.sharer.service.ExportJob$$Parcelable[size];
        }
    }
    ;

    public static ExportJob read(Parcel parcel$$1, IdentityCollection identityMap$$1) {
        int identity$$1 = parcel$$1 .readInt();
        // A known identity returns the instance already decoded. A reserved, unfilled identity
        // means that object is still being built, which is reported as a loop.
        if (identityMap$$1 .containsKey(identity$$1)) {
            if (identityMap$$1 .isReserved(identity$$1)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return ((ExportJob) identityMap$$1 .get(identity$$1));
        }
        int key$$1 = identityMap$$1 .reserve();
        ExportJob exportJob;
        exportJob = new ExportJob();
        // The job is stored under the reserved key before its nested objects are read. It is
        // registered under the stream identity only after all fields are set.
        identityMap$$1 .put(key$$1, exportJob);
        exportJob.p = PreferencesHelper$$Parcelable.read(parcel$$1, identityMap$$1);
        // isMessagesOnly is final and the no-argument constructor has set it to false, so the
        // decoded value is written through InjectionUtil.setField rather than by plain assignment.
        InjectionUtil.setField(ExportJob.class, exportJob, "isMessagesOnly", (parcel$$1 .readInt() == 1));
        exportJob.exportFilter = ExportFilter$$Parcelable.read(parcel$$1, identityMap$$1);
        exportJob.restore = (parcel$$1 .readInt() == 1);
        // A negative count restores null. Otherwise exactly count entries are read, in order, each
        // through the shared identity map; for example, 3 yields a three-element ArrayList.
        int count$$1 = parcel$$1 .readInt();
        java.util.ArrayList<ConversationAndMessages> list$$0;
        if (count$$1 < 0) {
            list$$0 = null;
        } else {
            list$$0 = new java.util.ArrayList<ConversationAndMessages>();
            for (int i$$0 = 0; i$$0 < count$$1; i$$0 ++ ) {
                list$$0 .add(ConversationAndMessages$$Parcelable.read(parcel$$1, identityMap$$1));
            }
        }
        exportJob.data = list$$0;
        exportJob.compress = (parcel$$1 .readInt() == 1);
        exportJob.id = parcel$$1 .readInt();
        // This wrapper's class loader is used to load the ShareType class while unparceling.
        exportJob.shareType = ((ShareType) parcel$$1 .readParcelable(ExportJob$$Parcelable.class.getClassLoader()));
        exportJob.exportMedia = (parcel$$1 .readInt() == 1);
        identityMap$$1 .put(identity$$1, exportJob);
        return exportJob;
    }

}
