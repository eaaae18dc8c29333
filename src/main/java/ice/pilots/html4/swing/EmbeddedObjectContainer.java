package ice.pilots.html4.swing;

import ice.pilots.html4.EmbeddedObject;
import ice.pilots.html4.ObjectBox;

import javax.swing.JPanel;

/**
 * Holds the component of an embedded object and moves with the object's box.
 */
class EmbeddedObjectContainer extends JPanel implements Movable {

    private final EmbeddedObject obj;

    EmbeddedObjectContainer(EmbeddedObject obj) {
        this.obj = obj;
    }

    public ObjectBox getBox() {
        return obj.getBox();
    }

    public void syncDom(int x, int y, boolean visible) {
        setLocation(x, y);
        setVisible(visible);
    }
}
