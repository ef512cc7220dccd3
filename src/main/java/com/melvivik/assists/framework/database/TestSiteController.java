package com.melvivik.assists.framework.database;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * The TestSiteController object provides access to the Test Site hierarchy.
 * 
 */
public class TestSiteController
{
	/** The product id for this Test Site Controller */
	private int productId = -1;

	/**
	 * A HashMap of the hierarchy. <br>
	 * Key - the TestSite id <br>
	 * Value - the hierarchy object
	 */
	private HashMap nodes = null;

	/**
	 * A HashMap of the TestSites. <br>
	 * Key - the TestSite id <br>
	 * Value - the TestSite object
	 */
	private HashMap testSites = null;

	/**
	 * A HashMap of the Levels. <br>
	 * Key - the Level id <br>
	 * Value - the Level object
	 */
	private HashMap levels = null;

	/**
	 * A sorted ArrayList of level ids by rank.
	 */
	private ArrayList levelIds = null;

	/**
	 * Only one node of each kind is held. If several nodes report isRoot or isTransient, the last
	 * one visited in HashMap order is kept.
	 */
	private TestSiteNode ROOT = null;
	private TestSiteNode TRANSIENT = null;

	/** Find fitlering options */
	public static final int FIND_BY_NAME = 0;
	public static final int FIND_BY_ID_NUMBER = 1;
	public static final int FIND_BY_BOTH = 2;

	/**
	 * This will load the levels, the hierarchy and the test sites of the given
	 * product.
	 * 
	 * @param connection
	 *            an sql connection
	 * @param productId
	 *            the product id, must be greater than 0
	 * @throws SQLException
	 *             for any db connection errors
	 * @throws ParameterException
	 *             for a null connection
	 */
	public TestSiteController(Connection connection, int productId) throws SQLException, ParameterException
	{
		if (connection == null)
			throw new ParameterException("TestSiteController.<init>: Connection can't be null.");

		// productId must be positive. It is stamped on every test site created through this
		// controller, and findSite filters on it.
		if (productId <= 0)
			throw new IllegalArgumentException("You must specify a specific product ID");

		this.productId = productId;

		// Load the levels
		Level[] levels = Level.getLevels(connection);
		setLevels(levels);

		// Load the hierarchy
		HashMap hierarchy = new HashMap();
		// Keyed by test site id, so a repeated id keeps the last row read.
		HierarchyInfo[] hierarchyArray = HierarchyInfo.getHierarchy(connection);
		for (int i = 0; i < hierarchyArray.length; i++)
			hierarchy.put(new Integer(hierarchyArray[i].getId()), hierarchyArray[i]);
		hierarchyArray = null;

		// Load the Test Sites
		testSites = new HashMap();
		TestSite[] testSitesArray = TestSite.getTestSites(connection, productId, false);
		for (int i = 0; i < testSitesArray.length; i++)
			testSites.put(new Integer(testSitesArray[i].getId()), testSitesArray[i]);
		testSitesArray = null;

		// Align the levels with the teste sites
		setHierarchy(hierarchy, connection);
	}

	// ****************************************************************************************
	// A G G R E G A T I O N
	// ****************************************************************************************
	/**
	 * This will set up a hierarchy for the test site controller.
	 * 
	 * @param hierarchy
	 *            the list of hierarchies
	 * @param conection
	 *            an sql connection
	 */
	private void setHierarchy(HashMap hierarchy, Connection conection)
	{
		nodes = new HashMap();
		// ---------------------------------------------------------------
		// Add TestSiteNodes and connect them
		Iterator it = hierarchy.keySet().iterator();
		while (it.hasNext())
		{
			// Add TestSiteNode for this TestSite
			// to make things easier
			Integer id = (Integer) it.next();

			HierarchyInfo hierarchyInfo = (HierarchyInfo) hierarchy.get(id);
			TestSite testSite = (TestSite) testSites.get(id);
			// HIERARCHY rows are not filtered by product, so rows whose id is not among this
			// product's test sites are dropped here. This is why testSites must be loaded before
			// setHierarchy runs.
			if (testSite == null)
			{
				// Skip hierarchy entries without a test site of this product
				continue;
			}

			addTestSiteInfo(id.intValue(), hierarchyInfo.getParentId(), hierarchyInfo.getLevelId());
		}
		// Connect the nodes
		updateHierarchy();
	}

	/**
	 * This will load the levels and align them. Be sure Levels are sorted.
	 * 
	 * @param levels
	 */
	private void setLevels(Level[] levels)
	{
		this.levels = new HashMap();
		levelIds = new ArrayList();
		for (int i = 0; i < levels.length; i++)
			this.levels.put(new Integer(levels[i].getId()), levels[i]);

		Integer[] ids = new Integer[0];
		// toArray with an empty typed array returns a new Integer[] sized to the key set, so the
		// cast holds.
		ids = (Integer[]) this.levels.keySet().toArray(ids);

		// Sorted ascending by rank, so index 0 holds the lowest rank and the last index the
		// highest. For ids 10, 11, 12 with ranks 3, 1, 2, the list becomes 11, 12, 10.
		// getTopLevel, getBottomLevel and the next/previous lookups all depend on this order.
		Arrays.sort(ids, new Comparator()
		{
			public int compare(Object o1, Object o2)
			{
				Level l1 = (Level) TestSiteController.this.levels.get(o1);
				Level l2 = (Level) TestSiteController.this.levels.get(o2);
				return new Integer(l1.getRank()).compareTo(new Integer(l2.getRank()));
			}
		});

		levelIds.addAll(Arrays.asList(ids));
	}

