/*
 * Stand-in for the browser's HTML engine: a node of the document tree. A node with text is a
 * text node; DOM listeners are kept per node and events bubble up to the root.
 */
package ice.pilots.html4;

import java.util.ArrayList;

import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.events.EventTarget;

public class DNode implements EventTarget {

    DocPaneXml owner;
    DElement parent;
    final ArrayList children = new ArrayList();
    String text;
    private final ArrayList listeners = new ArrayList();

    public void addEventListener(String type, EventListener listener, boolean useCapture) {
        listeners.add(new Object[]{type, listener});
    }

    public void removeEventListener(String type, EventListener listener, boolean useCapture) {
        for (int i = 0; i < listeners.size(); i++) {
            Object[] l = (Object[]) listeners.get(i);
            if (l[0].equals(type) && l[1] == listener) {
                listeners.remove(i);
                return;
            }
        }
    }

    /**
     * Calls the listeners of this node and of its ancestors for the event's type.
     */
    public boolean dispatchEvent(Event evt) {
        DOMEvent e = (DOMEvent) evt;
        e.target = this;
        for (DNode n = this; n != null && !e.stopped; n = n.parent) {
            e.currentTarget = n;
            Object[] ls = n.listeners.toArray();
            for (int i = 0; i < ls.length; i++) {
                Object[] l = (Object[]) ls[i];
                if (l[0].equals(e.getType())) {
                    ((EventListener) l[1]).handleEvent(e);
                }
            }
        }
        return !e.defaultDone;
    }

    /**
     * The text of this node and all its descendants.
     */
    String getText() {
        if (text != null) {
            return text;
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < children.size(); i++) {
            sb.append(((DNode) children.get(i)).getText());
        }
        return sb.toString();
    }
}
