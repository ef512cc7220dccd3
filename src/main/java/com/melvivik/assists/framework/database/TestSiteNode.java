package com.melvivik.assists.framework.database;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Used to create a data structure, an n-ary tree, that
 * is used to store hierarchical relationships between TestSites, 
 * and the TestSites that belong to a product. A TestSiteNode is a node in an
 * n-ary tree, and has a parent (except for the root), and children. It also has
 * the id of what level it is associated with. Because it automatically gets the
 * up to date name of the TestSite associated with it, it can also be used easily
 * to store information about the hierarchical relationship between TestSites.
 * <p/>
 * Note: Objects of this class should generally only be manipulated through methods
 * on TestSiteController.
 */
public class TestSiteNode {

    //Data members
    private int testSiteId = -1;
    /**
     * Root and transient have parentId equal to their own testSiteId; -1 means no parent.
     */
    private int parentId = -1;
    private int levelId = -1;
    /**
     * Integer testSiteIds, resolved to nodes through the controller on each getChildren call. Must
     * not be null for getChildren or addChild.
     */
    private Set children = null;
    /**
     * Nodes have no lock of their own; the controller is used as the monitor.
     */
    private final TestSiteController controller; //protected by synchronization around whatever is returned

    /**
     * @param testSiteId this node's testSiteId
     * @param parentId   this node's parent's testSiteId.
     * @param levelId    the level corresponding to this node
     * @param children   a set of Integers representing testSiteIds. Used by this
     *                   node to create sub-nodes.
     */
    public TestSiteNode(int testSiteId, int parentId, int levelId,
                        Set children, TestSiteController controller) {
        if (controller == null)
            throw new NullPointerException("Controller cannot be null.");
        this.testSiteId = testSiteId;
        this.parentId = parentId;
        this.levelId = levelId;
        // The set is kept, not copied, so the caller's set changes with addChild and removeChild.
        this.children = children;
        this.controller = controller;
    }


    /**
     * @return the name of the TestSite that this node represents
     */
    public String getName() {
        synchronized (controller) {
            return controller.getTestSite(
                this.testSiteId).getName();
        }
    }


    /**
     * @return the id of the TestSite that this node represents
     */
    public int getTestSiteId() {
        return testSiteId;
    }

    public int getLevelId() {
        return levelId;
    }

    public String getLevelName() {
        synchronized (controller) {
            return controller.getLevel(levelId).getName();
        }
    }


    /**
     * @return the parent of this node, or null if none exists.
     */
    public TestSiteNode getParent() {
        // Self-parented nodes and unset parents report no parent.
        if (parentId == -1 || parentId == testSiteId) {
            return null;
        }

        synchronized (controller) {
            return controller.getNode(parentId);
        }
    }


    /**
     * Utility function that calls getChildren(false).
     *
     * @return a set of the children of this node
     */
    public Set getChildren() {
        return getChildren(false);
    }


    /**
     * @param activeOnly if true, will only return active children. If false,
     *                   will return both active and inactive children.
     * @return a set of the children of this node
     */
    public Set getChildren(boolean activeOnly) {
        Set returnSet = new HashSet();

        // nodes lack thread safety ops, use controller for synchronization
        synchronized (controller) {
            for (Iterator it = children.iterator(); it.hasNext();) {
                int childId = ((Integer) it.next()).intValue();
                // Ids the controller returns no node for are skipped, so the result can be smaller
                // than children.
                TestSiteNode node = controller.getNode(childId, activeOnly);
                if (node != null) {
                    returnSet.add(node);
                }
            }
        }

        return returnSet;
    }


    /**
     * @return the TestSite this node represents.
     */
    public TestSite getTestSite() {
        synchronized (controller) {
            return controller.getTestSite(testSiteId);
        }
    }


    /**
     * Using the id of the node that this belongs to as the parent id.
     *
     * @param name      the name of the new TestSite
     * @param active    whether the new TestSite is active
     * @param idNumber  the TestSite's idNumber
     * @param levelId   the new TestSite's levelId
     * @param connection a database connection
     * @return the id of the new TestSite
     * @throws ParameterException
     */
    public int addChild(String name, boolean active, String idNumber, int levelId, Connection connection)
        throws ParameterException, SQLException {

        // Note that synchronizing and then interacting
        // with controller in the same transaction does
        //  not deadlock because the methods on controller are already synchronized.

        int childId = -1;

        // This node's testSiteId is passed as the new site's parent id.
        synchronized (controller) {
            childId = controller.addTestSite(name, active, idNumber, testSiteId, levelId, connection);

            // If addTestSite throws, the id is never added here.
            children.add(new Integer(childId));
        }

        return childId;
    }


    // Some package methods for use by the TestSiteController:


    protected void setParentId(int parentId) {
        this.parentId = parentId;
    }


    protected void removeChild(int childId) {
        // Removing an id that is not present does nothing.
        synchronized (controller) {
            children.remove(new Integer(childId));
        }
    }


    protected void addChild(int childId) {
        // note that there is an obvious thread-safety flaw here, but 
        //  we don't care about atomicity for tree ops when reading
        //  tree level-ops (such as getParent) are atomic.
        synchronized (controller) {
            // Rejects ids the controller has no node for, so children holds only known sites.
            if (controller.getNode(childId) == null) {
                throw new IllegalArgumentException(
                    "TestSiteNode.addChild: Can't find child site.");
            }
            children.add(new Integer(childId));
        }
    }


    public boolean isRoot() {
        // Root and transient are both self-parented; only the bottom level tells them apart.
        // Example: id 2, level 2, parent 2 is a root.
        return testSiteId == parentId && !isTransient();
    }


    public boolean isTransient() {
        // Example: id 1, parent 1, at the bottom level (id 1) is the transient. Reads the
        // controller without taking its lock.
        return testSiteId == parentId && levelId == controller.getBottomLevel().getId();
    }


    public TestSiteController getController() {
        return this.controller;
    }
}//end TestSiteNode