	/**
	 * Adds only test sites and populates set for each node
	 * TODO this needs to be cleaned up to use info in hierarchy obj
	 */
	private void updateHierarchy()
	{
		// This second pass is needed because the load loop visits hierarchy entries in HashMap
		// order, so a child can be added before its parent. When that happens, addTestSiteInfo
		// finds no parent and skips the link. Once every node exists, this pass links each node
		// that is neither root nor transient to its parent.
		Iterator it = nodes.keySet().iterator();
		while (it.hasNext())
		{
			Integer testSiteId = (Integer) it.next();
			TestSiteNode node = (TestSiteNode) nodes.get(testSiteId);

			// If ROOT, make note
			if (node.isRoot())
			{
				ROOT = node;
				continue;
			}

			// If TRANSIENT, make note
			else if (node.isTransient())
			{
				TRANSIENT = node;
				continue;
			}

			// Otherwise add the child node to the parent Hash
			TestSiteNode parentNode = node.getParent();
			parentNode.addChild(testSiteId.intValue());
		}
	}

	/**
	 * Build up a single TestSiteNode and associate it.
	 * 
	 * @param testSiteId
	 *            this TestSite
	 * @param parentId
	 *            parent test site id
	 * @param levelId
	 *            level Id
	 */
	private void addTestSiteInfo(int testSiteId, int parentId, int levelId)
	{
		// Get a TestSiteNode object
		TestSiteNode testSiteNode = new TestSiteNode(testSiteId, parentId, levelId, new HashSet(), this);
		nodes.put(new Integer(testSiteId), testSiteNode);
		// Set the ROOT or vice versa.
		if (testSiteNode.isRoot())
			ROOT = testSiteNode;
		else if (testSiteNode.isTransient())
			TRANSIENT = testSiteNode;
		else
		{
			// Okie-Dokie, if we insert a key then we need to
			// add it to the parent's kiddies.
			TestSiteNode parentNode = (TestSiteNode) nodes.get(new Integer(parentId));
			// When the parent is not in nodes yet, the link is skipped here. During the load,
			// updateHierarchy makes it later. After the load, a site added under a parent id that
			// nodes does not hold is stored with no link.
			if (parentNode != null)
				parentNode.addChild(testSiteId);
		}
	}

	// ****************************************************************************************
	// S T A T I C M E T H O D S
	// ****************************************************************************************
	/**
	 * This will return true if the database has a hierarchy to load.
	 * 
	 * @param connection
	 *            an sql connection
	 * @return true if a hierarchy exists and is good
	 * @throws SQLException
	 *             for any db connection errors
	 */
	public static boolean containsHierarchy(Connection connection) throws SQLException
	{
		// Only the level count is checked: at least two levels must exist, whatever the HIERARCHY
		// table holds.
		int minLevels = 2;

		// Get the levels
		Level[] levels = Level.getLevels(connection);

		if (levels.length < minLevels)
			return false;

		// If we made it here, things look good.
		return true;
	}

	// ****************************************************************************************
	// A C C E S S O R M E T H O D S
	// ****************************************************************************************

	// ******************
	// Group Methods
	// ******************
	/**
	 * This will return the TestSiteNode associated with the given test site id.
	 * This
	 * will return "inactive" nodes.
	 * 
	 * @param testSiteId
	 *            the test site id
	 * @return the test site node associated with the id
	 */
	public TestSiteNode getNode(int testSiteId)
	{
		return getNode(testSiteId, false);
	}

	/**
	 * This will return the TestSiteNode associated with the given test site id
	 * and based on the active flag.
	 * 
	 * @param testSiteId
	 *            the test site id
	 * @param activeOnly
	 *            only active test sites if true
	 * @return the test site node associated with the id or null if none found
	 */
	public TestSiteNode getNode(int testSiteId, boolean activeOnly)
	{
		// The test site is checked first, so a node whose id has no cached test site is never
		// returned. The active filter also applies before the node lookup.
		TestSite testSite = (TestSite) testSites.get(new Integer(testSiteId));
		if (testSite == null)
			return null;

		// Only return if "active", if we care about that
		if (activeOnly && (!testSite.isActive()))
			return null;

		return (TestSiteNode) nodes.get(new Integer(testSiteId));
	}

	/**
	 * This will return all the TestSiteNodes associated with a single level.
	 * This
	 * will return all the nodes.
	 * 
	 * @param levelId
	 *            the level id
	 * @return a list of TestSiteNode objects
	 */
	public List getNodesByLevel(int levelId)
	{
		return getNodesByLevel(levelId, false);
	}

