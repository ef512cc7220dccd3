/*
 * Tests moving records between two local HSQLDB databases: exportAdmins writes a merge file and
 * importData reads it into a fresh database. Further tests check that re-saving a record keeps its
 * stored ethnicity, that a file of another type is refused, and a tab-separated student import.
 * The class setup plants a bare Application as Application.instance, and open() creates a
 * temporary database and stores it as app.database, so export and import act on whichever database
 * was opened last. Tests therefore open, use and close databases one after another.
 */
package com.qualario.assists.database.keymath;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.melvivik.assists.framework.database.Examiner;
import com.melvivik.assists.framework.database.Student;
import com.qualario.assists.registration.LocalDBInfo;
import com.qualario.assists.util.ImportFileParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.GregorianCalendar;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Merge files: exported from one local database by exportAdmins, imported into another by importData.
 */
public class DataExchangeTest
{
	/**
	 * Shared by all tests; every open() call replaces its database field.
	 */
	static com.qualario.assists.gui.keymath.Application app;

	@BeforeClass
	public static void application() throws Exception
	{
		// Export and import reach the open database through Application.instance; the frame (its
		// start-up, login and key check) plays no part, so the instance is made without its constructor.
		Field f = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
		f.setAccessible(true);
		sun.misc.Unsafe unsafe = (sun.misc.Unsafe) f.get(null);
		// allocateInstance leaves every field at its default (null, 0, false), so anything the
		// tests need, such as database and user, is set by hand afterwards.
		app = (com.qualario.assists.gui.keymath.Application) unsafe.allocateInstance(com.qualario.assists.gui.keymath.Application.class);
		com.qualario.assists.gui.Application.instance = app;
	}

	/** opens (and creates) a fresh local database, which becomes the current one */
	static Database open() throws Exception
	{
		// A new temporary directory per call, so no two databases share files.
		File dir = Files.createTempDirectory("exchange").toFile();
		LocalDBInfo dbi = new LocalDBInfo("local", "local", null);
		dbi.setUrl("hsqldb:" + new File(dir, "assists").getPath());
		// sa is HSQLDB's built-in administrator account for a new database.
		dbi.setUserName("sa");
		dbi.setPassword("");
		Database db = new Database(dbi, app);
		// From here on, export and import through Application.instance work on this database.
		app.database = db;
		return db;
	}

	/**
	 * Reads column 1 of the first row; the query must return a row, as COUNT(*) does.
	 */
	static int count(Database db, String sql) throws Exception
	{
		ResultSet rs = db.createStatement().executeQuery(sql);
		rs.next();
		return rs.getInt(1);
	}

