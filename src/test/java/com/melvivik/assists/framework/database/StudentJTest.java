/*
 * Tests the Student database record against a live JDBC connection: each test builds students,
 * saves them, reads them back through getStudent, findStudent or readStudents, and asserts on
 * fields, formatted names, lookups, uniqueness checks, imports and comparators. Every test uses
 * one static connection that doInitialSetUp assigns. tearDown removes nothing, so rows saved by
 * one test stay for the rest. testUpdateSave searches for the values testInsertSave saved, and
 * testCreateUsingResultSets for values derived from testCreatUsingLongNames. testReadStudentsTwo
 * and testUpdateAccess fetch the default super user that testReadStudents creates when it is
 * missing.
 */
package com.melvivik.assists.framework.database;

import com.qualario.assists.gui.Application;
import com.qualario.assists.gui.RegexPatternFormatter;
import com.melvivik.PearsonTestCase;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Vector;

/**
 * Each public test method takes no arguments and reports failure through the inherited assertions.
 * Any method may see rows left by the others or by earlier runs against the same database.
 */
public class StudentJTest extends PearsonTestCase {

    /**
     * Static, so the single connection opened in doInitialSetUp is seen by every instance of this
     * class and by every test method below.
     */
    private static Connection connection;

    /**
     * Create the test case
     * 
     * @param arg0
     *            name of the test case
     */
    public StudentJTest(String arg0) throws Exception {
        super(arg0);
    }

    protected void doInitialSetUp() throws Exception
    {
    	// Every test reads the static field set here, so this must have run before any test method
    	// touches the database.
    	connection = connect();
    }
    
    /**
     * Left empty, so nothing saved during a test is deleted afterward; later tests and later runs
     * see those rows.
     */
    protected void tearDown() throws Exception
    {
    }

    /**
     * Converts a MM/dd/yyyy string to a SQL date, failing the test if it cannot be parsed.
     * */
    private Date stringToDate(String dateString)
    {
    	// The pattern expects month first. "02/02/2002" parses to midnight local time on 2
    	// February 2002, and that instant becomes the millisecond value the returned date carries.
    	DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
    	java.util.Date tmpDate = new java.util.Date();
		try {
			tmpDate = dateFormat.parse(dateString);
		} catch (ParseException e) {
			// The exception text is printed before the failing assertion, so the string that would
			// not parse shows up in the console output.
			System.out.println("StudentJTest:Could not change the string to a date:" + e);
			// This always fails. The AssertionFailedError stops the method, so the current-time
			// fallback tmpDate starts with is never returned.
			assertEquals(1,2);
		}
		// java.sql.Date keeps the parsed millisecond value. The birthday assertions use equals,
		// which compares those milliseconds, so a read-back birthday must land on the same
		// instant.
		return new Date(tmpDate.getTime());
    	
    }

    /**
     * Rigourouly test .save, .getNameLFM, .getNameFML and .getStudent
     */
    public void testInsertSave() throws Exception
    {
		// -1 is passed for a student that has not been saved yet. After save, getId is read and
		// used as the key for getStudent, so save has to set the id on this object.
		int id = -1;
		// Names are upper-cased and gender lower-cased before saving; the assertions below compare
		// exact strings, so the stored values must keep this case.
		String lastName = "Anderson".toUpperCase();
		String firstName = "Kelvin".toUpperCase();
		String middleInitial = "B".toUpperCase();
		String idNumber = "1234";
		String gender = "M".toLowerCase();
		Date birthDate = stringToDate("01/01/2000");
    	// Only an alias for the shared connection; getStudent receives the same object that save
    	// used.
    	Connection myConnection = connection;

		Student student = new Student(id,lastName,firstName,middleInitial,idNumber,gender,birthDate);
    	student.save(connection);
    	
    	int newId = student.getId();
    	// After the save, ID number "1234" is in the table, so idIsUnique is expected to report
    	// false for it.
    	assertFalse(Student.idIsUnique(student.getIdNumber(), connection)); 
    	Student student2 = Student.getStudent(newId, myConnection);
    	assertNotNull(student2);
    	
    	assertEquals(student2.getId(), newId);
    	assertEquals(student2.getLastName(), lastName);
    	assertEquals(student2.getFirstName(), firstName);
    	assertEquals(student2.getMiddleInitial(), middleInitial);
    	assertEquals(student2.getIdNumber(), idNumber);
    	assertEquals(student2.getGender(), gender);
    	assertEquals(student2.getBirthday(), birthDate);
    	
    	// With these values getNameFML gives "KELVIN B. ANDERSON" and getNameLFM gives "ANDERSON,
    	// KELVIN B.": the period follows the initial in both.
    	assertEquals(student2.getNameFML(),firstName + " " + middleInitial + ". " + lastName);
    	assertEquals(student2.getNameLFM(),lastName + ", " + firstName + " " + middleInitial + ".");
    	// toString is expected to print one KEY=value pair per line after the class name, with the
    	// birthday rendered in MM/dd/yyyy form as "01/01/2000".
    	assertEquals(student2.toString(), "com.melvivik.assists.framework.Student:\nID=" + newId + "\nLAST_NAME=" + lastName + "\nFIRST_NAME=" + firstName + "\nMIDDLE_INITIAL=" + middleInitial + "\nID_NUMBER=" + idNumber + "\nGENDER=" + gender + "\nBIRTHDAY=01/01/2000");

    }

