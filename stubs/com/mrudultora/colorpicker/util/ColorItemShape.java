/*
 * Stand-in for com.mrudultora.colorpicker.util.ColorItemShape (mrudultora Colorpicker, not served
 * by any registry): the shape of each colour swatch.
 */
package com.mrudultora.colorpicker.util;

public enum ColorItemShape {
    SQUARE, CIRCLE
}
