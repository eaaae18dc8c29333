/*
 * Shows SVG by handing the loader's URL to a Batik JSVGCanvas. init creates the canvas and
 * registers two listeners, one for document loading and one for GVT rendering, which turn canvas
 * events into property changes and cursor changes. parse only records the location and calls
 * setURI; loading and rendering then move forward through those listener callbacks. init must run
 * before createComponent, parse or dispose, since each of them uses svgCanvas directly.
 */
package ice.pilots.svg.batik;

import ice.debug.Debug;
import ice.storm.ContentLoader;

import java.awt.Component;
import java.awt.Cursor;
import java.io.IOException;

import javax.swing.SwingUtilities;

import org.apache.batik.swing.JSVGCanvas;
import org.apache.batik.swing.gvt.GVTTreeRendererAdapter;
import org.apache.batik.swing.gvt.GVTTreeRendererEvent;
import org.apache.batik.swing.svg.SVGDocumentLoaderAdapter;
import org.apache.batik.swing.svg.SVGDocumentLoaderEvent;

public class ThePilot extends ice.storm.Pilot {

  private static final Cursor waitCursor = new Cursor(Cursor.WAIT_CURSOR);
  private static final Cursor defaultCursor = new Cursor(Cursor.DEFAULT_CURSOR);

  protected JSVGCanvas svgCanvas;
  /**
   * Holds the URL string from the latest parse, which the loading callbacks use in their status
   * and error messages.
   */
  protected String currLocation;

  public void init(String name) {
    super.init(name);
    svgCanvas = new JSVGCanvas();
    svgCanvas.addSVGDocumentLoaderListener(new SVGDocumentLoaderAdapter() {
        public void documentLoadingStarted(SVGDocumentLoaderEvent e) {
          firePropertyChange("statusLine", null,
            "Opening diagram " + currLocation + "...");
          // The wait cursor stays up after loading completes and is reset only by a rendering
          // outcome or by a cancelled or failed load.
          setCanvasCursor(waitCursor);
        }
        public void documentLoadingCompleted(SVGDocumentLoaderEvent e) {
          firePropertyChange("contentLoading", null, "end");
          String title = e.getSVGDocument().getTitle();
          // A null or empty document title leaves the "Displaying ..." title set by parse in
          // place.
          if (title != null && !title.equals("")) {
            firePropertyChange("title", null, e.getSVGDocument().getTitle());
          }
        }
        public void documentLoadingCancelled(SVGDocumentLoaderEvent e) {
          setCanvasCursor(defaultCursor);
        }
        public void documentLoadingFailed(SVGDocumentLoaderEvent e) {
          setCanvasCursor(defaultCursor);
          String msg = "Batik SVG Pilot failed to load " + currLocation;
          // The failure message travels as the old value of the contentLoading event, with "error"
          // as the new value.
          firePropertyChange("contentLoading", msg, "error");
        }
      });
    svgCanvas.addGVTTreeRendererListener(new GVTTreeRendererAdapter() {
        public void gvtRenderingPrepare(GVTTreeRendererEvent e) {
          setCanvasCursor(waitCursor);
          firePropertyChange("statusLine", null, "Rendering...");
        }
        public void gvtRenderingCompleted(GVTTreeRendererEvent e) {
          setCanvasCursor(defaultCursor);
          firePropertyChange("statusLine", null, "Done");
        }
        public void gvtRenderingCancelled(GVTTreeRendererEvent e) {
          setCanvasCursor(defaultCursor);
          firePropertyChange("statusLine", null, "Cancelled");
        }
        public void gvtRenderingFailed(GVTTreeRendererEvent e) {
          setCanvasCursor(defaultCursor);
          firePropertyChange("statusLine", null, "Error");
        }
      });
  }

  public Component createComponent() {return svgCanvas;}

  /**
   * Nothing is cleared here; the canvas keeps its content until the next parse gives it a new URI.
   */
  public void clear(String target) {}

  public void parse(ContentLoader loader)
  throws IOException {
    try {
      firePropertyChange("location", null, loader.getLocation());
      firePropertyChange("title", null, 
          "Displaying " + loader.getLocation());
      // The canvas loads the full URL string, not the loader location, and this same string is
      // what the listener messages name.
      currLocation = loader.getURL().toString();
      svgCanvas.setURI(currLocation);
    } catch (Exception e) {
      final String msg = 
        "Batik SVG Pilot: Failed to load " +
          loader.getLocation();
      firePropertyChange("contentLoading", msg, "error");
      if (Debug.ex) {
        Debug.ex(e);
      }
      throw new IOException(msg);
    }
  }

  public void dispose() {
    // Stops the canvas's loading and rendering threads.
    svgCanvas.dispose();
    // Once the field is null, setCanvasCursor returns early for any callbacks that arrive late.
    svgCanvas = null;
    super.dispose();
  }

  // Sets the canvas cursor on the event dispatch thread.
  private void setCanvasCursor(final Cursor cursorToSet) {
    // Listener callbacks may arrive off the event dispatch thread, so the cursor change is queued
    // there. One that arrives after dispose finds no canvas and is dropped.
    final JSVGCanvas canvas = svgCanvas;
    if (canvas == null) {
      return;
    }
    if (SwingUtilities.isEventDispatchThread()) {
      canvas.setCursor(cursorToSet);
    } else
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          canvas.setCursor(cursorToSet);
        }
      });
    }

}
