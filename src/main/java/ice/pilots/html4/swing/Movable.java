package ice.pilots.html4.swing;

import ice.pilots.html4.ObjectBox;

/**
 * A child component that its panel moves to its box when painting.
 */
interface Movable {

    ObjectBox getBox();

    /**
     * Places the component at x, y of its panel and shows it only while it is in view.
     */
    void syncDom(int x, int y, boolean visible);
}
