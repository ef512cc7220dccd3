package com.melvivik.assists.framework.database;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

/**
 * Utility routines
 */
public class Utility
{

	public final static int ID_UNDEFINED = -1;

	/**
	 * Pattern has no fraction of a second and one space between date and time, which is the shape
	 * getTimeStampParser splits on; the hyphens are quoted literals.
	 */
	private final static String TIMESTAMP_FORMAT = "yyyy'-'MM'-'dd HH:mm:ss";

	/**
	 * Manages the process of generating auto-incrementing keys.
	 */
	private static Hashtable autoIncTables;
	/**
	 * Table names whose KEY_INTEGER row is known to exist, so the count query runs at most once
	 * per table after initialize; only the key matters, not the stored value.
	 */
	private static Hashtable autoIncRows;

	/**
	 * Contains an "all upper case" version of the list of tables in the database
	 * when the list is loaded.  Used to reduce the number of calls to the
	 * database, the table list is only loaded when tableExists is called and a
	 * check needs to be performed for a table that is not already known to exist.
	 */
	private static Set tables;

	/**
	 * Indicates whether this is a database that is only used for this Utility
	 * instance.
	 */
	private static boolean privateDatabase = false;

	/**
	 * Called to initialize the Utility.  Creates the tables necessary to
	 * store the table keys and a table to hold the current time from the
	 * server.
	 * @param connection Connection
	 * @throws SQLException Indicates a database access error.
	 */
	public static void initialize(Connection connection)
			throws SQLException
	{
		/*
		 * Initialize internal variables.
		 */
		autoIncTables = new Hashtable();
		autoIncRows = new Hashtable();
		// Holds names exactly as the metadata reports them and only ever grows, so a table dropped
		// later still reads as existing.
		tables = Collections
				.synchronizedSet(new HashSet());
		// Every initialize resets privateDatabase to false.
		privateDatabase = false;

		/*
		 * If KEY_INTEGER does not exist, create it.
		 */
		if (!tableExists("KEY_INTEGER", connection))
		{
			// One row per table name; CURRENT_KEY is the last key handed out.
			PreparedStatement ps =
				connection.prepareStatement(
					"CREATE TABLE KEY_INTEGER "
							+ "(TABLE_NAME VARCHAR(255), "
							+ "CURRENT_KEY INT, "
							+ "PRIMARY KEY(TABLE_NAME))");
			ps.executeUpdate();
			ps.close();
		}

		/*
		 * If TIME_NOW does not exist, create it.
		 */
		if (!tableExists("TIME_NOW", connection))
		{
			// TIME_NOW must hold exactly one row so getNow's SELECT NOW() FROM TIME_NOW yields one
			// value.
			PreparedStatement ps =
				connection.prepareStatement(
					"CREATE TABLE TIME_NOW (DUMMY INT)");
			ps.executeUpdate();
			ps.close();

			PreparedStatement insertPs =
				connection.prepareStatement(
					"INSERT INTO TIME_NOW VALUES(1)");
			insertPs.executeUpdate();
			insertPs.close();
			// JDBC commit throws in auto-commit mode, so the connection must have auto-commit off.
			connection.commit();
		}
	}

	/**
	 * Called to get an integer key for the table.
	 * @param tableName Identifies the table containing the integer key.
	 * @param connection A valid Connection implementor.
	 * @throws SQLException Indicates a database access error.
	 * @return Returns an integer key for the table.
	 */
	public static int getIntKey(
			String tableName, Connection connection)
			throws SQLException
	{
		return getIntKey(tableName, 1, connection);
	}

