/*
 * Shows text in a read-only Swing text area inside a scroll pane, and passes font, text and cursor
 * settings on to that inner area.
 */
package ice.pilots.text.swing;

import ice.pilots.text.VisualComponent;

import java.awt.Cursor;
import java.awt.Font;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class TextArea extends JScrollPane implements VisualComponent {
	private JTextArea textArea = new JTextArea();

	public TextArea() {
		super();
		textArea.setEditable(false);
		// Putting the area in the viewport lets text larger than the view scroll.
		setViewportView(textArea);
	}

	public Font getTheFont() {
		return textArea.getFont();
	}

	public void setTheFont(Font font) {
		textArea.setFont(font);
	}

	public void setTheText(String text) {
		textArea.setText(text);
	}

	public void setTheCursor(java.awt.Cursor cursor) {
		textArea.setCursor(cursor);
	}
}
