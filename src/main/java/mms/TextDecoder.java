/*
 * Holds a charset number and bytes, and turns them into a String on demand by looking the number
 * up in CharsetLookup.
 */
package mms;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

/**
 * Decodes an MMS header value (e.g. the subject) from its raw bytes and its MIBenum charset.
 * Charset 0 means "any": the bytes are read as UTF-8. An unknown or unsupported charset falls back
 * to ISO-8859-1.
 */
public class TextDecoder {
    private final int charset;
    private final byte[] data;

    public TextDecoder(int charset, byte[] data) {
        this.charset = charset;
        // Null data is kept as an empty array, so getString then returns an empty string.
        this.data = data == null ? new byte[0] : data;
    }

    public String getString() {
        // 0 is handled first because it is not in CharsetLookup's table.
        if (charset == 0) {
            return new String(data, StandardCharsets.UTF_8);
        }
        try {
            return new String(data, CharsetLookup.getCharsetName(charset));
        } catch (UnsupportedEncodingException e) {
            // Reached both for a number the table lacks and for a name this JVM does not support.
            return new String(data, StandardCharsets.ISO_8859_1);
        }
    }
}
