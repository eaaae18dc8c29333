/*
 * Loads one form holding each kind of control and drives the Swing controls directly, then checks
 * both the control and its DOM element. Values are checked in both directions: edits, picks and
 * clicks must reach the element, and reset or a selection set on the element must reach the
 * control. focus and space build raw AWT events that are handed straight to a control's
 * processEvent, so the test decides the temporary flag and the key without a real focus owner.
 * waitForEventThread and flush let work queued on the event thread finish before values are read.
 */
package ice.pilots.html4.swing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ice.pilots.html4.DInputElement;
import ice.pilots.html4.DSelectElement;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Every form control as DocView.createFormControl makes it for the engine.
 */
class FormsTest extends HtmlTestBase {

    /**
     * q starts as abc with a maxlength of 5; the two radios share the name r; s is a drop-down
     * whose second option has the value 2; m is a three-row multiple list with M2 selected; b2 has
     * no value and d is disabled.
     */
    static final String FORM = "<html><body><form>"
            + "<input name=q size=10 maxlength=5 value=abc> <input type=password name=pw>"
            + " <input type=checkbox name=c checked> <input type=radio name=r value=a checked>"
            + " <input type=radio name=r value=b> <select name=s><option>One<option value=2>Two"
            + "<option>Three</select> <select name=m size=3 multiple><option>M1<option selected>M2"
            + "<option>M3</select> <textarea name=t rows=3 cols=20>Some text</textarea>"
            + " <input type=file name=f> <input type=button name=b1 value=Press>"
            + " <input type=button name=b2> <input type=submit name=go value=Send>"
            + " <input type=reset name=rs> <input name=d disabled></form></body></html>";

    DInputElement input(String name) {
        return (DInputElement) element(name);
    }

    static void focus(FormInputText field, int id, boolean temporary) {
        // processEvent is called directly, so the test sets the temporary flag that a real focus
        // change would decide.
        field.processEvent(new FocusEvent(field, id, temporary));
    }

    /** Space pressed or released on a control, as its processEvent gets it. */
    static KeyEvent space(Component c, int id) {
        // Space with no modifiers and time 0, the form a button or checkbox receives for a key
        // press or release.
        return new KeyEvent(c, id, 0, 0, KeyEvent.VK_SPACE, ' ');
    }

    static void waitForEventThread() throws Exception {
        // The short sleep lets work posted from other threads reach the event queue before flush
        // drains it.
        Thread.sleep(50);
        flush();
    }

    @Test
    void textFieldKeepsItsValueCutsAtMaxlengthAndReportsChangeAndSelection() throws Exception {
        load(FORM);
        FormInputText q = (FormInputText) control("q");
        List changes = listen(input("q"), new String[]{"change", "select"});
        focus(q, FocusEvent.FOCUS_GAINED, false);
        // Eight characters with a maxlength of 5 must end as "abcde" in both the field and the
        // element.
        q.setText("abcdefgh");
        // setText empties the field for a moment, so the wait is for the cut text itself.
        for (int i = 0; i < 40 && !"abcde".equals(q.getText()); i++) {
            waitForEventThread();
        }
        flush();
        assertEquals("abcde", q.getText());
        assertEquals("abcde", input("q").getValue());
        assertTrue(q.getCaretPosition() <= 5);
        // A temporary loss sends no change event.
        focus(q, FocusEvent.FOCUS_LOST, true);
        assertEquals(0, changes.size());
        // The permanent loss sends one change. The next gain and loss keep the same text and send
        // none, so changes holds a single entry.
        focus(q, FocusEvent.FOCUS_LOST, false);
        focus(q, FocusEvent.FOCUS_GAINED, false);
        focus(q, FocusEvent.FOCUS_LOST, false);
        assertEquals(Arrays.asList(new Integer[]{22}), changes);

        // Setting the caret to 4 and moving it back to 1 selects characters 1 to 4. The element
        // then reports a select event, with its start below its end even though the selection was
        // made backwards.
        q.setCaretPosition(4);
        q.moveCaretPosition(1);
        assertEquals(13, ((Integer) changes.get(1)).intValue());
        assertEquals(1, input("q").getSelectionStart());
        assertEquals(4, input("q").getSelectionEnd());
    }

