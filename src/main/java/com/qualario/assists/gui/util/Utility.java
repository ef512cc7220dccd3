package com.qualario.assists.gui.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.border.EmptyBorder;

/**
 * Create/modify icons for use by buttons and other components.
 */
public class Utility {
   // top accent line of the button
   private Color LINE_ONE = new Color(121, 129, 148);
	/** color at top of the gradient background */
	private Color GRADIENT_ONE_TOP = new Color(97,107,135);
	/** color at bottom of gradient background */
	private Color GRADIENT_ONE_BOTTOM = new Color(62,70,85);
   private Color GRADIENT_TWO_TOP = new Color(17,17,17);
	/** color at bottom of background gradient for button */
	private Color GRADIENT_TWO_BOTTOM = new Color(59,70,110);
   // bottome line of the button
   private Color BOTTOM_LINE = new Color(101,107,136);

   /**
    * Apply a percentage of the filter color to the button colors.
    * @param filter Color - color to apply.
    * @param percentageChange int - value from 0 to 100
    */
   private void applyFilter(Color filter, int percentageChange) {
         // check for invalid values
      if (filter == null) return;
      if (percentageChange < 0 || percentageChange > 100) return;

      int red = filter.getRed();
      int green = filter.getGreen();
      int blue = filter.getBlue();
      LINE_ONE = new Color(getNewColorComponent(LINE_ONE.getRed(), percentageChange, red),
         getNewColorComponent(LINE_ONE.getGreen(), percentageChange, green),
         getNewColorComponent(LINE_ONE.getBlue(), percentageChange, blue));

      GRADIENT_ONE_TOP  = new Color(getNewColorComponent(GRADIENT_ONE_TOP.getRed(), percentageChange, red),
         getNewColorComponent(GRADIENT_ONE_TOP.getGreen(), percentageChange, green),
         getNewColorComponent(GRADIENT_ONE_TOP.getBlue(), percentageChange, blue));

      GRADIENT_ONE_BOTTOM = new Color(getNewColorComponent(GRADIENT_ONE_BOTTOM.getRed(), percentageChange, red),
         getNewColorComponent(GRADIENT_ONE_BOTTOM.getGreen(), percentageChange, green),
         getNewColorComponent(GRADIENT_ONE_BOTTOM.getBlue(), percentageChange, blue));

      GRADIENT_TWO_TOP = new Color(getNewColorComponent(GRADIENT_TWO_TOP.getRed(), percentageChange, red),
         getNewColorComponent(GRADIENT_TWO_TOP.getGreen(), percentageChange, green),
         getNewColorComponent(GRADIENT_TWO_TOP.getBlue(), percentageChange, blue));

      GRADIENT_TWO_BOTTOM = new Color(getNewColorComponent(GRADIENT_TWO_BOTTOM.getRed(), percentageChange, red),
         getNewColorComponent(GRADIENT_TWO_BOTTOM.getGreen(), percentageChange, green),
         getNewColorComponent(GRADIENT_TWO_BOTTOM.getBlue(), percentageChange, blue));

      BOTTOM_LINE = new Color(getNewColorComponent(BOTTOM_LINE.getRed(), percentageChange, red),
            getNewColorComponent(BOTTOM_LINE.getGreen(), percentageChange, green),
            getNewColorComponent(BOTTOM_LINE.getBlue(), percentageChange, blue));

   }

   /**
    * Calculates the new color component value based on a percentage amount (0-100)
    * between the components of two colors
    * @param componentColor int first color to convert
    * @param percentageChange int percentage value between the two components (0-100)
    * @param componentColorFilter int second color component to move towards
    * @return int
    */
   public static int getNewColorComponent(int componentColor, int percentageChange,
         int componentColorFilter) {
      int newValue = componentColor;
      int difference = Math.abs(componentColor - componentColorFilter);
      double change = difference * ((double) percentageChange/ 100.0);
      if (componentColor < componentColorFilter)
         newValue = (int) Math.round(componentColor + change);
      else
         newValue = (int) Math.round(componentColor - change);
      if (newValue < 0) newValue = 0;
      if (newValue > 255) newValue = 255;
      return newValue;
   }

