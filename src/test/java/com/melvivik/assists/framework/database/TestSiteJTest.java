/*
 * Exercises TestSite persistence against a live database: inserting and updating through save,
 * name truncation, listing by product and active flag, and the findSite, getTestSite, idExists and
 * equals lookups. The tests share rows in product 88: testInsertSave, testUpdateSave and
 * testLongName create the three active sites that testGetTestSites counts, and the later lookups
 * find "New Test Site" by name, so those tests must have run against the same database first.
 */
package com.melvivik.assists.framework.database;

import com.melvivik.PearsonTestCase;

import java.sql.Connection;

public class TestSiteJTest extends PearsonTestCase {

    /**
     * Static so that every test method uses the one connection opened in doInitialSetUp.
     */
    private static Connection connection = null;

    public TestSiteJTest(String arg0) throws Exception {
        super(arg0);
    }

    protected void doInitialSetUp() throws Exception {
        connection = connect();
    }

    /**
     * Empty, so rows saved by one test stay for the others.
     */
    protected void tearDown() throws Exception {
    }

    //TEST TestSite.save(Connection)
    //Saves with INSERT
    public void testInsertSave() throws Exception {
        int id = -1;
        String name = "New Test Site";
        int productId = 88;
        boolean active = true;
        String idNumber = "777";
        boolean byIdNumber = true;

        // The id -1 is given for a site with no stored row yet; the lookup below then finds it by
        // id number because byIdNumber is true.
        TestSite ts = new TestSite(id, name, productId, active, idNumber);
        ts.save(connection);

        TestSite ts2 = TestSite.findSite(connection, idNumber, productId, byIdNumber);

        assertNotNull(ts2);
        assertEquals(ts2.getName(), name);
        assertEquals(ts2.getProductId(), productId);
        assertEquals(ts2.isActive(), active);
        assertEquals(ts2.getIdNumber(), idNumber);
        // toString is expected to return the site's name.
        assertEquals(ts2.toString(), name);
    }//end testInsertSave


    //TEST TestSite.save(Connection)
    //Saves with UPDATE
    public void testUpdateSave() throws Exception {
        int id = -1;
        String name = "Update Site";
        int productId = 87;
        boolean active = false;

        // Uses the constructor without an id number, so this site has none until setIdNumber
        // below.
        TestSite ts = new TestSite(id, name, productId, active);
        ts.save(connection);

        String newName = "New Name";
        int newProductId = 88;
        boolean newActive = true;
        String newIdNumber = "1234";

        TestSite ts2 = TestSite.findSite(connection, name, productId);

        ts2.setName(newName);
        ts2.setProductId(newProductId);
        ts2.setActive(newActive);
        ts2.setIdNumber(newIdNumber);

        // Saving a loaded site updates its row; afterwards it is found only under the new name and
        // product 88, which is how it becomes "New Name" in testGetTestSites.
        ts2.save(connection);

        TestSite ts3 = TestSite.findSite(connection, newName, newProductId);

        assertNotNull(ts3);
        assertEquals(ts3.getName(), newName);
        assertEquals(ts3.getProductId(), newProductId);
        assertEquals(ts3.isActive(), newActive);
        assertEquals(ts3.getIdNumber(), newIdNumber);
    }//end testUpdateSave

    public void testLongName() throws Exception {
        int id = -1;
        String name = "This is a really long name of a Test Site AlphaTestSiteNameThatIsReallyLong";
        // The name is 75 characters long; the test expects save to keep only the first 64, ending
        // in "AlphaTestSiteNameThatI", and searches with that truncated text.
        String shortName = name.substring(0, 64);
        int productId = 88;
        boolean active = true;
        boolean byIdNumber = false;

        TestSite ts = new TestSite(id, name, productId, active);
        ts.save(connection);

        TestSite ts2 = TestSite.findSite(connection, shortName, productId, byIdNumber);

        assertNotNull(ts2);
        assertEquals(ts2.getName(), shortName);
        assertEquals(ts2.getProductId(), productId);
        assertEquals(ts2.isActive(), active);
    }//end testLongName

