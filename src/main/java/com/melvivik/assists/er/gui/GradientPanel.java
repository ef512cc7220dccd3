package com.melvivik.assists.er.gui;

import com.qualario.assists.gui.util.Utility;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.JPanel;

/**
 * Panel that paints a two part gradient background with separating lines.
 * The default colors can be shifted towards a filter color.
 */

public class GradientPanel extends JPanel
{
  // ======================== MEMBER VARIABLES ========================
  private Color LINE_ONE = new Color(122,130,149);
  /**
   * These are not final because applyFilter replaces them. They are instance fields, so filtering
   * one panel leaves other panels at the defaults.
   */
  private Color GRADIENT_ONE_TOP = new Color(98,108,136);
  private Color GRADIENT_ONE_BOTTOM = new Color(63,71,86);
  private Color LINE_TWO = new Color(57,63,77);
  private Color GRADIENT_TWO_TOP = new Color(18,18,18);
  private Color GRADIENT_TWO_BOTTOM = new Color(60,71,111);
  private Color BOTTOM_LINE = new Color(100,108,137);

  // ========================= CONSTRUCTORS =========================
  /**
   * This constructor should be used if one does not want to alter the default
   * colors that are set in the member variable declarations.
   */
  public GradientPanel()
  {
    super();
  }

  
  /**
   * This constructor should be used when one wants to change the default colors
   * of the component.  The default colors are moved towards the filter color by
   * the given percentage.  An amount of 0 keeps the predefined colors, an amount
   * of 100 moves them fully to the filter color.
   * @param filterColor Color
   * @param percentageChange int
   */
  public GradientPanel(Color filterColor, int percentageChange)
  {
    // The defaults are already in the fields here. applyFilter needs them because each new color
    // is computed from the current one.
    this();
    applyFilter(filterColor, percentageChange);
  }

  // =========================== METHODS ===========================
  /**
   * Used in the constructor to change the default colors of the component.
   * Nothing is changed if the filter is null or the percentage is outside of
   * 0 to 100.
   * @param filter : the color to move the default colors towards.
   * @param percentageChange : how far to move the colors, from 0 to 100.
   */
  private void applyFilter(Color filter, int percentageChange)
  {
    if(filter == null) return;
    // Both checks run before any color is touched. A null filter or an amount outside 0 to 100
    // leaves all seven colors at their defaults, never a mix.
    if(percentageChange < 0 || percentageChange > 100) return;

    //Get values for new color
    int red = filter.getRed();
    int green = filter.getGreen();
    int blue = filter.getBlue();

    //Change colors as associated with the filter
    LINE_ONE = new Color(Utility.getNewColorComponent(LINE_ONE.getRed(),
                                                      percentageChange, red),
                         Utility.getNewColorComponent(LINE_ONE.getGreen(),
                                                      percentageChange, green),
                         Utility.getNewColorComponent(LINE_ONE.getBlue(),
                                                      percentageChange, blue));
    // Every color is changed the same way. Each component is passed to
    // Utility.getNewColorComponent with the amount and the matching filter component.
    GRADIENT_ONE_TOP = new Color(Utility.getNewColorComponent(GRADIENT_ONE_TOP.getRed(),
                                                      percentageChange, red),
                         Utility.getNewColorComponent(GRADIENT_ONE_TOP.getGreen(),
                                                      percentageChange, green),
                         Utility.getNewColorComponent(GRADIENT_ONE_TOP.getBlue(),
                                                      percentageChange, blue));
    GRADIENT_ONE_BOTTOM = new Color(Utility.getNewColorComponent(GRADIENT_ONE_BOTTOM.getRed(),
                                                      percentageChange, red),
                         Utility.getNewColorComponent(GRADIENT_ONE_BOTTOM.getGreen(),
                                                      percentageChange, green),
                         Utility.getNewColorComponent(GRADIENT_ONE_BOTTOM.getBlue(),
                                                      percentageChange, blue));
    LINE_TWO = new Color(Utility.getNewColorComponent(LINE_TWO.getRed(),
                                                      percentageChange, red),
                         Utility.getNewColorComponent(LINE_TWO.getGreen(),
                                                      percentageChange, green),
                         Utility.getNewColorComponent(LINE_TWO.getBlue(),
                                                      percentageChange, blue));
    GRADIENT_TWO_TOP = new Color(Utility.getNewColorComponent(GRADIENT_TWO_TOP.getRed(),
                                                      percentageChange, red),
                         Utility.getNewColorComponent(GRADIENT_TWO_TOP.getGreen(),
                                                      percentageChange, green),
                         Utility.getNewColorComponent(GRADIENT_TWO_TOP.getBlue(),
                                                      percentageChange, blue));
    GRADIENT_TWO_BOTTOM = new Color(Utility.getNewColorComponent(GRADIENT_TWO_BOTTOM.getRed(),
                                                      percentageChange, red),
                         Utility.getNewColorComponent(GRADIENT_TWO_BOTTOM.getGreen(),
                                                      percentageChange, green),
                         Utility.getNewColorComponent(GRADIENT_TWO_BOTTOM.getBlue(),
                                                      percentageChange, blue));
    BOTTOM_LINE = new Color(Utility.getNewColorComponent(BOTTOM_LINE.getRed(),
                                                      percentageChange, red),
                            Utility.getNewColorComponent(BOTTOM_LINE.getGreen(),
                                                      percentageChange, green),
                            Utility.getNewColorComponent(BOTTOM_LINE.getBlue(),
                                                      percentageChange, blue));
  }
  
