/*
 * Stand-in for com.leavjenn.smoothdaterangepicker.Utils (SmoothDateRangePicker, not served by any
 * registry): the one helper the app uses, dp to whole pixels.
 */
package com.leavjenn.smoothdaterangepicker;

import android.content.res.Resources;
import android.util.TypedValue;

public class Utils {

    private Utils() {
    }

    public static int dpToPx(float dp, Resources resources) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }
}