    /**
     * Rigourouly test .save and the setters
     */
    public void testUpdateSave()throws Exception
    {
    	
		// These are the same values testInsertSave saved.
		String lastName = "Anderson".toUpperCase();
		String firstName = "Kelvin".toUpperCase();
		String middleInitial = "B".toUpperCase();
		String idNumber = "1234";
		String gender = "M".toLowerCase();
		Date birthDate = stringToDate("01/01/2000");
    	// This looks up the row saved by testInsertSave using the same values. As Test 8 of
    	// testFindStudent shows, a Student comes back even when no such row exists.
    	Student student = Student.findStudent(lastName, firstName, middleInitial, idNumber, gender, birthDate, connection);
    	// The id is captured before any field changes, so the read-back below targets the found
    	// row no matter what the setters do.
    	int studentId = student.getId();
		
		// The new values are set on the found student and saved, and the assertions check the row
		// read back into student2.
		lastName = "New Last Name".toUpperCase();
		firstName = "New First Name".toUpperCase();
		// Several characters are set here, but the assertion expects only "N" back, so saving
		// keeps just the first character of the middle initial.
		middleInitial = "New Middle Initial".toUpperCase();
		idNumber = "456";
		gender = "F".toLowerCase();
		birthDate = stringToDate("02/02/2002");
    	student.setLastName(lastName);
    	student.setFirstName(firstName);
    	student.setMiddleInitial(middleInitial);
    	student.setIdNumber(idNumber);
    	student.setGender(gender);
    	student.setBirthday(birthDate);
    	// The assertions read back by studentId, so they pass only if this save writes the new
    	// values under that same id.
    	student.save(connection);
    	Student student2 = Student.getStudent(studentId,connection);
    	
    	assertNotNull(student2);
    	
    	assertEquals(student2.getLastName(), lastName);
    	assertEquals(student2.getFirstName(), firstName);
    	assertEquals(student2.getMiddleInitial(), middleInitial.substring(0,1));
    	assertEquals(student2.getIdNumber(), idNumber);
    	assertEquals(student2.getGender(), gender);
    	assertEquals(student2.getBirthday(), birthDate);
    }

    /**
     * Rigourouly test .save and .getStudent
     */
    public void testCreatUsingLongNames() throws Exception
    {

		int id = -1;
		// The expected last name is the first 20 characters, trimmed: "A LONG NAME WILL BE "
		// becomes "A LONG NAME WILL BE". The first name likewise becomes "SOMETHING THAT WILL".
		String lastName = "A long name will be something like this".toUpperCase();
		String firstName = "Something that will be kind of long for the first name".toUpperCase();
		// Only the first character, "A", is expected back from the eleven-character middle
		// initial.
		String middleInitial = "A long name".toUpperCase();
		// The expected ID number is the first 16 characters without trim, so it is
		// "123456789012345" followed by the space in position 16.
		String idNumber = "123456789012345 789012345678901234567890";
		String gender = "M YZ".toLowerCase();
		Date birthDate = stringToDate("01/01/2007");
    	
		Student student = new Student(id,lastName,firstName,middleInitial,idNumber,gender,birthDate);
		student.save(connection);
    	int newId = student.getId();
    	
    	Student student2 = Student.getStudent(newId, connection);
    	assertNotNull(student2);
    	
    	assertEquals(student2.getId(), newId);
    	assertEquals(student2.getLastName(), lastName.substring(0,20).trim());
    	assertEquals(student2.getFirstName(), firstName.substring(0,20).trim());
    	assertEquals(student2.getMiddleInitial(), middleInitial.substring(0,1).trim());
    	assertEquals(student2.getIdNumber(), idNumber.substring(0,16));
    	// Gender keeps one character, so "m yz" is stored as "m", which is why getGenderName below
    	// is expected to give "Male".
    	assertEquals(student2.getGender(), gender.substring(0,1).trim());
    	assertEquals(student2.getBirthday(), birthDate);
    	
    	// The stored gender "m" is expected to yield "Male" and "his".
    	assertEquals(student2.getGenderName(), "Male");
    	assertEquals(student2.getHisOrHer(), "his");
    }

    /**
     * Rigourouly test .findStudent and that a student built from a result set has the same 
     * demographic information as the one found
     */
    public void testCreateUsingResultSets() throws Exception
    {
		// These strings are cut to 20 characters without trim, so the last name is "A LONG NAME
		// WILL BE " and the first name "SOMETHING THAT WILL ", each keeping a trailing space.
		String lastName = "A long name will be something like this".toUpperCase().substring(0,20);
		String firstName = "Something that will be kind of long for the first name".toUpperCase().substring(0,20);
		String middleInitial = "A long name".toUpperCase().substring(0,1);
		String idNumber = "123456789012345 789012345678901234567890".substring(0,16);
		String gender = "M YZ".toLowerCase().substring(0,1);
		Date birthDate = stringToDate("01/01/2007");
		// As in Test 4 of testFindStudent, false is passed with every field filled in; Test 5
		// there shows true being used with blank name and gender fields.
		boolean idCheck = false;
    	
    	Student student = Student.findStudent(lastName, firstName, middleInitial, idNumber, gender, birthDate, idCheck, connection);
    	int studentId = student.getId();

    	try
    	{
    		PreparedStatement ps = null;
        	Connection myConnection = connection;
    		// Reads the row by its primary key so a second Student can be built straight from the
    		// ResultSet and compared with the one findStudent returned.
    		ps = myConnection.prepareStatement("SELECT ID, LAST_NAME, FIRST_NAME, MIDDLE_INITIAL, ID_NUMBER, GENDER, BIRTHDAY,ID  FROM STUDENT  WHERE ID = ? ");
    		ps.setInt(1,studentId);
    		ResultSet rs = ps.executeQuery();	
    		if (rs.next())
    		{
    			Student student2 = new Student(rs);
    			// save runs before the comparisons, so getId must still match the found id after
    			// saving a student built from an existing row.
    			student2.save(connection);
            	assertEquals(student.getId(), student2.getId());
            	assertEquals(student.getLastName(), student2.getLastName());
            	assertEquals(student.getFirstName(), student2.getFirstName());
            	assertEquals(student.getMiddleInitial(), student2.getMiddleInitial());
            	assertEquals(student.getIdNumber(), student2.getIdNumber());
            	assertEquals(student.getGender(), student2.getGender());
            	assertEquals(student.getBirthday(), student2.getBirthday());
    		}
    		else
    		{
    			System.out.println("StudentJTest: could not create a result set");
    			// This always fails and is reached only when the row found by findStudent above is no
    			// longer in the table.
    			assertEquals(1,2);
    		}
    		// Only SQLException is caught by the handler below; an assertion failure inside the
    		// try passes straight out of the method.
    		ps.close();
    	}catch (SQLException e){System.out.println("SQL Error: " + e);  assertEquals(1,2);}


    }

