package com.melvivik.assists.framework.database;

import com.qualario.assists.util.IntVector;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

// Links students to the products they have administrations for,
// stored in the STUDENT_ADMIN table.
public class StudentAdmin
{

	//  Instance variables
	protected int student_id;
	protected int product_id;
	
	// a special value for product_id, when looking for students--of all products
	// who have access to at least one product, except perhaps the product specified
	private static final int INCLUDE_ALL_PRODUCT_IDS = -1000;
	
	//  Constructors
	public StudentAdmin(int student_id, int product_id)
	{
		this.student_id = student_id;
		this.product_id = product_id;		
	}
	
	public StudentAdmin(ResultSet rs) throws SQLException
	{
		    student_id = rs.getInt("STUDENT_ID");
		    product_id = rs.getInt("PRODUCT_ID");
	}
	
	// methods

	public int getStudentId() {
	   return student_id;
	}
	
	public int getProductId() {
		return product_id;
	}

	//  Other methods
	
	public void delete(Connection connection) throws SQLException {
		// Does nothing when either ID is zero or negative.
		if ( (student_id > 0) &&
			 (product_id > 0) ) {
			PreparedStatement ps = connection.prepareStatement(
				"DELETE FROM STUDENT_ADMIN "
			   +" WHERE STUDENT_ID = ?"
			   +" AND PRODUCT_ID = ?");
			ps.setInt(1, student_id);
			ps.setInt(2, product_id);
			ps.executeUpdate();
			ps.close();
			connection.commit();
		}
	}
	
	/**
	 * Because of the delete, saving the same pair twice leaves one row. Both statements are
	 * committed by the single commit at the end.
	 */
	public void save(Connection connection) throws SQLException {
		// bomb loudly if we dont have data
		if ( (student_id >= 1) && (product_id >= 1) ) {
			// kill any existing record before insert.
			PreparedStatement ps = connection.prepareStatement(
				"DELETE FROM STUDENT_ADMIN "
			   +" WHERE STUDENT_ID = ? "
			   +" AND PRODUCT_ID = ?");
			ps.setInt(1, student_id);
			ps.setInt(2, product_id);
			ps.executeUpdate();
			ps.close();
			PreparedStatement ps2 = connection.prepareStatement(
				"INSERT INTO STUDENT_ADMIN "
			   +" (STUDENT_ID, PRODUCT_ID) "
			   +" VALUES(?,?)");
			ps2.setInt(1, student_id);
			ps2.setInt(2, product_id);
			ps2.executeUpdate();
			ps2.close();
			connection.commit();
		} else {
			throw new SQLException("StudentAdmin.save: has invalid column value(s)");
		}
	}
	
	
	//  Static methods

	
	// verifies the student has at least one (1) STUDENT_ADMIN for a product other
	// than the given one (any product for INCLUDE_ALL_PRODUCT_IDS),
	// returns true if at least one exists.
	public static boolean studentHasAdmins(Connection connection, int student_id, int product_id) throws SQLException {
		int num = 0;
		
		// if we are wanting to filter by product_id
		boolean excludeProductId = false;
		// INCLUDE_ALL_PRODUCT_IDS is -1000, below the smallest ID save accepts, so it cannot clash
		// with a stored product.
		if ( product_id != INCLUDE_ALL_PRODUCT_IDS ) {
			excludeProductId = true;
		}

		// return true if at least one record is found
		String statement = "SELECT COUNT(*) FROM STUDENT_ADMIN"
		  +" WHERE STUDENT_ID = ? ";
		if ( excludeProductId ) {
			statement += " AND PRODUCT_ID != ? ";
		}
		PreparedStatement ps = connection.prepareStatement(statement);
		ps.setInt(1, student_id);
		if ( excludeProductId ) {
			ps.setInt(2, product_id);
		}
		ResultSet rs = ps.executeQuery();
		if (rs.next())
			num = rs.getInt(1);
		ps.close();

		return num > 0;
	}

	// verifies the student has at least one (1) STUDENT_ADMIN for any product,
	// returns true if at least one exists.
	public static boolean studentHasAdmins(Connection connection, int student_id) throws SQLException {
		return studentHasAdmins(connection, student_id, INCLUDE_ALL_PRODUCT_IDS);
	}

	// verifies the student has at least one (1) record in the given admin table,
	// returns true if at least one exists
	public static boolean studentHasAdmins(Connection connection, int student_id, String adminTableName)
		throws SQLException {
		int num = 0;
		PreparedStatement ps = connection.prepareStatement(
			"SELECT COUNT(*) "
			+" FROM " + adminTableName
			+" WHERE STUDENT_ID = ?");
		ps.setInt(1, student_id);
		ResultSet rs = ps.executeQuery();
		if (rs.next())
			num = rs.getInt(1);
		ps.close();
		return num > 0;
	}

