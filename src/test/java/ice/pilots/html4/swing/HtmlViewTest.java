/*
 * Drives the html4 view headless through HtmlTestBase and checks what a user would meet. It covers
 * the scroll position after keys, wheel and resize, control bounds that follow their boxes, CSS
 * cursors, tab order and blur, DOM event type ids, overflow scrollers, embedded Java objects,
 * frames, right-to-left pages, turned-off scrollbars, reloading, and how repaint requests map onto
 * the pane. Keys go straight to the view's onComponentEvent, and paint is called by hand where
 * controls must catch up with a scroll. The two tests that set system properties set them only
 * around load and clear them in finally.
 */
package ice.pilots.html4.swing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ice.pilots.html4.DElement;
import ice.pilots.html4.ObjectBox;
import ice.pilots.html4.ObjectPainter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.RepaintManager;

import org.junit.jupiter.api.Test;

/**
 * The HTML view as a user meets it: page, scrolling, cursor, focus, events, scroll boxes,
 * embedded objects, frames.
 */
class HtmlViewTest extends HtmlTestBase {

    /**
     * Two named inputs come first and 40 paragraphs follow, so at 600 by 400 the document is
     * taller than the pane and the fields sit at its top.
     */
    static String longPage() {
        StringBuffer sb = new StringBuffer("<html><body><p>Some words before the fields.</p><form>"
                + "<input name=a value=one> <input name=b value=two></form>");
        for (int i = 0; i < 40; i++) {
            sb.append("<p>Paragraph ").append(i).append(" of the long page.</p>");
        }
        return sb.append("</body></html>").toString();
    }

    /**
     * Paints after the key so the controls reach their new positions before a test reads their
     * bounds.
     */
    void scrollKey(int code) {
        key(view.docPanel, code, 0);
        paint();
    }

    @Test
    void pageScrollsByBarsKeysAndWheelWithinItsEnds() throws Exception {
        load(longPage());
        Component a = control("a");
        ObjectBox box = ((ObjectPainter) a).getBox();
        assertTrue(a.isVisible());
        // At scroll 0 a control's bounds equal its box, so document coordinates map to component
        // coordinates unchanged.
        assertEquals(new Rectangle(box.getX(), box.getY(), box.getWidth(), box.getHeight()), a.getBounds());
        int paneHeight = view.getPaneHeight();
        // The maximum is the document height and the visible amount is the pane height, so the
        // bar's value runs from 0 to docHeight - paneHeight.
        assertEquals(view.getDocHeight(), view.vbar.getMaximum());
        assertEquals(paneHeight, view.vbar.getVisibleAmount());
        assertTrue(view.getDocHeight() > paneHeight);

        scrollKey(KeyEvent.VK_END);
        // End goes to the last full pane; Down there and Up at the top don't move it, so both ends
        // are clamped.
        assertEquals(view.getDocHeight() - paneHeight, view.getScrollY());
        assertFalse(a.isVisible());
        scrollKey(KeyEvent.VK_DOWN);
        assertEquals(view.getDocHeight() - paneHeight, view.getScrollY());
        scrollKey(KeyEvent.VK_HOME);
        scrollKey(KeyEvent.VK_UP);
        assertEquals(0, view.getScrollY());
        assertTrue(a.isVisible());
        scrollKey(KeyEvent.VK_PAGE_DOWN);
        // Page Down moves a pane less 40 pixels; a 400-pixel pane would scroll to 360.
        assertEquals(paneHeight - 40, view.getScrollY());
        // The control moves up by the scroll: its y is its box's y minus scrollY.
        assertEquals(box.getY() - view.getScrollY(), a.getY());

        scrollKey(KeyEvent.VK_HOME);
        // A unit scroll with scroll amount 3 and one notch of rotation, so the expected offset is
        // 3 unit increments.
        view.docPanel.dispatchEvent(new MouseWheelEvent(view.docPanel, MouseEvent.MOUSE_WHEEL, 0, 0,
                10, 10, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 3, 1));
        paint();
        assertEquals(3 * view.vbar.getUnitIncrement(), view.getScrollY());

        // Tab to a control out of view shows it before any paint, so it can take the focus.
        scrollKey(KeyEvent.VK_END);
        key(view.docPanel, KeyEvent.VK_TAB, 0);
        // Checked with no paint between the key and the assertion.
        assertTrue(a.isVisible());
    }

