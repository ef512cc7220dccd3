package com.qualario.assists.reports.keymath;

import com.qualario.assists.database.keymath.Admin;
import com.qualario.assists.database.keymath.Item;
import com.qualario.assists.database.keymath.Scale;
import com.qualario.assists.reports.JasperDataSource;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.sql.SQLException;
import java.util.Map;
import java.util.Vector;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

/**
 * Supplies one report row per focus item of the admin given to setAdmin.
 */
public class FocusItemsDataSource extends JasperDataSource{
  private Admin admin = null;
  private int index = -1;
  private Vector focusItems = null; //of type Items objs.


  public FocusItemsDataSource(String sd) {
  super(sd);
  }

  public FocusItemsDataSource() throws SQLException, IOException, ClassNotFoundException, JRException {
    super( (java.net.URL) null);
  }

  /**
   * newAdmin must be non-null and have a student, an age and a test date string. The previous
   * state is cleared before these checks, so a failed call leaves this source with no admin.
   */
  public void setAdmin(Admin newAdmin){
    admin = null;
    focusItems = null;
    index = -1;
    if (newAdmin.getStudent() ==  null){ throw new IllegalArgumentException("FocusItemsDataSource.setAdmin: Student object" +
        " obtained from newAdmin is null.");}
    if (newAdmin.getAge() ==  null) { throw new IllegalArgumentException("FocusItemsDataSource.setAdmin: Age object" +
          " obtained from newAdmin is null.");}
    if (newAdmin.getTestDateString() ==  null) { throw new IllegalArgumentException("FocusItemsDataSource.setAdmin:" +
          " TestDateString obtained from newAdmin is null.");}
    admin = newAdmin;
    // next() calls size() on this Vector, so getFocusItems() must not return null.
    focusItems  =  admin.getFocusItems();
  } //end setAdmin()


 /**<b> boolean next() </b> increments the index counter and returns true while it still points at a focus item. */
  public boolean next() throws JRException{
    index ++;
    // With n focus items this returns true n times, for index 0 to n-1. setAdmin must have been
    // called first.
    if (index<focusItems.size()) {return true;}
    else         {return false;}
  }

  /**
   * getFieldValue(JRField jRField) is many switches and ifs to map field names to values for the current focus item.
   */
  public Object getFieldValue(JRField jRField) throws JRException{
    String fieldName  =  jRField.getName();
    Object value  =  null;
    // Read for every field, so getFieldValue is valid only after a next() that returned true.
    Item item = (Item) focusItems.elementAt(index);
    if (fieldName.equals("AppLogo"))               {value = Utility.getSmallAppLogoURL();}
    else if ("ReportTitle".equals(fieldName))      {value = "Focus Items";}
    else if ("StudentNameTitle".equals(fieldName)) {value = admin.getStudent().getNameFML();}
    else if ("IDNumber".equals(fieldName))         {value = "ID#: " + admin.getStudent().getIdNumber();}
    else if ("Age".equals(fieldName))              {value = "<b>Age: </b>" + admin.getAge().toString();}
    else if ("Grade".equals(fieldName))            {value = "<b>Year: </b>" + admin.getGradeString();}
    else if ("TestDate".equals(fieldName))         {value = "Test Date: " + admin.getTestDateString();}
    else if ("FooterText".equals(fieldName))       {value = "<i>Note:</i>  NS = nonsignificant; NI = not infrequent";}
    else if ("DetailText".equals(fieldName)){
      //scale name, ck item id <- scale name if 0
      int itemId = item.getItemId();
      // An item id of 0 marks a scale heading: the underlined scale name followed by the item's
      // message. Other rows show the indented id, for example item 7 gives "    7.".
      if (itemId ==  0) {
        try {    value = "<u>" + Scale.getName(item.getScaleId()) + "</u>" + item.getMessage();
        }
        catch (SQLException sqle){ throw new RuntimeException("FocusItemsDataSource.getFieldValue() ( from"
                                                             + " Scale.getName(item.getScaleId()) )" + sqle.toString()); }
      }// end if (itemId == 0)
      else { value = "    " + item.getItemId() + ".";}
    }// end 	else if ("DetailText".equals(fieldName))
    else if ("ItemImage".equals(fieldName)){
      if (item.getItemId() != 0) ///only give them image on item level.
      value = item.getPromptImage();
    }
    return value;
  } //end getFieldValue()

  /** Map getParms() returns a HashMap containing the parameters for the report. */
  public Map getParms(){
    // Null stands for no report parameters.
    return null;
  } //end getParms()

  /** InputStream getDesignXmlStream() returns an InputStream that is the relavent JasperReport. */
  public InputStream getDesignXmlStream(){
    return this.getClass().getResourceAsStream("/com/qualario/assists/reports/keymath/xml/FocusItems.xml");
  } //end getDesignXmlStream()

  /** String getReportObjectName() returns the relative path and file name for the corresponding .object for this report. */
  public String getReportObjectName(){
    return "FocusItems.object";
  } //end getReportObjectName()

  public static void main(String[] args) {
    new FocusItemsDataSource("com/qualario/assists/reports/keymath/reports");
  }


}
