/*
 * Maps one test administration to a row of KEYMATH_ADMIN and its responses to rows of
 * KEYMATH_RESPONSE, and scores the administration from those responses. A typical path is: build
 * an Admin from a row (or from form values), call populateScales to build the flat scale list and
 * load saved responses, then call scoreTest to score raw values and, on request, derived scores
 * and composite comparisons, which also set the report option flags. saveResponses writes
 * responses and save writes the administration row, each in its own transaction. The scales vector
 * is shared state: it is null until populateScales runs, and the getters that read it need that
 * call first. The static methods list administrations or students, filtering rows through
 * UserDataAdmin for users below admin level.
 */
package com.qualario.assists.database.keymath;

import com.qualario.assists.database.keymath.resources.ConfidenceBands;
import com.qualario.assists.database.keymath.resources.KeyMathAge;
import com.qualario.assists.gui.RegexPatternFormatter;
import com.qualario.assists.gui.keymath.Application;
import com.qualario.assists.util.Utility;
import com.melvivik.assists.framework.database.DateRange;
import com.melvivik.assists.framework.database.Examiner;
import com.melvivik.assists.framework.database.Student;
import com.melvivik.assists.framework.database.TestSite;
import com.melvivik.assists.framework.database.User;
import com.melvivik.assists.framework.database.UserDataAdmin;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.swing.text.DefaultFormatter;

/**
 * Extends the framework Admin, whose inherited fields id, student, test_date, user_id and
 * public_data are read and written directly here alongside the fields below.
 */
public class Admin extends com.melvivik.assists.framework.database.Admin {

  public static final int DEBUG = 0;
  /**
   * Sentinel used both for "no score" (raw and derived scores are compared against it) and for "no
   * norms id or age/grade id", as returned by getGradeNormsId and getAgeGradeId.
   */
  public static final int DEFAULT = -99;
  public static final String TABLE_NAME = "KEYMATH_ADMIN";

  public static final int GRADE_ID_PRE_K = 0;
  public static final int GRADE_ID_PS = 14;
  /**
   * Indexed by grade_id, so 0 gives "Pre-K", 1 gives "K" and 14 gives "Post Secondary";
   * getGradeString and getGradeNormsString read it by index.
   */
  public static final String[] GRADE_SELECTIONS = {
    "Pre-K", "K", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12",
    "Post Secondary"
  };
  /**
   * Indexed by the grade norms id from getGradeNormsId, which runs from 1 to 26; each grade
   * appears twice, once per season, and index 0 is unused.
   */
  public static final String[] GRADE_SELECTIONS_NORMS = {
    "", "K", "K", "1", "1", "2", "2", "3", "3", "4", "4", "5", "5", "6", "6",
    "7", "7", "8", "8", "9", "9", "10", "10", "11", "11", "12", "12"
  };
  public static final int FORM_A = 1;
  public static final int FORM_B = 2;
  /**
   * NORMS_GRADE is 0 and NORMS_AGE is 2 so that adding a form id of 1 or 2 in getNormTypeId gives
   * four distinct values, 1 to 4.
   */
  public static final int NORMS_GRADE = 0;
  public static final int NORMS_AGE = 2;
  public static final int GRADE_SEASON_SPRING = 1;
  public static final int GRADE_SEASON_FALL = 0;

  private int grade_id;

  private int confidence;
  private int attention;
  private int conscientiousness;
  private int effort;
  private int examiner_id;
  private int administration_site_id;
  private String diagnosisClassification;
  /**
   * -1 means no ethnicity; the ResultSet constructor also maps a NULL column to -1.
   */
  private int ethnicityId = -1;
  private int normGroup = NORMS_AGE;
  /**
   * Default confidence levels in percent; calcDerivedScores gives the subtest level to type 1
   * scales and the area level to all other scales.
   */
  private int subtestConfidenceLevel = 68;
  private int areaConfidenceLevel = 90;
  private boolean includeCompositeComparison = false;
  private boolean includeSubtestPairwise = false;
  private boolean includeCustomPairwise = false;
  private boolean includeProfileGraphic = false;
  private boolean includeCaregiverLetter = false;
  private String attending_school;
  private String school;
  private String assessment_reason;
  private String other_information;
  private Age age;
  private Scale totalComposite = null;
  /**
   * Flat list of every scale of the form, filled and sorted by populateScales; it stays null until
   * then.
   */
  private Vector scales = null;
  private Vector compositeComparisonVector = null;
  private Vector withinCompositeSubtestComparisonVector = null;
  private int formTypeId;

  public Admin(Student student, Date test_date, int user_id,
    String attending_school, String school, int grade_id,
    String assessment_reason, String other_information,
    int confidence, int attention, int conscientiousness, int effort, int examiner_id,
    int administration_site_id, String diagnosisClassification,
    int ethnicityId, int public_data, int form_type_id, int isCanadian) {

    super();
    this.user_id = user_id;
    this.test_date = test_date;
    this.public_data = public_data;
    this.attending_school = attending_school;
    this.school = school;
    this.grade_id = grade_id;
    this.assessment_reason = assessment_reason;
    this.other_information = other_information;
    this.confidence = confidence;
    this.attention = attention;
    this.conscientiousness = conscientiousness;
    this.effort = effort;
    this.examiner_id = examiner_id;
    this.administration_site_id = administration_site_id;
    this.diagnosisClassification = diagnosisClassification;
    this.formTypeId = form_type_id;
    this.ethnicityId = ethnicityId;
    // setAge reads student and test_date, so it must run after both are assigned.
    setStudent(student);
    setAge();
  }

  /**
   * Constructs a Test Administration from the information in a ResultSet.
   * Does not assign any responses to the administration.
   *
   * @param rs a ResultSet
   * @param student a Student object
   * @throws SQLException
   */
  public Admin(ResultSet rs, Student student) throws SQLException {
    super(rs, student);
    this.attending_school = rs.getString("ATTENDING_SCHOOL");
    this.school = rs.getString("SCHOOL");
    this.grade_id = rs.getInt("GRADE_ID");
    this.assessment_reason = rs.getString("ASSESSMENT_REASON");
    this.other_information = rs.getString("OTHER_INFORMATION");
    this.confidence = rs.getInt("CONFIDENCE");
    this.attention = rs.getInt("ATTENTION");
    this.conscientiousness = rs.getInt("CONSCIENTIOUSNESS");
    this.effort = rs.getInt("EFFORT");
    this.examiner_id = rs.getInt("EXAMINER_ID");
    this.administration_site_id = rs.getInt("ADMINISTRATION_SITE_ID");
    this.diagnosisClassification = rs.getString("DIAGNOSIS");
    this.formTypeId = rs.getInt("FORM_TYPE_ID");
    this.ethnicityId = rs.getInt("ETHNICITY_ID");
    // getInt returns 0 for a SQL NULL, so wasNull is checked to store -1 instead of a false 0.
    if (rs.wasNull()) this.ethnicityId = -1;

    setAge();
  }

