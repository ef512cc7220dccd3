/*
 * Exercises TestSiteController and its nested HierarchyInfo against a live database connection for
 * product 99, building up three levels, a transient site, a root site and a child site, then
 * reading them back. After writing, most tests build a fresh controller so that the assertions
 * check what was loaded from the database rather than what the writing controller held in memory.
 * The tests share database state: later lookups by name and id number assume rows that the add
 * tests wrote, and several assertions hard-code site ids 1 to 3 and level ids 1 and 2.
 */
package com.melvivik.assists.framework.database;

import com.melvivik.PearsonTestCase;

import java.sql.Connection;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

public class TestSiteControllerJTest extends PearsonTestCase {

    /**
     * Kept static so the connection opened in doInitialSetUp is shared by every test method, even
     * when each method runs on its own instance.
     */
    private static Connection connection = null;

    public TestSiteControllerJTest(String arg0) throws Exception {
        super(arg0);
    }

    protected void doInitialSetUp() throws Exception {
        connection = connect();
    }

    /**
     * Left empty, so nothing written by one test is removed before the next; the lookups in later
     * tests rely on that.
     */
    protected void tearDown() throws Exception {
    }

    // Create levels and TransientTestSite
    // TEST Get TransientTestSite
    public void testAddTransientAndLevels() throws Exception {
        String name = "Default Transient";
        int productId = 99;
        boolean active = true;
        String idNumber = "1";
        int levelId = 1;

        // Adds three levels on every run, while the transient site below is guarded by
        // getTransient so it is created only once for this product.
        TestSiteController controller = new TestSiteController(connection, productId);

        controller.addLevel("Level1", connection);
        controller.addLevel("Level2", connection);
        controller.addLevel("Level3", connection);

        // The literal 1 is passed to getLevel(int) and then replaced by the id that level reports,
        // so the site is stored with the level's own id.
        levelId = controller.getLevel(levelId).getId();

        if (controller.getTransient() == null) {
            controller.addTransientTestSite(name, active, idNumber, levelId, connection);
        }

        // A second controller is loaded from the database so the assertions see what was
        // persisted, not the first controller's cached tree.
        TestSiteController tsc2 = new TestSiteController(connection, productId);

        TestSite site = TestSite.findSite(connection, name, productId);

        assertNotNull(tsc2);
        assertEquals(tsc2.getTestSite(site.getId()).getName(), name);
        assertEquals(tsc2.getTestSite(site.getId()).getProductId(), productId);
        assertEquals(tsc2.getTestSite(site.getId()).isActive(), active);
        assertEquals(tsc2.getTestSite(site.getId()).getIdNumber(), idNumber);
        assertEquals(tsc2.getNode(site.getId()).getLevelId(), levelId);
    }//end testAddTransientAndLevels

    //Add RootTestSite
    //TEST Get RootTestSite
    public void testAddRootTestSite() throws Exception {
        String name = "Default Root";
        int productId = 99;
        boolean active = true;
        String idNumber = "2";
        int levelId = 2;

        TestSiteController controller = new TestSiteController(connection, productId);

        // Looks the level up by the name created in testAddTransientAndLevels, so that test must
        // already have run against this database.
        levelId = controller.getLevel("Level2").getId();

        if (controller.getRoot() == null) {
            controller.addRootTestSite(name, active, idNumber, levelId, connection);
        }

        TestSiteController tsc2 = new TestSiteController(connection, productId);

        TestSite site = TestSite.findSite(connection, name, productId);

        assertNotNull(tsc2);
        assertEquals(tsc2.getTestSite(site.getId()).getName(), name);
        assertEquals(tsc2.getTestSite(site.getId()).getProductId(), productId);
        assertEquals(tsc2.getTestSite(site.getId()).isActive(), active);
        assertEquals(tsc2.getTestSite(site.getId()).getIdNumber(), idNumber);
        assertEquals(tsc2.getNode(site.getId()).getLevelId(), levelId);
    }//end testAddRootTestSite

    //Add TestSite
    //TEST Get TestSite
    public void testAddTestSite() throws Exception {
        String name = "Default Test Site";
        int productId = 99;
        boolean active = true;
        String idNumber = "456";
        int parentId = 1;

        TestSiteController tsc = new TestSiteController(connection, productId);

        int levelId = tsc.getLevel(2).getId();

        // Unlike the transient and root tests there is no existence check before adding, and
        // parentId 1 assumes site 1 is already in the tree.
        tsc.addTestSite(name, active, idNumber, parentId, levelId, connection);

        TestSiteController tsc2 = new TestSiteController(connection, productId);
        TestSite site = TestSite.findSite(connection, name, productId);

        assertNotNull(tsc2);
        assertEquals(tsc2.getTestSite(site.getId()).getName(), name);
        assertEquals(tsc2.getTestSite(site.getId()).getProductId(), productId);
        assertEquals(tsc2.getTestSite(site.getId()).isActive(), active);
        assertEquals(tsc2.getTestSite(site.getId()).getIdNumber(), idNumber);
        // getNode with true asks for an active node; the site was saved active, so it is returned
        // and its parent is resolved through TestSiteNode.getParent.
        assertEquals(tsc2.getNode(site.getId(), true).getParent().getTestSiteId(), parentId);
        assertEquals(tsc2.getNode(site.getId(), true).getLevelId(), levelId);
    }//end testAddTestSite

