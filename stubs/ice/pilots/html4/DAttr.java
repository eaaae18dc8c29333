/*
 * Stand-in for the browser's HTML engine: an attribute named in a change notification.
 */
package ice.pilots.html4;

public class DAttr {

    private final String name;
    private final String value;

    DAttr(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