    @Test
    void resizeReflowsTextAndMovesControls() throws Exception {
        load(longPage());
        Component b = control("b");
        int y = b.getY();
        // At 200 wide the text wraps into more lines, so b moves down, and its bounds still follow
        // its box.
        resize(200, 400);
        assertTrue(b.getY() > y);
        assertEquals(((ObjectPainter) b).getBox().getY(), b.getY());

        // Made taller at the end, the page still ends at the pane's bottom.
        scrollKey(KeyEvent.VK_END);
        // Going from 400 to 600 high cuts the largest scroll by 200; scrollY equal to the new
        // largest value shows the view clamps rather than keeping the old offset.
        resize(200, 600);
        assertEquals(view.getPaneHeight(), view.vbar.getVisibleAmount());
        assertEquals(view.getDocHeight() - view.getPaneHeight(), view.getScrollY());
    }

    @Test
    void cssCursorShowsOverItsElement() throws Exception {
        String page = "<html><body><p style='cursor: pointer'>Pointer</p></body></html>";
        load(page);
        // 12,12 lies over the pointer paragraph and 300,300 lies below the short page; flush waits
        // for anything queued on the event thread before the cursor is read.
        mouse(view.docPanel, MouseEvent.MOUSE_MOVED, 12, 12);
        flush();
        assertEquals(Cursor.HAND_CURSOR, view.docPanel.getCursor().getType());
        mouse(view.docPanel, MouseEvent.MOUSE_MOVED, 300, 300);
        flush();
        assertEquals(Cursor.DEFAULT_CURSOR, view.docPanel.getCursor().getType());

        // The setting has to take hold during load, since it is cleared right after; pilot is set
        // to null so load builds a new pilot and view that see it.
        System.setProperty("ice.pilots.html4.cssCursor", "false");
        try {
            pilot = null;
            load(page);
        } finally {
            System.clearProperty("ice.pilots.html4.cssCursor");
        }
        mouse(view.docPanel, MouseEvent.MOUSE_MOVED, 12, 12);
        flush();
        assertEquals(Cursor.DEFAULT_CURSOR, view.docPanel.getCursor().getType());
    }

    @Test
    void tabMovesFocusInDocumentOrderAndAClickOnThePageBlurs() throws Exception {
        // The disabled input c is left out of the tab order, which leaves a, s, b.
        load("<html><body><form><input name=a value=one> <input name=c disabled>"
                + " <select name=s><option>x</select> <input name=b></form></body></html>");
        final List focused = new ArrayList();
        String[] names = {"a", "s", "b"};
        for (int i = 0; i < names.length; i++) {
            final String name = names[i];
            element(name).addEventListener("focus", new org.w3c.dom.events.EventListener() {
                public void handleEvent(org.w3c.dom.events.Event evt) {
                    focused.add(name);
                }
            }, false);
        }
        List blurs = listen(element("a"), new String[]{"blur"});
        // Tab from the page focuses a and selects all its text, and onComponentEvent returns false
        // for it.
        assertFalse(key(view.docPanel, KeyEvent.VK_TAB, 0));
        JTextField a = (JTextField) control("a");
        assertEquals("one", a.getSelectedText());
        key(a, KeyEvent.VK_TAB, 0);
        key(control("s"), KeyEvent.VK_TAB, 0);
        // Tab from b, the last control, wraps to a; Shift+Tab from a goes back to b, giving a, s,
        // b, a, b.
        key(control("b"), KeyEvent.VK_TAB, 0);
        key(a, KeyEvent.VK_TAB, InputEvent.SHIFT_DOWN_MASK);
        assertEquals(Arrays.asList(new String[]{"a", "s", "b", "a", "b"}), focused);

        key(view.docPanel, KeyEvent.VK_TAB, InputEvent.SHIFT_DOWN_MASK);
        mouse(view.docPanel, MouseEvent.MOUSE_PRESSED, 500, 300);
        // a lost focus twice, once to s and once to b; the count staying at 2 shows the later page
        // Shift+Tab and click add no blur to a.
        assertEquals(2, blurs.size());
    }

