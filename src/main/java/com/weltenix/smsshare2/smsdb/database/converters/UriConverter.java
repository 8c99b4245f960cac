/*
 * ObjectBox property converter that stores a Uri as its string form. Reading maps a null or empty
 * string to a null Uri and parses any other text.
 */
package com.weltenix.smsshare2.smsdb.database.converters;

import android.net.Uri;
import android.text.TextUtils;

import io.objectbox.converter.PropertyConverter;

public class UriConverter implements PropertyConverter<Uri, String> {
    @Override
    public String convertToDatabaseValue(final Uri entityProperty) {
        // toString is called directly, so the entity's Uri must be non-null when it is written.
        return entityProperty.toString();
    }

    @Override
    public Uri convertToEntityProperty(final String databaseValue) {
        return TextUtils.isEmpty(databaseValue) ? null : Uri.parse(databaseValue);
    }
}
