/*
 * Shows a single-selection select element as a `JComboBox` backed by an `OptionListModel`.
 * `initialize` builds that model from the element and installs it. This happens at construction,
 * when a non-null box is set and when options are added or removed. `syncSelection` copies the
 * element's selected index into the box, with `ignoreItemChange` set true meanwhile. Key events
 * pass through the view, up and down arrows with this component as the listener. DOM UI events
 * come back through `handleEvent`. The box is live only for the primary focus and otherwise paints
 * a static image.
 */
package ice.pilots.html4.swing;

import ice.pilots.html4.CSSAttribs;
import ice.pilots.html4.DAttr;
import ice.pilots.html4.DElement;
import ice.pilots.html4.DOMEvent;
import ice.pilots.html4.DOMUIEvent;
import ice.pilots.html4.DOptionElement;
import ice.pilots.html4.DSelectElement;
import ice.pilots.html4.ObjectBox;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.KeyEvent;

import javax.swing.JComboBox;
import javax.swing.border.Border;

import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;

class FormSelectChoicePre14
     extends JComboBox
     implements DSelectElement.SelectPainter, Movable, EventListener
{
    // Elements.
    private DocView view;
    private DSelectElement selectElement;
    private ObjectBox box;
    private OptionListModel optionModel;
    /**
     * Captured when the field initialisers run, so setBorderVisible(true) can restore it.
     */
    private Border defaultBorder = this.getBorder();
    private Font testedFont;

    // Construct a select element for the given type of list.
    FormSelectChoicePre14( DocView view, DElement select )
    {
        this.view = view;
        selectElement = (DSelectElement)select;

        initialize();
        // validateTree must hold the tree lock.
        synchronized (getTreeLock()) {
            validateTree();
        }
    }

    // When hidden, the combobox is drawn as a static image.
    public void paintComponent(Graphics g) 
    {
        if(isVisible())
        {
            super.paintComponent(g);
        } else {
            
            // With no selection, String.valueOf gives the text "null", which is what gets drawn.
            String str = String.valueOf(getSelectedItem());
            FontMetrics fm = getFontMetrics( getFont() );
            int leading = fm.getDescent();
            g.setColor(Color.lightGray);
            g.fill3DRect(0, 0, 
                  this.getBounds().width, 
                  this.getBounds().height, true);
            g.setColor(Color.black);
            g.drawString(str, 5, (this.getBounds().height /2) + leading );
            g.setColor(Color.darkGray);
            // The triangle is 10 wide and 5 high, 10 pixels past the text, with its top at a third
            // of the height. For example, height 30 and text width 20 give (30,10), (40,10) and
            // (35,15).
            int y = getBounds().height/3;
            int x = fm.stringWidth(str) + 10; 
            int x_coords[]={x, x+10, x+5};
            int y_coords[]={y, y, y+5};
            g.fillPolygon(x_coords, y_coords, 3);
        }
    }

    /**
     * Tests a font against the selected item's text only, and sets it when it differs from the
     * current font. It does nothing before a box is set, and no exceptions are caught here.
     */
    void updateFont()
    {
        if(box != null)
        {
            String str = String.valueOf(getSelectedItem());
           testedFont = box.getCSSAttribs().getTestedFont(str);
            if(!testedFont.equals(getFont()))
            {
                setFont(testedFont);
            }
        }
        
    }
    
    // Init for the first time or on structure change.
    private void initialize()
    {
        // Each call makes a new model, and setModel drops the old one.
        optionModel = new OptionListModel( selectElement );
        // The flag is true while the model is installed and the enabled state is set.
        optionModel.ignoreItemChange = true;
        setModel( optionModel );
        updateEnabled();
        optionModel.ignoreItemChange = false;
        syncSelection();
    }

    // Internal method to sync selection from model to list.
    private void syncSelection()
    {

        optionModel.ignoreItemChange = true;

        int selectedIndex = selectElement.getSelectedIndex();
        // An index of -1 or past the end keeps the box's current selection.
        if ( selectedIndex >= 0 && selectedIndex < this.getItemCount() ) {
            this.setSelectedIndex( selectedIndex );
            this.repaint();
        }
        optionModel.ignoreItemChange = false;
    }

    private void updateEnabled()
    {
        setEnabled( !selectElement.getDisabled() );
    }

    /**
     * Only the enabled state follows attribute changes.
     */
    public void onElementAttrChange( DElement element, DAttr attr )
    {
        updateEnabled();
    }

    // -- Impl DSelectElement.SelectPainter --

    public void onOptionSelectionChange()
    {
        syncSelection();
    }

    public void onOptionAttrChange( DOptionElement option, DAttr attr )
    {
    }

    public void onOptionStructChange()
    {
        // A structure change rebuilds the model.
        initialize();
    }

    public void dispose()
    {
        Container parent = getParent();
        if ( parent != null )
            parent.remove( this );
    }

    // -- Impl ObjectPainter --

    public void setBox( ObjectBox box )
    {
        this.box = box;
        view.checkAwtTree( box, this );
        // A null box is stored without rebuilding.
        if(this.box != null)
        {
            initialize();
        }
    }

    public ObjectBox getBox()
    {
        return box;
    }

    public void setFontHints( CSSAttribs css )
    {
        updateFont();
    }

    public int getPrefWidth()
    {
        return getPreferredSize().width;
    }

    public int getPrefHeight()
    {
        return getPreferredSize().height;
    }

    public void setPainterSize( int width, int height )
    {
        setSize( width, height );
    }

    public boolean getFocusTraversalKeysEnabled()
    {
        return false;
    }

    public boolean isFocusable()
    {
        return true;
    }

    public boolean isFocusTraversable()
    {
        return false;
    }

    public boolean isManagingFocus()
    {
        // Reporting that it manages focus makes Swing deliver Tab keys to the component.
        return true;
    }

    public void addNotify()
    {
        super.addNotify();
        // Once the peer exists, the parent container becomes the next focusable component.
        setNextFocusableComponent( getParent() );
    }

    public void draw( Graphics g )
    {
    }

    public void syncDom( int x, int y, boolean isPrimaryFocus )
    {
        // No validation here, only the move and the visibility switch.
        setLocation( x, y );
        // Show/hide our peer.
        this.setVisible( isPrimaryFocus );
    }

    protected void processEvent( AWTEvent e )
    {
        // Arrow keys name this component as the listener for the view, and every other event
        // passes null.
        FormSelectChoicePre14 listener = null;
        if ( e instanceof KeyEvent ) {
            // Catch arrow events in combobox level.
            int keyCode = ((KeyEvent)e).getKeyCode();
            if (keyCode == KeyEvent.VK_UP
                || keyCode == KeyEvent.VK_DOWN
                )
                listener = this;
                
        }
        if ( view.onComponentEvent( this, e, listener ) )
            super.processEvent( e );
    }

    // -- Impl EventListener --

    public void handleEvent( Event e )
    {
        // Change events return here, without being forwarded or marked as default done.
        if ( ((DOMEvent)e).getTypeId() == DOMEvent.CHANGE ) return;

        // The system event goes to JComboBox's processEvent, skipping the view routing in the
        // override, and the event is then marked as default done.
        DOMUIEvent uie = (DOMUIEvent)e;
        super.processEvent( uie.getSystemEvent() );
        uie.setDefaultDone();
    }

    public void setBorderVisible( boolean active )
    {
        // False clears the border, and true puts back the captured one.
        if(!active){
            this.setBorder(null);
        } else {
            this.setBorder(defaultBorder);
        }
    }

}
