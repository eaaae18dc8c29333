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
        if (view.heavyPanel != null) {
            // The heavy panel is laid out first, so the pane size read below is the new one.
            view.heavyPanel.validate();
        }
        view.paneResized();
        if (view.vbar != null) {
            int pw = view.getPaneWidth();
            int ph = view.getPaneHeight();
            int dw = Math.max(pw, view.getDocWidth());
            int dh = Math.max(ph, view.getDocHeight());
            // A value past the new end comes down, so the extent stays the pane's size.
            view.hbar.setValues(Math.min(view.hbar.getValue(), dw - pw), pw, 0, dw);
            view.vbar.setValues(Math.min(view.vbar.getValue(), dh - ph), ph, 0, dh);
            view.hbar.setUnitIncrement(16);
            view.vbar.setUnitIncrement(16);
            view.hbar.setBlockIncrement(Math.max(16, pw - 16));
            view.vbar.setBlockIncrement(Math.max(16, ph - 16));
        } else {
            // Without bars the pending offset past the new end comes down the same way; the
            // offset of the last paint would undo a scroll not yet painted.
            view.setScrollPosition(view.docPanel.nsx, view.docPanel.nsy);
        }
    }
}