    /**
     * Tests save and getStudent
     * 
     */
    public void testCreateWithoutId() throws Exception
    {
		String lastName = "Simpson".toUpperCase();
		String firstName = "Lisa".toUpperCase();
		String middleInitial = "M".toUpperCase();
		String idNumber = "234";
		String gender = "F".toLowerCase();
		Date birthDate = stringToDate("01/01/2001");
		
		// This passes only while no row holds ID number 234. testInsertSave shows the same call returning
		// false once a number has been saved, so a database kept from an earlier run makes this
		// fail.
		assertTrue(Student.idIsUnique(idNumber, connection));
    	// The six-argument constructor takes no id; the id compared below comes from getId after
    	// save.
    	Student student = new Student(lastName,firstName,middleInitial,idNumber,gender,birthDate);
    	student.save(connection);
    	
    	int newId = student.getId();
    	Student student2 = Student.getStudent(newId, connection);
    	
    	assertNotNull(student2);
    	
    	assertEquals(student2.getId(), newId);
    	assertEquals(student2.getLastName(), lastName);
    	assertEquals(student2.getFirstName(), firstName);
    	assertEquals(student2.getMiddleInitial(), middleInitial);
    	assertEquals(student2.getIdNumber(), idNumber);
    	assertEquals(student2.getGender(), gender);
    	assertEquals(student2.getBirthday(), birthDate);
    	// getBirthdayString is expected to render the stored date in the same MM/dd/yyyy form
    	// stringToDate parsed.
    	assertEquals(student2.getBirthdayString(), "01/01/2001");
    	assertEquals(student2.getGenderName(), "Female");
    	assertEquals(student2.getHisOrHer(), "her");
    }

    /**
     * Tests the Student formatters
     */
    public void testFormatters() throws Exception
    {
    	//Verify that the Formatters used to set the pattern for fields on the Student form have the same settings as we get here.
    	RegexPatternFormatter fmt = new RegexPatternFormatter(Student.FIRST_NAME_PATTERN,true);
    	// A reference formatter is built from the same pattern, and three of its settings are
    	// compared with the one Student hands out; the pattern itself is not compared.
    	fmt.setAllowsInvalid(false);
        assertEquals(Student.getFirstNameFormatter().getAllowsInvalid(),fmt.getAllowsInvalid());
        assertEquals(Student.getFirstNameFormatter().getCommitsOnValidEdit(),fmt.getCommitsOnValidEdit());
        assertEquals(Student.getFirstNameFormatter().getOverwriteMode(),fmt.getOverwriteMode());
    	
    	// The same three settings are checked for the last-name formatter, and then for the
    	// middle-initial and ID-number formatters.
    	RegexPatternFormatter fmt2 = new RegexPatternFormatter(Student.LAST_NAME_PATTERN,true);
    	fmt2.setAllowsInvalid(false);
        assertEquals(Student.getLastNameFormatter().getAllowsInvalid(),fmt2.getAllowsInvalid());
        assertEquals(Student.getLastNameFormatter().getCommitsOnValidEdit(),fmt2.getCommitsOnValidEdit());
        assertEquals(Student.getLastNameFormatter().getOverwriteMode(),fmt2.getOverwriteMode());
    	
    	RegexPatternFormatter fmt3 = new RegexPatternFormatter(Student.MIDDLE_INITIAL_PATTERN,true);
    	fmt3.setAllowsInvalid(false);
        assertEquals(Student.getMiddleInitialFormatter().getAllowsInvalid(),fmt3.getAllowsInvalid());
        assertEquals(Student.getMiddleInitialFormatter().getCommitsOnValidEdit(),fmt3.getCommitsOnValidEdit());
        assertEquals(Student.getMiddleInitialFormatter().getOverwriteMode(),fmt3.getOverwriteMode());
    	
    	RegexPatternFormatter fmt4 = new RegexPatternFormatter(Student.ID_NUMBER_PATTERN,true);
    	fmt4.setAllowsInvalid(false);
        assertEquals(Student.getIdNumberFormatter().getAllowsInvalid(),fmt4.getAllowsInvalid());
        assertEquals(Student.getIdNumberFormatter().getCommitsOnValidEdit(),fmt4.getCommitsOnValidEdit());
        assertEquals(Student.getIdNumberFormatter().getOverwriteMode(),fmt4.getOverwriteMode());
    	
    }

    /**
     * Tests a student with an unknown gender and no middle initial
     */
    public void testGenderUnknown() throws Exception
    {
    	
		String lastName = "Name".toUpperCase();
		String firstName = "Pat".toUpperCase();
		// An empty middle initial is expected back as "" rather than null, and it changes how the
		// full names are formatted below.
		String middleInitial = "";
		String idNumber = "2345";
		// "u" is neither "m" nor "f"; the assertions below expect it stored as given.
		String gender = "U".toLowerCase();
		Date birthDate = stringToDate("01/01/2002");
    	
    	Student student = new Student(lastName,firstName,middleInitial,idNumber,gender,birthDate);
    	student.save(connection);
    	int newId = student.getId();
    	
    	Student student2 = Student.getStudent(newId, connection);
    	assertNotNull(student2);
    	
    	assertEquals(student2.getId(), newId);
    	assertEquals(student2.getLastName(), lastName);
    	assertEquals(student2.getFirstName(), firstName);
    	assertEquals(student2.getMiddleInitial(), middleInitial);
    	assertEquals(student2.getIdNumber(), idNumber);
    	assertEquals(student2.getGender(), gender);
    	assertEquals(student2.getBirthday(), birthDate);
    	
    	assertEquals(student2.getBirthdayString(), "01/01/2002");
    	// genderName and hisOrHer default to female when gender is unknown
    	assertEquals(student2.getGenderName(), "Female");
    	assertEquals(student2.getHisOrHer(), "her");

    	// With no initial, both formats drop the initial and its period: "PAT NAME" and "NAME,
    	// PAT".
    	assertEquals(student2.getNameFML(), firstName + " " + lastName);
    	assertEquals(student2.getNameLFM(), lastName + ", " + firstName);

    }

    /**
     * Tests saveIfUnique and delete.
     */
    public void testSaveIfUniqueAndDelete() throws Exception
    {
    	
		int id = -1;
		String lastName = "Last".toUpperCase();
		String firstName = "First".toUpperCase();
		String middleInitial = "A";
		String idNumber = "23456";
		String gender = "M".toLowerCase();
		Date birthDate = stringToDate("01/01/2002");
		// Product 1 is the product the uniqueness checks here are made for.
		int currentProductId = 1;
		
    	Student student = new Student(id,lastName,firstName,middleInitial,idNumber,gender,birthDate);
    	// The first save of ID number "23456" is expected to succeed, which assumes no earlier run
    	// left a matching row.
    	assertTrue(student.saveIfUnique(connection, currentProductId ));
    	int newId = student.getId();
    	Student student2 = Student.getStudent(newId, connection);
    	
    	// A copy with the same fields but another id is expected to be refused, because the row
    	// saved above already holds them.
    	student2.setId(99);
    	assertFalse(student2.saveIfUnique(connection, currentProductId ));
    	
    	Student student3 = Student.getStudent(newId, connection);
    	// An unsaved copy (id -1) with the same fields is refused as well.
    	student3.setId(-1);
    	assertFalse(student3.saveIfUnique(connection, currentProductId ));
    	
    	// The first delete removes the saved row and reports true. After the id is reset to -1,
    	// delete is expected to report false.
    	assertTrue(student.delete(connection));
    	student.setId(-1);
    	assertFalse(student.delete(connection));
    }