    @Test
    void passwordFieldKeepsItsValueHidden() throws Exception {
        load(FORM);
        JPasswordField pw = (JPasswordField) control("pw");
        pw.setText("secret");
        assertEquals("secret", input("pw").getValue());
        // A non-zero echo character means typed characters are shown masked.
        assertTrue(pw.getEchoChar() != 0);
    }

    @Test
    void submitSendsEveryControlsCurrentValue() throws Exception {
        load(FORM);
        ((JTextField) control("q")).setText("xy");
        ((JPasswordField) control("pw")).setText("pw");
        // Clicking the checked box unchecks it, so c is left out of the query; clicking the second
        // radio gives r=b.
        click(control("c"));
        click(control("r").getParent().getComponent(4));
        ((FormSelectChoice) control("s")).setSelectedIndex(1);
        ((JList) ((FormSelectList) control("m")).getViewport().getView()).setSelectedIndices(new int[]{0, 2});
        ((JTextField) ((FormInputUpload) control("f")).getComponent(0)).setText("/tmp/x y");
        click(control("go"));
        // s sends the option value 2, while m sends the texts M1 and M3 because those options have
        // no value. The space in the textarea becomes +, the slashes in the path become %2F, and
        // only the clicked submit button is sent, as go=Send.
        assertEquals(Arrays.asList(new String[]{"Submit q=xy&pw=pw&r=b&s=2&m=M1&m=M3&t=Some+text"
                + "&f=%2Ftmp%2Fx+y&go=Send"}), statusLines);
        FormInputButton go = (FormInputButton) control("go");
        // Space pressed and then released on the submit button submits a second time.
        go.processEvent(space(go, KeyEvent.KEY_PRESSED));
        go.processEvent(space(go, KeyEvent.KEY_RELEASED));
        assertEquals(2, statusLines.size());
    }

    @Test
    void resetPutsTheInitialValuesBackOnScreen() throws Exception {
        load(FORM);
        JTextField q = (JTextField) control("q");
        JTextArea t = (JTextArea) ((FormTextArea) control("t")).getViewport().getView();
        JList m = (JList) ((FormSelectList) control("m")).getViewport().getView();
        FormSelectChoice s = (FormSelectChoice) control("s");
        q.setText("xy");
        t.setText("changed");
        click(control("c"));
        click(control("r").getParent().getComponent(4));
        s.setSelectedIndex(2);
        m.setSelectedIndices(new int[]{0, 2});
        // Reset must restore the value attributes, the checked flags, the textarea text and the
        // selected options, both on screen and in the element.
        click(control("rs"));
        assertEquals("abc", q.getText());
        assertEquals("Some text", t.getText());
        assertTrue(((FormInputCheckbox) control("c")).isSelected());
        assertTrue(((FormInputRadio) control("r")).isSelected());
        assertEquals(0, s.getSelectedIndex());
        assertEquals(0, ((DSelectElement) element("s")).getSelectedIndex());
        // Only M2, the option marked selected, is picked again.
        assertTrue(Arrays.equals(new int[]{1}, m.getSelectedIndices()));
    }

    @Test
    void buttonsShowValueOrTypeAndDisabledControlsTakeNoInput() throws Exception {
        load(FORM);
        assertEquals("Press", ((JButton) control("b1")).getText());
        assertEquals("button", ((JButton) control("b2")).getText());
        // Hidden, a button without a value draws its label as a static image.
        control("b2").setVisible(false);
        // Painting into an image checks that this path runs without an exception.
        control("b2").paint(new BufferedImage(80, 30, BufferedImage.TYPE_INT_RGB).getGraphics());
        assertFalse(control("d").isEnabled());
        // The extra form's disabled checkbox neither takes the click nor becomes checked.
        load(FORM + "<form><input type=checkbox name=dc disabled></form>");
        assertFalse(control("dc").isEnabled());
        click(control("dc"));
        assertFalse(input("dc").getChecked());
    }

