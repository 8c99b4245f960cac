/*
 * Stand-in for com.flask.colorpicker.renderer.AbsColorWheelRenderer (QuadFlask colorpicker, not
 * served by any registry): the shared state of wheel renderers (options, drawn circles) and two
 * helpers.
 */
package com.flask.colorpicker.renderer;

import com.flask.colorpicker.ColorCircle;

import java.util.ArrayList;
import java.util.List;

public abstract class AbsColorWheelRenderer implements ColorWheelRenderer {
    protected ColorWheelRenderOption colorWheelRenderOption;
    protected List<ColorCircle> colorCircleList = new ArrayList<>();

    @Override
    public void initWith(ColorWheelRenderOption colorWheelRenderOption) {
        this.colorWheelRenderOption = colorWheelRenderOption;
        this.colorCircleList.clear();
    }

    @Override
    public ColorWheelRenderOption getRenderOption() {
        if (colorWheelRenderOption == null) colorWheelRenderOption = new ColorWheelRenderOption();
        return colorWheelRenderOption;
    }

    @Override
    public List<ColorCircle> getColorCircleList() {
        return colorCircleList;
    }

    /** The option's alpha (0..1) as a Paint alpha (0..255). */
    protected int getAlphaValueAsInt() {
        return Math.round(colorWheelRenderOption.alpha * 255);
    }

    /**
     * How many circles of radius size fit side by side on a ring of the given radius: each takes
     * an angle of 2*asin(size/radius). A ring no larger than one circle holds one.
     */
    protected int calcTotalCount(float radius, float size) {
        if (radius <= size || size <= 0) return 1;
        // Truncates the count and leaves no gap, while the library reserves a small gap fraction
        // and rounds, so ring counts can differ.
        return Math.max(1, (int) (Math.PI / Math.asin(size / radius)));
    }
}
