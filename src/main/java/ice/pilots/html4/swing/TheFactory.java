package ice.pilots.html4.swing;

import ice.pilots.html4.DocPaneXml;

/**
 * Makes the Swing panes of the HTML engine.
 */
public class TheFactory {

    public DocPaneXml createDocPane() {
        return new DocView(this);
    }
}