	/**
	 * Called to get an integer key for the table.
	 * @param tableName Identifies the table containing the integer key.
	 * @param numKeys Indicates the number of keys required.
	 * @param connection Connection.
	 * @throws SQLException Indicates a database access error.
	 * @return Returns an integer key for the table.
	 */
	public static synchronized int getIntKey(
			String tableName, int numKeys, Connection connection)
			throws SQLException
	{
		int newKey;
		AutoIncGroup grp;

		/*
		 * If auto-incrementing keys have already been obtained for this table,
		 * get the next key value from the key group.
		 */
		if ((grp = (AutoIncGroup) autoIncTables.get(tableName)) != null)
		{
			// getNextKey gives 0 once the batch is used up and -1 for a batch whose range went
			// negative; either way the group is dropped and a fresh batch is fetched.
			if ((newKey = grp.getNextKey()) > 0)
				return newKey;

			autoIncTables.remove(tableName);
		}

		/*
		 * OK, need to go get a new batch of keys.
		 * If this is the first time we've looked at this table, we need to
		 * ensure that there is an entry in KEY_INTEGER for it.
		 */
		newKey = 1;
		if (!autoIncRows.containsKey(tableName))
		{
			PreparedStatement countPs =
				connection.prepareStatement(
					"SELECT COUNT(*) FROM KEY_INTEGER WHERE TABLE_NAME = ?");
			countPs.setString(1, tableName);
			ResultSet countRs = countPs.executeQuery();
			boolean found = countRs.next() && countRs.getInt(1) > 0;
			countPs.close();
			
			if (!found)
			{
				PreparedStatement insertPs =
					connection.prepareStatement(
						"INSERT INTO KEY_INTEGER (TABLE_NAME,CURRENT_KEY) "
								+ "VALUES (?,0)");
				insertPs.setString(1, tableName);
				insertPs.executeUpdate();
				insertPs.close();
			}

			/*
			 * Remember that the KEY_INTEGER row for this table exists.
			 */
			autoIncRows.put(tableName, new Integer(1));
		}

		PreparedStatement getAutoPS =
			connection.prepareStatement(
				"SELECT CURRENT_KEY FROM KEY_INTEGER WHERE TABLE_NAME=?");
		PreparedStatement incAutoPS = null;
		try
		{
		incAutoPS =
			connection.prepareStatement(
				"UPDATE KEY_INTEGER SET CURRENT_KEY=CURRENT_KEY+? "
						+ "WHERE TABLE_NAME=?");

		/*
		 * The following might create a problem when two or more processes are
		 * accessing the database at the same time.  Check to make sure that
		 * the table key was correctly updated.  If not, we try again until
		 * it is.
		 * The only problem would arise if the key was incremented by other
		 * process(es) and was exactly "numKeys" greater than the previous value.
		 */
		getAutoPS.setString(1, tableName);
		incAutoPS.setString(2, tableName);
		// Read, add numKeys, commit, re-read. With CURRENT_KEY 10 and numKeys 5, newKey is 15 and
		// keys 11 to 15 belong to this caller. The loop has no retry limit.
		for (;;)
		{
			/*
			 * Get the current key for the table.
			 */
			ResultSet rs = getAutoPS.executeQuery();
			// The row was ensured above, so next() is not checked.
			rs.next();
			// int addition wraps: a CURRENT_KEY near Integer.MAX_VALUE gives a negative newKey,
			// which is rejected below.
			newKey = rs.getInt(1) + numKeys;
			rs.close();

			/*
			 * Increment the current key for the table.
			 */
			incAutoPS.setInt(1, numKeys);
			incAutoPS.executeUpdate();
			connection.commit();

			/*
			 * Check to make sure that the table key was correctly updated.
			 */
			rs = getAutoPS.executeQuery();
			boolean gotIt = rs.next()
					&& rs.getInt(1) == newKey;
			rs.close();
			if (gotIt)
				break;

			/*
			 * We collided with the other process - retry the update after a
			 * random delay between 100 and 150 milliseconds.
			 */
			try
			{
				// A random 100 to 150 ms pause staggers competing processes so they do not collide
				// again in lockstep.
				Thread.sleep(
					(long) (Math.random() * 50.0 + 100.0));
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
				throw new SQLException(
						"Database.getIntKey: Interrupted while waiting to retry for table '"
						+ tableName + "'.");
			}
		}
		}
		finally
		{
			if (incAutoPS != null)
				incAutoPS.close();
			getAutoPS.close();
		}

		/*
		 * If there will be additional keys to be returned, create a key group
		 * for this table.
		 */
		if (numKeys > 1)
		{
			// With newKey 15 and numKeys 5, the group starts at 10 and ends at 15; the first
			// getNextKey returns 11 and later calls return 12 to 15. With numKeys 1, newKey is
			// returned directly and no group is kept.
			grp = new AutoIncGroup(newKey - numKeys, newKey);
			newKey = grp.getNextKey();
			autoIncTables.put(tableName, grp);
		}
		if (newKey < 0)
		{
			throw new SQLException(
					"Database.getIntKey: Exhausted all key values for table '"
					+ tableName
					+ "'.  Database maintenance must be performed.");
		}
		return newKey;
	}

