/*
 * Ties the color wheel to one opacity slider and one lightness slider. Every color change is
 * pushed to both sliders. Each setter links the slider back to this picker and sets the slider to
 * the current color at once.
 */
package com.weltenix.smsshare2.dialogs.garbetro;

import android.content.Context;
import android.util.AttributeSet;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorChangedListener;

/**
 * The color wheel with its own opacity and lightness sliders: each slider moves the picker, and
 * each color the picker passes through is shown on the sliders.
 */
public class MyColorPickerView extends ColorPickerView {
    private MyAlphaSlider alphaSlider;
    private MyLightnessSlider lightnessSlider;

    public MyColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnColorChangedListener(new OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                if (alphaSlider != null) {
                    alphaSlider.setColor(color);
                }
                if (lightnessSlider != null) {
                    lightnessSlider.setColor(color);
                }
            }
        });
    }

    /**
     * A null slider unlinks the current one; the picker is then fully opaque.
     */
    public void setAlphaSlider(MyAlphaSlider slider) {
        // Unlinks the old slider first, so its later moves no longer change this picker's alpha.
        if (alphaSlider != null) {
            alphaSlider.setColorPicker(null);
        }
        alphaSlider = slider;
        if (slider != null) {
            // Linking comes before setColor, and setColor moves the slider's handle to the current
            // selected color's alpha.
            slider.setColorPicker(this);
            slider.setColor(getSelectedColor());
        } else {
            setAlphaValue(1f);
        }
    }

    public void setLightnessSlider(MyLightnessSlider slider) {
        lightnessSlider = slider;
        if (slider != null) {
            slider.setColorPicker(this);
            slider.setColor(getSelectedColor());
        }
    }
}
