/*
 * Copies a PreferencesHelper into an Android Parcel and rebuilds it, one field at a time, in a
 * fixed order that read and write must share. write first emits an identity number. The first time
 * it meets an instance, it registers that instance in the IdentityCollection and then streams
 * every field, including the nested TableStyle, the file-name map and the spreadsheet column list.
 * When it meets the same instance again, it writes only the key. read reverses this: it takes the
 * identity number, reuses an instance already built under it, or else reserves a slot, creates an
 * empty helper, fills it in write's order and files it under the identity. CREATOR and
 * writeToParcel each start a new IdentityCollection, so identities are shared only within one
 * parcel operation.
 */
package com.weltenix.smsshare2.util;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.weltenix.smsshare2.customize.filenames.ParametersCategory;
import com.weltenix.smsshare2.theming.TableStyle$$Parcelable;

import java.util.HashMap;
import java.util.Map;

import org.parceler.IdentityCollection;
import org.parceler.InjectionUtil;
import org.parceler.MapsUtil;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class PreferencesHelper$$Parcelable
        implements Parcelable, ParcelWrapper<com.weltenix.smsshare2.util.PreferencesHelper> {

    /**
     * Android calls this to rebuild the wrapper from a Parcel. Each call starts a new
     * IdentityCollection, so identity numbers from an earlier parcel can never match objects in
     * this one.
     */
    public static final Parcelable.Creator<PreferencesHelper$$Parcelable> CREATOR = new Creator<PreferencesHelper$$Parcelable>() {
        @Override
        public PreferencesHelper$$Parcelable createFromParcel(Parcel parcel) {
            return new PreferencesHelper$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public PreferencesHelper$$Parcelable[] newArray(int size) {
            return new PreferencesHelper$$Parcelable[size];
        }
    };
    /**
     * The helper this wrapper carries. writeToParcel flattens it and getParcel hands it back; it
     * may be null only if the constructor was given null.
     */
    private PreferencesHelper preferencesHelper;

    public PreferencesHelper$$Parcelable(PreferencesHelper helper) {
        preferencesHelper = helper;
    }

    /**
     * Reads one helper from the current parcel position. Nested reads, such as TableStyle, must
     * share the same identityCollection so that back references inside one parcel resolve to the
     * same objects.
     */
    public static com.weltenix.smsshare2.util.PreferencesHelper read(Parcel parcel,
                                                                     IdentityCollection identityCollection) {
        int identity = parcel.readInt();
        // A known identity means write saw this instance earlier and wrote only its key. The
        // existing object is returned and no fields are read, because none follow in the parcel.
        if (identityCollection.containsKey(identity)) {
            // A reserved slot holds an object that is still being filled further up the call
            // stack. Returning it would expose a half-built helper, so reading stops with an
            // exception instead.
            if (identityCollection.isReserved(identity)) {
                throw new ParcelerRuntimeException(
                        "An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return ((com.weltenix.smsshare2.util.PreferencesHelper) identityCollection.get(identity));
        }

        // The slot is reserved before any field is read, so a nested read that points back at this
        // helper finds the reservation and does not build a second copy.
        int reservation = identityCollection.reserve();
        PreferencesHelper helper;

        helper = new com.weltenix.smsshare2.util.PreferencesHelper();

        // The empty helper takes the reserved slot at once, so any later back reference that
        // arrives while its fields are still being read resolves to this object.
        identityCollection.put(reservation, helper);
        // Booleans travel as ints, and only 1 reads as true, matching write's 1/0 encoding. Every
        // read from here on must mirror write position by position; adding or reordering one field
        // shifts every later value.
        helper.htmlMinified = parcel.readInt() == 1;
        helper.keepFiles = parcel.readInt();
        helper.spreadsheetFormat = parcel.readInt();
        helper.storageMethod = parcel.readInt();
        helper.dateFormat = parcel.readString();
        helper.titlesMode = parcel.readInt();
        helper.hideFooter = parcel.readInt() == 1;
        helper.shouldShrinkHTMLPhotos = parcel.readInt() == 1;
        helper.pageHeight = parcel.readInt();
        helper.showExportDialog = parcel.readInt() == 1;
        helper.maxImageHeight = parcel.readInt();
        helper.iconsSize = parcel.readInt();
        helper.backgroundImageResId = parcel.readInt();
        helper.sortDirection = parcel.readInt();
        // The nested style shares this identityCollection, so its identities continue the same
        // numbering, and a style written twice comes back as one shared object.
        helper.spreadsheetStyle = TableStyle$$Parcelable.read(parcel, identityCollection);
        helper.resTitleColor = parcel.readInt();
        helper.photosFormat = parcel.readInt();
        helper.showThemeDialog = parcel.readInt() == 1;
        // mFileName is private, so it is set by reflection through its name as a string. Renaming
        // the field without changing this string fails only at run time.
        InjectionUtil.setField(PreferencesHelper.class, helper, "mFileName",
                parcel.readString());
        helper.zipUsePassword = parcel.readInt() == 1;
        helper.shouldExportMedia = parcel.readInt() == 1;
        helper.myName = parcel.readString();
        // The count is -1 when write saw a null map, which leaves filenames null. A count of 0
        // gives an empty map. For example, 2 is followed by two name and value string pairs.
        int filenamesSize = parcel.readInt();
        HashMap<ParametersCategory, String> filenames = null;
        if (filenamesSize >= 0) {
            // MapsUtil picks a starting capacity from the entry count, so the map need not grow
            // while the entries are added.
            filenames = new HashMap<>(MapsUtil.initialHashMapCapacity(filenamesSize));
            for (int count = 0; count < filenamesSize; count++) {
                String keyName = parcel.readString();
                // Keys travel as enum constant names. A null name gives a null key, and a name
                // that is not a ParametersCategory constant makes Enum.valueOf throw
                // IllegalArgumentException.
                ParametersCategory key = keyName == null ? null : Enum.valueOf(ParametersCategory.class, keyName);
                String value = parcel.readString();
                filenames.put(key, value);
            }
        }
        helper.filenames = filenames;
        helper.showMMSLinks = parcel.readInt() == 1;
        helper.enableCSVMarge = parcel.readInt() == 1;
        helper.photosNumbering = parcel.readInt() == 1;
        helper.showMessagesCount = parcel.readInt() == 1;
        helper.hideHeader = parcel.readInt() == 1;
        helper.textFileHeaderFormat = parcel.readString();
        helper.websiteScreenshots = parcel.readInt();
        // The column list goes through the same converter that write uses, which puts its own size
        // prefix first, with -1 for a null list.
        helper.dataSheetCols = new PreferencesHelper.DataSheetColumnConverter()
                .fromParcel(parcel);
        helper.textFileAttachmentFormat = parcel.readString();
        helper.saveLocation = parcel.readString();
        helper.sentOnLeft = parcel.readInt() == 1;
        helper.wordPhotosQuality = parcel.readInt();
        helper.zipPassword = parcel.readString();
        helper.fontName = parcel.readString();
        helper.resBackColor = parcel.readInt();
        helper.htmlSplitting = parcel.readInt() == 1;
        helper.spreadsheetMultiConversationMethod = parcel.readInt();
        helper.sentContentColor = parcel.readInt();
        helper.convertRcsToMMS = parcel.readInt() == 1;
        helper.showDatesWithMessages = parcel.readInt() == 1;
        helper.wordCompressionLevel = parcel.readInt();
        helper.myPhone = parcel.readString();
        helper.htmlSplitCount = parcel.readInt();
        helper.pdfNumbering = parcel.readInt() == 1;
        // KEY_PAGE_MARGIN, KEY_PAGE_WIDTH and KEY_PAGE_HEIGHT are private instance fields holding
        // preference key names, so they travel with the object and are set by reflection.
        InjectionUtil.setField(PreferencesHelper.class, helper, "KEY_PAGE_MARGIN",
                parcel.readString());
        helper.showLinkPreviews = parcel.readInt() == 1;
        InjectionUtil.setField(PreferencesHelper.class, helper, "KEY_PAGE_WIDTH",
                parcel.readString());
        helper.wordCompressPhotos = parcel.readInt() == 1;
        helper.textFileMessageFormat = parcel.readString();
        // The bitmap is read with this class's class loader. A null bitmap written by
        // writeParcelable comes back as null.
        helper.backgroundImage =
                (android.graphics.Bitmap) parcel.readParcelable(PreferencesHelper$$Parcelable.class.getClassLoader());
        helper.enableMessageNumbering = parcel.readInt() == 1;
        helper.photosTrimEnd = parcel.readInt() == 1;
        helper.pdfPassword = parcel.readString();
        helper.shouldCreateRestoreFiles = parcel.readInt() == 1;
        helper.pageWidth = parcel.readInt();
        helper.patternSize = parcel.readInt();
        helper.saveLocationTreeUri =
                (android.net.Uri) parcel.readParcelable(PreferencesHelper$$Parcelable.class.getClassLoader());
        helper.resContentColor = parcel.readInt();
        helper.wordNumbering = parcel.readInt() == 1;
        helper.headerColor = parcel.readInt();
        helper.wordEmbedFonts = parcel.readInt() == 1;
        helper.showIcons = parcel.readInt() == 1;
        helper.showSeconds = parcel.readInt() == 1;
        helper.shareFormat = parcel.readInt();
        helper.zipLevel = parcel.readInt();
        InjectionUtil.setField(PreferencesHelper.class, helper, "KEY_PAGE_HEIGHT",
                parcel.readString());
        helper.pdfSplitting = parcel.readInt() == 1;
        helper.fontPath = parcel.readString();
        helper.backgroundColor = parcel.readInt();
        helper.textSize = parcel.readInt();
        helper.use24Format = parcel.readInt() == 1;
        helper.shareMethod = parcel.readString();
        // isEmpty is private and is restored by reflection, so a helper parcelled after load()
        // keeps false rather than the field's initial true.
        InjectionUtil.setField(PreferencesHelper.class, helper, "isEmpty",
                parcel.readInt() == 1);
        helper.enableSearchablePDF = parcel.readInt() == 1;
        helper.removeDuplicates = parcel.readInt() == 1;
        helper.pageMargin = parcel.readInt();
        helper.photosQuality = parcel.readInt();
        helper.shouldCompress = parcel.readInt() == 1;
        helper.sentTitleColor = parcel.readInt();
        helper.sentBackColor = parcel.readInt();
        helper.pdfSplitCount = parcel.readInt();
        helper.exportLinkPreviews = parcel.readInt() == 1;
        helper.myPhoto =
                (android.graphics.Bitmap) parcel.readParcelable(PreferencesHelper$$Parcelable.class.getClassLoader());
        // The finished helper is also filed under the identity read at the start, so a later key
        // that refers to this identity returns the same instance.
        identityCollection.put(identity, helper);
        return helper;

    }

    /**
     * Writes a helper, or only its identity key if this collection already holds it. The order of
     * the writes below is the layout that read expects.
     */
    public static void write(com.weltenix.smsshare2.util.PreferencesHelper helper,
                             Parcel parcel, int flags, IdentityCollection identityCollection) {
        int key = identityCollection.getKey(helper);
        // getKey returns -1 for an instance not yet seen in this operation; any other value is the
        // key, and only that number is written.
        if (key != -1) {
            parcel.writeInt(key);
        } else {
            // put registers the instance and returns its new identity number, which read then uses
            // as the key for this object.
            parcel.writeInt(identityCollection.put(helper));

            parcel.writeInt(helper.htmlMinified ? 1 : 0);
            parcel.writeInt(helper.keepFiles);
            parcel.writeInt(helper.spreadsheetFormat);
            parcel.writeInt(helper.storageMethod);
            parcel.writeString(helper.dateFormat);
            parcel.writeInt(helper.titlesMode);
            parcel.writeInt(helper.hideFooter ? 1 : 0);
            parcel.writeInt(helper.shouldShrinkHTMLPhotos ? 1 : 0);
            parcel.writeInt(helper.pageHeight);
            parcel.writeInt(helper.showExportDialog ? 1 : 0);
            parcel.writeInt(helper.maxImageHeight);
            parcel.writeInt(helper.iconsSize);
            parcel.writeInt(helper.backgroundImageResId);
            parcel.writeInt(helper.sortDirection);
            // The style is written inline at this point; if the same style instance appears again
            // in this operation, only its key is written.
            TableStyle$$Parcelable.write(helper.spreadsheetStyle, parcel, flags, identityCollection);
            parcel.writeInt(helper.resTitleColor);
            parcel.writeInt(helper.photosFormat);
            parcel.writeInt(helper.showThemeDialog ? 1 : 0);
            // The private field is fetched by reflection and cast to String to match the
            // readString on the other side.
            parcel.writeString((String) InjectionUtil
                    .getField(String.class, PreferencesHelper.class, helper,
                            "mFileName"));
            parcel.writeInt(helper.zipUsePassword ? 1 : 0);
            parcel.writeInt(helper.shouldExportMedia ? 1 : 0);
            parcel.writeString(helper.myName);
            // A null map becomes -1. Otherwise the size is followed by name and value pairs, in
            // the map's iteration order.
            HashMap<ParametersCategory, String> filenames = helper.filenames;
            if (filenames == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(filenames.size());
                for (Map.Entry<ParametersCategory, String> entry : helper.filenames.entrySet()) {
                    ParametersCategory category = entry.getKey();
                    // Enum keys are written by name(), which is exactly what Enum.valueOf needs on
                    // the read side; a null key is written as a null string.
                    parcel.writeString(category == null ? null : category.name());
                    parcel.writeString(entry.getValue());
                }
            }

            parcel.writeInt(helper.showMMSLinks ? 1 : 0);
            parcel.writeInt(helper.enableCSVMarge ? 1 : 0);
            parcel.writeInt(helper.photosNumbering ? 1 : 0);
            parcel.writeInt(helper.showMessagesCount ? 1 : 0);
            parcel.writeInt(helper.hideHeader ? 1 : 0);
            parcel.writeString(helper.textFileHeaderFormat);
            parcel.writeInt(helper.websiteScreenshots);
            new PreferencesHelper.DataSheetColumnConverter()
                    .toParcel(helper.dataSheetCols, parcel);

            parcel.writeString(helper.textFileAttachmentFormat);
            parcel.writeString(helper.saveLocation);
            parcel.writeInt(helper.sentOnLeft ? 1 : 0);
            parcel.writeInt(helper.wordPhotosQuality);
            parcel.writeString(helper.zipPassword);
            parcel.writeString(helper.fontName);
            parcel.writeInt(helper.resBackColor);
            parcel.writeInt(helper.htmlSplitting ? 1 : 0);
            parcel.writeInt(helper.spreadsheetMultiConversationMethod);
            parcel.writeInt(helper.sentContentColor);
            parcel.writeInt(helper.convertRcsToMMS ? 1 : 0);
            parcel.writeInt(helper.showDatesWithMessages ? 1 : 0);
            parcel.writeInt(helper.wordCompressionLevel);
            parcel.writeString(helper.myPhone);
            parcel.writeInt(helper.htmlSplitCount);
            parcel.writeInt(helper.pdfNumbering ? 1 : 0);
            parcel.writeString((String) InjectionUtil
                    .getField(String.class, PreferencesHelper.class, helper,
                            "KEY_PAGE_MARGIN"));
            parcel.writeInt(helper.showLinkPreviews ? 1 : 0);
            parcel.writeString((String) InjectionUtil
                    .getField(String.class, PreferencesHelper.class, helper,
                            "KEY_PAGE_WIDTH"));
            parcel.writeInt(helper.wordCompressPhotos ? 1 : 0);
            parcel.writeString(helper.textFileMessageFormat);
            // writeParcelable accepts null, so a helper without a background image still writes
            // this field.
            parcel.writeParcelable(helper.backgroundImage, flags);

            parcel.writeInt(helper.enableMessageNumbering ? 1 : 0);
            parcel.writeInt(helper.photosTrimEnd ? 1 : 0);
            parcel.writeString(helper.pdfPassword);
            parcel.writeInt(helper.shouldCreateRestoreFiles ? 1 : 0);
            parcel.writeInt(helper.pageWidth);
            parcel.writeInt(helper.patternSize);
            parcel.writeParcelable(helper.saveLocationTreeUri, flags);

            parcel.writeInt(helper.resContentColor);
            parcel.writeInt(helper.wordNumbering ? 1 : 0);
            parcel.writeInt(helper.headerColor);
            parcel.writeInt(helper.wordEmbedFonts ? 1 : 0);
            parcel.writeInt(helper.showIcons ? 1 : 0);
            parcel.writeInt(helper.showSeconds ? 1 : 0);
            parcel.writeInt(helper.shareFormat);
            parcel.writeInt(helper.zipLevel);
            parcel.writeString((String) InjectionUtil
                    .getField(String.class, PreferencesHelper.class, helper,
                            "KEY_PAGE_HEIGHT"));
            parcel.writeInt(helper.pdfSplitting ? 1 : 0);
            parcel.writeString(helper.fontPath);
            parcel.writeInt(helper.backgroundColor);
            parcel.writeInt(helper.textSize);
            parcel.writeInt(helper.use24Format ? 1 : 0);
            parcel.writeString(helper.shareMethod);
            // The reflected boolean comes back boxed, so it is unboxed with a cast before being
            // encoded as 1 or 0.
            parcel.writeInt(((boolean) InjectionUtil
                    .getField(boolean.class, PreferencesHelper.class, helper,
                            "isEmpty")) ? 1 : 0);
            parcel.writeInt(helper.enableSearchablePDF ? 1 : 0);
            parcel.writeInt(helper.removeDuplicates ? 1 : 0);
            parcel.writeInt(helper.pageMargin);
            parcel.writeInt(helper.photosQuality);
            parcel.writeInt(helper.shouldCompress ? 1 : 0);
            parcel.writeInt(helper.sentTitleColor);
            parcel.writeInt(helper.sentBackColor);
            parcel.writeInt(helper.pdfSplitCount);
            parcel.writeInt(helper.exportLinkPreviews ? 1 : 0);
            parcel.writeParcelable(helper.myPhoto, flags);
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Each flatten starts a fresh IdentityCollection, so identities are counted only within
        // this parcel.
        write(preferencesHelper, parcel, flags, new IdentityCollection());
    }

    @Override
    public int describeContents() {
        // Returns 0, reporting no special objects such as file descriptors in the flattened data.
        return 0;
    }

    @Override
    public PreferencesHelper getParcel() {
        // Returns the wrapped helper: the one passed to the constructor, or the one rebuilt by
        // CREATOR.
        return preferencesHelper;
    }

}
