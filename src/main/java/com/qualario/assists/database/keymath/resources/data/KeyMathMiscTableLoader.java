/*
 * Builds the ER_NODE_INFO table from the directory tree that Directory supplies, then hands the
 * same tree to Directory.createFileRepository along with the PDF repository folder.
 * createERNodeInfoTable creates the table and starts recursiveInsertNodeIds at the root. That
 * method gives each node an id, stores its row, and rewrites the node's user object before it
 * descends. Any SQL, image or directory failure is rethrown as a RuntimeException.
 */
package com.qualario.assists.database.keymath.resources.data;

import com.qualario.assists.database.resources.MiscTableLoader;
import com.melvivik.assists.er.database.Directory;
import com.melvivik.assists.er.database.DirectoryException;
import com.melvivik.assists.er.database.ERNodeInfo;
import com.melvivik.assists.er.database.ERTreeNode;
import com.melvivik.assists.er.database.ImageException;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Enumeration;

/**
 * Use this class to create/load table data that does not have a basic /
 * table schema.
 */
public class KeyMathMiscTableLoader extends MiscTableLoader
{	
	/**
	 * Do not release, for example, a Connection if it is provided by this
	 * interface.
	 */
	public void performDatabaseOperation(Connection connection)
	{
		// A null connection does nothing at all: no table is created and no repository is built.
		if (connection != null)
		{
			ERTreeNode erTreeNode = createERNodeInfoTable(connection);
			try
			{	
				// This runs only after the table has been filled and committed, and it receives
				// the tree whose user objects were set during the inserts.
				Directory.createFileRepository(erTreeNode, new File(Directory.getPDFRepositoryFolderName()), true);
			}
			catch (ImageException ie)
			{
				System.err.println("ERROR-----------------------------------");
				throw new RuntimeException("KeyMathMiscTableLoader.performDatabaseOperation ImageException: " + ie.toString());
			}
			catch (DirectoryException de)
			{
				System.err.println("ERROR-----------------------------------");
				throw new RuntimeException("KeyMathMiscTableLoader.performDatabaseOperation DirectoryException: " + de.toString());
			}
		}
	}
    
	private static ERTreeNode createERNodeInfoTable(Connection conn)
	{
		ERTreeNode erTreeNode = null;
		
		try
		{
			 erTreeNode = (ERTreeNode) Directory.createRootNode();
			
	        String sqlString = 	"CREATE TABLE ER_NODE_INFO( " + 
	        					"NODE_ID INT, " + 
	        					"PARENT_ID INT, " +
	        					"IS_DIRECTORY INT, " + 			//(1 == true or 0 == false)
	        					"FILENAME VARCHAR(256), " + 
	        					"DISPLAY_NAME VARCHAR(64), " + 
	        					"ROLLOVER VARCHAR(64), " + 
	        					"SORT_ID INT, " + 
	        					"LEVEL INT, " + 
	        					"SCALE_ID INT, " +
	        					"CLUSTER INT, " +
	        					"LESSON INT, " +
	        					"PRIMARY KEY(NODE_ID))";
	        
	        PreparedStatement ps = conn.prepareStatement(sqlString);
			try
			{
				ps.executeUpdate();
			}
			finally
			{
				ps.close();
			}
			System.out.println("Loading: ER_NODE_INFO\nINSERT INTO ER_NODE_INFO VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
			
			//recursively loop through all nodes within the root node and add all directories and files to the ER_NODE_INFO table
			recursiveInsertNodeIds(erTreeNode, 0, -1, conn);
			conn.commit();
			return erTreeNode;
		}
		catch (SQLException sqle)
		{
			System.err.println("LoadResourceDatabase.createERNodeTable conn.prepareStatement SQLException:" + sqle.toString());
			throw new RuntimeException("LoadResourceDatabase.createERNodeTable conn.prepareStatement SQLException:" + sqle.toString());
		}
	}

	
	private static int recursiveInsertNodeIds(ERTreeNode currentNode, int nodeId, int parentNodeId, Connection conn)
	{		
		// The new info replaces the node's user object, so the tree that is returned carries the
		// ids and stored filenames written here.
		ERNodeInfo erNodeInfo = new ERNodeInfo(nodeId, parentNodeId, currentNode.getNodeInfo().getFile());
		
		erNodeInfo.setFile(currentNode.getNodeInfo().getFile());
		// The stored FILENAME is a fixed prefix plus the node id, not the file's real name; the
		// File itself is kept via setFile.
		erNodeInfo.setFilename("qwertyuiop." + nodeId);
		currentNode.setUserObject(erNodeInfo);
		
		int isDirectory = 0;
		if (erNodeInfo.isDirectory()) isDirectory = 1;
		
		//insert current node id and parent id into the database
		try
		{
			String sqlString = "INSERT INTO ER_NODE_INFO VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
			PreparedStatement ps = conn.prepareStatement(sqlString);
			
			ps.setInt(1, erNodeInfo.getNodeId());		//NODE_ID
			ps.setInt(2, erNodeInfo.getParentNodeId());	//PARENT_ID
			ps.setInt(3, isDirectory);					//IS_DIRECTORY
			ps.setString(4, erNodeInfo.getFilename());	//FILENAME
			ps.setString(5, erNodeInfo.getDisplayName());	//DISPLAY_NAME
			ps.setString(6, erNodeInfo.getRollover());	//ROLLOVER
			ps.setInt(7, erNodeInfo.getSortId());		//SORT_ID
			ps.setInt(8, erNodeInfo.getLevel());		//LEVEL
			ps.setInt(9, erNodeInfo.getScaleId());					//SCALE_ID
			ps.setInt(10, erNodeInfo.getCluster());		//CLUSTER
			ps.setInt(11, erNodeInfo.getLesson());		//LESSON
			ps.executeUpdate();
			ps.close();
			
			// Each row is committed on its own, so rows inserted before a failure stay in the
			// table.
			conn.commit();
		}
		catch (SQLException sqle)
		{
			System.err.println("LoadResourceDatabase.recursiveInsertNodeIds SQLException:" + sqle.toString());
			throw new RuntimeException("LoadResourceDatabase.recursiveInsertNodeIds SQLException:" + sqle.toString());
		}
		
		// Ids go up in steps of 10, and each recursive call returns the next free id after its
		// whole subtree. For example, root 0 has child A with id 10, A's only child gets 20 and A
		// returns 30, so the root's next child B gets 30.
		int childNodeId = nodeId + 10;
		
		Enumeration enumeration = currentNode.children();
		ERTreeNode childNode;
		String name;
		while (enumeration.hasMoreElements()) 
		{
			childNode = (ERTreeNode) enumeration.nextElement();	
			name =  childNode.getNodeInfo().getFile().getName();
			
			//skip certain files and/or directories
			if (	!name.startsWith(".") && 
					!name.toUpperCase().matches(".*\\.ZIP") && 
					!name.trim().toUpperCase().equals("CVS"))
			{	
				childNodeId = recursiveInsertNodeIds(childNode, childNodeId, nodeId, conn);
			}
		}
		// For a node with no included children, the value is nodeId + 10.
		return childNodeId;
	}
}
