package com.qualario.assists.gui.util;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.JToolBar;

/**
 * Create a toolbar in keeping with the GUI look.
 */
public class ToolBar extends JToolBar {
      // top line of toolbar
   private Color LINE_ONE = new Color(121, 129, 148);
	/** color at top of the gradient background */
	private Color GRADIENT_ONE_TOP = new Color(97,107,135);
	/** color at bottom of gradient background */
	private Color GRADIENT_ONE_BOTTOM = new Color(62,70,85);
	/** line that divides two gradient areas */
	private Color LINE_TWO = new Color(56,62,76);
	/** color at top of main background gradient */
	private Color GRADIENT_TWO_TOP = new Color(17,17,17);
	/** color at bottom of main background gradient */
	private Color GRADIENT_TWO_BOTTOM = new Color(59,70,110);
   // bottom line of toolbar
   private Color BOTTOM_LINE = new Color(100,107,136);

   /**
    * Create basic toolbar.
    */
   public ToolBar() {
   }

   /**
    * Create toolbar with background with percentage gradient of filter applied.
    * @param filterColor Color - color to apply.
    * @param percentageChange int - value from 0 to 100
    */
   public ToolBar(Color filterColor, int percentageChange) {
      this();
      applyFilter(filterColor, percentageChange);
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
      // Moves the component toward the filter component by the given percentage of the gap between
      // them. Example: 97 toward 255 at 50% gives 97 + 79 = 176; 97 toward 0 at 50% gives
      // round(48.5) = 49.
      int newValue = componentColor;
      int difference = Math.abs(componentColor - componentColorFilter);
      double change = difference * ((double) percentageChange/ 100.0);
      if (componentColor < componentColorFilter)
         newValue = (int) Math.round(componentColor + change);
      else
         newValue = (int) Math.round(componentColor - change);
      // With both components in 0 to 255 and a percentage in 0 to 100 the result already lies
      // between them; the clamps only matter for inputs outside those ranges, which this public
      // method does not check.
      if (newValue < 0) newValue = 0;
      if (newValue > 255) newValue = 255;
      return newValue;
   }

   private void applyFilter(Color filter, int percentageChange) {
         // check for invalid values
      if (filter == null) return;
      // A null filter or out-of-range percentage leaves the default colours untouched.
      if (percentageChange < 0 || percentageChange > 100) return;

      int red = filter.getRed();
      int green = filter.getGreen();
      int blue = filter.getBlue();
      // Each colour is blended from its own current value, so a second call would move the colours
      // further toward the filter.
      LINE_ONE = new Color(getNewColorComponent(LINE_ONE.getRed(), percentageChange, red),
         getNewColorComponent(LINE_ONE.getGreen(), percentageChange, green),
         getNewColorComponent(LINE_ONE.getBlue(), percentageChange, blue));

      GRADIENT_ONE_TOP  = new Color(getNewColorComponent(GRADIENT_ONE_TOP.getRed(), percentageChange, red),
         getNewColorComponent(GRADIENT_ONE_TOP.getGreen(), percentageChange, green),
         getNewColorComponent(GRADIENT_ONE_TOP.getBlue(), percentageChange, blue));

      GRADIENT_ONE_BOTTOM = new Color(getNewColorComponent(GRADIENT_ONE_BOTTOM.getRed(), percentageChange, red),
         getNewColorComponent(GRADIENT_ONE_BOTTOM.getGreen(), percentageChange, green),
         getNewColorComponent(GRADIENT_ONE_BOTTOM.getBlue(), percentageChange, blue));

      LINE_TWO = new Color(getNewColorComponent(LINE_TWO.getRed(), percentageChange, red),
         getNewColorComponent(LINE_TWO.getGreen(), percentageChange, green),
         getNewColorComponent(LINE_TWO.getBlue(), percentageChange, blue));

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

	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		// A copy of the Graphics is used so the paint set here does not carry over to the border
		// and children painted afterwards; the copy is disposed at the end.
		Graphics2D g2D = (Graphics2D) g.create();

        // Draw the background
        Rectangle boundingRect = new Rectangle(0, 0,
            (int) Math.round(this.getSize().getWidth()),
            (int) Math.round(this.getSize().getHeight()));

		   // The gradient for the main portion of the toolbar
		GradientPaint gradientTwo = new GradientPaint(0.0f,
      (float) (boundingRect.getHeight() * 0.5),
			GRADIENT_TWO_TOP, 0.0f, (float) boundingRect.getHeight(),
			GRADIENT_TWO_BOTTOM);
		g2D.setPaint(gradientTwo);
		// Filled first over the whole bar; GradientPaint holds the top colour above half height,
		// and the top band then covers the upper 42%.
		g2D.fill(boundingRect);

        // The gradient for the top portion of the toolbar
        Rectangle gradientOneRect = new Rectangle(0, 0,
            (int) Math.round(boundingRect.getWidth()),
            (int) Math.round(boundingRect.getHeight() * 0.42));

        GradientPaint gradientOne = new GradientPaint((float) gradientOneRect.getX(),
           (float) gradientOneRect.getY(),
           GRADIENT_ONE_TOP,
			  (float) gradientOneRect.getX(),
           (float) gradientOneRect.getMaxY(),
			  GRADIENT_ONE_BOTTOM);
		g2D.setPaint(gradientOne);
		g2D.fill(gradientOneRect);

      // Draw some accents to the rectangle
		g2D.setColor(LINE_ONE);
		// Accent lines come last so the gradients do not cover them. Example: at height 30 the top
		// band spans rows 0 to 12 and the divider sits on row 13.
		g2D.drawLine(0, 0, (int) Math.round(boundingRect.getWidth()), 0);

		g2D.setColor(LINE_TWO);
		g2D.drawLine(0, (int) Math.round(gradientOneRect.getMaxY()),
			(int) Math.round(boundingRect.getWidth()), (int) Math.round(gradientOneRect.getMaxY()));

      g2D.setColor(BOTTOM_LINE);
      // The last visible row is height - 1.
      g2D.drawLine(0, (int) Math.round(boundingRect.getMaxY() - 1),
         (int) Math.round(boundingRect.getMaxX()), (int) Math.round(boundingRect.getMaxY() - 1));

		g2D.dispose();	
	}

}
