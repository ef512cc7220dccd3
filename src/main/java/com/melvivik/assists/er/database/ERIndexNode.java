package com.melvivik.assists.er.database;

import com.qualario.assists.gui.keymath.Application;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Holds the recommended and included state of one node within an ER index.
 */
public class ERIndexNode {
    /** private constant to indicate our debugging level    */
    private static int DEBUG = 0;
    /** constant to indicate that a state is not saved yet    */
    public static int DEFAULT = -1;
    /** private field  */
    private int indexId;
    /** private field  */
    private int nodeId;
    /** private field  */
    private boolean isRecommended;
    /** private field  */
    private boolean isIncluded;


    /** Constructs the index node with this information */
    public ERIndexNode(int indexId, int nodeId, boolean isRecommended, boolean isIncluded) {
        // No validation; DEFAULT ids and any flags are stored as given.
        this.setIndexId(indexId);
        this.setNodeId(nodeId);
        this.setIsRecommended(isRecommended);
        this.setIsIncluded(isIncluded);
    }//constructor

    //-------------------------------------------------------------------------
    //----- attribute bean accessor
    //-------------------------------------------------------------------------
    /**
    * @return the id of the ERIndex this node belongs to
    */
    public int getIndexId() { return this.indexId; }

     /**
     * @param id the id of the ERIndex this node belongs to
     */
   public void setIndexId(int id) { this.indexId = id; }

   /**
    * @return the node id
    */
   public int getNodeId() { return this.nodeId; }

    /**
    * @param nodeId the node id
    */
  public void setNodeId(int nodeId) { this.nodeId = nodeId; }


  /**
   * @return true if this node is recommended
   */
  public boolean isRecommended() { return this.isRecommended; }

  /**
  * @param isRecommended true if this node is recommended
  */
  public void setIsRecommended(boolean isRecommended) { this.isRecommended = isRecommended; }

  /**
   * @return true if this node is included
   */
  public boolean isIncluded() { return this.isIncluded; }

  /**
  * @param isIncluded true if this node is included
  */
  public void setIsIncluded(boolean isIncluded) { this.isIncluded = isIncluded; }



   //------------------------------------------------------------------------
   //----- static methods
   //------------------------------------------------------------------------

  /**
	* Returns the ERIndexNode data associated with the nodeId and indexId.
	* @param indexId the ER_INDEX ID
	* @param nodeId the NODE ID
	* @exception SQLException if there is a problem with the query
	* @return the ERIndexNode associated with this nodeId and indexId.  This will always return a node, even if
	*         there is no data saved with it.
	*
	*/
	public static ERIndexNode getERIndexNode(int indexId, int nodeId) throws SQLException {
	    ResultSet rs;
	    String method_name = "getERIndexNode(int indexId=" + indexId + ", int nodeId=" + nodeId + ")";
	    // Level 3 prints the method entry, and level 2 prints the SQL and the flags read. With
	    // DEBUG at 0 nothing prints.
	    if (DEBUG >= 3) System.out.println(method_name);
        ERIndexNode rtn = new ERIndexNode(ERIndexNode.DEFAULT, ERIndexNode.DEFAULT, false, false);
	    String sqlString = " SELECT IS_RECOMMENDED, IS_INCLUDED FROM ER_INDEX_NODES WHERE INDEX_ID = ? AND NODE_ID = ?";

	    if (DEBUG >= 2) System.out.println(sqlString);
		PreparedStatement ps = Application.getInstance().getDatabase().getConnection().prepareStatement(sqlString);
		try {
		ps.setInt(1, indexId);
		ps.setInt(2, nodeId);
		rs = ps.executeQuery();
		// At most one row is read.
		if (rs.next()) {
		    // Only 1 counts as true, the same values insertIndexNode writes.
		    boolean isRecommended = (rs.getInt("IS_RECOMMENDED") == 1);
		    boolean isIncluded = (rs.getInt("IS_INCLUDED") == 1);
		    if (DEBUG >= 2)  System.out.println("isRecommended=" + isRecommended + " isIncluded=" + isIncluded);
			rtn = new ERIndexNode(indexId, nodeId, isRecommended, isIncluded);
		} else {
		    // A missing row gives the requested ids with both flags false. This is the same result
		    // as a node that was never saved, because rows with both flags false are not written.
		    rtn = new ERIndexNode(indexId, nodeId, false, false);
		}//if something was found
		} finally {
	    ps.close();
		}
	    return rtn;
	}//getERIndexNode method.


}//ERIndexNode class.
