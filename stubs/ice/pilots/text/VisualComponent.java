/*
 * Stand-in for the browser core's contract of the text pilot's view.
 */
package ice.pilots.text;

import java.awt.Cursor;
import java.awt.Font;

public interface VisualComponent {

    Font getTheFont();

    void setTheFont(Font font);

    void setTheText(String text);

    void setTheCursor(Cursor cursor);
}
