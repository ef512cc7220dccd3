package com.melvivik.assists.framework.database;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * TestSite
 *
 * Represents one line of the TEST_SITE table
 */
public class TestSite
{
	/**
	 * An id of -1 marks a site not yet stored. save() inserts when the id is -1 and updates
	 * otherwise.
	 */
	private int id = -1;
	private String name = "";
	private String idNumber = "";
	private int productId = -1;
	private boolean active = true;

	public static final int MAX_NAME_LEN = 64;
	public static final int FIND_BY_NAME = 0;
	public static final int FIND_BY_ID_NUMBER = 1;
	public static final int FIND_BY_BOTH = 2;
	public static final int FIND_BY_EITHER = 3;

    /**
     * Used to populate the attributes from a result set.
     * @throws SQLException
     */
    public TestSite(ResultSet resultSet) throws SQLException
	{
        // ParameterException from the setters is rethrown as SQLException. A row with a null or
        // empty NAME, or a PRODUCT_ID below 1, fails here. ACTIVE of 1 means active, and any other
        // value means inactive.
        try
        {
        	setId(resultSet.getInt("ID"));
        	setName(resultSet.getString("NAME"));
        	setProductId(resultSet.getInt("PRODUCT_ID"));
        	setActive(resultSet.getInt("ACTIVE") == 1);
        	setIdNumber(resultSet.getString("ID_NUMBER"));
        }
        catch(ParameterException pex)
        {
            throw new SQLException(pex.getMessage());
        }
	}

	/**
     * Primary constructor of this class.  Used to set the values of this object.
     * @throws ParameterException
	 */
	public TestSite(int id, String name, int productId, boolean active) throws ParameterException
	{
		// A null idNumber is stored as "" by setIdNumber.
		this(id,name,productId,active,null);
	}

	/**
     * Primary constructor of this class.  Used to set the values of this object.
     * @throws ParameterException
	 */
	public TestSite(int id, String name, int productId, boolean active, String idNumber) throws ParameterException
	{
		setId(id);
		setName(name);
		setProductId(productId);
		setActive(active);
		setIdNumber(idNumber);
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) throws ParameterException {
		// -1 is accepted as the unsaved marker. Anything lower is rejected.
		if (id < -1) {
			throw new ParameterException("TestSite.setId: invalid id="+id);
		}
		this.id = id;
	}

	public String getName() {
		if (name == null) {
			name = "";
		}
		return name;
	}

	public void setName(String name) throws ParameterException
	{
		if (name == null || name.length() == 0)
			throw new ParameterException("TestSite.setName: invalid name="+name);

		// Names over 64 characters are cut without error. A 70-character name keeps its first 64.
		if (name.length() > MAX_NAME_LEN)
			name = name.substring(0,MAX_NAME_LEN);

		this.name = name;
	}

	public int getProductId()
	{
		return productId;
	}

	/**
     * @throws ParameterException
	 */
	public void setProductId(int productId) throws ParameterException
	{
		if (productId < 1)
			throw new ParameterException("TestSite.setProductId: invalid productId="+productId);
		this.productId = productId;
	}

	public String getIdNumber()
	{
		if (idNumber == null)
			idNumber = "";
		return idNumber;
	}

	public void setIdNumber(String newIdNumber)
	{
		if (newIdNumber == null)
			newIdNumber = "";
		idNumber = newIdNumber;
	}

    /**
     * Commits the attributes of this class to the database. If the Id is -1 it
     * does an insert, otherwise it does an update.
     * @param connection
     * @throws SQLException
     */
	public void save(Connection connection) throws SQLException
	{
		if (connection == null) {
			throw new SQLException("TestSite.save: null connection");
		}

		PreparedStatement ps = null;

		if (getId() == -1)
		{
			try{
				// The new key is assigned before the insert runs. If the insert then fails, the
				// object keeps that id, and a later save takes the update path.
				setId(Utility.getIntKey("TEST_SITE", connection));
			}
			catch(ParameterException pex)
			{
				throw new SQLException(pex.getMessage());
			}
			ps = connection.prepareStatement("INSERT INTO TEST_SITE (ID,NAME,PRODUCT_ID,ACTIVE,ID_NUMBER) VALUES (?,?,?,?,?)");
			ps.setInt(1,getId());
			ps.setString(2,getName());
			ps.setInt(3,getProductId());
			// ACTIVE is stored as 1 or 0, matching the read in the ResultSet constructor.
			ps.setInt(4,(isActive() ? 1 : 0));
			ps.setString(5,getIdNumber());
		}
		else
		{
			ps = connection.prepareStatement("UPDATE TEST_SITE SET NAME=?,PRODUCT_ID=?,ACTIVE=?,ID_NUMBER=? WHERE ID=?");
			ps.setString(1,getName());
			ps.setInt(2,getProductId());
			ps.setInt(3,(isActive() ? 1 : 0));
			ps.setString(4,getIdNumber());
			ps.setInt(5,getId());
		}
		// A count other than 1 only prints a message. For example, an update for an id with no row
		// changes 0 rows and still returns normally.
		try {
			if (ps.executeUpdate() != 1) {
				System.err.println("TestSite.save: SQL modified something other then 1 row.");
			}
		} finally {
			ps.close();
		}
	}

