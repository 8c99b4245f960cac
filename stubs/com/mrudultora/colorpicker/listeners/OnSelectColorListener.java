/*
 * Stand-in for com.mrudultora.colorpicker.listeners.OnSelectColorListener (mrudultora Colorpicker,
 * not served by any registry): told of the picked colour and its position, or of a cancel.
 */
package com.mrudultora.colorpicker.listeners;

public interface OnSelectColorListener {
    void onColorSelected(int color, int position);

    void cancel();
}
