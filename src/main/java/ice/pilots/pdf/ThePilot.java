/*
 * Shows a PDF from a ContentLoader inside a Swing panel. createComponent lazily builds a
 * BorderLayout container. parse reads the loader's stream into a new Document and puts the
 * document's peer panel at the container's center, and clear takes that panel out again. parse
 * relies on createComponent having made the container first; otherwise the add fails and is
 * reported as a load error. Cursor changes go through setCursorSafely so that they run on the
 * event dispatch thread.
 */
package ice.pilots.pdf;

import com.icesoft.pdf.Document;

import ice.debug.Debug;
import ice.storm.ContentLoader;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class ThePilot extends ice.storm.Pilot {

  private static final Cursor waitCursor = new Cursor(Cursor.WAIT_CURSOR);
  private static final Cursor defaultCursor = new Cursor(Cursor.DEFAULT_CURSOR);

  private JPanel pdfPanel;
  private JPanel container;
  private Document pdfDoc;

  /**
   * Sets the container cursor on the event dispatch thread.
   */
  private void setCursorSafely(final Cursor cursor) {
    // On the event dispatch thread the cursor is set at once; from any other thread the change is
    // queued there instead.
    if (SwingUtilities.isEventDispatchThread()) {
      container.setCursor(cursor);
    } else {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          container.setCursor(cursor);
        }
      });
    }
  }

  /**
   * Initialize the pilot.
   * @param name The pilot name.
   */
  public void init(String name) {
    super.init(name);
  }

  public Component createComponent() {
    if (container == null) {
      container = new JPanel(new BorderLayout());
    }
    return container;
  }

  /**
   * Clear out the existing document and its panel.
   */
  public void clear(String target) {
    try {
      // Calling clear twice does no harm, because the second call finds no panel to remove.
      if (pdfPanel != null) { 
        container.remove(pdfPanel);
        pdfPanel = null;
      }
      pdfDoc = null;
    } catch (Exception ex) {
      if (Debug.ex) {
        Debug.ex(ex);
      }
    }
  }

  /**
   * Parse the ContentLoader.
   * Try to load the PDF and display it; on failure an
   * IOException is thrown.
   * @param loader The ContentLoader.
   */
  public void parse(ContentLoader loader)
  throws IOException {

    firePropertyChange("statusLine", null, 
      "Opening document " + loader.getURL().toString() + "...");

    // The wait cursor goes up before loading starts, and the finally block puts the default back
    // on both success and failure.
    setCursorSafely(waitCursor);
    firePropertyChange("location", null, loader.getLocation());
    firePropertyChange("title", null, 
        "Displaying " + loader.getLocation());

    try { 

      pdfDoc = new Document();
      InputStream is = loader.getInputStream();
      getPdfDoc().setInputStream(is, loader.toString());

      pdfPanel = getPdfDoc().getPeer();
      // Without validate the container would not lay out the panel it has just been given.
      container.add(pdfPanel, BorderLayout.CENTER); 
      container.validate();

    } catch (Exception e) {

      // The same text goes out as the old value of the contentLoading event and as the IOException
      // message.
      final String msg = 
        "PDF Pilot: Failed to load " +
          loader.getLocation();
      firePropertyChange("contentLoading", msg, "error");
      if (Debug.ex) {
        Debug.ex(e);
      }
      throw new IOException(msg);

    } finally { 
      setCursorSafely(defaultCursor);     
    }
  }

  /**
   * Release the panels and the document.
   */
  public void dispose() {
    try {
      // Only the references are dropped here; the panel is not removed from the container.
      container = null;
      pdfPanel = null;
      pdfDoc = null;
    } catch (Exception e) {
      if (Debug.ex) {
        Debug.ex(e);
      }
    }
    super.dispose();
  }

  public Document getPdfDoc() { return pdfDoc; }

}
