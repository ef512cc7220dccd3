package com.melvivik.assists.er.database;

import com.qualario.assists.gui.keymath.Application;
import com.melvivik.assists.framework.database.Utility;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Reusable object to hold information and methods associated with each Index data record.
 *
 *  An Index supports a Creation Date, Test Date and a Comment variables, and stores the
 *  recommended and included state of the tree nodes.
 */
public class ERIndex {
    /** The default value for new
     * ERIndex objects (ie, if the ERIndex has not been saved yet). */
    public static int DEFAULT = ERNodeInfo.DEFAULT;

    /** index id used for the KeyMath autosave index */
    public static int KEYMATH_AUTOSAVE_INDEX = 0;

    /** this ERIndex's id in the record */
    private int id = DEFAULT;

    /** this object's name */
    private String name;

    /** this object's date */
    private Date date;

    /** this object's test date */
    private Date testDate;

    /** user comments */
    private String comments;

    /** the User Id */
    private int userId;

    /** Index Node collection */
    private Vector nodes;

    /** Constructs the index with this information
     * @param name this index's name
     * @param date the date
     * @param testDate this index's test date
     * @param comment user provided comments
     * @param userId the owning user's id
     */
    public ERIndex(String name, Date date, Date testDate, String comment, int userId) {
        // The id is not set here and stays DEFAULT, so the first save allocates a new key.
        setName(name);
        setDate(date);
        setTestDate(testDate);
        setComments(comment);
        setUserId(userId);
    }

    /** creates a ERIndex object from a query.
     * @param rs the ResultSet
     * @exception SQLException if a column cannot be read
     */
    public ERIndex(ResultSet rs) throws SQLException {
        // Column names must match ER_INDEX; a missing column throws SQLException.
        setId(rs.getInt("ID"));
        setName(rs.getString("NAME"));
        setDate(rs.getDate("INDEX_DATE"));
        setTestDate(rs.getDate("TEST_DATE"));
        setComments(rs.getString("COMMENT"));
        setUserId(rs.getInt("USER_ID"));
    }



    /** Saves this index; if it already exists, will delete the previous version and insert this one */
    public void save(ERTreeNode root) throws SQLException {
        // Delete and insert run as separate commits, so a failed insert leaves the earlier record
        // and its nodes already removed.
        delete();
        insert(root);
    }

    /** deletes this given index
     * @exception SQLException if something goes wrong
     */
    public void delete() throws SQLException {
        String methodName = "delete(Connection conn)";
        Connection conn = getApplication().database.getConnection();
        if (conn == null) throw new RuntimeException(getClass().toString() +"." + methodName + ": Database Connection is null.");
        PreparedStatement deletePS = null;
        // Node rows are removed and committed before the ER_INDEX row is deleted.
        deleteIndexNodes();
        conn.setAutoCommit(false);
        try {
            String deleteSql = "DELETE FROM ER_INDEX WHERE ID = " + this.getId();
            deletePS = conn.prepareStatement(deleteSql);
            deletePS.executeUpdate();
            conn.commit();
            // Clearing conn marks success; the finally block rolls back only when an exception
            // came before the commit.
            conn = null;
        } finally {
            if (conn != null) {
                conn.rollback();
                conn = null;
            }//if it exists - we failed the transaction
            if (deletePS != null) {
                try {
                    deletePS.close();
                    deletePS = null;
                } catch (Exception ex) {
                    //nothing to do; just shutting the door
                    ex.printStackTrace();
                }//
            }//if the statement is not null
        }//finally
    }//method



    /** deletes all indexNodes for this ERIndex
     * @exception SQLException if something goes wrong
     */
    private void deleteIndexNodes() throws SQLException {
        String methodName = "deleteIndexNodes(Connection conn)";
        Connection conn = getApplication().database.getConnection();
        if (conn == null) throw new RuntimeException(getClass().toString() + "." + methodName + ": Database Connection is null.");
        PreparedStatement deletePS = null;
        conn.setAutoCommit(false);
        try {
            String deleteSql = "DELETE FROM ER_INDEX_NODES WHERE INDEX_ID = " + this.getId();
            deletePS = conn.prepareStatement(deleteSql);
            deletePS.executeUpdate();
            conn.commit();
            conn = null;
        } finally {
            if (conn != null) {
                conn.rollback();
                conn = null;
            }//if it exists - we failed the transaction
            if (deletePS != null) {
                try {
                    deletePS.close();
                    deletePS = null;
                } catch (Exception ex) {
                    //nothing to do; just shutting the door
                    ex.printStackTrace();
                }//
            }//if the statement is not null
        }//finally
    }//deleteIndexNodes method.