	/**
	 * Called to determine if a table exists.  Uses the synchronized Set
	 * "tables" to cut down on the number of hits to the database.
	 * @param tableName String
	 * @param connection Connection
	 * @throws SQLException Indicates a database access error.
	 * @return Returns a boolean value indicating whether the named table exists.
	 */
	public static boolean tableExists(
			String tableName, Connection connection)
			throws SQLException
	{
		// The cache holds upper-case names, so a match needs the database to report unquoted names
		// in upper case.
		String ucTableName = tableName.toUpperCase();
		boolean found = false;

		/*
		 * Check to see if table name is in our list of tables.
		 */
		if (tables.contains(ucTableName))
			found = true;
		/*
		 * If not, load the list of tables in the database.
		 */
		else
		{
			String quotedTableName =
				ucTableName.replaceAll("_", "\\_");
			DatabaseMetaData metaData =
				connection.getMetaData();
			ResultSet resultSet =
				metaData.getTables(
					null, null, quotedTableName, new String[] { "TABLE" });
			// Every table matching the pattern is cached, not only the one requested.
			while (resultSet.next())
			{
				// Column 3 of getTables is TABLE_NAME.
				String foundTableName = resultSet.getString(3);
				if (ucTableName.equals(foundTableName))
					found = true;
				tables.add(foundTableName);
			}
			resultSet.close();
		}

		return found;
	}

	/**
	 * Gets the current time from the database server, falling back to the
	 * local time if none is returned.
	 * @param connection Connection
	 * @throws SQLException Indicates a database access error.
	 * @return Returns the current time.
	 */
	public static Timestamp getNow(Connection connection)
			throws SQLException
	{
		PreparedStatement ps =
			connection.prepareStatement("SELECT NOW() FROM TIME_NOW");
		Timestamp timeStamp = null;
		try
		{
			ResultSet rs = ps.executeQuery();
			if (rs.next())
				timeStamp = rs.getTimestamp(1);
		}
		finally
		{
			ps.close();
		}
		// Null when TIME_NOW has no row or NOW() returns NULL; the local clock is used instead.
		if (timeStamp == null)
			timeStamp =
				new Timestamp(Calendar.getInstance().getTimeInMillis());
		return timeStamp;
	}

	/**
	 * Formats a Date value into a String appropriate for use in a
	 * SQL time stamp.
	 * The TIMESTAMP_FORMAT is in LDBC format 
	 * @param date Date to be converted.
	 * @return Returns the equivalent String value.
	 */
	public static String getTimestampString(Date date)
	{
		return formatDateTimeLDBC(date);
	}

	/**
	 * Converts a Date value into a Timestamp.
	 * @param date Date to be converted.
	 * @return Returns the equivalent Timestamp value.
	 */
	public static Timestamp getTimestamp(Date date)
	{
		return getTimeStampLDBC(date);
	}

	/**
	 * Converts a Date value into a Timestamp by formatting it with
	 * TIMESTAMP_FORMAT and parsing the result.
	 * @param date Date to be converted.
	 * @return Returns the equivalent Timestamp value.
	 */
	public static Timestamp getTimeStampLDBC(Date date)
	{
		// The format drops milliseconds, and parsing zeroes nanos, so the result is truncated to
		// whole seconds in the default time zone.
		return getTimeStampParser(
				new SimpleDateFormat(TIMESTAMP_FORMAT).format(date));
	}

	/**
	 * Formats a Date value into a String appropriate for use in a
	 * SQL time stamp.
	 * The TIMESTAMP_FORMAT is in LDBC format 
	 * @param date Date to be converted.
	 * @return Returns the equivalent String value.
	 */
	public static String formatDateTimeLDBC(Date date)
	{
		// Result takes the JDBC escape form {ts 'yyyy-MM-dd HH:mm:ss'}.
		return formatDateTimeLDBC(
				new SimpleDateFormat(TIMESTAMP_FORMAT).format(date));
	}

