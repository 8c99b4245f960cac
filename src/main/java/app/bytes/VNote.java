/*
 * Reads a whole file into memory as ISO-8859-1 text, so each byte becomes exactly one char and
 * encoded value bytes pass through unchanged. The unfolded lines are then scanned for the first
 * BODY property. Its parameters choose a transfer encoding and a charset; the value is turned back
 * into bytes by the matching decoder, and only then decoded as text and unescaped. Only the first
 * BODY counts; any later one is never read.
 */
package app.bytes;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * A note in the vNote format (BEGIN:VNOTE ... END:VNOTE), as phones send memos. Only the BODY
 * property is kept. Its value may be QUOTED-PRINTABLE or BASE64 encoded, in the CHARSET its
 * parameters name (UTF-8 when none).
 */
public class VNote {

    /**
     * Set only by parse; nothing else in the class writes it.
     */
    private String body;

    public String getBody() {
        return body;
    }

    public static VNote parse(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteBuilder bytes = new ByteBuilder();
            int b;
            while ((b = in.read()) != -1) {
                bytes.writeByte(b);
            }
            // Property names and parameters are ASCII; the value bytes are decoded later with the
            // charset the BODY names.
            return parse(new String(bytes.toByteArray(), "ISO-8859-1"));
        } finally {
            in.close();
        }
    }

    /**
     * Throws IOException when the text holds no VNOTE or no BODY.
     */
    static VNote parse(String raw) throws IOException {
        // The marker may appear anywhere and in any case, so text before it is allowed; the END
        // line is never checked.
        if (!raw.toUpperCase().contains("BEGIN:VNOTE")) {
            throw new IOException("Not a vNote");
        }
        for (String line : unfold(raw)) {
            int colon = line.indexOf(':');
            // Lines without a colon, or starting with one, have no property name and are skipped.
            if (colon <= 0) {
                continue;
            }
            // params[0] is the property name; e.g.
            // "BODY;CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:..." splits into BODY, CHARSET=UTF-8
            // and ENCODING=QUOTED-PRINTABLE.
            String[] params = line.substring(0, colon).split(";");
            if (!params[0].trim().equalsIgnoreCase("BODY")) {
                continue;
            }
            String charset = "UTF-8";
            String encoding = null;
            for (int i = 1; i < params.length; i++) {
                String p = params[i].trim();
                String upper = p.toUpperCase();
                if (upper.startsWith("CHARSET=")) {
                    // The charset keeps its case from p, while the encoding is taken upper-cased
                    // so the comparisons below match any spelling.
                    charset = p.substring(8);
                } else if (upper.startsWith("ENCODING=")) {
                    encoding = upper.substring(9);
                } else if (upper.equals("QUOTED-PRINTABLE") || upper.equals("BASE64")) {
                    encoding = upper;
                }
            }
            String value = line.substring(colon + 1);
            byte[] data;
            if ("QUOTED-PRINTABLE".equals(encoding)) {
                data = decodeQuotedPrintable(value);
            } else if ("BASE64".equals(encoding) || "B".equals(encoding)) {
                data = Base64.decode(value.trim(), Base64.DEFAULT);
            } else {
                // With no encoding the chars go back to the exact bytes that were read, since
                // ISO-8859-1 maps each char below 256 to one byte.
                data = value.getBytes("ISO-8859-1");
            }
            VNote note = new VNote();
            // An unsupported charset name falls back to UTF-8 instead of failing the parse.
            Charset cs = Charset.isSupported(charset) ? Charset.forName(charset) : Charset.forName("UTF-8");
            note.body = unescape(new String(data, cs));
            return note;
        }
        throw new IOException("vNote has no BODY");
    }

    /**
     * Joins folded lines: a line starting with a space or tab continues the previous one, and a
     * quoted-printable line ending in '=' continues on the next line.
     */
    private static List<String> unfold(String raw) {
        String[] lines = raw.split("\r\n|\n|\r");
        List<String> result = new ArrayList<>();
        StringBuilder current = null;
        boolean softBreak = false;
        for (String line : lines) {
            // Folding example: "BODY:Hel" followed by " lo" gives "BODY:Hello"; after a soft break
            // the next line is appended whole, leading spaces included.
            if (current != null && (softBreak || line.startsWith(" ") || line.startsWith("\t"))) {
                current.append(softBreak ? line : line.substring(1));
            } else {
                if (current != null) {
                    result.add(current.toString());
                }
                current = new StringBuilder(line);
            }
            // A trailing '=' is a soft break only when the joined line mentions QUOTED-PRINTABLE;
            // it is cut off so it never reaches the decoder, e.g.
            // "BODY;ENCODING=QUOTED-PRINTABLE:caf=" then "=C3=A9" joins to "...:caf=C3=A9".
            softBreak = current.length() > 0 && current.charAt(current.length() - 1) == '='
                    && current.toString().toUpperCase().contains("QUOTED-PRINTABLE");
            if (softBreak) {
                current.setLength(current.length() - 1);
            }
        }
        if (current != null) {
            result.add(current.toString());
        }
        return result;
    }

    private static byte[] decodeQuotedPrintable(String value) {
        ByteBuilder out = new ByteBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // An '=' counts only when two hex digits follow; e.g. "=41" gives byte 0x41 and skips
            // both digits, while "=4" or "=Z1" keeps the '=' as a literal byte.
            if (c == '=' && i + 2 < value.length() && isHex(value.charAt(i + 1)) && isHex(value.charAt(i + 2))) {
                out.writeByte(Integer.parseInt(value.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                // Because the text was read as ISO-8859-1, each remaining char stands for one
                // original byte.
                out.writeByte(c);
            }
        }
        return out.toByteArray();
    }

    private static boolean isHex(char c) {
        return Character.digit(c, 16) != -1;
    }

    /**
     * vNote 1.1 escapes line breaks, commas, semicolons and backslashes in text values.
     */
    private static String unescape(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // A backslash at the very end is kept; "\n" or "\N" becomes a line break, and any
            // other escaped char, such as "\;" or "\\", stands for itself.
            if (c == '\\' && i + 1 < s.length()) {
                char n = s.charAt(++i);
                sb.append(n == 'n' || n == 'N' ? '\n' : n);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
