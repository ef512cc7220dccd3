/*
 * Base class that computes one progress chart shared by a set of progress reporting records.
 * getInstance picks an age or grade subclass from a norms code, and the constructor validates the
 * record vector and the chart type. score() asks the subclass hooks for the table bounds, the
 * data's minimum and maximum and the window mode. It widens the value range by a margin until it
 * covers a minimum number of windows, clamped to the table bounds, then renders one chart and
 * gives that image to every record. determinMinMaxValue and getYAxisMinMax track plotted values to
 * derive a y-axis range.
 */
package com.qualario.assists.reports.keymath;

import java.awt.image.BufferedImage;
import java.sql.SQLException;
import java.util.Vector;

/** 
 * ProgressChartScoring is designed to be derived by other classes that have more intimate knowledge of the norm 
 * group.  These derived classes must override all methods that throw the SQLException.  An example 
 * derivation could be AgeProgressChartScoring, which is derived form ProgressChartScoring.
 */
public class ProgressChartScoring {

	protected Vector progressReportingRecords = null;
	protected int chartType = -1;
	private final int MIN_GRAPH_Y = 70;
	private final int MAX_GRAPH_Y = 300;
	private final int Y_GRAPH_BUFFER = 20;
	
	/**
	 * The trackers start inverted, so the first plotted value strictly between 70 and 300 replaces
	 * both of them.
	 */
	private int minYValue = MAX_GRAPH_Y;
	private int maxYValue = MIN_GRAPH_Y;
	/**
	 * @param progressReportingRecords
	 * @param chartType
	 */
	
	public ProgressChartScoring(Vector progressReportingRecords, int chartType) {
		setProgressReportingRecords(progressReportingRecords);
		setChartType(chartType);
		minYValue = MAX_GRAPH_Y;
		maxYValue = MIN_GRAPH_Y;
	}
	
	public static ProgressChartScoring getInstance(int norms, Vector progressReportingRecords, int chartType) {
		
		// 2 = age norms, 0 = grade norms
		if (norms != 2 && norms != 0)
			throw new IllegalArgumentException(
							"ProgressChartScoring.getInstance: norms specified is not allowed.");		
		
		if (norms == 2)
			return new AgeProgressChartScoring(progressReportingRecords, chartType);
		else
			return new GradeProgressChartScoring(progressReportingRecords, chartType);

	}
	
	private void setChartType(int chartType) {
		// Only chart types 11 to 14 are accepted; these are the codes getChartTypeDescription
		// names.
		if (	chartType != 11 && 
				chartType != 12 &&
				chartType != 13 &&
				chartType != 14)
			throw new IllegalArgumentException(
							"ProgressChartScoring.setProgressReportingRecords: chartType undefined.");
		this.chartType = chartType;	
	}	

	private void setProgressReportingRecords(Vector progressReportingRecords) {
		if (progressReportingRecords == null || progressReportingRecords.size() == 0) 
			throw new IllegalArgumentException(
				"ProgressChartScoring.setProgressReportingRecords: progressReportingRecords cannot be null or empty.");
		this.progressReportingRecords = progressReportingRecords;
	}
	
	/**
	 * Hook that subclasses override to render the chart; here it returns null.
	 */
	protected BufferedImage getChart(int minValue, int maxValue, int scaleId, 
														int numSpacesSkipped) throws SQLException {
		return null;
	}
	