    @Test
    void checkboxAndRadiosChangeThroughTheDocument() throws Exception {
        load(FORM);
        FormInputCheckbox c = (FormInputCheckbox) control("c");
        // A click on the checked box clears both the element's flag and the box's.
        click(c);
        assertFalse(input("c").getChecked());
        assertFalse(c.isSelected());
        click(c);
        assertTrue(c.isSelected());
        // A space press followed by a release toggles like a click, from checked back to
        // unchecked.
        c.processEvent(space(c, KeyEvent.KEY_PRESSED));
        c.processEvent(space(c, KeyEvent.KEY_RELEASED));
        assertFalse(input("c").getChecked());
        assertFalse(c.isSelected());

        FormInputRadio a = (FormInputRadio) control("r");
        // Component 4 of the shared parent is taken as the second radio, the same index the submit
        // test clicks.
        FormInputRadio b = (FormInputRadio) a.getParent().getComponent(4);
        click(b);
        assertTrue(b.isSelected());
        assertFalse(a.isSelected());
        // The element found by the name r is the one behind radio a; b's element is reached
        // through its box.
        assertFalse(input("r").getChecked());
        assertTrue(((DInputElement) b.getBox().getElement()).getChecked());
    }

    @Test
    void fileInputTakesATypedPath() throws Exception {
        load(FORM);
        JTextField field = (JTextField) ((FormInputUpload) control("f")).getComponent(0);
        List changes = listen(input("f"), new String[]{"change"});
        FocusListener[] listeners = field.getFocusListeners();
        for (int i = 0; i < listeners.length; i++) {
            // The field's listeners are called by hand, since no real focus change happens.
            listeners[i].focusGained(new FocusEvent(field, FocusEvent.FOCUS_GAINED));
        }
        field.setText("/tmp/a.txt");
        assertEquals("/tmp/a.txt", input("f").getValue());
        for (int i = 0; i < listeners.length; i++) {
            listeners[i].focusLost(new FocusEvent(field, FocusEvent.FOCUS_LOST));
        }
        // Going from empty to the typed path sends exactly one change.
        assertEquals(1, changes.size());
        // Tab in the field reaches the view, which moves the focus to the next control.
        List focus = listen(input("b1"), new String[]{"focus"});
        // processEvent is protected and declared on the field's own class, so it is reached by
        // reflection; Tab must move the focus to b1, the control after f.
        field.getClass().getDeclaredMethod("processEvent", AWTEvent.class).invoke(field,
                new KeyEvent(field, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_TAB, '\t'));
        assertEquals(1, focus.size());
    }

