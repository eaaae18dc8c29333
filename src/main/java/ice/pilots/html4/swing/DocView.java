/*
 * Swing view for an HTML document pane. It builds an outer panel that holds the document panel,
 * placed inside a JApplet when the heavy property is set, plus optional scrollbars, and turns the
 * document model's requests into Swing calls. Scrolling flows from scrollbar adjustments or
 * setScrollPosition into docPanel.scroll. Repaint requests are converted from document to panel
 * coordinates and clipped. Form controls, scrollers and embedded objects become Swing children of
 * docPanel, and their AWT events pass through onComponentEvent, which turns mouse events into DOM
 * UI events. init must run before the other methods, since it creates docPanel and panePanel.
 */
package ice.pilots.html4.swing;

import ice.debug.Debug;
import ice.pilots.html4.DElement;
import ice.pilots.html4.DNode;
import ice.pilots.html4.DOMEvent;
import ice.pilots.html4.DOMUIEvent;
import ice.pilots.html4.DocPaneXml;
import ice.pilots.html4.EmbeddedObject;
import ice.pilots.html4.ObjectBox;
import ice.pilots.html4.ObjectPainter;
import ice.pilots.html4.ScrollBox;
import ice.storm.ViewportLayoutManager;
import ice.util.Defs;
import ice.util.JavaVersion;
import ice.util.alg.HashArray;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.EventListener;

import javax.accessibility.AccessibleContext;
import javax.swing.ButtonGroup;
import javax.swing.JApplet;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

final class DocView extends DocPaneXml implements AdjustmentListener {

    TheFactory factory;

    /**
     * Outer panel returned as the pane component; it holds docPanel (directly or via heavyPanel)
     * at CENTER, hbar at SOUTH and vbar at EAST or WEST.
     */
    PanePanel panePanel;
    /**
     * Both bars are created together or not at all, so the code checks only vbar for null before
     * also using hbar.
     */
    JScrollBar vbar;
    JScrollBar hbar;
    DocPanel docPanel;
    /**
     * Non-null only when the heavy property is set; then docPanel lives in its content pane and
     * drop-down selects get heavyweight popups.
     */
    JApplet heavyPanel = null;
    /**
     * When false, setCursor does nothing; init reads it from the cssCursor property, with true as
     * the default.
     */
    boolean cursorChange = true;
    /**
     * Records the side vbar is on, so updateScrollbars re-adds it only when the side must change.
     */
    private boolean vbarEast = true;
    /**
     * Per radio name, the ButtonGroup and the first JRadioButton made for it, shared by every
     * later radio with that name in this view.
     */
    private final HashArray radioGroups = new HashArray();
    private final HashArray radioButtons = new HashArray();
    int validateTreeNesting = 0;

    public final static String ACCESSIBILITY_NONE = "none";
    public final static String ACCESSIBILITY_JAVA = "java";
    public final static String ACCESSIBILITY_JAWS = "jaws";
    static String accessibility;
    static boolean isAccessible;

    static {
        // Read once when the class loads: the value java or jaws, in any letter case, sets
        // isAccessible, and any other value leaves it false.
        accessibility = Defs.sysProperty("ice.pilots.html4.swing.accessible", ACCESSIBILITY_NONE);
        if (accessibility.equalsIgnoreCase(ACCESSIBILITY_JAVA)
                || accessibility.equalsIgnoreCase(ACCESSIBILITY_JAWS)) {
            isAccessible = true;
        }
    }


    DocView(TheFactory factory) {
        this.factory = factory;
    }

