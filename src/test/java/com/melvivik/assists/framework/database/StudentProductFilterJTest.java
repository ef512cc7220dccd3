package com.melvivik.assists.framework.database;

import com.melvivik.PearsonTestCase;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * All tests share one static connection and the table contents. Later tests rely on rows left by
 * earlier ones, so run order matters.
 */
public class StudentProductFilterJTest extends PearsonTestCase {
	private static Connection connection = null;
	public StudentProductFilterJTest(String arg0) throws Exception {
		super(arg0);
	}

	@Override
	protected void doInitialSetUp() throws Exception {
		connection = connect();
	}

	@Override
	protected void tearDown() throws Exception {
	}

	/**
	 * Test showing we can drop and recreate the table.
	 */
	public void testDropAndRecreateTable () throws Exception {
		final int studentId = 1;
		final int productId = 1;
		StudentProductFilter spf = null;
		PreparedStatement ps = null;

		try {
			// DROP fails when the table does not exist yet; that error is ignored so the table is
			// still created. Any other SQL error here is printed and then fails the test through
			// assertEquals(1,2).
			try {
				ps = connection.prepareStatement("DROP TABLE STUDENT_PRODUCT_FILTER");
				ps.executeUpdate();
			} catch (SQLException e) {
				// the table does not exist yet
			} finally {
				if (ps != null) {
					ps.close();
				}
			}
			StudentProductFilter.createTable(connection);
		} catch (SQLException e) {
			System.out.println("StudentProductFilterJtest: Sql Error: " + e );
			assertEquals(1,2);
		}
		spf = new StudentProductFilter(studentId,productId);
		spf.save(connection);
		
		
		// spf2 is immediately replaced by spf, so these asserts check the saved object in memory,
		// not a row read back from the table.
		StudentProductFilter spf2 = new StudentProductFilter (99,99);
		spf2 = spf;
		assertNotNull(spf2);
		assertEquals(spf2.getProductId(),productId);
		assertEquals(spf2.getStudentId(),studentId);
	}
	
	/**
	 * Test showing ability to check if certain attributes exist in the
	 * database
	 */
	public void testCheckOnExists () throws Exception {
		final int existingStudentId = 1;
		final int existingProductId = 1;
		final int unusedStudentId = 99;
		final int unusedProductId = 99;
		final int newStudentId = 2;
		final int newProductId = 2;
		StudentProductFilter spf = null;
		
		// Passes only if pair 1/1 is still stored from testDropAndRecreateTable.
		if (StudentProductFilter.exists(connection,existingStudentId,existingProductId)) {
			assertEquals(1,1);
		} else {
			assertEquals(1,2); // should never fail, if so, the above recreate and save failed
		}
		if (StudentProductFilter.exists(connection,unusedStudentId,unusedProductId)) {
			assertEquals(1,2); // should never fail, if so, the above recreate and save failed
		} else {
			assertEquals(1,1);
		}
		// create a new object and check if it exists when calling instance method
		spf = new StudentProductFilter (newStudentId,newProductId);
		// If pair 2/2 survives from an earlier run, save does nothing and exists still returns
		// true.
		spf.save(connection);
		StudentProductFilter spf2 = spf;
		if (spf2.exists(connection)) {
			assertEquals(1,1);
		} else {
			assertEquals(1,2); // should never fail, if so, the above recreate and save failed
		}
	}

	/**
	 * Test to show ability to delete student product ids, both using static method
	 * and instance method
	 * @throws Exception
	 */
	public void testTryDeletes () throws Exception {
		final int studentId = 3;
		final int productId = 3;
		StudentProductFilter spf = null;
		
		spf = new StudentProductFilter (studentId,productId);
		spf.save(connection);
		assertTrue(StudentProductFilter.exists(connection,studentId,productId));
		StudentProductFilter.deleteIfExists(connection,studentId,productId);
		assertFalse(StudentProductFilter.exists(connection,studentId,productId));
		
		StudentProductFilter spf2 = new StudentProductFilter (studentId,productId);
		spf2.save(connection);
		// spf3 is the same object as spf2, so the delete through spf2 is seen through spf3.
		StudentProductFilter spf3 = spf2;
		assertTrue(spf3.exists(connection));
		spf2.delete(connection);
		assertFalse(spf3.exists(connection));
		
	}

	/**
	 * Test to show equals method works.
	 * @throws Exception
	 */
	public void testSeeIfEqualsWorks () throws Exception {
		final int studentId = 3;
		final int productId = 3;
		StudentProductFilter spf = null, spf2 = null, spf3 = null;
		
		spf = new StudentProductFilter (studentId,productId);
		// equals compares only the two ids, so this save has no effect on the asserts. It does
		// leave row 3/3 in the table.
		spf.save(connection);
		spf2 = new StudentProductFilter (studentId,productId);
		assertTrue(spf2.equals(spf));
		spf3 = new StudentProductFilter (4,4);
		assertFalse(spf3.equals(spf));
		
	}
	
	/**
	 * Use a ResultSet to create a StudentProductFilter object
	 */
	public void testResultSetCreate () {
		// Needs pair 1/1 in the table. Without it the else branch fails the test.
		final int studentId = 1;
		final int productId = 1;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			StudentProductFilter spf = null;
			ps = connection.prepareStatement("SELECT STUDENT_ID, PRODUCT_ID "+
				" FROM STUDENT_PRODUCT_FILTER "+
				" WHERE STUDENT_ID = ? "+ 
				" AND PRODUCT_ID = ? ");
			ps.setInt(1,studentId);
			ps.setInt(2,productId);
			rs = ps.executeQuery();
			if (rs.next()) {
				spf = new StudentProductFilter(rs);
				assertTrue(spf.exists(connection));
			} else {
				System.out.println("StudentProductFilterJTest: could not create a result set");
				assertEquals(1,2);
			}
		} catch (SQLException e) {
			System.out.println("SQL Error: " + e);
			assertEquals(1,2);
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (SQLException e) {
				System.out.println("SQL Error: " + e);
			}
			try {
				if (ps != null) {
					ps.close();
				}
			} catch (SQLException e) {
				System.out.println("SQL Error: " + e);
			}
		}
	}

	/**
	 * Test the post construct set methods
	 */
	public void testTheSets () throws Exception {
		final int studentId = 3;
		final int productId = 3;
		final int newStudentId = 5;
		final int newProductId = 5;
		
		StudentProductFilter spf = new StudentProductFilter (studentId,productId);
		spf.setStudentId(newStudentId);
		spf.setProductId(newProductId);
		// Only the values set afterwards (5/5) are saved. The constructor's 3/3 never reaches the
		// database.
		spf.save(connection);
		assertTrue (StudentProductFilter.exists(connection,newStudentId,newProductId));
	}
}
