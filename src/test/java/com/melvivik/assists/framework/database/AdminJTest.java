package com.melvivik.assists.framework.database;

import com.qualario.assists.gui.Application;
import com.melvivik.PearsonTestCase;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;

/**
 * JUnit testing for the Admin class.
 */

public class AdminJTest extends PearsonTestCase {

    /**
     * Shared by the test; every insert, query and commit below goes through this one connection.
     */
    private static Connection connection;

    public AdminJTest(String arg0) throws Exception {
        super(arg0);
 
    }
    
    
    protected void doInitialSetUp() throws Exception {
    	
    	connection = connect();

    } // doInitialSetUp
    
    
    protected void tearDown() throws Exception {

    } // tearDown
    
    
    /**
     * Helper method to convert a date in String format into a java.sql.Date
     * used for setting up tests.
     */
	private java.sql.Date stringToDate(String dateString) {
		// Dates are parsed as MM/dd/yyyy, the same form getTestDateString is later compared
		// against.
		DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
		java.util.Date tmpDate = new java.util.Date();
		try {
			tmpDate = dateFormat.parse(dateString);
		} catch (ParseException e) {
			System.out.println("StudentJTest:Could not change the string to a date:"+e);
			// A string that cannot be parsed fails the test here instead of returning the current
			// date.
			assertEquals(1,2);
		}

		return new java.sql.Date(tmpDate.getTime());
	} //stringToDate
	
	
	public void testNewAdmin() throws Exception {
		
		//
		// Constant values used for the test Admins.
		//
		int productId = 999;
		String adminTableName = "PPVT_ADMIN";

		boolean publicData = true;
		int userId = 951;
		int stuId = -1;

		String firstName  = "Admin";
		String lastName  = "Student";
		String middleInitial  = "A";
		String studentId  = "45321";
		String gender = "M";
		String birthDateString = "01/01/2001";
		java.sql.Date birthday = stringToDate(birthDateString);

		//
		// Special split out fields for an admin.
		//
		String testDateString = "01/01/2001";
		java.sql.Date testDate = stringToDate(testDateString);

		//
		// Create a timestamp object defining the current time.
		//
        Timestamp timestamp = Utility.getNow(connection);

		//
		// Create a student and then an admin that joins to that student.
		//
		Student student = new Student(stuId, lastName, firstName, middleInitial, studentId, gender, birthday);
		
		//
		// Save the student to the database.
		//
		student.save(connection);

		// The second student gets a different last name and student id; it is the target of
		// moveAdmins further down.
		lastName = "Anderson";
		studentId = "753";
		Student student2 = new Student(stuId, lastName, firstName, middleInitial, studentId, gender, birthday);
		student2.save(connection);

		//
		// Get the new student id:
		//
		int newStuId = student.getId();

		//
		// create a sql statement to link the newStuId to a ppvt admin:
		//
        String sqlStatement = "INSERT INTO PPVT_ADMIN "+
                " (ID, STUDENT_ID, USER_ID, EXAMINER_ID, TEACHER_ID, TEST_DATE, "+
                "TEST_ID, FORM_ID, ENTRY_TYPE, RAW_SCORE, COMPLETED, PUBLIC, LANGUAGE, "+
                "GRADE, REASON_FOR_TESTING, TIME_STAMP )  "+
                "VALUES (99, "+newStuId+", 1, 1, 1, ?, 1, 1, 1, 1, 1, 1, " +
                "'English', '1', 'Reason', ?)";


		PreparedStatement ps = null;
		Connection myConnection = connection;
		// The admin row is inserted directly with a fixed ID of 99 and the new student's id;
		// admin.id is set to the same 99 below so both refer to this row. The two placeholders are
		// the test date and the current timestamp.
		ps = myConnection.prepareStatement(sqlStatement);

		ps.setDate(1,testDate);
		ps.setTimestamp(2,timestamp);

		// A row count other than one is only logged; the test carries on.
		if (ps.executeUpdate() != 1) {
			System.err.println("Level.save: SQL modified something other then 1 row.");
		}
		ps.close();
	    // The insert is committed before StudentAdmin and Admin work with the row.
	    myConnection.commit();

	    //
	    // Put the admin into the student_admin table.
	    //
	    StudentAdmin sa = new StudentAdmin(newStuId, productId);
	    sa.product_id = productId;
	    sa.save(myConnection);
	    StudentAdmin.updateStudentAdmin(myConnection, adminTableName, productId);

	    //
	    // Now that we have a student that links to this admin, create the
		// actual admin record.
	    //
		Admin admin = new com.qualario.assists.database.ppvt.Admin();

		//
		// Save the user's personal information
		//
		admin.id = 99;
		admin.setPublic(publicData);
		admin.setStudent( student );
		admin.setTestDate(testDate);
		admin.setUserId(userId);

		//
		// Make sure there is a user in the user_data table.
		//
		boolean userDataAdminExists = UserDataAdmin.userDataAdminExists( connection, userId, productId, admin.getId());
		// The user row and its link are only written when no user-data admin exists yet for user
		// 951, product 999 and admin 99.
		if ( !userDataAdminExists ) {
            String sqlStatement2 = "INSERT INTO USER_DATA "+
            " (ID, SUPERVISOR_ID, NAME, PASSWORD, PRODUCT_ID, USER_LEVEL, PREFERENCES )  "+
            "VALUES (?,?,?,?,?,?,?)";
							
			
			PreparedStatement ps2 = null;
			Connection myConnection2 = connection;
			ps2 = myConnection2.prepareStatement(sqlStatement2);

			ps2.setInt(1, userId);
			ps2.setInt(2, -1);
			ps2.setString(3, "cool");
			ps2.setString(4, com.qualario.assists.util.Utility.encrypt("beans"));
			ps2.setInt(5, productId);
			ps2.setInt(6, 0);
			ps2.setInt(7, 0);
			
			ps2.executeUpdate();
			ps2.close();
			
			UserDataAdmin.save(connection, userId, productId, admin.getId(), newStuId);
		}
		
	    //
		// Run a few asserts.
	    //
        assertEquals(admin.getStudentId(), admin.getStudent().getId());
        assertEquals(admin.getStudentId(), student.getId());
        assertEquals(admin.getTableName(), "PPVT_ADMIN");
        assertEquals(admin.getTestDate(), testDate);
        // The date string must come back in the same MM/dd/yyyy form that was parsed.
        assertEquals(admin.getTestDateString(), testDateString);

		//
		// Get back the admin object and compare it
		//
		sqlStatement = "SELECT ID, STUDENT_ID, USER_ID, EXAMINER_ID, "+
                "TEACHER_ID, SITE_ID, TEST_DATE, TEST_ID, FORM_ID, ENTRY_TYPE, "+
                "RAW_SCORE, LANGUAGE, GRADE, COMPLETED, PUBLIC, REASON_FOR_TESTING, "+
                "COMPLETED, TIME_STAMP "+
                " FROM PPVT_ADMIN "+
                " WHERE ID = ? ";

		ps = null;
		ps = myConnection.prepareStatement(sqlStatement);
		ps.setInt(1, admin.getId() );
		ResultSet rs = ps.executeQuery();

		// If no row is found, the test fails in the else branch.
		Admin admin3 = new com.qualario.assists.database.ppvt.Admin();
		try {
		if (rs.next()) {
			Admin admin2 = new com.qualario.assists.database.ppvt.Admin( rs );
			
	        assertEquals(admin2.getStudentId(), student.getId());
	        assertEquals(admin2.getTableName(), adminTableName);
	        assertEquals(admin2.getTestDate(), testDate);
	        assertEquals(admin2.getTestDateString(), testDateString);
	        admin3 = admin2;
		} else {
		    System.err.println("AdminJTest.testNewAdmin: Sql Error.");
			assertTrue(false);
		}
		} finally {
			ps.close();
		}
	    myConnection.commit();
	    
	    //
	    // Compare the two admins objects using the comparator.
	    //
	    boolean sortAsc = true;
	    int result = 0;
	    // Both admins carry the same test date, so the comparator must report 0.
	    Comparator comparator = new Admin.TestDateComparator( sortAsc);
	    result = comparator.compare( admin, admin3);
        assertTrue(result == 0);

	    //
	    // Test that we can edit this admin.
	    //
        String userIdList = "999, 1000";
        // With the application user's current level, both lists pass even though neither contains
        // user 951.
        assertTrue(admin.canEdit(userIdList));
        userIdList = "998, 1000";
        assertTrue(admin.canEdit(userIdList));
        
        User user = Application.instance.getUser();
        boolean originalAdminLevel = user.isAdminLevel();
        // With admin level off, editing is allowed only when the list includes the admin's user id
        // 951; a list with 952 in its place is refused.
        user.setAdminLevel(false);
        assertTrue(admin.canEdit("721,851,951,1000"));
        assertFalse(admin.canEdit("721,851,952,1000"));
        // The shared application user's original level is put back for later tests.
        user.setAdminLevel(originalAdminLevel);
	    
        //
        // Test moving the admins to another student.
        //
        int newId = student2.getId();
        
		// All admins of the first student are moved to the second student's id; the query below
		// looks them up by that id.
		Admin.moveAdmins(student, newId, connection, adminTableName, productId);

		sqlStatement = "SELECT ID, STUDENT_ID, USER_ID, EXAMINER_ID, "+
        "TEACHER_ID, SITE_ID, TEST_DATE, TEST_ID, FORM_ID, ENTRY_TYPE, "+
        "RAW_SCORE, LANGUAGE, GRADE, COMPLETED, PUBLIC, REASON_FOR_TESTING, "+
        "COMPLETED, TIME_STAMP "+
        " FROM PPVT_ADMIN "+
        " WHERE STUDENT_ID = ? ";

		ps = null;
		ps = myConnection.prepareStatement(sqlStatement);
		ps.setInt(1, newId );
		ResultSet rs2 = ps.executeQuery();

		Admin admin5 = new com.qualario.assists.database.ppvt.Admin();
		if (rs2.next()) {
			Admin admin4 = new com.qualario.assists.database.ppvt.Admin( rs2 );
			
			//
			// Give the first student the new id and save it.
			//
			student.setId(newId);
			student.save(connection);
				
	        assertEquals(admin4.getStudentId(), newId);
	        assertEquals(admin4.getTableName(), adminTableName);
	        assertEquals(admin4.getTestDate(), testDate);
	        assertEquals(admin4.getTestDateString(), testDateString);
	        admin5 = admin4;
		} else {
		    System.err.println("AdminJTest.testNewAdmin: Sql Error.");
			assertTrue(false);
		}
		ps.close();
	    myConnection.commit();
	    
	    //
	    // Check the concurrent user checker method.
	    //
	    admin5.updateTimestamp(connection);
		
	    // Checked immediately after this admin's own timestamp update, so the check must pass.
	    assertTrue(admin5.checkTimestamp(connection));
	    
	    //
	    // Check the student wrapper function.
	    //
	    assertEquals(Admin.countStudentAdmins(student.getId(), adminTableName, connection), 1);
	} //testNewAdmin


} //AdminJTest
