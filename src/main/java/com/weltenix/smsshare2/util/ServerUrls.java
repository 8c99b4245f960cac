package com.weltenix.smsshare2.util;

/**
 * Addresses of the app's servers. Each is the address the code names unless the system property
 * given beside it points it elsewhere (the start harness and tests point them at the local
 * replacements in stubs/com/weltenix/themestub).
 */
public class ServerUrls {
    /**
     * Public and non-final, so any code can reassign it at runtime.
     */
    public static String uploadUrl = System.getProperty("smsshare.uploads.url", "https://uploads.example/files/uploads");

    /** Theme upload, name check and download count (ThemeManager). */
    public static String themesUrl = System.getProperty("smsshare.themes.url", "https://themes.example/themes");

    /** The theme gallery's list (ThemeListDialog). */
    public static String themeListUrl = System.getProperty("smsshare.themelist.url", "https://app-server.example/themes/json");

    /** The online background patterns (OnlinePatternsFragment, PatternInfo). */
    public static String patternsUrl = System.getProperty("smsshare.patterns.url", "https://api.example/patterns");

    /** The web font list (FontPickerDialog). */
    public static String webFontsUrl = System.getProperty("smsshare.webfonts.url", "https://www.googleapis.com/webfonts/v1/webfonts?sort=popularity&key=YOUR_API_KEY");

    /** The web font CSS that names a font's file (FontRequestHandler). */
    public static String fontsCssUrl = System.getProperty("smsshare.fontscss.url", "https://fonts.googleapis.com/css2");
}