    //Set HierarchyInfo for a TestSite
    //TEST Get ParentId
    public void testHiearchySetParentId() throws Exception {
        String name = "Default Test Site";
        int productId = 99;
        boolean active = true;
        String idNumber = "456";
        int parentId = 1;
        int levelId = 2;

        TestSiteController tsc = new TestSiteController(connection, productId);

        levelId = tsc.getLevel("Level2").getId();

        //Get desired TestSite
        Vector sitesVector = tsc.findSite(name, idNumber, true, 2, true);
        // Takes the first match; Vector.elementAt throws ArrayIndexOutOfBoundsException if
        // findSite found nothing.
        TestSite testSite = (TestSite) sitesVector.elementAt(0);

        // Built with parentId 1 and the Level2 id, then only the parent is changed before saving,
        // so the stored record is expected to have parent 2.
        TestSiteController.HierarchyInfo hierarchyInfo =
                new TestSiteController.HierarchyInfo(testSite.getId(), parentId, levelId);
        int newParentId = 2;
        hierarchyInfo.setParentId(newParentId);
        hierarchyInfo.save(connection);

        TestSiteController tsc2 = new TestSiteController(connection, productId);
        TestSite site = TestSite.findSite(connection, name, productId);

        assertNotNull(tsc2);
        assertEquals(tsc2.getTestSite(site.getId()).getName(), name);
        assertEquals(tsc2.getTestSite(site.getId()).getProductId(), productId);
        assertEquals(tsc2.getTestSite(site.getId()).isActive(), active);
        assertEquals(tsc2.getTestSite(site.getId()).getIdNumber(), idNumber);
        // getParent returns null when the stored parent is -1 or equals the site's own id, which
        // would make this line throw NullPointerException instead of failing the assertion.
        assertEquals(tsc2.getNode(site.getId()).getParent().getTestSiteId(), newParentId);
        assertEquals(tsc2.getNode(site.getId()).getLevelId(), levelId);
    }//end testHiearchySetParentId

    //Set HierarchyInfo for a TestSite
    //TEST Get LevelId
    public void testHiearchySetLevel() throws Exception {
        String name = "Default Test Site";
        int productId = 99;
        boolean active = true;
        String idNumber = "456";
        int parentId = 1;
        int levelId = 2;

        TestSiteController tsc = new TestSiteController(connection, productId);

        levelId = tsc.getLevel("Level2").getId();

        //Get desired TestSite
        Vector sitesVector = tsc.findSite(name, idNumber, true, 2, true);
        TestSite testSite = (TestSite) sitesVector.elementAt(0);

        TestSiteController.HierarchyInfo hierarchyInfo =
                new TestSiteController.HierarchyInfo(testSite.getId(), parentId, levelId);
        int newLevelId = 2;
        hierarchyInfo.setLevelId(newLevelId);
        hierarchyInfo.save(connection);

        TestSiteController tsc2 = new TestSiteController(connection, productId);
        TestSite site = TestSite.findSite(connection, name, productId);

        assertNotNull(tsc2);
        assertEquals(tsc2.getTestSite(site.getId()).getName(), name);
        assertEquals(tsc2.getTestSite(site.getId()).getProductId(), productId);
        assertEquals(tsc2.getTestSite(site.getId()).isActive(), active);
        assertEquals(tsc2.getTestSite(site.getId()).getIdNumber(), idNumber);
        assertEquals(tsc2.getNode(site.getId()).getParent().getTestSiteId(), parentId);
        // Compares against the literal 2, which holds only while the Level2 level has id 2.
        assertEquals(tsc2.getNode(site.getId()).getLevelId(), newLevelId);
    }//end testHiearchySetLevel

