package com.qualario.assists.reports.keymath;

import com.qualario.assists.database.Database;
import com.qualario.assists.database.keymath.Admin;
import com.qualario.assists.gui.keymath.Application;
import com.qualario.assists.reports.JasperDataSource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

/**
 * Supplies the single row of the cover page report: one Admin's student and test details, each
 * formatted as a bold HTML label followed by its value.
 */
public class CoverPageDataSource extends JasperDataSource{

  private Database database =  null;
  protected Admin admin;
  protected HashMap parms;
  private   int index = -1;
  /**
   * Free-text fields have each "&" replaced by EscapedAmp. replaceAll reads these as a regex and a
   * replacement string, and neither contains a special character such as $ or \, so both act
   * literally.
   */
  private   String Ampersand = "&";
  private   String EscapedAmp = "&amp;";


  /**
   * The boolean is not used. It only separates this directory-string constructor from the
   * no-argument one.
   */
  public CoverPageDataSource(String sd, boolean ignore) {
    super(sd);
  }

  /**
   * constructor.  These args can throw various exceptions.
   */
  public CoverPageDataSource() throws SQLException, IOException, ClassNotFoundException, JRException {
    // The cast selects the parent's URL constructor overload when passing null.
    super( (java.net.URL) null);
    parms = new HashMap();
    // Application.instance must be set before this constructor runs. A null database is reported
    // as JRException.
    database = Application.instance.database;
    if (database ==  null){
      throw new JRException("CoverPageDataSource.constructor: database instance is null");
    }
  }// end constructor

  /** InputStream getDesignXmlStream() returns an InputStream that is the relavent JasperReport. */
  public InputStream getDesignXmlStream() {
    return this.getClass().getResourceAsStream("/com/qualario/assists/reports/keymath/xml/CoverPage.xml");
  }

  /** String getReportObjectName() returns the relative path and file name for the corresponding .object for this report. */
  public String getReportObjectName() {
    return "CoverPage.object";
  }

  /**
   * getParms() returns a HashMap containing the parameters for the report.  If there are no parameters, return either an empty HashMap
   * or null.  If there is only one parameter, then the hashing can be ignored but must return a HashMap containing a single element. <p>
   *
   * <b>Note:</b>Parameter ordering is NOT important.  So if Parameter B relies on Parameter A, then these Parameters can be stored
   * in any order.  That is, it does not matter what order two Parameters are retrieved from getParms().  They are stored in the HashMap
   * with a key that ensures that the correct Parameters will be passed to the Jasper report. <p>
   * For example:<br>
   * <code><pre>
   * public Map getParms(){
   *   return this.parms;
   * }
   * </pre></code>
   */
  public Map getParms(){
    return parms;
  }

  public void setAdmin(Admin anAdmin) throws JRException{
    if (anAdmin ==  null) {
      throw new IllegalArgumentException("CoverPageDataSource.setAdmin: anAdmin is null");
    }
    // Resetting index lets next() yield its one row again for the new admin.
    index = -1;
    admin = null;
    admin = anAdmin;
  }

  /**<b> boolean next() </b> increments the index counter.  index in this implementation also serves (must serve) the purpose of
   * forcing this data source to be used for exactly 1 datum.  That is, there is only one "row" (a cover page) in this report, so we
   * need to only consider 1 object.*/
  public boolean next() throws JRException{
    index ++;
    if (index<1) {return true;}
    else         {return false;}
  }// end next()