  @Override
  public void deleteAppSpecificAdminData(Connection conn) throws SQLException {

    // Runs on the caller's connection, so inside save and saveResponses the delete joins their
    // transaction and is rolled back with it.
    String sqlString = "DELETE FROM KEYMATH_RESPONSE WHERE ADMIN_ID = " + getId();
    PreparedStatement ps = conn.prepareStatement(sqlString);
    ps.executeUpdate();
    if (ps != null) {
      ps.close();
    }
  }

  /**
   * Performs a save() without deleting the responses in the Responses table.
   *
   * @throws SQLException
   * @return boolean true if save was successful
   */
  @Override
  public boolean save() throws SQLException {
    // Passing false keeps the KEYMATH_RESPONSE rows, because an update here deletes and re-inserts
    // only the administration row.
    return save(false);
  }

  public boolean save(boolean deleteResponses) throws SQLException {
    if (!isValid()) {
      throw new RuntimeException(getClass().toString() + ".save(): Admin is invalid.\n" + this.toString());
    }
    // If the row's timestamp no longer matches, another user has saved it; the user sees an error
    // dialog and nothing is written.
    if (!checkTimestamp(Database.getInstance().getConnection())) {
      Utility.displayError(null, "Update Error",
        "An error has occurred while attempting to update this test administration.  "
        + "Another user has updated this record making your changes invalid.\n\n"
        + "Please start over and select this test administration again.");
      return false;
    }

    com.qualario.assists.database.Database database = Database.getInstance();
    Connection conn = database != null ? database.getConnection() : null;
    PreparedStatement ps;
    boolean rtn;

    if (database == null || conn == null) {
      throw new RuntimeException(getClass().toString() + ".save(): Database/Connection is null.");
    }

    // Autocommit is turned off so the delete of the old row and the insert of the new one commit
    // together or not at all.
    conn.setAutoCommit(false);
    int result = 0;
    ps = null;
    int proposedID = getId();
    rtn = false;

    try {
      // An id of -1 marks an administration never saved, so a new key is drawn; otherwise the
      // existing row is deleted and re-inserted under the same id.
      if (proposedID == -1) {
        proposedID = database.getIntKey("KEYMATH_ADMIN");
      } else {
        ps = conn.prepareStatement("DELETE FROM KEYMATH_ADMIN WHERE ID = ?");
        ps.setInt(1, proposedID);
        ps.executeUpdate();
        ps.close();
      }
      // Optional removal of all saved responses, in the same transaction as the row rewrite.
      if (deleteResponses) {
        deleteAppSpecificAdminData(conn);
      }

      ps = conn.prepareStatement("INSERT INTO KEYMATH_ADMIN (ID, STUDENT_ID, USER_ID, TEST_DATE, "
        + "ATTENDING_SCHOOL, SCHOOL, GRADE_ID, ASSESSMENT_REASON, "
        + "OTHER_INFORMATION, CONFIDENCE, ATTENTION, CONSCIENTIOUSNESS, EFFORT, "
        + "EXAMINER_ID, ADMINISTRATION_SITE_ID, DIAGNOSIS, "
        + "PUBLIC,ETHNICITY_ID, FORM_TYPE_ID,TIME_STAMP,IS_CANADIAN) "
        + " VALUES(?, ?, ?, ?, ?, ?, ?, ?, "
        + "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
      ps.setInt(1, proposedID);
      ps.setInt(2, student.getId());
      // USER_ID is stored as the constant -1; the link to the user is written afterwards through
      // UserDataAdmin.save with user_id.
      ps.setInt(3, -1);
      ps.setDate(4, Database.getDate(test_date));
      ps.setString(5, attending_school);
      ps.setString(6, school);
      ps.setInt(7, grade_id);
      ps.setString(8, assessment_reason);
      ps.setString(9, other_information);
      ps.setInt(10, confidence);
      ps.setInt(11, attention);
      ps.setInt(12, conscientiousness);
      ps.setInt(13, effort);
      ps.setInt(14, examiner_id);
      ps.setInt(15, administration_site_id);
      ps.setString(16, diagnosisClassification);
      ps.setInt(17, public_data);
      ps.setInt(18, ethnicityId);
      ps.setInt(19, formTypeId);
      ps.setTimestamp(20, getTimeStamp());
      // IS_CANADIAN is always written as 0 here.
      ps.setInt(21, 0);
      result = ps.executeUpdate();
      // Only a single inserted row commits; conn is then set to null so the finally block does not
      // roll the commit back, and only then is the new id kept on the object.
      if (result == 1) {
        conn.commit();
        conn = null;
        rtn = true;
        id = proposedID;
      }
    } finally {
      // A non-null conn means nothing was committed, either because of an exception or because the
      // insert count was not 1.
      if (conn != null) {
        conn.rollback();
        conn = null;
      }
      try {
        if (ps != null) {
          ps.close();
          ps = null;
        }
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }

    // These three steps run whether or not the insert committed, and they use proposedID rather
    // than id.
    setAge();

    updateStudentAdmins(student.getId(), Admin.TABLE_NAME, database.getConnection(),
      Application.instance.getDefaultProductId());

    UserDataAdmin.save(database.getConnection(), user_id,
      Application.instance.getDefaultProductId(), proposedID, student.getId());

    return rtn;
  }

  @Override
  public boolean isValid() {
    // A row can only be written when a student is set, an examiner and a form are chosen (ids
    // above 0), a test date exists and public_data is 0 or more.
    return (student != null && examiner_id > 0 && test_date != null
      && public_data > -1 && formTypeId > 0);
  }

  @Override
  public boolean isUnique() throws SQLException {
    if (!isValid()) {
      throw new SQLException("Admin.isUnique: KEYMATH_ADMIN has invalid column "
        + "value(s) " + this.toString());
    }

    boolean unique;
    com.qualario.assists.database.Database database = Application.getInstance().getDatabase();
    Statement st = database.createStatement();
    // Counts other rows (ID differs) for the same student, test date and form, so the same student
    // may have two administrations on one date only if their forms differ.
    ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM KEYMATH_ADMIN "
      + "WHERE ID<>" + id + " AND STUDENT_ID=" + student.getId()
      + " AND TEST_DATE=" + Database.getDateString(test_date)
      + " AND FORM_TYPE_ID = " + formTypeId);
    if (rs.next() && rs.getInt(1) > 0) {
      unique = false;
    } else {
      unique = true;
    }
    st.close();
    return unique;
  }

  @Override
  public String toString() {
    return "com.qualario.assists.database.keymath.Admin:\n" + "ID=" + getId()
      + "\nSTUDENT_ID=" + getStudentId() + "\nSTUDENT=" + getStudent()
      + "\nTEST_DATE=" + getTestDateString() + "\nATTENDING_SCHOOL="
      + getAttendingSchool() + "\nSCHOOL=" + getSchool() + "\nGRADE_ID="
      + getGradeId() + "\nASSESSMENT_REASON=" + getAssessmentReason()
      + "\nOTHER_INFORMATION=" + getOtherInformation() + "\nCONFIDENCE="
      + getConfidence() + "=" + getConfidenceString() + "\nATTENTION="
      + getAttention() + "=" + getAttentionString() + "\nCONSCIENTIOUSNESS="
      + getConscientiousness() + "=" + getConscientiousnessString()
      + "\nEFFORT=" + getEffort() + "=" + getEffortString() + "\nEXAMINER_ID="
      + getExaminerId() + "\nADMINISTRATION_SITE_ID="
      + getAdministrationSiteId() + "\nDIAGNOSIS=" + getDiagnosis()
      + "\nPUBLIC_DATA=" + isPublicData() + "\nFORM_TYPE_ID = " + getFormTypeId();
  }

  @Override
  public String getTableName() {
    return TABLE_NAME;
  }

  @Override
  public Student getStudent() {
    return student;
  }

  @Override
  public int getStudentId() {
    return (student != null) ? student.getId() : -1;
  }

  /**
   * @return the id for the examiner
   */
  public int getExaminerId() {
    return examiner_id;
  }

  /**
   * @return the name of the examiner
   */
  public String getExaminerName() throws SQLException {
    // Each call looks the examiner up again through the application's connection; "NOT FOUND" is
    // returned when the lookup gives null.
    Examiner examiner = Examiner.getExaminer(Application.getInstance().getDatabase().getConnection(),
      getExaminerId());
    return examiner != null ? examiner.getFullDisplayName() : "NOT FOUND";
  }

  /**
   * @return the title of the examiner
   */
  public String getExaminerTitle() throws SQLException {
    Examiner examiner = Examiner.getExaminer(Application.getInstance().getDatabase().getConnection(),
      getExaminerId());
    return examiner != null ? examiner.getPrefix() : "NOT FOUND";
  }

  public String getExaminerDisplayId() throws SQLException {
    Examiner examiner = Examiner.getExaminer(Application.getInstance().getDatabase().getConnection(),
      getExaminerId());
    return examiner != null ? examiner.getExaminerId() : "NOT FOUND";
  }

  public int getAdministrationSiteId() {
    return administration_site_id;
  }

  public String getDiagnosis() {
    return diagnosisClassification;
  }

  public String getSiteName() throws SQLException {
    TestSite testSite = TestSite.getTestSite(Application.getInstance().getDatabase().getConnection(),
      getAdministrationSiteId());
    return testSite != null ? testSite.getName() : "";
  }

  public int getGradeId() {
    return grade_id;
  }

  public String getGradeString() {
    int gradeIndex = getGradeId();
    // Out-of-range ids, including the default of 0 for an unset int field, which maps to "Pre-K",
    // are handled by the bounds check: anything outside 0 to 14 gives an empty string.
    if (gradeIndex >= 0 && gradeIndex < GRADE_SELECTIONS.length) {
      return GRADE_SELECTIONS[gradeIndex];
    }
    return "";
  }

  public static String getGradeNormsString(int gradeNormsId) {
    if (gradeNormsId >= 0 && gradeNormsId < GRADE_SELECTIONS_NORMS.length) {
      return GRADE_SELECTIONS_NORMS[gradeNormsId];
    } else {
      return "";
    }
  }

  /**
   * Only grades 1 to 13 ("K" to "12") have grade norms; Pre-K (0), Post Secondary (14) and any
   * other value give DEFAULT.
   */
  public int getGradeNormsId() {
    if (grade_id < 1 || grade_id > 13) {
      return DEFAULT;
    } else {
      // Each grade has a fall and a spring norms id. Example: grade_id 3 (grade "2") tested in
      // spring gives 3*2-1 = 5, and in fall 3*2-0 = 6; both map to "2" in GRADE_SELECTIONS_NORMS.
      return (grade_id * 2) - getNormSeason();
    }
  }

  public String getGradeNormsString() {
    int gradeNormsId = getGradeNormsId();
    // Reverses getGradeNormsId back to a grade index. Example: id 5 in spring gives (5+1)/2 = 3,
    // which is "2". For DEFAULT, (-99+0)/2 and (-99+1)/2 are both -49, so the bounds check returns
    // an empty string.
    int adjustedValue = (gradeNormsId + getNormSeason()) / 2;
    String name = "";
    if (adjustedValue >= 0 && adjustedValue < GRADE_SELECTIONS.length) {
      name = GRADE_SELECTIONS[adjustedValue];
    }
    return name;
  }

  public int getNormSeason() {

    // Reads test_date, so it must be set before this, getGradeNormsId or any grade-norm path is
    // called.
    Calendar c = new GregorianCalendar();
    c.setTime(test_date);
    int month = c.get(Calendar.MONTH);
    //January is treated as Fall and July as Spring
    if (month == Calendar.JANUARY || month >= Calendar.AUGUST) {
      return GRADE_SEASON_FALL;
    } else {
      return GRADE_SEASON_SPRING;
    }
  }

  public int getNormTypeId() {
    // Example: age norms (2) with Form B (2) gives 4, and grade norms (0) with Form A (1) gives 1.
    return normGroup + this.formTypeId;
  }

  public String getFormString() {
    return "Form " + getFormTypeIdString();
  }

  public String getFormTypeIdString() {
    switch (formTypeId) {
      case FORM_A:
        return "A";
      case FORM_B:
        return "B";
      default:
        return "";
    }
  }

  public String getNormGroupNameString() {
    switch (normGroup) {
      case NORMS_AGE:
        return "Age";
      case NORMS_GRADE:
        return "Year";
      default:
        return "";
    }
  }

  public int getNormGroup() {
    return normGroup;
  }

  public String getGradeLabel() {
    // Depends on isInSchool, which compares attending_school with exactly "Y" and so needs that
    // field to be non-null.
    return isInSchool() ? "Current School Year" : "Highest Completed School Year";
  }

  public int getFormTypeId() {
    return formTypeId;
  }

  public Age getAge() {
    return age;
  }

  public String getOtherInformation() {
    return other_information;
  }

  public String getAssessmentReason() {
    return assessment_reason;
  }

  public String getAttendingSchool() {
    return attending_school;
  }

  public String getSchool() {
    return school;
  }

  public int getConfidence() {
    return confidence;
  }

  public int getAttention() {
    return attention;
  }

  public int getConscientiousness() {
    return conscientiousness;
  }

  public int getEffort() {
    return effort;
  }

  /**
   * @return the public_data
   */
  public boolean isPublicData() {
    // Any positive public_data counts as public, while the access checks in the static methods
    // test for exactly 1.
    return public_data > 0;
  }

  public boolean isInSchool() {
    return attending_school.equals("Y");
  }

  public String getConfidenceString() {
    return ratingString(confidence);
  }

  public String getAttentionString() {
    return ratingString(attention);
  }

  public String getConscientiousnessString() {
    return ratingString(conscientiousness);
  }

  public String getEffortString() {
    return ratingString(effort);
  }

  @Override
  public void setTestDate(java.util.Date test_date) {
    super.setTestDate(test_date);
  }

  public void setInSchool(String inSchool) {
    this.attending_school = inSchool;
  }

  public void setSchool(String school) {
    this.school = school;
  }

  public void setGradeId(int grade_id) {
    this.grade_id = grade_id;
  }

  public void setAssessmentReason(String reason) {
    this.assessment_reason = reason;
  }

  public void setOtherInformation(String other_information) {
    this.other_information = other_information;
  }

  public void setExaminerId(int examiner_id) {
    this.examiner_id = examiner_id;
  }

  public void setFormTypeId(int formTypeId) {
    this.formTypeId = formTypeId;
  }

  public void setSiteId(int administration_site_id) {
    this.administration_site_id = administration_site_id;
  }

  public void setDiagnosis(String diagnosis) {
    this.diagnosisClassification = diagnosis;
  }

  public void setPublic(int public_data) {
    this.public_data = public_data;
  }

  private void setAge() {
    // age stays null when either the student or the test date is missing, for example for admins
    // built with a null student by the static list methods.
    age = (student != null && test_date != null) ? new Age(student.getBirthday(),
      test_date) : null;
  }

  public void setConfidence(int confidence) {
    this.confidence = confidence;
  }

  public void setAttention(int attention) {
    this.attention = attention;
  }

  public void setConscientiousness(int conscientiousness) {
    this.conscientiousness = conscientiousness;
  }

  public void setEffort(int effort) {
    this.effort = effort;
  }

  //The following are the report printing options.  They are set while scoring the test
  public boolean includeCompositeComparison() {
    return includeCompositeComparison;
  }

  public boolean includeSubtestPairwise() {
    return includeSubtestPairwise;
  }

  public boolean includeCustomPairwise() {
    return includeCustomPairwise;
  }

  public boolean includeProfileGraphic() {
    return includeProfileGraphic;
  }

  /**
   * Always false here; setValidAgeReportOptions does not change it.
   */
  public boolean includeBasicNarratives() {
    return false;
  }

  public boolean includeCaregiverLetter() {
    return includeCaregiverLetter;
  }

  public void setAreaConfidenceLevel(int acl) {
    areaConfidenceLevel = acl;
  }

  public void setSubtestConfidenceLevel(int scl) {
    subtestConfidenceLevel = scl;
  }

  public int getAreaConfidenceLevel() {
    return areaConfidenceLevel;
  }

  public int getSubtestConfidenceLevel() {
    return subtestConfidenceLevel;
  }

  private String ratingString(int rating) {
    // Ratings 1 to 4 map to labels; 0 and any other value give an empty string, which toString
    // shows after the number.
    switch (rating) {
      case 4:
        return "Excellent";
      case 3:
        return "Good";
      case 2:
        return "Marginal";
      case 1:
        return "Poor";
      default:
        return "";
    }
  }

  public String getEntryType() {
    String rtn = "";

    // Example: some items answered and a subtest with a stored raw score gives "Item/Raw Score";
    // neither gives "N/A".
    if (isItemsAnswered() && isRawScoreEntry()) {
      rtn = "Item/Raw Score";
    } else if (isItemsAnswered()) {
      rtn = "Item";
    } else if (isRawScoreEntry()) {
      rtn = "Raw Score";
    } else {
      rtn = "N/A";
    }

    return rtn;
  }

  public boolean isItemsAnswered() {
    boolean isAnswered = false;
    String methodName = "isItemsAnswered()";

    // Unsorted because only the presence of one non-default response matters.
    Vector tmpItems = getItems(false);

    for (int itemIdx = 0; itemIdx < tmpItems.size(); itemIdx++) {
      Item item = (Item) tmpItems.elementAt(itemIdx);
      if (!item.isResponseDefault()) {
        isAnswered = true;
      }
    }

    return isAnswered;
  }

  public boolean isCompleted() {
    return isItemsAnswered() || isRawScoreEntry();
  }

  public boolean isRawScoreEntry() {
    boolean isRawScoreEntry = false;
    String methodName = "isRawScoreEntry()";

    Vector subtests = getSubtests();

    for (int i = 0; i < subtests.size(); i++) {
      Scale subtest = (Scale) subtests.elementAt(i);
      // A subtest counts only if it is flagged for raw score entry and its raw score differs from
      // the default.
      if (subtest.isRawScoreEntry() && !subtest.rawScoreIsDefault()) {
        isRawScoreEntry = true;
      }
    }

    return isRawScoreEntry;
  }

  public boolean isAreaAdministered() {
    boolean isAdministered = false;
    String methodName = "isAreasAdministered()";

    Vector scales = getComposites();

    for (int i = 0; i < scales.size(); i++) {
      Scale scale = (Scale) scales.elementAt(i);
      // A composite counts as administered once calcDerivedScores has given it a derived score
      // other than DEFAULT.
      if (scale.getDerivedScore() != DEFAULT) {
        isAdministered = true;
      }
    }

    return isAdministered;
  }

  public Vector getFocusItems() {
    Vector rtn = new Vector(0);
    Vector subtests = getSubtests();

    for (int i = 0; i < subtests.size(); i++) {
      Scale scale = (Scale) subtests.elementAt(i);
      Vector focusItems = scale.getFocusItems();
      if (focusItems.size() > 0) {
        rtn.addAll(focusItems);
      }
    }

    // Focus items from all subtests are merged and then put into ItemComparator order, so the
    // subtest order in the list does not matter.
    Collections.sort(rtn, new ItemComparator());

    return rtn;
  }

  public Vector getItems() {
    return getItems(true);
  }

  public Vector getItems(boolean sortItems) {
    String methodName = "getItems(boolean sortItems)";

    Vector tmsScales = getScales();
    Vector rtn = new Vector();
    rtn.clear();

    for (int scaleIdx = 0; scaleIdx < tmsScales.size(); scaleIdx++) {
      // Only type 1 scales (the ones getSubtests returns) contribute items; composites are
      // skipped.
      Scale scale = (Scale) tmsScales.elementAt(scaleIdx);
      // Subtests only
      if (scale.getTypeId() == 1) {
        Vector items = scale.getItems();
        for (int itemIdx = 0; itemIdx < items.size(); itemIdx++) {
          Item item = (Item) items.elementAt(itemIdx);
          rtn.add(item);
        }
      }
    }

    if (sortItems) {
      Collections.sort(rtn, new ItemComparator());
    }

    return rtn;
  }

  public Vector getScalesNoTTC() {
    String methodName = "getScales()";

    Vector rtn = new Vector();
    rtn.clear();

    // Type 3 scales are left out; all other scales keep their sorted order.
    for (int i = 0; i < scales.size(); i++) {
      Scale scale = (Scale) scales.elementAt(i);

      // Leave out the scales of type 3
      if (!(scale.getTypeId() == 3)) {
        rtn.add(scale);
      }
    }

    return rtn;
  }

  public Vector getScales() {
    String methodName = "getScales()";

    // The result is a new Vector holding the same Scale objects, so callers may add to or remove
    // from it without changing the scales field, but changes to a Scale are shared.
    Vector rtn = new Vector();
    rtn.clear();

    for (int i = 0; i < scales.size(); i++) {
      Scale scale = (Scale) scales.elementAt(i);
      rtn.add(scale);
    }

    return rtn;
  }

  public Vector getComposites() {
    String methodName = "getComposites()";

    Vector rtn = new Vector();
    rtn.clear();

    for (int i = 0; i < scales.size(); i++) {
      Scale scale = (Scale) scales.elementAt(i);
      // Type 2 scales are the composites; isAreaAdministered reads their derived scores.
      if (scale.getTypeId() == 2) {
        rtn.add(scale);
      }
    }

    return rtn;
  }

  public void populateScales(com.qualario.assists.database.Database database) throws SQLException {
    String methodName = "Admin.populateScales()";

    // Get the total test composite
    totalComposite = Scale.getTotalTestComposite(getFormTypeId(), database);

    // Each call replaces the list, so scales from an earlier call are no longer reachable through
    // getScale.
    scales = new Vector();
    scales.clear();

    Vector composites = new Vector();
    composites.clear();

    // The total composite's subscales are the composites, and each composite's subscales are the
    // subtests; the loop flattens this two-level tree.
    composites = totalComposite.getSubscales();

    for (int compIdx = 0; compIdx < composites.size(); compIdx++) {
      // Add the Composite and its subtests
      Scale composite = (Scale) composites.elementAt(compIdx);

      Vector subtests = new Vector();
      subtests.clear();

      subtests = composite.getSubscales();

      for (int subIdx = 0; subIdx < subtests.size(); subIdx++) {

        Scale subtest = (Scale) subtests.elementAt(subIdx);
        scales.add(subtest);

      }

      // Each composite is added after its own subtests, and the total composite is added last, but
      // the sort below sets the final order.
      scales.add(composite);
    }

    // Add the total test composite
    scales.add(totalComposite);
    // Responses are loaded only after the list is complete and sorted, because selectItemResponses
    // finds each scale through getScale.
    Collections.sort(scales, new ScaleComparator());

    // After getting the scales and ordering them properly, then add any saved responses
    selectItemResponses(database);
  }

  public Scale getScale(int id) {
    String methodName = "getScale(int id)";

    Scale rtn = null;

    // Linear search over the scales field; the first scale with the id wins and null means no
    // scale has it.
    for (int i = 0; i < scales.size(); i++) {
      Scale scale = (Scale) scales.elementAt(i);
      if (scale.getId() == id) {
        rtn = scale;
        break;
      }
    }
    return rtn;
  }

  public Scale getShortFormScale() {
    // Always null here.
    return null;
  }

  public Vector getSubtests() {
    String methodName = "getSubtests()";

    Vector rtn = new Vector();
    rtn.clear();

    for (int i = 0; i < scales.size(); i++) {
      Scale scale = (Scale) scales.elementAt(i);
      if (scale.getTypeId() == 1) {
        rtn.add(scale);
      }
    }

    return rtn;
  }

  /**
   * Loads the saved responses for this administration into the scales. A row with an item
   * id of 0 holds a raw score entered for the whole scale.
   */
  private void selectItemResponses(com.qualario.assists.database.Database database) throws SQLException {
    String methodName = "Admin.selectItemResponses(com.qualario.assists.database.Database database)";

    // Sorting by scale and then item id places a scale's raw score row (item id 0) before its
    // positive item ids, so later item rows for the same scale clear the raw score flag set by the
    // 0 row.
    String sql = " SELECT SCALE_ID, ITEM_ID, RESPONSE FROM KEYMATH_RESPONSE WHERE ADMIN_ID = " + id
      + " ORDER BY SCALE_ID, ITEM_ID";
    Statement st = database.createStatement();
    ResultSet rs = st.executeQuery(sql);

    int lastScaleId = 0;
    Scale scale = null;

    while (rs.next()) {
      int scaleId = rs.getInt("SCALE_ID");
      int itemId = rs.getInt("ITEM_ID");
      int response = rs.getInt("RESPONSE");

      // Rows whose scale id has no scale in the list get a null scale and are skipped below.
      if (scaleId != lastScaleId) {
        scale = getScale(scaleId);
      }

      if (scale != null) {
        // Example: a row (SCALE_ID 3, ITEM_ID 0, RESPONSE 12) sets the raw score of scale 3 to 12
        // and marks it as raw score entry.
        if (itemId == 0) {
          scale.setRawScore(response);
          scale.setRawScoreEntry(true);
          continue;
        }

        // Any item row switches the scale back to item entry before its response is applied.
        scale.setRawScoreEntry(false);
        Vector items = scale.getItems();
        Item item = getItem(scaleId, items, itemId);
        if (item != null) {
          item.setResponse(response);
        }
      }
    }
    st.close();
  }

  private Item getItem(int scaleId, Vector items, int itemId) {
    Item rtn = null;
    // A negative item id is matched by its absolute value, so -5 finds item 5.
    if (itemId < 0) {
      itemId = itemId * -1;
    }
    for (int i = 0; i < items.size(); i++) {
      Item item = (Item) items.elementAt(i);
      if (item.getItemId() == itemId && item.getScaleId() == scaleId) {
        rtn = item;
        break;
      }
    }

    return rtn;
  }

  /**
   * Set by the scoring methods; it holds the messages from applyWrittenSubtestsExceptions for the
   * last scoring run.
   */
  private Vector messages = null;

  public Vector scoreTest(com.qualario.assists.database.Database database, boolean
    returnMessages) throws SQLException {

    // The vector created here is replaced inside the four-argument scoreTest, so the caller
    // receives the list built by applyWrittenSubtestsExceptions; derived scores are not calculated
    // on this path.
    messages = new Vector();
    messages.clear();
    scoreTest(false, database);

    return messages;
  }

  public boolean scoreTest(com.qualario.assists.database.Database database) throws SQLException {
    return scoreTest(false, database);
  }

  /**
   * Scores the test using the default norm group.
   *
   * @param getDerivedScores
   * if false only the raw scores are calculated
   * @throws SQLException
   */
  public boolean scoreTest(boolean getDerivedScores, com.qualario.assists.database.Database database) throws SQLException {
    String methodName = "scoreTest(boolean getDerivedScores, com.qualario.assists.database.Database database)";
    // DEFAULT as the norm group makes setNormGroup pick age norms.
    return scoreTest(getDerivedScores, database, DEFAULT);
  }

  public boolean scoreTest(boolean getDerivedScores, com.qualario.assists.database.Database database, int normGroup) throws SQLException {
    String methodName = "scoreTest(boolean getDerivedScores, com.qualario.assists.database.Database database)";
    // Rebuilds the scale list and reloads saved responses before every scoring run.
    populateScales(database);
    Vector scalesToScore = getScales();
    for (int i = 0; i < scalesToScore.size(); i++) {
      Scale scale = (Scale) scalesToScore.elementAt(i);
      // Raw scoring of every scale, subtests and composites alike, in the sorted order.
      scale.score();
    }
    // Applied after raw scoring, so a raw score of 0 assigned here is present when derived scores
    // are calculated.
    messages = applyWrittenSubtestsExceptions();
    if (getDerivedScores) {
      //Falls back to the age norm group if no norm group is given or the grade is not valid.
      setNormGroup(normGroup);

      // Needs age to be non-null, which setAge only ensures when both the student and the test
      // date are set.
      if (age.isValid()) {
        calcDerivedScores(database);
        setValidAgeReportOptions(true);
      } else {
        setValidAgeReportOptions(false);
      }
    } else {
      setValidAgeReportOptions(false);
    }
    // Always returns true; failures surface only as thrown exceptions.
    return true;
  }

  /**
   * Assigns a raw score of 0 to WCA and/or WCM when they have no raw score and the NUM
   * ceiling was reached early, and returns a message for each assignment.
   */
  private Vector applyWrittenSubtestsExceptions() {
    Vector rtn = new Vector();
    Scale NUM = getScale(1);
    Scale WCA = getScale(7);
    Scale WCM = getScale(8);

    // Needs scales with ids 1, 7 and 8 in the list. Only the first matching branch runs. Example:
    // ceiling index 4 with both WCA and WCM unscored sets both to 0; ceiling index 10 with both
    // unscored fails the first two tests (10 is not below 7) and sets only WCM to 0; an index of 0
    // or below changes nothing.
    if (NUM.getCeilingSetItemIndex() > 0 && NUM.getCeilingSetItemIndex() < 7 && WCA.getRawScore() == DEFAULT
      && WCM.getRawScore() == DEFAULT) {
      WCA.setRawScore(0);
      WCM.setRawScore(0);
      rtn.add("A raw score of 0 was assigned to " + WCA.getName() + " and " + WCM.getName()
        + " in accordance with the scoring rules. (See chapter 2 in the manual).");
    } else if (NUM.getCeilingSetItemIndex() > 0 && NUM.getCeilingSetItemIndex() < 7 && WCA.getRawScore() == DEFAULT) {
      WCA.setRawScore(0);
      rtn.add("A raw score of 0 was assigned to " + WCA.getName()
        + " in accordance with the scoring rules. (See chapter 2 in the manual).");
    } else if (NUM.getCeilingSetItemIndex() > 0 && NUM.getCeilingSetItemIndex() < 16 && WCM.getRawScore() == DEFAULT) {
      WCM.setRawScore(0);
      rtn.add("A raw score of 0 was assigned to " + WCM.getName()
        + " in accordance with the scoring rules. (See chapter 2 in the manual).");
    }

    return rtn;
  }

  private void setValidAgeReportOptions(boolean offOn) {
    // The five report options are always switched together; they are on only when derived scores
    // were calculated for a valid age.
    includeCompositeComparison = offOn;
    includeSubtestPairwise = offOn;
    includeCustomPairwise = offOn;
    includeProfileGraphic = offOn;
    includeCaregiverLetter = offOn;

  }

  /**
   * Calculates the derived scores of all scales and the composite pairwise comparisons.
   *
   * @throws SQLException
   */
  public void calcDerivedScores(com.qualario.assists.database.Database database) throws SQLException {

    String methodName = "calcDerivedScores(com.qualario.assists.database.Database database)";
    Vector scalesToScore = getScales();
    // The bands are built once for the current age/grade id and norm type and shared by every
    // scale below, so setNormGroup must have run first.
    ConfidenceBands confidenceBands  = new  ConfidenceBands(database,getAgeGradeId(),
        getNormTypeId());

    for (int i = 0; i < scalesToScore.size(); i++) {
      Scale scale = (Scale) scalesToScore.elementAt(i);

      scale.score();
      // Subtests (type 1) get the subtest confidence level and every other scale gets the area
      // level before its derived scores are computed.
      if (scale.getTypeId() == 1) {
        scale.setConfidenceLevel(subtestConfidenceLevel);
      } else {
        scale.setConfidenceLevel(areaConfidenceLevel);
      }
      scale.calcDerivedScores(confidenceBands,getAgeGradeId(), getNormTypeId(),database);
    }

    // Also switched on by setValidAgeReportOptions(true) right after this method returns from
    // scoreTest.
    includeProfileGraphic = true;

    calcPairwiseComparisons(age, getNormTypeId(), getAgeGradeId());
  }

  private int getAgeGradeId() throws SQLException{
    // Age norms map the age through KeyMathAge, which may query the database; grade norms use
    // getGradeNormsId; any other norm group gives DEFAULT.
    if (normGroup == Admin.NORMS_AGE) {
      return KeyMathAge.getAgeId(age);
    } else if (normGroup == Admin.NORMS_GRADE) {
      return getGradeNormsId();
    } else {
      return DEFAULT;
    }
  }

  private void setNormGroup(int normGroup) {

    // Example: grade norms requested for a Pre-K student (grade_id 0) gets DEFAULT from
    // getGradeNormsId, so age norms are used; any value other than DEFAULT is stored unchecked.
    if (normGroup == DEFAULT || getGradeNormsId() == DEFAULT) {
      this.normGroup = NORMS_AGE;
    } else {
      this.normGroup = normGroup;
    }
  }

  private void calcPairwiseComparisons(Age age, int normTypeId,int ageGradeId) throws SQLException {

    compositeComparisonVector = new Vector();
    // Compares the scales with ids 11, 12 and 13 in all three pairs; those scales must exist in
    // the list.
    compositeComparisonVector.add(new PairwiseComparison(getScale(11),
      getScale(12), normTypeId,ageGradeId,false));
    compositeComparisonVector.add(new PairwiseComparison( getScale(11),
      getScale(13), normTypeId,ageGradeId,false));
    compositeComparisonVector.add(new PairwiseComparison( getScale(12),
      getScale(13), normTypeId,ageGradeId,false));
    includeCompositeComparison = true;

  }

  public Vector getCompositeComparisons() {
    // Null until calcDerivedScores has run.
    return compositeComparisonVector;
  }

  public Vector getWithinCompositeSubtestComparisons() {
    return withinCompositeSubtestComparisonVector;
  }

  /**
   *
   * @param database
   * @param scalesToSave
   * @return true if save is successful
   * @throws SQLException
   */
  public boolean saveResponses(com.qualario.assists.database.Database database, Vector scalesToSave) throws SQLException {
    String methodName = "saveResponses(com.qualario.assists.database.Database database, int scaleId)";

    Connection conn = database != null ? database.getConnection() : null;

    if (database == null || conn == null) {
      throw new RuntimeException(getClass().toString() + ".save(): Database/Connection is null.");
    }

    // Checked after the connection test, so a null database still throws rather than returning
    // false.
    if (scalesToSave == null) {
      return false;
    }

    boolean success = false;
    PreparedStatement deletePS = null;
    PreparedStatement insertPS = null;

    // One transaction covers the deletes and all inserts, so a partial save is rolled back in the
    // finally block.
    conn.setAutoCommit(false);

    try {
      // The admin id is fixed when the statement text is built, so only the scale id is bound per
      // use.
      String deleteSql = "DELETE FROM KEYMATH_RESPONSE WHERE ADMIN_ID = " + id + " AND SCALE_ID = ?";
      deletePS = conn.prepareStatement(deleteSql);

      String insertSql = "INSERT INTO KEYMATH_RESPONSE (ADMIN_ID, SCALE_ID, ITEM_ID, RESPONSE) VALUES(?, ?, ?, ?)";
      insertPS = conn.prepareStatement(insertSql);

      int insertedRows = 0;
      int defaultResponses = 0;
      int numItemsToSave = 0;

      for (int scaleIdx = 0; scaleIdx < scalesToSave.size(); scaleIdx++) {
        // Non-subtest and null entries are skipped. With one scale in the list only that scale's
        // rows are deleted; with more, all of the administration's responses are deleted once, and
        // only if the element at index 0 is a subtest.
        Scale scale = (Scale) scalesToSave.elementAt(scaleIdx);

        // Only save the subtests
        if (scale != null && scale.getTypeId() == 1) {
          // Delete the old data for the subtest
          if (scale.getTypeId() == 1 && scalesToSave.size() == 1) {
            // Delete the data for the subtest
            deletePS.setInt(1, scale.getId());
            deletePS.executeUpdate();
          } else if (scaleIdx == 0) {
            // Delete the data for all scales if they are being saved
            deleteAppSpecificAdminData(conn);
          }

          // Gives either the single raw score item or all of the scale's items, so a raw score
          // entry and item responses are not both saved for one scale.
          Vector items = getItems(scale);

          if (items != null) {
            numItemsToSave += items.size();

            for (int itemIdx = 0; itemIdx < items.size(); itemIdx++) {
              Item item = (Item) items.elementAt(itemIdx);

              // Items still at their default response are not stored; selectItemResponses leaves
              // such items unchanged when loading.
              if (!item.isResponseDefault()) {
                insertPS.setInt(1, id);
                insertPS.setInt(2, item.getScaleId());
                insertPS.setInt(3, item.getItemId());
                // The response is bound as a float, while selectItemResponses reads it back with
                // getInt.
                insertPS.setFloat(4, item.getResponse());

                insertedRows += insertPS.executeUpdate();
              } else {
                defaultResponses += 1;
              }
            }
          }
        }
      }

      // Commits only if every item was either inserted or counted as default. Example: 3 items
      // with 2 answered and 1 default gives 2+1 = 3 and commits; an empty or all-skipped list
      // gives 0 = 0 and also commits.
      if (insertedRows + defaultResponses == numItemsToSave) {
        conn.commit();
        conn = null;
        success = true;
      }
    } finally {
      // Anything not committed, including a thrown exception, is rolled back here.
      if (!success && conn != null) {
        conn.rollback();
        conn = null;
      }

      try {
        if (insertPS != null) {
          insertPS.close();
          insertPS = null;
        }
        if (deletePS != null) {
          deletePS.close();
          deletePS = null;
        }
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }

    return success;
  }

  /**
   * If there are any raw scores then put them in a vector, elese put in all the items
   * within the scale to the vector.
   *
   * @param scale Scale
   * @return Vector
   */
  private Vector getItems(Scale scale) {

    Vector rtn = new Vector();
    rtn.clear();

    // A scale flagged for raw score entry contributes only its raw score item; it is the item that
    // selectItemResponses reads back as item id 0.
    if (scale.isRawScoreEntry()) {
      rtn.add(scale.getRawScoreItem());
    } else {
      rtn = scale.getItems();
    }

    return rtn;
  }

  public void refreshFromDatabase(com.qualario.assists.database.Database database) throws SQLException {
    String sqlString = " SELECT * from KEYMATH_ADMIN WHERE ID = ?";
    PreparedStatement stmt = database.prepareStatement(sqlString);
    stmt.setInt(1, id);
    ResultSet rs = stmt.executeQuery();

    // When no row has this id the fields are left as they are. TEST_DATE, PUBLIC and ETHNICITY_ID
    // are not read here, so they keep their in-memory values.
    if (rs.next()) {
      this.attending_school = rs.getString("ATTENDING_SCHOOL");
      this.school = rs.getString("SCHOOL");
      this.grade_id = rs.getInt("GRADE_ID");
      this.assessment_reason = rs.getString("ASSESSMENT_REASON");
      this.other_information = rs.getString("OTHER_INFORMATION");
      this.confidence = rs.getInt("CONFIDENCE");
      this.attention = rs.getInt("ATTENTION");
      this.conscientiousness = rs.getInt("CONSCIENTIOUSNESS");
      this.effort = rs.getInt("EFFORT");
      this.examiner_id = rs.getInt("EXAMINER_ID");
      this.administration_site_id = rs.getInt("ADMINISTRATION_SITE_ID");
      this.diagnosisClassification = rs.getString("DIAGNOSIS");
      this.formTypeId = rs.getInt("FORM_TYPE_ID");
      setAge();
    }

    stmt.close();
  }

  public static Vector getStudentAdmins(com.qualario.assists.database.Database database,
    int student_id, User user, DateRange dateRange) throws SQLException {
    // student_id -1 is the unsaved marker and is refused along with a null database or user.
    if (database == null || student_id == -1 || user == null) {
      throw new IllegalArgumentException(
        "Admin.getStudentAdmins: Invalid parameter(s) "
        + "database: " + database + " student_id: " + student_id
        + " user: " + user);
    }

    // A null range means no date filter, while a non-null invalid range is an error rather than
    // being ignored.
    if (dateRange != null && !dateRange.isValid()) {
      throw new IllegalArgumentException(
        "Admin.getStudentAdmins: beginningDate cannot be after endDate");
    }

    Vector v = new Vector();
    v.clear();

    StringBuffer stringBuffer = new StringBuffer();
    stringBuffer.append("SELECT * FROM KEYMATH_ADMIN WHERE STUDENT_ID = ? ");

    // if dateRange exists and is valid
    if (dateRange != null && dateRange.isValid()) {
      // Both bounds are inclusive.
      stringBuffer.append(" AND KEYMATH_ADMIN.TEST_DATE >= ? AND KEYMATH_ADMIN.TEST_DATE <= ? ");
    }

    PreparedStatement ps = database.getConnection().prepareStatement(stringBuffer.toString());
    ps.setInt(1, student_id);

    if (dateRange != null && dateRange.isValid()) {
      ps.setDate(2, new java.sql.Date(dateRange.getStartDate().getTime()));
      ps.setDate(3, new java.sql.Date(dateRange.getEndDate().getTime()));
    }

    ResultSet rs = ps.executeQuery();

    while (rs.next()) {
      int isPublic = rs.getInt("PUBLIC");
      int adminId = rs.getInt("ID");
      boolean includeAdmin = true;

      // Admin-level users see every row; other users see a row only if
      // UserDataAdmin.canAccessAdmin allows it, given the public flag (exactly 1), the product and
      // the subordinate users.
      if (!user.isAdminLevel()) {
        includeAdmin = UserDataAdmin.canAccessAdmin(database.getConnection(), isPublic == 1, adminId,
          Application.instance.getDefaultProductId(),
          Application.instance.getSubordinateUserList());
      }
      if (includeAdmin) {
        // Built with a null student, so these objects have no age, getStudentId returns -1 and
        // isValid is false until a student is set.
        v.add(new Admin(rs, null));
      }
    }

    ps.close();

    return v;
  }

  public static Vector getStudentAdmins(com.qualario.assists.database.Database database,
    int student_id, User user) throws SQLException {
    return getStudentAdmins(database, student_id, user, null);
  }

  public static Vector getStudentsWithAdministrations(com.qualario.assists.database.Database database,
    DateRange dateRange, User user, boolean progressReport,
    boolean gradeNorms) throws SQLException {
    // Unlike getStudentAdmins, a date range is required here.
    if (database == null || user == null || dateRange == null) {
      throw new IllegalArgumentException(
        "Admin.getStudentsWithAdministrations(): database, user, or dateRange is null.");
    }
    Vector studentVect = new Vector();
    Student student;
    ResultSet rs;
    ResultSet rs2;
    Connection connection = database.getConnection();
    StringBuffer sb;

    sb = new StringBuffer();
    sb.append("SELECT * FROM STUDENT ");
    PreparedStatement ps = connection.prepareStatement(sb.toString());
    // Every student is read, and a second query per student checks for administrations in the
    // range.
    rs = ps.executeQuery();

    while (rs.next()) {

      student = new Student(rs);
      sb = new StringBuffer();
      sb.append("SELECT ID, PUBLIC  FROM KEYMATH_ADMIN  WHERE STUDENT_ID = ? "
        + " AND TEST_DATE >= ? "
        + " AND TEST_DATE <= ?  ");
      if (progressReport && gradeNorms) {
        // Grade ids 0 and 14 (Pre-K and Post Secondary) have no grade norms, so they are left out
        // of grade-norm progress reports.
        sb.append(" AND GRADE_ID != '0' AND GRADE_ID != '14'");
      }

      PreparedStatement ps2 = connection.prepareStatement(sb.toString());
      ps2.setInt(1, student.getId());
      ps2.setDate(2, new java.sql.Date(dateRange.getStartDate().getTime()));
      ps2.setDate(3, new java.sql.Date(dateRange.getEndDate().getTime()));
      rs2 = ps2.executeQuery();

      while (rs2.next()) {

        //if student contains admins, then add student to the vector
        //and break out of the loop
        int adminId = rs2.getInt("ID");
        int isPublic = rs2.getInt("PUBLIC");
        boolean includeAdmin = true;

        if (!user.isAdminLevel()) {
          includeAdmin = UserDataAdmin.canAccessAdmin(connection, isPublic == 1, adminId,
            Application.instance.getDefaultProductId(),
            Application.instance.getSubordinateUserList());
        }

        if (includeAdmin) {
          // A student is added once, at the first administration the user can access, and the
          // break stops checking the rest.
          studentVect.add(new Student(rs));
          break;
        }
      } // End while student has administrations

      ps2.close();
    } // End while students exist

    ps.close();
    return studentVect;
  }

  public static Vector getAdmins(com.qualario.assists.database.Database database, User user) throws SQLException {
    if (database == null || user == null) {
      System.err.println("Admin.getAdmins: Cannot get a list of admins, either database or user parameter is null."
        + " database: " + database + " user: " + user);
      throw new IllegalArgumentException("Admin.getAdmins(): database or user is null.");
    }

    Vector adminVect = new Vector();
    adminVect.clear();

    StringBuffer stringBuffer = new StringBuffer();
    stringBuffer.append("SELECT * FROM KEYMATH_ADMIN");

    PreparedStatement ps = database.getConnection().prepareStatement(stringBuffer.toString());
    ResultSet rs = ps.executeQuery();

    while (rs.next()) {
      int isPublic = rs.getInt("PUBLIC");
      int adminId = rs.getInt("ID");
      boolean includeAdmin = true;

      // Same access rule as getStudentAdmins, applied to every administration in the table.
      if (!user.isAdminLevel()) {
        includeAdmin = UserDataAdmin.canAccessAdmin(database.getConnection(), isPublic == 1, adminId,
          Application.instance.getDefaultProductId(),
          Application.instance.getSubordinateUserList());
      }
      if (includeAdmin) {
        adminVect.add(new Admin(rs, null));
      }
    }

    ps.close();

    return adminVect;
  }

  public static Vector getUserAdmins(com.qualario.assists.database.Database database, int userId) throws SQLException {
    StringBuffer stringBuffer = new StringBuffer();
    stringBuffer.append("SELECT * ");
    // Lists the administrations linked to a user for the default product, with no access check;
    // the objects have a null student.
    stringBuffer.append(" FROM KEYMATH_ADMIN A, USER_DATA_ADMIN U ");
    stringBuffer.append(" WHERE A.ID = U.ADMIN_ID ");
    stringBuffer.append(" AND U.PRODUCT_ID = ? ");
    stringBuffer.append(" AND U.USER_ID = ? ");

    PreparedStatement ps = database.getConnection().prepareStatement(stringBuffer.toString());
    ps.setInt(1, Application.instance.getDefaultProductId());
    ps.setInt(2, userId);

    ResultSet rs = ps.executeQuery();
    Vector v = new Vector();

    while (rs.next()) {
      v.add(new Admin(rs, null));
    }

    ps.close();
    return v;
  }

  public static void deleteStudentAdmins(com.qualario.assists.database.Database database,
    int student_id, User user) throws SQLException {

    // Does nothing unless the student id is set and the user is admin level, so other users cannot
    // delete here even through a valid id.
    if (student_id > -1 && user.isAdminLevel()) {

      Vector v = getStudentAdmins(database, student_id, user);

      for (int i = 0; i < v.size(); i++) {
        Admin admin = (Admin) v.get(i);
        // Deletion goes through the inherited delete for each administration the user can list.
        admin.delete();
      }

      // Run once after all deletions, with the student id and this table name.
      updateStudentAdmins(student_id, TABLE_NAME, database.getConnection(),
        Application.instance.getDefaultProductId());
    }
  }

  public static DefaultFormatter getSchoolNameFormatter() {
    RegexPatternFormatter fmt = new RegexPatternFormatter(schoolNamePattern, false);
    // With invalid input disallowed, an edit that would break the pattern is rejected as it is
    // typed.
    fmt.setAllowsInvalid(false);
    return fmt;
  }

  public static DefaultFormatter getDiagnosisFormatter() {
    RegexPatternFormatter fmt = new RegexPatternFormatter(diagnosisPattern, false);
    fmt.setAllowsInvalid(false);
    return fmt;
  }

  /**
   * School names allow up to 20 letters, digits, spaces, apostrophes and hyphens; diagnoses allow
   * up to 50 and also commas; both accept an empty value.
   */
  public static final Pattern schoolNamePattern = Pattern.compile("^[a-zA-Z0-9 '-]{0,20}$");
  public static final Pattern diagnosisPattern = Pattern.compile("^[a-zA-Z0-9 ,'-]{0,50}$");

}
