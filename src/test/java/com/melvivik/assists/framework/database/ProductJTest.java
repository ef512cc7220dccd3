/*
 * JUnit tests that save Product rows and read them back through getProduct, readProducts and a
 * hand-written SELECT, comparing each field with the values written. All tests share one static
 * connection opened in doInitialSetUp and the same PRODUCT table. Several tests read rows that
 * other tests wrote: ID 99 comes from testDeleteAndCreateTable and ID 1 from testSaveAProduct.
 * assertEquals(1,2) marks a test failed after an SQLException is printed.
 */
package com.melvivik.assists.framework.database;

import com.melvivik.PearsonTestCase;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Enumeration;
import java.util.Hashtable;

public class ProductJTest extends PearsonTestCase {
  
   /**
    * Static, so the connection opened in doInitialSetUp is shared by every test method.
    */
   private static Connection connection;
   
   public ProductJTest(String arg0) throws Exception {
    super(arg0);
  }
  
  protected void doInitialSetUp() throws Exception {
    connection  = connect();
  }
  
  protected void tearDown() throws Exception {
  }

  /**
   * Drops and recreates PRODUCT, then saves product 99 into the new table; the drop throws when
   * PRODUCT does not exist, and that fails the test.
   */
  public void testDeleteAndCreateTable() throws Exception {
    /* delete table first*/
    try {
      PreparedStatement ps = connection.prepareStatement(
          "DROP TABLE PRODUCT");
      ps.executeUpdate();
      ps.close();
      Product.createTable(connection);
    } catch (SQLException e) {
      System.out.println("Product: Sql Error: "+e);
      assertEquals(1,2);
    }
    
    /* setup test data */
    int build = 99;
    String customer = "Customer99";
    String description = "Description99";
    String regCode = "99";
    Timestamp regDate = new Timestamp(System.currentTimeMillis());
    String version = "99";
    int productID = 99;
    
    Product prod = new Product();
    prod.setId(productID);
    prod.setBuild(build);
    prod.setCustomer(customer);
    prod.setDescription(description);
    prod.setRegCode(regCode);
    prod.setRegDate(regDate);
    prod.setVersion(version);
    
    prod.save(connection);
    
    // getProduct returns null when the save stored no row, which assertNotNull catches.
    Product prod2 = Product.getProduct(connection,productID);
    assertNotNull(prod2);
    assertEquals(prod2.getBuild(),build);
    assertEquals(prod2.getCustomer(),customer);
    assertEquals(prod2.getDescription(),description);
    assertEquals(prod2.getId(),productID);
    assertEquals(prod2.getRegCode(),regCode);
    // Timestamp equality compares down to nanoseconds, so this holds only if REG_DATE keeps the
    // millisecond value set above.
    assertEquals(prod2.getRegDate(),regDate);
    assertEquals(prod2.getVersion(),version);
    
  }
  
  public void testSaveAProduct() throws Exception {
   
     /* setup test data */
    int build = 1;
    String customer = "Customer";
    String description = "Description";
    String regCode = "123";
    Timestamp regDate = new Timestamp(System.currentTimeMillis());
    String version = "1";
    int productID = 1;
    
    Product prod = new Product();
    prod.setId(productID);
    prod.setBuild(build);
    prod.setCustomer(customer);
    prod.setDescription(description);
    prod.setRegCode(regCode);
    prod.setRegDate(regDate);
    prod.setVersion(version);
    
    prod.save(connection);
    
    Product prod2 = Product.getProduct(connection,productID);
    assertNotNull(prod2);
    assertEquals(prod2.getBuild(),build);
    assertEquals(prod2.getCustomer(),customer);
    assertEquals(prod2.getDescription(),description);
    assertEquals(prod2.getId(),productID);
    assertEquals(prod2.getRegCode(),regCode);
    assertEquals(prod2.getRegDate(),regDate);
    assertEquals(prod2.getVersion(),version);
  }
  
  /**
   * Reloads product 1 and saves it unchanged, so it needs the row from testSaveAProduct; without
   * it getProduct returns null and save throws NullPointerException. The expected regDate comes
   * from the loaded object rather than from a fresh time.
   */
  public void testSaveSameProductAgain() throws Exception {
    
    /* setup test data */
   int build = 1;
   String customer = "Customer";
   String description = "Description";
   String regCode = "123";
   String version = "1";
   int productID = 1;
   
   Product prod = Product.getProduct(connection,productID);    
   prod.save(connection);
   
   Timestamp regDate = prod.getRegDate();
   Product prod2 = Product.getProduct(connection,productID);
   assertNotNull(prod2);
   assertEquals(prod2.getBuild(),build);
   assertEquals(prod2.getCustomer(),customer);
   assertEquals(prod2.getDescription(),description);
   assertEquals(prod2.getId(),productID);
   assertEquals(prod2.getRegCode(),regCode);
   assertEquals(prod2.getRegDate(),regDate);
   assertEquals(prod2.getVersion(),version);
   
   // Checks the exact toString layout, one name = value line per field.
   assertEquals(prod2.toString(),
        "id = "+productID+"\n"+
        "version = "+version+"\n"+
        "build = "+build+"\n"+
        "description = "+description+"\n"+
        "customer = "+customer+"\n"+
        "regCode = "+regCode+"\n"+
        "regDate = "+regDate
   );
  }
  
