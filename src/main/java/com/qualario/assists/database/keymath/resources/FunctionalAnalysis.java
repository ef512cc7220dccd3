/*
 * Holds the functional-analysis bounds for one subtest at one raw score: an inclusive item range
 * plus a highest and a lowest focus item. The static getFunctionalAnalysis loads them with a
 * parameterised query on the resource connection of the Application singleton. ErLessonLink reads
 * these bounds, through a Scale, to sort items into incorrect, correct and focus groups.
 */
package com.qualario.assists.database.keymath.resources;

public class FunctionalAnalysis {
  /**
   * Marks a field that was never set; the no-argument constructor leaves every field at this
   * value.
   */
  public static int DEFAULT = -99;

  /**
   * Level 2 prints the query, and level 3 also prints the method name.
   */
  private static int DEBUG = 0;

  private int rawScore = DEFAULT;
  private int scaleId = DEFAULT;
  private int functRangeMin = DEFAULT;
  private int functRangeMax = DEFAULT;
  private int maxFocusItem = DEFAULT;
  private int minFocusItem = DEFAULT;

  public FunctionalAnalysis() {
  }

  /**
   * Arguments run in field order, rawScore first and scaleId second, the reverse of
   * getFunctionalAnalysis's parameters.
   */
  public FunctionalAnalysis(int rawScore,
                            int scaleId,
                            int functRangeMin,
                            int functRangeMax,
                            int maxFocusItem,
                            int minFocusItem) {
    setRawScore(rawScore);
    setScaleId(scaleId);
    setFunctRangeMin(functRangeMin);
    setFunctRangeMax(functRangeMax);
    setMaxFocusItem(maxFocusItem);
    setMinFocusItem(minFocusItem);
  }


  /**
   * When no row matches, the result keeps the given scale and raw score but all four bounds are 0,
   * not DEFAULT. When several rows match, only the first is read.
   */
  public static FunctionalAnalysis getFunctionalAnalysis(int scaleId, int rawScore) throws java.sql.SQLException {
    FunctionalAnalysis rtn = new FunctionalAnalysis(rawScore, scaleId, 0, 0, 0, 0);

    String method_name = "getFunctionalAnalysis(int scaleId, int rawScore)";
    if (DEBUG >= 3)
      System.out.println(method_name);

    String tableName = "KEYMATH_FUNCTIONAL_ANALYSIS";
    String sqlString = " SELECT FUNCT_RANGE_MIN, FUNCT_RANGE_MAX, MAX_FOCUS_ITEM, MIN_FOCUS_ITEM" +
                        " FROM " + tableName + " WHERE SCALE_ID = ? AND RAW_SCORE = ?" +
                        " ORDER BY SCALE_ID";

    if (DEBUG >= 2)
      System.out.println(sqlString);

    java.sql.PreparedStatement ps = getApplication().database.getResourceConnection().prepareStatement(sqlString);
    ps.setInt(1, scaleId);
    ps.setInt(2, rawScore);

    java.sql.ResultSet rs = ps.executeQuery();

    if (rs.next()) {
      rtn = new FunctionalAnalysis(rawScore,
                                   scaleId,
                                   rs.getInt("FUNCT_RANGE_MIN"),
                                   rs.getInt("FUNCT_RANGE_MAX"),
                                   rs.getInt("MAX_FOCUS_ITEM"),
                                   rs.getInt("MIN_FOCUS_ITEM")
                                   );
    }
    ps.close();
    return rtn;
  }

  public int getRawScore() {
    return this.rawScore;
  }

  public void setRawScore(int rawScore) {
    this.rawScore = rawScore;
  }

  public int getScaleId() {
    return this.scaleId;
  }

  public void setScaleId(int scaleId) {
    this.scaleId = scaleId;
  }

  public int getFunctRangeMin() {
    return this.functRangeMin;
  }

  public void setFunctRangeMin(int functRangeMin) {
    this.functRangeMin = functRangeMin;
  }

  public int getFunctRangeMax() {
    return this.functRangeMax;
  }

  public void setFunctRangeMax(int functRangeMax) {
    this.functRangeMax = functRangeMax;
  }

  public int getMaxFocusItem() {
    return this.maxFocusItem;
  }

  public void setMaxFocusItem(int maxFocusItem) {
    this.maxFocusItem = maxFocusItem;
  }

  public int getMinFocusItem() {
    return this.minFocusItem;
  }

  public void setMinFocusItem(int minFocusItem) {
    this.minFocusItem = minFocusItem;
  }

  private static com.qualario.assists.gui.keymath.Application getApplication() {
    return (com.qualario.assists.gui.keymath.Application)com.qualario.assists.gui.keymath.Application.instance;
  }

}
