/*
 * Holds a contact's name, phone, id and photo, plus user overrides for name, phone and image that
 * live in the default SharedPreferences under keys built from getKey(). The Parcel constructor and
 * loadCustomValues read these overrides back, and the getters prefer them when asked to. The save
 * methods write the overrides, update the fields and post a sticky ContactChangedEvent. Display
 * text comes from getTitle or getLabel, and images from getImage or getImageDrawable, which fall
 * back to a generated letter or placeholder avatar. A parcel carries only the base fields and
 * photo, and the receiving side reloads the overrides from preferences.
 */
package com.weltenix.smsshare2.smsdb.entities;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.weltenix.smsshare2.App;
import com.weltenix.smsshare2.util.AppLog;
import com.weltenix.smsshare2.util.AvatarDrawable;
import com.weltenix.smsshare2.util.BitmapUtils;
import com.weltenix.smsshare2.util.LetterAvatarDrawable;
import com.weltenix.smsshare2.util.PreferencesHelper;
import com.weltenix.smsshare2.util.SmsShareUtils;
import com.squareup.picasso.Picasso;

import app.ids.DrawableRes;

import java.util.Random;

import org.greenrobot.eventbus.EventBus;

public class Contact2 implements Parcelable {

    public String name;
    public String phone;
    public String id;
    /**
     * Remote image source that getPhoto fetches through Picasso when no usable photo bitmap is
     * held.
     */
    public String photoUrl;
    public Bitmap photo;

    /**
     * Override image; getImage returns it in place of photo whenever it is non-null.
     */
    public Bitmap customImage;
    /**
     * Override name and phone; when empty or null, the base value is used instead.
     */
    public String customName;
    public String customPhone;

    /**
     * Builds a 30-character string with each char drawn from code points 32 through 127 (32 plus 0
     * to 95), used by getKey as a last-resort id.
     */
    public static String randomKey() {
        Random random = new Random();
        StringBuilder randomString = new StringBuilder();
        for ( int i = 0; i < 30; ++i )
            randomString.append( (char)(32 + random.nextInt( 96 )) );
        return randomString.toString();
    }

    public Drawable createAvatarDrawable(Context context) {
        // With no name, the placeholder avatar is seeded by phone, or by id when phone is also
        // empty; a named contact gets a letter avatar built from the name.
        if( TextUtils.isEmpty( name ) ) {
            return new AvatarDrawable( context, TextUtils.isEmpty( phone ) ? id : phone, DrawableRes.avatar_semibold_bg );
        } else {
            return new LetterAvatarDrawable( context, name );
        }
    }

    public Drawable getDrawable(Context context) {
        return getImageDrawable( context, true );
    }

    public Drawable getImageDrawable(Context context, boolean useCustomIfExist) {
        // With true the custom image wins over photo; with false the override is ignored. A null
        // bitmap falls back to the generated avatar.
        Bitmap bitmap = useCustomIfExist ? getImage() : photo;
        if( bitmap == null ) {
            return createAvatarDrawable( context );
        } else {
            return BitmapUtils.toDrawable( context, bitmap );
        }
    }

