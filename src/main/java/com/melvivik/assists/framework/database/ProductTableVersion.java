/*
 * Records which table version names belong to a product, one row per pair in
 * PRODUCT_TABLE_VERSION. An object is filled from a ResultSet row, the setters or the two-value
 * constructor. save stores the pair, and createTable builds the table with both columns forming
 * the primary key.
 */
package com.melvivik.assists.framework.database;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/** Stores the versions for a table in the database
 */
 public class ProductTableVersion {
	
  private int productID = 0;
	private String tableVersionName =null;
	
	public ProductTableVersion() {
	}

	/**
	 * Reads PRODUCT_ID and TABLE_VERSION_NAME by name, so the query must select both columns.
	 */
	public ProductTableVersion(ResultSet resultSet) throws SQLException {
	  setProductID(resultSet.getInt("PRODUCT_ID"));
	  setTableVersionName(resultSet.getString("TABLE_VERSION_NAME"));
	}
	
  public ProductTableVersion(int productID, String tableVersionName) {
    this.productID = productID;
    this.tableVersionName = tableVersionName;
  }
	
	public int getProductID() {
    return productID;
  }

  public void setProductID(int productID) {
    this.productID = productID;
  }

  public String getTableVersionName() {
    return tableVersionName;
  }

  public void setTableVersionName(String tableVersionName) {
    this.tableVersionName = tableVersionName;
  }
  
  public static void createTable(Connection connection) throws SQLException {
    PreparedStatement ps = connection.prepareStatement(
        "CREATE TABLE PRODUCT_TABLE_VERSION " +
        "(PRODUCT_ID INT, " +
        "TABLE_VERSION_NAME VARCHAR(64), " +
        "PRIMARY KEY(PRODUCT_ID, TABLE_VERSION_NAME))");
    ps.executeUpdate();
    ps.close();
  }

  /**
   * Deletes the exact pair before inserting it, so saving the same pair twice leaves one row
   * instead of breaking the primary key, and other names for the same product stay untouched.
   * Commits at the end, which needs auto-commit off.
   */
  public void save(Connection connection) throws SQLException{
	  PreparedStatement ps = connection.prepareStatement(
	      "DELETE FROM PRODUCT_TABLE_VERSION " +
        " WHERE PRODUCT_ID = ? " +
        " AND TABLE_VERSION_NAME = ? ");

    ps.setInt(1,getProductID());
    ps.setString(2, getTableVersionName());
    
	  ps.executeUpdate();
    ps.close();
    
    ps = connection.prepareStatement(
        "INSERT INTO PRODUCT_TABLE_VERSION " +
        " (PRODUCT_ID,TABLE_VERSION_NAME) " +
        " VALUES (?, ?)");
        
    ps.setInt(1,getProductID());
    ps.setString(2, getTableVersionName());
	  ps.executeUpdate();
	  ps.close();
	  
	  connection.commit();
  }
}
