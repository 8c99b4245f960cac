/*
 * Holds one downloadable font (family, URL of its regular file, category, subsets) and builds the
 * file paths where a font is stored in a "fonts" folder under the app's files directory. All path
 * helpers route through buildFontPath and differ only in the prefix they pass.
 */
package app.fonts;

import android.content.Context;
import android.text.TextUtils;

import com.weltenix.smsshare2.util.PreferencesHelper;

import java.io.File;

public class FontInfo {
    public final String family;
    public final String fileUrl;

    public String category;

    public String[] subsets;

    public FontInfo(String family, String fileUrl) {
        this.family = family;
        this.fileUrl = fileUrl;
    }

    public static File getFontDir(Context context)
    {
        return new File(context.getFilesDir(), "fonts");
    }

    public static String getFontPath(Context context, String extension, PreferencesHelper prefs)
    {
        return buildFontPath(context, extension, prefs, "");
    }

    public static String buildFontPath(Context context, String extension, PreferencesHelper prefs, String prefix)
    {
        // The name is the prefix, then "font.", then the extension, with the preference file name
        // and an underscore in front when that name is non-empty. For example, file name "card",
        // extension "ttf" and prefix "temp_" give fonts/card_temp_font.ttf, while an empty file
        // name gives fonts/temp_font.ttf.
        String path = prefs.getFileName();
        String filename = prefix + "font." + extension;
        if (!TextUtils.isEmpty(path))
            filename = path + "_" + filename;
        return new File(getFontDir(context), filename).getPath();
    }

    public static String getTempFontPath(Context context, String extension, PreferencesHelper prefs)
    {
        return buildFontPath(context, extension, prefs, "temp_");
    }

    public static String getTempFontPathWithPrefix(Context context, String extension, PreferencesHelper prefs, String filePrefix)
    {
        return buildFontPath(context, extension, prefs, "temp_" + filePrefix);
    }
}
