/*
 * Stand-in for com.flask.colorpicker.renderer.ColorWheelRenderOption (QuadFlask colorpicker, not
 * served by any registry): what a wheel renderer draws with and where.
 */
package com.flask.colorpicker.renderer;

import android.graphics.Canvas;

public class ColorWheelRenderOption {
    /** Number of rings from the centre to the edge. */
    public int density;
    /** Distance of the outermost ring from the centre, in px. */
    public float maxRadius;
    /** Radius of one colour circle, in px. */
    public float cSize;
    /** Gap left around each circle, in px. */
    public float strokeWidth;
    /** Opacity of the drawn colours, 0..1. */
    public float alpha;
    /** HSV value of the drawn colours, 0..1. */
    public float lightness;
    /** The square canvas the wheel is drawn on; its centre is the wheel's centre. */
    public Canvas targetCanvas;
}
