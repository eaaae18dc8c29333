/*
 * Stand-in for the browser's HTML engine: an object element showing a Java component, sized by
 * its width and height attributes.
 */
package ice.pilots.html4;

public class EmbeddedObject {

    final DElement element;
    ObjectBox box;

    EmbeddedObject(DElement element) {
        this.element = element;
    }

    public ObjectBox getBox() {
        return box;
    }

    public int getPrefWidth() {
        return Math.max(0, element.getAttributeAsInt("width"));
    }

    public int getPrefHeight() {
        return Math.max(0, element.getAttributeAsInt("height"));
    }
}