	/**
	 *  Checks the given admin table for records of the student; andAddition
	 *  is appended to the WHERE clause as is (e.g. "AND COMPLETED = 0").
	 */
	public static boolean studentHasAdmins(Connection connection, int studentId, String adminTableName, 
		String andAddition, boolean tableExists) throws SQLException
	{
		if (connection == null)
		{
			throw new IllegalArgumentException("StudentAdmin.studentHasAdmins: database cannot be null.");
		}
		else if (adminTableName == null)
		{
			throw new IllegalArgumentException("StudentAdmin.studentHasAdmins: adminTableName cannot be null.");
		}
		
		// forgive a bit here
		else if (andAddition == null)
		{
			andAddition = "";
		}
			
		adminTableName = adminTableName.toUpperCase();
		// Literal values inside andAddition are upper-cased as well, so "AND NAME = 'x'" compares
		// against 'X'.
		andAddition = andAddition.toUpperCase();
		boolean adminExists = false;
		// Passing tableExists as true skips the existence lookup. When it is false and the table
		// is missing, the method returns false.
		if ( tableExists || Utility.tableExists(adminTableName, connection)) {
			// the addition is upper-cased along with the table name
			PreparedStatement ps = connection.prepareStatement(
				"SELECT COUNT(*) "
				+" FROM " + adminTableName
				+" WHERE STUDENT_ID = ? " + andAddition);
			ps.setInt(1, studentId);
			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				if (rs.getInt(1) > 0) {
					adminExists = true;
				}
			}
			rs.close();
			ps.close();
		}
		return adminExists;
	}
	
	public static void createTable(Connection connection) throws SQLException {
		PreparedStatement ps = connection.prepareStatement(
			"CREATE TABLE STUDENT_ADMIN ("
		  + "STUDENT_ID INT, "
		  + "PRODUCT_ID INT, "
		  + "PRIMARY KEY(STUDENT_ID, PRODUCT_ID)"
		  + ")");
		ps.executeUpdate();
		ps.close();
		PreparedStatement ps2 = connection.prepareStatement(
		  "CREATE INDEX STUDENT_ADMIN_INDEX ON STUDENT_ADMIN (STUDENT_ID)");
		ps2.executeUpdate();
		ps2.close();
		connection.commit();
	}
	
	/**
	 * Insert records into the STUDENT_ADMIN table for every unique student found
	 * in the given admin table, replacing the records for the given product_id.
	 */
	public static void updateStudentAdmin(Connection connection, String adminTableName, int productId) {  
	    
	    // Errors go to Error.handleError with code 314 rather than being thrown. The product's
	    // rows are deleted and committed before the inserts, so a failure partway leaves only the
	    // students inserted so far.
	    PreparedStatement ps = null;
	    PreparedStatement ps2 = null;
	    try { 
	        ps = connection.prepareStatement("INSERT INTO STUDENT_ADMIN " 
	        									+ " (STUDENT_ID, PRODUCT_ID) "
	        									+ " VALUES(?, ?)");
	        ps2 = connection.prepareStatement(
	           "SELECT DISTINCT STUDENT_ID FROM " + adminTableName);
	                
	        ResultSet rs = ps2.executeQuery();
	        
	        //Get students from the admin table
	        IntVector iv = new IntVector(256,256);
	        while (rs.next())
	            iv.add(rs.getInt(1));
	        
	        int[] ids = iv.getArray();
	        int len = ids.length;
	        // ps2 can close before the delete because all IDs are already copied out.
	        ps2.close();
	        //Clean up STUDENT_ADMIN table based on this product_id
	        PreparedStatement ps3 = connection.prepareStatement(
			    "DELETE FROM STUDENT_ADMIN"
				  +" WHERE PRODUCT_ID = ?");
			    
	        ps3.setInt(1, productId);
	        ps3.executeUpdate();
	        ps3.close();
	        connection.commit();
	        
	        //Insert data into "STUDENT_ADMIN" for this specific product ID,
			// skipping entries that already exist
			for (int i=0; i<len; ) 
			{
			    // After a duplicate key, the outer loop restarts the inner one at the next ID.
			    // Duplicates are recognised only by "unique" or "duplicate" in the driver's
			    // message, and any other error aborts the remaining inserts.
			    try 
			    {
				    for ( ; i<len; i++) 
				    {
				        ps.setInt(1, ids[i]);
				        ps.setInt(2, productId);
				        ps.executeUpdate();
				    }
				    // ps is closed only once every ID has been inserted.
				    ps.close();
				}
				catch (SQLException sqle1) 
				{
					String msg = sqle1.getMessage().toLowerCase();
					if ((msg.indexOf("unique") > -1) || (msg.indexOf("duplicate") > -1))
				    {
					    System.err.println("StudentAdmin.updateStudentAdmin: Duplicate key ignored");
					    i++;
				    }
					else
					{
					    throw sqle1;
					}
				}
			}
			connection.commit();
	    } 
	    catch (SQLException sqle) 
	    {
	        com.qualario.assists.error.Error.handleError(314, "StudentAdmin.updateStudentAdmin", sqle);
	    }
	    finally
	    {
	        // closing an already closed statement has no effect
	        try { if (ps != null) ps.close(); } catch (SQLException e) { }
	        try { if (ps2 != null) ps2.close(); } catch (SQLException e) { }
	    }
	}
} // End StudentAdmin
