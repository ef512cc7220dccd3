/*
 * JUnit tests for ProductRegistration that save a registration with ID 1 and read it back over one
 * static connection opened in doInitialSetUp.
 */
package com.melvivik.assists.framework.database;

import com.melvivik.PearsonTestCase;

import java.sql.Connection;
import java.sql.Timestamp;

public class ProductRegistrationJTest extends PearsonTestCase {

  private static Connection connection;
  
  public ProductRegistrationJTest(String arg0) throws Exception {
    super(arg0);
  }
  
  protected void doInitialSetUp() throws Exception {
    connection  = connect();
  }
  
  protected void tearDown() throws Exception {
  }

  /**
   * Saves with ignore true, which stores OPTIONS 1. The lookup with all true returns the row, and
   * the lookup with all false must return null because it only matches OPTIONS 0.
   */
  public void testSaveProdReg() throws Exception {
    
    int id = 1;
    String customer = "Cust";
    String code = "code";
    Timestamp timestamp = new Timestamp(System.currentTimeMillis());
    boolean ignore = true;
    boolean all = true;
    
    ProductRegistration pr = new ProductRegistration(id,customer,code,timestamp);
    pr.save(connection, ignore);
    
    int newId = pr.getId();
    ProductRegistration pr2 = ProductRegistration.getProductRegistration(connection, newId, all);
    assertNotNull(pr2);
    assertEquals(pr2.getCode(),code);
    assertEquals(pr2.getCustomer(),customer);
    assertEquals(pr2.getDate(),timestamp);
    assertEquals(pr2.getId(),newId);
    
    all=false;
    ProductRegistration pr3 = ProductRegistration.getProductRegistration(connection, newId, all);
    assertNull(pr3);
  }
  
  /**
   * Saves different values under the same ID 1. Because save deletes before inserting, the read
   * returns the new customer and code rather than the earlier ones or a key error.
   */
  public void testSaveAgain() throws Exception {
    
    int id = 1;
    String customer = "Customer";
    String code = "coding";
    Timestamp timestamp = new Timestamp(System.currentTimeMillis());
    boolean all = true;
    boolean ignore = true;
    
    ProductRegistration pr = new ProductRegistration(id,customer,code,timestamp);
    pr.save(connection, ignore);

    ProductRegistration pr2 = ProductRegistration.getProductRegistration(connection, id, all);
    assertNotNull(pr2);
    assertEquals(pr2.getCode(),code);
    assertEquals(pr2.getCustomer(),customer);
    assertEquals(pr2.getDate(),timestamp);
    assertEquals(pr2.getId(),id);
    
  }
  
}
