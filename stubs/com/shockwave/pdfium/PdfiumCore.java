/*
 * Stand-in for com.shockwave.pdfium.PdfiumCore (pdfium-android: served, but its native code is
 * built for Android only and loads on no JVM): opens a PDF and renders a page into a Bitmap on the
 * JVM through Apache PDFBox (org.apache.pdfbox:pdfbox), whose java.awt image is copied into the
 * Bitmap. Page sizes are in points.
 */
package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.ParcelFileDescriptor;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.rendering.PDFRenderer;

public class PdfiumCore {

    /** The context is not needed by PDFBox. */
    public PdfiumCore(Context context) {
    }

    /** The whole file is read and the descriptor closed. */
    public PdfDocument newDocument(ParcelFileDescriptor fd) throws IOException {
        // pdfium-android keeps the descriptor open and closes it in closeDocument; here it is
        // closed before newDocument returns, so closeDocument only frees the parsed document.
        try (InputStream in = new ParcelFileDescriptor.AutoCloseInputStream(fd)) {
            return new PdfDocument(Loader.loadPDF(in.readAllBytes()));
        }
    }

    /** PDFBox needs no page opened: checks that the page is there and returns its index. */
    public long openPage(PdfDocument doc, int pageIndex) {
        doc.document.getPage(pageIndex);
        return pageIndex;
    }

    public int getPageWidthPoint(PdfDocument doc, int index) {
        return Math.round(doc.document.getPage(index).getCropBox().getWidth());
    }

    public int getPageHeightPoint(PdfDocument doc, int index) {
        return Math.round(doc.document.getPage(index).getCropBox().getHeight());
    }

    /**
     * Draws the page on white scaled to drawSizeX by drawSizeY, and its pixels into the bitmap at
     * (startX, startY).
     */
    public void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex, int startX, int startY,
                                 int drawSizeX, int drawSizeY) {
        BufferedImage image = new BufferedImage(drawSizeX, drawSizeY, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        // PDFBox clears the page area with the background colour before drawing
        g.setBackground(Color.WHITE);
        g.clearRect(0, 0, drawSizeX, drawSizeY);
        try {
            new PDFRenderer(doc.document).renderPageToGraphics(pageIndex, g,
                    drawSizeX / doc.document.getPage(pageIndex).getCropBox().getWidth(),
                    drawSizeY / doc.document.getPage(pageIndex).getCropBox().getHeight());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } finally {
            g.dispose();
        }
        int[] pixels = image.getRGB(0, 0, drawSizeX, drawSizeY, null, 0, drawSizeX);
        Bitmap page = Bitmap.createBitmap(pixels, drawSizeX, drawSizeY, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawBitmap(page, startX, startY, null);
        page.recycle();
    }

    public void closeDocument(PdfDocument doc) {
        try {
            doc.document.close();
        } catch (IOException e) {
            // nothing is written: closing only drops the parsed file
        }
    }
}