    /**
     * Tests findDuplicateStudentId and findDuplicateStudent
     */
    public void testFindDupStudentIds() throws Exception
    {
    	
		int id = -1;
		String lastName = "LastName".toUpperCase();
		String firstName = "FirstName".toUpperCase();
		String middleInitial = "B";
		String idNumber = "234567";
		String gender = "F".toLowerCase();
		Date birthDate = stringToDate("01/02/2002");
		int currentProductId = 1;
		
    	Student student = new Student(id,lastName,firstName,middleInitial,idNumber,gender,birthDate);
    	assertTrue(student.saveIfUnique(connection, currentProductId ));
    	int newId = student.getId();
    	Student student2 = Student.getStudent(newId, connection);
    	// The copy gets id -1, so the saved row is another record, and its id is the one expected
    	// back.
    	student2.setId(-1);
    	
    	int foundId = student2.findDuplicateStudentId(connection);
    	assertEquals(foundId, newId);
    	
    	Student student3 = Student.getStudent(newId, connection);
    	student3.setId(-1);
    	// Changing only the last name is expected to make the search find nothing, giving -1. The
    	// last name is part of the match.
    	student3.setLastName("Cool Name");
    	foundId = student3.findDuplicateStudentId(connection);
    	assertEquals(foundId, -1);
    	
    	Student student4 = Student.getStudent(newId, connection);
    	// With id 99 the copy again stands apart from the saved row, and findDuplicateStudent is
    	// expected to return a student with the same names.
    	student4.setId(99);
    	
    	Student foundStudent = student4.findDuplicateStudent(connection);
    	assertEquals(student4.getLastName(), foundStudent.getLastName());
    	assertEquals(student4.getFirstName(), foundStudent.getFirstName());
    	
    	Student student5 = Student.getStudent(newId, connection);
    	student5.setId(-1);
    	student5.setLastName("Cool Name");
    	foundStudent = student5.findDuplicateStudent(connection);
    	// When the last name no longer matches, findDuplicateStudent is expected to return null
    	// rather than an empty student.
    	assertEquals(foundStudent, null);   	
    }

    /**
     * Tests isUnique
     */
    public void testIsUnique() throws Exception
    {
		int id = -1;
		String lastName = "New Last Name".toUpperCase();
		String firstName = "New first Name".toUpperCase();
		String middleInitial = "C";
		String idNumber = "2345678";
		String gender = "F".toLowerCase();
		Date birthDate = stringToDate("02/02/2002");
		int currentProductId = 1;
		
    	Student student = new Student(id,lastName,firstName,middleInitial,idNumber,gender,birthDate);
    	assertTrue(student.saveIfUnique(connection, currentProductId ));

    	// The saved student is expected to count as unique even though its own row is in the
    	// table, so that row is left out of the check.
    	assertTrue(student.isUnique(connection));
    	int newId = student.getId();
    	Student student2 = Student.getStudent(newId, connection);
    	student2.setId(-1);
    	// An unsaved copy with the same fields is not unique.
    	assertFalse(student2.isUnique(connection));
    	
    	// The filter table is created only when it is missing, so repeated runs reuse it; a filter
    	// row is saved only when exists reports none for newId and product 1.
    	if (!Utility.tableExists("STUDENT_PRODUCT_FILTER", connection))
    		StudentProductFilter.createTable(connection);
    	if (!StudentProductFilter.exists(connection,newId,currentProductId))
    	{
    		StudentProductFilter spf = new StudentProductFilter(-1,currentProductId);
    		spf.save(connection);
    	}
    	
    	// The test expects the copy to be reported as a duplicate for product 1 but unique for
    	// product 99.
    	assertFalse(student2.isUnique(connection,currentProductId));
    	assertTrue(student2.isUnique(connection,99));

    }