   /**
    * Method to set the appearance of all buttons in a container.
    * @param container Container - current container.
    * @param colorFilter Color
    * @param percentageChange int - Value from 0 to 100
    */
   public static void updateButtons(Container container, Color colorFilter, int percentageChange,
         Color background) {
      if (container == null) return;
      
      Component components[] = container.getComponents();
      if (components != null) {
         for (int i = 0; i < components.length; i++) {
            // JButton is itself a Container, so it must be tested first or buttons would be
            // searched instead of restyled. A new Utility per button means each one starts from
            // the default colours.
            if (components[i] instanceof JButton)
               new Utility().getButtonGraphic((JButton) components[i], colorFilter, percentageChange, background);
            else if (components[i] instanceof Container)
               updateButtons((Container) components[i], colorFilter, percentageChange, background);
         }
      }
   }

   public void getButtonGraphic(JButton button, Color colorFilter, int percentageChange,
         Color background) {

      if (button == null)
         throw new IllegalArgumentException("Utility.getButtonGraphic: button cannot be " +
            "null.");
      if (colorFilter == null)
      	throw new IllegalArgumentException("Utility.getButtonGraphic: color cannot be " +
            "null.");

      // Settings
      final Font BUTTON_FONT = Font.decode("ARIAL-BOLD-11");
   	final int TEXT_ADJUSTMENT = 0;
      final Color BUTTON_BORDER_COLOR = new Color(0,60,116);
      final Color TEXT_HIGHLIGHT_COLOR = new Color(117,102,0);
   	final Color FOCUS_COLOR = new Color(108,95,0);
   	final int ICON_BUFFER = 7;

      // applyFilter changes this instance's colours in place, so calling this method twice on one
      // instance blends twice.
      applyFilter(colorFilter, percentageChange);

      // Read before setIcon below replaces it with the generated image.
      Icon buttonIcon = button.getIcon();

      // Set the off state icon
      BufferedImage image = new BufferedImage(
      	(int) Math.round(button.getPreferredSize().getWidth()),
        	(int) Math.round(button.getPreferredSize().getHeight()),
      	BufferedImage.TYPE_INT_RGB);
      Graphics2D g2 = image.createGraphics();
      FontMetrics fm = g2.getFontMetrics(BUTTON_FONT);

      // Turn on which ever graphic modes you want
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                          RenderingHints.VALUE_ANTIALIAS_ON);
      g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                          RenderingHints.VALUE_INTERPOLATION_BICUBIC);
      g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                          RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
      g2.setFont(BUTTON_FONT);

      // The internals of the button border
      Rectangle boundingRect = new Rectangle(1, 1, image.getWidth() - 2, image.getHeight() - 2);
      // The external borders of the button
      RoundRectangle2D border =
          new RoundRectangle2D.Double(0, 0,
                                      image.getWidth(), image.getHeight(),
                                      8, 8);
      Rectangle imageRect = new Rectangle(0, 0, image.getWidth(), image.getHeight());

      // Background first, then the rounded border over it, so the corners outside the arc keep the
      // background colour; boundingRect is inset by one pixel so a ring of border colour stays
      // visible.
      g2.setColor(background);
      g2.fill(imageRect);

      g2.setColor(BUTTON_BORDER_COLOR);
      g2.fill(border);

         // Draw the background of the button
      g2.setColor(Color.BLACK);
      drawButtonBackground(g2, boundingRect);

      // Read before setText(null) below; the text must not be null, since it is measured and drawn
      // as a String.
      String buttonText = button.getText();

      g2.setColor(Color.WHITE);

      // Calculate center of text
      float textX = (float) (boundingRect.getCenterX() -
         fm.getStringBounds(buttonText, g2).getCenterX());
      // The text is centred horizontally, with its baseline at the vertical centre plus the
      // descent. With an icon the text starts after it instead: a 16-pixel icon puts it at 16 + 7
      // + 3.5 = 26.5.
      float textY = (float) (boundingRect.getCenterY() +
         fm.getDescent() + TEXT_ADJUSTMENT);

      // If there is an icon, adjust the x position of the text box
      if (buttonIcon != null)
         textX = buttonIcon.getIconWidth() + ICON_BUFFER  + 3.5f;

      drawButtonText(buttonText, textX, textY, g2, TEXT_HIGHLIGHT_COLOR, false, BUTTON_FONT);

      // Paint the icon if there is one
      if (buttonIcon != null)
         buttonIcon.paintIcon(button, g2, ICON_BUFFER,
         (int) Math.round(boundingRect.getCenterY() - (buttonIcon.getIconHeight()/2.0)));

      // These run only after the images are sized from getPreferredSize, since clearing text,
      // margin and border changes the preferred size. With no border and no filled content area,
      // only the generated icons show.
      button.setBorderPainted(false);
      button.setMargin( new Insets(0,0,0,0) );
      button.setBorder(new EmptyBorder(0, 0, 0, 0));
      button.setOpaque(false);
      button.setContentAreaFilled(false);
      button.setText(null);

      button.setIcon(new ImageIcon(image));

      // Now do the mouseover graphic
      BufferedImage rolloverImage = copyImage(image);
      // Rollover is the base image plus a highlight outline around the text, drawn on a copy so
      // the installed base icon is unchanged.
      g2.dispose();
      g2 = rolloverImage.createGraphics();

      drawButtonText(buttonText, textX, textY, g2, TEXT_HIGHLIGHT_COLOR, true, BUTTON_FONT);

      button.setRolloverIcon(new ImageIcon(rolloverImage));

      // Now do the mouse pressed graphic
      BufferedImage pressedImage = copyImage(rolloverImage);
      g2.dispose();
      g2 = pressedImage.createGraphics();

      // erase the background
      g2.setColor(background);
      g2.fill(imageRect);

      // now draw the rollover graphic back in
      g2.drawRenderedImage(rolloverImage, AffineTransform.getScaleInstance(1, 1));

      // Darken a rectangle around the pressed button
      g2.setColor(LINE_ONE);
      // The button is filled with LINE_ONE and its background redrawn one pixel right and down,
      // leaving a one-pixel LINE_ONE edge on the top and left; the text moves by the same pixel.
      // Example: (1,1,w-2,h-2) becomes (2,2,w-3,h-3).
      g2.fill(boundingRect);

      // Redraw the background of the button
      drawButtonBackground(g2, new Rectangle((int) Math.round(boundingRect.getX() + 1),
         (int) Math.round(boundingRect.getY() + 1),
         (int) Math.round(boundingRect.getWidth() - 1),
         (int) Math.round(boundingRect.getHeight() - 1)));

         // Draw the shadowed text of the button
      drawButtonText(buttonText, textX + 1, textY + 1, g2, TEXT_HIGHLIGHT_COLOR, true, BUTTON_FONT);
      button.setPressedIcon(new ImageIcon(pressedImage));

      // Now do the mouse selected button graphic
      BufferedImage focusImage = copyImage(image);
      g2.dispose();
      g2 = focusImage.createGraphics();
      g2.setColor(FOCUS_COLOR);
      // The selected states add a one-pixel FOCUS_COLOR outline on boundingRect, over the base and
      // rollover images.
      g2.draw(boundingRect);

      button.setSelectedIcon(new ImageIcon(focusImage));

      // Now do the mouse selected mouseover button graphic
      BufferedImage rolloverFocusImage = copyImage(rolloverImage);
      g2.dispose();
      g2 = rolloverFocusImage.createGraphics();
      g2.setColor(FOCUS_COLOR);
      g2.draw(boundingRect);

      button.setRolloverSelectedIcon(new ImageIcon(rolloverFocusImage));

      // Revalidating lets the layout pick up the new icon and the removed margin and border.
      button.invalidate();
      button.validate();
      button.repaint();

      g2.dispose();
   }

   private void drawButtonText(String buttonText, float textX, float textY, Graphics2D g2,
   	Color highlightColor, boolean paintTextBackground, Font BUTTON_FONT) {
      // Set on every call because each copied image gets a fresh Graphics2D without BUTTON_FONT.
      g2.setFont(BUTTON_FONT);
      // Draw the shadowed text of the button
      if (paintTextBackground) {
   	   // Four copies offset one pixel in each direction form the outline; the white text is drawn
   	   // last so it stays on top.
   	   g2.setColor(highlightColor);
         g2.drawString(buttonText, textX - 1, textY);
         g2.drawString(buttonText, textX, textY - 1);
         g2.drawString(buttonText, textX + 1, textY);
         g2.drawString(buttonText, textX, textY + 1);
      }
      // Draw the text of the button
      g2.setColor(Color.WHITE);
      g2.drawString(buttonText, textX, textY);
   }

   /**
    * Create the gradient backgound of the button
    * @param g2 Graphics2D Graphics object to set colors and to paint into.
    * @param boundingRect Rectangle parent rectangle to paint into.
    */
   private void drawButtonBackground(Graphics2D g2, Rectangle boundingRect) {

      // The gradient for the main portion of the button
      GradientPaint gradientTwo = new GradientPaint(0.0f,
      	(float) (boundingRect.getHeight() * 0.5),
         GRADIENT_TWO_TOP, 0.0f, (float) boundingRect.getHeight(),
    		GRADIENT_TWO_BOTTOM);
      // The gradient y positions come from the rectangle's height alone, not offset by its y.
      g2.setPaint(gradientTwo);
      g2.fill(boundingRect);

      // The gradient for the top portion of the button
      Rectangle gradientOneRect = new Rectangle((int) Math.round(boundingRect.getX()),
         (int) Math.round(boundingRect.getY()),
         (int) Math.round(boundingRect.getWidth()),
         ((int) Math.round(boundingRect.getHeight() * 0.42)) + 1);

      // The top band covers 42% of the height plus one row. Example: height 24 gives round(10.08)
      // + 1 = 11 rows.
      GradientPaint gradientOne = new GradientPaint((float) gradientOneRect.getX(),
         (float) gradientOneRect.getY(),
         GRADIENT_ONE_TOP, (float) gradientOneRect.getX(),
         (float) gradientOneRect.getMaxY(),
         GRADIENT_ONE_BOTTOM);
      g2.setPaint(gradientOne);
      g2.fill(gradientOneRect);

   	// Draw some accents on the button
      g2.setColor(LINE_ONE);
   	g2.drawLine((int) Math.round(boundingRect.getX()),
         (int) Math.round(boundingRect.getY()),
         (int) Math.round(boundingRect.getMaxX() - 1),
   		(int) Math.round(boundingRect.getY()));

      g2.setColor(BOTTOM_LINE);
   	// Both accents end at maxX - 1, and the bottom one sits at maxY - 1, so they stay inside the
   	// rectangle.
   	g2.drawLine((int) Math.round(boundingRect.getX()),
         (int) Math.round(boundingRect.getMaxY() - 1),
   		(int) Math.round(boundingRect.getMaxX() - 1),
         (int) Math.round(boundingRect.getMaxY() - 1));
   }

   /**
    * Copy image
    * @param original BufferedImage
    * @return BufferedImage
    */
   private static BufferedImage copyImage(BufferedImage original) {
      ColorModel cm = original.getColorModel();
      // copyData(null) gives a new raster, so drawing on the copy leaves the original image
      // unchanged.
      return new BufferedImage(cm, original.copyData(null), cm.isAlphaPremultiplied(), null);
   }

}
