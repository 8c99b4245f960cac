/*
 * Stand-in for com.flask.colorpicker.ColorCircle (QuadFlask colorpicker, not served by any
 * registry): one drawn circle of the colour wheel, its centre and its hue/saturation/value.
 */
package com.flask.colorpicker;

import android.graphics.Color;

public class ColorCircle {
    private float x, y;
    private final float[] hsv = new float[3];
    private int color;

    public ColorCircle(float x, float y, float[] hsv) {
        set(x, y, hsv);
    }

    /** Moves the circle and copies hsv, so a renderer may reuse its buffer. */
    public void set(float x, float y, float[] hsv) {
        this.x = x;
        this.y = y;
        this.hsv[0] = hsv[0];
        this.hsv[1] = hsv[1];
        this.hsv[2] = hsv[2];
        this.color = Color.HSVToColor(this.hsv);
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float[] getHsv() {
        return hsv;
    }

    public int getColor() {
        return color;
    }

    public double sqDist(float x, float y) {
        double dx = this.x - x;
        double dy = this.y - y;
        return dx * dx + dy * dy;
    }
}
