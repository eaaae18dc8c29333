/*
 * Stand-in for the browser's HTML engine: a mouse, key or focus event with its coordinates.
 */
package ice.pilots.html4;

import org.w3c.dom.events.EventTarget;

public class DOMUIEvent extends DOMEvent {

    private int clientX;
    private int clientY;
    private int posX;
    private int posY;
    private int screenX;
    private int screenY;
    DNode relatedTarget;

    DOMUIEvent(int typeId) {
        super(typeId);
    }

    /**
     * Client coordinates are in the pane; adding the scroll offset gives document coordinates.
     */
    public void setClientCoords(int x, int y, int scrollX, int scrollY) {
        clientX = x;
        clientY = y;
        posX = x + scrollX;
        posY = y + scrollY;
    }

    public void setScreenCoords(int x, int y) {
        screenX = x;
        screenY = y;
    }

    public int getClientX() {
        return clientX;
    }

    public int getClientY() {
        return clientY;
    }

    public int getScreenX() {
        return screenX;
    }

    public int getScreenY() {
        return screenY;
    }

    public int getPosX() {
        return posX;
    }

    public int getPosY() {
        return posY;
    }

    public EventTarget getRelatedTarget() {
        return relatedTarget;
    }
}