    /** inserts this index and all the index nodes into the database
     * @param root the Root
     * @exception SQLException if something goes wrong
     */
    private void insert(ERTreeNode root) throws SQLException {
        String methodName = "insert(Connection conn)";
        String insertSql;
        Connection conn = getApplication().database.getConnection();
        if (conn == null) throw new RuntimeException(getClass().toString() + "." + methodName + ": Database Connection is null.");
        PreparedStatement insertPS = null;
        conn.setAutoCommit(false);
        try {
            // A new key is taken only while the id is DEFAULT, so repeated saves reuse the id.
            if (this.getId() == ERIndex.DEFAULT) this.setId(Utility.getIntKey("ER_INDEX", conn));

            insertSql = "INSERT INTO ER_INDEX (ID, NAME, INDEX_DATE, TEST_DATE, COMMENT, USER_ID) VALUES(?, ?, ?, ?, ?, ?)";
            insertPS = conn.prepareStatement(insertSql);
            insertPS.setInt(1, this.getId());
            insertPS.setString(2, this.getName());
            insertPS.setDate(3, Database.getDate(this.getDate()));
            // may be nulls...
            java.sql.Date testDate = (this.getTestDate() == null) ? null : Database.getDate(this.getTestDate());
            insertPS.setDate(4, testDate);
            insertPS.setString(5, this.getComments());
            insertPS.setInt(6, this.getUserId());
            insertPS.executeUpdate();
            conn.commit();
            conn = null;
        } finally {
            if (conn != null) {
                conn.rollback();
                conn = null;
            }//if it exists - we failed the transaction
            if (insertPS != null) {
                try {
                    insertPS.close();
                    insertPS = null;
                } catch (Exception ex) {
                    //nothing to do; just shutting the door
                    ex.printStackTrace();
                }//
            }//if the statement is not null
        }//finally
        //the index record is saved, now save the index nodes
        insertIndexNodes(root);
    }//insert method




    /** writes the index nodes of the tree starting at the root node.
     * @param rootNode the tree root node
     * @exception SQLException in case anything weird happens
     */
    private void insertIndexNodes(ERTreeNode rootNode) throws SQLException, SQLException {
        String methodName = "insertIndexNodes(Connection conn, ERTreeNode root)";
        Connection conn;
        PreparedStatement insertIndexNodesPS;
        String insertSql;
        insertSql = "INSERT INTO ER_INDEX_NODES (INDEX_ID, NODE_ID, IS_RECOMMENDED, IS_INCLUDED) VALUES(?, ?, ?, ?)";
        conn = getApplication().database.getConnection();
        conn = getApplication().database.getConnection();
        if (conn == null) {
            throw new RuntimeException(getClass().toString() + "." + methodName + ": Database Connection is null.");
        }//if something is amiss
        if (rootNode == null) {
            throw new RuntimeException(getClass().toString() + "." + methodName + ": currentNode is null.");
        }//if something is amiss
        insertIndexNodesPS = conn.prepareStatement(insertSql);
        // One prepared statement is reused for every node in the tree.
        try {
        insertIndexNode(rootNode, insertIndexNodesPS);
        } finally {
        if (insertIndexNodesPS != null) {
            try {
                insertIndexNodesPS.close();
                insertIndexNodesPS = null;
            } catch (Exception ex) {
                //nothing to do; just shutting the door
                ex.printStackTrace();
            }//catch properly
        }//if the statement is not null
        }//finally
    }//insertIndexNodes method.






    /** writes the index node for the current node and recurses into its children
     * @param currentNode the ERTreeNode we want to make an ERIndexNode
     * @param insertIndexNodesPS PreparedStatement
     * @exception SQLException in case anything weird happens
     */
    private void insertIndexNode(ERTreeNode currentNode,java.sql.PreparedStatement insertIndexNodesPS) throws SQLException {
        String methodName = "insertIndexNode(ERTreeNode currentNode,java.sql.PreparedStatement insertIndexNodesPS)";
        Connection conn = getApplication().database.getConnection();
        if (conn == null) {
            throw new RuntimeException(getClass().toString() + "." + methodName + ": Database Connection is null.");
        }//if something is amiss
        if (currentNode == null) {
            throw new RuntimeException(getClass().toString() + "." + methodName + ": currentNode is null.");
        }//if something is amiss
        conn.setAutoCommit(false);
        try {
            // Only nodes with a state are stored, so a node with neither flag set has no row.
            // Reads treat a missing row as false/false.
            int isRecommended = (currentNode.getRecommended() == true) ? 1 : 0;
            int isIncluded = (currentNode.getInclude() == true) ? 1 : 0;
            // do not save anything that does not have a state,
            // but still traverse the whole tree
            if ((isRecommended == 1) || (isIncluded == 1)) {
                insertIndexNodesPS.setInt(1, this.getId());
                insertIndexNodesPS.setInt(2, currentNode.getNodeInfo().getNodeId());
                insertIndexNodesPS.setInt(3, isRecommended);
                insertIndexNodesPS.setInt(4, isIncluded);
                insertIndexNodesPS.executeUpdate();
            }
            Enumeration enumElem = currentNode.children();
            while (enumElem.hasMoreElements()) {
                ERTreeNode childNode = (ERTreeNode) enumElem.nextElement();
                insertIndexNode(childNode, insertIndexNodesPS);
            }//while there are children
            // This commit runs after the whole subtree, so rows from child calls are committed
            // before the parent's commit.
            conn.commit();
            conn = null;
        } finally {
            if (conn != null) {
                conn.rollback();
                conn = null;
            }//if it exists - we failed the transaction
        }//finally
    }//insertIndexNode method


