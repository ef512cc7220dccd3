package com.melvivik.assists.framework.database;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;

/**
 * This class works with a database table that tracks table structures and the
 * versions for both the table structure as well as the data structure.  Helpers
 * are included to read the data into helper classes, as well as commands to
 * update the database, if needed.
 * 
 */

public class TableVersion {

	private String name = null;
	private int versionTable = 0;
	private int versionData = 0;
	private String tableXML;  // xml table definition
	
	/**
	 * Default constructor for a table version structure.
	 */
	public TableVersion () {
	}
	
	/**
	 * Table version constructor based on a result set.
	 * @param rs Result Set to build table version from a database (in lieu of  Plain old java object)
	 */	
	public TableVersion (ResultSet rs) throws SQLException {
		// Column names must match those selected by readTableVersions and getTableXML callers.
		name = rs.getString("NAME");
		versionTable = rs.getInt("VERSION_TABLE");
		versionData = rs.getInt("VERSION_DATA");
		try {
			tableXML = com.qualario.assists.util.Utility.getString(rs.getAsciiStream("TABLE_XML"));
		} catch (IOException ioe) {
			// An IOException while reading the TABLE_XML stream is rethrown as SQLException, so
			// callers only handle SQL errors.
			throw new SQLException ("TableVersion: IOException reading TABLE_XML=" + ioe.getMessage());
		}		
	}
	
	/**
	 * Table version constructor based on data.
	 */	
	public TableVersion (String new_Name, int new_VersionTable, int new_VersionData, String pTableXML) {
		name = new_Name;
		versionTable = new_VersionTable;
		versionData = new_VersionData;
		tableXML = pTableXML;
	}

	/** Get the name of the table that corresponds to this table version object.
	 * @return Returns the name.
	 */
	public String getName() {
		return name;
	}

	/** Set the name of the table that corresponds to this table version object.
	 * @param new_Name The name to set.
	 */
	public void setName(String new_Name) {
		this.name = new_Name;
	}

	/** Get the version for the structure of the data values in the table corresponding to this table version object.
	 * @return Returns the data version.
	 */
	public int getVersionData() {
		return versionData;
	}

	/** Set the version for the structure of the data values in the table corresponding to this table version object.
	 * @param new_VersionData The data version to set.
	 */
	public void setVersionData(int new_VersionData) {
		this.versionData = new_VersionData;
	}

	/** Get the version for the structure of the data columns in the table corresponding to this table version object.
	 * @return Returns the table version.
	 */
	public int getVersionTable() {
		return versionTable;
	}

	/** Set the version for the structure of the table corresponding to this table version object.
	 * @param new_versionTable The Version Table to set.
	 */
	public void setVersionTable(int new_versionTable) {
		this.versionTable = new_versionTable;
	}
	
	/**
	 * Reads the Table Versions for all the tables in the database, and builds a hash table
	 * of all of them.
	 * 
	 * @param ic  Connection context
	 * @return  A hash table of existing version numbers for the tables.
	 */
	public static Hashtable readTableVersions (Connection ic)  throws SQLException {
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = "SELECT NAME, VERSION_TABLE, VERSION_DATA,TABLE_XML FROM TABLE_VERSION";
		
		ps = ic.prepareStatement(sql);
		rs = ps.executeQuery();
		// Keyed by NAME, the table's primary key, so each table appears once. Hashtable rejects a
		// null key or value.
		Hashtable ret = new Hashtable ();
		while (rs.next()) {
			TableVersion tv = new TableVersion (rs);
			ret.put(tv.getName(),tv);
		}
		// Closing the statement also closes rs.
		ps.close();
		return ret;
	}

	/**
	 * Returns the XML table definition for a specific table, so it can be used to build the actual
	 * database table.
	 *
	 * @param ic  Connection context
	 * @param tableName  Name of Table we wish to get the XML for.
	 */
	public static String getTableXML (Connection ic, String tableName)
		throws SQLException {

		return TableVersion.getTableXML (ic, tableName, false);
	}

