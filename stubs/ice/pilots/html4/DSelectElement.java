/*
 * Stand-in for the browser's HTML engine: a select element and its options.
 */
package ice.pilots.html4;

import java.util.ArrayList;

public class DSelectElement extends DElement {

    /**
     * The painter of a select element, told of changes to its options.
     */
    public interface SelectPainter extends ObjectPainter {
        void onOptionSelectionChange();

        void onOptionAttrChange(DOptionElement option, DAttr attr);

        void onOptionStructChange();
    }

    final ArrayList options = new ArrayList();

    DSelectElement(String tagName) {
        super(tagName);
    }

    public int getLength() {
        return options.size();
    }

    public DOptionElement getOption(int index) {
        return (DOptionElement) options.get(index);
    }

    public boolean getMultiple() {
        return getAttribute("multiple") != null;
    }

    /**
     * The first selected option; a drop-down with none selected shows its first option.
     */
    public int getSelectedIndex() {
        for (int i = 0; i < options.size(); i++) {
            if (getOption(i).getSelected()) {
                return i;
            }
        }
        return !getMultiple() && getAttributeAsInt("size") <= 1 && options.size() > 0 ? 0 : -1;
    }

    /**
     * Selects that option alone.
     */
    public void setSelectedIndex(int index) {
        for (int i = 0; i < options.size(); i++) {
            getOption(i).selected = false;
        }
        if (index >= 0 && index < options.size()) {
            getOption(index).setSelected(true);
        }
    }
}
