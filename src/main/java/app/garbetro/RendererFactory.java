/*
 * Maps a colour wheel type to a new renderer: CIRCLE to the library's simple renderer and FLOWER
 * to FlowerWheelRenderer. Any other type throws IllegalArgumentException.
 */
package app.garbetro;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.renderer.ColorWheelRenderer;
import com.flask.colorpicker.renderer.SimpleColorWheelRenderer;

public class RendererFactory {

    public static ColorWheelRenderer createRenderer(ColorPickerView.WHEEL_TYPE wheelType) {
        switch (wheelType){
            case CIRCLE:
                return new SimpleColorWheelRenderer();
            case FLOWER:
                return  new FlowerWheelRenderer();
        }
        throw new IllegalArgumentException("wrong WHEEL_TYPE");
    }
}
