/*
 * A JComboBox that makes its own background fully transparent in addNotify while its drop-down
 * list still uses the opaque colour. addNotify saves the opaque background in bgc before zeroing
 * its alpha. The nested renderer paints unselected items in the combo's foreground colour on bgc,
 * and selected items with those two colours swapped.
 */
package com.qualario.assists.gui;

import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;

public class TransparentComboBox

        extends JComboBox

{

    // Instance fields

    private Color bgc;

    // Constructors

    public TransparentComboBox()

    {
        super();

        // Set the color of the list to match the text field
        setRenderer(new TCBListCellRenderer());
    } // end TransparentComboBox

    // Methods

    public void addNotify()

    {
        super.addNotify();
        Color cbg =
                getBackground();
        // bgc is kept when the current background is already transparent, as on a later addNotify,
        // so the saved opaque colour is not overwritten by its alpha-0 copy; a background with
        // non-zero alpha set in the meantime becomes the new bgc.
        if (bgc == null || cbg.getAlpha() != 0)
            bgc =
                    cbg;
        Color nbgc =
                new Color(bgc.getRed(), bgc.getGreen(),
                bgc.getBlue(), 0);
        setBackground(nbgc);
    } // end addNotify

    // Local classes
    public class TCBListCellRenderer

            extends DefaultListCellRenderer

    {

        public TCBListCellRenderer()

        {
            super();
        } // end TCBListCellRenderer

        public Component getListCellRendererComponent(JList list,
                                                      Object value,
                                                      int index,
                                                      boolean isSelected,
                                                      boolean cellHasFocus)

        {
            Component retValue =
                    super.getListCellRendererComponent(list, value, index,
                    isSelected, cellHasFocus);

            Color fgc =
                    TransparentComboBox.this.getForeground();

            if (retValue instanceof JComponent)

            {
                // A selected item is shown by swapping the two colours, not by using the list's
                // own selection colours.
                if (isSelected)

                {
                    (
                            (
                            JComponent) retValue).setBackground(fgc);
                    ((
                            JComponent) retValue).setForeground(TransparentComboBox.this.bgc);
                } else

                {
                    (
                            (
                            JComponent) retValue).setBackground(TransparentComboBox.this.bgc);
                    ((
                            JComponent) retValue).setForeground(fgc);
                } // end if
            } // end if ( retValue instanceof JComponent )

            return retValue;
        } // end getListCellRendererComponent

    } // end TCBListCellRenderer

} // end TransparentComboBox
