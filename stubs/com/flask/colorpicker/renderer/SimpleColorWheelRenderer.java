/*
 * Stand-in for com.flask.colorpicker.renderer.SimpleColorWheelRenderer (QuadFlask colorpicker, not
 * served by any registry): a wheel of equal circles on concentric rings; hue follows the angle,
 * saturation the distance from the centre, value the option's lightness.
 */
package com.flask.colorpicker.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import com.flask.colorpicker.ColorCircle;
import com.flask.colorpicker.builder.PaintBuilder;

public class SimpleColorWheelRenderer extends AbsColorWheelRenderer {
    private final Paint selectorFill = PaintBuilder.newPaint().build();
    private final float[] hsv = new float[3];

    @Override
    public void draw() {
        int prevCount = colorCircleList.size();
        int counter = 0;
        float center = colorWheelRenderOption.targetCanvas.getWidth() / 2f;
        int density = Math.max(2, colorWheelRenderOption.density);
        float maxRadius = colorWheelRenderOption.maxRadius;
        float cSize = colorWheelRenderOption.cSize;
        float radius = Math.max(1f, cSize - colorWheelRenderOption.strokeWidth);

        for (int i = 0; i < density; i++) {
            float dist = ((float) i / (density - 1)) * maxRadius;
            int count = calcTotalCount(dist, cSize);
            for (int x = 0; x < count; x++) {
                double theta = x * (Math.PI * 2) / count + (Math.PI / count) * (i % 2);
                float cx = (float) (dist * Math.cos(theta)) + center;
                float cy = (float) (dist * Math.sin(theta)) + center;
                hsv[0] = (float) (theta * 180 / Math.PI);
                hsv[1] = dist / maxRadius;
                hsv[2] = colorWheelRenderOption.lightness;
                selectorFill.setColor(Color.HSVToColor(hsv));
                selectorFill.setAlpha(getAlphaValueAsInt());
                colorWheelRenderOption.targetCanvas.drawCircle(cx, cy, radius, selectorFill);

                if (counter >= prevCount) {
                    colorCircleList.add(new ColorCircle(cx, cy, hsv));
                } else {
                    colorCircleList.get(counter).set(cx, cy, hsv);
                }
                counter++;
            }
        }
    }
}
