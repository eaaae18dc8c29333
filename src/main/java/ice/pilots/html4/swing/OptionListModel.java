package ice.pilots.html4.swing;

import ice.pilots.html4.DSelectElement;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

/**
 * Combo box model over the option texts of a select element. A selection made while
 * ignoreItemChange is false is written to the element at once. Options may share a text, and
 * JComboBox finds an item by equals, so each item is an Item, equal only to itself.
 */
class OptionListModel extends AbstractListModel implements ComboBoxModel {

    /**
     * Set while the selection is copied from the element, so the copy is not written back.
     */
    boolean ignoreItemChange;
    final DSelectElement selectElement;
    private final Item[] items;
    private Object selectedItem;

    OptionListModel(DSelectElement selectElement) {
        this.selectElement = selectElement;
        items = new Item[selectElement.getLength()];
        for (int i = 0; i < items.length; i++) {
            items[i] = new Item(selectElement.getOption(i).getText());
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

    private int getSelectedIndex() {
        for (int i = 0; i < items.length; i++) {
            if (items[i] == selectedItem) {
                return i;
            }
        }
        return -1;
    }

    /**
     * An option's text, shown through toString.
     */
    static final class Item {
        private final String text;

        Item(String text) {
            this.text = text;
        }

        public String toString() {
            return text;
        }
    }
}