    /**
     * Tests importData
     */
    public void testImportData() throws Exception
    {
    	
		String lastName = "Simpson".toUpperCase();
		String firstName = "Homer".toUpperCase();
		String middleInitial = "J";
		String idNumber = "23456789";
		String gender = "M".toLowerCase();
		String birthDateString = "03/03/2003";
		int productId = 1;
		boolean requireUniqueId = true;
		
		// Banner printed before and after the invalid imports so their error output can be told
		// apart from real failures.
		System.out.println("--- These red lines are OK, they are testing the invalid imports ---");

		// valid student
    	int result = Student.importData(productId, connection, lastName, firstName, middleInitial, birthDateString, idNumber, gender, requireUniqueId);
    	// The first import of a valid record is expected to return 0.
    	assertEquals(result, 0);
    	// lastName: empty
    	lastName = "";
    	result = Student.importData(productId, connection, lastName, firstName, middleInitial, birthDateString, idNumber, gender, requireUniqueId);
    	// Invalid names, an empty or non-date birthday, and an unknown gender letter are expected
    	// to return 2.
    	assertEquals(result, 2);
    	/// lastName: invalid characters
    	lastName = "99";
    	result = Student.importData(productId, connection, lastName, firstName, middleInitial, birthDateString, idNumber, gender, requireUniqueId);
    	assertEquals(result, 2);
    	lastName = "Simpson";
    	
    	// firstName: empty
    	firstName = "";
    	result = Student.importData(productId, connection, lastName, firstName, middleInitial, birthDateString, idNumber, gender, requireUniqueId);
    	assertEquals(result, 2);
      	// firstName: invalid characters
    	firstName = "99";
    	result = Student.importData(productId, connection, lastName, firstName, middleInitial, birthDateString, idNumber, gender, requireUniqueId);
    	assertEquals(result, 2);
    	firstName = "Homer";
  	   	// middleInitial: empty
    	middleInitial = null;
    	result = Student.importData(productId, connection, lastName, firstName, middleInitial, birthDateString, idNumber, gender, requireUniqueId);
    	// From here the valid Simpson record keeps being re-imported with one field changed; the
    	// later "Marge" pair shows a repeated identical import returning 1 after an initial 0.
    	assertEquals(result, 1);
    	middleInitial = "J";

    	// birthdate: empty
    	birthDateString = "";
    	result = Student.importData(productId, connection, lastName, firstName, middleInitial, birthDateString, idNumber, gender, requireUniqueId);
    	assertEquals(result, 2);
    	// birtdate: invalid characters
    	birthDateString = "99";
    	result = Student.importData(productId, connection, lastName, firstName, middleInitial, birthDateString, idNumber, gender, requireUniqueId);
    	assertEquals(result, 2);
    	// birtdate: invalid data, future date
    	birthDateString = "01/01/2099";
    	result = Student.importData(productId, connection, lastName, firstName, middleInitial, birthDateString, idNumber, gender, requireUniqueId);
    	// A birthday in the future, 01/01/2099, is the one case expected to return 3, separate
    	// from unparseable dates.
    	assertEquals(result, 3);
    	birthDateString = "03/03/2003";
 	   	// idNumber: letters
    	idNumber = "ASDF";
    	result = Student.importData(productId, connection, lastName, firstName, middleInitial, birthDateString, idNumber, gender, requireUniqueId);
    	// Letters are accepted in the ID number, and "ASDF" is a new number, so this import
    	// returns 0.
    	assertEquals(result, 0);
      	// idNumber: empty
    	idNumber = "";
    	result = Student.importData(productId, connection, lastName, firstName, middleInitial, birthDateString, idNumber, gender, requireUniqueId);
    	// An empty ID number returns 1, not 2.
    	assertEquals(result, 1);
    	idNumber = "23456789";
    	// gender: female
    	gender = "f";
    	result = Student.importData(productId, connection, lastName, firstName, middleInitial, birthDateString, idNumber, gender, requireUniqueId);
    	assertEquals(result, 1);
   	// gender: invalid characters
    	gender = "s";
    	result = Student.importData(productId, connection, lastName, firstName, middleInitial, birthDateString, idNumber, gender, requireUniqueId);
    	assertEquals(result, 2);
    	// Lower-case "m" and "f" are both accepted genders; "s" is not.
    	gender = "m";
    	result = Student.importData(productId, connection, lastName, firstName, middleInitial, birthDateString, idNumber, gender, requireUniqueId);
    	assertEquals(result, 1);

    	// We are going to add a student that has the same ID as an existing student to verify that require unique works
    	requireUniqueId = false;
		lastName = "Marge";
    	result = Student.importData(productId, connection, lastName, firstName, middleInitial, birthDateString, idNumber, gender, requireUniqueId);
    	assertEquals(result, 0);
    	result = Student.importData(productId, connection, lastName, firstName, middleInitial, birthDateString, idNumber, gender, requireUniqueId);
    	assertEquals(result, 1);
    	
    	// The overload without the flag returns 1 for the same already-imported record.
    	result = Student.importData(productId, connection, lastName, firstName, middleInitial, birthDateString, idNumber, gender);
    	assertEquals(result, 1);

		System.out.println("--- These red lines are OK, they are testing the invalid imports ---");
    }

    /**
     * Tests getUserList
     */
    public void testGetUserList() throws Exception
    {
    	//Setup:  
    	//   - Student
    	//   - Teacher
    	//   - Reporter
    	
    	// Student
		String lastName = "Johnson".toUpperCase();
		String firstName = "John".toUpperCase();
		String middleInitial = "J".toUpperCase();
		String idNumber = "321";
		String gender = "M".toLowerCase();
		Date birthDate = stringToDate("01/11/2000");

    	Student student = new Student(lastName,firstName,middleInitial,idNumber,gender,birthDate);
    	student.save(connection);
    	int studentId = student.getId();
    	String studentIdString = String.valueOf(studentId);

    	// Teacher / Supervisor
		String userName = "Kelvin";
		String password = "password";
		// Both users are saved for product 333, which is the product getUserList is queried for
		// below.
		int productId = 333;
    	int userLevel = 255;
		int preferences = 0;
		boolean grant = true;

		User supervisorUser = new User(userName,password,productId,userLevel,preferences);
		supervisorUser.save(connection);
		
		// Reporter
		userLevel = supervisorUser.getUserLevel() + 1;
		userName = "KelvinTwo";
		password = "PasswordTwo";
    	User ud = new User(userName,password,productId,userLevel,preferences);
		// The supervisor must be saved first so that getId gives a real id to link here.
		ud.setSupervisorId(supervisorUser.getId());
		ud.save(connection);
		// Then give the reporter access to the student
		ud.setStudentAccess(studentIdString, grant, connection);

		// Now get the list
		Vector vect = student.getUserList(connection, productId);
    	assertNotNull(vect);
    	// The test expects exactly two entries for product 333 after two users are created there
    	// and the second is granted access to the student.
    	assertEquals(vect.size(),2);
    }

