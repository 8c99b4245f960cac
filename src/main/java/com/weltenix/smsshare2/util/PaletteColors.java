/*
 * Converts ARGB ints into entries of an HSSF workbook palette. It looks up the nearest palette
 * colour by red, green and blue through findSimilarColor, then returns either that entry's index
 * or its RGB triplet as an opaque Android colour.
 */
package com.weltenix.smsshare2.util;

import android.graphics.Color;

import org.apache.poi.hssf.usermodel.HSSFPalette;
import org.apache.poi.hssf.util.HSSFColor;

/**
 * Maps ARGB colours onto an xls (HSSF) palette, which holds a fixed set of colours addressed by
 * index. Alpha is ignored.
 */
public class PaletteColors {

    private static HSSFColor findSimilar(int argb, HSSFPalette palette) {
        return palette.findSimilarColor(Color.red(argb), Color.green(argb), Color.blue(argb));
    }

    /**
     * Index of the palette entry nearest to argb, for cell styles.
     */
    public static int getColorIndex(int argb, HSSFPalette palette) {
        HSSFColor color = findSimilar(argb, palette);
        // When the palette yields no match, the AUTOMATIC colour index is used instead.
        return color == null ? HSSFColor.HSSFColorPredefined.AUTOMATIC.getIndex() : color.getIndex();
    }

    /**
     * Opaque colour of the palette entry nearest to argb: what the sheet will show for it.
     */
    public static int getClosestColor(int argb, HSSFPalette palette) {
        HSSFColor color = findSimilar(argb, palette);
        // Without a match, the input comes back unchanged, alpha included.
        if (color == null) return argb;
        short[] triplet = color.getTriplet();
        return Color.rgb(triplet[0], triplet[1], triplet[2]);
    }

    /**
     * Gives the same result as getClosestColor.
     */
    public static int toPaletteColor(int argb, HSSFPalette palette) {
        return getClosestColor(argb, palette);
    }
}
