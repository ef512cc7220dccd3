/*
 * A JButton that keeps its background colour's red, green and blue but sets alpha to zero in
 * addNotify.
 */
package com.qualario.assists.gui;

import java.awt.Color;

import javax.swing.JButton;

public class TransparentButton

        extends JButton

{

    public void addNotify()

    {
        super.addNotify();
        Color bgc = getBackground();
        Color nbgc = new Color(bgc.getRed(), bgc.getGreen(),
                bgc.getBlue(), 0);
        setBackground(nbgc);
    } // end addNotify

} // end TransparentButton