    /**
     * @param connection
     * @throws SQLException
     */
	protected void delete(Connection connection) throws SQLException {
    	if(connection == null) throw new NullPointerException("Connection cannot be null.");

    	PreparedStatement ps = connection.prepareStatement("DELETE FROM TEST_SITE WHERE ID=?");
    	ps.setInt(1,getId());
    	ps.executeUpdate();
    	ps.close();
	}

    /**
     * @param connection
     * @param productId
     * @param activeOnly
     * @return
     * @throws SQLException
     */
    public static TestSite[] getTestSites(Connection connection, int productId, boolean activeOnly) throws SQLException
	{
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT * FROM TEST_SITE");
		boolean beginWhere = false;

		// A productId of 0 or less means no product filter. Results are always ordered by NAME.
		if (productId > 0) {
			beginWhere = true;
			sb.append(" WHERE PRODUCT_ID="+productId);
		}
		if (activeOnly) {
			if (beginWhere) {
				sb.append(" AND ACTIVE=1");
			} else {
				sb.append(" WHERE ACTIVE=1");
			}
		}
		sb.append(" ORDER BY NAME");
		PreparedStatement stmt = connection.prepareStatement(sb.toString());
		ResultSet rs = stmt.executeQuery();
		Vector v = new Vector();
		while (rs.next())
		{
			TestSite site = new TestSite(rs);
			v.add(site);
		}
		stmt.close();
		// With no matching rows, this returns a zero-length array, never null.
		TestSite[] sites = new TestSite[v.size()];
		for (int i=0; i < v.size(); i++)
		{
			TestSite site = (TestSite)v.get(i);
			sites[i] = site;
		}
		return sites;
	}

	/**
     * Get the TestSite associated with the given id. Returns null if not found.
     * @throws SQLException
     */
	public static TestSite getTestSite(Connection connection, int id) throws SQLException
	{
		PreparedStatement stmt = connection.prepareStatement("SELECT * FROM TEST_SITE WHERE ID = ?");
		stmt.setInt(1,id);
		ResultSet rs = stmt.executeQuery();
		TestSite testSite = null;
		if (rs.next()) {
			testSite = new TestSite(rs);
		}
		stmt.close();
		return testSite;
	}

	/**
     * @see java.lang.Object#toString()
     */
    public String toString()
    {
    	return getName();
    }

	/**
	 * Find site with the given name, from among those associated with the given productId. Return null
	 * if not found
     * @throws SQLException
	 */
	public static TestSite findSite(Connection connection, String name, int productId) throws SQLException
	{
		return findSite(connection,name,productId,false);
	}

	/**
	 * Find site with the given name, from among those associated with the given productId. Return null
	 * if not found
     * @throws SQLException
	 */
	public static TestSite findSite(Connection connection, String name, int productId, boolean byIdNumber) throws SQLException
	{
		if (byIdNumber) {
			return findSite(connection,"",name,productId,TestSite.FIND_BY_ID_NUMBER);
		} else {
			return findSite(connection,name,"",productId,TestSite.FIND_BY_NAME);
		}
	}

	/**
	 * Find site with the given name, from among those associated with the given productId. Return null
	 * if not found
     * @throws SQLException
	 */
	public static TestSite findSite(Connection connection, String name, String idNumber, int productId, int type) throws SQLException
	{
        String qry = "";
        // type must be one of the four FIND_BY constants for a query to be built and its
        // parameters bound.
        if (type == FIND_BY_NAME)
        	qry = "SELECT * FROM TEST_SITE WHERE UPPER(NAME)=? AND PRODUCT_ID=?";
        else if (type == FIND_BY_ID_NUMBER)
        	qry = "SELECT * FROM TEST_SITE WHERE ID_NUMBER=? AND PRODUCT_ID=?";
        else if (type == FIND_BY_BOTH)
            qry = "SELECT * FROM TEST_SITE WHERE UPPER(NAME)=? AND ID_NUMBER=? AND PRODUCT_ID=?";
        else if (type == FIND_BY_EITHER)
            qry = "SELECT * FROM TEST_SITE WHERE (UPPER(NAME)=? OR ID_NUMBER=?) AND PRODUCT_ID=?";

    	if(connection == null) throw new SQLException("TestSite:findSite: null connection");
		TestSite testSite = null;
		if (name == null) {
			name = "";
		} else {
			// The name is trimmed and upper-cased to match UPPER(NAME), so name matching ignores
			// case and surrounding spaces. idNumber is passed as given and must match exactly. A
			// null name matches "".
			name = name.trim().toUpperCase();
		}
		PreparedStatement ps = connection.prepareStatement(qry);
		if (type == FIND_BY_NAME)
		{
			ps.setString(1,name);
			ps.setInt(2,productId);
		}
		else if (type == FIND_BY_ID_NUMBER)
		{
			ps.setString(1,idNumber);
			ps.setInt(2,productId);
		}
		else if (type == FIND_BY_BOTH || type == FIND_BY_EITHER)
		{
			ps.setString(1,name);
			ps.setString(2,idNumber);
			ps.setInt(3,productId);
		}
		ResultSet rs = ps.executeQuery();
		// Only the first matching row is returned. Without an ORDER BY, which row that is when
		// several match is up to the database.
		if (rs.next()) {
			testSite = new TestSite(rs);
		}
		ps.close();
		return testSite;
	}

