/*
 * Stand-in for com.shockwave.pdfium.PdfDocument (pdfium-android: served, but its native code is
 * built for Android only and loads on no JVM): an open document, here an
 * android.graphics.pdf.PdfRenderer and the one page it has open.
 */
package com.shockwave.pdfium;

import android.graphics.pdf.PdfRenderer;

public class PdfDocument {
    final PdfRenderer renderer;
    PdfRenderer.Page page;

    PdfDocument(PdfRenderer renderer) {
        this.renderer = renderer;
    }

    /** The page at index, opened; PdfRenderer keeps one page open at a time. */
    PdfRenderer.Page page(int index) {
        if (page != null && page.getIndex() == index) return page;
        if (page != null) {
            page.close();
            page = null;
        }
        page = renderer.openPage(index);
        return page;
    }
}
