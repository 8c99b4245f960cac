/*
 * Each char from 0 to 255 becomes one byte of the same value.
 */
package mms;

import java.nio.charset.StandardCharsets;

/**
 * The MMS store keeps encoded header values (subject, addresses) as strings whose characters are
 * the raw bytes, one byte per character (ISO-8859-1). encode gives those bytes back.
 */
public class StringCodec {

    public static byte[] encode(String value) {
        // Null gives an empty array rather than null, so callers always receive an array.
        if (value == null) {
            return new byte[0];
        }
        return value.getBytes(StandardCharsets.ISO_8859_1);
    }
}
