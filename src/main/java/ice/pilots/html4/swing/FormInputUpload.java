/*
 * Shows a file-upload form input as a Swing panel holding a text field and a Browse button. Every
 * edit in the field is copied into the DOM input element, and `syncFromElement` pulls readonly,
 * disabled, maxlength and value back from the element when its attributes change. A change event
 * goes to the element only when focus leaves permanently and the text differs from the text seen
 * when focus arrived. The layout calls `setBox`, `setPainterSize` and `syncDom`. `syncDom` shows
 * the live components only for the primary focus, and otherwise `paintChildren` and `draw` paint a
 * static image.
 */
package ice.pilots.html4.swing;

import ice.pilots.html4.CSSAttribs;
import ice.pilots.html4.DAttr;
import ice.pilots.html4.DElement;
import ice.pilots.html4.DInputElement;
import ice.pilots.html4.ObjectBox;
import ice.pilots.html4.ObjectPainter;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Listens to its own parts: the field's document, the button's actions and the field's focus.
 */
class FormInputUpload
    extends JPanel
    implements ObjectPainter,
    DocumentListener,
    Movable,
    ActionListener,
    FocusListener
{
    // components
    private DocView view;
    private DInputElement inputElement;
    private ObjectBox box;

    private JTextField textField = null;
    private JButton browseButton = null;
    /**
     * Created in the constructor and used only as the parent of the file chooser dialog.
     */
    private JInternalFrame dialogParent = null;
    private JFileChooser fileChooser = null;

    // Maximum length taken from the element, 100 if the element gives none.
    private int maxLength = 100;

    // Only fire dispatch when focus lost and value changed.
    private String focusValue;

    FormInputUpload( DocView view, DElement element )
    {
        this.view = view;
        this.inputElement = (DInputElement)element;

        // Events reach the field only when the view's onComponentEvent returns true.
        this.textField = new JTextField() {
            // The field's events go to the view first, as on the other controls, so Tab moves
            // the focus in document order.
            protected void processEvent( AWTEvent e )
            {
                if ( FormInputUpload.this.view.onComponentEvent( FormInputUpload.this, e ) )
                    super.processEvent( e );
            }
        };
        // With traversal keys disabled, Tab and Shift-Tab arrive as ordinary key events in
        // processEvent instead of being consumed by the focus manager.
        textField.setFocusTraversalKeysEnabled( false );
        this.browseButton = new JButton( "Browse" );
        // The button is for the mouse; the keys stay with the field.
        browseButton.setFocusable( false );
        // The chooser opens in the process's working directory.
        this.fileChooser = new JFileChooser(".");
        this.dialogParent = new JInternalFrame();
        
        // This runs before the document listener is added below, so the setText it may do is not
        // copied back into the element.
        syncFromElement();
        int size = inputElement.getAttributeAsInt( "size" );
        // A missing, zero or negative size gives 20 columns, so size="0" gives a field 20 columns
        // wide.
        if ( size <= 0 ){
            size = 20; 
        }
        
        textField.setColumns( size );
        
        setLayout(new BorderLayout());

        add(textField, BorderLayout.CENTER);
        add(browseButton, BorderLayout.EAST);
        
        textField.setBackground( Color.white );
        textField.setFont( new Font( "Monospaced", Font.PLAIN, 12 ) );

        // Enabling these masks makes processEvent receive focus, key and mouse events even with no
        // listener on the panel.
        enableEvents( AWTEvent.FOCUS_EVENT_MASK | AWTEvent.KEY_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK );

        browseButton.addActionListener( this );
        textField.addFocusListener( this );
        textField.getDocument().addDocumentListener(this);
        // validateTree must hold the tree lock.
        synchronized ( getTreeLock() ) {
            validateTree();
        }
    }

    // Paint normally only while visible.
    public void paintComponent(Graphics g) 
    {
        if(isVisible())
        {
            super.paintComponent(g);
        }
    }
    
    // When hidden, the field and button are drawn as a static image.
    public void paintChildren(Graphics g)
    {
        if(isVisible())
        {
            super.paintChildren(g);
        } else {
                // Fixed bounds are used because the hidden panel may never have been laid out:
                // field at x 5, width 144, button at x 154, width 78.
                browseButton.setBounds(154, 5, 78, 26);
                textField.setBounds(5, 7, 144, 21);
                g.setColor(Color.lightGray);
                // The frame is the field's size plus 2, that is 146 by 23 with the bounds above.
                g.drawRect( 0, 0,
                    textField.getBounds().width+2, 
                    textField.getBounds().height+2);
                // The field paints one pixel inside the frame, and the second translate moves the
                // origin to (147, 0) for the button face.
                g.translate(1,1);
                textField.paint(g);
                g.translate( textField.getBounds().width+2, -1);
                String str = browseButton.getText();
                g.setFont(browseButton.getFont());
                FontMetrics fm = getFontMetrics( browseButton.getFont() );
                int leading = fm.getDescent();
                int width = fm.stringWidth(str);
                // Draw the button face.
                g.setColor(Color.lightGray);
                // The face is 78 by 24, two pixels shorter than the button bounds.
                g.fill3DRect(0, 0, 
                    browseButton.getBounds().width,
                    browseButton.getBounds().height-2,
                    true);
                if(!inputElement.getDisabled()) 
                {
                    g.setColor(Color.black);
                } else {
                    g.setColor(Color.gray);
                }
                // The label is centred across the 78-pixel face, with its baseline at half the
                // height plus the descent, so 13 plus the descent.
                g.drawString(str, (browseButton.getBounds().width-width)/2,
                    (browseButton.getBounds().height /2) + leading );
          }
    }

    /**
     * Pulls the element's state into the field. A max length of 0 keeps the current value, 100 at
     * first. A null value leaves the text alone, and an equal value skips setText so no document
     * events fire.
     */
    private void syncFromElement()
    {
        textField.setEditable( !inputElement.getReadOnly() );
        textField.setEnabled( !inputElement.getDisabled() );

        int maxLength = inputElement.getMaxLength();
        if ( maxLength != 0 ) this.maxLength = maxLength;

        String value = inputElement.getValue();
        if ( value != null && !value.equals( textField.getText() ) )
            textField.setText( value );
    }

    /**
     * Each insertion, removal or attribute change copies the whole text into the element. The
     * change event itself is sent separately, from onFocusLost.
     */
    public void insertUpdate(DocumentEvent e) 
    {
        inputElement.setValue( textField.getText() );
    }
    
    public void removeUpdate(DocumentEvent e) 
    {
        inputElement.setValue( textField.getText() );
    }
    public void changedUpdate(DocumentEvent e) 
    {
        inputElement.setValue( textField.getText() );
    }

    public void onElementAttrChange( DElement element, DAttr attr )
    {
        syncFromElement();
    }

    /**
     * Detaches the panel from its container, and does nothing when it has no parent.
     */
    public void dispose()
    {
        Container parent = getParent();
        if ( parent != null )
            parent.remove( this );
    }

    // -- Impl ObjectPainter --
    
    public void setBorderVisible( boolean visible )
    {
        // no op
    }

    public void setBox( ObjectBox box )
    {
        this.box = box;
        view.checkAwtTree( box, this );
    }

    public ObjectBox getBox()
    {
        return box;
    }

    public void setFontHints( CSSAttribs css )
    {
    }

    /**
     * BorderLayout's preferred size, that is the field's column width plus the button width.
     */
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

    /**
     * The panel can take focus but stays out of default traversal, so Tab handling is left to the
     * view.
     */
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

    /**
     * Paints only while hidden: a one-pixel light gray outline of the painter's size. When
     * visible, the live components paint themselves.
     */
    public void draw( Graphics g )
    {
        if(isVisible()){
            return;
        }
        g.setColor( Color.lightGray );
        g.drawRect( 0, 0, getSize().width - 1, getSize().height - 1 );
    }

    /**
     * Places the panel, lays it out again if invalid, and shows the live components only for the
     * primary focus.
     */
    public void syncDom( int x, int y, boolean isPrimaryFocus )
    {
        this.setLocation( x, y );
        if ( !isValid() ) validate();
        this.setVisible( isPrimaryFocus );
    }

    // Browse button click.
    public void  actionPerformed(ActionEvent ae)
    {
        // Cancel, error or no file returns with the field unchanged. A chosen file's full path
        // goes into the field, and from there into the element through the document listener.
        if ( fileChooser.showDialog(dialogParent, "Choose") != JFileChooser.APPROVE_OPTION
             || fileChooser.getSelectedFile() == null )
            return;
        String nameStr = fileChooser.getSelectedFile().toString();
        textField.setText(nameStr);
    }

    protected void processEvent(AWTEvent e) 
    {
        // Events on the panel itself are processed only when the view's onComponentEvent returns
        // true.
        if ( view.onComponentEvent( this, e ) )
            super.processEvent( e );
    }

    /**
     * Focus events on the panel feed the same handlers as the field's listener, so one baseline
     * serves both.
     */
    protected void processFocusEvent( FocusEvent e )
    {
        int id = e.getID();
        if ( id == FocusEvent.FOCUS_GAINED )
            onFocusGained( e );
        else if ( id == FocusEvent.FOCUS_LOST )
            onFocusLost( e );
        super.processFocusEvent( e );
    }

    // The view asks the panel for the focus; the keys go to the field.
    public void requestFocus()
    {
        // Focus moves straight to the field, which keys the input.
        textField.requestFocus();
    }

    // -- Impl FocusListener: the field's own focus, kept as the panel's --

    public void focusGained( FocusEvent e )
    {
        onFocusGained( e );
    }

    public void focusLost( FocusEvent e )
    {
        onFocusLost( e );
    }

    private void onFocusGained( FocusEvent e )
    {
        // Only the first gain records the baseline. Later gains before a permanent loss keep it.
        if ( focusValue == null )
            focusValue = textField.getText();
    }

    private void onFocusLost( FocusEvent e )
    {
        // A temporary loss keeps the baseline. For example, text "a.txt" when focus arrives and
        // "b.txt" on a permanent loss dispatches one change and then clears the baseline.
        if ( e.isTemporary() ) return;
        if ( !textField.getText().equals( focusValue ) )
            inputElement.dispatchChange();
        focusValue = null;
    }
}