    /**
     * Tests readStudents(Connection) and 
     * readStudents(Connection, User, int, boolean)
     */
    public void testReadStudents() throws Exception
    {
		int id = -1;
		String lastName = "John".toUpperCase();
		String firstName = "Jimmy".toUpperCase();
		String middleInitial = "J".toUpperCase();
		String idNumber = "1111";
		String gender = "M".toLowerCase();
		Date birthDate = stringToDate("12/01/2000");
		// The student gets a filter row for product 7; product 99 is the one it has no filter row
		// for.
		int productId = 7;
		boolean appRestrictAccess = false;
		int dontFindThisProductId = 99;
		
    	Student student = new Student(id,lastName,firstName,middleInitial,idNumber,gender,birthDate);
    	student.save(connection);
    	
    	//Test 1
    	//Verify it exists in db
    	Vector vect = Student.readStudents(connection);
    	
    	assertNotNull(vect);
    	boolean found = false;
    	// The match is by last and first name, not id, so any row with these names counts as
    	// found, including one left by an earlier run.
    	for (int i = 0;i < vect.size();i++)
    	{
    		Student student2 = (Student) vect.elementAt(i);
    		if (student.getLastName().equals(student2.getLastName()) && student.getFirstName().equals(student2.getFirstName()))
    		{
    			found = true;
    			break;
    		}
    	}
    	assertTrue(found);
    	

    	//Test attempt to be restricted
    	if (!Utility.tableExists("STUDENT_PRODUCT_FILTER", connection))
    		StudentProductFilter.createTable(connection);
    	if (!StudentProductFilter.exists(connection,student.getId(),productId))
    	{
    		StudentProductFilter spf = new StudentProductFilter(student.getId(),productId);
    		spf.save(connection);
    	}

    	// Fetches the default super user for product 7, creating one with level 255 if there is
    	// none, then grants it access to the new student before saving.
    	User agsUser = User.getUser(connection, Application.instance.getDefaultSuperUserName(), productId);
    	if (agsUser == null)
			agsUser = new User(Application.instance.getDefaultSuperUserName(),"safety",productId,255,0);
		agsUser.setStudentAccess(String.valueOf(student.getId()),true,connection);
    	agsUser.save(connection);

    	//Test 2
    	//Read the students for a different product without restricting access
    	Vector vect2 = Student.readStudents(connection,agsUser,dontFindThisProductId,appRestrictAccess);
    	assertNotNull(vect2);
    	found = false;
    	for (int i = 0;i < vect2.size();i++)
    	{
    		Student student2 = (Student) vect2.elementAt(i);
    		if (student.getLastName().equals(student2.getLastName()) && student.getFirstName().equals(student2.getFirstName()))
    		{
    			found = true;
    			break;
    		}
    	}
    	assertTrue(found);

    }

    /**
     * tests LastNameComparator, FirstNameComparator, IdNumberComparator, GenderComparator, BirthdayComparator, InitialComparator
     */
    public void testComparators() throws Exception
    {
		int id = -1;
		String lastName = "Is it".toUpperCase(); // space lower than alpha
		String firstName = "Who".toUpperCase();
		String middleInitial = "H".toUpperCase();
		String idNumber = "222";
		String gender = "F".toLowerCase();
		Date birthDate = stringToDate("12/12/2000");
		boolean sortAsc = true;
    	int result = 0;
    	
    	// Accept result is "equal" for both cases.  We create two objects then
    	// compare them without change.
    	Student student = new Student(id,lastName,firstName,middleInitial,idNumber,gender,birthDate);
    	student.save(connection);
    	// student2 is never saved and keeps id -1 while student now has a real id; every
    	// comparator is still expected to return 0.
    	Student student2 = new Student(id,lastName,firstName,middleInitial,idNumber,gender,birthDate);
    	
    	Comparator comparator = new Student.LastNameComparator(sortAsc);
    	result = comparator.compare(student,student2);
    	assertEquals(result,0);
    	comparator = new Student.FirstNameComparator(sortAsc);
    	result = comparator.compare(student,student2);
    	assertEquals(result,0);
    	comparator = new Student.IdNumberComparator(sortAsc);
    	result = comparator.compare(student,student2);
    	assertEquals(result,0);
    	comparator = new Student.GenderComparator(sortAsc);
    	result = comparator.compare(student,student2);
    	assertEquals(result,0);
    	comparator = new Student.BirthdayComparator(sortAsc);
    	result = comparator.compare(student,student2);
    	assertEquals(result,0);
    	comparator = new Student.InitialComparator(sortAsc);
    	result = comparator.compare(student,student2);
    	assertEquals(result,0);

    	// Here the result is sorted ascending for the original,
    	// so result should be negative for each comparator
		String newLastName = (lastName + "Z").toUpperCase();
		String newFirstName = (firstName + "Z").toUpperCase();
		String newMiddleInitial = "Z".toUpperCase();
		String newIdNumber = "2229";
		String newGender = "M".toLowerCase();
		Date newBirthDate = stringToDate("12/12/2006");
		Student student3 = new Student(id,newLastName,newFirstName,newMiddleInitial,newIdNumber,newGender,newBirthDate);
    	comparator = new Student.LastNameComparator(sortAsc);
    	result = comparator.compare(student,student3);
    	assertTrue(result < 0);
    	comparator = new Student.FirstNameComparator(sortAsc);
    	result = comparator.compare(student,student3);
    	assertTrue(result < 0);
    	comparator = new Student.IdNumberComparator(sortAsc);
    	result = comparator.compare(student,student3);
    	assertTrue(result < 0);
    	comparator = new Student.GenderComparator(sortAsc);
    	result = comparator.compare(student,student3);
    	assertTrue(result < 0);
    	comparator = new Student.BirthdayComparator(sortAsc);
    	result = comparator.compare(student,student3);
    	assertTrue(result < 0);
    	comparator = new Student.InitialComparator(sortAsc);
    	result = comparator.compare(student,student3);
    	assertTrue(result < 0);
    	
    }
    /**
     * Tests iDExistsInDatabase
     */
    public void testIdExistsInDatabase() throws Exception
    {
		int id = -1;
		String lastName = "Beans".toUpperCase();
		String firstName = "Cool".toUpperCase();
		String middleInitial = "H".toUpperCase();
		String idNumber = "333";
		String gender = "F".toLowerCase();
		Date birthDate = stringToDate("12/12/2000");
    	// Not saved yet, so the id is still -1 when iDExistsInDatabase is first called.
    	Student student = new Student(id,lastName,firstName,middleInitial,idNumber,gender,birthDate);
    	
    	//Test 1:  Not saved yet, so it should not be found in the db
    	assertFalse(student.iDExistsInDatabase(connection));
    	
    	//Test 2:  Save the student and verify it exists in db
    	student.save(connection);
    	assertTrue(student.iDExistsInDatabase(connection));
    }

