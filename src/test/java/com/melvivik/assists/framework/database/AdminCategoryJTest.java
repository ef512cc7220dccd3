/*
 * Tests the saving, lookup, update and deletion of admin-to-category rows through a live database
 * connection. doInitialSetUp builds a Database from getDBInfo and opens the connection kept in a
 * static field, which every test then passes to save, the lookups and the static delete and update
 * methods. Each test saves one row with its own admin id (1 to 5) and category id, then reads it
 * back and checks both ids. tearDown is empty, so rows stay in the table unless a test deletes
 * them.
 */
package com.melvivik.assists.framework.database;

import com.qualario.assists.database.ppvt.Database;
import com.melvivik.PearsonTestCase;

import java.sql.Connection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * JUnit testing for the AdminCategory class.
 */

public class AdminCategoryJTest extends PearsonTestCase {

    /**
     * Static so that the connection opened in doInitialSetUp is reachable from every test method.
     */
    private static Connection connection;

    public AdminCategoryJTest(String arg0) throws Exception {
        super(arg0);
    }
    
    

    
    protected void doInitialSetUp() throws Exception {
    	
    	
		//
		// Initialize the Database object used by the tests.
		//
		Database database = new Database(getDBInfo(), null);
		
    	connection = connect();
    } // doInitialSetUp
    
    
    /**
     * Empty: rows saved by the tests are not removed here.
     */
    protected void tearDown() throws Exception {
    } // tearDown
    
    public void testCreateNewAdminCat() throws Exception {
        int adminId = 1;
        int categoryId = 2;

        AdminCategory adminCat = new com.qualario.assists.database.ppvt.AdminCategory( adminId ); 

        adminCat.setAdminId(adminId);
        adminCat.setCategoryId(categoryId);

        // save must report success before the lookups below can find the row.
        super.assertTrue(adminCat.save(connection));

	    String adminCategoryTableName = (adminCat.getTableName());

        HashSet adminIds = new HashSet();
        // The admin id is boxed as an Integer because the returned map is looked up with Integer
        // keys, whose equals compares by value.
        adminIds.add(new Integer(adminCat.getAdminId()));

	    Map map = AdminCategory.getCategoriesForAdmins(adminCategoryTableName, adminIds, connection);
	    Set set = (Set)map.get(new Integer(adminId));

	    assertNotNull(set);
	    // A size of one means admin 1 must have no other category rows in the table at this point.
	    assertTrue( set.size() == 1 );
	    assertTrue( set.contains(new Integer(categoryId)) );
	    assertTrue( map.containsKey( new Integer(adminId) ) );
    } // testCreateNewAdminCat

    public void testGetAdminCategories() throws Exception {

    	int    adminId = 2;
    	int    categoryId = 3;

    	AdminCategory adminCat = new com.qualario.assists.database.ppvt.AdminCategory(adminId);
    	adminCat.setAdminId(adminId);
    	adminCat.setCategoryId(categoryId);
    	super.assertTrue(adminCat.save(connection));

    	AdminCategory adminCat2 = adminCat.getAdminCategoryInstance(adminId, categoryId );

    	// Checking the size first matters, since on an empty vector the loop below would pass
    	// without asserting anything.
    	Vector vect = adminCat2.getAdminCategories(connection);
        assertTrue(vect.size() > 0);

        for(int i=0; i<vect.size(); i++ ) {
        	AdminCategory adminCat3 = (AdminCategory ) vect.elementAt(i);

        	assertEquals( adminCat3.getAdminId(), adminCat.getAdminId() );
        	assertEquals( adminCat3.getCategoryId(), adminCat.getCategoryId() );
        }
    } // testGetAdminCategories

    public void testGetAdminCategoriesById() throws Exception {
        int    adminId = 3;
        int    categoryId = 4;

        AdminCategory adminCat = new com.qualario.assists.database.ppvt.AdminCategory(adminId);
        adminCat.setAdminId(adminId);
        adminCat.setCategoryId(categoryId);
        super.assertTrue(adminCat.save(connection));

        AdminCategory adminCat2 = adminCat.getAdminCategoryInstance(adminId, categoryId );

        // Same checks as above, but through the lookup by category id.
        Vector vect = adminCat2.getAdminCategoriesByCategoryId(connection);
        assertTrue(vect.size() > 0);

        for(int i=0; i<vect.size(); i++ ) {
            AdminCategory adminCat3 = (AdminCategory ) vect.elementAt(i);

            assertEquals( adminCat3.getAdminId(), adminCat.getAdminId() );
            assertEquals( adminCat3.getCategoryId(), adminCat.getCategoryId() );
        }

        //Restoring database to its previous condition.
        assertTrue(adminCat.delete(connection));
        
        // A fresh instance built from only the admin id must now find no rows, which confirms the
        // delete above took effect.
        adminCat2 = new com.qualario.assists.database.ppvt.AdminCategory(adminId);
        vect = adminCat2.getAdminCategoriesByCategoryId(connection);
        assertTrue(vect.isEmpty());

    } // testGetAdminCategoriesById

    public void testDeleteAdminCategoriesByAdminId() throws Exception {
        int    adminId = 4;
        int    categoryId = 5;

        AdminCategory adminCat = new com.qualario.assists.database.ppvt.AdminCategory(adminId);
        adminCat.setAdminId(adminId);
        adminCat.setCategoryId(categoryId);
        super.assertTrue(adminCat.save(connection));
        
	    String adminCategoryTableName = (adminCat.getTableName());

	    // Static delete by table name and admin id; the instance lookup below is expected to come
	    // back empty afterwards.
	    AdminCategory.deleteAdminCategoriesByAdminId(adminCategoryTableName,adminId,connection);

	    AdminCategory adminCat2 = new com.qualario.assists.database.ppvt.AdminCategory(adminId);

	    Vector vect = adminCat2.getAdminCategoriesByCategoryId(connection);
        assertTrue(vect.isEmpty());
    } // testDeleteAdminCategoriesByAdminId()

    public void testDeleteAdminCategoriesByCategoryId() throws Exception {
        int    adminId = 5;
        int    categoryId = 6;

        AdminCategory adminCat = new com.qualario.assists.database.ppvt.AdminCategory(adminId);
        adminCat.setAdminId(adminId);
        adminCat.setCategoryId(categoryId);
        super.assertTrue(adminCat.save(connection));

	    String adminCategoryTableName = (adminCat.getTableName());

	    AdminCategory adminCat2 = new com.qualario.assists.database.ppvt.AdminCategory(adminId);

	    Vector vect = adminCat2.getAdminCategories(connection);
	    // The vector just read is written back with updateAdminCategories; the loop then checks
	    // that each entry still holds admin 5 and category 6.
	    AdminCategory.updateAdminCategories(adminCategoryTableName,vect,connection);

	    assertTrue(vect.size() > 0);
        for(int i=0; i<vect.size(); i++ ) {
            AdminCategory adminCat3 = (AdminCategory ) vect.elementAt(i);

            assertEquals( adminCat3.getAdminId(), adminCat.getAdminId() );
            assertEquals( adminCat3.getCategoryId(), adminCat.getCategoryId() );
        }

        AdminCategory adminCat3 = new com.qualario.assists.database.ppvt.AdminCategory(adminId);
        Vector vect3 = adminCat3.getAdminCategoriesByCategoryId(connection);

	    // Static delete by table name and category id, using category 6, the id saved at the top
	    // of this test.
	    AdminCategory.deleteAdminCategoriesByCategoryId(adminCategoryTableName,categoryId,connection);

	    assertTrue(vect3.isEmpty());

    } //testDeleteAdminCategoriesByCategoryId()
}
