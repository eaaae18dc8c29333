package ice.pilots.html4.swing;

import ice.pilots.html4.DSelectElement;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

/**
 * Model of FormSelectChoice, and its action and focus listener: a pick or a focus loss writes the
 * combo box's selection to the element. FormSelectChoice makes a new model on every setBox and
 * structure change, and the model it replaces stops listening.
 */
class ChoiceModel extends OptionListModel implements ActionListener, FocusListener {

    ChoiceModel(DSelectElement selectElement) {
        super(selectElement);
    }

    public void actionPerformed(ActionEvent e) {
        if (!ignoreItemChange) {
            sync();
        }
    }

    public void focusGained(FocusEvent e) {
    }

    public void focusLost(FocusEvent e) {
        if (!ignoreItemChange) {
            sync();
        }
    }
}