  /**  Object getFieldValue() returns values for all non-subreport fields passed to it. This implementaiton uses each field name in switches and if's. */
  public Object getFieldValue(JRField field) throws JRException{
    Object value  =  null;
    String fieldName  =  field.getName();
    // Any exception raised while building a value is rethrown as a JRException naming the field,
    // including a NullPointerException from a null admin getter.
    try {
      if ("AdminID".equals(fieldName)) {
        value  =(new Integer(1));
      }
      else if ("Logo".equals(fieldName)) {
        value  =  Utility.getLargeAppLogoURL();
      }
      else if ("Name".equals(fieldName)) {
        value  =  "<b>Name: </b>" + admin.getStudent().getNameFML();
      }
      else if ("IDNumber".equals(fieldName)){
        value  =  "<b>ID Number: </b>" + admin.getStudent().getIdNumber();
      }
      else if ("BirthDate".equals(fieldName)) {
        value  =  "<b>Birth Date: </b>" + admin.getStudent().getBirthdayString();
      }
      else if ("Age".equals(fieldName)) {
        value  =  "<b>Age: </b>" + admin.getAge().toString();
      }
      else if ("Gender".equals(fieldName)) {
        value  =  "<b>Sex: </b>" + admin.getStudent().getGenderName();
      }
      else if ("Grade".equals(fieldName)) {
        // The label depends on whether the admin is in school; the value is getGradeString()
        // either way.
        String gradeLabel = admin.isInSchool() ? "<b>Current School Year: </b>" : "<b>Highest Year Completed: </b>";
        value  =  gradeLabel + admin.getGradeString();
      }
      else if ("School".equals(fieldName)) {
        value  =  "<b>School: </b>" + admin.getSchool().replaceAll(Ampersand, EscapedAmp);
      }
      else if ("TestDate".equals(fieldName)) {
        value  =  "<b>Test Date: </b>" + admin.getTestDateString();
      }
      else if ("Form".equals(fieldName)) {
        value  =  "<b>Form: </b>" + admin.getFormTypeIdString();
      }
      else if ("Norms".equals(fieldName)) {
        value  =  "<b>Norms: </b>" + admin.getNormGroupNameString();
      }
      else if ("Confidence".equals(fieldName)) {
        value  =  "<b>Confidence: </b>" + admin.getConfidenceString();
      }
      else if ("Attention".equals(fieldName)) {
        value  =  "<b>Attention: </b>" + admin.getAttentionString();
      }
      else if ("Conscientiousness".equals(fieldName)) {
        value  =  "<b>Conscientiousness: </b>" + admin.getConscientiousnessString();
      }
      else if ("Effort".equals(fieldName)) {
        value  =  "<b>Effort: </b>" + admin.getEffortString();
      }
      else if ("ExaminerName".equals(fieldName)) {
        value  =  "<b>Examiner Name: </b>" + admin.getExaminerName();
      }
      else if ("ExaminerID".equals(fieldName)) {
        value  =  "<b>Examiner ID: </b>" + admin.getExaminerDisplayId();
      }
      else if ("ReasonForAssessment".equals(fieldName)){
        value  =  this.getReasonForAssessment().replaceAll(this.Ampersand, this.EscapedAmp);
      }
      else if ("OtherInformation".equals(fieldName)){
        value  =  this.getOther().replaceAll(this.Ampersand, this.EscapedAmp);
      }
      else if ("CorporateLogo".equals(fieldName)) {
        value = Utility.getCorporateLogoURL();
      }
      else if ("PageFooterText".equals(fieldName)){
        value  =  this.getTagLine();
      }
      else if ("PresentClassification".equals(fieldName)){
        // These are the same literals held in Ampersand and EscapedAmp.
        value  =  this.getClassification().replaceAll("&", "&amp;");
      }
      else if ("BehavioralObservations".equals(fieldName)){
        // Returns a fixed heading, not data from the admin.
        value = this.getBehavioralObservations();
      }
    } catch (Exception e) {
      throw new JRException("getFieldValue(" + fieldName + "): " + e.toString());
    }
    // Field names not matched above yield null.
    return value;
  } //end getFieldValue()

  private String getBehavioralObservations(){
    return "Behavioural Observations During Testing";
  }

  /**
   * An admin with no diagnosis gives "", so the replaceAll in getFieldValue is never called on
   * null.
   */
  private String getClassification() throws SQLException{
    String value = "";
    String diagnosis = null;
    diagnosis = admin.getDiagnosis();
    if (diagnosis != null){
      value = diagnosis;
    }
    return value;
  }

  /** returns the admin.getAssessmentReason().  Whenever this is to be used, replace all "&" with "&amp;".
   *  Maximum number of allowable characters is 100.
   */
  private String getReasonForAssessment(){
    // Null becomes "" and text longer than 100 characters is cut to its first 100. The escaping
    // happens afterwards in getFieldValue and adds 4 characters per "&". For example, 100
    // characters with one "&" end up as 104.
    String reason = admin.getAssessmentReason();
    //handle nulls
    if (reason ==  null){ reason = ""; }
    //check length
    if (reason.length()  >  100){ reason  =  reason.substring(0, 100); }
    return reason;
  } //end getReasonForAssessment()

  private String getTagLine(){
    return "The " + this.getSoftwareName() + " measures the essential mathematical abilities of individuals aged " + this.getAgeRange() +
    " years. Results contained herein are confidential and should be viewed only by those with proper authorisation. This computer-generated report"+
    " should not be the sole basis for making important decisions related to diagnosis or qualification for programme eligibility.\n\n\n" +
    this.getSoftwareName() +
    " scores and narrative text are based on U.S. normative data from the KeyMath\u20133 Diagnostic Assessment.";
  } //end getTagLine()

  /** Returns the software name */
  private String getSoftwareName(){
    return "KeyMaths\u20133 Diagnostic Assessment - Australian and New Zealand Language Adapted Edition";
  } //end getSoftwareName()

  /** Returns the age range as a string.
   */
  private String getAgeRange(){
    return "4\u00bd through to 21";
  } //end getAgeRange()


  /** Returns the admin.getOtherInformation().  Whenever this is to be used, replace all "&" with "&amp;".
   *  Maximum number of allowable characters is 100.
   */
  private String getOther(){
    // Null becomes "" and text longer than 100 characters is cut to 100, all before "&" is escaped
    // in getFieldValue. Each escaped "&" makes the result 4 characters longer.
    String otherInformation = admin.getOtherInformation();
    //handle nulls
    if (otherInformation ==  null){ otherInformation = ""; }
    //check length
    if (otherInformation.length()  >  100){ otherInformation  =  otherInformation.substring(0, 100); }
    return otherInformation;
  } //end getOther()

  /**
   * This main sets the reports directory to a specific location - an altenative location.
   */
  public static void main(String[] args) {
    // reportsDirectory is static, so this assignment applies to every JasperDataSource in the
    // process.
    JasperDataSource.reportsDirectory = new File("/Users/Shared/Projects/Assists/com/qualario/assists/reports/keymath/reports");
    new CoverPageDataSource("com/qualario/assists/reports/keymath/reports", false);
  }// end main()
}