	/**
	 * This will return all the TestSiteNodes that match the filter.
	 * 
	 * @param levelId
	 *            the level id
	 * @param activeOnly
	 *            filter on the active flag
	 * @return the list of nodes
	 */
	public List getNodesByLevel(int levelId, boolean activeOnly)
	{
		ArrayList nodes = new ArrayList();
		// An unknown level id returns an empty list without scanning. The local list shadows the
		// nodes field, hence this.nodes below.
		if (levelIds.contains(new Integer(levelId)))
		{
			Iterator it = this.nodes.keySet().iterator();
			while (it.hasNext())
			{
				TestSiteNode node = getNode(((Integer) it.next()).intValue(), activeOnly);
				if ((node != null) && (node.getLevelId() == levelId))
					nodes.add(node);
			}
		}
		return nodes;
	}

	/**
	 * This will return the root TestSiteNode for this heirarchy.
	 * 
	 * @return the TestSiteNode that is the root of this tree
	 */
	public TestSiteNode getRoot()
	{
		return ROOT;
	}

	/**
	 * This will return the transient TestSiteNode for this heirarchy.
	 * 
	 * @return the transient TestSiteNode of this tree
	 */
	public TestSiteNode getTransient()
	{
		return TRANSIENT;
	}

	// ******************
	// TestSites Methods
	// ******************
	/**
	 * The the TestSite associated with this TestSite id.
	 * Use this method
	 * to access both active and inactive nodes.
	 * 
	 * @param testSiteId
	 *            the test site id
	 * @return a TestSite object
	 */
	public TestSite getTestSite(int testSiteId)
	{
		return getTestSite(testSiteId, false);
	}

	/**
	 * The the TestSite associated with this TestSite id.
	 * Use this method
	 * to access only active nodes.
	 * 
	 * @param testSiteId
	 *            the test site id
	 * @param activeOnly
	 *            return the test site if it is active
	 * @return a TestSite object
	 */
	public TestSite getTestSite(int testSiteId, boolean activeOnly)
	{
		TestSite testSite = (TestSite) testSites.get(new Integer(testSiteId));
		if (testSite == null)
			return null;

		// Only return if "active", if we care about that
		if (activeOnly && (!testSite.isActive()))
			return null;

		return testSite;
	}

	/**
	 * This will return an array of level objects sorted in level rank order.
	 * 
	 * @return an array of level objects
	 */
	public Level[] getLevels()
	{
		// Filled in levelIds order, so the array runs from lowest to highest rank.
		Level[] levels = new Level[this.levels.size()];
		Iterator it = levelIds.iterator();
		int i = 0;
		while (it.hasNext())
			levels[i++] = (Level) this.levels.get(it.next());

		return levels;
	}

	/**
	 * This will return the level with the highest rank.
	 * 
	 * @return the level object or null if there are no levels
	 */
	public Level getTopLevel()
	{
		// levelIds is in ascending rank order, so the last entry has the highest rank.
		if (levelIds.size() > 0)
			return (Level) levels.get(levelIds.get(levelIds.size() - 1));
		else
			return null;
	}

	/**
	 * This will return the level with the lowest rank.
	 * 
	 * @return the level object or null if there are no levels
	 */
	public Level getBottomLevel()
	{
		// The first entry of levelIds has the lowest rank.
		if (levelIds.size() > 0)
			return (Level) levels.get(levelIds.get(0));
		else
			return null;
	}

	/**
	 * This will return the level that is lower that the given level object.
	 * 
	 * @param level
	 *            the level whose parents are given
	 * @return a Level object, just lower or null if you can't go lower
	 * @throws ParameterException
	 *             for invalid level objects
	 */
	public Level getNextLevel(Level level) throws ParameterException
	{
		if (level == null)
			throw new ParameterException("TestSiteController.getNextLevel: Level cannot be null");

		if (levelIds.size() > 0)
		{
			if (!levelIds.contains(new Integer(level.getId())))
				throw new ParameterException("TestSiteController.getNextLevel: Level " + level.getName() + "not found in hierarchy");

			// One index down is one rank lower. For the bottom level the index becomes -1 and null
			// is returned.
			int index = levelIds.indexOf(new Integer(level.getId())) - 1;
			if (index >= 0)
				return (Level) levels.get(levelIds.get(index));
			else
				return null;
		}
		return null;
	}

	/**
	 * This will return the level above that the given level object.
	 * 
	 * @param level
	 *            the level whose parents are given
	 * @return a Level object, just higher or null if you can't go higher
	 * @throws NullPointerException
	 *             for a null level
	 * @throws IllegalArgumentException
	 *             for a level not in the hierarchy
	 */
	public Level getPreviousLevel(Level level)
	{
		if (level == null)
			throw new NullPointerException("TestSiteController.getNextLevel: Level cannot be null");

		if (levelIds.size() > 0)
		{
			if (!levelIds.contains(new Integer(level.getId())))
				throw new IllegalArgumentException("TestSiteController.getNextLevel: Level " + level.getName() + "not found in hierarchy");

			// One index up is one rank higher. Past the top level the index equals the size and
			// null is returned.
			int index = levelIds.indexOf(new Integer(level.getId())) + 1;
			if (index < levelIds.size())
				return (Level) levels.get(levelIds.get(index));
			else
				return null;
		}
		return null;
	}

