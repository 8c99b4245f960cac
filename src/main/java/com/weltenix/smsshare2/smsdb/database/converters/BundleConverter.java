/*
 * ObjectBox property converter that stores a Bundle as a JSON string. The constructor builds one
 * Gson with BundleTypeAdapterFactory registered, and both directions use it. The stored format is
 * therefore whatever that factory's adapter writes and reads.
 */
package com.weltenix.smsshare2.smsdb.database.converters;

import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.objectbox.converter.PropertyConverter;

public class BundleConverter implements PropertyConverter<Bundle, String> {

    private final Gson mGson;

    public BundleConverter() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapterFactory(new BundleTypeAdapterFactory());
        mGson = gsonBuilder.create();
    }

    @Override
    public String convertToDatabaseValue(final Bundle payload) {
        return mGson.toJson(payload);
    }

    @Override
    public Bundle convertToEntityProperty(final String databaseValue) {
        // Gson returns null for a null input string, so a null column gives a null Bundle.
        return mGson.fromJson(databaseValue, Bundle.class);
    }
}
