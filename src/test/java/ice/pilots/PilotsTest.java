/*
 * Tests the pdf, pdfgo, svg.batik and text pilots through StormBase.createPilot. Each property
 * change is recorded as one "name: old -> new" string, and the tests check that list. open creates
 * the component and clears the pilot before anything is parsed. file and twoPagePdf write input
 * into a JUnit temporary folder and wrap its URL in a ContentLoader. flush waits for the Swing
 * event thread, and awaitEvent polls for events that may come from other threads.
 */
package ice.pilots;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ice.storm.ContentLoader;
import ice.storm.Pilot;
import ice.storm.StormBase;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Font;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

/**
 * The pdf, pdfgo, svg.batik and text pilots, each created and fed as StormBase does it.
 */
class PilotsTest {

    /**
     * JUnit fills this with a new temporary folder for each test and removes it afterwards.
     */
    @TempDir
    File dir;

    /**
     * Synchronized because awaitEvent polls it while a pilot may be adding events from another
     * thread.
     */
    final List events = Collections.synchronizedList(new ArrayList());

    Pilot open(String name) throws Exception {
        Pilot pilot = new StormBase().createPilot(name);
        pilot.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                // Old and new values go through string concatenation, so a null shows as "null",
                // as in "title: null -> A picture".
                events.add(e.getPropertyName() + ": " + e.getOldValue() + " -> " + e.getNewValue());
            }
        });
        pilot.createComponent();
        pilot.clear(null);
        return pilot;
    }

    ContentLoader file(String name, String content) throws IOException {
        File f = new File(dir, name);
        // Written as UTF-8 bytes; the text test expects its accented letters and dash back
        // unchanged.
        Files.write(f.toPath(), content.getBytes("UTF-8"));
        return new ContentLoader(f.toURI().toURL());
    }

    ContentLoader twoPagePdf() throws IOException {
        File f = new File(dir, "a.pdf");
        // PDFBox builds a real PDF with two blank pages; closing the document after saving
        // releases its resources.
        PDDocument doc = new PDDocument();
        doc.addPage(new PDPage());
        doc.addPage(new PDPage());
        doc.save(f);
        doc.close();
        return new ContentLoader(f.toURI().toURL());
    }

    void awaitEvent(String event) throws InterruptedException {
        // 200 tries of 50 ms give up after about ten seconds, and a failed assertion prints every
        // event seen so far.
        for (int i = 0; i < 200 && !events.contains(event); i++) {
            Thread.sleep(50);
        }
        assertTrue(events.contains(event), event + " in " + events);
    }

    static void flush() throws Exception {
        // invokeAndWait with an empty task returns only after every event queued earlier on the
        // event thread has run.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
            }
        });
    }

    static void assertParseFails(final Pilot pilot, final ContentLoader loader) {
        assertThrows(IOException.class, new Executable() {
            public void execute() throws Throwable {
                pilot.parse(loader);
            }
        });
    }

    static int count(Component c, Class type) {
        // Counts the component itself and, depth first, every descendant of the given type; the
        // two-page PDF gives 2 JLabels.
        int n = type.isInstance(c) ? 1 : 0;
        if (c instanceof Container) {
            Component[] children = ((Container) c).getComponents();
            for (int i = 0; i < children.length; i++) {
                n += count(children[i], type);
            }
        }
        return n;
    }

    @Test
    void pdfShowsEveryPage() throws Exception {
        Pilot pilot = open("pdf");
        ContentLoader loader = twoPagePdf();
        pilot.parse(loader);
        assertEquals(2, count(pilot.createComponent(), JLabel.class));
        flush();
        // Read after flush, so that cursor changes queued on the event thread during parsing have
        // already run.
        assertEquals(Cursor.DEFAULT_CURSOR, pilot.createComponent().getCursor().getType());
        // The positions are fixed: index 0 is the first event after open, and index 2 the third.
        assertEquals("statusLine: null -> Opening document " + loader.getURL() + "...", events.get(0));
        assertEquals("title: null -> Displaying " + loader.getLocation(), events.get(2));
    }

    @Test
    void pdfFailsOnInputThatIsNoPdf() throws Exception {
        Pilot pilot = open("pdf");
        ContentLoader loader = file("bad.pdf", "no pdf");
        assertParseFails(pilot, loader);
        // A failed load shows as a contentLoading event whose old value is the message and whose
        // new value is "error".
        assertTrue(events.contains("contentLoading: PDF Pilot: Failed to load "
                + loader.getLocation() + " -> error"));
        flush();
        assertEquals(Cursor.DEFAULT_CURSOR, pilot.createComponent().getCursor().getType());
    }

    @Test
    void pdfgoReportsRenderingEnd() throws Exception {
        Pilot pilot = open("pdfgo");
        ContentLoader loader = twoPagePdf();
        pilot.parse(loader);
        assertEquals(2, count(pilot.createComponent(), JLabel.class));
        awaitEvent("contentRendering: null -> finished");
        // The "end" event must come directly before "finished", with nothing between them.
        assertEquals(events.indexOf("contentRendering: null -> end") + 1,
                events.indexOf("contentRendering: null -> finished"));
        assertEquals("contentRendering: null -> " + loader.getLocation(), events.get(2));
    }

    @Test
    void pdfgoFailsWithoutRenderingEnd() throws Exception {
        Pilot pilot = open("pdfgo");
        assertParseFails(pilot, file("bad.pdf", "no pdf"));
        assertTrue(events.contains("contentLoading: null -> error"));
        // An absence cannot be polled for, so the test waits a fixed 400 ms and then checks that
        // no end event came.
        Thread.sleep(400);
        assertFalse(events.contains("contentRendering: null -> end"));
    }

    @Test
    void svgTitleAndRendering() throws Exception {
        Pilot pilot = open("svg.batik");
        pilot.createComponent().setSize(200, 200);
        pilot.parse(file("pic.svg", "<svg xmlns='http://www.w3.org/2000/svg' width='100' height='100'>"
                + "<title>A picture</title><rect width='50' height='50' fill='red'/></svg>"));
        awaitEvent("title: null -> A picture");
    }

    @Test
    void svgFailsOnBrokenInput() throws Exception {
        Pilot pilot = open("svg.batik");
        ContentLoader loader = file("bad.svg", "<svg broken");
        // Unlike the PDF pilots, parse is not expected to throw here; the failure arrives later as
        // an event.
        pilot.parse(loader);
        awaitEvent("contentLoading: Batik SVG Pilot failed to load " + loader.getURL() + " -> error");
    }

    @Test
    void textShowsTheFileReadOnlyAndMonospaced() throws Exception {
        Pilot pilot = open("text");
        // The text mixes accented letters, a dash and a second line with leading spaces, all
        // expected back as written.
        pilot.parse(file("notes.txt", "caf\u00e9 \u2014 \u00fc\n  second"));
        JTextArea area = (JTextArea) ((javax.swing.JScrollPane) pilot.createComponent())
                .getViewport().getView();
        assertEquals("caf\u00e9 \u2014 \u00fc\n  second", area.getText());
        assertFalse(area.isEditable());
        assertEquals(Font.MONOSPACED, area.getFont().getFamily());
        // Clearing empties the same text area the test already holds.
        pilot.clear(null);
        assertEquals("", area.getText());
    }
}
