/*
 * Caches every row of a score table in one static map, so that a scale, form and raw score can be
 * turned into AE, GE and GSV values without a query per lookup. getGSV loads the map on first use,
 * and again after reset or a load that found no rows, then reads it by key. A failed or duplicate
 * load clears the map and reports an SQLException, so the next call starts over.
 */
package com.qualario.assists.database.keymath.resources;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;

public class GSV  {
    // instance variables
    private int scaleId = -1;
    private int rawScore = -1;
    private int formId = -1;
    private String ae = null;
    private String ge = null;
    private float gsv = -1;

    // static variables
    private static HashMap data = null;

    // constants
    private final static String US_VERSION_TABLE = "KEYMATH_AEGEGSV";

    public GSV(int scaleId, int rawScore, int formId, String ae, String ge, float gsv) {
        setScaleId(scaleId);
        setRawScore(rawScore);
        setFormId(formId);
        setAE(ae);
        setGE(ge);
        setGSV(gsv);
    }

    public int getScaleId() {
       return scaleId;
    }

    private void setScaleId(int scaleId) {
        this.scaleId = scaleId;
    }

    public int getRawScore() {
      return rawScore;
    }

    private void setRawScore(int rawScore) {
      this.rawScore = rawScore;
    }

    public int getFormId() {
      return formId;
    }

    private void setFormId(int formId) {
      this.formId = formId;
    }

    public String getAE() {
      return ae;
    }

    private void setAE(String ae) {
      this.ae = ae;
    }

    public String getGE() {
      return ge;
    }

    private void setGE(String ge) {
      this.ge = ge;
    }

    public float getGSV() {
      return gsv;
    }

    private void setGSV(float gsv) {
      this.gsv = gsv;
    }

    /**
     * Key order is scale, form, raw score, so scale 3, form 1 and raw score 25 give "3 1 25".
     * getGSV takes raw score before form and must reorder its arguments as it does.
     */
    private static String getKey(int scaleId, int formId, int rawScore) {
       return scaleId + " " + formId + " " + rawScore;
    }

    /**
     * @return GSV value. If not found, returns null.
     */
    public static GSV getGSV(int scaleId, int rawScore, int formId) throws SQLException {
       // Returns null both when the key is absent and when the table held no rows.
       loadData();
       GSV returnValue = null;

       if (data != null)
          returnValue = (GSV)data.get(getKey(scaleId, formId, rawScore));

       return returnValue;
    }

    /**
     * Releases all data. It will then be loaded again if needed.
     */
    public static void reset() {
       data = null;
    }

    private static com.qualario.assists.gui.keymath.Application getApplication() {
        return (com.qualario.assists.gui.keymath.Application)com.qualario.assists.gui.keymath.Application.instance;
    }


    private static void loadData() throws SQLException {
       try {
          // Loads only when nothing is cached. After a load that found no rows, data is set back
          // to null, so the query runs again on the next call.
          if (data == null || data.isEmpty()) {
             // Select 6 columns in table
             data = new HashMap(2261);
             String tableName = US_VERSION_TABLE;

             Statement statement = getApplication().database.getResourceConnection().createStatement();
             try {
              ResultSet rs = statement.executeQuery("SELECT SCALE_ID, RAW_SCORE, FORM_ID, AE, GE, GSV FROM " + tableName);

                  while (rs.next()) {
                      int scaleId = rs.getInt("SCALE_ID");
                      int rawScore = rs.getInt("RAW_SCORE");
                      int formId = rs.getInt("FORM_ID");
                      String ae = rs.getString("AE");
                      String ge = rs.getString("GE");
                      float gsv = rs.getFloat("GSV");

                      String key = getKey(scaleId, formId, rawScore);
                      
                      // HashMap.put returns the earlier value for the key, so a non-null result
                      // means two rows share scale, form and raw score; the partly filled map is
                      // discarded before throwing.
                      if (data.put(key, new GSV(scaleId, rawScore, formId, ae, ge, gsv)) != null) {
                          // Duplicate found, stop loading data source, because data source has erroneous duplicate rows
                          reset();
                          
                          rs.close();
                          statement.close();
                          
                          throw new RuntimeException("GSV.loadData duplicate row found.");
                      }
                  }

              rs.close();
              statement.close();
             } finally {
                 // Closes the statement again on every path, including when the query itself
                 // throws.
                 statement.close();
             }

            if (data != null && data.isEmpty()) {
                data = null; // Release memory
            }
          }
       }
       catch (Exception e) {
          reset();
          throw new SQLException("GSV.loadData: Exception: " + e);
       }
    }


}