	/** score - sets the chart image for all progress reporting records */
	public void score() throws SQLException {

		// Four value windows is the default minimum span, doubled to eight in double-window mode.
		int minNumOfWindows = 4;
		boolean doubleWindow = useDoubleWindow();
				
		if (doubleWindow == true)
			minNumOfWindows = minNumOfWindows * 2;	
		
		Integer[] minMaxTableValues = getMinMaxTableValues(); 
		// On this base class the hook returns null, so calling score() on a plain instance always
		// throws here.
		if (minMaxTableValues == null)
			throw new RuntimeException( "ProgressChartScoring.score: Could not determine the min and max table values.");
		
		int tableMinValue = minMaxTableValues[0].intValue();
		int tableMaxValue = minMaxTableValues[1].intValue();
		
		// -99 marks a missing value
		int minValue = getMinValue();
		if ( minValue == -99 ) 
			minValue = tableMinValue;
		
		// The margin is 4 values in double-window mode and 2 otherwise, e.g. a data minimum of 50
		// becomes 48 in single mode, then is clamped to the table minimum.
		if (doubleWindow)
			minValue = minValue - 4;
		else 
			minValue = minValue - 2;
		
		if ( minValue < tableMinValue)
			minValue = tableMinValue;
		
		int maxValue = getMaxValue();
		if ( maxValue == -99 ) 
			maxValue = tableMaxValue;
		
		if (doubleWindow)
			maxValue = maxValue + 4;
		else	
			maxValue = maxValue + 2;
		
		if ( maxValue > tableMaxValue)
			maxValue = tableMaxValue;
		
		// Runs while the span, maxValue + 1 - minValue, is below the minimum and either bound can
		// still move; e.g. single mode, table 1..100, data all 1: the range starts at 1..3 (span
		// 3), the minimum cannot drop, so the maximum rises to 4 and the loop stops. When both
		// bounds reach the table limits it ends with a narrower span.
		while((((maxValue + 1) - minValue) < minNumOfWindows && (minValue > tableMinValue || maxValue < tableMaxValue))) {
						
			if (doubleWindow) {
				 // A step of 2 is taken only when minValue is at least 2 above the table minimum,
				 // so the bound never goes below it.
				 if ((minValue - 1) > tableMinValue) 
					 minValue = minValue - 2;
				 else if (minValue > tableMinValue)
					 minValue = minValue - 1;
			} else {
				 if ( minValue > tableMinValue)
					 minValue = minValue - 1;
			}
					
			if (((maxValue + 1) - minValue) < minNumOfWindows) {
				if (doubleWindow) {
					 if ((maxValue + 1) < tableMaxValue)
						 maxValue = maxValue + 2;
					 else if (maxValue < tableMaxValue)
						 maxValue = maxValue + 1;	
				} else {
					 if ( maxValue < tableMaxValue)
						 maxValue = maxValue + 1;
				} 
			}
								
		}

		// Each value gets 6 points in double-window mode and 12 otherwise; e.g. a range of 48..52
		// in single mode gives 60 points, and the integer division 60 / 18 truncates to 3 before
		// Math.round sees it.
		int totalPoints = ((maxValue + 1) - minValue) * (doubleWindow ? 6 : 12);			
		int numSpacesSkipped = (Math.round(totalPoints / 18));
			
		BufferedImage chart = getChart(minValue, maxValue, this.chartType, numSpacesSkipped);
		
		// Every record receives the same image instance.
		for ( int i = 0; i < progressReportingRecords.size(); i++) {
			((ProgressReportingRecord) progressReportingRecords.elementAt(i)).setChartImage(chart);
		}
	}//end score

	protected String getChartTypeDescription() {
		String description = "";
		
		if ( chartType == 11)
			description = "Basic Concepts";
		else if ( chartType == 12)
			description = "Operations";
		else if ( chartType == 13)
			description = "Applications";
		else if ( chartType == 14)
			description = "Total Test";
		
		return description;
	}
	
	protected Vector getNormsData(int minValue, int maxValue) throws SQLException {
		return null;
	}
	
	/**
	 * @return Integer[] the array contains the min and max values for the table.
	 * @throws SQLException
	 */
	protected Integer[] getMinMaxTableValues() throws SQLException {
		return null;
	}
	
	protected Integer getMinValue() {
		return null;
	}
	
	protected Integer getMaxValue() {
		return null;
	}

	protected boolean useDoubleWindow() {
		return false;
	}
	
	/**
	 * The comparison uses the unrounded value but stores it rounded, e.g. 69.6 becomes a maximum
	 * of 70.
	 */
	protected void determinMinMaxValue(double value) {
		if (value < minYValue)
			minYValue = (int) Math.round(value);
		if (value > maxYValue)
			maxYValue = (int) Math.round(value);
	}
	
	protected int[] getYAxisMinMax() {
		int[] returnValue = new int[2];
		returnValue[0] = MIN_GRAPH_Y;
		returnValue[1] = MAX_GRAPH_Y;
		
		// The y-axis defaults to 70..300; each bound moves to 20 beyond the tracked value only if
		// it stays strictly inside that range, e.g. tracked 120..250 gives 100..270, while a
		// tracked minimum of 85 keeps 70.
		if (minYValue < MAX_GRAPH_Y && ((minYValue - Y_GRAPH_BUFFER) > MIN_GRAPH_Y))
			returnValue[0] = minYValue - Y_GRAPH_BUFFER;
		
		if (maxYValue > MIN_GRAPH_Y && ((maxYValue + Y_GRAPH_BUFFER) < MAX_GRAPH_Y))
			returnValue[1] = maxYValue + Y_GRAPH_BUFFER;
		
		return returnValue;
	}
	
 } // end class