	/**
	 * This will return the level that corresponds to this level Id.
	 * 
	 * @param levelId
	 *            the level id
	 * @return the level object
	 */
	public Level getLevel(int levelId)
	{
		return (Level) levels.get(new Integer(levelId));
	}

	public Level getLevel(String name)
	{
		Level level = null;

		// Returns the first level with exactly this name in HashMap order, or null when none
		// matches, including for a null name.
		Iterator it = levels.keySet().iterator();
		while (it.hasNext())
		{
			Level tempLevel = (Level) levels.get(it.next());
			if (tempLevel.getName().equals(name))
			{
				level = tempLevel;
				break;
			}
		}

		return level;
	}

	// ****************************************************************************************
	// M O D I F I E R M E T H O D S
	// ****************************************************************************************

	// ******************
	// TestSite Methods
	// ******************
	/**
	 * This will add another test site to the hierarchy
	 * 
	 * @param name
	 *            the test site name
	 * @param active
	 *            the test site active status
	 * @param idNumber
	 *            an idNumber
	 * @param parentId
	 *            the parent Id
	 * @param levelId
	 *            the level id
	 * @param connection
	 *            an sql connection
	 * @return the id of the newly added test site
	 * @throws SQLException
	 *             for any db errors
	 */
	public int addTestSite(String name, boolean active, String idNumber, int parentId, int levelId, Connection connection) throws SQLException
	{
		TestSite testSite;
		try
		{
			// The site is created with id -1 and its id is read only after save; every later step
			// keys on that id. ParameterException is rethrown unchecked, so the method declares
			// only SQLException.
			testSite = new TestSite(-1, name, productId, active, idNumber);
		} catch (ParameterException ex)
		{
			throw new IllegalArgumentException(ex.getMessage());
		}
		// The test site is saved and cached before its hierarchy row. If the hierarchy save fails,
		// the site stays saved and in testSites with no node.
		testSite.save(connection);

		// add the test site to the collection
		testSites.put(new Integer(testSite.getId()), testSite);

		HierarchyInfo hierarchyInfo = new HierarchyInfo(testSite.getId(), parentId, levelId);
		hierarchyInfo.save(connection);

		// Add the nodes
		addTestSiteInfo(testSite.getId(), hierarchyInfo.getParentId(), hierarchyInfo.getLevelId());

		return testSite.getId();
	}

	/**
	 * This will add the root test site to the hierarchy
	 * 
	 * @param name
	 *            the test site name
	 * @param active
	 *            the test site active status
	 * @param idNumber
	 *            an idNumber
	 * @param levelId
	 *            the level id
	 * @param connection
	 *            an sql connection
	 * @return the id of the newly added test site
	 * @throws SQLException
	 *             for any db errors
	 */
	public int addRootTestSite(String name, boolean active, String idNumber, int levelId, Connection connection) throws SQLException
	{
		// Only one root is allowed. replaceRootTestSite clears ROOT before calling this so it gets
		// past the check.
		if (ROOT != null)
			throw new IllegalArgumentException("TestSiteController.addRootTestSite: ROOT already defined");

		TestSite testSite;
		try
		{
			testSite = new TestSite(-1, name, productId, active, idNumber);
		} catch (ParameterException ex)
		{
			throw new IllegalArgumentException(ex.getMessage());
		}
		testSite.save(connection);

		// add the test site to the collection
		testSites.put(new Integer(testSite.getId()), testSite);

		// A root row stores the site's own id as its parent.
		HierarchyInfo hierarchyInfo = new HierarchyInfo(testSite.getId(), testSite.getId(), levelId);
		hierarchyInfo.save(connection);

		// Add the nodes
		addTestSiteInfo(testSite.getId(), hierarchyInfo.getParentId(), hierarchyInfo.getLevelId());

		return testSite.getId();

	}

	/**
	 * This will replace the existing root test site with this new one by
	 * parenting the old root test site to the new one.
	 * 
	 * @param name
	 *            the test site name
	 * @param active
	 *            the test site active status
	 * @param idNumber
	 *            an idNumber
	 * @param levelId
	 *            the level id, new root level
	 * @param connection
	 *            an sql connection
	 * @return the id of the newly added test site
	 * @throws SQLException
	 *             for any db errors
	 */
	public int replaceRootTestSite(String name, boolean active, String idNumber, int levelId, Connection connection) throws SQLException
	{
		// remember your old root
		TestSiteNode oldRoot = getRoot();

		// allow a new root to be put into place.
		ROOT = null;
		// ROOT was cleared just above so that the guard in addRootTestSite passes. If the add
		// throws, ROOT stays null and getRoot no longer reports the old root. A root must exist
		// before this call, since oldRoot is used below without a check.
		int id = addRootTestSite(name, active, idNumber, levelId, connection);

		// parent now needs a parent
		HierarchyInfo hierarchyInfo = HierarchyInfo.getHierarchyInfo(connection, oldRoot.getTestSiteId());
		// The old root's row is updated only after the new root is committed. In memory, getRoot()
		// now returns the node added by addRootTestSite, which then takes the old root as its
		// child.
		hierarchyInfo.setParentId(id);
		hierarchyInfo.save(connection);

		// add kid to parent
		getRoot().addChild(oldRoot.getTestSiteId());

		// reparent the test site
		oldRoot.setParentId(id);

		return id;
	}

