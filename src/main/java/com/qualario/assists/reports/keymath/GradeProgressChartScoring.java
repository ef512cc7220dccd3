/*
 * Builds the year-level progress chart image for a set of progress records. getMinValue and
 * getMaxValue give the span of grade norm ids across the records, and getMinMaxTableValues gives
 * the span the norm table holds. getChart draws norm means for a grade span and scale against the
 * examinee's GSVs and expected values. Each plotted value goes through determinMinMaxValue before
 * getYAxisMinMax is read, so that read stays last.
 */
package com.qualario.assists.reports.keymath;

import com.qualario.assists.database.keymath.Admin;
import com.qualario.assists.database.keymath.resources.GradeGainMeanGSV;
import com.qualario.assists.reports.graphing.ConnectionPoint;
import com.qualario.assists.reports.graphing.ConnectionPointsContainer;
import com.qualario.assists.reports.graphing.PlotPoint;
import com.qualario.assists.reports.graphing.PlotPointsContainer;
import com.qualario.assists.reports.graphing.PointPlotter;

import java.awt.image.BufferedImage;
import java.sql.SQLException;
import java.util.Vector;

/** This class implements abstract methods from its parent class to provide access to
 * the chart's X Axis values as Year Levels.
 */
public class GradeProgressChartScoring extends ProgressChartScoring {

  public GradeProgressChartScoring(Vector progressReportingRecords, int chartType) {
    super(progressReportingRecords, chartType);
  }

  /** @see ProgressChartScoring#getMinMaxTableValues() */
  protected Integer[] getMinMaxTableValues() throws SQLException{
    // Bounds are grade ids from the grade gain norm table, the same kind of id getMinValue and
    // getMaxValue compare.
    return GradeGainMeanGSV.getMinMaxGradeId();
  }

  protected Integer getMinValue() {
    // Null or empty records give null. The scan compares grade norm ids, starting with the first
    // record against itself, and the strict less-than keeps the earliest record on ties.
    if (progressReportingRecords==null || progressReportingRecords.size() ==0) return null;
    ProgressReportingRecord minRecord = (ProgressReportingRecord) progressReportingRecords.elementAt(0);
    for (int i=0; i<progressReportingRecords.size(); i++) {
      ProgressReportingRecord currentRecord = (ProgressReportingRecord) progressReportingRecords.elementAt(i);
      if (currentRecord.getAdmin().getGradeNormsId() < minRecord.getAdmin().getGradeNormsId() ) {
        minRecord = currentRecord;
      }
    }
    return new Integer(minRecord.getAdmin().getGradeNormsId());
  } //end getMinValue()

  protected Integer getMaxValue(){
    // This mirrors getMinValue with greater-than, under the same null and tie rules.
    if (progressReportingRecords==null || progressReportingRecords.size() ==0) return null;
    ProgressReportingRecord maxRecord = (ProgressReportingRecord) progressReportingRecords.elementAt(0);
    for (int i=0; i<progressReportingRecords.size(); i++) {
      ProgressReportingRecord currentRecord = (ProgressReportingRecord) progressReportingRecords.elementAt(i);
      if (currentRecord.getAdmin().getGradeNormsId() > maxRecord.getAdmin().getGradeNormsId() ) {
        maxRecord = currentRecord;
      }
    }
    return new Integer(maxRecord.getAdmin().getGradeNormsId());
  } //end getMaxValue()



  /**
   * This answers true, whereas the age-based chart answers false.
   */
  protected boolean useDoubleWindow(){
    return true;
  }

  protected BufferedImage getChart(int minValue, int maxValue, int scaleId, int xAxisSkipped) throws SQLException {

    Vector normData  =  GradeGainMeanGSV.getGradeGainMeanRecords(minValue, maxValue, scaleId);
    //step 1. get mean values
    Vector connectionPoints  =  new Vector();
    String[] xAxisLabels  =  new String[normData.size()];
    for (int i  =  0; i < normData.size(); i++){
      GradeGainMeanGSV currentRecord  =  (GradeGainMeanGSV) normData.elementAt(i);
      int gradeId = currentRecord.getGradeId();
      // Norm labels join the grade's norm string and the row's month id with a dot. The part after
      // the dot is therefore a month id, not a decimal fraction.
      String gradeIdNormString = Admin.getGradeNormsString(gradeId);
      int month = currentRecord.getMonthId();
      xAxisLabels[i]  =  gradeIdNormString +"."+ month;
      float meanGSV = currentRecord.getMeanGSV();
      connectionPoints.add(new ConnectionPoint(xAxisLabels[i], meanGSV, meanGSV-0f, meanGSV + 0f)); //no sd, so upper and lower bounds == gsv
      determinMinMaxValue(meanGSV);
    } //end for(i)

    //step 2.  get examinee scores
    Vector plotPoints  =  new Vector(progressReportingRecords.size());
    Vector expectedPlotPoints  =  new Vector();
    for (int i  =  0; i < progressReportingRecords.size(); i++){
      ProgressReportingRecord currentRecord  =  (ProgressReportingRecord) progressReportingRecords.elementAt(i);
      String gsvString  =  currentRecord.getGsv();
      double value  =  -1;
      boolean addPlotPoint = false;
      // An unparsable GSV drops only the examinee point. The expected value below can still be
      // plotted.
      try { value  =  Double.parseDouble(gsvString); addPlotPoint = true; }  //don't plot unless we can.
      catch (NumberFormatException nfe){addPlotPoint = false;}
     // The month comes from the test date. It is computed before the parse check because both the
     // examinee and expected labels use it, built the same way as the norm labels.
     int month = ProgressScoring.getMonthId(currentRecord.getAdmin().getTestDate());
      if (addPlotPoint) {
        determinMinMaxValue(value);
        // The record's position i indexes the point, so a record's examinee and expected points
        // share an index.
        plotPoints.add(new PlotPoint(i, new Double(value), ""+value, currentRecord.getAdmin().getGradeNormsString()+"."+month));
      }
      Double expectedValue  =  currentRecord.getExpectedValue();
      if (expectedValue != null){
        determinMinMaxValue(expectedValue);
        expectedPlotPoints.add(new PlotPoint(i, expectedValue, expectedValue + "",
            currentRecord.getAdmin().getGradeNormsString() + "." + month));
      }
    } //end for(i)
    Vector plotPointsCollection  =  new Vector(2);
    plotPointsCollection.add(new PlotPointsContainer(plotPoints, "Examinee GSV"));
    plotPointsCollection.add(new PlotPointsContainer(expectedPlotPoints, "Growth Trend"));

    // This is read only after all means, examinee scores and expected values have been passed to
    // determinMinMaxValue.
    int[] yAxisValues  =  super.getYAxisMinMax();
    // The mean GSVs form the connected series and the two point series keep the titles given
    // above. The caller's xAxisSkipped passes straight through.
    return PointPlotter.getChart(new ConnectionPointsContainer(connectionPoints, "Mean GSV"),
                                 plotPointsCollection,
                                 yAxisValues[0], yAxisValues[1],
                                 788, 858,
                                 false, "",
                                 false, 10, "Year Levels",
                                 "Growth Scale Value (GSV)", true, false, true, false, true, 15, xAxisSkipped, this.getChartTypeDescription());
  } //end getChart()



}