    /** Populates the nodes */
    public void populateNodes() throws SQLException {

        // Replaces any earlier list. getERIndexNode(int) needs this to have run first.
        nodes = new Vector();
        String sqlString = " SELECT * FROM ER_INDEX_NODES WHERE INDEX_ID = ?";
		PreparedStatement ps = this.getApplication().getDatabase().getConnection().prepareStatement(sqlString);
		try {
		ps.setInt(1, this.getId());
		ResultSet rs = ps.executeQuery();
		while (rs.next()) {
			int node_id = rs.getInt("NODE_ID");
			// Only the value 1 reads as true; any other stored value reads as false.
			boolean isRecommended = (rs.getInt("IS_RECOMMENDED") == 1);
			boolean isIncluded = (rs.getInt("IS_INCLUDED") == 1);
			nodes.add(new ERIndexNode(this.getId(), node_id, isRecommended, isIncluded));
        }//while there are more to fetch
		} finally {
		ps.close();
		}//finally
	}//populateNodes method


    /** Finds the index node corresponding to the parameter
     *  @param nodeId the node id to look for
     */
    public ERIndexNode getERIndexNode(int nodeId) throws SQLException {
        // A node with no stored row comes back with both flags false. Throws NullPointerException
        // if populateNodes has not been called.
        ERIndexNode rtn = new ERIndexNode(this.getId(), nodeId, false, false);
        for (int i = 0; i < nodes.size(); i++) {
            ERIndexNode idxNode = (ERIndexNode) nodes.elementAt(i);
            // The first matching node wins.
            if (idxNode.getNodeId() == nodeId) {
                rtn = idxNode;
                break;
            }//if we found it
        }//while there are more to check
        return rtn;
    }//getERIndexNode method



    // -------------------------------------------------------------------
    // --- attribute bean accessors
    // -------------------------------------------------------------------
    /** @return the test date  */
    public Date getTestDate() { return testDate; }
    /** @param testDate the new testDate  */
    public void setTestDate(Date testDate) { this.testDate = testDate; }
    /** @return the user comments  */
    public String getComments() { return comments; }
    /** @param comment the new user comments  */
    public void setComments(String comment) { this.comments = comment; }
    /** the returned integer is the id by which this ER Index is saved in the database
     * @return the unique id number for this ERIndex; DEFAULT if the ERIndex has not been saved yet
     */
    public int getId() { return this.id; }
     /** the integer indicates the unique id by which ERIndex is saved in the database
     * @param id the unique ID for this ERIndex, probably coming from the database
     */
   public void setId(int id) { this.id = id; }
   /**
     * Returns the name of this index.
     *
     * @return String, the name of this index
     */
    public String getName() { return this.name; }
    /**
     * Sets the name of this index.
     *
     * @param name String, the new name
     */
    public void setName(String name) { this.name = name; }
    /** this method returns the date associated with this index
     * @return the date associated with this index
    */
    public Date getDate() { return this.date; }
    /** sets the date of this index
     * @param date the date of this index
    */
    public void setDate(Date date) { this.date = date; }
    /** returns the user id of this index
     * @return the user id of this index
    */
    public int getUserId() { return this.userId; }
    /** sets the user id of this index
     * @param userId the user id of this index
    */
    public void setUserId(int userId) { this.userId = userId; }
	/**
	 * Derived from the index name, for example "Grade 3" gives "Grade 3 Owner". A null name gives
	 * "null Owner".
	 */
	public String getOwnerName() { return this.name + " Owner"; }