  public void testCreateNewProduct() throws Exception {
   
    /* setup test data */
    int build = 2;
    String customer = "Customer2";
    String description = "Description2";
    String regCode = "1234";
    Timestamp regDate = new Timestamp(System.currentTimeMillis());
    String version = "2";
    int productID = 2;
    
    Product prod = new Product(productID,version,build,description,customer,regCode,regDate);
    prod.save(connection);
    
    Product prod2 = Product.getProduct(connection,productID);
    assertNotNull(prod2);
    assertEquals(prod2.getBuild(),build);
    assertEquals(prod2.getCustomer(),customer);
    assertEquals(prod2.getDescription(),description);
    assertEquals(prod2.getId(),productID);
    assertEquals(prod2.getRegCode(),regCode);
    assertEquals(prod2.getRegDate(),regDate);
    assertEquals(prod2.getVersion(),version);
    
  }
  
  /**
   * Builds a Product from a hand-run SELECT to exercise the ResultSet constructor, saves it back
   * and expects the values of row 1 from testSaveAProduct; with no matching row the test fails.
   */
  public void testSaveFromResultSet() throws Exception {
   
   /* setup test data */
  int build = 1;
  String customer = "Customer";
  String description = "Description";
  String regCode = "123";
  String version = "1";
  int productID = 1;
  Timestamp regDate = new Timestamp(System.currentTimeMillis());
  
  try {
    PreparedStatement ps = null;
    ps = connection.prepareStatement(
        "SELECT " +
        "ID, VERSION, BUILD, DESCRIPTION, CUSTOMER, REG_CODE, REG_DATE " +
        " FROM PRODUCT " +
        " WHERE ID = ?");
    ps.setInt(1,productID);
    ResultSet rs = ps.executeQuery();
    try {
    
    if (rs.next()) {
      Product prod = new Product(rs);
      prod.save(connection);
      // Takes the stored date, since the time captured at the start of the test differs from the
      // saved one.
      regDate = prod.getRegDate();
      productID = prod.getId();
    } else {
      System.out.println("ProductJTest: could not create a result set");
      assertEquals(1,2);
    }
    } finally {
      rs.close();
      ps.close();
    }
    
  }  catch (SQLException e) {
    System.out.println("SQL Error: "+e);
    assertEquals(1,2);
  }
  
  Product prod2 = Product.getProduct(connection,productID);
  assertNotNull(prod2);
  assertEquals(prod2.getBuild(),build);
  assertEquals(prod2.getCustomer(),customer);
  assertEquals(prod2.getDescription(),description);
  assertEquals(prod2.getId(),productID);
  assertEquals(prod2.getRegCode(),regCode);
  assertEquals(prod2.getRegDate(),regDate);
  assertEquals(prod2.getVersion(),version);
   
  }
  
  /**
   * Searches the hashtable's values for ID 1; when it is absent, prod keeps the defaults of new
   * Product() and the field checks fail rather than assertNotNull.
   */
  public void testReadProductsHashtable() throws Exception {
    
    /* setup test data */
    int build = 1;
    String customer = "Customer";
    String description = "Description";
    String regCode = "123";
    String version = "1";
    int productID = 1;
    Timestamp regDate = new Timestamp(System.currentTimeMillis());
    Product prod = new Product();
    
      
      Hashtable hashtable = Product.readProducts(connection);
          Enumeration hashtableEnum = hashtable.elements();
          while (hashtableEnum.hasMoreElements()) {
            Product prod2 = (Product) hashtableEnum.nextElement();
            if (prod2.getId()==productID) {
              // Reloads through getProduct but takes regDate from the hashtable's copy, so both
              // reads must agree.
              prod = Product.getProduct(connection, productID);
              regDate = prod2.getRegDate();
              break;
            }
          }
        
    
    
    assertNotNull(prod);
    assertEquals(prod.getBuild(),build);
    assertEquals(prod.getCustomer(),customer);
    assertEquals(prod.getDescription(),description);
    assertEquals(prod.getId(),productID);
    assertEquals(prod.getRegCode(),regCode);
    assertEquals(prod.getRegDate(),regDate);
    assertEquals(prod.getVersion(),version);
    
  }
  
  /**
   * prod2 starts with ID 0 and null fields, so merging product 99 copies customer, regCode,
   * regDate and build 99 but not version or description, and the result is saved under ID 0.
   */
  public void testCheckTheMerge() throws Exception {
    
    
    /* setup test data */
    int build = 99;
    String customer = "Customer99";
    String regCode = "99";
    Timestamp regDate = new Timestamp(System.currentTimeMillis());
    int productID = 99;
    
    Product prod = Product.getProduct(connection, productID);
    
    Product prod2 = new Product();
    
    prod2.merge(prod);
    prod2.save(connection);
    regDate = prod2.getRegDate();
    // Still 0, since merge never copies the ID.
    int newProductID = prod2.getId();
    
    Product prod3 = Product.getProduct(connection,newProductID);
    assertNotNull(prod3);
    assertEquals(prod3.getBuild(),build);
    assertEquals(prod3.getCustomer(),customer);
    assertEquals(prod3.getDescription(),null);
    assertEquals(prod3.getId(),0);
    assertEquals(prod3.getRegCode(),regCode);
    assertEquals(prod3.getRegDate(),regDate);
    assertEquals(prod3.getVersion(),null);
    
    // Merging two empty products changes nothing; the save replaces the ID 0 row with all
    // defaults, and regDate is null on both sides of the check.
    Product prod4 = new Product();
    Product prod5 = new Product();
    
    prod4.merge(prod5);
    prod4.save(connection);
    regDate = prod4.getRegDate();
    int secondNewProductID = prod4.getId();
    
    Product prod6 = Product.getProduct(connection,secondNewProductID);
    assertNotNull(prod6);
    assertEquals(prod6.getBuild(),0);
    assertEquals(prod6.getCustomer(),null);
    assertEquals(prod6.getDescription(),null);
    assertEquals(prod6.getId(),0);
    assertEquals(prod6.getRegCode(),null);
    assertEquals(prod6.getRegDate(),regDate);
    assertEquals(prod6.getVersion(),null);
    
  }
  
}