	/**
	 * This formats a String to an LDBC form String
	 * @param dateTime String to process
	 * @return String in LDBC format
	 */
	public static String formatDateTimeLDBC(String dateTime)
	{
		dateTime = fixDateTime(dateTime);
		// Input that is already wrapped is not wrapped twice. If it carried a fraction,
		// fixDateTime also cut the closing quote, and it is added back here.
		if (!dateTime.startsWith("{ts '"))
			dateTime = "{ts '" + dateTime;

		if (!dateTime.endsWith("'}"))
			dateTime = dateTime + "'}";

		return dateTime;
	}

	/**
	 * Parses a String in JDBC timestamp form into a Timestamp.
	 * @param value String to process
	 * @return Timestamp object
	 */
	public static Timestamp getTimeStampParser(String value)
	{
		if (value == null)
			return null;

		// Keeps only digits, '-', ':' and spaces, so braces, quotes and letters from the escape
		// form are stripped.
		String val =
			fixDateTime(value).replaceAll("[^\\d-: ]", "").trim();

		int y = 0;
		int mn = 0;
		int d = 0;
		int h = 0;
		int m = 0;
		int s = 0;

		try
		{
			// Expects exactly one space between date and time; a double space leaves an empty
			// token and parsing fails.
			String[] ts = val.split(" ");
			String[] dt = ts[0].split("-");
			String[] tm = ts[1].split(":");

			y = Integer.parseInt(dt[0]);
			// Calendar months are zero-based.
			mn = Integer.parseInt(dt[1]) - 1;
			d = Integer.parseInt(dt[2]);
			h = Integer.parseInt(tm[0]);
			m = Integer.parseInt(tm[1]);
			s = Integer.parseInt(tm[2]);
		}
		catch (Exception e)
		{
			System.err.println("Column.getTimeStamp: "
					+ "Invalid Timestamp value: " + value);
		}

		// getInstance carries the current milliseconds, which set does not clear; setNanos(0)
		// below removes them.
		Calendar cal = Calendar.getInstance();
		cal.set(y, mn, d, h, m, s);

		Timestamp timestamp = new Timestamp(cal.getTimeInMillis());

		/*
		 * Blank out the NANOSECONDS
		 */
		timestamp.setNanos(0);
		return timestamp;
	}

	/**
	 * This insures that a String has a date followed by a time value, it also
	 * truncates all values beyond seconds
	 * @param dateTime to be checked
	 * @return fixed date string
	 */
	public static String fixDateTime(String dateTime)
	{
		if (dateTime == null)
			return "";

		dateTime = dateTime.trim();
		// Cuts from the last '.', so "12:30:45.123" becomes "12:30:45".
		int i = dateTime.lastIndexOf('.');
		if (i > -1)
			dateTime = dateTime.substring(0, i);

		// No colon means date only, so midnight is appended.
		if (dateTime.indexOf(':') < 0)
			dateTime = dateTime + " 00:00:00";

		return dateTime;
	}

	/**
	 * @return Returns the privateDatabase.
	 */
	public static boolean privateDatabase()
	{
		return privateDatabase;
	}

	/**
	 * @param prvt The privateDatabase to set.
	 */
	public static void privateDatabase(boolean prvt)
	{
		privateDatabase = prvt;
	}

	/**
	 * Simple class to manage key groups.
	 */
	private static class AutoIncGroup
	{
		/**
		 * currentKey is the last key given out; maxKey is the last key in the batch.
		 */
		int currentKey;
		int maxKey;

		AutoIncGroup(int currentKey, int maxKey)
		{
			this.currentKey = currentKey;
			this.maxKey = maxKey;
		}

		public int getNextKey()
		{
			// A negative maxKey marks a batch whose range went negative.
			if (maxKey < 0)
				return -1;

			// Returns currentKey+1 up to maxKey, then 0 on every later call.
			return ++currentKey <= maxKey ? currentKey : 0;
		}
	}
}