    //TEST TestSite.getTestSites
    public void testGetTestSites() throws Exception {
        int productId = 88;
        boolean active = true;
        String name1 = "New Test Site";
        String name2 = "New Name";
        String name3 =
                "This is a really long name of a Test Site AlphaTestSiteNameThatIsReallyLong".
                        substring(0, 64);

        // The expected order, "New Name", "New Test Site", then the long name, is alphabetical by
        // name.
        TestSite[] ts = TestSite.getTestSites(connection, productId, active);
        assertNotNull(ts);
        assertEquals(ts.length, 3);
        assertEquals(ts[0].getName(), name2);
        assertEquals(ts[1].getName(), name1);
        assertEquals(ts[2].getName(), name3);

        // Deactivating the first site drops it from the active list; it is reactivated afterwards,
        // but only if the assertions before that pass, because a failing assertion throws before
        // the restoring save.
        ts[0].setActive(false);
        ts[0].save(connection);

        TestSite[] ts2 = TestSite.getTestSites(connection, productId, active);
        assertNotNull(ts2);
        assertEquals(ts2.length, 2);
        assertEquals(ts2[0].getName(), name1);
        assertEquals(ts2[1].getName(), name3);
        ts[0].setActive(true);
        ts[0].save(connection);

        // Moving the second site to product 87 takes it out of product 88's list; it is moved back
        // after the check.
        ts[1].setProductId(87);
        ts[1].save(connection);

        TestSite[] ts3 = TestSite.getTestSites(connection, productId, active);
        assertNotNull(ts3);
        assertEquals(ts3.length, 2);
        assertEquals(ts3[0].getName(), name2);
        assertEquals(ts3[1].getName(), name3);
        ts[1].setProductId(88);
        ts[1].save(connection);
    }//end testGetTestSites


    //TEST TestSite.getTestSite(Connection, int)
    public void testGetTestSitesById() throws Exception {
        String name = "New Test Site";
        int productId = 88;

        TestSite ts = TestSite.findSite(connection, name, productId);
        int testSiteId = ts.getId();

        TestSite ts2 = TestSite.getTestSite(connection, testSiteId);

        assertNotNull(ts2);
        assertEquals(ts2.getName(), name);
        assertEquals(ts2.getProductId(), productId);
    }//end testGetTestSitesById


    //TEST TestSite.findSite(Connection, String, String, int, int)
    public void testFindTestSite() throws Exception {
        String name = "New Test Site";
        int productId = 88;
        String idNumber = "777";
        int type = 0;

        // Types 0, 1 and 2 are each expected to find the same site from the same name, id number
        // and product.
        TestSite ts = TestSite.findSite(connection, name, idNumber, productId, type);

        assertNotNull(ts);
        assertEquals(ts.getName(), name);
        assertEquals(ts.getProductId(), productId);
        assertEquals(ts.getIdNumber(), idNumber);

        type = 1;

        TestSite ts2 = TestSite.findSite(connection, name, idNumber, productId, type);

        assertNotNull(ts2);
        assertEquals(ts2.getName(), name);
        assertEquals(ts2.getProductId(), productId);
        assertEquals(ts2.getIdNumber(), idNumber);

        type = 2;

        TestSite ts3 = TestSite.findSite(connection, name, idNumber, productId, type);

        assertNotNull(ts3);
        assertEquals(ts3.getName(), name);
        assertEquals(ts3.getProductId(), productId);
        assertEquals(ts3.getIdNumber(), idNumber);
    }//end testFindTestSite


    //TEST TestSite.idExists(Connection, int)
    public void testIfIdExists() throws Exception {
        String name = "New Test Site";
        int productId = 88;

        TestSite ts = TestSite.findSite(connection, name, productId);
        int testSiteId = ts.getId();

        assertTrue(TestSite.idExists(connection, testSiteId));
        // Assumes no stored site has id 1024.
        assertFalse(TestSite.idExists(connection, 1024));
    }//end testIfIdExists


    //TEST TestSite.equals(Object)
    public void testIfSiteEqualsSite() throws Exception {
        String name = "New Test Site";
        int productId = 88;

        TestSite ts = TestSite.findSite(connection, name, productId);
        int newId = ts.getId();
        String newName = "New Test Site";
        int newProductId = 88;
        boolean newActive = true;
        String newIdNumber = "777";

        // A site built in memory with the same id and field values is expected to equal the loaded
        // one.
        TestSite ts2 = new TestSite(newId, newName, newProductId, newActive, newIdNumber);

        assertTrue(ts.equals(ts2));

        name = "New Name";
        productId = 88;

        TestSite ts3 = TestSite.findSite(connection, name, productId);

        assertNotNull(ts3);

        // A different stored site in the same product must not be equal.
        assertFalse(ts.equals(ts3));
    }//end testIfSiteEqualsSite
}//end TestSiteJTest
