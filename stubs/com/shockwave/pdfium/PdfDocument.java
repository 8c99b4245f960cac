/*
 * Stand-in for com.shockwave.pdfium.PdfDocument (pdfium-android: served, but its native code is
 * built for Android only and loads on no JVM): an open document, here a PDFBox PDDocument.
 */
package com.shockwave.pdfium;

import org.apache.pdfbox.pdmodel.PDDocument;

public class PdfDocument {
    final PDDocument document;

    PdfDocument(PDDocument document) {
        this.document = document;
    }
}