    /**
     * Scrollbars are made only when the scrollbars property is on (default true) and topLevel is
     * not 2. Without them, setScrollPosition scrolls docPanel directly and no wheel support is set
     * up.
     */
    protected void init(int topLevel) {
        // create and configure pane
        docPanel = new DocPanel(this);
        panePanel = new PanePanel(this);
        panePanel.setLayout(new BorderLayout());
        panePanel.setOpaque(true);
        // create scrollbars
        if (Defs.sysPropertyBoolean("ice.pilots.html4.scrollbars", true)
                && topLevel != 2) {
            vbar = new JScrollBar(JScrollBar.VERTICAL);
            hbar = new JScrollBar(JScrollBar.HORIZONTAL);
        }
        // configure the panels

        if (Defs.sysPropertyBoolean("ice.pilots.html4.swing.heavy")) {
            // The JApplet sits between panePanel and docPanel, so revalidate and repaint also
            // touch it separately.
            heavyPanel = new JApplet();
            heavyPanel.getContentPane().setLayout(new BorderLayout());
            panePanel.add(heavyPanel, BorderLayout.CENTER);
            heavyPanel.getContentPane().add(docPanel);
        } else {
            panePanel.add(docPanel, BorderLayout.CENTER);
        }
        if (vbar != null) {
            // configure and add scrollbars
            panePanel.add(vbar, BorderLayout.EAST);
            panePanel.add(hbar, BorderLayout.SOUTH);
            vbar.addAdjustmentListener(this);
            hbar.addAdjustmentListener(this);
            setupMouseWheel();
        }

        cursorChange = Defs.sysPropertyBoolean("ice.pilots.html4.cssCursor",
                cursorChange);
    }

    /**
     * Probes for MouseWheelEvent first; if it is absent, only a trace is written. If it is
     * present, the listener is built through the first public constructor of the wheel listener
     * class with (vbar, hbar) and added by reflection to docPanel and both bars. Any failure
     * during this is traced and ignored.
     */
    private void setupMouseWheel() {
        try {
            // MouseWheelEvent and MouseWheelListener was introduced in jdk 1.4.
            Class.forName("java.awt.event.MouseWheelEvent");
            try {
                Constructor mwlc = Class.forName(
                        "ice.util.swing.jdk14.SwingMouseWheelListener")
                        .getConstructors()[0];
                EventListener mwl = (EventListener) mwlc.newInstance(new Object[]{vbar, hbar});
                // The rest is done through reflection, since the
                // mouse wheel classes may not be available at runtime

                addWheelListener(mwl, docPanel);
                addWheelListener(mwl, vbar);
                addWheelListener(mwl, hbar);

                if (Debug.trace) {
                    Debug.trace("MouseWheel support found and configured.");
                }
            } catch (Throwable t) {
                if (Debug.trace) {
                    Debug.trace("MouseWheel support found, but error occurred "
                            + "during configuration.");
                }
                if (Debug.ex) {
                    Debug.ex(t);
                }
            }
        } catch (ClassNotFoundException cnfe) {
            if (Debug.trace) {
                Debug.trace("MouseWheel support not found.");
            }
        }
    }


    /**
     * Looks up the public addMouseWheelListener(MouseWheelListener) method on the object's own
     * class and invokes it; lookup and invoke failures reach the caller, which catches every
     * Throwable.
     */
    private void addWheelListener(Object mwl, Object object) throws Throwable {
        Method addMouseWheelListener = object.getClass()
                .getMethod("addMouseWheelListener",
                        new Class[]{Class.forName("java.awt.event.MouseWheelListener")});
        addMouseWheelListener.invoke(object, new Object[]{mwl});
    }

    /**
     * A change to either bar scrolls docPanel to both current bar values, so the other axis keeps
     * its position.
     */
    public void adjustmentValueChanged(AdjustmentEvent e) {
        docPanel.scroll(hbar.getValue(), vbar.getValue());
    }


    public void updateScrollbars(boolean needVertical) {
        if (vbar == null) {
            return;
        }

        if (needVertical) {
            if (vbarEast) {
                panePanel.remove(vbar);
                panePanel.add(vbar, BorderLayout.WEST);
                vbarEast = false;
            }

        } else {
            if (!vbarEast) {
                panePanel.remove(vbar);
                panePanel.add(vbar, BorderLayout.EAST);
                vbarEast = true;
            }
        }
    }


