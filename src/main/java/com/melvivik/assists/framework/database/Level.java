/*
 * Maps one row of the LEVEL table (ID, NAME, RANK) to an object and back. Instances come from the
 * constructors or from the static lookups, which read rows with SELECT *. save inserts when the id
 * is -1, taking a new key from Utility.getIntKey, and otherwise updates by id. Names are required
 * and cut to 64 characters, and ids below -1 are rejected.
 */
package com.melvivik.assists.framework.database;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class Level
{

	private int id = -1;
	private int rank = -1;
	private String name = "";

	public static final int MAX_NAME_LEN = 64;

	public Level(int id, String name, int rank)
	{
		setId(id);
		setName(name);
		setRank(rank);
	}
	
	public Level(final ResultSet resultSet) throws SQLException
	{
		setId(resultSet.getInt("ID"));
		setRank(resultSet.getInt("RANK"));
		setName(resultSet.getString("NAME"));
	}

	public void setName(String name)
	{
		if (name == null || name.length() == 0)
		{
			throw new IllegalArgumentException("Level.setName: invalid name=" + name);
		}
		if (name.length() > MAX_NAME_LEN)
		{
			// A 70-character name keeps only its first 64 characters; shorter names are stored as
			// given.
			name = name.substring(0, MAX_NAME_LEN);
		}
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public void setRank(int rank)
	{
		this.rank = rank;
	}

	public int getRank()
	{
		return rank;
	}

	public void setId(int id)
	{
		if (id < -1) // -1 marks a level not yet saved
		{
			throw new IllegalArgumentException("Level.setId: invalid id=" + id);
		}
		this.id = id;
	}

	public int getId()
	{
		return id;
	}

	public void save(Connection connection) throws SQLException
	{
		if (connection == null)
		{
			throw new SQLException("Level.save: null database");
		}

		PreparedStatement ps = null;
		if (getId() == -1)
		{
			// The new key is set on this object before the insert, so after save the caller sees
			// the stored id and a second save takes the UPDATE branch.
			setId(Utility.getIntKey("LEVEL", connection));
			ps = connection.prepareStatement("INSERT INTO LEVEL (ID,NAME,RANK) VALUES (?,?,?)");
			ps.setInt(1, getId());
			ps.setString(2, getName());
			ps.setInt(3, getRank());
		}
		else
		{
			ps = connection
				.prepareStatement("UPDATE LEVEL SET NAME=?,RANK=? WHERE ID=?");
			ps.setString(1, getName());
			ps.setInt(2, getRank());
			ps.setInt(3, getId());
		}

		// A row count other than one is only printed, not thrown, so save returns normally.
		if (ps.executeUpdate() != 1)
		{
			System.err.println("Level.save: SQL modified something other then 1 row.");
		}
		ps.close();
	}

	/**
	 * Deletes the row that matches this object's id and leaves the object's fields unchanged.
	 */
	protected void delete(Connection connection) throws SQLException
	{
		if (connection == null) { throw new NullPointerException("Connection cannot be null."); }
		PreparedStatement ps = connection.prepareStatement("DELETE FROM LEVEL WHERE ID=?");
		ps.setInt(1, getId());
		ps.executeUpdate();
		ps.close();
	}

	public static Level getLevel(Connection connection, int id) throws SQLException
	{
		PreparedStatement stmt = connection
			.prepareStatement("SELECT * FROM LEVEL WHERE ID = ?");
		stmt.setInt(1, id);
		ResultSet rs = stmt.executeQuery();

		Level level = null;
		// Returns null when no row has the id; only the first row is read.
		if (rs.next())
		{
			level = new Level(rs);
		}

		stmt.close();

		return level;
	}

	public static Level[] getLevels(Connection connection) throws SQLException
	{
		PreparedStatement stmt = connection
			.prepareStatement("SELECT * FROM LEVEL ORDER BY RANK");
		ResultSet rs = stmt.executeQuery();

		ArrayList levels = new ArrayList();
		while (rs.next())
		{
			levels.add(new Level(rs));
		}

		stmt.close();
		// Rows come back ordered by RANK ascending; an empty table gives an empty array, not null.
		return (Level[]) levels.toArray(new Level[0]);
	}

	public static Level findLevel(Connection connection, String name) throws SQLException
	{
		// A null name is searched as the empty string and other names are trimmed, so findLevel("
		// Gold ") looks for "Gold".
		if (name == null)
		{
			name = "";
		}
		else
		{
			name = name.trim();
		}

		PreparedStatement stmt = connection
			.prepareStatement("SELECT * FROM LEVEL WHERE NAME = ?");
		stmt.setString(1, name);
		ResultSet rs = stmt.executeQuery();

		Level level = null;
		if (rs.next())
		{
			level = new Level(rs);
		}

		stmt.close();

		return level;
	}
}
