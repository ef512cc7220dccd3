/*
 * Round-trips NotAuthorized through save and getNotAuthorized on a static connection opened in
 * doInitialSetUp. Each test uses a different user id: 999, 789, 456, Integer.MAX_VALUE or 0. The
 * cases cover one product, a second product added after a first save, the same product added
 * twice, and the largest int and zero as both user and product ids.
 */
package com.melvivik.assists.framework.database;

import com.melvivik.PearsonTestCase;

import java.sql.Connection;

public class NotAuthorizedJTest extends PearsonTestCase {
	private static Connection connection;
	
	public NotAuthorizedJTest(String arg0) throws Exception  {
		super(arg0);
	}
	
	protected void doInitialSetUp() throws Exception {
		connection = connect();
	}

	protected void tearDown() throws Exception {
		// clean up if necessary - remember to close connection
	}

public void testSave() throws Exception {
    NotAuthorized n = new NotAuthorized(999);
    Integer productId = new Integer(23);
    n.addProductId(productId);
    n.save(connection);
    NotAuthorized n2 = NotAuthorized.getNotAuthorized(connection, n.getId());
    assertNotNull(n2);
    assertEquals(n.getId(), n2.getId());
    assertTrue(n2.hasProductIds());
    // containsProductId matches by value, so the Integer parsed from the stored string equals
    // productId even though it is a different object.
    assertTrue(n2.containsProductId(productId));
}

public void testSaveTwoEntries() throws Exception {
    NotAuthorized na = new NotAuthorized(789);
    Integer productId = new Integer(56);
    Integer productId2 = new Integer(78);
    na.addProductId(productId);
    // The second save deletes the row written here and inserts the whole set as "56,78" or
    // "78,56", so both ids read back.
    na.save(connection);
    na.addProductId(productId2);
    na.save(connection);
    NotAuthorized n2 = NotAuthorized.getNotAuthorized(connection, na.getId());
    
    assertNotNull(n2);
    assertTrue(n2.hasProductIds());
    assertTrue(n2.containsProductId(productId));
    assertTrue(n2.containsProductId(productId2));
}

public void testSaveSameEntryTwice() throws Exception {
    NotAuthorized na = new NotAuthorized(456);
    Integer productId = new Integer(98);
    na.addProductId(productId);
    na.save(connection);
    // Adding 98 again leaves the set with one element, so the second save writes just "98".
    na.addProductId(productId);
    na.save(connection);
    NotAuthorized n2 = NotAuthorized.getNotAuthorized(connection, na.getId());
    
    assertNotNull(n2);
    assertTrue(n2.hasProductIds());
    assertTrue(n2.containsProductId(productId));
}

public void testMaxIntSave() throws Exception {
    NotAuthorized na = new NotAuthorized(Integer.MAX_VALUE);
    // 2147483647 is used both as the key and as stored text, and parsing it back stays within int
    // range.
    Integer productId = new Integer(Integer.MAX_VALUE);
    na.addProductId(productId);
    na.save(connection);
    NotAuthorized n2 = NotAuthorized.getNotAuthorized(connection, na.getId());
    assertNotNull(n2);
    assertTrue(n2.hasProductIds());
    assertTrue(n2.containsProductId(productId));
}

public void testSaveWithZeros() throws Exception {
    // Zero shows that 0 is handled as an ordinary id, because hasProductIds depends only on the
    // size of the set.
    NotAuthorized na = new NotAuthorized(0);
    Integer productId = new Integer(0);
    na.addProductId(productId);
    na.save(connection);
    NotAuthorized n2 = NotAuthorized.getNotAuthorized(connection, na.getId());
    assertNotNull(n2);
    assertTrue(n2.hasProductIds());
    assertTrue(n2.containsProductId(productId));
}
}
