/*
 * Turns a parsed vCard into display data: a name, the first photo that decodes, and one
 * ContactLine per telephone, email and address. Each ContactLine keeps the value's text plus an
 * ordered set of kinds, and its toString renders it for display. Built contacts are kept in a
 * static LRU cache keyed by the card, so fromVCard returns the same instance for the same card
 * until it is evicted or released. release drops that cache entry and recycles the photo, which
 * every holder of the instance shares.
 */
package com.weltenix.smsshare2.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import androidx.collection.LruCache;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import ezvcard.VCard;
import ezvcard.parameter.AddressType;
import ezvcard.parameter.EmailType;
import ezvcard.parameter.TelephoneType;
import ezvcard.property.Address;
import ezvcard.property.Email;
import ezvcard.property.FormattedName;
import ezvcard.property.Photo;
import ezvcard.property.StructuredName;
import ezvcard.property.Telephone;

/**
 * A contact read from a vCard, ready to show: its photo, its name and its lines (phones first,
 * then emails, then addresses), each with the kinds it is marked with. Contacts are kept per card,
 * so showing the same card again does not decode its photo again.
 */
public class Contact {

    /**
     * Holds at most 50 contacts, counted per entry. The least recently used entry is dropped
     * without release being called, so its photo is not recycled here.
     */
    private static final LruCache<VCard, Contact> cache = new LruCache<>(50);

    public Bitmap photo;
    public String name;
    public final List<ContactLine> primaryLines = new ArrayList<>();
    public final List<ContactLine> secondaryLines = new ArrayList<>();
    public final List<ContactLine> tertiaryLines = new ArrayList<>();

    /**
     * Kept only so release can remove this contact's own cache entry.
     */
    private VCard card;

    public static boolean isCached(VCard card) {
        return card != null && cache.get(card) != null;
    }

    /**
     * Returns the cached instance when there is one, otherwise builds and caches a new one. The
     * card must not be null, since it is used directly as the cache key.
     */
    public static Contact fromVCard(Context context, VCard card) {
        Contact cached = cache.get(card);
        if (cached != null) {
            return cached;
        }
        Contact contact = new Contact();
        contact.card = card;

        FormattedName formattedName = card.getFormattedName();
        if (formattedName != null && !TextUtils.isEmpty(formattedName.getValue())) {
            contact.name = formattedName.getValue();
        } else {
            StructuredName n = card.getStructuredName();
            if (n != null) {
                contact.name = joinNonEmpty(" ", n.getGiven(), n.getFamily());
            }
        }

        // The first photo with inline bytes that BitmapFactory can decode wins. Photos without
        // data, or whose bytes fail to decode, are skipped, and if none succeeds photo stays null.
        for (Photo p : card.getPhotos()) {
            byte[] data = p.getData();
            if (data != null && data.length > 0) {
                contact.photo = BitmapFactory.decodeByteArray(data, 0, data.length);
                if (contact.photo != null) {
                    break;
                }
            }
        }

        for (Telephone telephone : card.getTelephoneNumbers()) {
            contact.primaryLines.add(new ContactLine(telephone));
        }
        for (Email email : card.getEmails()) {
            contact.secondaryLines.add(new ContactLine(email));
        }
        for (Address address : card.getAddresses()) {
            contact.tertiaryLines.add(new ContactLine(address));
        }

        // Cached only after every field is filled, so a cache hit never returns a half-built
        // contact.
        cache.put(card, contact);
        return contact;
    }

    /**
     * Frees the photo; the contact leaves the cache, so the next fromVCard decodes it again.
     */
    public void release() {
        if (card != null) {
            cache.remove(card);
        }
        // The isRecycled check lets release run twice, or after another holder already released
        // the same cached instance.
        if (photo != null && !photo.isRecycled()) {
            photo.recycle();
        }
        photo = null;
    }

    /**
     * Skips null and empty parts and trims the rest, so a null given name with family " Lovelace"
     * gives "Lovelace".
     */
    private static String joinNonEmpty(String separator, String... parts) {
        List<String> list = new ArrayList<>();
        for (String part : parts) {
            if (!TextUtils.isEmpty(part)) {
                list.add(part.trim());
            }
        }
        return TextUtils.join(separator, list);
    }

    public enum DetailType {HOME, WORK, PHONE, CELL, EMAIL, ADDRESS, FAX}

    /**
     * One value of the card (a number, an address or an email) with its kinds.
     */
    public static class ContactLine {
        public final String label;
        public final Set<DetailType> details = new LinkedHashSet<>();

        public ContactLine(Telephone telephone) {
            // When the textual number is empty, the number from the tel URI is used; if both are
            // missing the label is null.
            String text = telephone.getText();
            if (TextUtils.isEmpty(text) && telephone.getUri() != null) {
                text = telephone.getUri().getNumber();
            }
            label = text;
            for (TelephoneType type : telephone.getTypes()) {
                if (TelephoneType.HOME.equals(type)) details.add(DetailType.HOME);
                else if (TelephoneType.WORK.equals(type)) details.add(DetailType.WORK);
                else if (TelephoneType.CELL.equals(type)) details.add(DetailType.CELL);
                else if (TelephoneType.FAX.equals(type)) details.add(DetailType.FAX);
            }
            // Plain lines get PHONE as a fallback kind: types HOME only give {HOME, PHONE}, while
            // HOME and CELL give {HOME, CELL} with no PHONE.
            if (!details.contains(DetailType.CELL) && !details.contains(DetailType.FAX)) {
                details.add(DetailType.PHONE);
            }
        }

        public ContactLine(Address address) {
            label = joinNonEmpty(", ", address.getPoBox(), address.getExtendedAddress(), address.getStreetAddress(),
                    address.getLocality(), address.getRegion(), address.getPostalCode(), address.getCountry());
            for (AddressType type : address.getTypes()) {
                if (AddressType.HOME.equals(type)) details.add(DetailType.HOME);
                else if (AddressType.WORK.equals(type)) details.add(DetailType.WORK);
            }
            // ADDRESS is added after any HOME or WORK, so it always comes last in the
            // insertion-ordered set.
            details.add(DetailType.ADDRESS);
        }

        public ContactLine(Email email) {
            label = email.getValue();
            for (EmailType type : email.getTypes()) {
                if (EmailType.HOME.equals(type)) details.add(DetailType.HOME);
                else if (EmailType.WORK.equals(type)) details.add(DetailType.WORK);
            }
            details.add(DetailType.EMAIL);
        }

        /**
         * The value, then its kinds in brackets: "+1 555 0100 (home, cell)".
         */
        @Override
        public String toString() {
            List<String> kinds = new ArrayList<>();
            for (DetailType type : details) {
                // The generic kinds PHONE, EMAIL and ADDRESS are left out, so a line whose only
                // kind is PHONE prints as its bare value.
                if (type != DetailType.PHONE && type != DetailType.EMAIL && type != DetailType.ADDRESS) {
                    kinds.add(type.name().toLowerCase());
                }
            }
            String value = label == null ? "" : label;
            return kinds.isEmpty() ? value : value + " (" + TextUtils.join(", ", kinds) + ")";
        }
    }
}
