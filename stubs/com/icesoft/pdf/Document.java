/*
 * Stand-in for the PDF library of the pdf pilot, handing on to PDFBox: it loads a document from a
 * stream and shows every page, rendered as an image, in a vertical scroll pane.
 */
package com.icesoft.pdf;

import java.awt.BorderLayout;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

public class Document {

    private BufferedImage[] pages;

    public void setInputStream(InputStream in, String location) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            bytes.write(buf, 0, n);
        }
        in.close();
        PDDocument doc = Loader.loadPDF(bytes.toByteArray());
        try {
            PDFRenderer renderer = new PDFRenderer(doc);
            pages = new BufferedImage[doc.getNumberOfPages()];
            for (int i = 0; i < pages.length; i++) {
                pages[i] = renderer.renderImageWithDPI(i, 96);
            }
        } finally {
            doc.close();
        }
    }

    public JPanel getPeer() {
        JPanel column = new JPanel();
        column.setLayout(new BoxLayout(column, BoxLayout.Y_AXIS));
        for (int i = 0; i < pages.length; i++) {
            column.add(new JLabel(new ImageIcon(pages[i])));
        }
        JScrollPane scroll = new JScrollPane(column);
        scroll.getVerticalScrollBar().setUnitIncrement(16);
        JPanel peer = new JPanel(new BorderLayout());
        peer.add(scroll, BorderLayout.CENTER);
        return peer;
    }
}
