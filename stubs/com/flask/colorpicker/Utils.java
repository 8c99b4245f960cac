/*
 * Stand-in for com.flask.colorpicker.Utils (QuadFlask colorpicker, not served by any registry):
 * lightness (HSV value) of a colour, and a colour moved to another lightness.
 */
package com.flask.colorpicker;

import android.graphics.Color;

public class Utils {

    private Utils() {
    }

    /** The colour with its HSV value replaced by lightness (0..1); alpha is kept. */
    public static int colorAtLightness(int color, float lightness) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] = lightness;
        return Color.HSVToColor(Color.alpha(color), hsv);
    }

    /** The HSV value (0..1) of the colour. */
    public static float lightnessOfColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        return hsv[2];
    }
}