    /**
     * Tests the findStudent variants
     */
    public void testFindStudent() throws Exception
    {
		String lastName = "Student to".toUpperCase();
		String firstName = "Find".toUpperCase();
		String middleInitial = "F".toUpperCase();
		String idNumber = "444";
		String gender = "F".toLowerCase();
		Date birthDate = stringToDate("12/12/1994");
		boolean idCheck = false;
    	Student expectedStudent = null;
    	// The six-argument constructor is used; the id compared below is the one save assigns.
    	Student student = new Student(lastName,firstName,middleInitial,idNumber,gender,birthDate);
    	student.save(connection);
    	
    	//Test 1:  Use idNumber, LastName, FirstName, gender, birthday, and MiddleInitial
    	expectedStudent = Student.findStudent(student,connection);
    	assertNotNull(expectedStudent);
    	assertEquals(expectedStudent.getId(),student.getId());
    	assertEquals(expectedStudent.getLastName(), lastName);
    	assertEquals(expectedStudent.getFirstName(), firstName);
    	assertEquals(expectedStudent.getMiddleInitial(), middleInitial);
    	assertEquals(expectedStudent.getIdNumber(), idNumber);
    	assertEquals(expectedStudent.getGender(), gender);
    	assertEquals(expectedStudent.getBirthday(), birthDate);

    	//Test 2:  Use idNumber, LastName, FirstName, gender, birthday, and MiddleInitial
    	//in findStudent(Student aStudent,boolean idCheck)
    	expectedStudent = Student.findStudent(student,idCheck,connection);
    	assertNotNull(expectedStudent);
    	assertEquals(expectedStudent.getId(),student.getId());
    	assertEquals(expectedStudent.getLastName(), lastName);
    	assertEquals(expectedStudent.getFirstName(), firstName);
    	assertEquals(expectedStudent.getMiddleInitial(), middleInitial);
    	assertEquals(expectedStudent.getIdNumber(), idNumber);
    	assertEquals(expectedStudent.getGender(), gender);
    	assertEquals(expectedStudent.getBirthday(), birthDate);
    	
       	//Test 3:  Verify that it looks up using the demographic information
    	// with an empty middle initial.
    	student.setMiddleInitial("");
    	student.save(connection);
    	middleInitial = "";
    	expectedStudent = Student.findStudent(lastName, firstName,middleInitial, idNumber, gender, birthDate,connection);
    	assertNotNull(expectedStudent);
    	assertEquals(expectedStudent.getId(),student.getId());
    	assertEquals(expectedStudent.getLastName(),lastName);
    	assertEquals(expectedStudent.getFirstName(),firstName);
    	assertEquals(expectedStudent.getMiddleInitial(), middleInitial);
    	assertEquals(expectedStudent.getIdNumber(), idNumber);
    	assertEquals(expectedStudent.getGender(), gender);
    	assertEquals(expectedStudent.getBirthday(), birthDate);

       	//Test 4:  Verify that it looks up using the demographic information
    	//including ID and  given with idCheck = false
    	expectedStudent = Student.findStudent(lastName, firstName,middleInitial, idNumber, gender, birthDate,idCheck,connection);
    	assertNotNull(expectedStudent);
    	assertEquals(expectedStudent.getId(),student.getId());
    	assertEquals(expectedStudent.getLastName(),lastName);
    	assertEquals(expectedStudent.getFirstName(),firstName);
    	assertEquals(expectedStudent.getMiddleInitial(), middleInitial);
    	assertEquals(expectedStudent.getIdNumber(), idNumber);
    	assertEquals(expectedStudent.getGender(), gender);
    	assertEquals(expectedStudent.getBirthday(), birthDate);

        //Test 5:  Verify that it looks up on the ID data only given idCheck = true
    	idCheck = true;
    	expectedStudent = Student.findStudent("", "","", idNumber, "", birthDate,idCheck,connection);
    	assertNotNull(expectedStudent);
    	assertEquals(expectedStudent.getId(),student.getId());
    	assertEquals(expectedStudent.getLastName(),lastName);
    	assertEquals(expectedStudent.getFirstName(),firstName);
    	assertEquals(expectedStudent.getMiddleInitial(), middleInitial);
    	assertEquals(expectedStudent.getIdNumber(), idNumber);
    	assertEquals(expectedStudent.getGender(), gender);
    	assertEquals(expectedStudent.getBirthday(), birthDate);

        //Test 6:  Verify that it looks up using the demographic information
    	// when no ID is given. and idCheck = false
    	idCheck = false;
    	expectedStudent = Student.findStudent(lastName, firstName, middleInitial, "", gender, birthDate,idCheck,connection);
    	assertNotNull(expectedStudent);
    	assertEquals(expectedStudent.getId(),student.getId());
    	assertEquals(expectedStudent.getLastName(),lastName);
    	assertEquals(expectedStudent.getFirstName(),firstName);
    	assertEquals(expectedStudent.getMiddleInitial(), middleInitial);
    	assertEquals(expectedStudent.getIdNumber(), idNumber);
    	assertEquals(expectedStudent.getGender(), gender);
    	assertEquals(expectedStudent.getBirthday(), birthDate);
    	
    	// The middle initial is changed and saved again, so Test 7 finds the row by the updated
    	// value.
    	student.setMiddleInitial("Z");
    	student.save(connection);
    	middleInitial = "Z";
    	//Test 7:  Verify that it looks up using the demographic information
    	// when no ID is given.
    	expectedStudent = Student.findStudent(lastName, firstName, middleInitial, "", gender, birthDate,idCheck,connection);
    	assertNotNull(expectedStudent);
    	assertEquals(expectedStudent.getId(),student.getId());
    	assertEquals(expectedStudent.getLastName(),lastName);
    	assertEquals(expectedStudent.getFirstName(),firstName);
    	assertEquals(expectedStudent.getMiddleInitial(), middleInitial);
    	assertEquals(expectedStudent.getIdNumber(), idNumber);
    	assertEquals(expectedStudent.getGender(), gender);
    	assertEquals(expectedStudent.getBirthday(), birthDate);

        //Test 8:  An unknown last name still returns a student with the given information
    	lastName = "UNFINDABLE";
    	expectedStudent = Student.findStudent(lastName,firstName,middleInitial,idNumber,gender,birthDate,idCheck,connection);
    	assertNotNull(expectedStudent);
    	assertEquals(expectedStudent.getLastName(),lastName);
    	assertEquals(expectedStudent.getFirstName(),firstName);
    	assertEquals(expectedStudent.getMiddleInitial(), middleInitial);
    	assertEquals(expectedStudent.getIdNumber(), idNumber);
    	assertEquals(expectedStudent.getGender(), gender);
    	assertEquals(expectedStudent.getBirthday(), birthDate);
    }

