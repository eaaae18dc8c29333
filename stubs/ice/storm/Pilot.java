/*
 * Stand-in for the browser core's pilot base class: a content plug-in that the core creates by
 * name, asks for its component and hands documents to. Property changes reach the core through
 * the listeners added here.
 */
package ice.storm;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;

public abstract class Pilot {

    private final PropertyChangeSupport changes = new PropertyChangeSupport(this);
    private String name;
    StormBase storm;

    public void init(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public abstract Component createComponent();

    public abstract void clear(String target);

    public abstract void parse(ContentLoader loader) throws IOException;

    public void dispose() {
    }

    public StormBase getStorm() {
        return storm;
    }

    public void addPropertyChangeListener(PropertyChangeListener l) {
        changes.addPropertyChangeListener(l);
    }

    public void firePropertyChange(String property, Object oldValue, Object newValue) {
        changes.firePropertyChange(property, oldValue, newValue);
    }
}
