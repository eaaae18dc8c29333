/*
 * Gives a box whose style has overflow its own scroll pane. The inner panel takes its preferred
 * size from the box's ScrollBox. It paints the box's content through the DocView, then places its
 * Movable children at their boxes with no offset, because the viewport moves the whole panel when
 * scrolling. setPainterSize revalidates that panel on every layout, so the scroll bars follow the
 * current content size.
 */
package ice.pilots.html4.swing;

import ice.pilots.html4.CSSAttribs;
import ice.pilots.html4.DAttr;
import ice.pilots.html4.DElement;
import ice.pilots.html4.ObjectBox;
import ice.pilots.html4.ObjectPainter;
import ice.pilots.html4.ScrollBox;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.Border;

/**
 * Scroll pane of a box whose style has overflow. Its view shows the box's content and holds the
 * controls inside the box, each placed at its box.
 */
class Scroller extends JScrollPane implements ObjectPainter, Movable {

    private final DocView docView;
    private ObjectBox box;
    private Border savedBorder = getBorder();
    /**
     * Until a box with a ScrollBox is set, the panel falls back to the preferred size of a JPanel
     * with no layout manager.
     */
    private final JPanel view = new JPanel(null) {
        public Dimension getPreferredSize() {
            ScrollBox content = box == null ? null : box.getScrollBox();
            return content == null ? super.getPreferredSize()
                    : new Dimension(content.getContentWidth(), content.getContentHeight());
        }

        protected void paintComponent(Graphics g) {
            super.paintComponent(g);
            docView.paintContent(g, box);
            // The offset is zero because the viewport scrolls by moving this panel itself, so no
            // scroll position is subtracted from the child boxes.
            DocPanel.placeMovables(this, 0, 0);
        }
    };

    Scroller(DocView docView) {
        this.docView = docView;
        view.setBackground(Color.white);
        setViewportView(view);
        // Sixteen pixels per arrow step, as PanePanel sets on the document's own bars.
        getVerticalScrollBar().setUnitIncrement(16);
        getHorizontalScrollBar().setUnitIncrement(16);
    }

    JPanel getView() {
        return view;
    }

    public void onElementAttrChange(DElement element, DAttr attr) {
    }

    public void dispose() {
        Container parent = getParent();
        if (parent != null) {
            parent.remove(this);
        }
    }

    public void setBox(ObjectBox box) {
        // Only the box is stored; the view's preferred size reads it at the next layout.
        this.box = box;
    }

    public ObjectBox getBox() {
        return box;
    }

    public int getPrefWidth() {
        return getPreferredSize().width;
    }

    public int getPrefHeight() {
        return getPreferredSize().height;
    }

    /**
     * Runs on every layout, so the view is laid out again for the new content.
     */
    public void setPainterSize(int width, int height) {
        setSize(width, height);
        view.revalidate();
    }

    public void draw(Graphics g) {
    }

    public void syncDom(int x, int y, boolean visible) {
        setLocation(x, y);
        setVisible(visible);
    }

    public void setBorderVisible(boolean visible) {
        // savedBorder is set only at construction, so showing the border always brings back the
        // pane's first border.
        setBorder(visible ? savedBorder : null);
    }

    public void setFontHints(CSSAttribs attribs) {
    }
}
