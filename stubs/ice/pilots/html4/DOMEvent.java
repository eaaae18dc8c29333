/*
 * Stand-in for the browser's HTML engine: a DOM event with its type id and the AWT event behind
 * it. Type ids 3 to 7 are the mouse events as DocView maps them; 22 is change.
 */
package ice.pilots.html4;

import java.awt.AWTEvent;

import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventTarget;

public class DOMEvent implements Event {

    public static final int MOUSEDOWN = 3;
    public static final int MOUSEUP = 4;
    public static final int MOUSEOVER = 5;
    public static final int MOUSEMOVE = 6;
    public static final int MOUSEOUT = 7;
    public static final int KEYDOWN = 8;
    public static final int KEYUP = 9;
    public static final int KEYPRESS = 10;
    public static final int FOCUS = 11;
    public static final int BLUR = 12;
    public static final int SELECT = 13;
    public static final int CHANGE = 22;

    private static final String[] TYPES = {null, null, null, "mousedown", "mouseup", "mouseover",
            "mousemove", "mouseout", "keydown", "keyup", "keypress", "focus", "blur", "select",
            null, null, null, null, null, null, null, null, "change"};

    private int typeId;
    private final long timeStamp = System.currentTimeMillis();
    AWTEvent systemEvent;
    DNode target;
    DNode currentTarget;
    boolean defaultDone;
    boolean stopped;

    DOMEvent(int typeId) {
        this.typeId = typeId;
    }

    public int getTypeId() {
        return typeId;
    }

    public AWTEvent getSystemEvent() {
        return systemEvent;
    }

    /**
     * The default action of the event has been done; the engine does not do it again.
     */
    public void setDefaultDone() {
        defaultDone = true;
    }

    public String getType() {
        return TYPES[typeId];
    }

    public EventTarget getTarget() {
        return target;
    }

    public EventTarget getCurrentTarget() {
        return currentTarget;
    }

    public short getEventPhase() {
        return currentTarget == target ? AT_TARGET : BUBBLING_PHASE;
    }

    public boolean getBubbles() {
        return true;
    }

    public boolean getCancelable() {
        return true;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void stopPropagation() {
        stopped = true;
    }

    public void preventDefault() {
        defaultDone = true;
    }

    public void initEvent(String type, boolean canBubble, boolean cancelable) {
        for (int i = 0; i < TYPES.length; i++) {
            if (type.equals(TYPES[i])) {
                typeId = i;
            }
        }
    }
}
