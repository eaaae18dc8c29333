/*
 * Shows a single-selection select element as a `JComboBox`. `initialize` builds a `ChoiceModel`
 * from the element, registers it as the box's action and focus listener and installs it. This
 * happens at construction, when a box is set and when the options are restructured.
 * `syncSelection` copies the element's selected index into the box, with the model's
 * `ignoreItemChange` flag set true meanwhile. Key events go through the view, and Enter first
 * calls the model's `sync`. DOM events return through `handleEvent`. The box is visible only for
 * the primary focus, and `paintComponent` otherwise draws a static image.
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

/**
 * Single-selection select element shown as a JComboBox.
 */

class FormSelectChoice
     extends JComboBox
     implements DSelectElement.SelectPainter, Movable, EventListener
{
    // Elements.
    private DocView view;
    private DSelectElement selectElement;
    private ObjectBox box;
    private ChoiceModel choiceModel;
    /**
     * Captured when the field initialisers run, so setBorderVisible(true) can restore it after the
     * border was set to null.
     */
    private Border defaultBorder = this.getBorder();
    /**
     * Font last chosen by updateFont.
     */
    private Font testedFont;
   

    // Construct a select element for the given type of list.
    FormSelectChoice( DocView view, DElement select )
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
            
            // The selected item's text is drawn 5 pixels from the left edge.
            String str = String.valueOf(getSelectedItem());
            FontMetrics fm = getFontMetrics( getFont() );
            int leading = fm.getDescent();
            g.setColor(Color.lightGray);
            g.fill3DRect(0, 0, 
                  this.getBounds().width, 
                  this.getBounds().height, true);
            g.setColor(Color.black);
            g.drawString(str, 5, (this.getBounds().height /2) + leading );
            // draw triangle
            g.setColor(Color.darkGray);
            // The arrow is 10 pixels wide and 5 high, starting 10 pixels past the text. For
            // example, text 40 wide in a box 24 high gives the points (50,8), (60,8) and (55,13).
            int y = getBounds().height/3;
            int x = fm.stringWidth(str) + 10; 
            int x_coords[]={x, x+10, x+5};
            int y_coords[]={y, y, y+5};
            g.fillPolygon(x_coords, y_coords, 3);
        }
    }

    /**
     * Joins every item's text into one string and asks the box's CSS attributes for a font tested
     * against it. It changes the font only when that font differs, does nothing without a box, and
     * any throwable leaves the font as it was.
     */
    void updateFont()
    {
        try {
        if(box != null)
        {
            int nItems = choiceModel.getSize();
            StringBuffer sb = new StringBuffer();
            for(int i=0; i<nItems; i++)
            {
                sb.append(choiceModel.getElementAt(i));
            }
            testedFont = box.getCSSAttribs().getTestedFont(sb.toString());
            if(!testedFont.equals(getFont()))
            {
                setFont(testedFont);
            }
        }
        } catch(Throwable t) {
            
        }
    }
    
    // Init for the first time or on structure change.
    private void initialize()
    {
        // The model being replaced stops listening, so only the current model writes to the element.
        if ( choiceModel != null ) {
            this.removeActionListener( choiceModel );
            this.removeFocusListener( choiceModel );
        }
        choiceModel = new ChoiceModel( selectElement ); 
        // The flag stays true while the model is installed and the enabled state is set, and is
        // cleared before the selection is copied.
        choiceModel.ignoreItemChange = true;

        // Listen to combobox selection and focus.
        this.addActionListener( choiceModel );
        this.addFocusListener( choiceModel );
        
        this.setModel( choiceModel );
        updateEnabled();
        choiceModel.ignoreItemChange = false;
        syncSelection();
    }

    // Internal method to sync selection from model to list.
    private void syncSelection()
    {

        choiceModel.ignoreItemChange = true;

        int selectedIndex = selectElement.getSelectedIndex();
        // An index of -1 or past the last item leaves the box's current selection.
        if ( selectedIndex >= 0 && selectedIndex < this.getItemCount() ) {
            this.setSelectedIndex( selectedIndex );
            this.repaint();
        }
        choiceModel.ignoreItemChange = false;
    }

    private void updateEnabled()
    {
        setEnabled( !selectElement.getDisabled() );
    }

    /**
     * Attribute changes refresh both the enabled state and the font.
     */
    public void onElementAttrChange( DElement element, DAttr attr )
    {
        updateEnabled();
        updateFont();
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
        // Adding or removing options rebuilds the model from scratch.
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
        // A non-null box rebuilds the model, and a null one is only stored.
        this.box = box;
        view.checkAwtTree( box, this );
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
        // Reporting that it manages focus makes Swing hand Tab keys to the component instead of
        // traversing.
        return true;
    }

    public void addNotify()
    {
        super.addNotify();
        // After the peer exists, the next focusable component is set to the parent container.
        setNextFocusableComponent( getParent() );
    }

    /**
     * Paints nothing here, because the hidden image comes from paintComponent.
     */
    public void draw( Graphics g )
    {
    }

    public void syncDom( int x, int y, boolean isPrimaryFocus )
    {
        setLocation( x, y );
        // Show/hide our peer.
        this.setVisible( isPrimaryFocus );
    }

    protected void processEvent( AWTEvent e )
    {
        // The view gets this component as the listener only for up and down arrows, and null for
        // every other event.
        FormSelectChoice listener = null;
        if ( e instanceof KeyEvent ) {
            // Catch arrow events in combobox level.
            int keyCode = ((KeyEvent)e).getKeyCode();
            if (keyCode == KeyEvent.VK_UP
                || keyCode == KeyEvent.VK_DOWN
                )
                listener = this;
            if(keyCode == KeyEvent.VK_ENTER)
            {
                // Enter makes the model sync before the view sees the event.
                choiceModel.sync();
            }
        }

        if ( view.onComponentEvent( this, e, listener ) )
            super.processEvent( e );
    }

    // -- Impl EventListener --

    public void handleEvent( Event e )
    {
        // Change events return here, without being forwarded or marked as default done.
        if ( ((DOMEvent)e).getTypeId() == DOMEvent.CHANGE ) return;

        // Replays the original AWT event through JComboBox's own processEvent. That bypasses this
        // class's override, so the event does not go back to the view, and the event is then
        // marked as default done.
        DOMUIEvent uie = (DOMUIEvent)e;
        super.processEvent( uie.getSystemEvent() );
        uie.setDefaultDone();
    }

    public void setBorderVisible( boolean active )
    {
        // False removes the border entirely, and true restores the one captured at construction.
        if(!active){
            this.setBorder(null);
        } else {
            this.setBorder(defaultBorder);
        }
    }

}