	@Test
	public void aMergeFileBringsStudentRecordAndResponsesUnderNewIds() throws Exception
	{
		Database from = open();
		Student student = new Student("Doe", "Jane", "", "1", "F", new java.sql.Date(new GregorianCalendar(2002, 0, 10).getTimeInMillis()));
		student.save(from.getConnection());
		Examiner examiner = new Examiner(-1, "Smith", "Ann", "", "", Database.PRODUCT_ID, true, "");
		examiner.save(from.getConnection());
		Admin admin = new Admin(student, new GregorianCalendar(2010, 2, 15).getTime(), -1, "Y", "School", 3, "", "", 0, 0, 0, 0, examiner.getId(), 1,
				"", -1, 1, Admin.FORM_A, 0);
		assertTrue(admin.save());
		// responses as ItemEntry saves them: scale, item, response
		for (int item = 1; item <= 3; item++)
			from.createStatement().executeUpdate("INSERT INTO KEYMATH_RESPONSE (ADMIN_ID, SCALE_ID, ITEM_ID, RESPONSE) VALUES ("
					+ admin.getId() + ", 1, " + item + ", " + (item % 2) + ")");
		from.commit();
		// Items 1, 2 and 3 got responses 1, 0, 1 from item % 2; the import must bring all three.
		int responses = 3;
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		// The merge file is kept in memory; only this one record is exported.
		from.exportAdmins(file, new Admin[] { admin });
		// Closed before the next open(), which makes the new database the import target.
		from.close(false);

		Database to = open();
		// two students already there, so the imported student cannot keep its id
		new Student("Roe", "Rick", "", "2", "M", new java.sql.Date(0)).save(to.getConnection());
		new Student("Poe", "Pat", "", "3", "M", new java.sql.Date(0)).save(to.getConnection());
		to.importData(new ByteArrayInputStream(file.toByteArray()));

		ResultSet rs = to.createStatement().executeQuery("SELECT ID, BIRTHDAY FROM STUDENT WHERE UPPER(LAST_NAME) = 'DOE' AND UPPER(FIRST_NAME) = 'JANE'");
		assertTrue(rs.next());
		int studentId = rs.getInt(1);
		// Found by upper-cased name; the id differs from the source's, so ids are reassigned
		// rather than copied.
		assertNotEquals(student.getId(), studentId);
		// java.sql.Date.toString gives yyyy-mm-dd, so only the calendar day is compared.
		assertEquals(student.getBirthday().toString(), rs.getDate(2).toString());
		rs = to.createStatement().executeQuery("SELECT ID, SCHOOL, FORM_TYPE_ID FROM KEYMATH_ADMIN WHERE STUDENT_ID = " + studentId);
		assertTrue(rs.next());
		int adminId = rs.getInt(1);
		assertEquals("School", rs.getString(2));
		assertEquals(Admin.FORM_A, rs.getInt(3));
		assertEquals(responses, count(to, "SELECT COUNT(*) FROM KEYMATH_RESPONSE WHERE ADMIN_ID = " + adminId));
		// Exactly one row links the new student to the imported record.
		assertEquals(1, count(to, "SELECT COUNT(*) FROM STUDENT_ADMIN WHERE STUDENT_ID = " + studentId));

		// the same file again: the student, the record and its examiner are found, nothing is doubled
		to.importData(new ByteArrayInputStream(file.toByteArray()));
		assertEquals(1, count(to, "SELECT COUNT(*) FROM STUDENT WHERE UPPER(LAST_NAME) = 'DOE'"));
		assertEquals(1, count(to, "SELECT COUNT(*) FROM KEYMATH_ADMIN"));
		assertEquals(1, count(to, "SELECT COUNT(*) FROM EXAMINER"));
		// The record's examiner is the imported Smith, matched to the one already present rather
		// than added again.
		assertEquals(1, count(to, "SELECT COUNT(*) FROM KEYMATH_ADMIN A, EXAMINER E WHERE A.EXAMINER_ID = E.ID AND E.LAST_NAME = 'Smith'"));
		assertEquals(responses, count(to, "SELECT COUNT(*) FROM KEYMATH_RESPONSE WHERE ADMIN_ID = " + adminId));
		to.close(false);
	}

	@Test
	public void aRecordSavedAgainKeepsItsStoredEthnicity() throws Exception
	{
		Database db = open();
		com.melvivik.assists.framework.database.User user = new com.melvivik.assists.framework.database.User("Default User");
		user.setAdminLevel(true);
		Student student = new Student("Doe", "Jane", "", "1", "F", new java.sql.Date(new GregorianCalendar(2002, 0, 10).getTimeInMillis()));
		student.save(db.getConnection());
		Admin admin = new Admin(student, new GregorianCalendar(2010, 2, 15).getTime(), -1, "Y", "School", 3, "", "", 0, 0, 0, 0, 1, 1,
				"", -1, 1, Admin.FORM_A, 0);
		assertTrue(admin.save());
		// a record that came with an ethnicity, as one imported from another site's file
		PreparedStatement ps = db.getConnection().prepareStatement("UPDATE KEYMATH_ADMIN SET ETHNICITY_ID = ? WHERE ID = ?");
		ps.setInt(1, 2);
		ps.setInt(2, admin.getId());
		ps.executeUpdate();
		db.commit();
		// Loaded through getStudentAdmins and saved unchanged; the ETHNICITY_ID written directly
		// above must survive that save.
		Admin loaded = (Admin) Admin.getStudentAdmins(db, student.getId(), user).get(0);
		assertTrue(loaded.save());
		ps = db.getConnection().prepareStatement("SELECT ETHNICITY_ID FROM KEYMATH_ADMIN WHERE ID = ?");
		ps.setInt(1, admin.getId());
		ResultSet rs = ps.executeQuery();
		rs.next();
		assertEquals(2, rs.getInt(1));
		db.close(false);
	}

