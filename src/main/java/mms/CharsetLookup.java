/*
 * Turns an MMS MIBenum into a Java charset name by a linear search over two parallel arrays, and
 * throws when the number is missing.
 */
package mms;

import java.io.UnsupportedEncodingException;

/**
 * Maps the MIBenum numbers that MMS stores in its charset columns (IANA character-set registry)
 * to the charset names Java understands.
 */
public class CharsetLookup {

    /**
     * Parallel to NAMES: the number at index i maps to NAMES[i], so both arrays must keep the same
     * length and order.
     */
    private static final int[] MIB_ENUMS = {
            3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 17, 18, 36, 37, 38, 39, 106, 109, 110, 111, 112,
            113, 1000, 1013, 1014, 1015, 2025, 2026, 2084, 2250, 2251, 2252, 2253, 2254, 2255,
            2256, 2257, 2258, 2259
    };

    private static final String[] NAMES = {
            "US-ASCII", "ISO-8859-1", "ISO-8859-2", "ISO-8859-3", "ISO-8859-4", "ISO-8859-5",
            "ISO-8859-6", "ISO-8859-7", "ISO-8859-8", "ISO-8859-9", "Shift_JIS", "EUC-JP",
            "KS_C_5601-1987", "ISO-2022-KR", "EUC-KR", "ISO-2022-JP", "UTF-8", "ISO-8859-13",
            "ISO-8859-14", "ISO-8859-15", "ISO-8859-16", "GBK", "UTF-16BE", "UTF-16BE",
            "UTF-16LE", "UTF-16", "GB2312", "Big5", "KOI8-R", "windows-1250", "windows-1251",
            "windows-1252", "windows-1253", "windows-1254", "windows-1255", "windows-1256",
            "windows-1257", "windows-1258", "TIS-620"
    };

    /**
     * Throws UnsupportedEncodingException for a number that is not in the table.
     */
    public static String getCharsetName(int mibEnum) throws UnsupportedEncodingException {
        // Linear scan; the first match wins. Example: 106 sits at index 16, so NAMES[16], UTF-8,
        // is returned.
        for (int i = 0; i < MIB_ENUMS.length; i++) {
            if (MIB_ENUMS[i] == mibEnum) {
                return NAMES[i];
            }
        }
        // TextDecoder catches this and falls back to ISO-8859-1.
        throw new UnsupportedEncodingException("Unknown MMS charset " + mibEnum);
    }
}
