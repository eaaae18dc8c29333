/*
 * Stand-in for the browser's HTML engine: an input or textarea element with its current value and
 * checked state.
 */
package ice.pilots.html4;

public class DInputElement extends DElement {

    private String value;
    private boolean checked;
    private int selectionStart;
    private int selectionEnd;

    DInputElement(String tagName) {
        super(tagName);
    }

    /**
     * Takes the starting value and checked state from the attributes (a textarea: its text).
     */
    void reset() {
        value = "textarea".equals(getTagName()) ? getText() : getAttribute("value");
        checked = getAttribute("checked") != null;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
        changed("value");
    }

    public boolean getChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        changed("checked");
    }

    public boolean getReadOnly() {
        return getAttribute("readonly") != null;
    }

    /**
     * Returns 0 when no maxlength is given.
     */
    public int getMaxLength() {
        return Math.max(0, getAttributeAsInt("maxlength"));
    }

    public String getType() {
        String type = getAttribute("type");
        return type == null ? ("textarea".equals(getTagName()) ? "textarea" : "text") : type.toLowerCase();
    }

    public int getSelectionStart() {
        return selectionStart;
    }

    public int getSelectionEnd() {
        return selectionEnd;
    }

    public void dispatchChange() {
        dispatchEvent(new DOMEvent(DOMEvent.CHANGE));
    }

    public void dispatchSelection(int start, int end) {
        selectionStart = start;
        selectionEnd = end;
        dispatchEvent(new DOMEvent(DOMEvent.SELECT));
    }
}