	@Test
	public void aFileOfAnotherProductIsRefused() throws Exception
	{
		Database db = open();
		// The same XML layout as a merge file, but with database type "Other".
		String other = "<?xml version=\"1.0\" encoding=\"iso-8859-1\"?>\r\n<database type=\"Other\" version=\"1.0\">\r\n"
				+ "\t<row table=\"STUDENT\">\r\n\t\t<column name=\"ID\" value=\"1\" />\r\n\t</row>\r\n</database>\r\n";
		try
		{
			db.importData(new ByteArrayInputStream(other.getBytes()));
			fail("imported a file of another type");
		} catch (java.io.IOException e)
		{
			// Matched case-insensitively; the refusal must come before any row is written, as the
			// STUDENT count below checks.
			assertTrue(e.getMessage().toLowerCase().indexOf("type mismatch") > -1);
		}
		assertEquals(0, count(db, "SELECT COUNT(*) FROM STUDENT"));
		db.close(false);
	}

	@Test
	public void aTabFileImportsItsStudentsAndReportsABadBirthDate() throws Exception
	{
		Database db = open();
		// a local database without logins runs as the default user (Application.getDefaultUser)
		com.melvivik.assists.framework.database.User user = new com.melvivik.assists.framework.database.User("Default User");
		user.setAdminLevel(true);
		user.setDefaultUser(true);
		user.setProductID(Database.PRODUCT_ID);
		app.setUser(user);
		// Fields 0 to 2 are names, 3 a number, 4 the gender and 5 the birth date. Row 2's date is
		// not in yyyy-mm-dd form, and row 3 gives its gender as "m".
		String file = "Doe\tJane\tA\t11\tFemale\t2002-01-10\n" + "Roe\tRick\t\t12\tMale\tJan 5 2001\n" + "Poe\tPat\tB\t13\tm\t2003-12-31\n";
		ImportFileParser parser = ImportFileParser.getInstance(new ByteArrayInputStream(file.getBytes()));
		assertEquals(3, parser.getRecordCount());
		int[] rc = new int[3];
		// The birth date, column 5, is passed before columns 3 and 4 to fit importData's parameter
		// order; "" is the value for a missing field.
		for (int i = 0; i < 3; i++)
			rc[i] = Student.importData(Database.PRODUCT_ID, db.getConnection(), parser.getField(i, 0, ""), parser.getField(i, 1, ""),
					parser.getField(i, 2, ""), parser.getField(i, 5, ""), parser.getField(i, 3, ""), parser.getField(i, 4, ""));
		assertEquals(Student.IMPORT_OK, rc[0]);
		// Row 2's date is refused with IMPORT_ERROR and the row is not stored, which leaves 2
		// students.
		assertEquals(Student.IMPORT_ERROR, rc[1]);
		assertEquals(Student.IMPORT_OK, rc[2]);
		assertEquals(2, count(db, "SELECT COUNT(*) FROM STUDENT"));
		ResultSet rs = db.createStatement().executeQuery("SELECT BIRTHDAY, GENDER FROM STUDENT WHERE UPPER(LAST_NAME) = 'POE'");
		assertTrue(rs.next());
		assertEquals("2003-12-31", rs.getDate(1).toString());
		// The gender is stored as given; "m" is not rewritten to "Male".
		assertEquals("m", rs.getString(2));
		db.close(false);
	}
}
