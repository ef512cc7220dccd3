package com.qualario.assists.gui;

import java.awt.Rectangle;

import javax.swing.border.AbstractBorder;

/** Border with a gap in its left edge beside the dropout component. */
public class LeftDropoutBorder
    extends AbstractBorder
{
    // Class variables
  /** Border color */
  private java.awt.Color borderColor;
  /** Border width */
  private int borderWidth;
  /** Componenet to dropout */
  private java.awt.Component dropoutComponent;
  /** Insetes to draw */
  private java.awt.Insets insets;
  /** Button insets */
  private java.awt.Insets buttonInsets;

    /** Create a new instance of LeftDropoutBorder */
    public LeftDropoutBorder(java.awt.Component dropoutComponent, java.awt.Color borderColor, int borderWidth, java.awt.Insets buttonInsets)
    {
        this.dropoutComponent = dropoutComponent;
        this.borderColor = borderColor;
        this.borderWidth = borderWidth;
        // All four insets equal borderWidth, so the right and bottom edges below are borderWidth
        // thick.
        this.insets = new java.awt.Insets(this.borderWidth, this.borderWidth, this.borderWidth, this.borderWidth);
        if (buttonInsets != null)
            this.buttonInsets = buttonInsets;
        else
            this.buttonInsets = new java.awt.Insets(0, 0, 0, 0);
    }

    /** Use for optimization. */
    public boolean isBorderOpaque()
    {
        return true;
    }

    /** Get the Insets. */
    public java.awt.Insets getBorderInsets(java.awt.Component c)
    {
        return insets;
    }

    /** Paint the border. */
    public void paintBorder(java.awt.Component c, java.awt.Graphics g, int x, int y, int width, int height)
    {
        // Top, right and bottom edges
        g.setColor(borderColor);
        // The top, right and bottom edges are always drawn in borderColor.
        g.fillRect(x, y, width, borderWidth);
        g.fillRect(x + width - insets.right, y, borderWidth, height);
        g.fillRect(x, y + height - insets.bottom, width, borderWidth);
        // Without a dropout component no left edge is drawn
        if (dropoutComponent == null)
            return;
        // The bounds are in the dropout component's parent coordinates and are added to y as
        // given.
        Rectangle rect = dropoutComponent.getBounds();
        // The left edge is drawn one pixel column at a time, leaving a gap beside the dropout
        // component.
        for (int i = 0; i < borderWidth; i++)
        {
            // Left edge above and below the dropout component
            g.drawLine(x + i, y, x + i, y + rect.y + buttonInsets.top + borderWidth - 1);
            // With borderWidth 2, rect.y 10, rect.height 20 and zero button insets, the upper line
            // ends at y+11, the lower starts at y+28, and the gap is y+12..y+27.
            g.drawLine(x + i, y + rect.y + rect.height - buttonInsets.bottom - borderWidth, x + i, y + height);
        }
    }
}