    //TEST findSite(String, String, boolean, int, boolean)
    public void testFindSite() throws Exception {
        String name = "Default Test Site";
        int productId = 99;
        boolean active = true;
        String idNumber = "456";

        TestSiteController tsc = new TestSiteController(connection, productId);

        //Get desired TestSite
        Vector sitesVector = tsc.findSite(name, idNumber, true, 2, true);
        // Only reads; the site is the one testAddTestSite added with id number 456.
        TestSite testSite = (TestSite) sitesVector.elementAt(0);

        assertEquals(testSite.getName(), name);
        assertEquals(testSite.getProductId(), productId);
        assertEquals(testSite.isActive(), active);
        assertEquals(testSite.getIdNumber(), idNumber);
    }//end testFindSite

    //Delete HierarchyInfo for a TestSite after saving
    public void testSaveAndDeleteTempHierarchy() throws Exception {
        String name = "TempSite";
        int productId = 99;
        boolean active = true;
        String idNumber = "987";
        int parentId = 1;
        // The level here is the literal 3, not an id looked up from a level name.
        int levelId = 3;

        TestSiteController tsc = new TestSiteController(connection, productId);
        
        tsc.addTestSite(name, active, idNumber, parentId, levelId, connection);

        //Get desired TestSite
        Vector sitesVector = tsc.findSite(name, idNumber, true, 2, true);
        TestSite testSite = (TestSite) sitesVector.elementAt(0);
        // Saves the site's own record again through the node's TestSite before its hierarchy
        // record is written.
        tsc.getNode(testSite.getId()).getTestSite().save(connection);

        TestSiteController.HierarchyInfo hierarchyInfo =
                new TestSiteController.HierarchyInfo(testSite.getId(), parentId, levelId);
        hierarchyInfo.save(connection);

        TestSiteController tsc2 = new TestSiteController(connection, productId);
        TestSite site = TestSite.findSite(connection, name, productId);

        assertNotNull(tsc2);
        assertEquals(tsc2.getTestSite(site.getId()).getName(), name);
        assertEquals(tsc2.getTestSite(site.getId()).getProductId(), productId);
        assertEquals(tsc2.getTestSite(site.getId()).isActive(), active);
        assertEquals(tsc2.getTestSite(site.getId()).getIdNumber(), idNumber);
        assertEquals(tsc2.getNode(site.getId()).getParent().getTestSiteId(), parentId);
        assertEquals(tsc2.getNode(site.getId()).getLevelId(), levelId);

        // Once deleted, getHierarchyInfo is expected to find no record for this site id and return
        // null.
        hierarchyInfo.delete(connection);

        hierarchyInfo = TestSiteController.HierarchyInfo.getHierarchyInfo(connection, testSite.getId());

        assertNull(hierarchyInfo);
    }//end testSaveAndDeleteTempHierarchy

    //TEST getHierarchyInfo
    public void testGetHierarchyInfo() throws Exception {
        String name = "Default Test Site";
        int productId = 99;
        String idNumber = "456";
        int parentId = 1;
        int levelId = 2;

        TestSiteController tsc = new TestSiteController(connection, productId);

        //Get desired TestSite
        Vector sitesVector = tsc.findSite(name, idNumber, true, 2, true);
        TestSite testSite = (TestSite) sitesVector.elementAt(0);

        TestSiteController.HierarchyInfo hierarchyInfo =
                new TestSiteController.HierarchyInfo(testSite.getId(), parentId, levelId);
        hierarchyInfo = TestSiteController.HierarchyInfo.getHierarchyInfo(connection, testSite.getId());

        assertNotNull(hierarchyInfo);
        assertEquals(hierarchyInfo.getId(), testSite.getId());
        assertEquals(hierarchyInfo.getLevelId(), levelId);
        assertEquals(hierarchyInfo.getParentId(), parentId);
    }//end testGetHierarchyInfo

    //TEST getHierarchy
    public void testGetHierarchy() throws Exception {
        // Assumes the first three entries are sites 1, 2 and 3 in that order; sites 1 and 2 are
        // their own parents, the pattern TestSiteNode.isRoot and isTransient test for, while site
        // 3 hangs under site 1.
        TestSiteController.HierarchyInfo[] hierarchyArray = TestSiteController.HierarchyInfo.getHierarchy(connection);

        assertNotNull(hierarchyArray);

        assertEquals(hierarchyArray[0].getId(), 1);
        assertEquals(hierarchyArray[0].getLevelId(), 1);
        assertEquals(hierarchyArray[0].getParentId(), 1);
        assertEquals(hierarchyArray[1].getId(), 2);
        assertEquals(hierarchyArray[1].getLevelId(), 2);
        assertEquals(hierarchyArray[1].getParentId(), 2);
        assertEquals(hierarchyArray[2].getId(), 3);
        assertEquals(hierarchyArray[2].getLevelId(), 2);
        assertEquals(hierarchyArray[2].getParentId(), 1);
    }//end testGetHierarchy

