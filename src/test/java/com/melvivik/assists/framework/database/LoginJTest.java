/*
 * Tests Login against the LOGIN table through a static connection opened in doInitialSetUp.
 * testCreateTable drops and recreates the table, and testGettersAndSetters checks field round
 * trips in memory. testResultSet inserts a row and reads it back through the ResultSet
 * constructor. Its checks rely on the first row returned being the one it inserted, which holds
 * when the table was just recreated.
 */
package com.melvivik.assists.framework.database;

import com.melvivik.PearsonTestCase;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;

public class LoginJTest extends PearsonTestCase {
	private static Connection connection;
	
	public LoginJTest(String arg0) throws Exception  {
		super(arg0);
	}
	
	protected void doInitialSetUp() throws Exception {
		connection = connect();
	}

	protected void tearDown() throws Exception {
		// clean up if necessary - remember to close connection
	}

public void testCreateTable() throws Exception {

    Connection myConnection = connection;
        String sqlStatement = "DROP TABLE LOGIN ";
        PreparedStatement ps = null;
        ps = myConnection.prepareStatement(sqlStatement);
        ps.executeUpdate();
        ps.close();
        myConnection.commit();

    // Creates LOGIN again only when the drop has left no table, so the table ends up empty with
    // the schema from createTable.
    if ( !Utility.tableExists("LOGIN", connection))
        Login.createTable(connection);
}

public void testGettersAndSetters() throws Exception {
    String host = "host";
    int productID = 35;
    // The timestamp comes from the database connection. The check below only needs the same value
    // returned by the getter.
    Timestamp timeout = Utility.getNow(connection);
    int userID = 35;

    // The no-argument constructor leaves the ints at 0 and the references at null until the
    // setters run.
    Login login = new Login();
    login.setHost(host);
    login.setProductID(productID);
    login.setTimeout(timeout);
    login.setUserID(userID);

    assertEquals(login.getHost(), host);
    assertEquals(login.getProductID(), productID);
    assertEquals(login.getTimeout(), timeout);
    assertEquals(login.getUserID(), userID);
}

public void testResultSet() throws Exception {
    String host = "hostTwo";
    int productID = 39;
    Timestamp timeout = Utility.getNow(connection);
    int userID = 39;

          Connection myConnection = connection;
            String sqlStatement = "INSERT INTO LOGIN  " +
                        "(PRODUCT_ID, USER_ID, TIMEOUT, HOST)  " +
                        "VALUES(?, ?, ?, ?) ";
            PreparedStatement ps = null;
            ps = myConnection.prepareStatement(sqlStatement);
            ps.setInt(1, productID);
            ps.setInt(2, userID);
            ps.setTimestamp(3, timeout);
            ps.setString(4, host);    
            // (39, 39) is the primary key. Inserting it again without dropping the table fails on
            // this line.
            ps.executeUpdate();
            ps.close();
            myConnection.commit();

            // The query has no WHERE clause, so rs.next() gives whichever row comes first. The
            // checks pass only if that row is product 39 and user 39.
            sqlStatement = "SELECT PRODUCT_ID, USER_ID, TIMEOUT, HOST FROM LOGIN ";
            PreparedStatement ps2 = null;
            ps2 = myConnection.prepareStatement(sqlStatement);
            ResultSet rs = ps2.executeQuery();
            if (rs.next()) {
                Login login = new Login(rs);
                assertEquals(login.getHost(), host);
                assertEquals(login.getProductID(), productID);
                assertEquals(login.getTimeout(), timeout);
                assertEquals(login.getUserID(), userID);
                            
             } else {
                 System.err.println("LoginJTest.testResultSet: " +
                     "Sql Error.");
                 // Forces a failure when the select returns no rows.
                 assertTrue(false);
             }
            ps2.close();
    }
}
