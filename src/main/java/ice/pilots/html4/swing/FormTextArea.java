/*
 * Shows a textarea element as a JTextArea inside a scroll pane and keeps its text and the
 * element's value in step. Every document edit writes the whole text to the element's value.
 * syncFromElement copies the value and the read-only and disabled states the other way, once on
 * construction and again on each attribute change. A change event goes to the element when the
 * focus leaves for good and the text differs from the text held since the first focus gain.
 */
package ice.pilots.html4.swing;

import ice.pilots.html4.CSSAttribs;
import ice.pilots.html4.DAttr;
import ice.pilots.html4.DElement;
import ice.pilots.html4.DInputElement;
import ice.pilots.html4.ObjectBox;
import ice.pilots.html4.ObjectPainter;

import java.awt.AWTEvent;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.FocusEvent;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Textarea of an HTML form: a JTextArea of the element's rows and columns in a scroll pane, kept
 * in step with its DInputElement as FormInputText is.
 */
class FormTextArea extends JScrollPane implements ObjectPainter, DocumentListener, Movable {

    private final DocView view;
    private final DInputElement inputElement;
    private ObjectBox box;
    /**
     * Starts as the scroll pane's own border, which setBorderVisible(true) puts back.
     */
    private Border savedBorder = getBorder();
    private final JTextArea textArea;
    /**
     * Holds the text from the first focus gain until a permanent focus loss.
     */
    private String focusText;

    FormTextArea(DocView view, DElement element) {
        this.view = view;
        this.inputElement = (DInputElement) element;
        int rows = element.getAttributeAsInt("rows");
        int cols = element.getAttributeAsInt("cols");
        // A rows or cols value of zero or less gives 2 rows or 20 columns; rows=3 cols=20 gives a
        // 3 by 20 area.
        textArea = new JTextArea(rows > 0 ? rows : 2, cols > 0 ? cols : 20) {
            // Events go to the view first, as on the other controls.
            protected void processEvent(AWTEvent e) {
                if (FormTextArea.this.view.onComponentEvent(FormTextArea.this, e)) {
                    super.processEvent(e);
                }
            }

            protected void processFocusEvent(FocusEvent e) {
                // The text is held only while focusText is null. After a gain with "abc", an edit
                // to "abcx" and a temporary loss and regain, focusText is still "abc".
                if (e.getID() == FocusEvent.FOCUS_GAINED && focusText == null) {
                    focusText = getText();
                } else if (e.getID() == FocusEvent.FOCUS_LOST && !e.isTemporary()) {
                    // If the text is back to where it started, for example after a letter is typed
                    // and deleted again, no change is sent.
                    if (!getText().equals(focusText)) {
                        inputElement.dispatchChange();
                    }
                    // Cleared so that the next gain takes a fresh snapshot.
                    focusText = null;
                }
                // The base focus handling runs for every focus event, whichever branch was taken.
                super.processFocusEvent(e);
            }
        };
        textArea.setFocusTraversalKeysEnabled(false);
        // The element's text is copied before the listener is added, so this first setText does
        // not write the same value back.
        syncFromElement();
        textArea.getDocument().addDocumentListener(this);
        setViewportView(textArea);
    }

    private void syncFromElement() {
        textArea.setEditable(!inputElement.getReadOnly());
        textArea.setEnabled(!inputElement.getDisabled());
        String value = inputElement.getValue();
        // A null value leaves the text as it is. An equal value skips setText, which after
        // construction would fire the document listener and write the same value back.
        if (value != null && !value.equals(textArea.getText())) {
            textArea.setText(value);
            // A text from the element shows from its first line; setText leaves the caret at its
            // end.
            textArea.setCaretPosition(0);
        }
    }

    public void insertUpdate(DocumentEvent e) {
        // setText on a non-empty area removes and then inserts, so the value is briefly empty
        // before it takes the new text.
        inputElement.setValue(textArea.getText());
    }

    public void removeUpdate(DocumentEvent e) {
        inputElement.setValue(textArea.getText());
    }

    public void changedUpdate(DocumentEvent e) {
        // Attribute changes leave the text unchanged, so this write repeats the current value.
        inputElement.setValue(textArea.getText());
    }

    public void onElementAttrChange(DElement element, DAttr attr) {
        syncFromElement();
    }

    public void dispose() {
        Container parent = getParent();
        if (parent != null) {
            parent.remove(this);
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
        // Unlike FormSelectList, resizing here does no layout and no scrolling.
        setSize(width, height);
    }

    public void draw(Graphics g) {
    }

    public void syncDom(int x, int y, boolean visible) {
        setLocation(x, y);
        setVisible(visible);
    }

    public void setBorderVisible(boolean visible) {
        if (!visible) {
            if (getBorder() != null) {
                savedBorder = getBorder();
            }
            setBorder(null);
        } else {
            setBorder(savedBorder);
        }
    }

    public void setFontHints(CSSAttribs attribs) {
        Font font = attribs.getTestedFont(textArea.getText());
        // setFont revalidates the area, so it is called only when the tested font differs from the
        // current one.
        if (!font.equals(textArea.getFont())) {
            textArea.setFont(font);
        }
    }
}