    @Test
    void mouseAndKeyEventsReachDomListenersWithTheirTypeIds() throws Exception {
        load("<html><body><input name=a></body></html>");
        List ids = listen(element("a"), new String[]{"mousedown", "mouseup", "mouseover",
                "mousemove", "mouseout", "keydown"});
        Component a = control("a");
        // Dragged maps to the same mousemove id as moved, so the expected ids are down 3, up 4,
        // over 5, move 6, out 7, move 6, then keydown 8.
        int[] awt = {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_ENTERED,
                MouseEvent.MOUSE_MOVED, MouseEvent.MOUSE_EXITED, MouseEvent.MOUSE_DRAGGED};
        for (int i = 0; i < awt.length; i++) {
            mouse(a, awt[i], 3, 3);
        }
        key(a, KeyEvent.VK_X, 0);
        assertEquals(Arrays.asList(new Integer[]{3, 4, 5, 6, 7, 6, 8}), ids);
    }

    @Test
    void overflowDivIsAScrollerHoldingItsControls() throws Exception {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < 60; i++) {
            text.append("word ");
        }
        load("<html><body><div style='overflow: auto; width: 200px; height: 60px'>" + text
                + "<input name=in></div></body></html>");
        // The div becomes the first child of docPanel, placed at 8,8 with its CSS size of 200 by
        // 60.
        Scroller scroller = (Scroller) view.docPanel.getComponent(0);
        assertEquals(new Rectangle(8, 8, 200, 60), scroller.getBounds());
        // The input lives in the scroller's view rather than straight in docPanel; control finds
        // it because find recurses.
        assertSame(scroller.getView(), control("in").getParent());
        scroller.doLayout();
        assertTrue(scroller.getView().getPreferredSize().height > 60);
        assertTrue(scroller.getVerticalScrollBar().isVisible());
        scroller.getViewport().doLayout();
        // The view's resize reaches the bars on the event thread.
        flush();
        // One notch of a unit wheel moves the scroller's viewport by the page bar's unit
        // increment.
        scroller.dispatchEvent(new MouseWheelEvent(scroller, MouseEvent.MOUSE_WHEEL, 0, 0,
                10, 10, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, 1));
        assertEquals(view.vbar.getUnitIncrement(), scroller.getViewport().getViewPosition().y);