	/**
	 * Returns whether or not the given id refers to a test site in the database
     * @throws SQLException
	 */
	public static boolean idExists(Connection connection, int id) throws SQLException
	{
    	if(connection == null) throw new SQLException("TestSite.idExists: null connection");

    	PreparedStatement ps = null;

		ps = connection.prepareStatement("SELECT ID FROM TEST_SITE WHERE ID=?");
		try {
	    	ps.setInt(1,id);
	    	ResultSet rs = ps.executeQuery();
			return rs.next();
		} finally {
			ps.close();
		}
	}

	public boolean equals(Object obj)
	{
		if (!(obj instanceof TestSite))
			return false;
		TestSite refSite = (TestSite)obj;
		// All five fields must match. name and idNumber cannot be null here, because the setters
		// and getters replace null with "".
		if (id != refSite.id
			|| !name.equals(refSite.name)
			|| !idNumber.equals(refSite.idNumber)
			|| productId != refSite.productId 
			|| active != refSite.active)
			return false;
		return true;
	}


	/**
	 * Returns whether the give name and ID number are valid for a new or modified entry.  Invalid is defined as having matching name and ID number record for the given product Id and a different id.
	 * @param connection JDBC connection
	 * @param productId Product ID that all sites must match
	 * @param id Test Site ID to exclude from the check
	 * @param name Name to check validity of
	 * @param idNumber
	 * @return - true valid, false not valid
     * @throws SQLException
	 */
	public static boolean isValid(Connection connection, int productId, int id, String name, String idNumber) throws SQLException
	{
		if (connection == null)
		{
			throw new NullPointerException("Connection cannot be null.");
		}
		else if (name == null)
		{
			throw new NullPointerException("Name cannot be null.");
		}
		else if (idNumber == null)
		{
			throw new NullPointerException("IdNumber cannot be null.");
		}
		
		// The row with the given id is skipped, so an existing site can keep its own name and
		// number. A pair is invalid only when both name and ID number match another site of the
		// same product.
		PreparedStatement ps = connection.prepareStatement("SELECT ID FROM TEST_SITE WHERE ID <> ? AND PRODUCT_ID = ? AND UPPER(NAME) = ? AND UPPER(ID_NUMBER) = ?");
		try {
			ps.setInt(1, id);
			ps.setInt(2, productId);
			ps.setString(3, name.toUpperCase());
			ps.setString(4, idNumber.toUpperCase());
			ResultSet rs = ps.executeQuery();
			return !rs.next(); // If next returned true there is a matching entry therefore this is invalid
		} finally {
			ps.close();
		}
	}

	/**
	 * Returns a valid ID Number for the specified product and level. If the maximum numeric test site ID is greater than zero
	 * that value + 1 is returned as a string.  Otherwise "1" is returned.
	 * @param connection JDBC connection
	 * @param productId Specified product
	 * @param levelId Specified level
	 * @return Valid test site id number for the specified product and level.
	 * @throws SQLException
	 */
	public static String getUniqueIdNumber(Connection connection, int productId, int levelId) throws SQLException
	{
		if (connection == null)
		{
			throw new NullPointerException("Connection cannot be null.");
		}
		
		// ID numbers equal to 'A' or containing '.', ',' or '-' are excluded before the BIGINT
		// cast. HIERARCHY is joined on the same ID to restrict the search to the given level.
		String myQuery = "SELECT MAX(CAST(t.ID_NUMBER AS BIGINT)) AS MAX_ID FROM TEST_SITE t, HIERARCHY h WHERE t.ID = h.ID AND t.PRODUCT_ID = ? AND h.LEVEL_ID = ? AND t.ID_NUMBER <> 'A' AND t.ID_NUMBER NOT LIKE '%.%' AND t.ID_NUMBER NOT LIKE '%,%' AND t.ID_NUMBER NOT LIKE '%-%' ";
		PreparedStatement ps = connection.prepareStatement(myQuery);
		try {
			ps.setInt(1, productId);
			ps.setInt(2, levelId);
			ResultSet rs = ps.executeQuery();
			
			if (rs.next())
			{
				// MAX over no rows yields SQL NULL, which getLong reads as 0, so the method falls
				// through to "1". A maximum of 41 gives "42".
				long idNum = rs.getLong("MAX_ID");
				if (idNum > 0)
				{
					return Long.toString(idNum + 1);
				}
			}

			return "1";
		} finally {
			ps.close();
		}
	}

}