	/**
	 * Returns the XML table definition for a specific table, so it can be used to build the actual
	 * database table.
	 *
	 * @param ic  Connection context
	 * @param tableName  Name of Table we wish to get the XML for.
	 * @param justTheTable - if true, then just retrieve the table data, not the index definitions.
	 */
	public static String getTableXML (Connection ic, String tableName, boolean justTheTable)
		throws SQLException {

		PreparedStatement ps = null;
		ResultSet rs = null;
		String s = null;
		String sql = "SELECT TABLE_XML "+
		             "FROM TABLE_VERSION WHERE NAME = ?";
	
		ps = ic.prepareStatement(sql);
		ps.setString(1,tableName);
		rs = ps.executeQuery();
		if (rs.next()) {
			s = rs.getString(1);
			String endTag = "</index>";
			if (justTheTable) {
				endTag = "</table>";
			} 
			rs.close();
			ps.close();
			int i, j;
			// Text before the first "<table" is dropped. The end is the last "</index>", or the
			// last "</table>" when justTheTable is set.
			i = s.indexOf("<table");
			if (i > -1) {
				j = s.lastIndexOf(endTag);
				// When there is no "</index>", the search falls back to "</table>". The cut below
				// stays right because both tags are 8 characters long, so endTag.length() covers
				// either one.
				if (j < 0) {
					// no index end tag, read up to the end of the table
					j = s.lastIndexOf("</table>");
				}
				if (j > -1) {
					// Example: "x<table>..</table><index>..</index>y" without justTheTable yields
					// "<table>..</table><index>..</index>".
					s = s.substring(i,j + endTag.length());
					// convert any crlf to just lf
					s = s.replaceAll("\r\n","\n");
					s = s.replaceAll("\r","\n");
					// now convert all lf to crlf
					s = s.replaceAll("\n","\r\n");
					// fix contents to be written to the file
					String ret = "\t"+ s + "\r\n";  // crlf after each row;
					ret += "\r\n";
					return ret;
				}
			}
		}
		// A missing row, a missing "<table" and a missing end tag all end in this same exception.
		ps.close();
		throw new SQLException ("TableVersion.getTableXML: Invalid Table xml for table " + tableName);
	}

	
	/**
	 * Create the table to hold the table version data.
	 *
	 * @param ic Connection to database.
	 */
	public static void createTable (Connection ic) throws SQLException {

		PreparedStatement ps = null;
		// NAME is the primary key, which is why save deletes before it inserts. TABLE_XML is a
		// CLOB.
		String sql = "CREATE TABLE TABLE_VERSION  (NAME VARCHAR(64), VERSION_TABLE INT, VERSION_DATA INT, TABLE_XML CLOB, PRIMARY KEY(NAME))";
		ps = ic.prepareStatement(sql);
		try {
			ps.executeUpdate();
		} finally {
			ps.close();
		}
	}
	
	/**
	 * Save the table version information for the table (given name).
	 * Any existing table information for that table name will be replaced.
	 * @param ic Instance Connection
	 */
	public void save (Connection ic) throws SQLException {
		PreparedStatement ps = null;
		// Delete and insert are committed together, which replaces an existing row without a key
		// violation. If the insert fails, the delete stays uncommitted.
		String sql = "DELETE FROM TABLE_VERSION WHERE NAME = ?";
		ps = ic.prepareStatement(sql);
		PreparedStatement ps2 = null;
		try {
			ps.setString(1,this.getName()); 
			ps.executeUpdate();
			sql = "INSERT INTO TABLE_VERSION "+ 
			" (NAME,VERSION_TABLE,VERSION_DATA,TABLE_XML) "+
			" VALUES (?,?,?,?)";
			ps2 = ic.prepareStatement(sql);
			ps2.setString(1,this.getName());
			ps2.setInt(2,this.getVersionTable());
			ps2.setInt(3,this.getVersionData());
			// this is a CLOB, we need to use a PreparedStatement, and set the data.
			ps2.setString(4,tableXML);
			ps2.executeUpdate();
		} finally {
			ps.close();
			if (ps2 != null) {
				ps2.close();
			}
		}
		// Commits everything pending on ic. JDBC throws here if the connection is in auto-commit
		// mode.
		ic.commit();
	}
		
}
