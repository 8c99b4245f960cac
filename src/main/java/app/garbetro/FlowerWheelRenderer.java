/*
 * Draws a colour wheel as concentric rings of small dots. A dot's angle sets its hue and its
 * distance from the centre sets its saturation, while the shared render option supplies lightness
 * and alpha. Each draw reuses the inherited ColorCircle list by index: it updates existing entries
 * and appends only when the dot count grows, so repeated redraws don't allocate. initWith must run
 * before draw, because it gives the border paint its alpha pattern shader, sized from the circle
 * size.
 */
package app.garbetro;

import android.graphics.Color;
import android.graphics.Paint;

import com.flask.colorpicker.ColorCircle;
import com.flask.colorpicker.builder.PaintBuilder;
import com.flask.colorpicker.renderer.AbsColorWheelRenderer;
import com.flask.colorpicker.renderer.ColorWheelRenderOption;

public class FlowerWheelRenderer extends AbsColorWheelRenderer {

    private Paint circlePaint = PaintBuilder.newPaint().build();
    private Paint borderPaint = PaintBuilder.newPaint().build();

    private float spacingFactor = 1.2f;
    private float[] _hsvBuffer = new float[3];

    @Override
    public void initWith(ColorWheelRenderOption colorWheelRenderOption) {
        super.initWith(colorWheelRenderOption);
        borderPaint.setShader(PaintBuilder.createAlphaPatternShader((int) colorWheelRenderOption.cSize));
    }

    @Override
    public void draw() {
        int prevCount = colorCircleList.size();
        int counter = 0;
        float center = colorWheelRenderOption.targetCanvas.getWidth() / 2f;
        int density = colorWheelRenderOption.density;
        float strokeWidth = this.colorWheelRenderOption.strokeWidth;
        float maxRadius = this.colorWheelRenderOption.maxRadius;
        float cSize = this.colorWheelRenderOption.cSize;

        for (int i = 0; i < density; i++) {
            // Rings are spread evenly out to maxRadius. With density 5, ring i sits at 0, 0.25,
            // 0.5, 0.75 and 1 times maxRadius.
            float dist = ((float) i / (float) (density - 1)) * maxRadius;
            // circles grow with their distance from the center
            float delta = i == 0 ? 0 : (spacingFactor * cSize) * ((float) (i - density / 2f) / (float) density);
            // delta is 0 for ring 0. Otherwise, with density 10 and cSize 10, ring 2 gets
            // 1.2*10*(2-5)/10 = -3.6 and ring 9 gets 1.2*10*(9-5)/10 = +4.8, so inner dots shrink
            // and outer dots grow.
            float iRadius = cSize + delta;
            // The floor keeps the drawn radius, iRadius minus strokeWidth, at 1.5 pixels or more.
            iRadius = Math.max((float)strokeWidth + 1.5f, iRadius);

            int circleCount = this.calcTotalCount(dist, iRadius);
            // The count from the base class is capped at twice the density, which bounds the
            // number of dots on one ring.
            circleCount = Math.min(circleCount, 2 * density);

            for (int x = 0; x < circleCount; x++) {
                // every other ring is shifted by half a step
                double theta = x * (Math.PI * 2) / circleCount;
                // (i + 1) % 2 is 1 for even i, so rings 0, 2, 4 and so on are the ones rotated by
                // half a step.
                theta += Math.PI / circleCount * ((i + 1) % 2);

                float cx = (float) (dist * Math.cos(theta)) + center;
                float cy = (float) (dist * Math.sin(theta)) + center;

                _hsvBuffer[0] = (float) (theta * 180.0 / Math.PI);
                // Saturation runs from 0 at the centre to 1 on the outermost ring.
                _hsvBuffer[1] = dist / maxRadius;
                _hsvBuffer[2] = colorWheelRenderOption.lightness;

                circlePaint.setColor(Color.HSVToColor(_hsvBuffer));
                circlePaint.setAlpha(this.getAlphaValueAsInt());

                // The patterned border is drawn first at the same radius, so it shows through the
                // fill wherever the alpha value makes the fill translucent.
                this.colorWheelRenderOption.targetCanvas.drawCircle(cx, cy, iRadius - (strokeWidth), borderPaint);
                this.colorWheelRenderOption.targetCanvas.drawCircle(cx, cy, iRadius - (strokeWidth), circlePaint);

                if(counter >= prevCount){
                    ColorCircle colorCircle = new ColorCircle(cx, cy, _hsvBuffer);
                    this.colorCircleList.add(colorCircle);
                }else{
                    this.colorCircleList.get(counter).set(cx, cy, _hsvBuffer);
                }
                counter++;
            }
        }
    }
}