    /**
     * Tests findDuplicateIDs(Connection aConnection)
     */
    public void testFindDuplicateIDs() throws Exception
    {
    	//Create and save the first student
		String lastName = "Dup".toUpperCase();
		String firstName = "Ids".toUpperCase();
		String middleInitial = "D".toUpperCase();
		// Both students share ID number "555" and differ only in last name.
		String idNumber = "555";
		String gender = "F".toLowerCase();
		Date birthDate = stringToDate("12/12/1995");
    	Student student = new Student(lastName,firstName,middleInitial,idNumber,gender,birthDate);    	
    	student.save(connection);

    	lastName = "DupTwo".toUpperCase();
    	Student student2 = new Student(lastName,firstName,middleInitial,idNumber,gender,birthDate);    	
    	student2.save(connection);

    	//Test 1:  Verify both students are reported as duplicates
    	Student[] students = Student.findDuplicateIDs(connection);
    	assertNotNull(students);
    	boolean dupFound = false;
    	boolean dupTwoFound = false;
    	for (int i = 0;i < students.length; i++)
    	{
    		// Upper-case names are matched because the last names were upper-cased before saving;
    		// other rows in the array are ignored.
    		if (students[i].getLastName().equals("DUP"))
    			dupFound = true;
    		if (students[i].getLastName().equals("DUPTWO"))
    			dupTwoFound = true;
    	}
    	assertTrue(dupFound);
    	assertTrue(dupTwoFound);
    }

    /**
     * Tests exists(int[] attribute, boolean ignoreSelf,Connection aConnection)
     */
    public void testExists() throws Exception
    {
    	//Save the student
		String lastName = "Exists Last".toUpperCase();
		String firstName = "Exists First".toUpperCase();
		String middleInitial = "F".toUpperCase();
		String idNumber = "666";
		String gender = "F".toLowerCase();
		Date birthDate = stringToDate("12/12/1996");
		boolean ignoreSelf = false;
		// attribute codes passed to exists
		int[] idCheck = { 4 };
		int[] demoCheck = { 1, 2, 6, 5 };
		int[] allIdentifyingInformation = { 4, 1, 2, 3, 6, 5 };

    	Student student = new Student(lastName,firstName,middleInitial,idNumber,gender,birthDate);
    	
    	
    	{
    	//Test 1:  Verify it exists in db
    	student.save(connection);
    	assertTrue(student.exists(idCheck,ignoreSelf,connection));
    	}
    	
    	{
    	//Test 1:  Verify it does NOT exist in db when ignoring our own id
    	ignoreSelf = true;
    	// With ignoreSelf true the test expects false, so the student's own row must be left out
    	// of the match.
    	assertFalse(student.exists(idCheck,ignoreSelf,connection));
    	}
    	
    	{
    	//Test 2:  Verify it exists in db
    	ignoreSelf = false;
    	assertTrue(student.exists(demoCheck,ignoreSelf,connection));
    	}
    	{
    	//Test 2:  Verify it does NOT exist in db when ignoring our own id
    	ignoreSelf = true;
    	assertFalse(student.exists(demoCheck,ignoreSelf,connection));
    	}
    	
    	{
    	//Test 3:  Verify it exists in db
    	ignoreSelf = false;
    	assertTrue(student.exists(allIdentifyingInformation,ignoreSelf,connection));
    	}
    	{
    	//Test 3:  Verify it does NOT exist in db when ignoring our own id
    	ignoreSelf = true;
    	assertFalse(student.exists(allIdentifyingInformation,ignoreSelf,connection));
    	}
    	
    	{
    	//Test 4:  verify it no longer exists in the database
    	Student studentTwo = Student.findStudent(student,connection);
    	studentTwo.delete(connection);
    	ignoreSelf = false;
    	assertFalse(student.exists(allIdentifyingInformation,ignoreSelf,connection));
    	}

    }

    /**
     * Tests readStudents(Connection, User, int, boolean)
     */
    public void testReadStudentsTwo() throws Exception
    {
		String lastName = "Read".toUpperCase();
		String firstName = "Students".toUpperCase();
		String middleInitial = "R".toUpperCase();
		String idNumber = "777";
		String gender = "M".toLowerCase();
		Date birthDate = stringToDate("12/12/1997");
		// This user is fetched, not created, so the test relies on it already existing for product
		// 7, as testReadStudents arranges when it is missing.
		String name = Application.instance.getDefaultSuperUserName();
		int productId = 7;
		boolean appRestrictAccess = false;
		
    	Student student = new Student(lastName,firstName,middleInitial,idNumber,gender,birthDate);
    	student.save(connection);
    	
  
    	//Try to find it with the specific user, and specifying not to restrict access (should find)
    	User user = User.getUser(connection,name,productId);

    	// Access is not restricted, so the newly saved student is expected in the list for this
    	// user and product.
    	Vector vect = Student.readStudents(connection,user,productId,appRestrictAccess);
    	assertNotNull(vect);
    	boolean found = false;
    	for (int i = 0;i < vect.size();i++)
    	{
    		Student student2 = (Student) vect.elementAt(i);
    		if (student.getLastName().equals(student2.getLastName()) && student.getFirstName().equals(student2.getFirstName()))
    		{
    			found = true;
    			break;
    		}
    	}
    	assertTrue(found);
    	
    	boolean result = true;
    	assertTrue(result);
    	
    	result = false;
    	assertFalse(result);
    }

    /**
     * Tests restrictAccess(boolean restrictAccess, Connection aConnection, int productId, String tableName)
     */
    public void testRestrictAccess() throws Exception
    {
    	boolean restrict = true;
    	int productId = 7;
    	// The same table name and product are used by testUpdateAccess.
    	String tableName = "PPVT_ADMIN";
    	//Test 1:  Restrict it
    	Student.restrictAccess(restrict, connection, productId, tableName);
    	// Restriction is switched back off, so the access setting ends as false when the test
    	// completes.
    	restrict = false;
    	//Test 2:  Un-Restrict it
    	Student.restrictAccess(restrict, connection, productId, tableName);
    }

    /**
     * Tests updateAccess(User aUser,Connection aConnection,boolean globalPrefsRestrictAccess, String tableName)
     */
    public void testUpdateAccess() throws Exception
    {
    	int productId = 7;
    	String tableName = "PPVT_ADMIN";
    	String name = Application.instance.getDefaultSuperUserName();
    	boolean globalPrefsRestrictAccess = false;
    	// Fetched, not created, so it depends on the default super user already existing for
    	// product 7.
    	User user = User.getUser(connection, name, productId);
    	
    	//Test 1:  Update the current default user without global restriction
    	Student.updateAccess(user,connection,globalPrefsRestrictAccess,tableName);
    	globalPrefsRestrictAccess = true;
    	//Test 2:  Update the current default user with global restriction
    	Student.updateAccess(user,connection,globalPrefsRestrictAccess,tableName);
    }

}
