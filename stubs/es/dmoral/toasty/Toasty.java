/*
 * Stand-in for es.dmoral.toasty.Toasty (GrenderG/Toasty, not served by any registry): coloured
 * toasts with an icon, built in code from Android's own Toast, LinearLayout, ImageView and
 * TextView. Only the calls the app makes are here.
 */
package es.dmoral.toasty;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

public class Toasty {

    private static final int ERROR_COLOR = 0xFFD50000;
    private static final int INFO_COLOR = 0xFF3F51B5;
    private static final int WARNING_COLOR = 0xFFFFA900;
    private static final int NORMAL_COLOR = 0xFF353A3E;
    private static final int TEXT_COLOR = Color.WHITE;

    private Toasty() {
    }

    public static Toast error(Context context, int message) {
        return make(context, context.getString(message), android.R.drawable.ic_dialog_alert,
                ERROR_COLOR, Toast.LENGTH_SHORT, true);
    }

    public static Toast info(Context context, int message) {
        return make(context, context.getString(message), android.R.drawable.ic_dialog_info,
                INFO_COLOR, Toast.LENGTH_SHORT, true);
    }

    public static Toast warning(Context context, int message) {
        return warning(context, message, Toast.LENGTH_SHORT);
    }

    public static Toast warning(Context context, int message, int duration) {
        return warning(context, context.getString(message), duration);
    }

    public static Toast warning(Context context, CharSequence message, int duration) {
        return make(context, message, android.R.drawable.ic_dialog_alert, WARNING_COLOR, duration, true);
    }

    /**
     * A toast with the given string, icon and tint, all resource ids. With shouldTint the
     * background takes the tint colour; without it the plain dark background is used. The icon is
     * drawn only when withIcon is set.
     */
    public static Toast custom(Context context, int message, int icon, int tintColorRes, int duration,
                               boolean withIcon, boolean shouldTint) {
        int tint = ContextCompat.getColor(context, tintColorRes);
        return make(context, context.getString(message), withIcon ? icon : 0,
                shouldTint ? tint : NORMAL_COLOR, duration, false);
    }

    private static Toast make(Context context, CharSequence message, int iconRes, int backgroundColor,
                              int duration, boolean tintIcon) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (12 * density);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(pad, pad / 2, pad, pad / 2);
        GradientDrawable background = new GradientDrawable();
        background.setColor(backgroundColor);
        background.setCornerRadius(24 * density);
        layout.setBackground(background);

        if (iconRes != 0) {
            ImageView iconView = new ImageView(context);
            Drawable d = ContextCompat.getDrawable(context, iconRes);
            if (d != null && tintIcon) {
                d = d.mutate();
                d.setColorFilter(TEXT_COLOR, PorterDuff.Mode.SRC_IN);
            }
            iconView.setImageDrawable(d);
            int size = (int) (24 * density);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.rightMargin = pad / 2;
            layout.addView(iconView, lp);
        }

        TextView textView = new TextView(context);
        textView.setText(message);
        textView.setTextColor(TEXT_COLOR);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        layout.addView(textView);

        Toast toast = new Toast(app);
        toast.setView(layout);
        toast.setDuration(duration);
        return toast;
    }
}