	/**
	 * This will remove the existing root test site. If the root has a single
	 * child, that child becomes the new root.
	 * 
	 * @param connection
	 *            an sql connection
	 * @throws SQLException
	 *             for any db errors
	 */
	public void removeRootTestSite(Connection connection) throws SQLException
	{
		TestSiteNode oldRoot = getRoot();

		// allow a new root to be put into place.
		Set children = oldRoot.getChildren();

		// A root with two or more children is refused. With no children, the root is removed and
		// ROOT stays null.
		if (children.size() > 1)
			throw new IllegalArgumentException("Cannot remove root with multiple children.");

		ROOT = null;
		if (!children.isEmpty())
		{
			// the only child becomes the new root
			TestSiteNode child = (TestSiteNode) children.iterator().next();
			oldRoot.removeChild(child.getTestSiteId());
			// The promoted child gets its own id as parent, the same shape addRootTestSite writes
			// for a root row.
			child.setParentId(child.getTestSiteId());
			ROOT = child;

			HierarchyInfo hierarchyInfo = HierarchyInfo.getHierarchyInfo(connection, child.getTestSiteId());
			hierarchyInfo.setParentId(child.getTestSiteId());
			hierarchyInfo.save(connection);
		}
		// Update database
		HierarchyInfo hierarchyInfo = HierarchyInfo.getHierarchyInfo(connection, oldRoot.getTestSiteId());
		hierarchyInfo.delete(connection);

		// Read before the caches are cleared, since getTestSite looks in testSites.
		TestSite site = getTestSite(oldRoot.getTestSiteId());

		// Remove local associations
		nodes.remove(new Integer(oldRoot.getTestSiteId()));
		// The hierarchy row has already been deleted, so the test site row goes last.
		testSites.remove(new Integer(site.getId()));
		site.delete(connection);

		return;
	}

	/**
	 * This will add a new TRANSIENT node.
	 * 
	 * @param name
	 *            the test site name
	 * @param active
	 *            the test site active status
	 * @param idNumber
	 *            the id number
	 * @param levelId
	 *            the level id, transient level
	 * @param connection
	 *            an sql connection
	 * @return the id of the newly added test site
	 * @throws SQLException
	 *             for any db errors
	 * @throws ParameterException
	 *             for invalid parameter
	 */
	public int addTransientTestSite(String name, boolean active, String idNumber, int levelId, Connection connection) throws ParameterException, SQLException
	{
		// Only one transient node is allowed per controller.
		if (TRANSIENT != null)
			throw new ParameterException("TestSiteController.addTransientTestSite: TRANSIENT already defined");

		TestSite testSite = new TestSite(-1, name, productId, active, idNumber);
		testSite.save(connection);

		// add the test site to the collection
		testSites.put(new Integer(testSite.getId()), testSite);

		// Like the root, the transient row stores its own id as parent. Unlike addRootTestSite, a
		// ParameterException from the TestSite constructor propagates unchanged.
		HierarchyInfo hierarchyInfo = new HierarchyInfo(testSite.getId(), testSite.getId(), levelId);
		hierarchyInfo.save(connection);

		// Add the nodes
		addTestSiteInfo(testSite.getId(), hierarchyInfo.getParentId(), hierarchyInfo.getLevelId());

		return testSite.getId();
	}

	/**
	 * This will move a branch to a new parent.
	 * 
	 * @param connection
	 *            an sql connection
	 * @param node
	 *            the branch with the given parent
	 * @param newParentId
	 *            the new parent id
	 * @throws SQLException
	 *             for any db errors
	 */
	public void moveTestSite(Connection connection, TestSiteNode node, int newParentId) throws SQLException
	{
		// TODO update who makes changes to the db.
		if (node.isRoot() || node.isTransient())
			throw new IllegalArgumentException("TestSiteController.moveTestSite: Can't move a root node.");

		TestSiteNode oldParent = node.getParent();
		TestSiteNode newParent = (TestSiteNode) nodes.get(new Integer(newParentId));

		if (newParent == null)
			throw new IllegalArgumentException("Can't find Test Site id: " + newParentId);

		// Make changes on db
		HierarchyInfo hierarchyInfo = HierarchyInfo.getHierarchyInfo(connection, node.getTestSiteId());
		hierarchyInfo.setParentId(newParent.getTestSiteId());
		hierarchyInfo.save(connection);

		// Make hierarchy changes
		oldParent.removeChild(node.getTestSiteId());
		newParent.addChild(node.getTestSiteId());
		node.setParentId(newParent.getTestSiteId());
	}

