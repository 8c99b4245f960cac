/*
 * ObjectBox property converter that stores a Bitmap in a byte array column. Both directions
 * delegate to BitmapUtils, so the encoding and any null handling are those of toBytes and
 * fromBytes.
 */
package com.weltenix.smsshare2.smsdb.database.converters;

import android.graphics.Bitmap;

import com.weltenix.smsshare2.util.BitmapUtils;

import io.objectbox.converter.PropertyConverter;

public class BitampConverter implements PropertyConverter<Bitmap, byte[]> {
    @Override
    public byte[] convertToDatabaseValue(final Bitmap entityProperty) {

        return BitmapUtils.toBytes(entityProperty);
    }

    @Override
    public Bitmap convertToEntityProperty(final byte[] databaseValue) {
        return BitmapUtils.fromBytes(databaseValue);
    }
}
