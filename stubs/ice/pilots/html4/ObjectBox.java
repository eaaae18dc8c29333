/*
 * Stand-in for the browser's HTML engine: the box of an element that the view draws itself. Its
 * place is in document coordinates, or in the content of its scroll box when it has one.
 */
package ice.pilots.html4;

public class ObjectBox {

    final DElement element;
    final ObjectPainter painter;
    final ScrollBox ancestorScrollBox;
    ScrollBox scrollBox;
    int x;
    int y;
    int width;
    int height;
    boolean valid;

    ObjectBox(DElement element, ObjectPainter painter, ScrollBox ancestorScrollBox) {
        this.element = element;
        this.painter = painter;
        this.ancestorScrollBox = ancestorScrollBox;
    }

    public DElement getElement() {
        return element;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public CSSAttribs getCSSAttribs() {
        return element.css;
    }

    public ObjectPainter getObjectPainter() {
        return painter;
    }

    /**
     * The content laid out inside this box when its style has overflow, else null.
     */
    public ScrollBox getScrollBox() {
        return scrollBox;
    }

    public ScrollBox getAncestorScrollBox() {
        return ancestorScrollBox;
    }

    /**
     * The painter's preferred size is read again at the next layout.
     */
    public void invalidate() {
        valid = false;
    }

    public void reqReflow() {
        element.owner.reflow();
    }
}
