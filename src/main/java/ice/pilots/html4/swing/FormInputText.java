/*
 * Presents an HTML text input as a Swing text field kept in step with a DInputElement both ways.
 * Attribute changes copy read-only, disabled, maximum length and value into the field. Document
 * edits write changed text back to the element and, on a deferred event-thread task, refit the
 * font and cut text beyond maxLength. Caret moves that leave a non-empty selection dispatch its
 * range to the element, and a permanent focus loss dispatches a change when the text differs from
 * that at focus gain. AWT events reach Swing only if the DocView accepts them; DOM events sent to
 * handleEvent replay their system event into Swing.
 */
package ice.pilots.html4.swing;

import ice.pilots.html4.CSSAttribs;
import ice.pilots.html4.DAttr;
import ice.pilots.html4.DElement;
import ice.pilots.html4.DInputElement;
import ice.pilots.html4.DOMEvent;
import ice.pilots.html4.ObjectBox;
import ice.pilots.html4.ObjectPainter;
import ice.util.Defs;

import java.awt.AWTEvent;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;

class FormInputText extends JTextField
    implements EventListener, ObjectPainter, DocumentListener, CaretListener, Movable {

    private DocView view;
    private DInputElement inputElement;
    private ObjectBox box;
    /**
     * Captured during initialisation and never updated, so showing always restores the
     * look-and-feel border.
     */
    private Border savedBorder = getBorder();
    /**
     * The default cap of 10000 is replaced only by a positive element maxLength.
     */
    int maxLength = 10000;
    private String focusText;

    FormInputText(DocView view, DElement element) {
        this.view = view;
        this.inputElement = (DInputElement) element;
        // Runs before the listeners are attached, so copying the initial value in does not echo
        // back.
        syncFromElement();
        int cols = element.getAttributeAsInt("size");
        // Zero and negative sizes fall back to 20; the field gets one column more, e.g. size 8
        // gives 9 columns.
        if (cols <= 0) {
            cols = 20;
        }
        super.setColumns(cols + 1);
        setOpaque(true);
        getDocument().addDocumentListener(this);
        addCaretListener(this);
    }

    public void setPreferredSize(Dimension size) {
        super.setPreferredSize(size);
    }

    private void syncFromElement() {
        setEditable(!inputElement.getReadOnly());
        setEnabled(!inputElement.getDisabled());

        int max = inputElement.getMaxLength();
        if (max > 0) {
            maxLength = max;
        }

        String val = inputElement.getValue();
        String txt = getText();
        if (val != null && !val.equals(txt)) {
            int pos = getCaretPosition();
            setText(val);
            try {
                // A caret past the end of a shorter value makes this throw, leaving the caret
                // where setText put it.
                setCaretPosition(pos);
            } catch (IllegalArgumentException e) {
                // ignore
            }
        }
    }

    public void insertUpdate(DocumentEvent e) {
        onDocumentChanged();
    }

    public void removeUpdate(DocumentEvent e) {
        onDocumentChanged();
    }

    public void changedUpdate(DocumentEvent e) {
        onDocumentChanged();
    }

    public void caretUpdate(CaretEvent e) {
        int dot = e.getDot();
        int mark = e.getMark();
        // An empty selection dispatches nothing; otherwise the range is ordered, so dot 2 and mark
        // 7 from a backward drag give start 2, end 7.
        if (dot != mark) {
            int start, end;
            if (dot < mark) {
                start = dot;
                end = mark;
            } else {
                start = mark;
                end = dot;
            }

            inputElement.dispatchSelection(start, end);
        }
    }

    private void onDocumentChanged() {
        // Truncation is deferred because a Swing document may not be modified inside its own
        // listener notification.
        view.getPilot().getStorm().runOnEventThreadLater(new Runnable() {
            public void run() {
                updateFont();
                String txt = getText();
                if (txt.length() > maxLength) {
                    int pos = getCaretPosition();
                    if (pos > maxLength) {
                        pos = maxLength;
                    }
                    // With maxLength 5, "abcdefg" with caret 7 becomes "abcde" with caret 5; that
                    // setText re-enters this method and stores the short text.
                    txt = txt.substring(0, maxLength);
                    setText(txt);
                    setCaretPosition(pos);
                }
            }
        }, 0);

        String oldTxt = inputElement.getValue();
        String newTxt = getText();
        // Skips the write when the element already holds this text, as after syncFromElement
        // copies a value in.
        if (!newTxt.equals(oldTxt)) {
            inputElement.setValue(newTxt);
        }
    }

    void updateFont() {
        if (box != null) {
            String txt = getText();
            Font fnt = box.getCSSAttribs().getTestedFont(txt);
            if (!fnt.equals(getFont())) {
                super.setFont(fnt);
            }
        }
    }

    public void onElementAttrChange(DElement element, DAttr attr) {
        syncFromElement();
    }

    public void dispose() {
        Container p = getParent();
        if (p != null) {
            p.remove(this);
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
        return getPreferredSize().width;
    }
    public int getPrefHeight() {
        return getPreferredSize().height;
    }
    public void setPainterSize(int width, int height) {
        setSize(width, height);
    }

    /**
     * With traversal keys disabled, Tab and Shift+Tab arrive as key events through processEvent
     * instead of moving focus.
     */
    public boolean getFocusTraversalKeysEnabled() { return false; }
    public boolean isFocusable() { return true; }
    public boolean isFocusTraversable() { return false; }

    public boolean isManagingFocus() { return true; }

    public void draw(Graphics g) {}

    public void syncDom(int x, int y, boolean isInCanvas) {
        setLocation(x, y);
        setVisible(isInCanvas);
    }

    protected void processEvent(AWTEvent e) {
        // Set only for arrow-key presses and releases, which pass this field to the view as an
        // extra argument.
        FormInputText comp = null;
        int id = e.getID();
        if (id == KeyEvent.KEY_PRESSED || id == KeyEvent.KEY_RELEASED) {
            KeyEvent ke = (KeyEvent) e;
            int key = ke.getKeyCode();
            if (key == KeyEvent.VK_UP || key == KeyEvent.VK_DOWN
                || key == KeyEvent.VK_RIGHT || key == KeyEvent.VK_LEFT) {
                comp = this;
            }
        }
        if (view.onComponentEvent(this, e, comp)) {
            super.processEvent(e);
        }
    }

    protected void processFocusEvent(FocusEvent e) {
        int id = e.getID();
        if (id == FocusEvent.FOCUS_GAINED) {
            onFocusGained(e);
        } else if (id == FocusEvent.FOCUS_LOST) {
            onFocusLost(e);
        }
        super.processFocusEvent(e);
    }

    private void onFocusGained(FocusEvent e) {
        if (focusText == null) {
            focusText = getText();
        }
    }

    private void onFocusLost(FocusEvent e) {
        if (e.isTemporary()) {
            return;
        }
        // A temporary loss returns early and keeps the snapshot; a loss without a recorded gain
        // compares against null and always dispatches.
        if (!getText().equals(focusText)) {
            inputElement.dispatchChange();
        }
        focusText = null;
    }

    public void handleEvent(Event e) {
        DOMEvent devt = (DOMEvent) e;
        // Calling super skips this class's processEvent, so the view is not consulted a second
        // time.
        super.processEvent(devt.getSystemEvent());
        devt.setDefaultDone();
    }

    protected int getColumnWidth() {
        // One column is the width of a single character, "o" by default; a property value of any
        // other length falls back to JTextField's own width.
        String colWidthChar = Defs.sysProperty("ice.pilots.html4.colWidthChar", "o");
        if (colWidthChar != null && colWidthChar.length() == 1) {
            FontMetrics fm = getFontMetrics(getFont());
            return fm.charWidth(colWidthChar.charAt(0));
        }
        return super.getColumnWidth();
    }

    public void setBorderVisible(boolean vis) {
        if (!vis) {
            setBorder(null);
        } else {
            setBorder(savedBorder);
        }
    }

    public void setFontHints(CSSAttribs css) {
        updateFont();
    }
}