  /**
   * Paints the custom component when called.  One gradient is painted on the
   * top area of this component and another on the bottom area, followed by the
   * separating lines.
   * @param g Graphics
   */
  protected void paintComponent(Graphics g)
  {
    super.paintComponent(g);
    // This is a copy of the context, so the paint and color set below do not carry over into the
    // Graphics that Swing passes on. The copy is disposed at the end.
    Graphics2D g2D = (Graphics2D) g.create(); //create a graphics context

    //The whole area of the component
    Rectangle boundingRect = new Rectangle(0,0,
                                           (int) Math.round(getSize().getWidth()),
                                           (int) Math.round(getSize().getHeight()));

    //Prepare colors for gradient effect (the lower part)
    GradientPaint gradientTwo = new GradientPaint(0,(float) (boundingRect.getHeight() * 0.5),
                                                  GRADIENT_TWO_TOP,
                                                  0,(float) (boundingRect.getHeight()),
                                                  GRADIENT_TWO_BOTTOM);
    // The lower gradient fills the whole area but only runs from half the height to the bottom.
    // Above half the height it stays at GRADIENT_TWO_TOP. For a height of 30 it starts at y 15.
    g2D.setPaint(gradientTwo);
    g2D.fill(boundingRect); //The area requiring a gradient effect

    //Prepare colors for the gradient effect (the upper part)
    Rectangle gradientOneRect = new Rectangle(0,0,
                                              (int) Math.round(boundingRect.getWidth()),
                                              (int) Math.round(boundingRect.getHeight() * 0.42));
    GradientPaint gradientOne  = new GradientPaint((float) gradientOneRect.getX(),(float)gradientOneRect.getY(),
                                                    GRADIENT_ONE_TOP,
                                                    (float)gradientOneRect.getX(),(float)gradientOneRect.getMaxY(),
                                                    GRADIENT_ONE_BOTTOM);

    //Apply the top gradient paint
    g2D.setPaint(gradientOne);
    // The upper 42% is painted after the lower fill so that it covers it. For a height of 30 this
    // is round(12.6) = 13 rows, y 0 to 12.
    g2D.fill(gradientOneRect);

    //apply the color for top line one
    g2D.setColor(LINE_ONE);
    // LINE_ONE runs along the top edge at y 0, over the upper gradient.
    g2D.drawLine(0,0,(int)Math.round(boundingRect.getWidth()),0);

    //apply the color for top line two
    g2D.setColor(LINE_TWO);
    // LINE_TWO sits on the first row below the upper gradient, y 13 for a height of 30.
    g2D.drawLine(0,(int) Math.round(gradientOneRect.getMaxY()),
                 (int) Math.round(boundingRect.getWidth()),
                 (int) Math.round(gradientOneRect.getMaxY()));
    
    //Draw the bottom line on the panel
    g2D.setColor(BOTTOM_LINE);
    // The bottom line is at height - 1, the last visible row. A line at y = height would fall
    // outside the panel.
    g2D.drawLine(0,(int)Math.round(boundingRect.getMaxY() - 1),
                 (int)Math.round(boundingRect.getMaxX()),
                 (int)Math.round(boundingRect.getMaxY() - 1));
    
    //free the graphics context created per paintComponent call
    g2D.dispose();
  }
}
