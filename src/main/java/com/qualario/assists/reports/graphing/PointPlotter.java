/*
 * Renders report charts into new RGB BufferedImages with Java2D: a stanine bar chart, a box plot,
 * a line chart with a shaded low-to-high band and plotted series, and a score summary table. Each
 * public builder checks its input, creates its own Graphics2D, lays out rectangles in proportion
 * to the requested width and height, draws, disposes the graphics and returns the image. The class
 * keeps no state between calls, so the builders need no call order. The line chart and the box
 * plot turn scale values into pixel rows through adjustValue. The line chart also stores each
 * column rectangle on the caller's ConnectionPoint objects, and later drawing steps and
 * findConnectionPoint read those rectangles back.
 */
package com.qualario.assists.reports.graphing;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RectangularShape;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.util.Vector;

/**
 * Holds only static drawing methods and constants; no static field changes during a call.
 */
public class PointPlotter {
	public static final int SQUARE = 1;
	public static final int CIRCLE = 2;
	/**
	 * Passed as xAxisSkipNum to getChart to draw every x-axis label and every connection marker;
	 * getChartMinimal always passes it.
	 */
	public static final int NO_SKIP = -1;
	
	/**
	 * Returns a horizontal bar chart (stanine chart).
	 * The value of each staninePlotPoint must be -1 or between 1 and 9. A value of -1 draws no bar.
	 */
	public static BufferedImage getHorizontalBarChart(Vector staninePlotPoints, int width, int height, boolean applyAntiAliasing) {
		// Lays out a header band and ten vertical columns: a title column, then stanines 1 to 9
		// sized by their percentages. It then draws one row per point, with a blue bar from the
		// start of stanine 1 to the centre of the point's stanine, capped by a numbered diamond.
		// Elements must be StaninePlotPoint objects, or the cast in the check loop throws
		// ClassCastException.
		if (staninePlotPoints == null)
			throw new NullPointerException("PointPlotter.getHorizontalBarChart: staninePlotPoints collection is null");
		
		for (int i = 0; i < staninePlotPoints.size(); i++) {
			StaninePlotPoint spp = (StaninePlotPoint) staninePlotPoints.elementAt(i);
			// Accepts -1 and 1 to 9 only; 0 and anything outside that range is rejected before any
			// drawing, so a bad point never yields a partial image. Values 1 to 9 also serve
			// directly as indexes into verticalRects below.
			if (spp.getValue() < -1 || spp.getValue() == 0 || spp.getValue() > 9)
				throw new IllegalArgumentException("PointPlotter.getHorizontalBarChart. At least one of the StaninePlotPointObjects has a value outside of the allowed 1-9.");
		}
		
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g2 = image.createGraphics();
		// fm is taken from the graphics' initial font and is never refreshed, so every stringWidth
		// and getDescent in this method measures that font even after setFont changes the drawing
		// font.
		FontMetrics fm = g2.getFontMetrics();
		
		if (applyAntiAliasing) {
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		}
		
		boolean useSmallFonts = false;
		
		//Will change to true if we have a lot of plot points.
		boolean useLargeDiamond = false;
		int tagTextXAdjustment = 1; //need to space the text a little bit.
		int titleYAdjust = 1;
		
		// Images under 300 pixels tall switch to smaller header and tag fonts, and only in that
		// case can useLargeDiamond become true.
		if (height < 300) {
			useSmallFonts = true;
		}
		
		Font originalFont = g2.getFont();
		Font boldText = Font.decode("Arial-BOLD-20");
		Font smallBoldText = Font.decode("Arial-BOLD-14");
		Font titleFont = Font.decode("Arial-BOLD-17");
		Font alternateTitleFont = Font.decode("Arial-BOLD-12");
		Font alternateTitleFont2 = Font.decode("Arial-BOLD-14");
		Font tagFont = Font.decode("Arial-BOLD-17");
		
		if (useSmallFonts) {
			boldText = Font.decode("Arial-BOLD-15");
			smallBoldText = Font.decode("Arial-BOLD-12");
			tagFont = Font.decode("Arial-Bold-11");
			
			// With seven or more rows on a short image, the diamond is sized from 71% of the row
			// height instead of from the bar, which is 50% of the row height.
			if (staninePlotPoints.size() >= 7) {
				useLargeDiamond = true;
			}
		}
		
		int subAmount = 0;
		// Even widths lose 2 pixels and odd widths lose 1, so chartWidth is always even; the same
		// amount is taken from the height whatever its parity. The outline drawn with g2.draw
		// covers x to x+width, so the shrink keeps the border inside the image.
		if (width % 2 == 0) {
			subAmount = 2;
		} else {
			subAmount = 1;
		}
		
		int chartWidth = width - subAmount;
		int chartHeight = height - subAmount;
		// The left quarter holds the row titles and the rest is split into nine stanine columns.
		// Example: width 600 gives chartWidth 598, a title column of round(149.5) = 150 and
		// plotChartWidth 448.
		int yAxisTitleWidth = Math.round(chartWidth * 0.25f);
		int plotChartWidth = chartWidth - yAxisTitleWidth;
		
		Rectangle boundingRect = new Rectangle(0,0,chartWidth,chartHeight); 
		g2.setColor(Color.white);
		g2.fill(boundingRect);
		g2.setColor(Color.black);
		g2.draw(boundingRect);
		
		// The header is the top seventh of the chart. Over the stanine columns it splits into an
		// upper half for the stanine number and a lower half for its percentage. Example:
		// chartHeight 248 gives a header of 35 and halves of 18 each.
		Rectangle headerRect = new Rectangle(0,0,chartWidth,Math.round(chartHeight * (1.0f/7.0f)));
		Rectangle upperHeaderRect = new Rectangle(0 + yAxisTitleWidth,0,plotChartWidth,(int) Math.round(headerRect.getHeight() / 2));
		Rectangle lowerHeaderRect = new Rectangle(0 + yAxisTitleWidth,(int) Math.round(upperHeaderRect.getY() + upperHeaderRect.getHeight()),plotChartWidth,(int) Math.round(headerRect.getHeight() / 2));
		
		// Index 0 is the title column, and index k (1 to 9) is the column for stanine k, so a
		// point's value is used as the index. Widths are 4, 7, 12, 17, 20, 17, 12, 7 and 4 percent
		// of plotChartWidth, and each column starts at the previous one's right edge. Example: 448
		// gives 18, 31, 54, 76, 90, 76, 54, 31, 18, which sum exactly to 448; other widths can
		// round a pixel short or over.
		Rectangle verticalRects[] = new Rectangle[10];
		verticalRects[0] = new Rectangle(0,0, yAxisTitleWidth, chartHeight);
		verticalRects[1] = new Rectangle((int) Math.round(verticalRects[0].getX() + verticalRects[0].getWidth()), 0, (int) Math.round(plotChartWidth * 0.04) , chartHeight);
		verticalRects[2] = new Rectangle((int) Math.round(verticalRects[1].getX() + verticalRects[1].getWidth()), 0, (int) Math.round(plotChartWidth * 0.07) , chartHeight);
		verticalRects[3] = new Rectangle((int) Math.round(verticalRects[2].getX() + verticalRects[2].getWidth()), 0, (int) Math.round(plotChartWidth * 0.12) , chartHeight);
		verticalRects[4] = new Rectangle((int) Math.round(verticalRects[3].getX() + verticalRects[3].getWidth()), 0, (int) Math.round(plotChartWidth * 0.17) , chartHeight);
		verticalRects[5] = new Rectangle((int) Math.round(verticalRects[4].getX() + verticalRects[4].getWidth()), 0, (int) Math.round(plotChartWidth * 0.20) , chartHeight);
		verticalRects[6] = new Rectangle((int) Math.round(verticalRects[5].getX() + verticalRects[5].getWidth()), 0, (int) Math.round(plotChartWidth * 0.17) , chartHeight);
		verticalRects[7] = new Rectangle((int) Math.round(verticalRects[6].getX() + verticalRects[6].getWidth()), 0, (int) Math.round(plotChartWidth * 0.12) , chartHeight);
		verticalRects[8] = new Rectangle((int) Math.round(verticalRects[7].getX() + verticalRects[7].getWidth()), 0, (int) Math.round(plotChartWidth * 0.07) , chartHeight);
		verticalRects[9] = new Rectangle((int) Math.round(verticalRects[8].getX() + verticalRects[8].getWidth()), 0, (int) Math.round(plotChartWidth * 0.04) , chartHeight);
		
		g2.setColor(Color.lightGray);
		g2.fill(headerRect);
		g2.setColor(Color.black);
		
		for (int i = 0; i < verticalRects.length; i++) {
			// The title column and the middle stanines 4, 5 and 6 are filled grey before
			// outlining; the other columns stay white.
			if (i == 0 || i == 4 || i == 5 || i == 6) {
				g2.setColor(Color.lightGray);
				g2.fill(verticalRects[i]);
				g2.setColor(Color.black);
			}
			
			g2.draw(verticalRects[i]);
			
			if (i > 0) {
				g2.setFont(boldText);
				// Numbers 1 to 9 are centred in their column in the upper header half; the title
				// column (i = 0) gets the word Stanine instead, drawn after the loop.
				g2.drawString(Integer.toString(i), (float) verticalRects[i].getCenterX() - fm.stringWidth(Integer.toString(i)) / 2.0f, (float) upperHeaderRect.getCenterY() + fm.getDescent() + titleYAdjust);
				g2.setFont(smallBoldText);
				
				String percentageToDraw = "";
				
				// The percentage labels repeat the width factors used to build verticalRects, so
				// changing one without the other makes the labels disagree with the column widths.
				if (i == 1) {
					percentageToDraw = "(4%)";
				} else if (i == 2) {
					percentageToDraw = "(7%)";
				} else if (i == 3) {
					percentageToDraw = "(12%)";
				} else if (i == 4) {
					percentageToDraw = "(17%)";
				} else if (i == 5) {
					percentageToDraw = "(20%)";
				} else if (i == 6) {
					percentageToDraw = "(17%)";
				} else if (i == 7) {
					percentageToDraw = "(12%)";
				} else if (i == 8) {
					percentageToDraw = "(7%)";
				} else if (i == 9) {
					percentageToDraw = "(4%)";
				}
				
				g2.setFont(smallBoldText);
				g2.drawString(percentageToDraw, (float) verticalRects[i].getCenterX() - fm.stringWidth(percentageToDraw) / 2.0f, (float) lowerHeaderRect.getCenterY() + fm.getDescent());
			}
		}
		
		
		// The header outlines are drawn after the column fills so that the grey fills do not cover
		// them.
		g2.draw(headerRect);
		g2.setFont(boldText);
		g2.drawString("Stanine", (float) verticalRects[0].getCenterX() - fm.stringWidth("Stanine") / 2.0f, (float) upperHeaderRect.getCenterY() + fm.getDescent() + titleYAdjust);
		g2.draw(upperHeaderRect);
		g2.draw(lowerHeaderRect);
		
		g2.setFont(smallBoldText);
		// Rows share the space below the header equally, and each row is stacked under the
		// previous one. Example: 213 pixels below the header and 4 points give rows of
		// round(53.25) = 53 pixels.
		int rectangleHeight = (int) Math.round((boundingRect.getHeight() - headerRect.getHeight()) / staninePlotPoints.size());
		Rectangle plotAreaHorizontalRects[] = new Rectangle[staninePlotPoints.size()];
		
		for (int i = 0; i < staninePlotPoints.size(); i++) {
			if (i == 0) {
				plotAreaHorizontalRects[i] = new Rectangle((int) Math.round(boundingRect.getX()), (int) Math.round(headerRect.getY() + headerRect.getHeight()), chartWidth , rectangleHeight);
			} else {
				plotAreaHorizontalRects[i] = new Rectangle((int) Math.round(boundingRect.getX()), (int) Math.round(plotAreaHorizontalRects[i-1].getY() + plotAreaHorizontalRects[i-1].getHeight()) , chartWidth , rectangleHeight);
			}
		}
		
		Stroke originalStroke = g2.getStroke();
		
		for (int i = 0; i < staninePlotPoints.size(); i++) {
			// The stroke is reset for each row because the previous row's diamond leaves a 2-pixel
			// stroke set.
			g2.setStroke(originalStroke);
			StaninePlotPoint currentPoint = (StaninePlotPoint) staninePlotPoints.elementAt(i);
			g2.draw(plotAreaHorizontalRects[i]);
			// Titles of 27 or more characters are drawn in 12-point bold when the title column is
			// narrower than 300 pixels and in 14-point bold otherwise; shorter titles use 17-point
			// bold. Each title starts 5 pixels in from the left.
			String title = currentPoint.getTitle();
			g2.setFont(titleFont);

			//The titles for these charts are so long; we need to adjust the font to make sure it all fits.
			if (verticalRects != null && verticalRects.length > 0 && title.length() >= 27) {
				//Use the width of the verticalRects to determine which font to use.
				if (verticalRects[0].getWidth() < 300) {
					g2.setFont(alternateTitleFont);
				} else {
					g2.setFont(alternateTitleFont2);
				}
			}
			
			g2.drawString(title, (int) Math.round(plotAreaHorizontalRects[i].getX() + 5) , (int) Math.round(plotAreaHorizontalRects[i].getCenterY() + fm.getDescent()));
			g2.setFont(smallBoldText);
				
			// A point equal to StaninePlotPoint.NO_VALUE keeps its row outline and title but gets
			// no bar and no diamond.
			if (currentPoint.getValue() != StaninePlotPoint.NO_VALUE) {
				double barPercentage = 0.5;
				// The bar starts at the left edge of stanine column 1, ends at the centre of the
				// point's stanine column, and is half the row height, centred in the row. Example:
				// with columns of 150, 18, 31, 54, 76 and 90 pixels, a value of 5 ends at 329 + 45
				// = 374, so the bar is 224 pixels long.
				Rectangle tmpAreaRect = new Rectangle((int) Math.round(verticalRects[0].getX() + verticalRects[0].getWidth()),(int) Math.round(plotAreaHorizontalRects[i].getCenterY() - plotAreaHorizontalRects[i].getHeight() * barPercentage / 2), (int) Math.round(verticalRects[currentPoint.getValue()].getCenterX() - (verticalRects[0].getX() + verticalRects[0].getWidth())), (int) Math.round(plotAreaHorizontalRects[i].getHeight() * barPercentage));
				g2.setColor(new Color(0,128,255));
				g2.fill(tmpAreaRect);
				g2.setColor(Color.BLACK);
				g2.draw(tmpAreaRect);
				
				int diamondHeight = (int) Math.round(tmpAreaRect.getHeight());
				
				if (useLargeDiamond) {
					diamondHeight = (int) Math.round(plotAreaHorizontalRects[i].getHeight() * 0.71);
				}
				
				// The diamond is centred on the bar's right end, so it sits over the centre of the
				// stanine column, and the stanine number is written inside it with a 2-pixel
				// outline.
				Polygon diamond = getDiamond(diamondHeight, (int) Math.round(tmpAreaRect.getMaxX()),(int) Math.round(tmpAreaRect.getCenterY()));
				g2.setColor(Color.WHITE);
				g2.fill(diamond);
				g2.setColor(Color.BLACK);
				g2.setStroke(new BasicStroke(2.00f));
				g2.draw(diamond);
				g2.setFont(tagFont);
				// The number is nudged right by tagTextXAdjustment and down 2 pixels past the
				// descent so that it sits in the middle of the diamond.
				g2.drawString(Integer.toString(currentPoint.getValue()), (float) diamond.getBounds().getCenterX() - fm.stringWidth(Integer.toString(currentPoint.getValue())) / 2.0f + tagTextXAdjustment, (float) diamond.getBounds().getCenterY() + fm.getDescent() + 2);
			}
		}
		
		g2.setFont(originalFont);
		g2.setStroke(originalStroke);
		g2.dispose();
		// Requests a garbage-collection run after each chart; the JVM may ignore the request.
		System.gc();
		
		return image;
		
	}
	
	
	