    public int getScrollX() {
        return docPanel.sx;
    }

    public int getScrollY() {
        return docPanel.sy;
    }

    public int getPaneWidth() {
        return docPanel.getSize().width;
    }

    public int getPaneHeight() {
        return docPanel.getSize().height;
    }

    /**
     * Both values first pass through the superclass's getScrollX/getScrollY. With bars, docPanel
     * then scrolls to whatever the bars hold after setValue, which keeps each value inside its
     * bar's range.
     */
    public void setScrollPosition(int sx, int sy) {
        if (vbar != null) {
            hbar.setValue(super.getScrollX(sx));
            vbar.setValue(super.getScrollY(sy));
            docPanel.scroll(hbar.getValue(), vbar.getValue());
        } else {
            docPanel.scroll(super.getScrollX(sx), super.getScrollY(sy));
        }
    }

    public void setPaneBounds(int x, int y, int width, int height) {
        panePanel.setBounds(x, y, width, height);
    }

    /**
     * docPanel and heavyPanel are invalidated before panePanel is revalidated, so the layout pass
     * reaches them as well.
     */
    public void revalidate() {
        docPanel.invalidate();
        if (heavyPanel != null) {
            heavyPanel.invalidate();
        }
        panePanel.revalidate();
        panePanel.repaint();
        if (heavyPanel != null) {
            heavyPanel.repaint();
        }
    }

    public void reqRepaint() {
        docPanel.repaint();
    }

    /**
     * Subtracts the scroll offsets to get docPanel coordinates, trims parts left of or above the
     * panel, drops rectangles wholly outside, then trims the right and bottom. Example: scroll
     * (100, 0), pane 300x200, rect x=60 y=10 w=80 h=30 gives dx=-40, so w=40, dx=0 and repaint(0,
     * 10, 40, 30).
     */
    public void reqRepaint(int x, int y, int w, int h) {
        int dx = x - getScrollX();
        int dy = y - getScrollY();

        // adjust whether x and y is <0
        if (dx < 0) {
            // A rectangle that ends at or before the left edge is wholly out of view.
            if (dx + w <= 0) {
                return;
            }
            w += dx;
            dx = 0;
        }
        if (dy < 0) {
            if (dy + h <= 0) {
                return;
            }
            h += dy;
            dy = 0;
        }

        // check whether outside
        int pw = getPaneWidth();
        int ph = getPaneHeight();
        // Starting at or past the right or bottom edge also leaves nothing to paint.
        if (dx >= pw || dy >= ph) {
            return;
        }

        // and now maybe clip w and h
        if (dx + w > pw) {
            w = pw - dx;
        }
        if (dy + h > ph) {
            h = ph - dy;
        }

        // Rectangles of zero or negative size are not sent to Swing.
        if (w > 0 && h > 0) {
            docPanel.repaint(dx, dy, w, h);
        }
    }

    /**
     * Removes every child of docPanel (controls, scrollers, embedded containers), zeroes sx, sy,
     * nsx and nsy, then moves both bars back to 0.
     */
    public void reqClear() {
        this.docPanel.removeAll();
        docPanel.sx = docPanel.sy = docPanel.nsx = docPanel.nsy = 0;
        if (vbar != null) {
            vbar.setValue(0);
            hbar.setValue(0);
        }
    }

    public void setAutoRepaint(boolean flag) {
    }

    public boolean doesAutoRepaint() {
        return false;
    }

