/*
 * Stand-in for the browser's HTML engine: what the engine asks of the painter of a box that the
 * view draws itself (form controls, scrollers).
 */
package ice.pilots.html4;

import java.awt.Graphics;

public interface ObjectPainter {

    void onElementAttrChange(DElement element, DAttr attr);

    void dispose();

    void setBox(ObjectBox box);

    ObjectBox getBox();

    int getPrefWidth();

    int getPrefHeight();

    void setPainterSize(int width, int height);

    void draw(Graphics g);

    void setBorderVisible(boolean visible);

    void setFontHints(CSSAttribs attribs);
}
