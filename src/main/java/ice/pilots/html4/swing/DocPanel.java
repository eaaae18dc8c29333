package ice.pilots.html4.swing;

import ice.pilots.html4.ObjectBox;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;

/**
 * The document's panel: the engine paints the text at the scroll offset, and every Movable child
 * is placed at its box, hidden while its box is out of view.
 */
class DocPanel extends JPanel {

    private final DocView view;
    /** Current scroll offsets. */
    int sx, sy;
    /** Offsets applied at the next paint. */
    int nsx, nsy;

    DocPanel(DocView view) {
        super(null);
        this.view = view;
        setBackground(Color.white);
        setFocusable(true);
        enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK
                | AWTEvent.KEY_EVENT_MASK | AWTEvent.FOCUS_EVENT_MASK);
    }

    void scroll(int x, int y) {
        nsx = x;
        nsy = y;
        // The controls move at once, so one scrolled into view can take the focus before the paint.
        placeMovables(this, x, y);
        repaint();
    }

    protected void paintComponent(Graphics g) {
        sx = nsx;
        sy = nsy;
        super.paintComponent(g);
        view.paintContent(g, null);
        placeMovables(this, sx, sy);
    }

    /**
     * Places every Movable child of the panel at its box less the scroll offset, hidden while the
     * box is outside the panel.
     */
    static void placeMovables(Container panel, int sx, int sy) {
        Component[] children = panel.getComponents();
        for (int i = 0; i < children.length; i++) {
            if (children[i] instanceof Movable) {
                Movable m = (Movable) children[i];
                ObjectBox box = m.getBox();
                if (box != null) {
                    int x = box.getX() - sx;
                    int y = box.getY() - sy;
                    m.syncDom(x, y, x + box.getWidth() > 0 && x < panel.getWidth()
                            && y + box.getHeight() > 0 && y < panel.getHeight());
                }
            }
        }
    }

    /**
     * Tab reaches the view as a key event.
     */
    public boolean getFocusTraversalKeysEnabled() {
        return false;
    }

    protected void processEvent(AWTEvent e) {
        if (view.onComponentEvent(this, e)) {
            super.processEvent(e);
        }
        if (e.getID() == MouseEvent.MOUSE_PRESSED) {
            requestFocus();
        }
    }
}
