/*
 * Presents an HTML radio input as a Swing radio button driven by its DInputElement. Selection
 * starts from the element's checked state and is later reconciled by onElementAttrChange,
 * optionally through a linked radio and a shared ButtonGroup. Mouse events are swallowed, so
 * clicks never reach Swing's button handling. Other events pass to Swing only when the DocView
 * accepts them, and the borderless, transparent button paints its CSS background in draw.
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

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;
import javax.swing.border.Border;

class FormInputRadio extends JRadioButton implements ObjectPainter, Movable {

    private DocView view;
    private DInputElement inputElement;
    private ObjectBox box;
    /**
     * Captured before the constructor clears the border, so it holds the look-and-feel border.
     */
    private Border savedBorder = getBorder();

    private JRadioButton linkedRadio;
    private ButtonGroup buttonGroup;

    FormInputRadio(DocView view, DElement element, JRadioButton linkedRadio, ButtonGroup buttonGroup) {
        this.view = view;
        this.inputElement = (DInputElement) element;
        this.linkedRadio = linkedRadio;
        this.buttonGroup = buttonGroup;
        // Set before joining the group, since ButtonGroup.add deselects a selected button when the
        // group already has a selection.
        setSelected(inputElement.getChecked());
        syncEnabled();
        setBorder(null);
        setOpaque(false);

        if (buttonGroup != null) {
            buttonGroup.add(this);
        }
    }

    private void syncEnabled() {
        setEnabled(!inputElement.getDisabled());
    }

    public void onElementAttrChange(DElement element, DAttr attr) {
        syncEnabled();

        if (isSelected() != inputElement.getChecked()) {
            // If this shows selected but the element is unchecked, the linked radio is selected
            // instead, which in a shared group deselects this one; otherwise the button copies the
            // checked state.
            if (isSelected() && linkedRadio != null) {
                linkedRadio.setSelected(true);
            } else {
                setSelected(inputElement.getChecked());
            }
        }
    }

    protected void processMouseEvent(MouseEvent e) {
        // Consumed without calling super, so mouse clicks never toggle the button.
        e.consume();
    }

    public void dispose() {
        Container p = getParent();
        if (p != null) {
            p.remove(this);
        }
        if (buttonGroup != null) {
            buttonGroup.remove(this);
        }
    }

    public void setBox(ObjectBox box) {
        this.box = box;
        view.checkAwtTree(box, this);
    }

    public ObjectBox getBox() {
        return box;
    }

    public int getPrefWidth() {
        return getPreferredSize().width + 4;
    }
    public int getPrefHeight() {
        return getPreferredSize().height;
    }
    public void setPainterSize(int width, int height) {
        setSize(width, height);
    }

    public boolean getFocusTraversalKeysEnabled() { return false; }
    public boolean isFocusable() { return true; }
    public boolean isFocusTraversable() { return false; }
    public boolean isManagingFocus() { return true; }

    public void draw(Graphics g) {
        // Needs a box set first; fills the preferred area, which is 4 pixels wider than Swing's
        // own.
        Color bg = box.getCSSAttribs().getBackgroundColor();
        if (bg != null) {
            g.setColor(bg);
            g.fillRect(0, 0, getPrefWidth(), getPrefHeight());
        }
    }

    public void syncDom(int x, int y, boolean isInCanvas) {
        setLocation(x, y);
        setVisible(isInCanvas);
    }

    protected void processEvent(AWTEvent e) {
        if (view.onComponentEvent(this, e)) {
            super.processEvent(e);
        }
    }

    public void setBorderVisible(boolean vis) {
        if (!vis) {
            // Saved unconditionally, so two hides in a row store null and the next show leaves no
            // border.
            savedBorder = getBorder();
            setBorder(null);
        } else {
            setBorder(savedBorder);
        }
    }

    public void setFontHints(CSSAttribs css) {

    }
}
