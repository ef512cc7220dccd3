/*
 * Builds the age-based progress chart image for a set of progress records. getMinValue and
 * getMaxValue find the span of whole years across the records, and getMinMaxTableValues gives the
 * span the norm table holds. getChart then draws norm means for an age span and scale against the
 * examinee's GSVs and expected values. In getChart, every plotted value is passed to
 * determinMinMaxValue before getYAxisMinMax is read.
 */
package com.qualario.assists.reports.keymath;

import com.qualario.assists.database.keymath.Age;
import com.qualario.assists.database.keymath.resources.AgeGainMeanGSV;
import com.qualario.assists.reports.graphing.ConnectionPoint;
import com.qualario.assists.reports.graphing.ConnectionPointsContainer;
import com.qualario.assists.reports.graphing.PlotPoint;
import com.qualario.assists.reports.graphing.PlotPointsContainer;
import com.qualario.assists.reports.graphing.PointPlotter;

import java.awt.image.BufferedImage;
import java.sql.SQLException;
import java.util.Vector;

/** This class implements abstract methods from its parent class to provide access to
 * the chart's X Axis values as ages.
 */
public class AgeProgressChartScoring extends ProgressChartScoring {

  public AgeProgressChartScoring(Vector progressReportingRecords, int chartType) {
    super(progressReportingRecords, chartType);
  }

  /** @see ProgressChartScoring#getMinMaxTableValues() */
  protected Integer[] getMinMaxTableValues() throws SQLException{
    // Bounds come from the age gain norm table in years, the same unit getMinValue and getMaxValue
    // use.
    return AgeGainMeanGSV.getMinMaxAgeInYears();
  }

  /**
   * getMinValue() returns the lowest age in years among the records, or null if there are none.
   */
  protected Integer getMinValue() {
    // A null or empty record list yields null. The scan starts with the first record compared
    // against itself, and the strict less-than keeps the earliest record on ties. Only whole years
    // count, so 7 years 2 months and 7 years 11 months both give 7.
    if (progressReportingRecords==null || progressReportingRecords.size() ==0) return null;
    ProgressReportingRecord minRecord = (ProgressReportingRecord) progressReportingRecords.elementAt(0);
    for (int i=0; i<progressReportingRecords.size(); i++) {
      ProgressReportingRecord currentRecord = (ProgressReportingRecord) progressReportingRecords.elementAt(i);
      if (currentRecord.getAdmin().getAge().getYears() < minRecord.getAdmin().getAge().getYears() ) {
        minRecord = currentRecord;
      }
    }
    return new Integer(minRecord.getAdmin().getAge().getYears());
  } //end getMinValue()

  /**
   * getMaxValue() returns the highest age in years among the records, or null if there are none.
   */
  protected Integer getMaxValue(){
    // This is the same scan as getMinValue with greater-than. It returns null when there are no
    // records, keeps the earliest record on ties and ignores months.
    if (progressReportingRecords==null || progressReportingRecords.size() ==0) return null;
    ProgressReportingRecord maxRecord = (ProgressReportingRecord) progressReportingRecords.elementAt(0);
    for (int i=0; i<progressReportingRecords.size(); i++) {
      ProgressReportingRecord currentRecord = (ProgressReportingRecord) progressReportingRecords.elementAt(i);
      if (currentRecord.getAdmin().getAge().getYears() > maxRecord.getAdmin().getAge().getYears() ) {
        maxRecord = currentRecord;
      }
    }
    return new Integer(maxRecord.getAdmin().getAge().getYears());
  } //end getMaxValue()


  protected boolean useDoubleWindow(){
    return false;
  }

  protected BufferedImage getChart(int minValue, int maxValue, int scaleId, int xAxisSkip) throws SQLException {

    // Each norm row returned for the age span and scale becomes one x-axis label and one mean
    // point, in the order the rows come back.
    Vector normData  =  AgeGainMeanGSV.getAgeGainMeanRecords(minValue, maxValue, scaleId);
    //step 1. get mean values
    Vector connectionPoints  =  new Vector();
    String[] xAxisLabels  =  new String[normData.size()];
    for (int i  =  0; i < normData.size(); i++){
      AgeGainMeanGSV currentRecord  =  (AgeGainMeanGSV) normData.elementAt(i);
      int totalMonths = currentRecord.getAgeMonths();
      // Total months are split into years and leftover months for the label. For example, 62
      // months gives 5 and 2, so the label is "5.2". The part after the dot counts months and is
      // not a decimal.
      int year = totalMonths / 12;
      int month = totalMonths - (year *12);
      xAxisLabels[i]  = year + "." + month;
      float meanGSV = currentRecord.getMeanGSV();
      connectionPoints.add(new ConnectionPoint(xAxisLabels[i], meanGSV, meanGSV-0f, meanGSV + 0f)); //no sd, so upper and lower bounds == gsv
      determinMinMaxValue(meanGSV);
    } //end for(i)

    //step 2.  get examinee scores
    Vector plotPoints  =  new Vector(progressReportingRecords.size());
    Vector expectedPlotPoints  =  new Vector(progressReportingRecords.size());
    for (int i  =  0; i < progressReportingRecords.size(); i++){
      ProgressReportingRecord currentRecord  =  (ProgressReportingRecord) progressReportingRecords.elementAt(i);
      String gsvString  =  currentRecord.getGsv();
      // A GSV that fails to parse is left out of the examinee series only. The record's expected
      // value below can still be plotted.
      double value  =  -1;
      boolean addPlotPoint = false;
      try { value  =  Double.parseDouble(gsvString);  addPlotPoint = true; }  //don't plot unless we can.
      catch (NumberFormatException nfe){ addPlotPoint = false; }
      Age age  =  currentRecord.getAdmin().getAge();
      if (addPlotPoint){
        determinMinMaxValue(value);
        // The record's position i is the point index, so a record's examinee and expected points
        // share an index.
        plotPoints.add(new PlotPoint(i, new Double(value), value + "", age.getYears()+"." + age.getMonths()));
      }
      Double expectedValue  =  currentRecord.getExpectedValue();
      if (expectedValue != null){
        determinMinMaxValue(expectedValue);
        expectedPlotPoints.add(new PlotPoint(i, expectedValue, expectedValue + "",
                               age.getYears() + "." + age.getMonths()));
      }
    } //end for(i)
    Vector plotPointsCollection  =  new Vector(2);
    plotPointsCollection.add(new PlotPointsContainer(plotPoints, "Examinee GSV"));
    plotPointsCollection.add(new PlotPointsContainer(expectedPlotPoints, "Growth Trend"));

    // This is read only after every mean, examinee and expected value has been passed to
    // determinMinMaxValue.
    int[] yAxisValues  =  super.getYAxisMinMax();
    // The norm means go in as the "Mean GSV" connected series and the two point series as titled
    // above. The caller's xAxisSkip passes through unchanged.
    return PointPlotter.getChart(new ConnectionPointsContainer(connectionPoints, "Mean GSV"),
                                 plotPointsCollection,
                                 yAxisValues[0], yAxisValues[1],
                                 788, 858,
                                 false, "",
                                 false, 10, "Age Levels",
                                 "Growth Scale Value (GSV)", true, false, true, false, true, 15, xAxisSkip, this.getChartTypeDescription());
  } //end getChart()
}