    //TEST idExists
    public void testIdExists() throws Exception {
        //Test true
        assertTrue(TestSiteController.HierarchyInfo.idExists(connection, 1));
        assertTrue(TestSiteController.HierarchyInfo.idExists(connection, 2));
        assertTrue(TestSiteController.HierarchyInfo.idExists(connection, 3));
        //Test false
        assertFalse(TestSiteController.HierarchyInfo.idExists(connection, 4));
        assertFalse(TestSiteController.HierarchyInfo.idExists(connection, 5));
        // -1, the initial value of TestSiteNode's id fields, is expected to match no record
        // either.
        assertFalse(TestSiteController.HierarchyInfo.idExists(connection, -1));
    }//end testIdExists

    //TEST getDescendants
    public void testGetDescendants() throws Exception {
        String name = "Default Transient";
        int productId = 99;
        String idNumber = "1";
        HashSet descendants = new HashSet();
        HashSet descendants2 = new HashSet();
        HashSet descendants3 = new HashSet();

        TestSiteController tsc = new TestSiteController(connection, productId);

        //Get Transient
        Vector sitesVector = tsc.findSite(name, idNumber, true, 2, true);
        TestSite testSite = (TestSite) sitesVector.elementAt(0);
        TestSiteNode tsn = tsc.getNode(testSite.getId());
        descendants = tsc.getDescendants(tsn);

        name = "Default Test Site";
        productId = 99;
        idNumber = "456";

        TestSiteController tsc2 = new TestSiteController(connection, productId);

        //Get TestSite
        Vector sitesVector2 = tsc2.findSite(name, idNumber, true, 2, true);
        TestSite testSite2 = (TestSite) sitesVector2.elementAt(0);
        TestSiteNode tsn2 = tsc2.getNode(testSite2.getId());
        descendants2 = tsc2.getDescendants(tsn2);

        name = "Default Root";
        productId = 99;
        idNumber = "2";

        TestSiteController tsc3 = new TestSiteController(connection, productId);

        //Get Root
        Vector sitesVector3 = tsc3.findSite(name, idNumber, true, 2, true);
        TestSite testSite3 = (TestSite) sitesVector3.elementAt(0);
        TestSiteNode tsn3 = tsc3.getNode(testSite3.getId());
        descendants3 = tsc3.getDescendants(tsn3);

        // TestSiteNode does not override equals or hashCode, so contains matches by identity: each
        // set must hold the very node instance its own controller returned, which is why every
        // node is paired with the controller that produced it. The test expects getDescendants to
        // include the starting node.
        assertTrue(descendants.contains(tsn));
        assertTrue(descendants2.contains(tsn2));
        assertTrue(descendants3.contains(tsn3));
    }//end testGetDescendants

    //TEST getLevels
    public void testGetLevels() throws Exception {
        int productId = 99;

        TestSiteController tsc = new TestSiteController(connection, productId);

        // Expects getLevels to be ordered bottom to top, and getNextLevel from the top level to
        // return the middle one.
        Level[] levels = tsc.getLevels();
        Level bottomLevel = tsc.getBottomLevel();
        Level topLevel = tsc.getTopLevel();
        Level middlelevel = tsc.getNextLevel(topLevel);

        assertEquals(levels[0], bottomLevel);
        assertEquals(levels[1], middlelevel);
        assertEquals(levels[2], topLevel);
    }//end testGetLevels

    //TEST getNodesByLevel
    public void testGetNodesByLevel() throws Exception {
        int productId = 99;
        int levelId = 1;

        TestSiteController tsc = new TestSiteController(connection, productId);

        // Level id 1 is expected to hold only the transient site; level 2 is queried with the flag
        // set to true.
        List tsn = tsc.getNodesByLevel(levelId);

        levelId = 2;

        List tsn2 = tsc.getNodesByLevel(levelId, true);

        assertEquals(tsn.size(), 1);
        assertEquals(((TestSiteNode) tsn.get(0)).getName(), "Default Transient");
        // Expects exactly two active nodes at level 2, with the root listed before the test site.
        assertEquals(tsn2.size(), 2);
        assertEquals(((TestSiteNode) tsn2.get(0)).getName(), "Default Root");
        assertEquals(((TestSiteNode) tsn2.get(1)).getName(), "Default Test Site");
    }//end testGetNodesByLevel

    public void testContainsHierarchy() throws Exception {
        // Fails through assertEquals(1, 2) when containsHierarchy returns false, so it passes only
        // if hierarchy data already exists.
        if (TestSiteController.containsHierarchy(connection)) {
            assertEquals(1, 1);
        } else {
            assertEquals(1, 2);
        }
    }//end testContainsHierarchy
}//end TestSiteControllerJTest
