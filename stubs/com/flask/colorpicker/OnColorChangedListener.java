/*
 * Stand-in for com.flask.colorpicker.OnColorChangedListener (QuadFlask colorpicker, not served by
 * any registry): told of every colour the picker passes through.
 */
package com.flask.colorpicker;

public interface OnColorChangedListener {
    void onColorChanged(int selectedColor);
}
