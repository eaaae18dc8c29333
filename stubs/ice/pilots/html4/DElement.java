/*
 * Stand-in for the browser's HTML engine: an element with its attributes, its computed style and,
 * for a form control, its painter and box.
 */
package ice.pilots.html4;

import java.util.HashMap;

public class DElement extends DNode {

    private final String tagName;
    private final HashMap attributes = new HashMap();
    CSSAttribs css;
    ObjectPainter painter;
    ObjectBox box;

    DElement(String tagName) {
        this.tagName = tagName;
    }

    public String getTagName() {
        return tagName;
    }

    public String getAttribute(String name) {
        return (String) attributes.get(name.toLowerCase());
    }

    /**
     * Returns -1 when the attribute is absent or not a number.
     */
    public int getAttributeAsInt(String name) {
        try {
            return Integer.parseInt(getAttribute(name).trim());
        } catch (Exception e) {
            return -1;
        }
    }

    public void setAttribute(String name, String value) {
        attributes.put(name.toLowerCase(), value);
        changed(name.toLowerCase());
    }

    void initAttribute(String name, String value) {
        attributes.put(name.toLowerCase(), value);
    }

    public String getName() {
        return getAttribute("name");
    }

    public boolean getDisabled() {
        return getAttribute("disabled") != null;
    }

    /**
     * Tells the painter of a change and repaints the element's box.
     */
    void changed(String attrName) {
        if (painter != null) {
            painter.onElementAttrChange(this, new DAttr(attrName, getAttribute(attrName)));
        }
        if (box != null && owner != null && !owner.doesAutoRepaint()) {
            owner.reqRepaint(box.x, box.y, box.width, box.height);
        }
    }

    /**
     * The nearest ancestor with the given tag, or null.
     */
    DElement ancestor(String tag) {
        DElement e = parent;
        while (e != null && !tag.equals(e.getTagName())) {
            e = e.parent;
        }
        return e;
    }
}
