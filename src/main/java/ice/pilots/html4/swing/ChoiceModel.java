package ice.pilots.html4.swing;

import ice.pilots.html4.DSelectElement;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JComboBox;

/**
 * Model of FormSelectChoice, and its action and focus listener: a pick or a focus loss writes the
 * combo box's selection to the element. FormSelectChoice makes a new model on every setBox and
 * structure change without removing the old ones as listeners, so a model acts only while it is
 * the combo box's model.
 */
class ChoiceModel extends OptionListModel implements ActionListener, FocusListener {

    ChoiceModel(DSelectElement selectElement) {
        super(selectElement);
    }

    private boolean isModelOf(Object source) {
        return source instanceof JComboBox && ((JComboBox) source).getModel() == this;
    }

    public void actionPerformed(ActionEvent e) {
        if (!ignoreItemChange && isModelOf(e.getSource())) {
            sync();
        }
    }

    public void focusGained(FocusEvent e) {
    }

    public void focusLost(FocusEvent e) {
        if (!ignoreItemChange && isModelOf(e.getSource())) {
            sync();
        }
    }
}
