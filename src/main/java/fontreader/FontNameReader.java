/*
 * Loads a whole font stream into memory, walks the sfnt table directory to find the 'name' table,
 * and picks the best name record from it. read runs the parse, and readNameTable ranks the
 * candidate records. Any offset that runs past the data surfaces as an IOException.
 */
package fontreader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * Reads the name of a TrueType/OpenType font from its 'name' table: the full font name (name id 4)
 * or, without one, the family name (id 1). Windows (UTF-16BE) records win over Macintosh ones.
 */
public class FontNameReader {
    private static final int NAME_FAMILY = 1;
    private static final int NAME_FULL = 4;

    private final String name;

    private FontNameReader(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Reads the whole stream (it is not closed). Throws IOException when it holds no font with a
     * name table.
     */
    public static FontNameReader read(InputStream stream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = stream.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        ByteBuffer font = ByteBuffer.wrap(out.toByteArray());
        try {
            // numTables is the unsigned 16-bit value at offset 4, and the 16-byte table records
            // start at offset 12; for example, the third record (i = 2) is at 12 + 32 = 44.
            int numTables = font.getShort(4) & 0xFFFF;
            for (int i = 0; i < numTables; i++) {
                int record = 12 + i * 16;
                if (font.getInt(record) == 0x6E616D65) { // 'name'
                    // Bytes 8 to 11 of a table record hold the table's offset from the start of
                    // the file.
                    String name = readNameTable(font, font.getInt(record + 8));
                    if (name != null) {
                        return new FontNameReader(name);
                    }
                }
            }
        } catch (IndexOutOfBoundsException e) {
            throw new IOException("not a font file", e);
        }
        throw new IOException("font has no name");
    }

    private static String readNameTable(ByteBuffer font, int table) {
        // The table header holds the record count at +2 and the offset of the string storage at
        // +4; the 12-byte records follow from +6.
        int count = font.getShort(table + 2) & 0xFFFF;
        int strings = table + (font.getShort(table + 4) & 0xFFFF);
        String best = null;
        int bestRank = Integer.MAX_VALUE;
        for (int i = 0; i < count; i++) {
            int r = table + 6 + i * 12;
            int platform = font.getShort(r) & 0xFFFF;
            int nameId = font.getShort(r + 6) & 0xFFFF;
            int length = font.getShort(r + 8) & 0xFFFF;
            int offset = font.getShort(r + 10) & 0xFFFF;
            if ((nameId != NAME_FULL && nameId != NAME_FAMILY) || (platform != 3 && platform != 1 && platform != 0)) {
                continue;
            }
            // A lower rank wins: 0 is a full name on platform 0 or 3, 1 a full name on Macintosh,
            // 2 a family name on platform 0 or 3, and 3 a family name on Macintosh.
            int rank = (nameId == NAME_FULL ? 0 : 2) + (platform == 1 ? 1 : 0);
            // Records no better than the current pick are skipped before their bytes are read, so
            // on a tie the first record found is kept.
            if (rank >= bestRank) {
                continue;
            }
            byte[] bytes = new byte[length];
            for (int b = 0; b < length; b++) {
                bytes[b] = font.get(strings + offset + b);
            }
            // Macintosh strings are decoded as ISO-8859-1 and the others as UTF-16BE. A string
            // that is blank after trimming doesn't count, so a lower-ranked record can still be
            // chosen.
            String value = new String(bytes, Charset.forName(platform == 1 ? "ISO-8859-1" : "UTF-16BE")).trim();
            if (!value.isEmpty()) {
                best = value;
                bestRank = rank;
            }
        }
        return best;
    }
}
