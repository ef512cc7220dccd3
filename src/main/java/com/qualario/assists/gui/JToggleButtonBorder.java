/*
 * Paints a toggle button border whose thickness comes from insets. Each side is drawn in the
 * foreground or background colour, chosen by whether the button's model is selected. Corners are
 * painted first, then the four side strips between them.
 */
package com.qualario.assists.gui;

import java.awt.Color;
import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.border.AbstractBorder;

/** Border for toggle buttons that draws different sides when selected. */
public class JToggleButtonBorder
    extends AbstractBorder
{
    // Class variables
    protected Insets insets;
    protected Color foregroundColor;
    protected Color backgroundColor;
    protected Insets unpressedSides;
    protected Insets pressedSides;

    /** Create a new instance of JToggleButtonBorder */
    public JToggleButtonBorder(Insets insets, Color foregroundColor, Color backgroundColor, Insets unpressedSides, Insets pressedSides)
    {
        this.insets = insets;
        this.foregroundColor = foregroundColor;
        this.backgroundColor = backgroundColor;
        this.unpressedSides = unpressedSides;
        this.pressedSides = pressedSides;
    }

    /** Get the Insets. */
    public Insets getBorderInsets(java.awt.Component c)
    {
        return insets;
    }

    /** Use for optimization. */
    public boolean isBorderOpaque()
    {
        return true;
    }

    /** Paint the border. */
    public void paintBorder(java.awt.Component c, java.awt.Graphics g, int x, int y, int width, int height)
    {
        // Select the sides to display
        boolean isSelected = false;
        // Components that are not AbstractButtons are always treated as unselected, so they use
        // unpressedSides.
        if (c instanceof AbstractButton)
            isSelected = ((AbstractButton) c).getModel().isSelected();
        // Only zero versus non-zero counts in the chosen Insets. With pressedSides (1,1,0,0), a
        // selected button gets a foreground top and left and a background bottom and right.
        Insets drawSides = isSelected ? pressedSides : unpressedSides;
        Color topColor = drawSides.top != 0 ? foregroundColor : backgroundColor;
        Color leftColor = drawSides.left != 0 ? foregroundColor : backgroundColor;
        Color rightColor = drawSides.right != 0 ? foregroundColor : backgroundColor;
        Color bottomColor = drawSides.bottom != 0 ? foregroundColor : backgroundColor;
        // Corners are always drawn as foreground
        g.setColor(foregroundColor);
        // Each corner is insets.left or insets.right wide and insets.top or insets.bottom tall, so
        // side strips never overlap them.
        g.fillRect(x, y, insets.left, insets.top);
        g.fillRect(x + width - insets.right, y, insets.right, insets.top);
        g.fillRect(x, y + height - insets.bottom, insets.left, insets.bottom);
        g.fillRect(x + width - insets.right, y + height - insets.bottom, insets.right, insets.bottom);
        // Fill in the middle if desired
        if (insets.top > 0)
        {
            g.setColor(topColor);
            // The top strip spans between the corners. For width 100 with left and right insets of
            // 2, it starts at x+2 and is 96 wide.
            g.fillRect(x + insets.left, y, width - insets.left - insets.right, insets.top);
        }
        if (insets.bottom > 0)
        {
            g.setColor(bottomColor);
            g.fillRect(x + insets.left, y + height - insets.bottom, width - insets.left - insets.right, insets.bottom);
        }
        if (insets.left > 0)
        {
            g.setColor(leftColor);
            g.fillRect(x, y + insets.top, insets.left, height - insets.top - insets.bottom);
        }
        if (insets.right > 0)
        {
            g.setColor(rightColor);
            g.fillRect(x + width - insets.right, y + insets.top, insets.right, height - insets.top - insets.bottom);
        }
    }
}
