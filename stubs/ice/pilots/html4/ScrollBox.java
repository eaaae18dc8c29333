/*
 * Stand-in for the browser's HTML engine: the content of a box whose style has overflow, laid out
 * inside it.
 */
package ice.pilots.html4;

import java.util.ArrayList;

public class ScrollBox {

    private final ObjectBox objectBox;
    final ArrayList items = new ArrayList();
    int contentWidth;
    int contentHeight;

    ScrollBox(ObjectBox objectBox) {
        this.objectBox = objectBox;
    }

    public ObjectBox getObjectBox() {
        return objectBox;
    }

    public int getContentWidth() {
        return contentWidth;
    }

    public int getContentHeight() {
        return contentHeight;
    }
}