	/**
	 * This will remove a branch from the hiearchy.
	 * 
	 * @param node
	 *            the node to be deleted
	 * @param connection
	 *            an sql connection
	 * @throws SQLException
	 *             for any db errors
	 */
	public void deleteTestSite(TestSiteNode node, Connection connection) throws SQLException
	{
		// Can't delete the root or trash site. You should be moving things
		// into the trash site before deleteing.
		if (node.isRoot() || node.isTransient())
			throw new IllegalArgumentException("Can't delete a root node.");

		// Only leaves can be deleted; children have to be moved or deleted first.
		if (!node.getChildren().isEmpty())
			throw new IllegalArgumentException("All children must be removed before deleting.");

		// Remove parent associations
		TestSiteNode parent = (TestSiteNode) nodes.get(new Integer(node.getParent().getTestSiteId()));
		parent.removeChild(node.getTestSiteId());

		// Make changes on db
		HierarchyInfo hierarchyInfo = HierarchyInfo.getHierarchyInfo(connection, node.getTestSiteId());
		hierarchyInfo.delete(connection);

		// Fetched before removal from testSites, which getTestSite reads.
		TestSite site = getTestSite(node.getTestSiteId());

		// Remove local associations
		nodes.remove(new Integer(node.getTestSiteId()));
		testSites.remove(new Integer(site.getId()));
		site.delete(connection);

	}

	// ******************
	// Level Methods
	// ******************
	/**
	 * This will add a new Level to the level collection with with the next
	 * highest ranks.
	 * 
	 * @param name
	 *            the new level name
	 * @param connection
	 *            an sql connection
	 * @return the id associated with the new level
	 * @throws SQLException
	 *             for any db errors
	 */
	public int addLevel(String name, Connection connection) throws SQLException
	{
		int rank = 1;
		if (levelIds.size() > 0)
		{
			Level topLevel = (Level) levels.get(levelIds.get(levelIds.size() - 1));

			// For a top rank of 4 the new level gets 5. With no levels, the first level gets rank
			// 1.
			rank = topLevel.getRank() + 1;
		}

		return addLevel(name, rank, connection);
	}

	/**
	 * This will add a new Level to the level collection with the given rank.
	 * 
	 * @param name
	 *            the new level name
	 * @param rank
	 *            the new level rank
	 * @param connection
	 *            an sql connection
	 * @return the id associated with the new level
	 * @throws SQLException
	 *             for any db errors
	 */
	public int addLevel(String name, int rank, Connection connection) throws SQLException
	{
		// Make sure rank isn't already used.
		Iterator it = levels.values().iterator();
		while (it.hasNext())
		{
			Level level = (Level) it.next();
			if (level.getRank() == rank)
				throw new IllegalArgumentException("Rank, " + rank + ", already used by level " + level.getName());
		}

		// Save the level
		Level newLevel = new Level(-1, name, rank);
		newLevel.save(connection);

		// Put the level in local mems
		levels.put(new Integer(newLevel.getId()), newLevel);
		levelIds.add(new Integer(newLevel.getId()));
		// Re-sorting after the append keeps levelIds in ascending rank order, since the new rank
		// may fall between existing ones.
		Collections.sort(levelIds, new Comparator()
		{
			public int compare(Object o1, Object o2)
			{
				Level l1 = (Level) TestSiteController.this.levels.get(o1);
				Level l2 = (Level) TestSiteController.this.levels.get(o2);
				return new Integer(l1.getRank()).compareTo(new Integer(l2.getRank()));
			}
		});

		return newLevel.getId();
	}

	/**
	 * This will delete a level.
	 * 
	 * @param level
	 *            the level to be deleted
	 * @param connection
	 *            an sql connection
	 * @throws SQLException
	 *             for any db errors
	 */
	public void deleteLevel(Level level, Connection connection) throws SQLException
	{
		if (level == null)
			throw new NullPointerException("Level cannot be null.");

		// Only the level caches change; nodes and HIERARCHY rows that carry this level id are left
		// as they are. The caches are cleared before the database delete, so an SQLException there
		// leaves the level gone from memory but still stored.
		levelIds.remove(new Integer(level.getId()));
		levels.remove(new Integer(level.getId()));
		level.delete(connection);

	}

	/**
	 * This will get a set of the given node and all its descendant test sites.
	 * 
	 * @param node
	 *            the node whose descendants will be retrieved
	 * @return a set of nodes
	 */
	public HashSet getDescendants(TestSiteNode node)
	{
		HashSet descendants = new HashSet();
		// The given node is included in the result. Recursion goes one call deeper per tree level.
		descendants.add(node);
		Set children = node.getChildren();

		Iterator it = children.iterator();
		while (it.hasNext())
			descendants.addAll(getDescendants((TestSiteNode) it.next()));

		return descendants;
	}

