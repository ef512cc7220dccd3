/*
 * Exercises StudentAdmin against a live database: table creation, save, delete, the
 * studentHasAdmins overloads and updateStudentAdmin. Every test shares one static connection, and
 * tearDown undoes nothing, so rows written by one test remain for the next. testResultSetSave
 * reads the (1,1) row written by testCreateAndRemoveTable, and the last assertions of
 * testStudentAdminUpdate need students 2 and 3 to have no records left.
 */
package com.melvivik.assists.framework.database;

import com.qualario.assists.database.ppvt.Database;
import com.melvivik.PearsonTestCase;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class StudentAdminJTest extends PearsonTestCase {

	/**
	 * Static so that the connection opened in doInitialSetUp is reused by every test method.
	 */
	private static Connection connection;

	public StudentAdminJTest(String arg0) throws Exception {
		super(arg0);
	}

	protected void doInitialSetUp() throws Exception {
		new Database(getDBInfo(), null);
		connection = connect();
	}

	/**
	 * Left empty, so written rows and open connections stay between tests.
	 */
	protected void tearDown() throws Exception {
	}

	
	/**
	 * The DROP fails when STUDENT_ADMIN does not already exist, and the catch block then fails the
	 * test.
	 */
	public void testCreateAndRemoveTable() throws Exception {
		int studentId = 1;
		int productId = 1;
		try {
			Connection myConnection = connection;
			PreparedStatement ps = myConnection.prepareStatement(
				"DROP TABLE STUDENT_ADMIN");
			ps.executeUpdate();
			ps.close();
			
			StudentAdmin.createTable(connection);
		}
		catch (SQLException e) {
			System.out.println ("StudentProductFilterJtest: Sql Error: " + e);
			// Always fails; it marks the SQLException path as a test failure.
			assertEquals(1,2);
		}
		
		StudentAdmin sa = new StudentAdmin(studentId, productId);
		// The field is reachable because the test shares StudentAdmin's package; it assigns the
		// value the constructor already set.
		sa.product_id = productId;
		sa.save(connection);
		
		// sa2 is the same object as sa, so the getters only return the constructor's values; the
		// stored row is checked through studentHasAdmins.
		StudentAdmin sa2 = sa;
		assertNotNull(sa2);
		assertEquals(sa2.getStudentId(),studentId);
		assertEquals(sa2.getProductId(),productId);	
		assertTrue(StudentAdmin.studentHasAdmins(connection, studentId));
	}
	
	
	public void testTheOtherSave() throws Exception {
		int studentId = 2;
		int productId = 2;		
		
		StudentAdmin sa = new StudentAdmin(studentId, productId);
		sa.product_id = productId;
		sa.save(connection);
		
		StudentAdmin sa2 = sa;		
		assertNotNull(sa2);
		assertEquals(sa2.getStudentId(),studentId);
		assertEquals(sa2.getProductId(),productId);	
		assertTrue(StudentAdmin.studentHasAdmins(connection, studentId));		
	}
	
	
	/**
	 * save deletes and then reinserts the (1,1) row it just read, so the table ends with the same
	 * rows.
	 */
	public void testResultSetSave() throws Exception {
		int studentId = 1;
		int productId = 1;		
		
		PreparedStatement ps = null;
		try {
			Connection myConnection = connection;
			ps = myConnection.prepareStatement(
				"SELECT STUDENT_ID, PRODUCT_ID " 
				+" FROM STUDENT_ADMIN "
				+" WHERE STUDENT_ID = ? "
				+" AND PRODUCT_ID = ? ");
			ps.setInt(1, studentId);
			ps.setInt(2, productId);
			ResultSet rs = ps.executeQuery();
			if ( rs.next() ) {
				StudentAdmin sa = new StudentAdmin(rs);
				sa.product_id = productId;
				sa.save(connection);
				
				assertTrue(StudentAdmin.studentHasAdmins(connection, studentId));
			} else {
				System.out.println ("StudentProductFilterJTest: could not create a result set");
				assertEquals(1,2);				
			}				
		}
		catch (SQLException e) {
			System.out.println ("SQL Error: " + e);
			assertEquals(1,2);	
		}
		finally {
			if (ps != null) {
				ps.close();
			}
		}
	}
	
	/**
	 * delete removes only the (3,3) row, so the assertFalse holds only while student 3 has no rows
	 * for other products.
	 */
	public void testFirstDelete() throws Exception {
		int studentId = 3;
		int productId = 3;		

		StudentAdmin sa = new StudentAdmin(studentId, productId);
		sa.product_id = productId;
		sa.save(connection);
		
		StudentAdmin sa2 = sa;		
		assertNotNull(sa2);
		assertEquals(sa2.getStudentId(),studentId);
		assertEquals(sa2.getProductId(),productId);	
		assertTrue(StudentAdmin.studentHasAdmins(connection, studentId));

		sa.delete(connection);
		assertFalse(StudentAdmin.studentHasAdmins(connection, studentId));
	}
	
	/**
	 * Uses the same IDs as testFirstDelete; save's delete-before-insert lets either test run
	 * first.
	 */
	public void testOtherDelete() throws Exception {
		int studentId = 3;
		int productId = 3;		

		StudentAdmin sa = new StudentAdmin(studentId, productId);
		sa.product_id = productId;
		sa.save(connection);
		
		StudentAdmin sa2 = sa;		
		assertNotNull(sa2);
		assertEquals(sa2.getStudentId(),studentId);
		assertEquals(sa2.getProductId(),productId);	
		assertTrue(StudentAdmin.studentHasAdmins(connection, studentId));

		sa.delete(connection);
		assertFalse(StudentAdmin.studentHasAdmins(connection, studentId));
	}
	
	
	/**
	 * Rebuilds product 2's STUDENT_ADMIN rows from the admin table, which removes the (2,2) row
	 * saved by testTheOtherSave unless the admin table lists student 2.
	 */
	public void testStudentAdminUpdate() throws Exception {
		int studentId = 4;
		int productId = 2;
		String adminTableName = "PPVT_ADMIN";
		// Appended to the count query's WHERE clause; upper-casing leaves it unchanged.
		String andAddition = " AND STUDENT_ID = " + studentId;
		boolean tableExists = true;

		String sqlStatement =
			"INSERT INTO PPVT_ADMIN  (ID, STUDENT_ID, USER_ID, EXAMINER_ID, TEACHER_ID," 
			+" TEST_DATE, TEST_ID, FORM_ID, ENTRY_TYPE, RAW_SCORE,"
			+" COMPLETED, PUBLIC, TIME_STAMP ) "
			+" VALUES (1, " + studentId + ", 1, 1, 1, '2000-12-12', 1, 1, 1, 1, 1, 1, now())";

		PreparedStatement ps = null;
		Connection myConnection = connection;
		            
		ps = myConnection.prepareStatement(sqlStatement);
		// A row count other than 1 is only printed, and the test goes on.
		if (ps.executeUpdate() != 1)
		{
			System.err.println("Level.save: SQL modified something other then 1 row.");
		}
		ps.close();
		myConnection.commit();								

		StudentAdmin sa = new StudentAdmin(studentId, productId);
		sa.product_id = productId;
		sa.save(connection);
	    
		// recreates the STUDENT_ADMIN records of the product from the admin table
		StudentAdmin.updateStudentAdmin(connection, adminTableName, productId);

		
		// student_id 4 has access to the product 2
		assertTrue(StudentAdmin.studentHasAdmins(connection, studentId));
		// Counts the student's rows in the admin table itself rather than in STUDENT_ADMIN.
		assertTrue(StudentAdmin.studentHasAdmins(connection, studentId, adminTableName));
		assertTrue(StudentAdmin.studentHasAdmins(connection, studentId, adminTableName, andAddition, tableExists));
		
		// student_ids 2 and 3 do not appear in the STUDENT_ADMIN table
		assertFalse(StudentAdmin.studentHasAdmins(connection, 2));
		assertFalse(StudentAdmin.studentHasAdmins(connection, 3));
	}
}
