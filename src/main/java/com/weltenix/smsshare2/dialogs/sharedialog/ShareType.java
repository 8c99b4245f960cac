/*
 * Describes one export format for the share dialog: immutable fields holding the format name,
 * resource ids for its texts and preview image, a settings flag, and the RestorableType kept by a
 * backup. The Parcelable methods write and read the seven fields in one fixed order. Both enums
 * travel as ordinals, so they are read back against the current order of their constants.
 */
package com.weltenix.smsshare2.dialogs.sharedialog;

import android.os.Parcel;
import android.os.Parcelable;

import com.weltenix.smsshare2.sharer.ShareTypeName;

/**
 * One export format as the share dialog lists it: the format, its title, subtitle (category),
 * description and preview image resources, whether it has a settings page, and what a
 * restorable backup of it keeps. Parcelable, because export jobs carry it.
 */
public class ShareType implements Parcelable {

    public enum RestorableType { NONE, PREVIEWS, TEXT_ONLY }

    public final ShareTypeName typeName;
    public final int title;
    public final int subtitle;
    public final int description;
    public final int previewImage;
    public final boolean hasSettings;
    public final RestorableType restorableType;

    public ShareType(ShareTypeName typeName, int title, int subtitle, int description, int previewImage,
                     boolean hasSettings, RestorableType restorableType) {
        this.typeName = typeName;
        this.title = title;
        this.subtitle = subtitle;
        this.description = description;
        this.previewImage = previewImage;
        this.hasSettings = hasSettings;
        this.restorableType = restorableType;
    }

    protected ShareType(Parcel in) {
        // Reads must follow writeToParcel field for field: an enum ordinal, four resource ids, the
        // flag as an int, then another ordinal. An ordinal past the end of values() throws.
        typeName = ShareTypeName.values()[in.readInt()];
        title = in.readInt();
        subtitle = in.readInt();
        description = in.readInt();
        previewImage = in.readInt();
        // The boolean travels as 1 or 0, since it is written with writeInt.
        hasSettings = in.readInt() == 1;
        restorableType = RestorableType.values()[in.readInt()];
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(typeName.ordinal());
        dest.writeInt(title);
        dest.writeInt(subtitle);
        dest.writeInt(description);
        dest.writeInt(previewImage);
        dest.writeInt(hasSettings ? 1 : 0);
        dest.writeInt(restorableType.ordinal());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ShareType> CREATOR = new Creator<ShareType>() {
        @Override
        public ShareType createFromParcel(Parcel in) {
            return new ShareType(in);
        }

        @Override
        public ShareType[] newArray(int size) {
            return new ShareType[size];
        }
    };
}
