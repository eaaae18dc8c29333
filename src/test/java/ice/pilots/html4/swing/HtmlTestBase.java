/*
 * Gives the view tests a shared harness for the html4 pilot. load writes the HTML to a temporary
 * file and has the pilot parse it; it makes the pilot and its DocView on the first call and reuses
 * both until a test sets pilot back to null. resize sizes the pane, lays it out and paints
 * offscreen, because painting is what places the form controls. find, mouse, key and listen then
 * let a test reach those controls, feed them AWT events and record the DOM events that follow,
 * while status line changes pile up in statusLines.
 */
package ice.pilots.html4.swing;

import ice.pilots.html4.DElement;
import ice.pilots.html4.ObjectPainter;
import ice.storm.ContentLoader;
import ice.storm.Pilot;
import ice.storm.StormBase;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;

/**
 * Loads pages into an html4 pilot made by StormBase, as the program joins them, and drives its
 * view headless.
 */
abstract class HtmlTestBase {

    /**
     * JUnit gives each test a fresh directory here, and the page files load writes go away with
     * it.
     */
    @TempDir
    File dir;

    Pilot pilot;
    DocView view;
    final List statusLines = new ArrayList();

    DocView load(String html) throws Exception {
        return load(html, 600, 400);
    }

    DocView load(String html, int width, int height) throws Exception {
        // The pilot is made only on the first load, or after a test sets pilot to null, so later
        // loads share one pilot and view; each new pilot gets its own status listener.
        if (pilot == null) {
            pilot = new StormBase().createPilot("html4");
            pilot.addPropertyChangeListener(new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent e) {
                    if ("statusLine".equals(e.getPropertyName())) {
                        statusLines.add(e.getNewValue());
                    }
                }
            });
            // The pilot's component must hold a PanePanel as its first child, whose view is the
            // DocView the tests drive; if it doesn't, these casts throw ClassCastException.
            view = ((PanePanel) ((Container) pilot.createComponent()).getComponent(0)).view;
        }
        // Every load writes a new file with a generated name, so a page is read through a real
        // file URL and earlier pages are never overwritten.
        File f = File.createTempFile("page", ".html", dir);
        Files.write(f.toPath(), html.getBytes("UTF-8"));
        // Clearing before the parse lets a second load replace the first page in the same view.
        pilot.clear(null);
        pilot.parse(new ContentLoader(f.toURI().toURL()));
        // Lays out and paints, so the controls exist and have bounds by the time load returns.
        resize(width, height);
        return view;
    }

    void resize(int width, int height) {
        view.panePanel.setSize(width, height);
        view.panePanel.doLayout();
        paint();
    }

    /** Paints the page, which places the controls. */
    void paint() {
        // The image is thrown away; only the side effect of painting counts, at a fixed 1000 by
        // 1000 size.
        view.docPanel.paint(new BufferedImage(1000, 1000, BufferedImage.TYPE_INT_RGB).getGraphics());
    }

    static void flush() throws Exception {
        // Returns once the event thread has run everything queued before this empty task;
        // invokeAndWait throws if it is called on the event thread itself.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
            }
        });
    }

    /** The control of the element with that name, in the page or in a scroller. */
    Component control(String name) {
        return find(view.docPanel, name);
    }

    /**
     * Searches depth first in child order and returns the first ObjectPainter whose box's element
     * has the name, or null; a painter with no box is skipped, but its children are still
     * searched.
     */
    static Component find(Container parent, String name) {
        Component[] children = parent.getComponents();
        for (int i = 0; i < children.length; i++) {
            Component c = children[i];
            if (c instanceof ObjectPainter && ((ObjectPainter) c).getBox() != null
                    && name.equals(((ObjectPainter) c).getBox().getElement().getName())) {
                return c;
            }
            if (c instanceof Container && find((Container) c, name) != null) {
                return find((Container) c, name);
            }
        }
        return null;
    }

    DElement element(String name) {
        // Throws NullPointerException when no control has the name, because control then returns
        // null.
        return ((ObjectPainter) control(name)).getBox().getElement();
    }

    static void mouse(Component c, int id, int x, int y) {
        // Time and modifiers are 0, the click count is 1, it is no popup trigger, and the button
        // is 1.
        c.dispatchEvent(new MouseEvent(c, id, 0, 0, x, y, 1, false, MouseEvent.BUTTON1));
    }

    static void click(Component c) {
        // Press and release at 2,2, inside the component; no MOUSE_CLICKED follows.
        mouse(c, MouseEvent.MOUSE_PRESSED, 2, 2);
        mouse(c, MouseEvent.MOUSE_RELEASED, 2, 2);
    }

    /** A key pressed on the component, as its processEvent hands it to the view. */
    boolean key(Component c, int code, int modifiers) {
        // Calls onComponentEvent directly instead of dispatching the event, and passes back its
        // boolean.
        return view.onComponentEvent(c, new KeyEvent(c, KeyEvent.KEY_PRESSED, 0, modifiers, code,
                KeyEvent.CHAR_UNDEFINED));
    }

    /** Records the type ids of the DOM events of that type reaching the element. */
    static List listen(DElement e, String[] types) {
        // All the listeners share this one list, so ids of different types interleave in arrival
        // order; an event that is not a DOMEvent makes the cast throw.
        final List ids = new ArrayList();
        for (int i = 0; i < types.length; i++) {
            e.addEventListener(types[i], new EventListener() {
                public void handleEvent(Event evt) {
                    ids.add(Integer.valueOf(((ice.pilots.html4.DOMEvent) evt).getTypeId()));
                }
            }, false);
        }
        return ids;
    }

    static AWTEvent focusLost(Component c) {
        // A permanent loss of focus, with no opposite component.
        return new java.awt.event.FocusEvent(c, java.awt.event.FocusEvent.FOCUS_LOST, false);
    }
}