    /**
     * Returns a copy of the held photo so the caller can recycle or change it without touching
     * this.photo; a recycled photo counts as absent. Otherwise it loads photoUrl synchronously
     * with Picasso's get(), which blocks the calling thread, and with autoSave keeps that same
     * loaded bitmap as this.photo. Any load failure is logged and yields null.
     */
    public Bitmap getPhoto(boolean autoSave) {
        Bitmap photo = null;
        if( this.photo != null && !this.photo.isRecycled() ) {
            photo = this.photo.copy( this.photo.getConfig(), this.photo.isMutable() );
        } else if( !TextUtils.isEmpty( photoUrl ) ) {
            try {
                photo = Picasso.get().load( photoUrl ).get();
                if( autoSave ) {
                    this.photo = photo;
                }
            } catch( Exception e ) {
                AppLog.logException( e );
                photo = null;
            }
        }
        return photo;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so a change to one side needs
     * the same change on the other. Custom overrides are not in the parcel and are reloaded from
     * preferences here.
     */
    public Contact2(Parcel in) {
        name = in.readString();
        phone = in.readString();
        id = in.readString();
        photoUrl = in.readString();
        photo = in.readParcelable( Bitmap.class.getClassLoader() );

        loadCustomValues();
    }

    public Contact2() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Mode 3 decides using the override-aware display values but builds the text according to
     * useCustomIfExist. Example: name "Ann", phone "555" and no overrides in mode 3 give "Ann
     * (555)"; with phone empty the result is "Ann". Unknown modes give an empty string.
     */
    public String getTitle(boolean useCustomIfExist) {
        // Titles mode: 0 = name or else phone, 1 = name only, 2 = phone only, 3 = name and phone
        switch( PreferencesHelper.getInstance().titlesMode ) {
            case 0:
                return !TextUtils.isEmpty( getName( useCustomIfExist ) ) ? getName( useCustomIfExist ) : getPhone( useCustomIfExist );
            case 1:
                return getName( useCustomIfExist );
            case 2:
                return getPhone( useCustomIfExist );
            case 3:
                if( !TextUtils.isEmpty( getDisplayPhone() ) ) {
                    if( !TextUtils.isEmpty( getDisplayName() ) ) {
                        return getName( useCustomIfExist ) + " (" + getPhone( useCustomIfExist ) + ")";
                    } else {
                        return getPhone( useCustomIfExist );
                    }
                } else {
                    return getName( useCustomIfExist );
                }

            default:
                return "";
        }
    }

    public static final Creator<Contact2> CREATOR = new Creator<Contact2>() {
        @Override
        public Contact2 createFromParcel(Parcel in) {
            return new Contact2( in );
        }

        @Override
        public Contact2[] newArray(int size) {
            return new Contact2[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if( this == o ) {
            return true;
        }
        if( o == null || getClass() != o.getClass() ) {
            return false;
        }
        Contact2 contact2 = (Contact2)o;
        return SmsShareUtils.objectsEqual( phone, contact2.phone ) &&
                SmsShareUtils.objectsEqual( id, contact2.id );
    }

    /**
     * Picks the first non-empty of id, the decimal hashCode of phone, or that of name. With all
     * three empty it generates a random key and stores it in id, so later calls return the same
     * key. This key names every override entry in preferences, e.g. id "42" gives
     * "res_custom_name_42".
     */
    public String getKey() {
        if( id != null && !id.isEmpty() ) {
            return id;
        } else if( phone != null && !phone.isEmpty() ) {
            return phone.hashCode() + "";
        } else if( name != null && !name.isEmpty() ) {
            return name.hashCode() + "";
        } else {
            return (id = randomKey());
        }
    }

    public Bitmap getImage() {
        return customImage != null ? customImage : photo;
    }

    public String getDisplayName() {
        return getName( true );
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    /**
     * An empty override counts as absent.
     */
    public String getName(boolean useCustomIfExist) {
        return useCustomIfExist && !TextUtils.isEmpty( customName ) ? customName : name;
    }

    public String getDisplayPhone() {
        return getPhone( true );
    }

    public String getPhone(boolean useCustomIfExist) {
        return useCustomIfExist && !TextUtils.isEmpty( customPhone ) ? customPhone : phone;
    }

    public String getDefaultLabel() {
        return getLabel(false, true);
    }
    public String getLabelFor(boolean useTitle) {
        return getLabel(useTitle, true);
    }
    /**
     * With useTitle the configured titles mode decides; otherwise the result is the name, or the
     * phone when the name is empty.
     */
    public String getLabel(boolean useTitle, boolean useCustomIfExist) {
        return useTitle ? getTitle( useCustomIfExist ) : (TextUtils.isEmpty( getName( useCustomIfExist ) ) ? getPhone( useCustomIfExist ) : getName( useCustomIfExist ));
    }

    /**
     * Does nothing without an application context. An image entry that is present but empty leaves
     * customImage as it was, while a missing entry clears it. Name and phone become null when
     * their entries are missing.
     */
    public void loadCustomValues() {
        if( App.getAppContext() != null ) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( App.getAppContext() );
            if( prefs.contains( "res_custom_image_" + getKey() ) ) {
                String imageData = prefs.getString( "res_custom_image_" + getKey(), null );
                if( !TextUtils.isEmpty( imageData ) ) {
                    customImage = BitmapUtils.decodeBitmap( imageData );
                }
            } else {
                customImage = null;
            }
            customName = prefs.getString( "res_custom_name_" + getKey(), null );
            customPhone = prefs.getString( "res_custom_phone_" + getKey(), null );
        }
    }

    /**
     * A new value that is empty or equal to the base field removes the override instead of storing
     * it; for example, name "Ann" with newName "Ann" clears customName. The sticky event lets
     * subscribers that register later still receive the latest change.
     */
    public void saveCustomNameAndPhone(String newName, String newPhone) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences( App.getAppContext() ).edit();
        if(!TextUtils.isEmpty(newName) && !newName.equals(name)) {
            editor.putString( "res_custom_name_" + getKey(), newName );
            customName = newName;
        } else {
            editor.remove( "res_custom_name_" + getKey() );
            customName = null;
        }
        if(!TextUtils.isEmpty(newPhone) && !newPhone.equals(phone)) {
            editor.putString( "res_custom_phone_" + getKey(), newPhone );
            customPhone = newPhone;
        } else {
            editor.remove( "res_custom_phone_" + getKey() );
            customPhone = null;
        }

        editor.apply();
        EventBus.getDefault().postSticky( new ContactChangedEvent( this ) );
    }

    public void saveCustomFields(String newName, String newPhone, Bitmap newImage) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences( App.getAppContext() ).edit();

        if(!TextUtils.isEmpty(newName) && !newName.equals(name)) {
            editor.putString( "res_custom_name_" + getKey(), newName );
            customName = newName;
        } else {
            editor.remove( "res_custom_name_" + getKey() );
            customName = null;
        }
        if(!TextUtils.isEmpty(newPhone) && !newPhone.equals(phone)) {
            editor.putString( "res_custom_phone_" + getKey(), newPhone );
            customPhone = newPhone;
        } else {
            editor.remove( "res_custom_phone_" + getKey() );
            customPhone = null;
        }

        // A null image removes the override. Otherwise the old custom bitmap is recycled first,
        // unless it is the same object as the new one, because recycling it would leave
        // customImage unusable.
        if( newImage == null ) {
            editor.remove( "res_custom_image_" + getKey() );
            customImage = null;
        } else {
            String imageData = BitmapUtils.encodeBitmap( newImage );
            editor.putString( "res_custom_image_" + getKey(), imageData );
            if(customImage != null && !customImage.isRecycled() && customImage != newImage) {
                customImage.recycle();
            }
            customImage = newImage;
        }
        editor.apply();
        EventBus.getDefault().postSticky( new ContactChangedEvent( this ) );
    }

    /**
     * Writes under the same entry that loadCustomValues reads. Unlike saveCustomFields, it posts no
     * change event and recycles nothing. Without an app context it does nothing.
     */
    public void setCustomImage(Bitmap newImage) {
        if( App.getAppContext() != null ) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences( App.getAppContext() ).edit();
            if( newImage == null ) {
                editor.remove( "res_custom_image_" + getKey() );
            } else {
                String str = BitmapUtils.encodeBitmap( newImage );
                editor.putString( "res_custom_image_" + getKey(), str );
            }
            editor.apply();
            customImage = newImage;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString( name );
        dest.writeString( phone );
        dest.writeString( id );
        dest.writeString( photoUrl );

        // A recycled bitmap is written as null, and the field is cleared as well.
        if(photo != null && photo.isRecycled())
            photo = null;

        dest.writeParcelable( photo, flags );
    }

    /**
     * Posted as a sticky event by both save methods, carrying the changed contact.
     */
    public static class ContactChangedEvent {
        public final Contact2 contact;

        public ContactChangedEvent(Contact2 contact) {
            this.contact = contact;
        }
    }
}
