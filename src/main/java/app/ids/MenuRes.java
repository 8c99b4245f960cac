/*
 * Exposes the app's menu resource ids under this package, each field equal to the same-named id in
 * the generated R; the class has no instances.
 */
package app.ids;

/**
 * The app's menu resources read through this name; each refers to the one generated R.
 */
public final class MenuRes {

    private MenuRes() {
    }

    public static final int customize = com.weltenix.smsshare2.R.menu.customize;
    public static final int faq = com.weltenix.smsshare2.R.menu.faq;
    public static final int font_picker = com.weltenix.smsshare2.R.menu.font_picker;
    public static final int menu_theme_item = com.weltenix.smsshare2.R.menu.menu_theme_item;
}
