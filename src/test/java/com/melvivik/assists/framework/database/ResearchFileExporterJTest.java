/*
 * Checks ResearchFileExporter through an anonymous subclass whose createPairLine emits six fixed
 * columns per admin. doSetUp builds that exporter, and createTestAdmins supplies three in-memory
 * admins whose persistence methods are stubbed out. Each test compares the exporter's output with
 * expected strings built separately by getTestHeaderLine and getTestValueLine. testCreatePairLine
 * checks each pair line on its own, and testGenerateResearchFile checks the whole written file.
 */
package com.melvivik.assists.framework.database;

import com.melvivik.PearsonTestCase;

import java.io.StringWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * junit for the ResearchFileExporter
 * @see ResearchFileExporter
 */
public class ResearchFileExporterJTest extends PearsonTestCase {

  protected ResearchFileExporter exporter;

  public ResearchFileExporterJTest(String name) {
    super(name);
  }

  protected void doSetUp() throws Exception {
    // Column order here must match getTestHeaderLine and getTestValueLine exactly, since both
    // checks use whole-string equality.
    exporter = new ResearchFileExporter() {
      protected PairLine createPairLine(Admin admin) {
        PairLine pairLine = new PairLine();
        pairLine.addToLines("ID", Integer.toString(admin.getId()));
        pairLine.addToLines("First Name", admin.getStudent().getFirstName());
        pairLine.addToLines("Last Name", admin.getStudent().getLastName());
        pairLine.addToLines("Gender", admin.getStudent().getGender());
        pairLine.addToLines("Birthday", admin.getStudent().getBirthdayString());
        pairLine.addToLines("Test Date", admin.getTestDateString());
        return pairLine;
      }
    };
  }

  public void testCreatePairLine() throws Exception {
    Admin[] testAdmins = createTestAdmins();
    for (int i = 0; i < testAdmins.length; i++) {
      ResearchFileExporter.PairLine pairLine = exporter.createPairLine(testAdmins[i]);
      assertTrue("PairLine " + i + " has invalid headerLine", verifyHeaderLine(testAdmins[i], pairLine.getHeaderLine()));
      assertTrue("PairLine " + i + " has invalid valueLine", verifyValueLine(testAdmins[i], pairLine.getValueLine()));
    }
  }

  public void testGenerateResearchFile() throws Exception {
    Admin[] testAdmins = createTestAdmins();
    StringWriter output = new StringWriter();
    exporter.generateResearchFile(output, testAdmins);
    assertTrue("Error in output", verifyFileOutput(testAdmins, output.toString()));
  }

  protected boolean verifyHeaderLine(Admin admin, String header) {
    return getTestHeaderLine().equals(header);
  }

  protected boolean verifyValueLine(Admin admin, String values) {
    return getTestValueLine(admin).equals(values);
  }

  /**
   * Rebuilds the expected file as the header, then one value line per admin in array order, each
   * ended by the platform line separator, as generateResearchFile writes a separator after the
   * last line too.
   */
  protected boolean verifyFileOutput(Admin[] admins, String output) {
    final String lineSeparator = System.getProperty("line.separator");
    StringBuffer buff = new StringBuffer();
    buff.append(getTestHeaderLine() + lineSeparator);
    for (int i = 0; i < admins.length; i++) {
      buff.append(getTestValueLine(admins[i]) + lineSeparator);
    }
    return buff.toString().equals(output);
  }

  /**
   * The local subclass sets id, student and test date directly, so no database is needed to build
   * admins.
   */
  protected Admin[] createTestAdmins() {
    class TestAdmin extends Admin {

      public TestAdmin(int id, Student student, Date testDate) {
        this.id = id;
        setStudent(student);
        setTestDate(testDate);
      }

      /**
       * Throwing here keeps these admins from being persisted during the test.
       */
      public boolean save() throws SQLException {
        throw new UnsupportedOperationException("Test Admins cannot be saved.");
      }

      public String getTableName() {
        return null;
      }

      public boolean isUnique() throws SQLException {
        return true;
      }

      public boolean isValid() {
        return true;
      }

      public void deleteAppSpecificAdminData(Connection conn) throws SQLException {
      }

    }

    Admin[] admins = new TestAdmin[3];
    try {
      // Expected values are read back through the same admin and student getters, so the exact
      // dates chosen do not change whether the comparison passes.
      admins[0] = new TestAdmin(0, new Student("Smith", "John", "", "", "M", new java.sql.Date(new GregorianCalendar(1996, 12, 22).getTimeInMillis())), new GregorianCalendar(2007, 3, 13).getTime());
      admins[1] = new TestAdmin(1, new Student("Johnson", "Sarah", "", "", "F", new java.sql.Date(new GregorianCalendar(1999, 6, 3).getTimeInMillis())), new GregorianCalendar(2006, 9, 21).getTime());
      admins[2] = new TestAdmin(2, new Student("Michaels", "Steve", "", "", "M", new java.sql.Date(new GregorianCalendar(1991, 3, 15).getTimeInMillis())), new GregorianCalendar(2004, 7, 2).getTime());
      return admins;
    } catch (ParameterException ex) {
      throw new RuntimeException("ParameterExceptions are stupid", ex);
    }
  }

  private String getTestHeaderLine() {
    return "ID\tFirst Name\tLast Name\tGender\tBirthday\tTest Date\t";
  }

  /**
   * This concatenates raw getter values, while addToLines trims each value and turns null or blank
   * ones into "-", so it matches only while every field is non-blank and has no surrounding
   * whitespace.
   */
  private String getTestValueLine(Admin admin) {
    Student student = admin.getStudent();
    return admin.getId() + "\t" + student.getFirstName() + "\t" + student.getLastName() + "\t" + student.getGender() + "\t" +
        student.getBirthdayString() + "\t" + admin.getTestDateString() + "\t";
  }

}