        // Tab from the page's far corner brings the box, and the control in it, into view.
        resize(150, 40);
        view.setScrollPosition(1000, 1000);
        paint();
        key(view.docPanel, KeyEvent.VK_TAB, 0);
        paint();
        assertEquals(0, view.getScrollX());
        assertEquals(0, view.getScrollY());
        Rectangle seen = scroller.getViewport().getViewRect();
        assertEquals(seen.y + seen.height, control("in").getY() + control("in").getHeight());
    }

    @Test
    void objectShowsItsJavaComponentAtItsSize() throws Exception {
        load("<html><body>A slider <object classid='java:javax.swing.JSlider' width=200 height=40>"
                + "</object></body></html>");
        EmbeddedObjectContainer c = (EmbeddedObjectContainer) view.docPanel.getComponent(0);
        c.doLayout();
        assertTrue(c.getComponent(0) instanceof JSlider);
        // The Java component fills the object's width and height attributes at 0,0 inside its
        // container, and the container's x is the box's x less the page scroll.
        assertEquals(new Rectangle(0, 0, 200, 40), c.getComponent(0).getBounds());
        assertEquals(c.getBox().getX() - view.getScrollX(), c.getX());
    }

    @Test
    void framesetShowsEachFrameWithADividerBetween() throws Exception {
        Files.write(new File(dir, "left.html").toPath(), "<p>Left</p>".getBytes("UTF-8"));
        Files.write(new File(dir, "right.html").toPath(), "<p>Right</p>".getBytes("UTF-8"));
        load("<html><frameset cols='50%,50%'><frame src='left.html'>"
                + "<frame src='right.html' scrolling='no'></frameset></html>");
        PanePanel left = (PanePanel) view.docPanel.getComponent(0);
        Component divider = view.docPanel.getComponent(1);
        PanePanel right = (PanePanel) view.docPanel.getComponent(2);
        // The divider is 6 wide and the rest is split by integer division; a 600-pixel pane gives
        // frames 297 wide, the divider at 297 and the right frame at 303.
        int half = (view.getPaneWidth() - 6) / 2;
        assertEquals(new Rectangle(0, 0, half, view.getPaneHeight()), left.getBounds());
        assertEquals(new Rectangle(half, 0, 6, view.getPaneHeight()), divider.getBounds());
        assertEquals(half + 6, right.getX());
        assertEquals(new Color(200, 200, 200), divider.getBackground());
        assertNotNull(left.view.vbar);
        // scrolling='no' leaves the right frame with no vertical bar.
        assertNull(right.view.vbar);
    }

    @Test
    void rtlPagePutsTheVerticalBarWest() throws Exception {
        load("<html dir='rtl'><body>Right to left</body></html>");
        // dir='rtl' on html moves the bar to the west side, and the next left-to-right page moves
        // it back east.
        assertEquals(BorderLayout.WEST, ((BorderLayout) view.panePanel.getLayout()).getConstraints(view.vbar));
        load("<html><body>Left to right</body></html>");
        assertEquals(BorderLayout.EAST, ((BorderLayout) view.panePanel.getLayout()).getConstraints(view.vbar));
    }

    @Test
    void scrollbarsCanBeTurnedOff() throws Exception {
        System.setProperty("ice.pilots.html4.scrollbars", "false");
        try {
            load(longPage());
        } finally {
            System.clearProperty("ice.pilots.html4.scrollbars");
        }
        // Even with no vertical bar, End still scrolls to the last full pane, and a resize keeps
        // that clamp.
        assertNull(view.vbar);
        key(view.docPanel, KeyEvent.VK_END, 0);
        // A control shown or hidden by the scroll lays the pane out again before the paint.
        view.panePanel.doLayout();
        paint();
        assertEquals(view.getDocHeight() - view.getPaneHeight(), view.getScrollY());
        resize(600, 600);
        assertEquals(view.getDocHeight() - view.getPaneHeight(), view.getScrollY());
    }

    @Test
    void aNewPageReplacesTheControlsAndStartsAtTheTop() throws Exception {
        load(longPage());
        Component a = control("a");
        scrollKey(KeyEvent.VK_END);
        load("<html><body><input name=z></body></html>");
        // Loading again removes the old control from its parent and puts both the scroll and the
        // bar back at the top.
        assertNull(a.getParent());
        assertNull(control("a"));
        assertNotNull(control("z"));
        assertEquals(0, view.getScrollY());
        assertEquals(0, view.vbar.getValue());
    }

    @Test
    void repaintRequestsAreShiftedAndClippedToThePane() throws Exception {
        load(longPage());
        int pw = view.getPaneWidth();
        int ph = view.getPaneHeight();
        final List regions = new ArrayList();
        RepaintManager old = RepaintManager.currentManager(view.docPanel);
        // This manager records dirty regions instead of repainting; the old one is put back in
        // finally so later tests repaint normally.
        RepaintManager.setCurrentManager(new RepaintManager() {
            public void addDirtyRegion(JComponent c, int x, int y, int w, int h) {
                regions.add(new Rectangle(x, y, w, h));
            }
        });
        try {
            // Sets the scroll offset directly to x 100 and y 50.
            view.docPanel.sx = 100;
            view.docPanel.sy = 50;
            // Each request is shifted by -100,-50 and clipped to the pane: 90,60,20,5 becomes
            // -10,10 and is cut to 0,10,10,5; 50,60 lands wholly left of the pane and is dropped;
            // the third becomes pw-10,-20,30,40 and is cut to pw-10,0,10,20; the fourth becomes
            // 20,ph-5,10,30 and is cut to 20,ph-5,10,5.
            view.reqRepaint(90, 60, 20, 5);
            view.reqRepaint(50, 60, 20, 5);
            view.reqRepaint(100 + pw - 10, 30, 30, 40);
            view.reqRepaint(120, 50 + ph - 5, 10, 30);
        } finally {
            RepaintManager.setCurrentManager(old);
        }
        assertEquals(Arrays.asList(new Rectangle[]{new Rectangle(0, 10, 10, 5),
                new Rectangle(pw - 10, 0, 10, 20), new Rectangle(20, ph - 5, 10, 5)}),
                regions);
    }
}
