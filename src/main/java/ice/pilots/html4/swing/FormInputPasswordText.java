/*
 * Presents an HTML password input as a Swing password field kept in step with a DInputElement both
 * ways. Attribute changes copy the element's read-only, disabled, maximum length and value into
 * the field. Edits to the field's document write the text back to the element and, on a deferred
 * event-thread task, refit the font and cut text longer than maxLength. Focus gain records the
 * text, and a permanent focus loss dispatches a change when the text differs. AWT events reach
 * Swing only if the DocView accepts them, while DOM events sent to handleEvent replay their system
 * event straight into Swing.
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
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;

import javax.swing.JPasswordField;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;

class FormInputPasswordText extends JPasswordField
    implements EventListener, ObjectPainter, DocumentListener, Movable {

    private DocView view;
    private DInputElement inputElement;
    private ObjectBox box;
    /**
     * Captured during field initialisation, so it holds the look-and-feel border before any hide.
     */
    private Border savedBorder = getBorder();
    /**
     * The default cap of 10000 is replaced only by a positive element maxLength; a later
     * non-positive value keeps the old cap.
     */
    int maxLength = 10000;
    private String focusText;

    FormInputPasswordText(DocView view, DElement element) {
        this.view = view;
        this.inputElement = (DInputElement) element;
        int cols = element.getAttributeAsInt("size");
        // Only negative sizes fall back to 20; size 0 is kept, giving 1 column, and size 8 gives 9
        // columns.
        if (cols < 0) {
            cols = 20;
        }
        super.setColumns(cols + 1);
        setOpaque(true);
        // Runs before the listener is attached, so copying the initial value in does not echo back
        // to the element.
        syncFromElement();
        getDocument().addDocumentListener(this);
    }

    private void syncFromElement() {
        setEditable(!inputElement.getReadOnly());
        setEnabled(!inputElement.getDisabled());

        int max = inputElement.getMaxLength();
        if (max > 0) {
            maxLength = max;
        }

        String val = inputElement.getValue();
        if (val != null && !val.equals(getText())) {
            int pos = getCaretPosition();
            setText(val);
            // The old caret can lie past the end of a shorter value; setCaretPosition then throws
            // and the caret stays where setText left it.
            try {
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

    void updateFont() {
        if (box != null) {
            String txt = getText();
            Font fnt = box.getCSSAttribs().getTestedFont(txt);
            if (!fnt.equals(getFont())) {
                super.setFont(fnt);
            }
        }
    }

    private void onDocumentChanged() {
        // Truncation is deferred because a Swing document may not be modified inside its own
        // listener notification.
        view.getPilot().getStorm().runOnEventThreadLater(new Runnable() {
            public void run() {
                String txt = getText();
                updateFont();
                if (txt.length() > maxLength) {
                    int pos = getCaretPosition();
                    // With maxLength 5, "abcdefg" with caret 7 becomes "abcde" with caret 5, and
                    // that setText fires this listener again to store the short text.
                    if (pos > maxLength) {
                        pos = maxLength;
                    }
                    txt = txt.substring(0, maxLength);
                    setText(txt);
                    setCaretPosition(pos);
                }
            }
        }, 0);
        // Runs at once, so the element briefly holds over-long text until the deferred cut.
        inputElement.setValue(getText());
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
        FormInputPasswordText comp = null;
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
        // A temporary loss leaves the snapshot set, so changes are judged against the text from
        // the original gain.
        if (focusText == null) {
            focusText = getText();
        }
    }

    private void onFocusLost(FocusEvent e) {
        if (e.isTemporary()) {
            return;
        }
        // A loss with no recorded gain compares against null and so dispatches a change.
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
            // A border still shown is saved at hide time, so showing restores the border that was
            // current then, also after a second hide.
            if (getBorder() != null) {
                savedBorder = getBorder();
            }
            setBorder(null);
        } else {
            setBorder(savedBorder);
        }
    }

    public void setFontHints(CSSAttribs css) {
        updateFont();
    }
}