	/**
	 * Return a circle. (for plotting purposes.)
	 */
	private static RoundRectangle2D getCircle(int diameter, int plotCenterX, int plotCenterY) {
        // Builds a circle as a rounded rectangle whose arcs equal its size. The half size is
        // rounded up, so a diameter of 9 gives a half of 5 and a box from cx-5 to cx+4, one pixel
        // left of the exact centre.
        int halfOfHeight = Math.round(diameter / 2.0f);
        
        return new RoundRectangle2D.Double(plotCenterX - halfOfHeight ,plotCenterY - halfOfHeight,diameter,diameter,diameter,diameter);
	}
	
	/**
	 * Return a square. (for plotting purposes.)
	 */
	private static Rectangle2D getSquare(int width, int plotCenterX, int plotCenterY) {
        // Uses the same centring as getCircle: a width of 9 places the square from cx-5 to cx+4.
        int halfOfHeight = Math.round(width / 2.0f);
        
        return new Rectangle2D.Double(plotCenterX - halfOfHeight ,plotCenterY - halfOfHeight,width, width);
	}
	
	/**
	 * Return a diamond. (for plotting purposes.)
	 */
	private static Polygon getDiamond(int heightOfDiamond, int plotCenterX, int plotCenterY) {
        // The vertices go left, top, right and bottom around the centre, each half the height
        // away. Because the half is rounded, a height of 15 gives a half of 8 and a diamond 16
        // pixels across.
        int halfOfHeight = Math.round(heightOfDiamond / 2.0f);
        
        Polygon diamond = new Polygon();
        
        diamond.addPoint(plotCenterX - halfOfHeight, plotCenterY);
        diamond.addPoint(plotCenterX, plotCenterY - halfOfHeight);
        diamond.addPoint(plotCenterX + halfOfHeight, plotCenterY);
        diamond.addPoint(plotCenterX, plotCenterY + halfOfHeight);
        
        return diamond;
	}
	
	
	/**
	 * Return a triangle. (for plotting purposes.)
	 */
	private static Polygon getTriangle(int height, int plotCenterX, int plotCenterY) {
        // The apex sits above the centre and the base below it; the base is as wide as the shape
        // is tall, which is twice the rounded half.
        int halfOfHeight = Math.round(height / 2.0f);
        
        Polygon triangle = new Polygon();
        
        triangle.addPoint(plotCenterX, plotCenterY - halfOfHeight);
        triangle.addPoint(plotCenterX + halfOfHeight, plotCenterY + halfOfHeight);
        triangle.addPoint(plotCenterX - halfOfHeight, plotCenterY + halfOfHeight);
        
        return triangle;
	}
	
	
	/**
	 * Returns Box-Plot Chart
	 * Inclusive. If the graphScaleMin = 100 and graphScaleMax = 400, graph will scale between 100 and 400.
	 */
	public static BufferedImage getBoxChart(Vector boxPlotPoints, int graphScaleMin, int graphScaleMax, int width, int height, int yIncrementValue, String yAxisDescription, String xAxisDescription, boolean applyAntiAliasing) {
		// A null vector draws an empty grid, and every element must be a BoxPlotPoint, which is
		// checked before any drawing. Point i goes in column i as a blue bar spanning its centre
		// plus and minus its variation, with a red dot at the centre. yIncrementValue must not be
		// zero because it is a modulo divisor in the axis loop.
		if (boxPlotPoints == null) {
			boxPlotPoints = new Vector(0);
		}
		
		for (int i = 0; i < boxPlotPoints.size(); i++) {
			if (!(boxPlotPoints.elementAt(i) instanceof BoxPlotPoint)) {
				throw new IllegalArgumentException("PointPlotter.getBoxChart: boxPlotPoints must contain boxPlotPoint objects.");
			}
		}
		
		if (yAxisDescription == null) {
			yAxisDescription = "";
		}
		
		if (xAxisDescription == null) {
			xAxisDescription = "";
		}
		
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g2 = image.createGraphics();
		FontMetrics fm = g2.getFontMetrics();
		
		if (applyAntiAliasing) {
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		}

		//Subtract 1 since we will use the rectangle as a bounding rectangle.
		Rectangle boundingRect = new Rectangle(0,0,width - 1, height - 1);
		double bottomOfBoundingRect = boundingRect.getY() + boundingRect.getHeight();
		
		g2.setColor(Color.white);
		g2.fill(boundingRect);
		g2.setColor(Color.black);
		g2.draw(boundingRect);
		
		// A fixed 29-pixel strip on the left is kept for the rotated y-axis description, even when
		// the description is empty.
		int spaceForYAxisDescription = 29;
		
		// The plot area starts 1/13 of the width plus that strip from the left and 1/20 of the
		// height from the top, and takes 90% of the width less the strip and 85% of the height.
		// Example: a 500x400 image gives x 67, y 20, width 420 and height 339, so
		// bottomOfGraphingArea is 359.
		Rectangle innerRectangle = new Rectangle((int) Math.round(boundingRect.getX() + (boundingRect.getWidth() / 13.0) + spaceForYAxisDescription), (int) Math.round(boundingRect.getY() + (boundingRect.getHeight() / 20.0)), (int) Math.round(boundingRect.getWidth() * 0.9 - spaceForYAxisDescription), (int) Math.round(boundingRect.getHeight() * 0.85));
		g2.draw(innerRectangle);

		
		// graphScaleMin maps to this bottom edge and graphScaleMax to the top edge of
		// innerRectangle. With the 339-pixel example and a scale of 0 to 100, each scale unit is
		// 3.39 pixels.
		double bottomOfGraphingArea = innerRectangle.getY() + innerRectangle.getHeight();
		
		//Pixels per scale unit.
		double graphicalIncrementValue = innerRectangle.getHeight() / (graphScaleMax - graphScaleMin);
		
		int MINIMUM_NUM = 5;
		// At least five columns are laid out, so a short list still leaves empty numbered slots;
		// with more points there is one column per point. Example: 3 points on a 420-pixel plot
		// give 5 columns of 84 pixels.
		int num = boxPlotPoints.size() > MINIMUM_NUM ? boxPlotPoints.size() : MINIMUM_NUM;
		Rectangle plotXRectangles[] = new Rectangle[num];

		int rectangleWidth = (int) Math.round(innerRectangle.getWidth() / num);
		
		// The columns are contiguous, and each starts at the previous column's right edge.
		for (int i = 0; i < num; i++) {
			if (i == 0) {
				plotXRectangles[i] = new Rectangle((new Double(innerRectangle.getX()).intValue()), (new Double(innerRectangle.getY()).intValue()), rectangleWidth, (new Double(innerRectangle.getHeight()).intValue()));
			} else {
				plotXRectangles[i] = new Rectangle(new Double(plotXRectangles[i-1].getMaxX()).intValue(), (new Double(innerRectangle.getY()).intValue()), rectangleWidth, (new Double(innerRectangle.getHeight()).intValue()));
			}
		}
		
		
		
		Font originalFont = g2.getFont();
		g2.setFont(Font.decode("Arial-BOLD-15"));
		
		//Print a vertical y-axis description.
		Graphics2D tmpG2 = (Graphics2D) g2.create();
		// The copy is moved to the middle of the left strip and down by half the text width from
		// the vertical centre, then turned a quarter turn counter-clockwise, so the text reads
		// bottom to top, centred vertically. It inherits the 15-point bold font because it is
		// created after setFont, but the width is measured with fm, which holds the initial font's
		// metrics.
		tmpG2.translate(boundingRect.getX() + Math.round(spaceForYAxisDescription / 2.0), boundingRect.getY() + Math.round(boundingRect.getHeight() / 2)  + Math.round(fm.stringWidth(yAxisDescription) / 2.0)  );
		tmpG2.rotate(-Math.PI / 2);
		// After the rotation, the local y offset moves the baseline right to the strip's right
		// edge, and the glyphs extend left into the strip.
		tmpG2.drawString(yAxisDescription, 0.0f, Math.round(spaceForYAxisDescription / 2.0));
		
		//Drawing the xAxisDescription.
		g2.drawString(xAxisDescription, Math.round(boundingRect.getX() + (boundingRect.getWidth() / 2) - fm.stringWidth(xAxisDescription)/2), Math.round(bottomOfBoundingRect - (bottomOfBoundingRect - bottomOfGraphingArea)/2)  + fm.getHeight());
		
		//Reset the font.
		g2.setFont(originalFont);
		
		//Draw the y-axis (grading scale).
		for (int i = graphScaleMin; i <= graphScaleMax; i++) {
			// Ticks and labels appear only at multiples of yIncrementValue, not at steps from
			// graphScaleMin. For example, a range of 5 to 95 with an increment of 10 labels 10,
			// 20, up to 90.
			if (i % yIncrementValue == 0) {
				double iAdjusted = adjustValue(i, graphScaleMin, graphScaleMax, bottomOfGraphingArea, graphicalIncrementValue);

				g2.drawString(Integer.toString(i), Math.round( innerRectangle.getX() - fm.stringWidth(Integer.toString(i)) - 10), Math.round(iAdjusted) + fm.getDescent() + 1 );
				g2.draw(new Line2D.Double(innerRectangle.getX() - 3, iAdjusted, innerRectangle.getX(), iAdjusted));
				
				//Draw the horizontal light gray lines.
				if (i != graphScaleMin && i != graphScaleMax) {
					// The minimum and maximum map onto the bottom and top edges of the plot, so
					// only the interior ticks get a light grey grid line.
					g2.setColor(Color.LIGHT_GRAY);
					g2.draw(new Line2D.Double(innerRectangle.getX() + 1, iAdjusted, innerRectangle.getMaxX() - 1, iAdjusted));
					g2.setColor(Color.BLACK);
				}
			}
		}

		
		for (int i = 0; i < plotXRectangles.length; i++) {
			//Draw the vertical light gray lines.
			g2.setColor(Color.LIGHT_GRAY);
			// Every column, used or not, gets a grey centre line, a 3-pixel tick below the plot
			// and its 1-based number 20 pixels below the plot.
			g2.draw(new Line2D.Double(plotXRectangles[i].getCenterX(), plotXRectangles[i].getY() + 1, plotXRectangles[i].getCenterX(), plotXRectangles[i].getMaxY() - 1));
			g2.setColor(Color.BLACK);
	
			g2.draw(new Line2D.Double(plotXRectangles[i].getCenterX(), plotXRectangles[i].getMaxY(), plotXRectangles[i].getCenterX(), plotXRectangles[i].getMaxY() + 3));
			g2.drawString(Integer.toString(i + 1), Math.round(plotXRectangles[i].getCenterX() - fm.stringWidth(Integer.toString(i + 1)) / 2.0), Math.round(plotXRectangles[i].getMaxY() + 20));
		}
		
		// The bar and the dot are both 13 pixels wide; the dot is drawn 1 pixel left of the bar's
		// position.
		double BOX_WIDTH = 13;
		
		for (int i = 0; i < boxPlotPoints.size(); i++) {
			BoxPlotPoint currentBoxPlotPoint = (BoxPlotPoint) boxPlotPoints.elementAt(i);
			double point = currentBoxPlotPoint.getCenterValue();
			double adjustedPoint = adjustValue(point, graphScaleMin, graphScaleMax, bottomOfGraphingArea, graphicalIncrementValue);
			int variation = currentBoxPlotPoint.getVariation();
			
			// A centre equal to BoxPlotPoint.DO_NOT_PLOT leaves the column empty. adjustValue
			// clamps both ends, so a band reaching past the scale is cut at the plot edge.
			// Example: on 0 to 100, a centre of 95 with a variation of 10 runs from the top edge
			// down to 85. rectangleTop is the higher value and so has the smaller y.
			if (point != BoxPlotPoint.DO_NOT_PLOT) {
				double rectangleTop = adjustValue(point + variation, graphScaleMin, graphScaleMax, bottomOfGraphingArea, graphicalIncrementValue);
				double rectangleBottom = adjustValue(point - variation, graphScaleMin, graphScaleMax, bottomOfGraphingArea, graphicalIncrementValue);
				
				g2.setColor(Color.blue);
				g2.fill(new Rectangle2D.Double(plotXRectangles[i].getCenterX() - (BOX_WIDTH / 2), rectangleTop, BOX_WIDTH, rectangleBottom - rectangleTop));
				
				g2.setColor(Color.red);
				g2.fillOval((int) Math.round(plotXRectangles[i].getCenterX() - (BOX_WIDTH / 2) - 1), (int) Math.round(adjustedPoint - (BOX_WIDTH / 2)), (int) Math.round(BOX_WIDTH), (int) Math.round(BOX_WIDTH));
				g2.setColor(Color.black);
				g2.drawOval((int) Math.round(plotXRectangles[i].getCenterX() - (BOX_WIDTH / 2) - 1), (int) Math.round(adjustedPoint - (BOX_WIDTH / 2)), (int) Math.round(BOX_WIDTH), (int) Math.round(BOX_WIDTH));
			}
		}
		
		g2.setColor(Color.BLACK);
		g2.dispose();
		System.gc();
		
		return image;
		
	}
	
	
	/**
	 * Calls getChart with connection markers, series lines and horizontal grid lines off, tags and
	 * vertical lines on, 10-pixel plot points, every x label shown and no title.
	 */
	public static BufferedImage getChartMinimal(ConnectionPointsContainer connectionPointsContainer, Vector plotPointsCollection, 
			int graphScaleMin, int graphScaleMax,
			int width, int height, boolean applyAntiAliasing, String description, boolean useOvalTag, int yIncrementValue, String xAxisOptionalDescription, String yAxisOptionalDescription) {
		
		return getChart(connectionPointsContainer, plotPointsCollection, graphScaleMin, graphScaleMax, width, height, applyAntiAliasing, description, useOvalTag, yIncrementValue, xAxisOptionalDescription, yAxisOptionalDescription, false, true, false, true, false, 10, NO_SKIP, null);
	}
	
