/*
 * Tests Maintenance against the MAINTENANCE table through a static connection opened in
 * doInitialSetUp. testCreateTheTable drops and recreates the table, inserts one row from the
 * shared field values and reads it back with getMaintenance. testSetAndGet checks the setters and
 * getters in memory. testTryUsingResultSet selects by RESULT_CODE and builds objects both from a
 * ResultSet and from getMaintenance, so it finds a row only after testCreateTheTable's insert.
 */
package com.melvivik.assists.framework.database;

import com.melvivik.PearsonTestCase;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

public class MaintenanceJTest extends PearsonTestCase {
	private static Connection connection;

	public MaintenanceJTest(String arg0) throws Exception  {
		super(arg0);
	}

	protected void doInitialSetUp() throws Exception {
		connection = connect();
	}

	protected void tearDown() throws Exception {
		// clean up if necessary - remember to close connection
	}

/**
 * 1,000,000,000 ms is about 11.6 days, which puts all three timestamps in the future. They are
 * static so that every test instance compares against the same values. Each comes from its own
 * currentTimeMillis call, so they may differ by a millisecond.
 */
private static int timeAdjust = 1000000000;
private static Timestamp startTime = new Timestamp(System.currentTimeMillis() + timeAdjust);
private static Timestamp endTime = new Timestamp(System.currentTimeMillis() + timeAdjust);
private static Timestamp timeOut = new Timestamp(System.currentTimeMillis() + timeAdjust);
private int userId = 999;
private String reason = "resaon";
/**
 * testTryUsingResultSet selects on this -1, so it finds the row inserted by testCreateTheTable.
 */
private int resultCode = -1;

public void testCreateTheTable() throws Exception {
    //create the table Maintenace
    try {
        Connection myConnection = connection;
        // If MAINTENANCE does not exist, this DROP throws SQLException, and the catch turns that
        // into a failed test.
        PreparedStatement ps = myConnection.prepareStatement("DROP TABLE MAINTENANCE");
        ps.executeUpdate();
        ps.close();
        Maintenance.createTable(connection);
    } catch (SQLException e) {
        System.out.println("StudentProductFilterJtest: " + "Sql Error: " + e);
        // assertEquals(1,2) always fails, so any SQLException here fails the test after the
        // message is printed.
        assertEquals(1,2);
    }
    //create a variable storing insert statement
    String sqlStatement = "INSERT INTO MAINTENANCE  " +
          "(START_TIME, END_TIME, TIMEOUT, USER_ID, REASON, RESULT_CODE )" +
          "  VALUES (?, ?, ?, ?, ?, ?)";
      PreparedStatement ps = null;
      Connection myConnection = connection;
      ps = myConnection.prepareStatement(sqlStatement);
      ps.setTimestamp(1, startTime);
      ps.setTimestamp(2, endTime);
      ps.setTimestamp(3, timeOut);
      ps.setInt(4, userId);
      ps.setString(5, reason);
      ps.setInt(6, resultCode);

      // A count other than 1 only prints a warning, and the test goes on to the reads.
      if (ps.executeUpdate() != 1)
          System.err.println("Maintenance.save: " +
              "SQL modified something other then 1 row.");
      ps.close();
      myConnection.commit();
      //create a maintenance object that gets info from the database
      Maintenance maint = Maintenance.getMaintenance(connection);
      assertNotNull(maint);
      assertEquals(maint.getStartTime(), startTime);
      assertEquals(maint.getEndTime(), endTime);
      assertEquals(maint.getTimeout(), timeOut);
      assertEquals(maint.getUserID(), userId);
      assertEquals(maint.getReason(), reason);
      assertEquals(maint.getResultCode(), resultCode);

}

public void testSetAndGet() throws Exception {
    int id = 99;
    //create the maintenance object
    Maintenance maint = new Maintenance();
    maint.setId(id);
    maint.setStartTime(startTime);
    maint.setEndTime(endTime);
    maint.setTimeout(timeOut);
    maint.setUserID(userId);
    maint.setReason(reason);
    maint.setResultCode(resultCode);
    //read the information back through another reference to the same object
    Maintenance maint2 = maint;
    assertEquals( maint2.getId(), id);
    assertEquals(maint2.getStartTime(), startTime);
    assertEquals(maint2.getEndTime(), endTime);
    assertEquals(maint2.getTimeout(), timeOut);
    assertEquals( maint2.getUserID(), userId);
    assertEquals(maint2.getReason(), reason);
    assertEquals(maint2.getResultCode(), resultCode);
}

public void testTryUsingResultSet() throws Exception {
         try {
             PreparedStatement ps = null;
             Connection myConnection = connection;
         // The selected columns match the ones the Maintenance ResultSet constructor reads.
         ps = myConnection.prepareStatement("SELECT ID, START_TIME, END_TIME, " +
             "TIMEOUT, USER_ID, REASON, RESULT_CODE " +
             " FROM MAINTENANCE " +
             " WHERE RESULT_CODE = ? ");
         ps.setInt(1, resultCode);
         ResultSet rs = ps.executeQuery();
         //take information into resultset
         if (rs.next()) {
                     Maintenance maint = new Maintenance(rs);
                     //check to see if it equals the field set by the maintenance set methods
                     assertEquals(maint.getStartTime(), startTime);
                     assertEquals(maint.getEndTime(), endTime);
                     assertEquals(maint.getTimeout(), timeOut);
                     assertEquals(maint.getUserID(), userId);
                     assertEquals(maint.getReason(), reason);
                     assertEquals(maint.getResultCode(), resultCode);

                     // Loads the same row a second way, so both loading paths are checked against
                     // the same expected values.
                     Maintenance maint2 = Maintenance.getMaintenance(connection);
                     //check to see if it equals the field set by the resultSet
                     assertEquals(maint2.getStartTime(), startTime);
                     assertEquals(maint2.getEndTime(), endTime);
                     assertEquals(maint2.getTimeout(), timeOut);
                     assertEquals(maint2.getUserID(), userId);
                     assertEquals(maint2.getReason(), reason);
                     assertEquals(maint2.getResultCode(), resultCode);
                 } else {
                     System.out.println("MaintenanceJTest: " +
                         "could not create a result set");
                    assertEquals(1,2);
                 }
                 ps.close();
             }
             catch (SQLException e) {
                 System.out.println("SQL Error: " + e);
                 assertEquals(1,2);
             }
}
}
