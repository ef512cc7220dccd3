/*
 * Draws a progress band across the top of a standard JSlider: the slider paints as usual, then a
 * strip 12 percent of its height is overlaid, filled blue up to the current percentage, with a
 * two-pixel orange marker at the leading edge and the component background beyond it. setProgress
 * stores a clamped percentage and repaints, so the band follows each call.
 */
package com.melvivik.assists.er.gui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.JSlider;

public class ProgressJSlider extends JSlider
{
    private int percentage = 0;
    private final Color PROGRESS_COLOR = Color.BLUE;
    private final Color END_COLOR = new Color(255, 128, 64);
    private final int DONE = 101;

    public ProgressJSlider(int initialProgress)
    {
        super();
        setProgress(initialProgress);
    }



    /**
     * Values below 0 become 0 and values above 100 become 100; anything between is stored as
     * given, so the field stays within 0 to 100.
     */
    public void setProgress(int percentage)
    {
        if ( percentage < 0 )
            this.percentage = 0;

        else if ( percentage > 100 )
            this.percentage = 100;

        else if ( percentage == 100 )
            this.percentage = percentage;
        else
            this.percentage = percentage;

        repaint();
    }


    protected void paintComponent(Graphics g)
    {
        super.paintComponent(g);

        // Drawing uses a copy of the graphics context, disposed at the end, so paint changes do
        // not leak into other painting.
        Graphics2D g2D = (Graphics2D) g.create();

        Color backgroundColor = getBackground();

        Rectangle panelRect = new Rectangle(0, 0, getWidth(), getHeight());
        // The band starts one pixel down and spans the full width; for a 200x50 slider at 37
        // percent it is 200x6 at y=1, the progress part is 74 wide, the end marker covers x 72 and
        // 73, and the background part runs from x 74 for 126 pixels.
        Rectangle boundingRect = new Rectangle((int)Math.round(panelRect.getX()), (int)Math.round(panelRect.getY()+1),
                                               (int)Math.round(panelRect.getWidth()), (int)Math.round(panelRect.getHeight()*.120));
        Rectangle progressRect = new Rectangle((int)Math.round(boundingRect.getX()), (int)Math.round(boundingRect.getY()),
                                               (int)Math.round(boundingRect.getWidth()*(percentage/100.0)), (int)Math.round(boundingRect.getHeight()));
        Rectangle endRect =      new Rectangle((int)Math.round(progressRect.getMaxX()-2), (int)Math.round(progressRect.getY()),
                                               2, (int)Math.round(progressRect.getHeight()));
        Rectangle regularRect =  new Rectangle((int)Math.round(progressRect.getMaxX()), (int)Math.round(progressRect.getY()),
                                               (int)Math.round(boundingRect.getWidth()-progressRect.getMaxX()), (int)Math.round(progressRect.getHeight()));

        if ( percentage == DONE )
        {
            g2D.setPaint(backgroundColor);
            g2D.fill(boundingRect);
        }
        else
        {
            g2D.setPaint(PROGRESS_COLOR);
            g2D.fill(progressRect);


            // The marker is drawn only below 100, so a full band shows none; at 0 the progress
            // part is empty and the marker sits at x -2, outside the component.
            if ( percentage < 100 )
            {
                g2D.setPaint(END_COLOR);
                g2D.fill(endRect);
            }


            // Filling the rest with the background covers the slider's own painting under the
            // unfilled part of the band.
            g2D.setPaint(backgroundColor);
            g2D.fill(regularRect);
        }


        g2D.dispose();
    }  // paintComponent
}
