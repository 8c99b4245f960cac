/*
 * Stand-in for com.shockwave.pdfium.PdfiumCore (pdfium-android: served, but its native code is
 * built for Android only and loads on no JVM): opens a PDF and renders a page into a Bitmap by
 * handing on to Android's own android.graphics.pdf.PdfRenderer. Page sizes are in points.
 */
package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import java.io.IOException;

public class PdfiumCore {

    /** The context is not needed by PdfRenderer. */
    public PdfiumCore(Context context) {
    }

    /** The document takes the descriptor over and closes it in closeDocument. */
    public PdfDocument newDocument(ParcelFileDescriptor fd) throws IOException {
        return new PdfDocument(new PdfRenderer(fd));
    }

    /** Opens the page and returns its index. */
    public long openPage(PdfDocument doc, int pageIndex) {
        return doc.page(pageIndex).getIndex();
    }

    public int getPageWidthPoint(PdfDocument doc, int index) {
        return doc.page(index).getWidth();
    }

    public int getPageHeightPoint(PdfDocument doc, int index) {
        return doc.page(index).getHeight();
    }

    /**
     * Draws the page scaled into the rectangle (startX, startY, sizeX, sizeY) of the bitmap, on
     * white. PdfRenderer draws only into ARGB_8888 bitmaps, so other configs get the page through
     * an ARGB_8888 copy.
     */
    public void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex, int startX, int startY,
                                 int drawSizeX, int drawSizeY) {
        PdfRenderer.Page page = doc.page(pageIndex);
        boolean direct = bitmap.getConfig() == Bitmap.Config.ARGB_8888;
        Bitmap target = direct ? bitmap
                : Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Rect area = new Rect(startX, startY, startX + drawSizeX, startY + drawSizeY);
        Canvas canvas = new Canvas(target);
        canvas.save();
        canvas.clipRect(area);
        canvas.drawColor(Color.WHITE);
        canvas.restore();
        Matrix transform = new Matrix();
        transform.setScale(drawSizeX / (float) page.getWidth(), drawSizeY / (float) page.getHeight());
        transform.postTranslate(startX, startY);
        page.render(target, area, transform, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        if (!direct) {
            new Canvas(bitmap).drawBitmap(target, 0, 0, null);
            target.recycle();
        }
    }

    public void closeDocument(PdfDocument doc) {
        if (doc.page != null) {
            doc.page.close();
            doc.page = null;
        }
        doc.renderer.close();
    }
}
