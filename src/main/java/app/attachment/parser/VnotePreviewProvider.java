/*
 * Previews a vNote attachment by reusing the text preview, overriding only loadText so the text is
 * the body of the parsed note file, located through its file-system path.
 */
package app.attachment.parser;

import android.text.TextUtils;

import app.bytes.VNote;

import com.weltenix.smsshare2.util.UriPaths;

import java.io.File;

public class VnotePreviewProvider extends TextPreviewProvider {

    public static boolean isVnoteMime(String mime) {
        return !TextUtils.isEmpty(mime) && mime.equalsIgnoreCase("text/x-vnote");
    }

    public static boolean isVntExtension(String extension) {
        return !TextUtils.isEmpty(extension) && extension.equalsIgnoreCase("vnt");
    }

    @Override
    protected void loadText() {
        try {
            if(text == null) {
                // Any failure, including path resolution or parsing, leaves empty text, so the
                // preview reports nothing to show.
                text = VNote.parse(new File(UriPaths.getPath(context, attachment.uri))).getBody();
            }
        } catch (Exception e) {
            text = "";
        }
    }
}