	/**
	 * This will search for a test site based on the name and/or IDnumber(s). Set
	 * the type to indicate what search you ant to perform. The type can be one of
	 * FIND_BY_NAME, FIND_BY_ID_NUMBER, or FIND_BY_BOTH. Set the andOr to false
	 * if
	 * you want an OR query of TRUE if you want an AND query.
	 * 
	 * @param name
	 * @param idNumber
	 * @param type
	 * @return a Vector of the matching TestSite objects
	 */
	public Vector findSite(String name, String idNumber, boolean activeOnly, int type, boolean andOr)
	{
		// Any type other than the three FIND_ constants is rejected before the scan.
		if (!(type == FIND_BY_NAME || type == FIND_BY_ID_NUMBER || type == FIND_BY_BOTH))
			throw new IllegalArgumentException("Type is undefined");

		if (name == null)
			name = "";
		if (idNumber == null)
			idNumber = "";

		Vector sites = new Vector();

		boolean nameMatch, idNumberMatch;
		Iterator it = testSites.keySet().iterator();
		while (it.hasNext())
		{
			TestSite site = (TestSite) testSites.get(it.next());

			// Sites of another product are skipped.
			if (site.getProductId() != productId)
				continue;

			// must be active, if we care about that
			if (!activeOnly || site.isActive())
			{
				// Matching is exact and case-insensitive. Only the query is trimmed, not the
				// stored values, and a null query field has already become an empty string above.
				nameMatch = site.getName().equalsIgnoreCase(name.trim());
				idNumberMatch = site.getIdNumber().equalsIgnoreCase(idNumber.trim());

				// See if the site matches what we specified
				switch (type)
				{
				case FIND_BY_NAME:
					if (nameMatch)
						sites.add(site);
					break;
				case FIND_BY_ID_NUMBER:
					if (idNumberMatch)
						sites.add(site);
					break;
				case FIND_BY_BOTH:
					// andOr is read only for FIND_BY_BOTH: true needs both fields to match, false
					// needs either.
					if (andOr)
					{
						// AND statement
						if (nameMatch && idNumberMatch)
							sites.add(site);
					} else
					{
						// OR statement
						if (nameMatch || idNumberMatch)
							sites.add(site);
					}
					break;
				}
			}
		}

		return sites;
	}

	// ****************************************************************************************
	// I N N E R C L A S S E S
	// ****************************************************************************************
	static class HierarchyInfo
	{
		// ****************************************************************************************
		// M E M B E R V A R I A B L E S
		// ****************************************************************************************
		/** The TestSite id */
		private int id = -1;
		/** The parent test site id */
		private int parentId = -1;
		/** The level id of this testSite */
		private int levelId = -1;

		// ****************************************************************************************
		// C O N S T R U C T O R S
		// ****************************************************************************************
		/**
		 * This will create a the info object.
		 * 
		 * @param id
		 *            the test site id
		 * @param parentId
		 *            the parent is above in the tree
		 * @param levelId
		 *            the level of this node
		 */
		public HierarchyInfo(int id, int parentId, int levelId)
		{
			setId(id);
			setParentId(parentId);
			setLevelId(levelId);
		}

		/**
		 * This will create a the info object.
		 * 
		 * @param resultSet
		 *            an opened resultset with all info
		 */
		public HierarchyInfo(ResultSet resultSet) throws SQLException
		{
			// Column names must match the HIERARCHY table: ID, PARENT_ID and LEVEL_ID.
			setId(resultSet.getInt("ID"));
			setParentId(resultSet.getInt("PARENT_ID"));
			setLevelId(resultSet.getInt("LEVEL_ID"));
		}

		// ****************************************************************************************
		// A C C E S S O R M E T H O D S
		// ****************************************************************************************
		// ------------------------------------------
		// Parent Id
		// ------------------------------------------
		/**
		 * This sets the parentId property, the parent id.
		 * 
		 * @param parentId
		 *            the new parentId
		 */
		public void setParentId(int parentId)
		{
			// Only -1 and non-negative ids are allowed
			if (parentId < -1)
				throw new IllegalArgumentException("HierarchyInfo.setParentId: invalid parentId=" + parentId);
			this.parentId = parentId;
		}

		/**
		 * This returns the parentId property, the parent id.
		 * 
		 * @return the parentId
		 */
		public int getParentId()
		{
			return parentId;
		}

		// ------------------------------------------
		// Level Id
		// ------------------------------------------
		/**
		 * This sets the levelId property, the level id.
		 * 
		 * @param levelId
		 *            the new levelId
		 */
		public void setLevelId(int levelId)
		{
			// levelId is not range-checked, unlike the two ids.
			this.levelId = levelId;
		}

		/**
		 * This returns the levelId property, the level id.
		 * 
		 * @return the levelId
		 */
		public int getLevelId()
		{
			return levelId;
		}

		// ------------------------------------------
		// TestSite Id
		// ------------------------------------------
		/**
		 * This sets the idproperty, the resultSite id.
		 * 
		 * @param id
		 *            the new id
		 */
		public void setId(int id)
		{
			// Only -1 and non-negative ids are allowed
			if (id < -1)
				throw new IllegalArgumentException("HierarchyInfo.setId: invalid id=" + id);
			this.id = id;
		}

		/**
		 * This returns the id property, the resultSite id.
		 * 
		 * @return the id
		 */
		public int getId()
		{
			return id;
		}