	/**
	 * Create a line-chart. 
	 * yIncrementValue must be greater than or equal to 10.
	 * connectionPoints cannot be null (but they can be empty.)
	 * graphScaleMin and graphScaleMax must be greater than or equal to 0.
	 * graphScaleMin must be less than or equal to graphScaleMax.
	 * description cannot be null: If you do not want a description, pass an empty string ("") and a key is drawn instead.
	 * width and height must be greater than or equal to 0.
	 * 
	 * xAxisSkipNum is the spacing between displayed x-axis labels. This number should be bigger than or equal to 1.
	 * If you don't want to skip anything, NO_SKIP should be passed to xAxisSkipNum.
	 * EXAMPLE: If you have 30 x-axis labels and pass a value of 5, only every fifth x-axis label will be displayed but the
	 * last label will still be displayed.
	 */
	public static BufferedImage getChart(ConnectionPointsContainer connectionPointsContainer, Vector plotPointsCollection, 
			int graphScaleMin, int graphScaleMax,
			int width, int height, boolean applyAntiAliasing, String description, boolean useOvalTag, int yIncrementValue, String xAxisOptionalDescription, 
			String yAxisOptionalDescription, boolean showConnectionPointMarkers, boolean showTags, boolean showPlotPointLines, 
			boolean showVerticalLines, boolean showHorizontalLines, int plotPointSize, int xAxisSkipNum, String chartTitle) {
		
		
		//Sanity tests.
		if (connectionPointsContainer == null || plotPointsCollection == null)
			throw new NullPointerException("PointPlotter.getChart: connectionPointsContainer and plotPoints cannot be null");
		
		// Draws in this order: background and plot frame, optional axis descriptions and title,
		// then the description or the key, the column layout, the shaded low-to-high band with its
		// mean line, the x labels, the y scale, the connection markers, the series lines, and
		// finally the point shapes and tags, so later layers cover earlier ones. Column rectangles
		// are written onto the caller's ConnectionPoint objects with setRectangle and stay there
		// after the call.
		Vector connectionPoints = connectionPointsContainer.getConnectionPoints();
		
		if (connectionPoints == null) {
			throw new NullPointerException("PointPlotter.getChart: connectionPoints cannot be null.");
		}
		
		if (graphScaleMin < 0 || graphScaleMax < 0 || graphScaleMin > graphScaleMax) {
			throw new IllegalArgumentException("PointPlotter.getChart: graph scale min and max must be greater than or equal to 0. min <= max.");
		}
		
		if (description == null) {
			throw new IllegalArgumentException("PointPlotter.getChart: description cannot be null");
		}
		
		if (width < 0 || height < 0) {
			throw new IllegalArgumentException("PointPlotter.getChart: width and height must be greater than 0");
		}
		
		//Determine if we need a y-axis description and an x-axis description.
		int MIN_Y_AXIS_DESCRIPTION_AMOUNT = 20;
		int MIN_X_AXIS_DESCRIPTION_AMOUNT = 30;
		
		// A 20-pixel left strip and a 30-pixel bottom strip are reserved only when the matching
		// description has non-blank text; otherwise the plot area grows into that space.
		if (yAxisOptionalDescription != null && yAxisOptionalDescription.trim().length() > 0) {
			MIN_Y_AXIS_DESCRIPTION_AMOUNT = 20;
		} else {
			MIN_Y_AXIS_DESCRIPTION_AMOUNT = 0;
		}
		
		if (xAxisOptionalDescription != null && xAxisOptionalDescription.trim().length() > 0) {
			MIN_X_AXIS_DESCRIPTION_AMOUNT = 30;
		} else {
			MIN_X_AXIS_DESCRIPTION_AMOUNT = 0;
		}
		
		
		// This check also keeps the modulo in the y-axis loop from dividing by zero.
		if (yIncrementValue < 10) {
			throw new IllegalArgumentException("PointPlotter.getChart: yIncrementValue must greater or equal to 10.");
		}
		
		// Every pair is compared in both orders, trimmed and ignoring case, so labels such as "A"
		// and " a " count as duplicates. This uniqueness lets findConnectionPoint take the first
		// match. A null label throws NullPointerException here.
		for (int i = 0; i < connectionPoints.size(); i++) {
			for (int j = 0; j < connectionPoints.size(); j++) {
				if (i != j) {
					if (((ConnectionPoint) connectionPoints.elementAt(i)).getPointLabel().trim().equalsIgnoreCase(((ConnectionPoint) connectionPoints.elementAt(j)).getPointLabel().trim())) {
						throw new IllegalArgumentException("PointPlotter.getChart: At least one of the connection points has a duplicate x-axis value");
					}
				}
			}
		}
		
		//Declare some constants.
		int CONNECTION_POINT_LINE_THICKNESS = 7;
		// Marker diamonds are 15 pixels across, and the mean line between points widens to 7
		// pixels only when markers are shown.
		int CONNECTION_POINT_MARKER_SIZE = 15;
		Color CONNECTION_MARKER_COLOR = new Color(0, 255, 64);
		// The first series is drawn red and every later series blue, in the key as well as on the
		// plot.
		Color PLOT_POINT_COLOR_1 = Color.RED;
		Color PLOT_POINT_COLOR_2 = Color.BLUE;
		Font tagFont = Font.decode("Arial-PLAIN-14");
		Font textFont = Font.decode("Arial-PLAIN-15");
		Font titleFont = Font.decode("Arial-BOLD-17");
		
		//Start building the chart.
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g2 = image.createGraphics();
		FontMetrics fm = g2.getFontMetrics();
		
		if (applyAntiAliasing) {
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		}

		//Subtract 1 since we will use the rectangle as a bounding rectangle.
		Rectangle boundingRect = new Rectangle(0,0,width - 1, height - 1);
		double bottomOfBoundingRect = boundingRect.getY() + boundingRect.getHeight();
		
		g2.setColor(new Color(218, 218, 218));
		g2.fill(boundingRect);
		g2.setColor(Color.black);
		g2.draw(boundingRect);
		
		// Uses the same proportions as the box chart, less the optional description strips: the
		// left strip moves the plot right and narrows it, and the bottom strip shortens it.
		// Example: 600x400 with both descriptions gives x 66, y 20, width 519 and height 309, so
		// the bottom is at 329.
		Rectangle innerRectangle = new Rectangle((int) Math.round(boundingRect.getX() + (boundingRect.getWidth() / 13.0) + MIN_Y_AXIS_DESCRIPTION_AMOUNT), (int) Math.round(boundingRect.getY() + (boundingRect.getHeight() / 20.0)), (int) Math.round(boundingRect.getWidth() * 0.9 - MIN_Y_AXIS_DESCRIPTION_AMOUNT), (int) Math.round(boundingRect.getHeight() * 0.85 - MIN_X_AXIS_DESCRIPTION_AMOUNT));
		g2.setColor(Color.WHITE);
		g2.fill(innerRectangle);
		g2.setColor(Color.BLACK);
		g2.draw(innerRectangle);
		
		//Print a vertical y-axis description.
		if (yAxisOptionalDescription != null && yAxisOptionalDescription.trim().length() > 0) {
			yAxisOptionalDescription = yAxisOptionalDescription.trim();
			
			Graphics2D tmpG2 = (Graphics2D) g2.create();
			
			tmpG2.setFont(titleFont);
			// As in the box chart, the copy is moved into the left strip and down by half the text
			// width, then rotated so the text reads upward. The baseline sits 20 pixels along the
			// rotated y axis, which puts it at about x 30 on screen; the width is measured with
			// fm, not with titleFont.
			tmpG2.translate(boundingRect.getX() + Math.round(MIN_Y_AXIS_DESCRIPTION_AMOUNT / 2.0), boundingRect.getY() + Math.round(boundingRect.getHeight() / 2)  + Math.round(fm.stringWidth(yAxisOptionalDescription) / 2.0)  );
			tmpG2.rotate(-Math.PI / 2);
			tmpG2.drawString(yAxisOptionalDescription, 0, Math.round(MIN_Y_AXIS_DESCRIPTION_AMOUNT));
		}
		
		
		// The scale is converted to pixels as in the box chart. Example: a 309-pixel plot with a 0
		// to 100 scale gives 3.09 pixels per unit, so a value of 50 maps to 329 - 154.5 = 174.5.
		double bottomOfGraphingArea = innerRectangle.getY() + innerRectangle.getHeight();
		
		//Pixels per scale unit.
		double graphicalIncrementValue = innerRectangle.getHeight() / (graphScaleMax - graphScaleMin);
		
		
		// This finds the width in pixels of the widest x label, measured with fm. The scan stops
		// as soon as any label passes 30 pixels, because only that threshold is used below.
		int MAXIMUM_ALLOWED_LENGTH = 30;
		int maximumLength = 0;
		
		//Figure out the maximum length of the connection points labels.
		for (int i = 0; i < connectionPoints.size(); i++) {
			String label = ((ConnectionPoint) connectionPoints.elementAt(i)).getPointLabel();
			
			if (label != null) {
				
				int tmpSize = fm.stringWidth(label);
				
				if (tmpSize > maximumLength) {
					maximumLength = tmpSize;
				}
			}
			
			if (maximumLength > MAXIMUM_ALLOWED_LENGTH) {
				break;
			}
		}
		
		//Draw the x-axis description if available.
		g2.setFont(titleFont);
		
		// This divisor places the description within the bottom gap between the plot and the image
		// edge, and each extra line of text below the plot raises it by one, which moves the
		// description closer to the bottom. Example: a gap of 90 puts it 45, 30 or 22.5 pixels
		// above the bottom, plus one font height, for a divisor of 2, 3 or 4.
		int descriptionModifier = 2;
		
		//Drawing the xAxisOptionalDescription.
		if (xAxisOptionalDescription != null && xAxisOptionalDescription.trim().length() > 0) {
			xAxisOptionalDescription = xAxisOptionalDescription.trim();
			// The x-axis description goes at the middle of the bottom gap plus one font height.
			// When the gap is 110 pixels or more, it moves up by a tenth of the gap; for example,
			// a gap of 120 moves it up 12 pixels.
			long yPosition = Math.round(bottomOfBoundingRect - (bottomOfBoundingRect - bottomOfGraphingArea)/descriptionModifier)  + fm.getHeight();
			
			if (bottomOfBoundingRect - bottomOfGraphingArea >= 110) {
				yPosition = Math.round(yPosition - ((bottomOfBoundingRect - bottomOfGraphingArea) * 0.10));
			}
			
			g2.drawString(xAxisOptionalDescription, Math.round(boundingRect.getX() + (boundingRect.getWidth() / 2) - fm.stringWidth(xAxisOptionalDescription)/2), yPosition);
			
			descriptionModifier++;
		}
		
		
		//Draw a chart title if available.
		if (chartTitle != null && chartTitle.trim().length() > 0) {
			chartTitle = chartTitle.trim();
			
			long xPosition = Math.round(boundingRect.getX() + (boundingRect.getWidth() / 2) - fm.stringWidth(chartTitle)/2);
			// This centres the title in the top margin: with the bounding rectangle at y 0, the
			// baseline is half of innerRectangle's y plus half a font height. Example:
			// innerRectangle y 20 and a font height of 16 give 10 + 8 = 18.
			long yPosition = Math.round(boundingRect.getY() - (boundingRect.getY() - innerRectangle.getY()) / 2.0 + fm.getHeight() / 2.0);
			
			g2.drawString(chartTitle, xPosition, yPosition);
		}
		
		//Long x-axis labels need more room below the chart.
		if (maximumLength > MAXIMUM_ALLOWED_LENGTH) {
			descriptionModifier++;
		}

		//If we have a description to print.
		g2.setFont(textFont);
		// A non-blank description is centred below the plot in place of the key, and a blank one
		// draws the key in the bottom-left corner instead.
		if (description.trim().length() > 0) {
			g2.drawString(description, Math.round(boundingRect.getX() + (boundingRect.getWidth() / 2) - fm.stringWidth(description)/2), Math.round(bottomOfBoundingRect - (bottomOfBoundingRect - bottomOfGraphingArea)/descriptionModifier) + fm.getHeight());
		} 
		
		//If we do not have a description to print, we'll draw the key.
		else {
			// From here on this branch measures textFont; after a non-blank description, fm still
			// holds the initial font's metrics.
			fm = g2.getFontMetrics();
			
			int xBuffer = 8;
			int yBuffer = 5;
			
			long keyXPosition = -1;
			// The key sits one text line up from the image bottom, and keyXPosition moves left to
			// right as each marker and label is drawn.
			long keyYPosition = Math.round(bottomOfBoundingRect - (fm.getHeight() * 1)) ;
			long yTextAdjustment = Math.round(plotPointSize / 4.0);
			
			// The key box width is the sum of the marker sizes and label widths added up here. The
			// drawing below must advance keyXPosition by the same amounts, or the text will
			// overrun the box.
			int shapeTotalSize = 0;
			int textTotalSize = 0;
			String hyphen = " - ";
			boolean includeConnectionPointsKey = false;
			boolean includePlotPointsKey = true;
			
			// The connection-points entry appears only when markers are shown and the container
			// has a non-empty key label.
			if (showConnectionPointMarkers && connectionPointsContainer.getConnectionPointsKeyLabel() != null && connectionPointsContainer.getConnectionPointsKeyLabel().length() > 0) {
				includeConnectionPointsKey = true;
				shapeTotalSize += CONNECTION_POINT_MARKER_SIZE;
				textTotalSize += fm.stringWidth(connectionPointsContainer.getConnectionPointsKeyLabel() + hyphen);
			}
			
			for (int i = 0; i < plotPointsCollection.size(); i++) {
				PlotPointsContainer currentPlotPointContainer = (PlotPointsContainer) plotPointsCollection.elementAt(i);
				
				// One series without a key label drops the whole series part of the key, not just
				// that one series.
				if (currentPlotPointContainer.getPlotPointsKeyLabel() == null || currentPlotPointContainer.getPlotPointsKeyLabel().length() <= 0) {
					includePlotPointsKey = false;
					break;
				}
				
				shapeTotalSize += plotPointSize;
				textTotalSize += fm.stringWidth(", " + currentPlotPointContainer.getPlotPointsKeyLabel() + hyphen);
			}
			
			// Without series entries, the width is recomputed as one marker plus the connection
			// label, which replaces any series widths summed above.
			if (!includePlotPointsKey) {
				shapeTotalSize = CONNECTION_POINT_MARKER_SIZE;
				textTotalSize = fm.stringWidth(connectionPointsContainer.getConnectionPointsKeyLabel() + hyphen);
			}
			
			keyXPosition = Math.round(boundingRect.getX() + 5 + xBuffer);
			
			// The box reaches xBuffer to the left of the first marker, and yBuffer above and below
			// one text line centred on keyYPosition.
			Rectangle keyRect = new Rectangle((int) keyXPosition - xBuffer, (int) keyYPosition - (fm.getHeight() / 2) - yBuffer, shapeTotalSize + textTotalSize + xBuffer * 2, fm.getHeight() + yBuffer * 2);
			
			//Fill the key rect with white and outline it.
			g2.setColor(Color.WHITE);
			g2.fill(keyRect);
			g2.setColor(Color.BLACK);
			g2.draw(keyRect);
			
			//Draw the key title rectangle above the keyRect.
			Rectangle keyTitleRect = new Rectangle((int) Math.round(keyRect.getX() + xBuffer / 2), (int) Math.round(keyRect.getY() - yBuffer/2.0 - fm.getHeight()), (xBuffer * 2 + fm.stringWidth("Key")), (int) Math.round(yBuffer* 2 / 2.0 + fm.getHeight()));

			//Fill the key title rect with a light gray color and then outline it.
			g2.setColor(new Color(175,175,175));
			// A grey tab labelled Key sits on top of the box. It is inset by half of xBuffer and
			// is as wide as the word plus two buffers.
			g2.fill(keyTitleRect);
			g2.setColor(Color.BLACK);
			g2.draw(keyTitleRect);
			
			//Draw the key title label.
			g2.drawString("Key", (int) Math.round(keyTitleRect.getCenterX() - fm.stringWidth("Key") / 2.00), (int) Math.round(keyTitleRect.getCenterY() + (fm.getHeight() / 2.00) - (yBuffer / 2.0)));
			
			//Draw the continuous line connection points legend if they want it.
			if (includeConnectionPointsKey) {
				// The marker centre is half a marker to the right of the current position, and the
				// text starts at the marker's right edge; each series marker below uses the same
				// half steps.
				keyXPosition = Math.round(keyXPosition + (CONNECTION_POINT_MARKER_SIZE / 2.0));
				Polygon diamond = getDiamond(CONNECTION_POINT_MARKER_SIZE, (int) keyXPosition, (int) keyYPosition);
				
				g2.setColor(CONNECTION_MARKER_COLOR);
				g2.fill(diamond);
				g2.setColor(Color.BLACK);
				g2.draw(diamond);
				
				keyXPosition = Math.round(keyXPosition + (CONNECTION_POINT_MARKER_SIZE / 2.0));
				g2.drawString(hyphen + connectionPointsContainer.getConnectionPointsKeyLabel(), keyXPosition, keyYPosition + yTextAdjustment);
				keyXPosition += fm.stringWidth(hyphen + connectionPointsContainer.getConnectionPointsKeyLabel());
			}
			
			//We print the plot points if everything is ok.
			if (includePlotPointsKey) {
				
				//Loop through the plot points and add their legend titles.
				for (int i = 0; i < plotPointsCollection.size(); i++) {
					PlotPointsContainer currentPlotPointContainer = (PlotPointsContainer) plotPointsCollection.elementAt(i); 
					
					// The shape choice matches the plotted points: a single series uses index 2 (a
					// square); otherwise index i gives a circle, then a triangle, then squares.
					int shapeIndex = i;
					
					if (plotPointsCollection.size() == 1) {
						shapeIndex = 2;
					}
					
					// Each series entry, including the first, starts with a comma, which matches
					// the ", " counted in its width above.
					g2.drawString(", ", keyXPosition, keyYPosition + yTextAdjustment);
					keyXPosition += fm.stringWidth(", ");
					
					keyXPosition = Math.round(keyXPosition + (plotPointSize / 2.0));
					
					Shape chartShape = PointPlotter.getChartShape(shapeIndex, plotPointSize, (int) keyXPosition, (int) keyYPosition);
					
					if (i == 0) {
						g2.setColor(PLOT_POINT_COLOR_1);
					} else {
						g2.setColor(PLOT_POINT_COLOR_2);
					}
					
					g2.fill(chartShape);
					g2.setColor(Color.BLACK);
					g2.draw(chartShape);
					
					keyXPosition = Math.round(keyXPosition + (plotPointSize/2.0));
					
					
					g2.drawString(hyphen + currentPlotPointContainer.getPlotPointsKeyLabel(), (int) keyXPosition, keyYPosition + yTextAdjustment);
					keyXPosition += fm.stringWidth(hyphen + currentPlotPointContainer.getPlotPointsKeyLabel());
				}
			}
		}
		
		//Give every connection point its column rectangle.
		int rectangleWidth = (int) Math.round(innerRectangle.getWidth() / connectionPoints.size());
		
		// rectangleWidth is rounded, so n columns may add up to more or less than the plot width.
		// difference is that surplus (positive) or shortfall (negative), and the last |difference|
		// columns are made 1 pixel narrower or wider. Example: a width of 433 and 6 points give 72
		// each, difference -1 and a change point of 5, so column 6 becomes 73 and the total is
		// 433.
		int difference = (int) Math.round(connectionPoints.size() * rectangleWidth - innerRectangle.getWidth());
		int differenceChangePoint = connectionPoints.size() - Math.abs(difference);
		
		//Need to adjust the rectangle width because there are sometimes rounding errors.
		for (int i = 0; i < connectionPoints.size(); i++) {
			int size = rectangleWidth;
			
			if (i + 1 > differenceChangePoint) {
				if (difference > 0)
					size--;
				else if (difference < 0)
					size++;
			}
			
			// This keeps every column at least 1 pixel wide when there are more points than
			// pixels.
			if (size <= 0) {
				size = 1;
			}
			
			// Each column starts at the previous column's right edge, read back from the rectangle
			// just stored, so this loop must run in index order.
			double xPosition = innerRectangle.getX();
			
			if (i > 0) {
				xPosition = ((ConnectionPoint) connectionPoints.elementAt(i-1)).getRectangle().getMaxX();
			}
			
			((ConnectionPoint) connectionPoints.elementAt(i)).setRectangle(new Rectangle((int) Math.round(xPosition), (int) Math.round(innerRectangle.getY()), size, (int) Math.round(innerRectangle.getHeight())));
		}
		
		
		// previousPlotLabeMaxXPosition holds the right edge in screen x of the last labelled
		// column, or NO_HISTORY before any label.
		int NO_HISTORY = -1;
		int previousPlotLabeMaxXPosition = -1;
		int LABEL_ADJUSTMENT = 0; //Adjust this to adjust the label location. Do not set it too high (or it will keep your label from translating).
		
		//Shade the band between the low and high values and draw the mean line between neighbouring connection points.
		for (int i = 0; i < connectionPoints.size(); i++) {
			//Draw a line.
			if (i > 0) {
				// Each pair of neighbouring points is joined by a cyan band at 50% opacity between
				// their low and high values, black lines along the low and high edges, and a line
				// between their means.
				ConnectionPoint connectionPoint1 = (ConnectionPoint) connectionPoints.elementAt(i-1);
				ConnectionPoint connectionPoint2 = (ConnectionPoint) connectionPoints.elementAt(i);
				double point1Series1 = adjustValue(connectionPoint1.getLowValue(), graphScaleMin, graphScaleMax, bottomOfGraphingArea, graphicalIncrementValue);
				double point1Series2 = adjustValue(connectionPoint1.getHighValue(), graphScaleMin, graphScaleMax, bottomOfGraphingArea, graphicalIncrementValue);
				double point2Series1 = adjustValue(connectionPoint2.getLowValue(), graphScaleMin, graphScaleMax, bottomOfGraphingArea, graphicalIncrementValue);
				double point2Series2 = adjustValue(connectionPoint2.getHighValue(), graphScaleMin, graphScaleMax, bottomOfGraphingArea, graphicalIncrementValue);
				
				double medianPoint1 = adjustValue(connectionPoint1.getMean(), graphScaleMin, graphScaleMax, bottomOfGraphingArea, graphicalIncrementValue);
				double medianPoint2 = adjustValue(connectionPoint2.getMean(), graphScaleMin, graphScaleMax, bottomOfGraphingArea, graphicalIncrementValue);
				
				Color tmpColor = new Color(0,255,255);
				
				g2.setColor(tmpColor);
				// The alpha composite is reset right after the fill, so the lines and everything
				// drawn after them are opaque.
				g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
				Polygon area = new Polygon();
				
				Rectangle connectionPoint1Rect = connectionPoint1.getRectangle();
				Rectangle connectionPoint2Rect = connectionPoint2.getRectangle();
				
				area.addPoint((int) Math.round(connectionPoint1Rect.getCenterX()), (int) Math.round(point1Series1));
				area.addPoint((int) Math.round(connectionPoint2Rect.getCenterX()), (int) Math.round(point2Series1));
				area.addPoint((int) Math.round(connectionPoint2Rect.getCenterX()), (int) Math.round(point2Series2));
				area.addPoint((int) Math.round(connectionPoint1Rect.getCenterX()), (int) Math.round(point1Series2));
				g2.fillPolygon(area);
				g2.setColor(Color.BLACK);
				g2.setComposite(AlphaComposite.SrcOver);
				
				g2.draw(new Line2D.Double(connectionPoint1Rect.getCenterX(), point1Series1, connectionPoint2Rect.getCenterX(), point2Series1));
				g2.draw(new Line2D.Double(connectionPoint1Rect.getCenterX(), point1Series2, connectionPoint2Rect.getCenterX(), point2Series2));
				
				Stroke originalStroke = g2.getStroke();
				
				// The 7-pixel mean line is used only when markers are on; otherwise the mean line
				// is drawn with the current stroke.
				if (showConnectionPointMarkers)
					g2.setStroke(new BasicStroke(CONNECTION_POINT_LINE_THICKNESS));
				
				g2.draw(new Line2D.Double(connectionPoint1Rect.getCenterX(), medianPoint1, connectionPoint2Rect.getCenterX(), medianPoint2));
				
				g2.setStroke(originalStroke);
			}
			
			
			//Get the rectangle.
			Rectangle currentRect = ((ConnectionPoint) connectionPoints.elementAt(i)).getRectangle();
			
			//Draw a straight vertical line.
			if (showVerticalLines) {
				g2.draw(new Line2D.Double(currentRect.getCenterX(), currentRect.getY(), currentRect.getCenterX(), currentRect.getY() + currentRect.getHeight()));
			}
			
			// Every column gets a 3-pixel tick below the plot, whether or not its label is drawn.
			g2.draw(new Line2D.Double(currentRect.getCenterX() , currentRect.getY() + currentRect.getHeight(), currentRect.getCenterX(), currentRect.getY() + currentRect.getHeight() + 3));
			
			// The label is drawn in a copy moved to the column's bottom centre and turned a
			// quarter turn clockwise. It reads downward from the axis, starting 5 pixels below it,
			// in textFont, the font g2 holds at this point.
			Graphics2D tmpG2 = (Graphics2D) g2.create();
			tmpG2.translate(currentRect.getCenterX(), currentRect.getY() + currentRect.getHeight());
			tmpG2.rotate(Math.PI/2);

			String label = ((ConnectionPoint) connectionPoints.elementAt(i)).getPointLabel();
			
			boolean plotLabel = true;
			
			//We have a legitimate xAxisSkipNum value. Do we want to add the xAxis title for this point?
			//We will add the label IF it is at a skip interval OR if it is the last point.
			if (xAxisSkipNum != NO_SKIP) {
				// Labels show at indexes 0, k, 2k and so on, and always at the last point;
				// xAxisSkipNum must be NO_SKIP or positive, because zero would divide by zero
				// here. Example: 12 points with xAxisSkipNum 5 label points 0, 5, 10 and 11.
				if (!((i + 1 == connectionPoints.size()) || (i % xAxisSkipNum == 0))) {
					plotLabel = false;
				}
			}
			
			if (plotLabel) {
				boolean okToPlot = true;
				FontMetrics tmpFM = tmpG2.getFontMetrics();
				
				//Do not allow any wording to display on top of each other. We want to make sure the LAST label's position doesn't write over the previous label's position.
				if (previousPlotLabeMaxXPosition != NO_HISTORY && i == connectionPoints.size() - 1) {
					// Only the last label is checked. A rotated label spans on screen from about
					// the centre minus the descent to the centre plus the ascent, and if its left
					// edge falls before the right edge recorded for the previous labelled column,
					// the last label is dropped.
					if ( currentRect.getCenterX() - fm.getDescent() < previousPlotLabeMaxXPosition) {
						okToPlot = false;
					}
				}

				if (okToPlot)
					tmpG2.drawString(label, LABEL_ADJUSTMENT + 5 , tmpFM.getDescent());

				// This is recorded for every labelled column, so the last label is compared with
				// the nearest labelled column before it.
				previousPlotLabeMaxXPosition = (int) Math.round(currentRect.getCenterX() - fm.getDescent() + fm.getAscent() - LABEL_ADJUSTMENT);
			}
		} 
		
		//Draw the y-axis (grading scale).
		for (int i = graphScaleMin; i <= graphScaleMax; i++) {

			// Labels use the same rule as the box chart, multiples of yIncrementValue. Grid lines,
			// when on, are black and span the full plot width, including at the top and bottom
			// edges.
			if (i % yIncrementValue == 0) {
				double iAdjusted = adjustValue(i, graphScaleMin, graphScaleMax, bottomOfGraphingArea, graphicalIncrementValue);

				g2.drawString(Integer.toString(i), Math.round( innerRectangle.getX() - fm.stringWidth(Integer.toString(i)) - 10), Math.round(iAdjusted) + fm.getDescent() + 1 );
				g2.draw(new Line2D.Double(innerRectangle.getX() - 3, iAdjusted, innerRectangle.getX(), iAdjusted));
				
				//Draw the horizontal grid lines.
				if (showHorizontalLines) {
					g2.draw(new Line2D.Double(innerRectangle.getX(), iAdjusted, (int) Math.round(innerRectangle.getMaxX()), iAdjusted));
				}
			}
		}
		
		
		//Draw the connection points last. They need to always appear on top of the lines.
		if (showConnectionPointMarkers) {
			// Markers sit on the mean value at each column centre and follow the same skip rule as
			// the x labels.
			for (int i = 0; i < connectionPoints.size(); i++) {
				ConnectionPoint currentPoint = ((ConnectionPoint) connectionPoints.elementAt(i));
				
				int markerPoint = (int) Math.round(adjustValue(currentPoint.getMean(), graphScaleMin, graphScaleMax, bottomOfGraphingArea, graphicalIncrementValue));
				Polygon diamond = getDiamond(CONNECTION_POINT_MARKER_SIZE, (int) Math.round(currentPoint.getRectangle().getCenterX()), Math.round(markerPoint));
				
				boolean plotPoint = true;
				
				//We have a legitimate xAxisSkipNum value. Do we want to draw the marker for this point?
				//We will draw the marker IF it is at a skip interval OR if it is the last point.
				if (xAxisSkipNum != NO_SKIP) {
					if (!((i + 1 == connectionPoints.size()) || (i % xAxisSkipNum == 0))) {
						plotPoint = false;
					}
				}
				
				if (plotPoint) {
					g2.setColor(CONNECTION_MARKER_COLOR);
					g2.fill(diamond);
					g2.setColor(Color.BLACK);
					g2.draw(diamond);
				}
			}
		}
		
		int plotLineWidth = 2;
		
		//We want to draw the plot points lines. This plots lines between all plot points.
		if (showPlotPointLines) {
			// Series lines are 2 pixels wide, and the earlier stroke is restored after all series
			// are drawn.
			Stroke originalStroke = g2.getStroke();
			g2.setStroke(new BasicStroke(plotLineWidth));
			
			for (int j = 0; j < plotPointsCollection.size(); j++) {
				Vector currentPlotPointVector =  ((PlotPointsContainer)plotPointsCollection.elementAt(j)).getPlotPoints();
				float[] dashPattern = null;
				
				for (int i = 0; i < currentPlotPointVector.size(); i++) {
					// A segment is drawn only when both neighbouring points match a connection
					// point by label and both have a non-null value, so a missing point breaks the
					// line instead of bridging it.
					if (i > 0) {
						PlotPoint plotPoint1 = (PlotPoint) currentPlotPointVector.elementAt(i-1);
						PlotPoint plotPoint2 = (PlotPoint) currentPlotPointVector.elementAt(i);

						ConnectionPoint tmpConnectionPoint1 = findConnectionPoint(connectionPoints, plotPoint1.getXAxisValue().trim());
						ConnectionPoint tmpConnectionPoint2 = findConnectionPoint(connectionPoints, plotPoint2.getXAxisValue().trim());
						
						if (tmpConnectionPoint1 != null && tmpConnectionPoint2 != null) {
							if (plotPoint1.getValue() != null && plotPoint2.getValue() != null) {
								double adjustedPoint1 = adjustValue(plotPoint1.getValue(), graphScaleMin, graphScaleMax, bottomOfGraphingArea, graphicalIncrementValue);
								double adjustedPoint2 = adjustValue(plotPoint2.getValue(), graphScaleMin, graphScaleMax, bottomOfGraphingArea, graphicalIncrementValue);
								
								//Every series after the first is drawn dashed.
								if (j > 0) {
									// Every later series switches to a dash of 7 on and 5 off.
									// Once set, the dashed stroke stays for the rest of the loop,
									// so only the first series is solid.
									dashPattern = new float[] {7.0f, 5.0f, 7.0f, 5.0f};
									g2.setStroke(new BasicStroke(plotLineWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 1.0f, dashPattern, 0.0f));
								}
								
								// x values are rounded to whole pixels, while y values stay
								// fractional.
								g2.draw(new Line2D.Double((int) Math.round(tmpConnectionPoint1.getRectangle().getCenterX()), adjustedPoint1, (int) Math.round(tmpConnectionPoint2.getRectangle().getCenterX()), adjustedPoint2));
							}
						}
					}
				}
			}			
			g2.setStroke(originalStroke);
		}

		/*  
		 * Plot the points and draw the shape and the label tag.
		 * The problem here is that you need to get the connection point corresponding to that plot point in order to locate the shape
		 * and the text.
		*/
		for (int j = 0; j < plotPointsCollection.size(); j++) {
			Vector currentPlotPointVector =  ((PlotPointsContainer)plotPointsCollection.elementAt(j)).getPlotPoints();
			
			//Draw the shape and the describing tag.
			for (int i = 0; i < currentPlotPointVector.size(); i++) {
				
				// Each point is placed in the column whose label matches its x-axis value, trimmed
				// and ignoring case; points with no match or a null value are skipped.
				PlotPoint tmpPlotPoint = (PlotPoint) currentPlotPointVector.elementAt(i);
				String xAxisValue = tmpPlotPoint.getXAxisValue().trim();
				
				ConnectionPoint tmpConnectionPoint = findConnectionPoint(connectionPoints, xAxisValue);
				
				if (tmpConnectionPoint != null && tmpPlotPoint.getValue() != null) {
					double adjustedTempPlotPointValue = adjustValue(tmpPlotPoint.getValue(), graphScaleMin, graphScaleMax, bottomOfGraphingArea, graphicalIncrementValue);
					Shape s = null;
					
					int index = j;
					
					// A single series always uses the square (index 2). The key drawn above applies the
					// same rule, so the key and the plotted shapes must be kept in step.
					if (plotPointsCollection.size() == 1) {
						index = 2;
					}
					
					// The shape is centred on the column centre at the value's y position, red for
					// the first series and blue for the rest.
					s = getChartShape(index, plotPointSize, (int) Math.round(tmpConnectionPoint.getRectangle().getCenterX()), (int) Math.round(adjustedTempPlotPointValue));
					
					if (j == 0) {
						g2.setColor(PLOT_POINT_COLOR_1);
					} else {
						g2.setColor(PLOT_POINT_COLOR_2);
					}
					
					g2.fill(s);
					g2.setColor(Color.BLACK);
					g2.draw(s);

					// The bounds of the drawn shape anchor the tag and its connector line.
					Rectangle tmpRect = s.getBounds();
					
					//showTags specifies whether or not text tags (a green line and a labeled rectangle) should be shown. 
					if (showTags) {
						g2.setFont(tagFont);
						RectangularShape tagRect = null;
						double tagRectWidth = 50;
						double tagRectHeight = 25;
	
						// The tag sits 30 pixels above the point; if its top would cross the
						// plot's top edge, the offset flips and the tag goes 30 pixels below.
						// Example: a point at y 40 with the plot top at 20 gives 40 - 12.5 - 30 =
						// -2.5, which is above 20, so the tag moves to centre y 70.
						double tagVerticalOffset = 30;
						
						if (useOvalTag) {
							if (tmpRect.getCenterY() - tagRectHeight / 2 - tagVerticalOffset < innerRectangle.getY())
								tagVerticalOffset *= -1;
							
							// Oval tags are 50x25 with rounded ends, and square tags are 25x25.
							tagRect = new RoundRectangle2D.Double(tmpRect.getCenterX() - tagRectWidth/2, tmpRect.getCenterY() - tagRectHeight/2 - tagVerticalOffset, tagRectWidth, tagRectHeight, tagRectWidth/2, tagRectHeight/2);
						} else {
							tagRectWidth = 25;
							tagRectHeight = 25;
							
							if (tmpRect.getCenterY() - tagRectHeight / 2 - tagVerticalOffset < innerRectangle.getY())
								tagVerticalOffset *= -1;
							
							tagRect = new Rectangle((int) Math.round(tmpRect.getCenterX() - tagRectWidth/2), (int) Math.round(tmpRect.getCenterY() - tagRectHeight/2 - tagVerticalOffset), (int) Math.round(tagRectWidth), (int) Math.round(tagRectHeight));
						}
						
						g2.setColor(Color.GREEN);
						// A green line runs from the tag's bottom centre to the point. The tag is
						// filled white afterwards, so when the tag is below the point, the part of
						// the line inside the tag is covered.
						g2.draw(new Line2D.Double(tagRect.getCenterX(), tagRect.getCenterY() + tagRect.getHeight() / 2, tmpRect.getCenterX(), tmpRect.getCenterY()));
						g2.setColor(Color.BLACK);
						
						g2.setColor(Color.WHITE);
						g2.fill(tagRect);
						g2.setColor(Color.BLACK);
						g2.draw(tagRect);
						// The description is drawn in tagFont but centred with fm, which holds
						// metrics for a font set earlier, not for tagFont.
						g2.drawString(tmpPlotPoint.getDescription(), (int) Math.round(tagRect.getCenterX() -  fm.stringWidth(tmpPlotPoint.getDescription()) / 2.0), (int) Math.round(tagRect.getCenterY() + fm.getDescent() + 2));
					}
				}
			}
		}
		
		
		//Cleanup.
		g2.dispose();
		System.gc();
		
		//Return the image.
		return image;
	}
	
