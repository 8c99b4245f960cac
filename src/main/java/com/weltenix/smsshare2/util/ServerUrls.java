/*
 * Holds the server addresses as static fields, each filled when the class is initialised from a
 * system property or the default beside it. Because System.getProperty is read only during that
 * initialisation, a property set after first use changes nothing; to redirect later, code must
 * assign the field directly. Every caller reads the field at the moment of its request, so such an
 * assignment applies to the next call.
 */
package com.weltenix.smsshare2.util;

/**
 * Addresses of the app's servers. Each is the address the code names unless the system property
 * given beside it points it elsewhere (the start harness and tests point them at the local
 * replacements in stubs/com/weltenix/themestub, and the currency sources at a closed local port,
 * so that CurrencyRates' own fallback is used).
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

    /** The exchange rates (CurrencyRates), first source and the one tried when it fails. */
    public static String currencyRatesUrl = System.getProperty("smsshare.currency.url", "https://cdn.jsdelivr.net/npm/@fawazahmed0/currency-api@latest/v1/currencies/usd.min.json");
    /**
     * The second exchange-rate source has its own property key. Its query parameters are part of
     * the value, so an override must supply its own.
     */
    public static String currencyBeaconUrl = System.getProperty("smsshare.currencybeacon.url", "https://api.currencybeacon.com/v1/latest?api_key=YOUR_API_KEY&bas=usd");
}
