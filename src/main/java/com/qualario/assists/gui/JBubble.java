package com.qualario.assists.gui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JCheckBox;

/**
 * Shows a checkbox as an oval bubble with a letter in it.<BR>
 * <B>Notes:</B><BR>
 * 1. Give it equal width and height for a round bubble.<BR>
 * 2. A transparent bubble paints nothing.<BR>
 */
public class JBubble
    extends JCheckBox
{

    // Class variables
    private final Color solidClr;
    private final Color sldbldClr;
    private final Color innerClr;
    private char letter;
    private float acentAdjuster;
    private boolean transparent;

    /** Creates a new bubble showing the given letter. */
    public JBubble(char c)
    {
        this.solidClr = new Color(0, 0, 0, 240);
        this.sldbldClr = new Color(0, 0, 0, 128);
        this.innerClr = new Color(255, 255, 255, 240);
        this.acentAdjuster = 3f;
        this.transparent = false;
        this.letter = c;
    }

    /** Does nothing. **/
    public void setCheckBoxLook(boolean dl)
    {
    }

    /** Returns the current char of this checkbox. **/
    public char getLetter()
    {
        return letter;
    }

    /** Returns the current acent adjuster of this checkbox. **/
    public float getAcentAdjuster()
    {
        return acentAdjuster;
    }

    /** Sets the divisor applied to the font ascent when placing the letter vertically. The default is 3. **/
    public void setAcentAdjuster(float f)
    {
        this.acentAdjuster = f;
    }

    /** Set the transparency property of this checkbox. A transparent bubble paints nothing. */
    public void setTransparent(boolean transparent)
    {
        this.transparent = transparent;
    }

    /** Gets the transparency property of this checkbox. **/
    public boolean isTransparent()
    {
        return transparent;
    }

    /**
     * The bubble is drawn by hand, so the standard check box look is never painted.
     */
    public void paintComponent(Graphics g)
    {
        int w = getWidth();
        int h = getHeight();
        int lw = getFontMetrics(getFont()).charWidth(letter);
        int lh = getFontMetrics(getFont()).getAscent();
        // A transparent bubble paints nothing, not even an opaque background.
        if (transparent)
            return;
        Graphics2D g2D = (Graphics2D) g.create();
        if (isOpaque())
        {
            g2D.setColor(getBackground());
            g2D.fillRect(0, 0, w, h);
        }
        g2D.setStroke(new BasicStroke(1.75f));
        g2D.setFont(getFont());
        g2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // Widths of 7 or less would give an oval of zero or negative size.
        if (w > 7)
        {
            g2D.setColor(solidClr);
            // The oval is inset 3 px. A width of 30 gives an oval spanning x 3..26.
            g2D.drawOval(3, 3, w - 7, h - 7);
            // Selected fills with half-transparent black. Unselected fills with near-opaque white.
            if (isSelected())
                g2D.setColor(sldbldClr);
            else
                g2D.setColor(innerClr);
            g2D.fillOval(3, 3, w - 7, h - 7);
            g2D.setColor(getForeground());
            // The letter is centred horizontally. The baseline sits ascent/acentAdjuster below the
            // middle, so h 30 and ascent 12 give baseline 19.
            g2D.drawString(Character.toString(letter), (w / 2f - lw / 2f), (h / 2f + lh / acentAdjuster));
        }
        g2D.dispose();
    }
}
