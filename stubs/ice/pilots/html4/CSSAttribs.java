/*
 * Stand-in for the browser's HTML engine: the computed style of an element, from its parent, its
 * tag and its style attribute.
 */
package ice.pilots.html4;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.util.HashMap;

public class CSSAttribs {

    Font font;
    Color color;
    private Color background;
    String cursor;
    boolean borderNone;
    boolean overflow;
    int width = -1;
    int height = -1;

    CSSAttribs(CSSAttribs parent, DElement e) {
        font = parent == null ? new Font("SansSerif", Font.PLAIN, 14) : parent.font;
        color = parent == null ? Color.black : parent.color;
        cursor = parent == null ? null : parent.cursor;
        String tag = e.getTagName();
        if (tag.length() == 2 && tag.charAt(0) == 'h' && Character.isDigit(tag.charAt(1))) {
            int level = tag.charAt(1) - '0';
            font = font.deriveFont(Font.BOLD, Math.max(14, 28 - 4 * level));
        } else if (tag.equals("b") || tag.equals("strong")) {
            font = font.deriveFont(font.getStyle() | Font.BOLD);
        } else if (tag.equals("i") || tag.equals("em")) {
            font = font.deriveFont(font.getStyle() | Font.ITALIC);
        }
        String style = e.getAttribute("style");
        if (style == null) {
            return;
        }
        HashMap props = new HashMap();
        String[] decls = style.split(";");
        for (int i = 0; i < decls.length; i++) {
            int colon = decls[i].indexOf(':');
            if (colon > 0) {
                props.put(decls[i].substring(0, colon).trim().toLowerCase(),
                        decls[i].substring(colon + 1).trim().toLowerCase());
            }
        }
        if (props.containsKey("color")) {
            color = parseColor((String) props.get("color"), color);
        }
        String bg = (String) (props.containsKey("background-color") ? props.get("background-color")
                : props.get("background"));
        if (bg != null) {
            background = parseColor(bg, null);
        }
        if (props.containsKey("cursor")) {
            cursor = (String) props.get("cursor");
        }
        borderNone = "none".equals(props.get("border"));
        overflow = props.containsKey("overflow");
        width = parsePixels((String) props.get("width"));
        height = parsePixels((String) props.get("height"));
        int size = parsePixels((String) props.get("font-size"));
        if (size > 0) {
            font = font.deriveFont((float) size);
        }
    }

    private static int parsePixels(String value) {
        try {
            return Integer.parseInt(value.replace("px", "").trim());
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Takes #rgb, #rrggbb or a colour named in java.awt.Color.
     */
    private static Color parseColor(String value, Color def) {
        try {
            if (value.startsWith("#") && value.length() == 4) {
                value = "#" + value.charAt(1) + value.charAt(1) + value.charAt(2) + value.charAt(2)
                        + value.charAt(3) + value.charAt(3);
            }
            if (value.startsWith("#")) {
                return new Color(Integer.parseInt(value.substring(1), 16));
            }
            return (Color) Color.class.getField(value).get(null);
        } catch (Exception e) {
            return def;
        }
    }

    /**
     * The cursor type for the style's cursor, DEFAULT_CURSOR when it has none.
     */
    int getCursorType() {
        String[] names = {"pointer", "crosshair", "text", "move", "wait"};
        int[] types = {Cursor.HAND_CURSOR, Cursor.CROSSHAIR_CURSOR, Cursor.TEXT_CURSOR,
                Cursor.MOVE_CURSOR, Cursor.WAIT_CURSOR};
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(cursor)) {
                return types[i];
            }
        }
        return Cursor.DEFAULT_CURSOR;
    }

    /**
     * The box's font, or a font of the same style and size that can show the text.
     */
    public Font getTestedFont(String text) {
        if (text == null || font.canDisplayUpTo(text) == -1) {
            return font;
        }
        return new Font("Dialog", font.getStyle(), font.getSize());
    }

    /**
     * Null unless the element's style sets one.
     */
    public Color getBackgroundColor() {
        return background;
    }
}
