/*
 * Stand-in for the PDF library of the pdfgo pilot: the same PDFBox-backed document as the pdf
 * pilot's stand-in.
 */
package com.pdfgo.pdf;

public class Document extends com.icesoft.pdf.Document {
}
