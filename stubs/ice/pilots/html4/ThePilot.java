/*
 * Stand-in for the browser's HTML pilot (html4): shows a document in the pane that
 * ice.pilots.html4.swing.TheFactory makes, read and laid out by the engine stand-in DocPaneXml.
 */
package ice.pilots.html4;

import ice.pilots.html4.swing.TheFactory;
import ice.storm.ContentLoader;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.IOException;

import javax.swing.JPanel;

public class ThePilot extends ice.storm.Pilot {

    private final TheFactory factory = new TheFactory();
    private DocPaneXml pane;
    private JPanel container;

    public void init(String name) {
        super.init(name);
        pane = createPane(1);
    }

    /**
     * A new pane of this pilot; topLevel 2 has no scroll bars.
     */
    DocPaneXml createPane(int topLevel) {
        DocPaneXml p = factory.createDocPane();
        p.pilot = this;
        p.init(topLevel);
        return p;
    }

    public Component createComponent() {
        if (container == null) {
            container = new JPanel(new BorderLayout());
            container.add(pane.getPaneComponent(), BorderLayout.CENTER);
        }
        return container;
    }

    public void clear(String target) {
        pane.clear();
    }

    public void parse(ContentLoader loader) throws IOException {
        firePropertyChange("location", null, loader.getLocation());
        pane.load(loader.getURL(), loader.getInputStream());
        firePropertyChange("title", null,
                pane.title != null ? pane.title : "Displaying " + loader.getLocation());
    }

    public void dispose() {
        pane.clear();
        super.dispose();
    }
}