	/**
	 * Use the specified plotPointMarker shape.
	 * index = 0 -- circle.
	 * index = 1 -- triangle.
	 * index equal to anything else -- square.
	 */
	private static Shape getChartShape(int index, int diameter, int plotCenterX, int plotCenterY) {
		// Picks a circle for index 0, a triangle for 1 and a square otherwise, and shrinks the
		// size by the index, capped at 2. Example: a size of 10 gives a 10-pixel circle, a 9-pixel
		// triangle and 8-pixel squares.
		Shape s;
		
		int correctionFactor = index;
		
		if (correctionFactor > 2) {
			correctionFactor = 2;
		}
		
		diameter -= correctionFactor;
		
		if (index == 0) {
			s = getCircle(diameter, plotCenterX, plotCenterY);
		} else if (index == 1){
			s = getTriangle(diameter, plotCenterX, plotCenterY);
		} else {
			s = getSquare(diameter, plotCenterX, plotCenterY);
		}
		
		return s;
	}

	
	/**
	 * Uses the standard column ordering (gmadeOrdering and useAgeEquivalent are false).
	 */
	public static BufferedImage getSummaryChart(Vector chartLines, int width, int height, boolean applyAntiAliasing) {
		// Uses the standard column order Sum, Stanine, %ile, GE, SS, NCE, with a GE title and a
		// Sum title.
		return getSummaryChart(chartLines, width, height, applyAntiAliasing, false, false);
	}
	