		// ****************************************************************************************
		// M O D I F I E R M E T H O D S
		// ****************************************************************************************
		/**
		 * This will store this object to the db taking care of explicit commits.
		 * If a record with the id exists then it will be updated, otherwise it
		 * will be inserted.
		 * 
		 * @param connection
		 *            an sql connection
		 * @throws SQLException
		 *             for any db errors
		 */
		public void save(Connection connection) throws SQLException
		{
			if (connection == null)
				throw new SQLException("HierarchyInfo.save: null connection");

			PreparedStatement ps = null;
			try
			{
			// Determine wether we are adding a new one or modifying
			if (!idExists(connection, getId()))
			{
				// INSERT
				ps = connection.prepareStatement("INSERT INTO HIERARCHY (ID,PARENT_ID,LEVEL_ID) VALUES (?,?,?)");

				ps.setInt(1, getId());
				ps.setInt(2, getParentId());
				ps.setInt(3, getLevelId());
			} else
			{
				// UPDATE
				ps = connection.prepareStatement("UPDATE HIERARCHY SET PARENT_ID=?,LEVEL_ID=? WHERE ID=?");

				ps.setInt(1, getParentId());
				ps.setInt(2, getLevelId());
				ps.setInt(3, getId());
			}

			// Execute the statement
			if (ps.executeUpdate() != 1)
				System.err.println("HierarchyInfo.save: SQL modified something other then 1 row.");
			} finally
			{
				if (ps != null)
					ps.close();
			}
			// Each save commits on its own, so the multi-step operations in the controller are not
			// atomic, and a failure midway leaves the earlier steps committed. Under JDBC,
			// commit() throws if the connection is in auto-commit mode.
			connection.commit();
		}

		/**
		 * This will delete this hierarchy from the db taking care of explicit
		 * commits.
		 * 
		 * @param connection
		 *            an sql connection
		 * @throws SQLException
		 *             for any db errors
		 */
		public void delete(Connection connection) throws SQLException
		{
			if (connection == null)
				throw new SQLException("HierarchyInfo.save: null connection");

			PreparedStatement ps = null;

			// DELETE
			ps = connection.prepareStatement("DELETE FROM HIERARCHY WHERE ID=?");

			ps.setInt(1, getId());

			// A count other than 1, including a missing row, is only logged, and the delete still
			// commits.
			if (ps.executeUpdate() != 1)
				System.err.println("HierarchyInfo.delete: SQL modified something other then 1 row.");

			ps.close();
			connection.commit();
		}

		// ****************************************************************************************
		// O V E R L O A D M E T H O D S
		// ****************************************************************************************
		/**
		 * This will return a properly formated string representation of this
		 * testsite
		 * object.
		 * 
		 * @return String of a formated object
		 */
		public String toString()
		{
			return "HierarchyInfo - ID=" + getId() + " ParentID=" + getParentId() + " LevelID=" + getLevelId();
		}

		// ****************************************************************************************
		// S T A T I C M E T H O D S
		// ****************************************************************************************
		/**
		 * This will return the first HierarchyInfo found for the given id.
		 * 
		 * @param connection
		 *            an sql connection
		 * @param id
		 *            the HierarchyInfo Id
		 * @return the info for the given id
		 * @throws SQLException
		 *             for any db errors
		 */
		public static HierarchyInfo getHierarchyInfo(Connection connection, int id) throws SQLException
		{
			HierarchyInfo info = null;
			PreparedStatement stmt = connection.prepareStatement("SELECT * FROM HIERARCHY WHERE ID = ?");
			try
			{
			stmt.setInt(1, id);
			ResultSet rs = stmt.executeQuery();

			// Returns null when no row matches. replaceRootTestSite, removeRootTestSite,
			// moveTestSite and deleteTestSite use the result without a check, so each node they
			// touch needs a HIERARCHY row.
			if (rs.next())
				info = new HierarchyInfo(rs);
			} finally
			{
				stmt.close();
			}

			return info;
		}

		/**
		 * This will return info objects for every record in the Hierarchy collection.
		 * 
		 * @param connection
		 *            an sql connection
		 * @return the info objects
		 * @throws SQLException
		 *             for any db errors
		 */
		public static HierarchyInfo[] getHierarchy(Connection connection) throws SQLException
		{
			// Loads every HIERARCHY row, not only those of one product; the constructor narrows
			// them in setHierarchy.
			PreparedStatement stmt = connection.prepareStatement("SELECT * FROM HIERARCHY");
			ArrayList hierarchy = new ArrayList();
			try
			{
			ResultSet rs = stmt.executeQuery();

			while (rs.next())
				hierarchy.add(new HierarchyInfo(rs));
			} finally
			{
				stmt.close();
			}

			return (HierarchyInfo[]) hierarchy.toArray(new HierarchyInfo[0]);
		}

		/**
		 * This will check to see if the given id exists in the HIERARAHY table.
		 * 
		 * @param connection
		 *            an open sql connection
		 * @param id
		 *            the id to check
		 * @return true if the ID exists, false if not
		 */
		public static boolean idExists(Connection connection, int id) throws SQLException
		{
			if (connection == null)
				throw new SQLException("HierarchyInfo.idExists: null connection");

			PreparedStatement ps = null;

			// Get result set
			ps = connection.prepareStatement("SELECT ID FROM HIERARCHY WHERE ID=?");
			ps.setInt(1, id);
			ResultSet rs = ps.executeQuery();

			// Did we find something
			boolean exists = rs.next();
			ps.close();
			return exists;
		}

	}
}
