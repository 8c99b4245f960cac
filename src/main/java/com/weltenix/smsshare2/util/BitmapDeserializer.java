/*
 * A Gson adapter that writes a Bitmap as a Base64 string of its PNG bytes and reads such a string
 * back into a Bitmap. Register it for Bitmap so both directions match.
 */
package com.weltenix.smsshare2.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Type;

public class BitmapDeserializer implements JsonDeserializer<Bitmap>, JsonSerializer<Bitmap> {

    @Override
    public Bitmap deserialize(JsonElement jsonElement, Type typeOfT,
            JsonDeserializationContext context) {
        // Null or empty input yields null.
        if (jsonElement == null || TextUtils.isEmpty(jsonElement.toString()))
            return null;

        // NO_WRAP matches serialize. BitmapFactory returns null when the bytes are not a decodable
        // image.
        byte[] returnValue = android.util.Base64.decode(jsonElement.toString(), android.util.Base64.NO_WRAP);
        Bitmap returnBitmap = BitmapFactory.decodeByteArray(returnValue, 0, returnValue.length);

        return returnBitmap;
    }

    @Override
    public JsonElement serialize(Bitmap bitmap, Type typeOfSrc,
            JsonSerializationContext context) {
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
        if (bitmap != null) {
            // PNG is lossless, so the quality of 100 has no effect. A null bitmap leaves the
            // stream empty and yields an empty string.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytearrayoutputstream);
        }

        return new JsonPrimitive(android.util.Base64.encodeToString(
                bytearrayoutputstream.toByteArray(), android.util.Base64.NO_WRAP));

    }
}
