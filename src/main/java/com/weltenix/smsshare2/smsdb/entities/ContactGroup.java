/*
 * Represents a set of contacts and derives from them a display name, a combined circular avatar
 * and a comma-joined label. A user-chosen name is kept outside the object, in default
 * SharedPreferences under a key built from id. setCustomName writes that name and posts a sticky
 * GroupChangedEvent. loadCustomName, also run when unparcelling, reads it back. Equality and
 * hashing rest on id alone.
 */
package com.weltenix.smsshare2.smsdb.entities;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.weltenix.smsshare2.App;
import com.weltenix.smsshare2.util.BitmapUtils;

import app.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ContactGroup implements Parcelable {

    public String id;
    public int kind;
    public String title;
    public Date date;
    // customized name
    public String customName;
    public String autoName;
    public Bitmap avatar;
    public String key;
    public int position;
    public String extra;
    public List<Contact2> contacts;

    private List<Runnable> pendingActions = new ArrayList<>();

    private boolean loaded = false;



    public ContactGroup() {
        contacts = new ArrayList<>();
    }


    /**
     * Asks each non-null contact to reload its photo with getPhoto(true); an IOException is
     * printed and the loop goes on, while any other exception is rethrown and stops it.
     */
    public void refreshContacts() {
        if (this.contacts != null) {
            for (Contact2 contact: this.contacts) {
                if (contact!=null) {
                    try {
                        contact.getPhoto(true);
                    } catch (Exception e) {
                        if (!(e instanceof IOException)) {
                            throw e;
                        }
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Returns null with no contacts, and with one or two contacts only the first photo made round.
     * With three or more, the first three photos share one circle sized like the first photo. For
     * a 200x200 first photo, its middle columns 50–150 fill the left half, 0–100. The second photo
     * is scaled into the top-right quarter (100–200 x 0–100) and the third into the bottom-right
     * quarter (100–200 x 100–200).
     */
    public Bitmap buildAvatar() {

        if (contacts != null && contacts.size() > 0) {

            Bitmap bmp1 = contacts.get(0).getPhoto(false);

            if (contacts.size()<3) {
                return BitmapUtils.toRoundBitmap(bmp1, true);
            }

            Bitmap bmp2 = contacts.get(1).getPhoto(false);
            Bitmap bmp3 = contacts.get(2).getPhoto(false);

            Bitmap output = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);
            Path path = new Path();
            path.addCircle(canvas.getWidth() / 2, canvas.getHeight() / 2, Math.min(canvas.getWidth() / 2, canvas.getHeight() / 2), Path.Direction.CCW);
            canvas.clipPath(path);

            Rect src = new Rect((int)(bmp1.getWidth()*.25f), 0, (int)(bmp1.getWidth()*.75f), bmp1.getHeight());
            RectF dset = new RectF(0, 0, canvas.getWidth()/2f, canvas.getHeight());
            canvas.drawBitmap(bmp1, src, dset, null);
            // Each source photo is recycled right after it is drawn, so none of the three can be
            // drawn again once this method returns.
            bmp1.recycle();

            src = new Rect(0, 0, bmp2.getWidth(), bmp2.getHeight());
            dset = new RectF(dset.right, 0, canvas.getWidth(), canvas.getHeight()/2f);
            canvas.drawBitmap(bmp2, src, dset, null);
            bmp2.recycle();

            src = new Rect(0, 0, bmp3.getWidth(), bmp3.getHeight());
            // dset.left and dset.bottom still come from the top-right rectangle, which places this
            // one at the horizontal and vertical middle.
            dset = new RectF(dset.left, dset.bottom, canvas.getWidth(), canvas.getHeight());
            canvas.drawBitmap(bmp3, src, dset, null);
            bmp3.recycle();

            return output;
        }

        return null;
    }

    public String getDisplayName(Context context) {
        return getDisplayName(context, true);
    }

    /**
     * Tries the custom name, the auto name, "" for no contacts, the single contact's label, then
     * name_and_others. Example: four contacts whose first named one is Ann give name_and_others
     * with "Ann" and 3. If no contact has a name, the first contact's phone is used.
     * use_custom_name is passed on to each contact lookup.
     */
    public String getDisplayName(Context context, boolean use_custom_name) {
        if (use_custom_name && !TextUtils.isEmpty(customName))
            return customName;

        if (!TextUtils.isEmpty(autoName))
            return autoName;

        if (contacts.size()==0)
            return "";
        if (contacts.size()==1)
            return contacts.get(0).getLabel(false, use_custom_name);

        String firstName = null;
        String name = "";
        for ( final Contact2 c : contacts) {
            if ( !TextUtils.isEmpty( c.getName( use_custom_name ) ) ) {
                firstName = c.getName( use_custom_name );
                break;
            }
        }

        if (firstName==null) firstName = contacts.get(0).getPhone( use_custom_name);

        name = context.getString(R.string.name_and_others, firstName, contacts.size()-1);

        return name;
    }



    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns autoName when set; otherwise each contact's getLabelFor result, in list order,
     * joined as "A, B, C".
     */
    public String joinNumbers(boolean use_custom_name) {
        if (!TextUtils.isEmpty(autoName)) {
            return autoName;

        } else {
            String[] numbers = new String[contacts.size()];
            int i = 0;
            for (Contact2 c : contacts) {
                numbers[i] = c.getLabelFor(use_custom_name);
                i++;
            }

            return TextUtils.join(", ", numbers);
        }
    }

    @Override
    public boolean equals(Object obj) {
        // Only id is compared, so groups with the same id but different contacts or names are
        // equal; hashCode agrees with this.
        if (!(obj instanceof ContactGroup))
            return false;

        ContactGroup cg = (ContactGroup) obj;

        return cg.id.equals(this.id);
    }

    /**
     * Matches num exactly against each contact's display phone or display name; a null or empty
     * num, or a null list, gives false.
     */
    public boolean hasMember(String num) {
        if (contacts != null && !TextUtils.isEmpty(num)) {
            for (Contact2 c : contacts) {
                if (num.equals(c.getDisplayPhone())
                        || num.equals(c.getDisplayName())) {
                    return true;
                }
            }
        }
        return false;

    }

    /**
     * Relies on Contact2.equals through List.contains; an empty argument list returns true.
     */
    public boolean containsAllContacts(List<Contact2> contacts) {
        for (Contact2 contact: contacts) {
            if (!this.contacts.contains(contact)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Leaves customName unchanged when there is no application context; otherwise sets it to the
     * stored value, or null when none is stored.
     */
    public void loadCustomName() {
        if (App.getAppContext() != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getAppContext());
            this.customName = prefs.getString("res_custom_group_name_" + this.id, null);
        }
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }


    /**
     * Stores newName only if it is non-empty and differs from both autoName and the name shown
     * without a custom name. Otherwise the key is removed, so entering the automatic name clears
     * the custom one. apply() writes asynchronously, and the sticky post lets subscribers that
     * register later still get the latest change.
     */
    public void setCustomName(String newName) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getAppContext());
        SharedPreferences.Editor ed = prefs.edit();
        if (!TextUtils.isEmpty(newName) && !newName.equals(autoName) && !newName.equals(getDisplayName(App.getAppContext(), false))) {
            ed.putString("res_custom_group_name_" + id, newName);
            this.customName = newName;
        } else {
            ed.remove("res_custom_group_name_" + id);
            this.customName = null;
        }
        ed.apply();
        EventBus.getDefault().postSticky(new GroupChangedEvent(this));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeInt(this.kind);
        dest.writeString(this.title);
        if ( date == null ) {
            dest.writeLong(-1);
        } else {
            dest.writeLong(date.getTime());
        }
        dest.writeString(this.autoName);
        dest.writeString(this.key);
        dest.writeTypedList(this.contacts);
        dest.writeString(this.extra);
        dest.writeInt(this.position);
    }

    protected ContactGroup(Parcel in) {
        this.id = in.readString();
        this.kind = in.readInt();
        this.title = in.readString();
        long t = in.readLong();
        // Only non-negative times make a Date, so the -1 written for a missing date comes back as
        // null.
        if (t>=0) {
            this.date = new Date(t);
        }
        this.autoName = in.readString();
        this.key = in.readString();
        this.contacts = in.createTypedArrayList(Contact2.CREATOR);
        this.extra = in.readString();
        this.position = in.readInt();
        loadCustomName();
    }

    public static class GroupChangedEvent {
        public final ContactGroup group;

        public GroupChangedEvent(ContactGroup group) {
            this.group = group;
        }
    }


    public static final Parcelable.Creator<ContactGroup> CREATOR = new Parcelable.Creator<ContactGroup>() {
        @Override
        public ContactGroup createFromParcel(Parcel source) {
            return new ContactGroup(source);
        }

        @Override
        public ContactGroup[] newArray(int size) {
            return new ContactGroup[size];
        }
    };
}
