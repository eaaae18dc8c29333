package ice.pilots.html4.swing;

import ice.pilots.html4.DSelectElement;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

/**
 * Combo box model over the option texts of a select element. A selection made while
 * ignoreItemChange is false is written to the element at once.
 */
class OptionListModel extends AbstractListModel implements ComboBoxModel {

    /**
     * Set while the selection is copied from the element, so the copy is not written back.
     */
    boolean ignoreItemChange;
    final DSelectElement selectElement;
    private final String[] items;
    private Object selectedItem;

    OptionListModel(DSelectElement selectElement) {
        this.selectElement = selectElement;
        items = new String[selectElement.getLength()];
        for (int i = 0; i < items.length; i++) {
            items[i] = selectElement.getOption(i).getText();
        }
    }

    public int getSize() {
        return items.length;
    }

    public Object getElementAt(int index) {
        return items[index];
    }

    public Object getSelectedItem() {
        return selectedItem;
    }

    public void setSelectedItem(Object item) {
        selectedItem = item;
        fireContentsChanged(this, -1, -1);
        if (!ignoreItemChange) {
            sync();
        }
    }

    /**
     * Writes this model's selection to the element.
     */
    void sync() {
        int index = getSelectedIndex();
        if (index >= 0 && index != selectElement.getSelectedIndex()) {
            selectElement.setSelectedIndex(index);
        }
    }

    /**
     * The index of the selected item; the same text may stand at several indexes, so the item
     * itself is looked for first.
     */
    private int getSelectedIndex() {
        for (int i = 0; i < items.length; i++) {
            if (items[i] == selectedItem) {
                return i;
            }
        }
        for (int i = 0; i < items.length; i++) {
            if (items[i].equals(selectedItem)) {
                return i;
            }
        }
        return -1;
    }
}
