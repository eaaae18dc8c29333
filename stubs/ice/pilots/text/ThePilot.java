/*
 * Stand-in for the browser core's text pilot: shows a document as plain, read-only, monospaced
 * text in a TextArea.
 */
package ice.pilots.text;

import ice.pilots.text.swing.TextArea;
import ice.storm.ContentLoader;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ThePilot extends ice.storm.Pilot {

    private TextArea textArea;

    public Component createComponent() {
        if (textArea == null) {
            textArea = new TextArea();
        }
        return textArea;
    }

    public void clear(String target) {
        textArea.setTheText("");
    }

    public void parse(ContentLoader loader) throws IOException {
        firePropertyChange("location", null, loader.getLocation());
        firePropertyChange("title", null, "Displaying " + loader.getLocation());
        textArea.setTheCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            InputStream in = loader.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
            in.close();
            textArea.setTheFont(new Font("Monospaced", Font.PLAIN, textArea.getTheFont().getSize()));
            textArea.setTheText(bytes.toString("UTF-8"));
        } finally {
            textArea.setTheCursor(Cursor.getDefaultCursor());
        }
    }
}
