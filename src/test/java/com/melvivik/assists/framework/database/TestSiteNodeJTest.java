/*
 * Tests TestSiteNode against a live database through TestSiteController for product 99. A static
 * connection is set in doInitialSetUp and shared by every test. testGetters seeds three levels and
 * three sites only when the product has no transient site, and the other tests read node 1 and
 * expect it to exist. tearDown undoes nothing, so sites added by a test stay written for later
 * tests and runs.
 */
package com.melvivik.assists.framework.database;

import com.melvivik.PearsonTestCase;

import java.sql.Connection;
import java.util.HashSet;
import java.util.Set;

public class TestSiteNodeJTest extends PearsonTestCase {

   
    /**
     * A java.sql.Connection object
     */
    private static Connection connection;
    
    public TestSiteNodeJTest(String arg0) throws Exception {
        super(arg0);
    }

    protected void doInitialSetUp() throws Exception {
        connection = connect();
    }

    /**
     * Left empty: nothing a test writes is removed here, and the connection stays open.
     */
    protected void tearDown() throws Exception {
    }

    /* test some 1:1 accesors in the testSite object */
    public void testGetters() throws Exception{
        // On a fresh database the transient site is expected to get id 1, the root id 2 and the
        // middle site id 3, following the order of the add calls below.
        int testSiteId=1;
        String name = "Default Transient";
        int productId = 99;
        boolean active = true;
        String idNumber = "1";
        int levelId = 1;
        String rootName = "Default Root";
        boolean rootActive = true;
        String rootIdNumber = "2";
        int rootLevelId = 2;
        String tsName = "Default Test Site";
        boolean tsActive = true;
        String tsIdNumber = "456";
        int tsLevelId = 2;
        int tsParentId = 1;
        
        TestSiteController tsc=new TestSiteController(connection,productId);
        // Seeding runs only when no transient site exists, so a second run reuses the rows already
        // there and the fixed ids must still match them.
        if (tsc.getTransient()==null) {
        	// we need to create the transient site
        	tsc.addLevel("Level1", connection);
        	tsc.addLevel("Level2",connection);
        	tsc.addLevel("Level3",connection);
        	// Level ids 1 and 2 are expected to resolve to "Level1" and "Level2", the first two
        	// levels added above.
        	tsc.addTransientTestSite(name, active, idNumber, levelId,connection);
        	tsc.addRootTestSite(rootName,rootActive,rootIdNumber,rootLevelId,connection);
        	// Parent id 1 places this site under the transient site, which is why node 3 is
        	// neither root nor transient.
        	tsc.addTestSite(tsName,tsActive,tsIdNumber,tsParentId,tsLevelId,connection);
        }
        TestSiteNode tsn=tsc.getNode(testSiteId);
        // test the transient site node
        assertEquals(tsn.getName(),name);
        assertEquals(tsn.getLevelId(),levelId);
        assertEquals(tsn.getLevelName(),"Level1");
        assertEquals(tsn.getTestSiteId(),testSiteId);
        // test transient flags
        assertEquals(tsn.isTransient(),true);
        assertEquals(tsn.isRoot(),false);
        // test the root site node
        TestSiteNode tsn2=tsc.getNode(2);
        assertEquals(tsn2.getName(),rootName);
        assertEquals(tsn2.getLevelId(),rootLevelId);
        assertEquals(tsn2.getLevelName(),"Level2");
        assertEquals(tsn2.getTestSiteId(),2);
        // test transient flags
        assertEquals(tsn2.isTransient(),false);
        assertEquals(tsn2.isRoot(),true);
        // test a site somewhere in the middle
        TestSiteNode tsn3=tsc.getNode(3);
        assertEquals(tsn3.getName(),tsName);
        assertEquals(tsn3.getLevelId(),tsLevelId);
        assertEquals(tsn3.getLevelName(),"Level2");
        // Reads the id through the wrapped test site rather than getTestSiteId, so both paths to
        // the id are exercised.
        assertEquals(tsn3.getTestSite().getId(),3);
        // test transient flags
        assertEquals(tsn3.isTransient(),false);
        assertEquals(tsn3.isRoot(),false);
    }
 