    /**
     * type is an AWT predefined cursor constant. Calls made off the event thread are queued with
     * invokeLater, so docPanel is changed only on the event thread.
     */
    public void setCursor(int type) {
        if (cursorChange) {
            final Cursor c = Cursor.getPredefinedCursor(type);
            if (SwingUtilities.isEventDispatchThread()) {
                docPanel.setCursor(c);
            } else {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        docPanel.setCursor(c);
                    }
                });
            }
        }
    }

    public Image createImage(int w, int h) {
        return panePanel.createImage(w, h);
    }

    protected Component getPaneComponent() {
        return panePanel;
    }

    /**
     * Maps the element to a Swing control: input by its type attribute (a missing type means
     * text), textarea, and select by its size. Other tags and input types leave comp null, and
     * null is returned. Each created control is added hidden to docPanel and must implement
     * ObjectPainter, as the final cast requires.
     */
    protected ObjectPainter createFormControl(DElement e) {
        Component comp = null;

        String tag = e.getTagName();

        if (tag.equalsIgnoreCase("input")) {
            String type = e.getAttribute("type");

            // if type is not set, then text is chosen
            if (type == null || type.equalsIgnoreCase("text")) {
                comp = new FormInputText(this, e);
            } else if (type.equalsIgnoreCase("password")) {
                comp = new FormInputPasswordText(this, e);
            } else if (type.equalsIgnoreCase("button")) {
                comp = new FormInputButton(this, e, "button");
            } else if (type.equalsIgnoreCase("submit")) {
                comp = new FormInputButton(this, e, "submit");
            } else if (type.equalsIgnoreCase("reset")) {
                comp = new FormInputButton(this, e, "reset");
            } else if (type.equalsIgnoreCase("checkbox")) {
                comp = new FormInputCheckbox(this, e);
            } else if (type.equalsIgnoreCase("file")) {
                comp = new FormInputUpload(this, e);
            } else if (type.equalsIgnoreCase("radio")) {
                // one button group per radio name
                JRadioButton rb = null;
                ButtonGroup rbg = null;
                // The first radio with a given name creates a group with a fresh JRadioButton in
                // it and records both; later radios with that name get the same pair. A radio
                // without a name gets null for both.
                String name = e.getAttribute("name");
                if (name != null) {
                    rb = (JRadioButton) radioButtons.get(name);
                    rbg = (ButtonGroup) radioGroups.get(name);
                    if (rbg == null) {
                        rbg = new ButtonGroup();
                        rb = new JRadioButton();
                        rbg.add(rb);
                        radioGroups.put(name, rbg);
                        radioButtons.put(name, rb);
                    }
                }

                comp = new FormInputRadio(this, e, rb, rbg);
            }
        } else if (tag.equalsIgnoreCase("textarea")) {
            comp = new FormTextArea(this, e);
        } else if (tag.equalsIgnoreCase("select")) {
            int size = e.getAttributeAsInt("size");

            // A size of 1 or less, including 0, makes a drop-down; a larger size makes a list
            // built with that size.
            if (size <= 1) {
                if (JavaVersion.isV14orGreater())
                    comp = new FormSelectChoice(this, e);
                else
                    comp = new FormSelectChoicePre14(this, e);
                // Inside the JApplet, lightweight popups are turned off so the list is shown as a
                // heavyweight popup; the cast relies on both drop-down classes being JComboBox.
                if (heavyPanel != null) {
                    ((JComboBox) comp).setLightWeightPopupEnabled(false);
                }
            } else {
                comp = new FormSelectList(this, e, size);
            }
        }

        if (comp != null) {
            comp.setVisible(false); // will be shown on paint
            docPanel.add(comp);
            // Only with accessibility on does the control take the element's name and report
            // docPanel as its accessible parent.
            if (isAccessible) {
                accessibility(e, comp);
                comp.getAccessibleContext().setAccessibleParent(docPanel);
            }
        }
        return (ObjectPainter) comp;
    }

    /**
     * The name is set only when both the context and the element's name exist; otherwise the
     * control keeps its default.
     */
    private void accessibility(DElement e, Component comp) {
        String accessibleName = e.getName();

        AccessibleContext ac = comp.getAccessibleContext();

        if (ac != null && accessibleName != null) {
            ac.setAccessibleName(accessibleName);

        }
    }

    /**
     * The scroller joins docPanel at once; controls inside its scroll box are later moved into its
     * view by checkAwtTree.
     */
    protected ObjectPainter createScroller() {
        Scroller scroller = new Scroller(this);
        docPanel.add(scroller);
        return scroller;
    }

    /**
     * Wraps the component in a container sized to the object's preferred size and laid out by
     * ViewportLayoutManager for that object, adds it to docPanel, and revalidates docPanel, which
     * is the wrapper's new parent.
     */
    protected Container createEmbeddedContainer(EmbeddedObject obj,
                                                Component c) {
        EmbeddedObjectContainer eoc = new EmbeddedObjectContainer(obj);
        eoc.setLayout(new ViewportLayoutManager(obj));
        eoc.setSize(obj.getPrefWidth(), obj.getPrefHeight());
        eoc.add(c);
        docPanel.add(eoc);
        ((JComponent) eoc.getParent()).revalidate();

        return eoc;
    }

    protected Component createFramesDividerComponent() {
        JComponent divider = new JPanel();
        divider.setBackground(new Color(200, 200, 200));
        return divider;
    }

    /**
     * Keeps a control's AWT parent in line with its box. With no enclosing scroll box, the control
     * belongs to docPanel and is added only if not already there. Inside a scroll box whose
     * painter is a Scroller, it goes into that Scroller's view. AWT add also removes it from its
     * old container. A null box changes nothing.
     */
    protected void checkAwtTree(ObjectBox box, Component c) {
        if (box == null) {
            return;
        }

        ScrollBox scrollBox = box.getAncestorScrollBox();
        if (scrollBox == null) {
            if (docPanel != c.getParent())
                docPanel.add(c);
        } else {
            // the box is contained in a scroller: add to the scroller's view
            ObjectPainter painter = scrollBox.getObjectBox().getObjectPainter();
            if (painter instanceof Scroller) {
                ((Scroller) painter).getView().add(c);
            }
        }
    }


    /*
     * begin user events section
     */

    private DOMUIEvent createMouseUIEvent(MouseEvent e) {
        // Returns null for mouse events with no DOM counterpart, such as MOUSE_CLICKED.
        DOMUIEvent dom = null;

        int posX = mouseX(e);
        int posY = mouseY(e);

        // find event type
        int id = -1;
        // Moves and drags both become MOUSEMOVE; enter and exit become MOUSEOVER and MOUSEOUT.
        switch (e.getID()) {
            case MouseEvent.MOUSE_PRESSED:
                id = DOMEvent.MOUSEDOWN;
                break;
            case MouseEvent.MOUSE_RELEASED:
                id = DOMEvent.MOUSEUP;
                break;
            case MouseEvent.MOUSE_MOVED:
            case MouseEvent.MOUSE_DRAGGED:
                id = DOMEvent.MOUSEMOVE;
                break;
            case MouseEvent.MOUSE_ENTERED:
                id = DOMEvent.MOUSEOVER;
                break;
            case MouseEvent.MOUSE_EXITED:
                id = DOMEvent.MOUSEOUT;
                break;
        }

        // setup basic parameters
        if (id >= 0) {
            dom = createDomUIEvent(id);
            dom.setClientCoords(posX, posY, docPanel.sx, docPanel.sy);
            // set real screen coordinates; failures are ignored
            try {
                Component p = e.getComponent();
                // getLocationOnScreen throws for components that are not showing, so screen
                // coordinates are set only for showing ones; otherwise they keep whatever
                // createDomUIEvent gave them.
                if (p.isShowing()) {
                    Point screenOffs = p.getLocationOnScreen();
                    dom.setScreenCoords(screenOffs.x + e.getX(),
                            screenOffs.y + e.getY());
                }
            } catch (Exception ex) {
            }
        }

        return dom;
    }

    /**
     * Adds the x offset of the source component and each ancestor below docPanel to the event x,
     * giving x in docPanel's space. Example: x 5 in a control at 40 inside a view at 100 gives
     * 145. If docPanel is not an ancestor, the sum runs to the top of the tree.
     */
    private int mouseX(MouseEvent me) {
        int x = 0;
        Component c = me.getComponent();
        while (c != null && c != docPanel) {
            x += c.getLocation().x;
            c = c.getParent();
        }
        return (me.getX() + x);
    }

    /**
     * Same walk as mouseX, for the y axis.
     */
    private int mouseY(MouseEvent me) {
        int y = 0;
        Component c = me.getComponent();
        while (c != null && c != docPanel) {
            y += c.getLocation().y;
            c = c.getParent();
        }
        return (me.getY() + y);
    }

    // toolkit events
    final boolean onComponentEvent(Component c, AWTEvent e) {
        // Same as the three-argument form with no JavaScript target.
        return onComponentEvent(c, e, null);
    }

    // javascript events
    boolean onComponentEvent(Component c, AWTEvent e,
                             org.w3c.dom.events.EventListener target) {
        if (!checkDocumentId()) {
            return false;
        }

        final int id = e.getID();
        if (MouseEvent.MOUSE_FIRST <= id && id <= MouseEvent.MOUSE_DRAGGED) {
            return onComponentMouseEvent(c, (MouseEvent) e, target);
        } else if (KeyEvent.KEY_FIRST <= id && id <= KeyEvent.KEY_LAST) {
            return processAwtKeyEvent(c, (KeyEvent) e, target);
        } else if (FocusEvent.FOCUS_GAINED == id) {
            notifyFocusGain();
        } else if (FocusEvent.FOCUS_LOST == id) {
            notifyFocusLost();
        }

        return true;
    }

    protected boolean onComponentMouseEvent(Component c, MouseEvent e,
                                            org.w3c.dom.events.EventListener target) {
        DOMUIEvent uiEvent = createMouseUIEvent(e);

        // Mouse events with no DOM type pass on with true.
        if (uiEvent != null) {
            return uiEvent(uiEvent, e, target);
        }

        return true;
    }


    /**
     * Selects all text of a text control, or of a text control that is the view of a JScrollPane;
     * other painters are left alone.
     */
    protected void onNodeSelectCall(DNode node) {
        ObjectPainter painter = getNodePainter(node);
        if (painter instanceof Component) {
            Component comp = (Component) painter;

            if (comp instanceof JScrollPane) {
                comp = ((JScrollPane) comp).getViewport().getView();
            }

            if (comp instanceof JTextComponent) {
                ((JTextComponent) comp).selectAll();
            }
        }
    }

    /**
     * Support for focus events.
     */
    protected void onNodeBlurEvent(DOMUIEvent uiEvent, DNode node) {
        // Focus moves only when uiEvent has no related target, and then it goes to the control's
        // parent container.
        ObjectPainter painter = getNodePainter(node);
        if (painter instanceof Component &&
                uiEvent.getRelatedTarget() == null) {
            ((Component) painter).getParent().requestFocus();
        }
    }

    /**
     * Brings a control that is inside a scroll box into view, then focuses it, or focuses the view
     * when the control is a JScrollPane.
     */
    protected void onNodeFocusEvent(DOMUIEvent uiEvent, DNode node) {
        ObjectPainter painter = getNodePainter(node);
        if (painter instanceof Component) {
            Component comp = (Component) painter;

            // A control in a scroll box is placed in the box's view, which scrolls to show it.
            Container parent = comp.getParent();
            if (parent != docPanel && parent instanceof JComponent) {
                // Movables are placed before comp.getBounds is read for scrolling.
                DocPanel.placeMovables(parent, 0, 0);
                ((JComponent) parent).scrollRectToVisible(comp.getBounds());
            }

            if (comp instanceof JScrollPane) {
                comp = ((JScrollPane) comp).getViewport().getView();
            }

            comp.requestFocus();
        }
    }

}