	/**
	 * Draws a table with a grey header row, then one row per ChartLine with a label, an RS cell, a
	 * Sum cell and seven more columns. The width is split into 15 units (Subtest 4, Descriptor 3,
	 * every other column 1), and the height into one more row than there are lines. Every column
	 * rectangle is kept in standardRectangles and shifted down one row after each line, so each
	 * named rectangle always points at the row being drawn.
	 */
	public static BufferedImage getSummaryChart(Vector chartLines, int width, int height, boolean applyAntiAliasing, boolean gmadeOrdering, boolean useAgeEquivalent) {
		
		if (chartLines == null) {
			throw new NullPointerException("PointPlotter.getSummaryChart: charLines is null");
		}
		
		// An empty vector is rejected, so rectHeight is always divided among at least 2 rows.
		if (chartLines.size() == 0) {
			throw new IllegalArgumentException("PointPlotter.getSummaryChar: charLines is empty");
		}
		
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		
		java.awt.Graphics2D g2 = image.createGraphics();
		java.awt.FontMetrics fm = g2.getFontMetrics();
		
		if (applyAntiAliasing) {
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		}
		
		// Cell text baselines sit 2 pixels below the centre-plus-descent position.
		int yAdjustment = 2;
		java.awt.Font titleFont =  Font.decode("Arial-BOLD-14");
		java.awt.Font boldLabelFont =  Font.decode("Arial-BOLD-14");
		java.awt.Font normalFont =  Font.decode("Arial-PLAIN-14");
		
		// outerRect is the full image size; only its width is used, for the final white strip.
		java.awt.Rectangle outerRect = new java.awt.Rectangle(0,0,width,height);
		java.awt.Rectangle boundingRect = new java.awt.Rectangle(0,0,width - 1, height - 1);
		
		g2.setColor(java.awt.Color.WHITE);
		g2.fill(boundingRect);
		g2.setColor(java.awt.Color.BLACK);
		g2.draw(boundingRect);
		
		// Example: a 600x300 image with 5 lines gives rectWidth round(599/15) = 40 and rectHeight
		// round(299/6) = 50. Because each unit is rounded, the columns can add up to a little more
		// or less than the image width.
		int rectWidth = (int) Math.round(boundingRect.getWidth() / 15);
		int rectHeight = (int) Math.round(boundingRect.getHeight() / (chartLines.size() + 1));

		Vector standardRectangles = new Vector(0);
		Vector titlesToDisplay = new Vector(0);
		
		//Subtest, RS, SUM
		java.awt.Rectangle labelRect = new java.awt.Rectangle((int) Math.round(boundingRect.getX()), 0, rectWidth * 4, rectHeight);
		addRectangleAndTitle(standardRectangles, titlesToDisplay, labelRect, "Subtest");
		
		java.awt.Rectangle rsRect = new java.awt.Rectangle((int) Math.round(labelRect.getX() + labelRect.getWidth()), 0, rectWidth, rectHeight);
		addRectangleAndTitle(standardRectangles, titlesToDisplay, rsRect, "RS");
		
		java.awt.Rectangle sumRect = new java.awt.Rectangle((int) Math.round(rsRect.getX() + rsRect.getWidth()), 0, rectWidth, rectHeight);
		addRectangleAndTitle(standardRectangles, titlesToDisplay, sumRect, gmadeOrdering ? "Total" : "Sum");
		
		java.awt.Rectangle stanineRect = null;
		java.awt.Rectangle percentileRect = null;
		java.awt.Rectangle geRect = null;
		java.awt.Rectangle ssRect = null;
		java.awt.Rectangle nceRect = null;
		java.awt.Rectangle descRect = null;
		java.awt.Rectangle gsvRect = null;
		
		//G-Made Report's column order differs from the Test Report's column ordering.
		//G-Made: SUM, SS, %ile, NCE, Stanine, GE/AE, Descriptor, GSV. 
		//Test: SUM, Stanine, %ile, GE, SS, NCE, Descriptor, GSV.
		//Create the standard rectangles (e.g. create a standard rectangle and a string identifier for every column).
		if (gmadeOrdering) {
			// Both branches build the same rectangles and differ only in their left-to-right order
			// and in the GE title, which becomes AE when useAgeEquivalent is set. The row code
			// below refers to columns by name, so it does not depend on the order.
			ssRect = new java.awt.Rectangle((int) Math.round(sumRect.getX() + sumRect.getWidth()), 0, rectWidth, rectHeight);
			addRectangleAndTitle(standardRectangles, titlesToDisplay, ssRect, "SS");
			
			percentileRect = new java.awt.Rectangle((int) Math.round(ssRect.getX() + ssRect.getWidth()), 0, rectWidth, rectHeight);
			addRectangleAndTitle(standardRectangles, titlesToDisplay, percentileRect, "%ile");
			
			nceRect = new java.awt.Rectangle((int) Math.round(percentileRect.getX() + percentileRect.getWidth()), 0, rectWidth, rectHeight);
			addRectangleAndTitle(standardRectangles, titlesToDisplay, nceRect, "NCE");
			
			stanineRect = new java.awt.Rectangle((int) Math.round(nceRect.getX() + nceRect.getWidth()), 0, rectWidth, rectHeight);
			addRectangleAndTitle(standardRectangles, titlesToDisplay, stanineRect, "Stanine");
			
			geRect = new java.awt.Rectangle((int) Math.round(stanineRect.getX() + stanineRect.getWidth()), 0, rectWidth, rectHeight);
			addRectangleAndTitle(standardRectangles, titlesToDisplay, geRect, useAgeEquivalent ? "AE" : "GE");
			
			descRect = new java.awt.Rectangle((int) Math.round(geRect.getX() + geRect.getWidth()), 0, rectWidth * 3, rectHeight);
			addRectangleAndTitle(standardRectangles, titlesToDisplay, descRect, "Descriptor");
			
			gsvRect = new java.awt.Rectangle((int) Math.round(descRect.getX() + descRect.getWidth()), 0, rectWidth, rectHeight);
			addRectangleAndTitle(standardRectangles, titlesToDisplay, gsvRect, "GSV");
			
		} else {

			stanineRect = new java.awt.Rectangle((int) Math.round(sumRect.getX() + sumRect.getWidth()), 0, rectWidth, rectHeight);
			addRectangleAndTitle(standardRectangles, titlesToDisplay, stanineRect, "Stanine");
			
			percentileRect = new java.awt.Rectangle((int) Math.round(stanineRect.getX() + stanineRect.getWidth()), 0, rectWidth, rectHeight);
			addRectangleAndTitle(standardRectangles, titlesToDisplay, percentileRect, "%ile");
			
			geRect = new java.awt.Rectangle((int) Math.round(percentileRect.getX() + percentileRect.getWidth()), 0, rectWidth, rectHeight);
			addRectangleAndTitle(standardRectangles, titlesToDisplay, geRect, "GE");
			
			ssRect = new java.awt.Rectangle((int) Math.round(geRect.getX() + geRect.getWidth()), 0, rectWidth, rectHeight);
			addRectangleAndTitle(standardRectangles, titlesToDisplay, ssRect, "SS");
			
			nceRect = new java.awt.Rectangle((int) Math.round(ssRect.getX() + ssRect.getWidth()), 0, rectWidth, rectHeight);
			addRectangleAndTitle(standardRectangles, titlesToDisplay, nceRect, "NCE");
			
			descRect = new java.awt.Rectangle((int) Math.round(nceRect.getX() + nceRect.getWidth()), 0, rectWidth * 3, rectHeight);
			addRectangleAndTitle(standardRectangles, titlesToDisplay, descRect, "Descriptor");
			
			gsvRect = new java.awt.Rectangle((int) Math.round(descRect.getX() + descRect.getWidth()), 0, rectWidth, rectHeight);
			addRectangleAndTitle(standardRectangles, titlesToDisplay, gsvRect, "GSV");
		}

		g2.setFont(titleFont);
		
		//Draw the title rectangles using the standard titles above. 
		for (int i = 0; i < standardRectangles.size(); i++) {
			// Each header cell is filled grey and given its title, then its rectangle is moved
			// down one row in place. labelRect, rsRect and the others are these same objects, so
			// they now point at the first data row.
			java.awt.Rectangle currentRect = (java.awt.Rectangle) standardRectangles.elementAt(i);
			
			g2.setColor(java.awt.Color.LIGHT_GRAY);
			g2.fill(currentRect);
			g2.setColor(java.awt.Color.BLACK);
			
			g2.draw(currentRect);
			
			String toDisplay = (String) titlesToDisplay.elementAt(i);
			
			// Titles are centred in their cell, except Stanine, which starts a quarter of the
			// spare width in from the left.
			g2.drawString(toDisplay, (float) (currentRect.getX() + ((currentRect.getWidth() - fm.getStringBounds(toDisplay, g2).getWidth()) / (toDisplay.equalsIgnoreCase("Stanine") ? 4.0 : 2.0))), (float) (currentRect.getCenterY() + fm.getDescent()) + yAdjustment);
			
			//Move the rectangle down to the first data row.
			currentRect.setLocation((int) Math.round(currentRect.getX()), (int) Math.round(currentRect.getY() + rectHeight));
		}
		
		//Loop through the chartLines and make sure each column is drawn appropriately.
		for (int i = 0; i < chartLines.size(); i++) {
			ChartLine currentLine = (ChartLine) chartLines.elementAt(i);
			
			//Draw the label string.
			g2.setFont(normalFont);
			
			if (currentLine.isBoldLabel()) {
				g2.setFont(boldLabelFont);
			}
			
			// The label is left-aligned in the Subtest cell after a leading space, in bold when
			// isBoldLabel is set.
			g2.drawString(" " + currentLine.getLabel(), (float) labelRect.getX(), (float) (labelRect.getCenterY() + fm.getDescent()) + yAdjustment);
			
			g2.setFont(normalFont);
			
			// rsType 1 outlines the RS cell, and 3 draws an arrow there instead of text; other
			// values leave the RS cell without an outline.
			if (currentLine.getRsType() == 1) {
				g2.draw(rsRect);
			} else if (currentLine.getRsType() == 3) {
				drawArrow(rsRect, g2);
			}
			
			//Don't need to handle the arrow here. It's already been handled.
			if (currentLine.getRsType() != 3 && currentLine.isDisplayRS()) {
				g2.drawString(currentLine.getRS(), (float) (rsRect.getCenterX() - fm.getStringBounds(currentLine.getRS(), g2).getCenterX()), (float) (rsRect.getCenterY() + fm.getDescent()) + yAdjustment);
			}
			
			// sumType 2 rings the sum in an oval and 3 in an octagon; either is drawn before the
			// cell outline and the text.
			if (currentLine.getSumType() == 2) {
				drawOval(sumRect, g2);
			} else if (currentLine.getSumType() == 3) {
				drawOctagon(sumRect, g2);
			}
			
			//Draw the Sum.
			drawRectAndString(sumRect, currentLine.getSum(), g2, currentLine.isDisplaySum());
			
			//Draw the Stanine.
			drawRectAndString(stanineRect, currentLine.getStanine(), g2, currentLine.isDisplayStanine());

			//Draw the PERCENTILE.
			drawRectAndString(percentileRect, currentLine.getPercentile(), g2, currentLine.isDisplayPercentile());
			
			//Draw the GE.
			drawRectAndString(geRect, currentLine.getGE(), g2, currentLine.isDisplayGE());
			
			//Draw the SS.
			drawRectAndString(ssRect, currentLine.getSS(), g2, currentLine.isDisplaySS());
			
			//Draw the NCE.
			drawRectAndString(nceRect, currentLine.getNCE(), g2, currentLine.isDisplayNCE());
			
			//Draw the Descr.
			drawRectAndString(descRect, currentLine.getDesc(), g2, currentLine.isDisplayDesc());
			
			//Draw the GSV.
			drawRectAndString(gsvRect, currentLine.getGSV(), g2, currentLine.isDisplayGSV());
			
			//Update the position of each column.
			adjustRectanglesYPosition(standardRectangles, rectHeight);
			
			//Handle Separator Lines.
			if (currentLine.isSeparatorLine()) {
				// This runs after the rectangles have moved down, so labelRect's y is the bottom
				// edge of the row just drawn, and the separator lies along that edge from the left
				// side to the right edge of the GSV column.
				g2.draw(new java.awt.geom.Line2D.Double(labelRect.getX(), labelRect.getY(), gsvRect.getMaxX(), gsvRect.getY()));
			}
		}
		
		//Overwrite any extra space that may be present because of border roundoff. 
		g2.setColor(java.awt.Color.WHITE);
		// After the loop, labelRect sits at the bottom edge of the last data row. This paints
		// white from one pixel below that edge, half a row tall, across the full image width,
		// covering whatever lies below the table.
		g2.fill(new java.awt.geom.Rectangle2D.Double(labelRect.getX(), labelRect.getY() + 1, outerRect.getWidth(), rectHeight/2.0));
		
		g2.dispose();
		System.gc();
		
		return image;
	}
	
