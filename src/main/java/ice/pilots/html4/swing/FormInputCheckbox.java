/*
 * Swing check box standing in for an HTML checkbox input as its ObjectPainter. Its checked and
 * enabled states are copied from the element at construction and again on every attribute change.
 * Each AWT event is offered to docView.onComponentEvent before Swing sees it.
 */
package ice.pilots.html4.swing;

import ice.pilots.html4.CSSAttribs;
import ice.pilots.html4.DAttr;
import ice.pilots.html4.DElement;
import ice.pilots.html4.DInputElement;
import ice.pilots.html4.ObjectBox;
import ice.pilots.html4.ObjectPainter;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.event.MouseEvent;

import javax.swing.JCheckBox;
import javax.swing.border.Border;

class FormInputCheckbox
        extends JCheckBox
        implements ObjectPainter, Movable {

    private DocView docView;
    private DInputElement inputElement;
    private ObjectBox box;
    /**
     * Border to restore on setBorderVisible(true); it starts as the look-and-feel border and is
     * refreshed by each hide while a border is still shown.
     */
    private Border border = getBorder();

    FormInputCheckbox(DocView docView, DElement element) {
        this.docView = docView;
        inputElement = (DInputElement) element;

        setSelected(inputElement.getChecked());
        updateEnabled();
        // Transparent, so whatever is painted beneath, such as the CSS background from draw, shows
        // through.
        setOpaque(false);
    }

    private void updateEnabled() {
        setEnabled(!inputElement.getDisabled());
    }

    public void onElementAttrChange(DElement elt, DAttr attrName) {
        updateEnabled();
        // setSelected runs only when the two states differ.
        if (inputElement.getChecked() != isSelected())
            setSelected(inputElement.getChecked());
    }

    // Mouse events are consumed; the checkbox does not handle them itself.
    protected void processMouseEvent(MouseEvent e) {
        // Clicks therefore never toggle the box in Swing; its selected state changes only through
        // the element, via onElementAttrChange.
        e.consume();
    }

    public void dispose() {
        Container parent = getParent();
        if (parent != null) {
            parent.remove(this);
        }
    }

    public void setBox(ObjectBox box) {
        this.box = box;
        docView.checkAwtTree(box, this);
    }

    /**
     * Get the {@link ObjectBox} for this object.
     * @return the box
     */
    public ObjectBox getBox() {
        return box;
    }

    public int getPrefWidth() {
        return getPreferredSize().width;
    }

    public int getPrefHeight() {
        return getPreferredSize().height;
    }

    public void setPainterSize(int w, int h) {
        setSize(w, h);
    }

    public boolean getFocusTraversalKeysEnabled() {
        return false;
    }

    public boolean isFocusable() {
        return true;
    }

    public boolean isFocusTraversable() {
        return false;
    }

    public boolean isManagingFocus() {
        return true;
    }

    /**
     * Fills the preferred-size area with the CSS background colour, drawing nothing when there is
     * no colour; box is read, so setBox must have run.
     */
    public void draw(Graphics g) {
        Color c = box.getCSSAttribs().getBackgroundColor();

        // paint the background
        if (c != null) {
            g.setColor(c);
            g.fillRect(0, 0, getPrefWidth(), getPrefHeight());
        }
    }

    public void syncDom(int x, int y, boolean vis) {
        setLocation(x, y);
        setVisible(vis);
    }

    /**
     * Events that the document handling declines are never passed to JCheckBox.
     */
    protected void processEvent(AWTEvent e) {
        if (docView.onComponentEvent(this, e)) {
            super.processEvent(e);
        }
    }

    public void setBorderVisible(boolean flag) {
        if (flag == false) {
            // A border still shown is saved before it is removed, so showing the border again
            // restores it, also after a second hide.
            if (getBorder() != null) {
                border = getBorder();
            }
            setBorder(null);
        } else
            setBorder(border);
    }

    public void setFontHints(CSSAttribs css) {
    }

}
