/*
 * Stand-in for the browser core's layout of an embedded object's container: its one child fills
 * it, and its preferred size is the object's.
 */
package ice.storm;

import ice.pilots.html4.EmbeddedObject;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;

public class ViewportLayoutManager implements LayoutManager {

    private final EmbeddedObject obj;

    public ViewportLayoutManager(EmbeddedObject obj) {
        this.obj = obj;
    }

    public void addLayoutComponent(String name, Component comp) {
    }

    public void removeLayoutComponent(Component comp) {
    }

    public Dimension preferredLayoutSize(Container parent) {
        return new Dimension(obj.getPrefWidth(), obj.getPrefHeight());
    }

    public Dimension minimumLayoutSize(Container parent) {
        return preferredLayoutSize(parent);
    }

    public void layoutContainer(Container parent) {
        if (parent.getComponentCount() > 0) {
            parent.getComponent(0).setBounds(0, 0, parent.getWidth(), parent.getHeight());
        }
    }
}