	/**
	 * Uses a 4-pixel black stroke to draw a line down from 10% of the cell height to the centre,
	 * then right to 1/8 of the width from the right edge. It then fills a right-pointing head over
	 * the right quarter, half the cell tall, and restores the stroke and colour.
	 */
	private static void drawArrow(java.awt.Rectangle rect, Graphics2D g2) {
		//Draw an arrow.
		java.awt.Stroke originalStroke = g2.getStroke();
		java.awt.Color originalColor = g2.getColor();

		g2.setStroke(new java.awt.BasicStroke(4.0f));
		g2.setColor(java.awt.Color.BLACK);
		g2.draw(new java.awt.geom.Line2D.Double(rect.getCenterX(), rect.getY() + rect.getHeight() * (1.0/10.0),rect.getCenterX(), rect.getCenterY()));
		g2.draw(new java.awt.geom.Line2D.Double(rect.getCenterX(), rect.getCenterY(),rect.getMaxX() - rect.getWidth() * (1.0/8.0), rect.getCenterY()));
		
		java.awt.Polygon triangle = new java.awt.Polygon();
		
		triangle.addPoint((int) Math.round(rect.getMaxX() - .25 * rect.getWidth()), (int) Math.round(rect.getCenterY() - rect.getHeight() * (.25)));
		triangle.addPoint((int) Math.round(rect.getMaxX()), (int) Math.round(rect.getCenterY()));
		triangle.addPoint((int) Math.round(rect.getMaxX() - .25 * rect.getWidth()), (int) Math.round(rect.getCenterY() + rect.getHeight() * (.25)));
		
		g2.setStroke(originalStroke);
		g2.fill(triangle);
		
		g2.setColor(originalColor);
	}
	