    @Test
    void dropDownPickAndEnterSetTheSelectedIndex() throws Exception {
        load(FORM);
        FormSelectChoice s = (FormSelectChoice) control("s");
        DSelectElement select = (DSelectElement) element("s");
        s.setSelectedIndex(2);
        assertEquals(2, select.getSelectedIndex());

        ChoiceModel model = (ChoiceModel) s.getModel();
        // While ignoreItemChange is set, a pick changes the box but not the element, which stays
        // at 2.
        model.ignoreItemChange = true;
        s.setSelectedIndex(1);
        model.ignoreItemChange = false;
        assertEquals(2, select.getSelectedIndex());
        // Enter then writes the box's pending pick, so the element moves to 1.
        s.processEvent(new KeyEvent(s, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
        assertEquals(1, select.getSelectedIndex());

        // A selection set on the element shows in the box.
        select.setSelectedIndex(0);
        assertEquals(0, s.getSelectedIndex());

        // Both options read Same; only an item equal to itself alone lets index 1 be found rather
        // than 0.
        load(FORM + "<form><select name=dup><option value=a>Same<option value=b>Same</select>"
                + "</form>");
        ((FormSelectChoice) control("dup")).setSelectedIndex(1);
        assertEquals(1, ((DSelectElement) element("dup")).getSelectedIndex());
    }

    @Test
    void aChoiceRebuiltForNewOptionsKeepsItsPickOnFocusLoss() throws Exception {
        load(FORM);
        FormSelectChoice s = (FormSelectChoice) control("s");
        // The rebuild gives the box a new model, and a pick through it must still reach the
        // element on focus loss.
        s.onOptionStructChange();
        s.setSelectedIndex(2);
        s.processEvent(new FocusEvent(s, FocusEvent.FOCUS_LOST));
        assertEquals(2, ((DSelectElement) element("s")).getSelectedIndex());
    }

    @Test
    void listShowsItsRowsAndKeepsSeveralPicksOnlyWhenMultiple() throws Exception {
        load(FORM + "<form><select name=one size=2><option>A<option>B<option selected>C</select>"
                + "</form>");
        JList m = (JList) ((FormSelectList) control("m")).getViewport().getView();
        DSelectElement multi = (DSelectElement) element("m");
        // The visible row count follows size=3.
        assertEquals(3, m.getVisibleRowCount());
        assertTrue(Arrays.equals(new int[]{1}, m.getSelectedIndices()));
        // Its selection is among the first rows, so the list opens at its top.
        assertEquals(0, ((FormSelectList) control("m")).getViewport().getViewPosition().y);
        // Picking rows 0 and 2 sets those options' flags and clears the flag on option 1.
        m.setSelectedIndices(new int[]{0, 2});
        assertTrue(multi.getOption(0).getSelected() && multi.getOption(2).getSelected());
        assertFalse(multi.getOption(1).getSelected());
        // A flag set on the element adds that row to the list's selection.
        multi.getOption(1).setSelected(true);
        assertTrue(Arrays.equals(new int[]{0, 1, 2}, m.getSelectedIndices()));

        JList one = (JList) ((FormSelectList) control("one")).getViewport().getView();
        // Layout gives the viewport its height, so row 2 (C) of a two-row list is scrolled into
        // view.
        control("one").doLayout();
        assertTrue(((FormSelectList) control("one")).getViewport().getViewRect()
                .contains(one.indexToLocation(2)));
        DSelectElement single = (DSelectElement) element("one");
        // In single-selection mode, adding row 2 replaces row 0, so only option 2 stays selected.
        one.setSelectedIndex(0);
        one.addSelectionInterval(2, 2);
        assertFalse(single.getOption(0).getSelected());
        assertEquals(2, single.getSelectedIndex());
    }

    @Test
    void textareaShowsRowsAndColumnsAndKeepsItsText() throws Exception {
        load(FORM + "<form><textarea name=ro readonly>x</textarea><textarea name=off disabled>"
                + "</textarea><textarea name=four rows=3>1\n2\n3\n4</textarea>"
                + "<input type=reset name=rs2></form>");
        // Text set on the event thread, as a page or a reset sets it, shows its first lines.
        final FormTextArea four = (FormTextArea) control("four");
        // Laid out first, so the viewport has a size before the text changes.
        four.doLayout();
        four.getViewport().doLayout();
        // Both steps run on the event thread; the reset brings back four lines, and the view must
        // start at its top.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                ((JTextArea) four.getViewport().getView()).setText("x");
                click(control("rs2"));
            }
        });
        flush();
        assertEquals(0, four.getViewport().getViewPosition().y);
        JTextArea t = (JTextArea) ((FormTextArea) control("t")).getViewport().getView();
        assertEquals(3, t.getRows());
        assertEquals(20, t.getColumns());
        assertEquals("Some text", t.getText());
        // append goes through the document listener, so the element's value follows at once.
        t.append(" more");
        assertEquals("Some text more", input("t").getValue());
        assertFalse(((JTextArea) ((FormTextArea) control("ro")).getViewport().getView()).isEditable());
        assertFalse(((JTextArea) ((FormTextArea) control("off")).getViewport().getView()).isEnabled());
    }

    @Test
    void choiceBefore14WritesItsPickAtOnce() throws Exception {
        load(FORM);
        DSelectElement select = (DSelectElement) element("s");
        // Built by hand with the base class's view; its model is a plain OptionListModel that
        // writes a pick at once, and an element change reaches it through onOptionSelectionChange.
        FormSelectChoicePre14 choice = new FormSelectChoicePre14(view, select);
        assertTrue(choice.getModel() instanceof OptionListModel);
        choice.setSelectedIndex(2);
        assertEquals(2, select.getSelectedIndex());
        select.setSelectedIndex(1);
        choice.onOptionSelectionChange();
        assertEquals(1, choice.getSelectedIndex());
    }
}
