/*
 * Swing button that stands in for an HTML input of type button, submit or reset and serves as its
 * ObjectPainter. Its label is the element's value, or the type name when the value is null.
 * Attribute changes either refresh the label and font and ask the box to reflow, or refresh the
 * enabled state. Each AWT event goes to docView.onComponentEvent first, and the button handles it
 * only if that returns true.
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
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.JButton;
import javax.swing.border.Border;

class FormInputButton
        extends JButton
        implements ObjectPainter, Movable {

    private DocView docView;
    /**
     * The look-and-feel border captured at construction, restored by each setBorderVisible(true).
     */
    private Border border = getBorder();
    private DInputElement inputElement;
    private ObjectBox box;

    FormInputButton(DocView docView, DElement element, String type) {
        super(type);
        this.docView = docView;
        inputElement = (DInputElement) element;

        String value = inputElement.getValue();
        if (value != null) {
            setText(value);
        }

        updateEnabled();

        // validateTree must hold the tree lock.
        synchronized (getTreeLock()) {
            validateTree();
        }
    }

    /**
     * While visible, Swing paints normally; while hidden, it draws a raised light gray box with
     * the text centred, black when enabled and gray when disabled. Example: width 80, height 20,
     * text width 40 and descent 4 put the baseline at (20, 14).
     */
    public void paintComponent(Graphics g) {
        if (isVisible()) {
            super.paintComponent(g);
        } else {
            String text = getText();

            FontMetrics fm = getFontMetrics(getFont());
            int y = fm.getDescent();
            int w = fm.stringWidth(text);

            g.setColor(Color.lightGray);
            g.fill3DRect(0, 0, getBounds().width, getBounds().height, true);

            if (inputElement.getDisabled() == false) {
                g.setColor(Color.black);
            } else {
                g.setColor(Color.gray);
            }
            g.drawString(text, (getBounds().width - w) / 2,
                    getBounds().height / 2 + y);
        }
    }

    private void updateEnabled() {
        setEnabled(!inputElement.getDisabled());
    }

    /**
     * Updates the label when the value changed, otherwise the enabled state.
     * @param elt DElement
     * @param attrName DAttr
     */
    public void onElementAttrChange(DElement elt, DAttr attrName) {
        String text = inputElement.getValue();
        if (text != null && !text.equals(getText())) {
            setText(text);
            updateFont();
            // The label text feeds the preferred size, so the box is invalidated and reflowed
            // after a label change.
            box.invalidate();
            box.reqReflow();
        } else {
            updateEnabled();
        }
    }

    /**
     * Asks the box's CSS for the font suited to the current label and sets it only if it differs;
     * before setBox there is no box and nothing changes.
     */
    private void updateFont() {
        if (box != null) {
            String text = getText();
            CSSAttribs css = box.getCSSAttribs();
            Font font = css.getTestedFont(text);
            if (!font.equals(getFont())) {
                setFont(font);
            }
        }
    }

    /**
     * Removes the button from whichever container holds it, docPanel or a Scroller view.
     */
    public void dispose() {
        Container parent = getParent();
        if (parent != null) {
            parent.remove(this);
        }
    }

    /**
     * The box is stored first, then checkAwtTree moves the button into the container that matches
     * the box.
     */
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

    /**
     * Returning false leaves Tab and other traversal keys as key events for this button, so they
     * reach processEvent; the button can take focus but is skipped by default traversal.
     */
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

    public void draw(Graphics g) {
    }

    public void syncDom(int x, int y, boolean vis) {
        setLocation(x, y);
        setVisible(vis);
    }

    public void setBorderVisible(boolean flag) {
        if (flag == false)
            setBorder(null);
        else
            setBorder(border);
    }

    /**
     * Events that the document handling declines never reach JButton, so no click or action fires
     * for them.
     */
    protected void processEvent(AWTEvent e) {
        if (docView.onComponentEvent(this, e)) {
            super.processEvent(e);
        }
    }

    public void setFontHints(CSSAttribs css) {
        updateFont();
    }

}
