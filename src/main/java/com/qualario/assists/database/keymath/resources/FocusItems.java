/*
 * Looks up, from the focus-items table, the highest focus item for a subtest at a given raw score.
 */
package com.qualario.assists.database.keymath.resources;

public class FocusItems {
  public static int getMaxItem(int scaleId, int rawScore) throws java.sql.SQLException {
    return FocusItems.getMaxItem(scaleId, rawScore, 0);
  }

  /**
   * Reads every matching row and returns MAX_ITEM from the last one. When no row matches it throws
   * SQLException, so the initial -99 is never returned. DEBUG 2 prints the query and each row, and
   * 3 also prints the method name.
   */
  public static int getMaxItem(int scaleId, int rawScore, int DEBUG) throws java.sql.SQLException {
    String method_name = "getFocusItems(int normTypeId, int ageid, int scaleid, int rawScore)";
    if (DEBUG >= 3)
      System.out.println(method_name);

    int maxItem = -99;

    String tableName = "KEYMATH_FOCUS_ITEMS";
    // Both ints are written straight into the SQL text, so the statement has no parameters to
    // bind.
    String sqlString = " SELECT MAX_ITEM FROM " + tableName +
                        " WHERE SCALE_ID =" + scaleId +
                        " AND RAW_SCORE =" + rawScore +
                        " ORDER BY SCALE_ID";

    if (DEBUG >= 2)
      System.out.println(sqlString);

    java.sql.PreparedStatement ps = getApplication().database.getResourceConnection().prepareStatement(sqlString);
    java.sql.ResultSet rs = ps.executeQuery();
    int row = 0;
    while (rs.next()) {
      row++;
      maxItem = rs.getInt("MAX_ITEM");
      if (DEBUG >= 2)
         System.out.println("row=" + row + " scaleId=" + scaleId + " rawScore=" + rawScore + " maxItem=" + maxItem);
    }
    if (row == 0) {
      System.out.println(method_name + " SQLException: No Data Found in FocusItems(). " + sqlString);
      ps.close();
      throw new java.sql.SQLException("No Data Found in FocusItems().");
    }
    ps.close();
    return maxItem;
  }

  private static com.qualario.assists.gui.keymath.Application getApplication() {
    return (com.qualario.assists.gui.keymath.Application)com.qualario.assists.gui.keymath.Application.instance;
  }

}