	/**
	 * Draws a fixed 45x17 rounded outline centred in the cell with a 2-pixel stroke; its size does
	 * not follow the cell, so it extends past cells narrower than 45 pixels.
	 */
	private static void drawOval(java.awt.Rectangle rect, Graphics2D g2) {
		//draw an oval.
		java.awt.Stroke originalStroke = g2.getStroke();
		g2.setStroke(new java.awt.BasicStroke(2.0f));
		g2.draw(new java.awt.geom.RoundRectangle2D.Double(rect.getCenterX() - 22.5, rect.getCenterY() - 8.5, 45, 17, 15, 7));
		g2.setStroke(originalStroke);
	}
	
	/**
	 * Draws a fixed 45x18 outline through points at the left and right middle, and along the top
	 * and bottom edges at a third of the width either side of centre and at the centre itself. It
	 * uses a 2-pixel stroke and restores the previous stroke afterwards.
	 */
	private static void drawOctagon(java.awt.Rectangle rect, Graphics2D g2) {
		double width = 45.0;
		double height = 18.0;
		
		//draw an octagon.
		java.awt.Stroke originalStroke = g2.getStroke();
		g2.setStroke(new java.awt.BasicStroke(2.0f));
		
		java.awt.Polygon octagon = new java.awt.Polygon();
		
		octagon.addPoint((int) Math.round(rect.getCenterX() - width / 2.0), (int) Math.round(rect.getCenterY()));
		octagon.addPoint((int) Math.round(rect.getCenterX() - width / 3.0), (int) Math.round(rect.getCenterY() - height / 2.0));
		octagon.addPoint((int) Math.round(rect.getCenterX()), (int) Math.round(rect.getCenterY() - height / 2.0));
		octagon.addPoint((int) Math.round(rect.getCenterX() + width / 3.0), (int) Math.round(rect.getCenterY() - height / 2.0));
		octagon.addPoint((int) Math.round(rect.getCenterX() + width / 2.0), (int) Math.round(rect.getCenterY()));
		octagon.addPoint((int) Math.round(rect.getCenterX() + width / 3.0), (int) Math.round(rect.getCenterY() + height / 2.0));
		octagon.addPoint((int) Math.round(rect.getCenterX()), (int) Math.round(rect.getCenterY() + height / 2.0));
		octagon.addPoint((int) Math.round(rect.getCenterX() - width / 3.0), (int) Math.round(rect.getCenterY() + height / 2.0));
		
		g2.draw(octagon);
		g2.setStroke(originalStroke);
	}
	
