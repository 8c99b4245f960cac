package com.weltenix.smsshare2.widgets;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView that improves auto-sizing so text fits as possible into the view's height and width.
 */
public class AutoSizeToHeightTextView extends AppCompatTextView {

    public AutoSizeToHeightTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Counts the lines needed if breaking by width only. Each breakText call consumes as many
     * characters as fit in the width, and at least one.
     */
    private int countLines(float width, CharSequence text) {
        int start = 0;
        int lineCount = 0;
        TextPaint paint = getPaint();
        while (start < text.length()) {
            start += Math.max(1, paint.breakText(text, start, text.length(), true, width, null));
            lineCount += 1;
        }
        return lineCount;
    }

    /**
     * Uses a copy of the paint so measuring does not change the view's own text size.
     */
    private float computeTextSize(int lineHeight) {
        TextPaint textPaint = new TextPaint(getPaint());
        textPaint.setTextSize(lineHeight);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        return lineHeight - fm.descent;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // For example, h=300 with 3 lines gives a line height of 100px. The text size is then 100
        // minus the descent measured at size 100.
        int lineCount = Math.max(1, Math.min(countLines(w, getText()), getMaxLines()));
        int lineHeight = (int) ((float) h / (float) lineCount);
        float textSize = computeTextSize(lineHeight);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }
}
