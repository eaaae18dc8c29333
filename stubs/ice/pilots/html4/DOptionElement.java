/*
 * Stand-in for the browser's HTML engine: an option of a select element.
 */
package ice.pilots.html4;

public class DOptionElement extends DElement {

    DSelectElement select;
    boolean selected;

    DOptionElement(String tagName) {
        super(tagName);
    }

    public String getText() {
        return super.getText().trim();
    }

    public String getValue() {
        String value = getAttribute("value");
        return value == null ? getText() : value;
    }

    public boolean getSelected() {
        return selected;
    }

    /**
     * Sets the flag alone and tells the select's painter; see DSelectElement.setSelectedIndex for a
     * single pick.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
        if (select != null && select.painter instanceof DSelectElement.SelectPainter) {
            ((DSelectElement.SelectPainter) select.painter).onOptionSelectionChange();
        }
    }
}