	//Outlines the cell and draws its text, or fills the cell when the value is not displayed.
	private static void drawRectAndString(java.awt.Rectangle rect, String displayString, java.awt.Graphics2D g2, boolean includeRect) {
		// The outline is always black. A null value prints as empty text, and when includeRect is
		// false, the fill covers the whole cell in black. The caller's colour is restored at the
		// end.
		int yAdjustment = 2;
		java.awt.Color originalColor = g2.getColor();
		java.awt.FontMetrics fm = g2.getFontMetrics();
		
		g2.setColor(java.awt.Color.BLACK);
		g2.draw(rect);
		
		if (includeRect) {
			if (displayString == null) {
				displayString = "";
			}
			
			// getStringBounds starts near x 0, so subtracting its centre X moves the text left by
			// about half its width, which centres it in the cell.
			g2.drawString(displayString, (float) (rect.getCenterX() - fm.getStringBounds(displayString, g2).getCenterX()), (float) (rect.getCenterY() + fm.getDescent()) + yAdjustment);
		} else {
			g2.fill(rect);
		}
		
		g2.setColor(originalColor);
		fm = null;
	}
	
	/**
	 * Moves every rectangle in the vector down in place. The vector holds the same objects as the
	 * named column variables, so all columns advance together.
	 */
	private static void adjustRectanglesYPosition(Vector rectangles, int heightAdjustment) {
		for (int i = 0; i < rectangles.size(); i++) {
			java.awt.Rectangle currentRectangle = (java.awt.Rectangle) rectangles.elementAt(i);
			currentRectangle.setLocation((int) Math.round(currentRectangle.getX()), (int) Math.round(currentRectangle.getY() + heightAdjustment));
		}
	}
	
	/**
	 * Keeps the two vectors index-aligned, so the title at index i labels the rectangle at index
	 * i.
	 */
	private static void addRectangleAndTitle(Vector rectangles, Vector titlesToDisplay, java.awt.Rectangle rectangle, String title) {
		rectangles.add(rectangle);
		titlesToDisplay.add(title);
	}
	
	/**
	 * Returns the first connection point whose trimmed label equals the value, ignoring case, or
	 * null. getChart rejects duplicate labels, so at most one point can match there.
	 */
	private static ConnectionPoint findConnectionPoint(Vector connectionPoints, String xAxisValue) {
		//Find the correct connection point if it exists.
		for (int i = 0; i < connectionPoints.size(); i++) {
			if (((ConnectionPoint) connectionPoints.elementAt(i)).getPointLabel().trim().equalsIgnoreCase(xAxisValue.trim())) {
				return ((ConnectionPoint) connectionPoints.elementAt(i));
			}
		}
		
		return null;
	}
	
	/**
	 * Clamps the value to the scale, then measures up from the bottom edge. Example: on a scale of
	 * 100 to 400 at 1 pixel per unit with the bottom at 320, 250 maps to 170, and 50 clamps to 100
	 * and maps to 320.
	 */
	private static double adjustValue(double userValue, int scaleMin, int scaleMax, double bottomOfGraphingArea, double incrementValue) {
		if (userValue < scaleMin)
			userValue = scaleMin;
		
		if (userValue > scaleMax)
			userValue = scaleMax;
				
		return bottomOfGraphingArea - ((userValue - scaleMin) * incrementValue);
	}
	
}
