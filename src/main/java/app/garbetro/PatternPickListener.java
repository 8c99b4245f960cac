package app.garbetro;

import android.graphics.Bitmap;

/**
 * Receives the dialog's final choice. requestCode is the value the caller passed to show.
 */
public interface PatternPickListener {
    void onBitmapSelected(Bitmap bitmap, int requestCode);
    void onPatternSelected(String patternId, int requestCode);
    void onColorSelected(int color, int requestCode);
}
