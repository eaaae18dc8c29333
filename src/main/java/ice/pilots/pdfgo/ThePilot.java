package ice.pilots.pdfgo;

import com.pdfgo.pdf.Document;

import ice.debug.Debug;
import ice.storm.ContentLoader;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.JPanel;

/**
 * Same layout as the other PDF pilot, but it reports rendering progress through contentRendering
 * events instead of a wait cursor.
 */
public class ThePilot extends ice.storm.Pilot {

  private JPanel pdfPanel;
  private JPanel container;
  private Document pdfDoc;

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

    firePropertyChange("location", null, loader.getLocation());
    firePropertyChange("title", null, 
        "Displaying " + loader.getLocation());
    // Fires the location first, then "begin". The old value is null, so listeners get both events.
    firePropertyChange("contentRendering", null, loader.getLocation());
    firePropertyChange("contentRendering", null, "begin");

    // This is set before the try, so a failed load leaves pdfDoc holding the new, unloaded
    // document.
    pdfDoc = new Document();
    try { 

      InputStream is = loader.getInputStream();
      getPdfDoc().setInputStream(is, loader.toString());
      pdfPanel = getPdfDoc().getPeer();
      container.add(pdfPanel, BorderLayout.CENTER); 
      container.validate();

    } catch (Exception e) {

      // No message goes with this event. The location appears only in the thrown exception.
      firePropertyChange("contentLoading", null, "error");
      if (Debug.ex) {
        Debug.ex(e);
      }
      throw new IOException(
        "PDFGo PDF Pilot: Could not load " +
          loader.getLocation());

    }

    // Report the end of rendering from a background thread.
    Thread kickOff = 
      new Thread(
        new RenderingDoneEventSender(),  
        "PDFRenderingDoneEventSender");
    // This is reached only after a successful load, so "end" and "finished" never follow a
    // failure. parse returns without waiting for the thread.
    kickOff.start();
  }

  /**
   * Release the panels and the document.
   */
  public void dispose() {
    try {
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

  /**
   * Wait a quarter second, then report rendering as
   * ended and finished.
   */
  private class RenderingDoneEventSender 
  implements Runnable { 
    public void run() {
      try {
        // If interrupted, the wait just ends early and both events still fire.
        Thread.sleep(250);
      } catch (InterruptedException ex) { ; }
      // Fired from the background thread, not the event dispatch thread, always "end" before
      // "finished".
      firePropertyChange("contentRendering", null, "end"); 
      firePropertyChange("contentRendering", null, "finished"); 
    }
  }

  public Document getPdfDoc() { return pdfDoc; }

}
