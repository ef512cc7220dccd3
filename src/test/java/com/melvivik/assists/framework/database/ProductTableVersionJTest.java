/*
 * JUnit tests for ProductTableVersion that save pairs for product 77 into PRODUCT_TABLE_VERSION
 * over one static connection opened in doInitialSetUp. Most checks read the getters of the object
 * just saved rather than the database. Only testCreateWithResultSet reads a row back, and it needs
 * the (77, MY_TABLE) pair saved by another test.
 */
package com.melvivik.assists.framework.database;

import com.melvivik.PearsonTestCase;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class ProductTableVersionJTest extends PearsonTestCase {
	
    private static Connection connection;
    
	public ProductTableVersionJTest(String arg0) throws Exception {
		super(arg0);		
	}
	
	protected void doInitialSetUp() throws Exception {
		connection  = connect();
	}
	
	protected void tearDown() throws Exception {
	}
	
	/**
	 * save deletes (77, MY_TABLE) before inserting it, so this passes whether or not the pair
	 * already exists.
	 */
	public void testInsertSave() throws Exception {
	  int productID = 77;
	  String tableVersionName = "MY_TABLE";
    ProductTableVersion ptv = new ProductTableVersion();
    ptv.setProductID(productID);
    ptv.setTableVersionName(tableVersionName);
    ptv.save(connection);
    
    assertNotNull(ptv);
    
    assertEquals(ptv.getProductID(),productID);
    assertEquals(ptv.getTableVersionName(),tableVersionName);
    
	}
	
  /**
   * A second name for the same product 77 is a separate row, since the key is the pair.
   */
  public void testSaveWithDifferentCreate() throws Exception {
    int productID = 77;
    String tableVersionName = "MY_TABLE_NAME";
    
    ProductTableVersion ptv = new ProductTableVersion(productID, tableVersionName);
    ptv.save(connection);
    
    assertNotNull(ptv);
    assertEquals(ptv.getProductID(),productID);
    assertEquals(ptv.getTableVersionName(),tableVersionName);
  }
	
	/**
	 * Loads (77, MY_TABLE) through the ResultSet constructor and saves it again; with no such row
	 * the else branch fails the test.
	 */
	public void testCreateWithResultSet() throws Exception {
	  try {
      int productID = 77;
      String tableVersionName = "MY_TABLE";
      Connection myConnection = connection;
      PreparedStatement ps = null;
      ps = myConnection.prepareStatement(
          "SELECT " +
          "PRODUCT_ID, TABLE_VERSION_NAME " +
          " FROM PRODUCT_TABLE_VERSION " +
          " WHERE PRODUCT_ID = ? AND " +
          "TABLE_VERSION_NAME = ? ");
                  
      try {
      ps.setInt(1,productID);
      ps.setString(2, tableVersionName);
      ResultSet rs = ps.executeQuery();
      if (rs.next()) {
        ProductTableVersion ptv = new ProductTableVersion(rs);
        ptv.save(connection);
        
        assertNotNull(ptv);
        assertEquals(ptv.getProductID(),productID);
        assertEquals(ptv.getTableVersionName(),tableVersionName);
      } else {
        assertEquals(1,2);
      }
      } finally {
        ps.close();
      }
    } catch (SQLException e) {
      System.out.println("Sql Error: "+e);
      assertEquals(1,2);
    }
	}

	/**
	 * A failed drop, as when the table does not exist, fails the test, while an SQLException from
	 * createTable is thrown out of the method; the new table then receives (77, MY_TABLE).
	 */
	public void testDeleteAndCreateTable() throws Exception {
	  try {
	    Connection myConnection = connection;
	    PreparedStatement ps = null;
	    ps = myConnection.prepareStatement(
	        "DROP TABLE PRODUCT_TABLE_VERSION");
	      ps.executeUpdate();
	      ps.close();
	  } catch (SQLException e) {
	    System.out.println("Sql Error: "+e);
	    assertEquals(1,2);
	  }
	  ProductTableVersion.createTable(connection);
	  
	  
    
     int productID = 77;
     String tableVersionName = "MY_TABLE";
     ProductTableVersion ptv = new ProductTableVersion();
     ptv.setProductID(productID);
     ptv.setTableVersionName(tableVersionName);
     ptv.save(connection);
     
     assertNotNull(ptv);
     assertEquals(ptv.getProductID(),productID);
     assertEquals(ptv.getTableVersionName(),tableVersionName);
     
	}
}
