/*
 * Lets Gson write and read android.os.Bundle as a JSON object. The factory supplies the adapter
 * only for Bundle and its subclasses. write turns each value into JSON by its runtime kind and
 * recurses into nested bundles. read rebuilds a Bundle from the JSON token kinds. Number kinds are
 * therefore not kept exactly: a long that fits in an int comes back as int, and a float comes back
 * as double.
 */
package com.weltenix.smsshare2.smsdb.database.converters;

import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Maps a Bundle to a JSON object, one member per key. Strings, booleans, numbers and nested
 * bundles keep their kind; a whole number reads back as an int where it fits, else as a long.
 * Other values are written as their string form.
 */
public class BundleTypeAdapterFactory implements TypeAdapterFactory {

    @Override
    @SuppressWarnings("unchecked")
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        // Returning null tells Gson this factory does not handle the type, so Gson falls back to
        // its other adapters.
        if (!Bundle.class.isAssignableFrom(type.getRawType())) {
            return null;
        }
        return (TypeAdapter<T>) new BundleTypeAdapter();
    }

    private static class BundleTypeAdapter extends TypeAdapter<Bundle> {

        @Override
        public void write(JsonWriter out, Bundle bundle) throws IOException {
            if (bundle == null) {
                out.nullValue();
                return;
            }
            out.beginObject();
            for (String key : bundle.keySet()) {
                out.name(key);
                Object value = bundle.get(key);
                if (value == null) {
                    out.nullValue();
                } else if (value instanceof Boolean) {
                    out.value((Boolean) value);
                } else if (value instanceof Number) {
                    out.value((Number) value);
                } else if (value instanceof Bundle) {
                    // A nested Bundle is written inline as a nested object by the same method, to
                    // any depth.
                    write(out, (Bundle) value);
                } else {
                    // Any other value, such as an array or a Parcelable, becomes its
                    // String.valueOf text and reads back as a plain string.
                    out.value(String.valueOf(value));
                }
            }
            out.endObject();
        }

        @Override
        public Bundle read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            Bundle bundle = new Bundle();
            in.beginObject();
            while (in.hasNext()) {
                String key = in.nextName();
                switch (in.peek()) {
                    case NULL:
                        in.nextNull();
                        // A JSON null comes back as a null String under the key, whatever type the
                        // original value had.
                        bundle.putString(key, null);
                        break;
                    case BOOLEAN:
                        bundle.putBoolean(key, in.nextBoolean());
                        break;
                    case NUMBER:
                        // The number is taken as text so its kind can be decided here. Example: 42
                        // fits an int and is stored with putInt; 3000000000 stays a long.
                        String number = in.nextString();
                        try {
                            long l = Long.parseLong(number);
                            if (l == (int) l) {
                                bundle.putInt(key, (int) l);
                            } else {
                                bundle.putLong(key, l);
                            }
                        } catch (NumberFormatException e) {
                            // Text that Long.parseLong rejects, such as 1.5, 2.0 or 1e3, is stored
                            // as a double, so 1e3 reads back as 1000.0.
                            bundle.putDouble(key, Double.parseDouble(number));
                        }
                        break;
                    case BEGIN_OBJECT:
                        // Nested objects are read with the same method, matching the recursion in
                        // write.
                        bundle.putBundle(key, read(in));
                        break;
                    default:
                        bundle.putString(key, in.nextString());
                        break;
                }
            }
            in.endObject();
            return bundle;
        }
    }
}