	/** Static method that returns the vector of existing indexes.
	 * @param conn the SQL connection
	 * @param userId the multi-user's userId
	 * @return Vector of ERIndex objects
	 */
	public static Vector getUserIndexes(Connection conn, int userId) throws SQLException {
	    // conn must be non-null and userId at least 1, otherwise IllegalArgumentException.
	    if ((conn == null) || (userId < 1)) {
			throw new IllegalArgumentException("ERIndex.getUserIndexes: Invalid parameter(s) conn=" + conn + " userId=" + userId);
		}// Did we get good data?
	    Vector rtn = new Vector();
	    rtn.clear();

        // ID > 0 leaves out row 0, the KEYMATH_AUTOSAVE_INDEX id.
        String sql = "SELECT * FROM ER_INDEX WHERE USER_ID = ? AND ID > 0";
	    PreparedStatement ps = conn.prepareStatement(sql);
	    try {
	    ps.setInt(1, userId);
	    ResultSet rs = ps.executeQuery();

	    while (rs.next()) {
	        ERIndex index = new ERIndex(rs);
	        rtn.add(index);
	    }//while rs has more
	    } finally {
	    ps.close();
	    }//finally
	    return rtn;
	}//getUserIndexes(Connection conn, int userId)




	/** searches the database for the requested ER_INDEX record
	 * @param id the index ID
	 * @return the ERIndex object; this method will always return an object, even if it only
	 *         has "blank" information (ie: blank String name and a Date of now).
	 * @exception SQLException if something goes wrong in the query, should not occur
	 */
	public static ERIndex getERIndex(int id) throws SQLException {
	    return getERIndex(id, true);
	}//getERIndex

	/** searches the database for the requested ER_INDEX record
	 * @param id the index ID
	 * @param populateNodes indicates if we want to load the index nodes as well
	 * @return the ERIndex object
	 * @exception SQLException if something goes wrong in the query, should not occur
	 */
	public static ERIndex getERIndex(int id, boolean populateNodes) throws SQLException {
	    Date dt = new Date();
	    // This placeholder has a one-space name and comment, the current date, no test date and a
	    // DEFAULT user id.
	    ERIndex rtn = new ERIndex(" ", dt, null, " ",  DEFAULT);
	    // For DEFAULT the placeholder is returned without a query and its nodes are never loaded,
	    // whatever populateNodes says.
	    if (id == DEFAULT) return rtn;

	    String sql = "SELECT * FROM ER_INDEX WHERE ID = ?";
	    PreparedStatement ps = Application.instance.database.getConnection().prepareStatement(sql);
	    try {
	    ps.setInt(1, id);
	    ResultSet rs = ps.executeQuery();

	    // If no row matches, the placeholder is returned with id DEFAULT, and its nodes are then
	    // loaded for DEFAULT rather than the requested id.
	    if (rs.next()) {
	        rtn = new ERIndex(rs);
	    }//if found the index
	    } finally {
	    ps.close();
	    }//finally
	    if (populateNodes) rtn.populateNodes();
	    return rtn;
	}//getERIndex.


	/** searches the database for the requested ER_INDEX record
	 * @param name the name we want to search for (case insensitive)
	 * @param date the Date structure we want to search for
	 * @param populateNodes indicates if we want to load the index nodes as well
	 * @return the ER_INDEX record saved with that name and date, or null if none is found
	 * @exception SQLException if something goes wrong in the query, should not occur
	 */
	public static ERIndex getERIndex(String name, Date date, boolean populateNodes) throws SQLException {
	    Date dt = new Date();
	    ERIndex rtn = null;


	    // The name is matched case-insensitively through UPPER on both sides. The date must match
	    // exactly, and only the first matching row is used.
	    String sql = "SELECT * FROM ER_INDEX WHERE UPPER(NAME) = ? AND INDEX_DATE = ?";
	    PreparedStatement ps = Application.instance.database.getConnection().prepareStatement(sql);
	    try {
	    // A null name throws NullPointerException here.
	    ps.setString(1, name.toUpperCase());
	    ps.setDate(2, com.melvivik.assists.er.database.Database.getDate(date));
	    ResultSet rs = ps.executeQuery();

	    if (rs.next()) {
	        rtn = new ERIndex(rs);
	    }//if found the index
	    } finally {
	    ps.close();
	    }//finally
	    if ((rtn != null) && populateNodes) rtn.populateNodes();
	    return rtn;
	}//getERIndex.


	/**
	 * Returns the instance of the global Application.
	 *
	 * @return Application, the global Application instance
	 */
	public Application getApplication() {
		// Throws ClassCastException if the global instance is not the KeyMath Application.
		return (Application) com.qualario.assists.gui.Application.instance;
	}


}//ER_INDEX class
