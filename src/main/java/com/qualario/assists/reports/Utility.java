/*
 * Holds static helpers for report graphics and folders. plotPoint and plotPoint2D map data
 * coordinates to pixel coordinates with the y axis flipped. generateNormalCurve draws a normal
 * distribution density into an image by joining those mapped points with line segments.
 * getExportReportsFolder returns, and creates if needed, the reports folder under the application
 * data folder.
 */
package com.qualario.assists.reports;

import com.qualario.assists.gui.Application;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.io.File;
import java.io.IOException;

public class Utility {
	
	/**
	 * Maps (x, y) into a width by height area with y growing downwards: x = 5, xMin = 0, xRange =
	 * 10, width = 200 gives 100; y = 2, yMin = 0, yRange = 4, height = 100 gives 100 - 50 = 50.
	 */
	public static Point plotPoint( double x, double y, double xRange, double yRange, double xMin, double yMin, int width, int height ) {
		return new Point( (int)(width/xRange*(x-xMin)), height-(int)(height/yRange*(y-yMin)) );
	}
	
	public static Point2D.Double plotPoint2D( double x, double y, double xRange, double yRange, double xMin, double yMin, int width, int height ) {
		return new Point2D.Double( width/xRange*(x-xMin), height-height/yRange*(y-yMin) );
	}

	public static Image generateNormalCurve( Component comp, double mean, double stdDev, int basicWidth, int basicHeight, double imageScale ) {
		
		// Defaults to four standard deviations on each side of the mean.
		return generateNormalCurve( comp, mean, stdDev, basicWidth, basicHeight, imageScale, 4);
	}
	
	public static Image generateNormalCurve( Component comp, double mean, double stdDev, int basicWidth, int basicHeight, double imageScale, int numStdDevs )	 {
		
		return generateNormalCurve( comp, mean, stdDev, basicWidth, basicHeight, imageScale, numStdDevs, numStdDevs ) ;
	}
	
	public static Image generateNormalCurve( Component comp, double mean, double stdDev, int basicWidth, int basicHeight, double imageScale, int numStdDevsLow, int numStdDevsHigh ) {

		// Each side spans at least one standard deviation.
		if( numStdDevsLow < 1 ) numStdDevsLow = 1;
		if( numStdDevsHigh < 1 ) numStdDevsHigh = 1;
		
		// For example basicWidth 300 at imageScale 2 gives a 600-pixel-wide image, and the line
		// width scales the same way to 3.
		int width = (int) (basicWidth * imageScale);
		int height = (int) (basicHeight * imageScale);
		Image image = comp.createImage(width, height);
		Graphics2D g = (Graphics2D) image.getGraphics();

		g.setColor(Color.white );
		g.fillRect(0, 0, width, height);

		g.setColor(Color.black);

		// c1 is the density's normalizing factor and c2 twice the variance, so each y is c1 *
		// exp(-(x - mean)^2 / c2).
		double c1 = 1/Math.sqrt( 2*Math.PI*Math.pow( stdDev, 2 ));
		double c2 = 2*Math.pow( stdDev, 2 );

		// One segment per pixel column: with mean 0, stdDev 1, four deviations and 600 pixels, x
		// runs from -4 to 4 in steps of 8/600.
		int nPts = width;
		double xMax = mean + numStdDevsHigh*stdDev;
		double xMin = mean - numStdDevsLow*stdDev;
		double xRange = xMax - xMin;
		double xIncr = xRange/nPts;
		double yMin = 0;
		// The density peaks at the mean, so the vertical scale puts the curve's top exactly at the
		// image's top edge.
		double yMax = c1*Math.exp(-Math.pow(mean-mean,2)/c2);
		double yRange = yMax - yMin;

		BasicStroke bs = new BasicStroke( (float) (1.5*imageScale) );
		g.setStroke( bs );

		Line2D.Double l2d = new Line2D.Double();
		double x1 = xMin;
		double y1 = c1*Math.exp(-Math.pow(x1-mean,2)/c2);
		Point2D.Double p1 = plotPoint2D( x1, y1, xRange, yRange, xMin, yMin, width, height );

		// connect the points with line segments

		for( double x2 = xMin+xIncr; x2 <= xMax; x2 += xIncr ) {

			double y2 = c1*Math.exp(-Math.pow(x2-mean,2)/c2);
			Point2D.Double p2 = plotPoint2D( x2, y2, xRange, yRange, xMin, yMin, width, height );
			l2d.setLine( p1, p2 );
			g.draw( l2d );
			x1 = x2;
			y1 = y2;
			p1 = p2;

		} //end for

		g.dispose();
		return image;
	}
	
	/**
	 * Returns the report sub-folder in the application data folder
	 * as a File object.
	 * 	 
	 * @return File object path to the reports folder
	 * @throws IOException if unable to create the reports folder
	 * 
	 */
	public static File getExportReportsFolder() throws IOException {
		
		File appDataFolder = Application.instance.platform.getAppDataFolderApplication();
		File reportFolder = new File( appDataFolder, "reports" );
		// Only the last folder level is created; an IOException is thrown if it still does not
		// exist afterwards.
		if( !reportFolder.exists() ) {
			reportFolder.mkdir();
			if( !reportFolder.exists() )
				throw new IOException( "Utility.getExportReportsFolder: Unable to create directory " + reportFolder.getAbsolutePath() );
		} //end if

		return reportFolder;
		
	}

}
