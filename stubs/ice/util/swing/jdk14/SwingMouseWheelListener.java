/*
 * Stand-in for the browser core's wheel support: a wheel turn moves the vertical bar by its unit
 * increment times the scroll amount, or the horizontal bar while Shift is held.
 */
package ice.util.swing.jdk14;

import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.JScrollBar;

public class SwingMouseWheelListener implements MouseWheelListener {

    private final JScrollBar vbar;
    private final JScrollBar hbar;

    public SwingMouseWheelListener(JScrollBar vbar, JScrollBar hbar) {
        this.vbar = vbar;
        this.hbar = hbar;
    }

    public void mouseWheelMoved(MouseWheelEvent e) {
        JScrollBar bar = e.isShiftDown() ? hbar : vbar;
        int step = bar.getUnitIncrement(e.getWheelRotation()) * e.getScrollAmount();
        bar.setValue(bar.getValue() + e.getWheelRotation() * step);
    }
}
