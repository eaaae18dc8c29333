/*
 * Shows a select element with a size above one as a JList in a scroll pane and keeps the list's
 * selection and the options' selected flags in step in both directions. The constructor builds the
 * rows through initialize, which runs again on each option structure change. syncSelection copies
 * the element's flags into the list, and valueChanged copies the list's picks back to every
 * option. The shared syncing flag is raised around each copy, so the listener on one side does not
 * answer the change the other side is making.
 */
package ice.pilots.html4.swing;

import ice.pilots.html4.CSSAttribs;
import ice.pilots.html4.DAttr;
import ice.pilots.html4.DElement;
import ice.pilots.html4.DOptionElement;
import ice.pilots.html4.DSelectElement;
import ice.pilots.html4.ObjectBox;

import java.awt.AWTEvent;
import java.awt.Container;
import java.awt.Graphics;

import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Select element with a size above one: a list showing that many rows, several picks allowed when
 * the element is multiple. A pick sets the options' selected flags.
 */
class FormSelectList extends JScrollPane
        implements DSelectElement.SelectPainter, ListSelectionListener, Movable {

    private final DocView view;
    private final DSelectElement selectElement;
    private ObjectBox box;
    /**
     * Starts as the scroll pane's own border, so showing the border after a hide restores that
     * default.
     */
    private Border savedBorder = getBorder();
    private final JList list;
    /**
     * Set while the list and the element are brought in step, so neither echoes the other.
     */
    private boolean syncing;

    FormSelectList(DocView view, DElement element, int size) {
        this.view = view;
        this.selectElement = (DSelectElement) element;
        // Every event on the list is offered to the view's onComponentEvent first, and the list
        // handles it only when that call returns true.
        list = new JList() {
            protected void processEvent(AWTEvent e) {
                if (FormSelectList.this.view.onComponentEvent(FormSelectList.this, e)) {
                    super.processEvent(e);
                }
            }
        };
        list.setVisibleRowCount(size);
        list.setSelectionMode(selectElement.getMultiple()
                ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION
                : ListSelectionModel.SINGLE_SELECTION);
        // With traversal keys off, Tab arrives as a key event and passes through the view instead
        // of moving the focus inside Swing.
        list.setFocusTraversalKeysEnabled(false);
        setViewportView(list);
        // initialize runs before the listener is added, so the first fill and the first copy of
        // the selection raise no valueChanged at all.
        initialize();
        list.addListSelectionListener(this);
    }

    // Init for the first time or on structure change.
    private void initialize() {
        // There is one row per option, in option order, so a list index and an option index name
        // the same option. An element without options gives an empty list.
        String[] items = new String[selectElement.getLength()];
        for (int i = 0; i < items.length; i++) {
            items[i] = selectElement.getOption(i).getText();
        }
        // setListData clears any selection in the list. Without the flag, valueChanged would
        // answer that by clearing every option's selected flag.
        syncing = true;
        list.setListData(items);
        syncing = false;
        list.setEnabled(!selectElement.getDisabled());
        syncSelection();
    }

    // Shows the element's selection in the list.
    private void syncSelection() {
        syncing = true;
        // addSelectionInterval only adds, so old picks are cleared first. For the options M1, M2
        // and M3 with only M2 flagged, the list ends with index 1 alone selected.
        list.clearSelection();
        for (int i = 0; i < selectElement.getLength(); i++) {
            if (selectElement.getOption(i).getSelected()) {
                list.addSelectionInterval(i, i);
            }
        }
        // Before the viewport has its size it would put the selection at the top.
        if (getViewport().getHeight() > 0) {
            list.ensureIndexIsVisible(list.getMinSelectionIndex());
        }
        syncing = false;
    }

    public void valueChanged(ListSelectionEvent e) {
        // The element gets the selection once a mouse gesture has ended, not at each step while it
        // is still adjusting.
        if (syncing || e.getValueIsAdjusting()) {
            return;
        }
        syncing = true;
        // Every option is written, not just the changed ones. In a single-selection list, adding
        // index 2 after index 0 leaves only 2 selected, so option 0 loses its flag and option 2
        // gets it.
        for (int i = 0; i < selectElement.getLength(); i++) {
            selectElement.getOption(i).setSelected(list.isSelectedIndex(i));
        }
        syncing = false;
    }

    public void onElementAttrChange(DElement element, DAttr attr) {
        list.setEnabled(!selectElement.getDisabled());
    }

    public void onOptionSelectionChange() {
        // Skipped while valueChanged is writing flags; otherwise each setSelected in its loop
        // would rebuild the list from a half-written state.
        if (!syncing) {
            syncSelection();
        }
    }

    public void onOptionAttrChange(DOptionElement option, DAttr attr) {
    }

    public void onOptionStructChange() {
        // Adding or removing options rebuilds every row and the selection from the element.
        initialize();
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

    /**
     * The list opens at its top, scrolled only as far as its first selected option needs.
     */
    public void setPainterSize(int width, int height) {
        setSize(width, height);
        doLayout();
        // After doLayout the viewport has its height, so the first selected row can now be brought
        // into view, which syncSelection skips while the height is zero.
        list.ensureIndexIsVisible(list.getMinSelectionIndex());
    }

    /**
     * Nothing is drawn here; the list is a Swing component and paints itself.
     */
    public void draw(Graphics g) {
    }

    public void syncDom(int x, int y, boolean visible) {
        setLocation(x, y);
        setVisible(visible);
    }

    public void setBorderVisible(boolean visible) {
        // A null border is never saved over savedBorder, so two hides in a row still leave the
        // original border to restore.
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
        // Passes null where FormTextArea passes its current text.
        list.setFont(attribs.getTestedFont(null));
    }
}
