/*
 * Aliases the app's color resource IDs of the generated R under app.ids; each field equals the
 * R.color field of the same name.
 */
package app.ids;

/**
 * The app's color resources read through this name; each refers to the one generated R.
 */
public final class ColorRes {

    /**
     * Private so the class only holds constants and is never instantiated.
     */
    private ColorRes() {
    }

    /**
     * These are IDs, not colors. The ARGB value comes from a Context lookup such as
     * ContextCompat.getColor, which picks the value for the current configuration.
     */
    public static final int accent = com.weltenix.smsshare2.R.color.accent;
    public static final int animated_dialog_title = com.weltenix.smsshare2.R.color.animated_dialog_title;
    public static final int deliveryReport5 = com.weltenix.smsshare2.R.color.deliveryReport5;
    public static final int deliveryReportOther = com.weltenix.smsshare2.R.color.deliveryReportOther;
    public static final int delivery_failed_color = com.weltenix.smsshare2.R.color.delivery_failed_color;
    public static final int delivery_ok_color = com.weltenix.smsshare2.R.color.delivery_ok_color;
    public static final int errorTitleColor = com.weltenix.smsshare2.R.color.errorTitleColor;
    public static final int hintInfo = com.weltenix.smsshare2.R.color.hintInfo;
    public static final int hintWarning = com.weltenix.smsshare2.R.color.hintWarning;
    public static final int normal = com.weltenix.smsshare2.R.color.normal;
    public static final int selectedPatternBackground = com.weltenix.smsshare2.R.color.selectedPatternBackground;
    public static final int sheetBorder = com.weltenix.smsshare2.R.color.sheetBorder;
    public static final int sheetTableHeaderFillColor = com.weltenix.smsshare2.R.color.sheetTableHeaderFillColor;
    public static final int toastBackground = com.weltenix.smsshare2.R.color.toastBackground;
    public static final int toastButtonText = com.weltenix.smsshare2.R.color.toastButtonText;
    /**
     * toastTint and toast_tint are separate resources with separate IDs. Their names differ only
     * in style, so each use must pick the intended one.
     */
    public static final int toastTint = com.weltenix.smsshare2.R.color.toastTint;
    public static final int toast_tint = com.weltenix.smsshare2.R.color.toast_tint;
    public static final int tooltip_background = com.weltenix.smsshare2.R.color.tooltip_background;
}
