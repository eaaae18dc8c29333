package ice.pilots.html4.swing;

import javax.swing.JPanel;

/**
 * Outer panel of a pane. After laying out its children it lets the engine reflow the document for
 * the new size and sets the scroll bars' ranges to the document and pane sizes.
 */
class PanePanel extends JPanel {

    final DocView view;

    PanePanel(DocView view) {
        this.view = view;
    }

    public void doLayout() {
        super.doLayout();
        view.paneResized();
        if (view.vbar != null) {
            int pw = view.getPaneWidth();
            int ph = view.getPaneHeight();
            view.hbar.setValues(view.hbar.getValue(), pw, 0, Math.max(pw, view.getDocWidth()));
            view.vbar.setValues(view.vbar.getValue(), ph, 0, Math.max(ph, view.getDocHeight()));
            view.hbar.setUnitIncrement(16);
            view.vbar.setUnitIncrement(16);
            view.hbar.setBlockIncrement(Math.max(16, pw - 16));
            view.vbar.setBlockIncrement(Math.max(16, ph - 16));
        }
    }
}