    /* test constructor */
    public void testNewNode() throws Exception{
    	int testSiteId=4;
    	int parentId=1;
    	int levelId=2;
    	int productId=99;
    	Set children=new HashSet();
    	TestSiteController tsc=new TestSiteController(connection,productId);
    	// Built directly, not loaded, yet getParent must still resolve parent id 1 to a node
    	// through the controller passed in.
    	TestSiteNode tsn=new TestSiteNode(testSiteId,parentId,levelId,children,tsc);
    	assertEquals(tsn.getTestSiteId(),testSiteId);
    	assertEquals(tsn.getParent().getTestSiteId(),parentId);
    	assertEquals(tsn.getLevelId(),levelId);
    	assertEquals(tsn.getChildren(),children);
    }
    
    /* 
     * test method for 'com.melvivik.assists.framework.database.TestSiteNode.addChild(String, boolean, String, int, Connection)' 
     * adds a new test site as a child of node 1
     */
    public void testAddChild() throws Exception {
    	int testSiteId=1;
    	String name="Child";
        int productId = 99;
        boolean active = true;
        String idNumber = "45";
        int levelId=2;
        TestSiteController tsc=new TestSiteController(connection,productId);
        TestSiteNode tsn=tsc.getNode(testSiteId);
        // addChild returns the new site's id, which is then used to look the child up through the
        // same controller.
        int childId=tsn.addChild(name,active,idNumber,levelId,connection);
        // Saves the parent's test site after adding the child, before the child is read back.
        tsn.getTestSite().save(connection);
        TestSiteNode tsn2=tsc.getNode(childId);
        assertEquals(tsn2.getName(),name);
        assertEquals(tsn2.getTestSite().getProductId(),productId);
        assertEquals(tsn2.getTestSite().isActive(),active);
        assertEquals(tsn2.getTestSite().getIdNumber(),idNumber);
        assertEquals(tsn2.getLevelId(),levelId);
    }
    
    /*
     * test method for 'com.melvivik.assists.framework.database.TestSiteNode.removeChild(int)'
     * removes a child from node 1
     */
    public void testRemoveChild() throws Exception {
    	String name="Removable Site";
        int productId = 99;
        boolean active = true;
        String idNumber = "94";
        int parentId=1;
        int levelId=2;
        int testSiteId=1;
        TestSiteController tsc=new TestSiteController(connection,productId);
        // The site is added under node 1 through one controller, and a second controller then
        // loads node 1 so its child set includes the new site.
        int childId=tsc.addTestSite(name,active,idNumber,parentId,levelId,connection);
        TestSiteController tsc2=new TestSiteController(connection,productId);
        TestSiteNode tsn=tsc2.getNode(testSiteId);
        int childCount=tsn.getChildren().size();
        tsn.removeChild(childId);
        // Only the child set of the in-memory node is checked: it must shrink by exactly one.
        assertEquals(tsn.getChildren().size(),childCount-1);
    }

   /*
    * test method for 'com.melvivik.assists.framework.database.TestSiteNode.addChild(int)'
    * adds an existing test site as a child of node 1
    */    
    public void testAddChild2() throws Exception {
    	String name="New Test Site";
        int productId = 99;
        boolean active = true;
        String idNumber = "93";
        int parentId=1;
        int levelId=2;
        int testSiteId=1;
        TestSiteController tsc2=new TestSiteController(connection,productId);
        // The new site already has node 1 as its parent, so addChild(childId) below attaches a
        // site that is already linked there.
        int childId=tsc2.addTestSite(name,active,idNumber,parentId,levelId,connection);
        tsc2.getTestSite(childId).save(connection);
        TestSiteController tsc3=new TestSiteController(connection,productId);
        TestSiteNode tsn3=tsc3.getNode(testSiteId);
        tsn3.addChild(childId);
        // The test passes if the controller can return a node for the new id with the stored name.
        TestSiteNode tsn4=tsc3.getNode(childId);
        assertEquals(tsn4.getName(),name);
    }    
    
}
