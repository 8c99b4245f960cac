/*
 * Stand-in for com.flask.colorpicker.renderer.ColorWheelRenderer (QuadFlask colorpicker, not served
 * by any registry): draws a colour wheel and records the circles it drew.
 */
package com.flask.colorpicker.renderer;

import com.flask.colorpicker.ColorCircle;

import java.util.List;

public interface ColorWheelRenderer {
    void draw();

    ColorWheelRenderOption getRenderOption();

    void initWith(ColorWheelRenderOption colorWheelRenderOption);

    List<ColorCircle> getColorCircleList();
}
