/*
 * Maps rows of a per-product scan table to in-memory groups and writes them back through JDBC. The
 * table name is looked up on each call in the static tableNames map, keyed by the application's
 * default product ID, so an entry must be registered before any database method runs. Free-form
 * key/value data is kept in a map and stored as one comma-separated DATA string. A group can be
 * locked by a background thread that saves the row every 40 seconds with LOCK_TIME_STAMP set 45
 * seconds past database time. isLocked first clears expired locks and then reads that column back.
 */
package com.melvivik.assists.framework.database;

import com.qualario.assists.gui.Application;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ScanGroup
{
	/**
	 * Maps an Integer product ID to the scan table name; getTableName throws a RuntimeException
	 * when the current product has no entry.
	 */
	public static final Map tableNames = new HashMap();
	
	/**
	 * Volatile because the Lock constructor polls it while the lock thread's first save assigns
	 * it; -1 marks a group that has never been saved.
	 */
	private volatile int id;
	private Timestamp timeStamp;
	/**
	 * String keys to String values, written out by getDataString and filled by setDataString.
	 */
	private Map data;	
	private boolean processed;	
	private boolean editable;
	/**
	 * Expiry time of the current lock; null means the row is unlocked.
	 */
	private Timestamp lockTimeStamp;	
	
	/**
	 * At most one lock thread per group: startLock creates it only when this is null, and stopLock
	 * clears it.
	 */
	private Lock lock;
	
	/**
	 * The data map starts empty; passing -1 as id makes the first save insert a new row with a
	 * generated key.
	 */
	public ScanGroup(int id, boolean processed, boolean editable, Timestamp timeStamp, Timestamp lockTime)
	{
		setID(id);
		setProcessed(processed);
		setEditable(editable);
		setTimeStamp(timeStamp);
		setLockTime(lockTime);
		data = new HashMap();
	}

	/**
	 * Reads the current row: PROCESSED and EDITABLE count as true only when they hold 1, and DATA
	 * is parsed into the map afterwards.
	 */
	protected ScanGroup(ResultSet rs) throws SQLException
	{
		this(rs.getInt("ID"), rs.getInt("PROCESSED")==1, rs.getInt("EDITABLE")==1, rs.getTimestamp("TIME_STAMP"), rs.getTimestamp("LOCK_TIME_STAMP"));
		setDataString(rs.getString("DATA"));
	}
	
	private static String getTableName()
	{
		// Looked up on every call, so SQL built after the default product changes goes to that
		// product's table.
		String tableName = (String)tableNames.get(new Integer(Application.instance.getDefaultProductId()));
		if (tableName == null)
		{
			throw new RuntimeException("ScanTable not properly defined for this product.");
		}
		
		return tableName;
	}
	public int getID()
	{
		return id;
	}
	
	public void setID(int id)
	{
		this.id = id;
	}
	
	public String getData(String key)
	{
		return (String)data.get(key);
	}
	
	public void setData(String key, String value)
	{
		data.put(key, value);
	}
	
	/**
	 * Joins entries as "key=value, " and then drops the trailing two characters, so {a=1, b=2}
	 * becomes "a=1, b=2" in HashMap iteration order, and an empty map gives "". A key or value
	 * containing a comma cannot be read back by setDataString.
	 */
	protected String getDataString()
	{
		StringBuffer buff = new StringBuffer();
		for (Iterator it = data.keySet().iterator(); it.hasNext();)
		{
			String key = (String)it.next();
			buff.append(key + "=" + data.get(key));
			buff.append(", ");
		}
		
		if (buff.length() > 0)
			buff.setLength(buff.length()-2);
			
		return buff.toString();
	}
	
	/**
	 * Adds to the existing map without clearing it; null or empty input changes nothing.
	 */
	protected void setDataString(String dataString)
	{
		if ((dataString == null) || (dataString.length() < 1))
			return;
		
		String[] dataArray = dataString.split(",");
		for (int i = 0; i < dataArray.length; i++)
		{
			// Each piece is split at its first '=', and the key and value are trimmed, so " b=2"
			// gives b→"2" and "a=" gives an empty value; a piece with no '=' throws.
			int split = dataArray[i].indexOf('=');
			if ((split < 0) || (split == dataArray[i].length()))
			{
				throw new IllegalArgumentException("Data, " + dataArray[i] + ", illegally formatted.");
			}
			
			String key = dataArray[i].substring(0,split).trim();
			String value = dataArray[i].substring(split+1, dataArray[i].length()).trim();
			
			data.put(key, value);
		}
	}
	
	public boolean isProcessed()
	{
		return processed;
	}
	
	public void setProcessed(boolean processed)
	{
		this.processed = processed;
	}
	
	public boolean isEditable()
	{
		return editable;
	}
	
	public void setEditable(boolean editable)
	{
		this.editable = editable;
	}
	
	public Timestamp getTimeStamp()
	{
		return timeStamp;
	}
	
	public void setTimeStamp(Timestamp timeStamp)
	{
		this.timeStamp = timeStamp;
	}
	
	public Timestamp getLockTime()
	{
		return lockTimeStamp;
	}
	
	public void setLockTime(Timestamp lockTimeStamp)
	{
		this.lockTimeStamp = lockTimeStamp;
	}
	
	public boolean isLocked(Connection connection) throws SQLException
	{
		// A negative ID means a new group that hasn't been saved yet
		if (id < 0)
			return false;
		
		// Expiring stale locks first makes a lock whose holder stopped refreshing read as
		// unlocked; this also commits the connection.
		expireHeaderLocks (connection);

		PreparedStatement ps = connection.prepareStatement("SELECT LOCK_TIME_STAMP FROM " + getTableName() + " WHERE ID=?");
		try
		{
		ps.setInt(1, id);
		ResultSet rs = ps.executeQuery();
		
		// When no row matches, the in-memory lock time is left as it was.
		if (rs.next())
		{
			setLockTime(rs.getTimestamp(1));
		}
		}
		finally
		{
			ps.close();
		}
		
		// Any processed booklet for this group marks it not editable, in memory only; the change
		// reaches the row only on a later save.
		int numProcessed = ScanBooklet.countProcessed(connection, id);
		if (numProcessed > 0)
			setEditable(false);
			
		return getLockTime() != null;
	}
	
	/**
	 * Blocks in the Lock constructor until an unsaved group has been given its ID by the lock
	 * thread's first save.
	 */
	public void startLock(Connection connection) throws SQLException
	{
		if (lock == null)
		{
			lock = new Lock(this, connection);
		}
	}
	
	/**
	 * Returns at once; the final save that clears the lock time happens later on the lock thread.
	 */
	public void stopLock()
	{
		if (lock != null)
		{
			lock.stop();
			lock = null;
		}
	}
	
	/**
	 * An ID of exactly -1 inserts a row under a key from Utility.getIntKey; any other ID updates
	 * that row. An update that matches no row changes 0 rows and is only logged.
	 */
	public void save(Connection connection) throws SQLException
	{
		if (connection == null)
			throw new NullPointerException("Connection cannot be null.");
		
		PreparedStatement ps;
		if (getID() == -1)
		{
			setID(Utility.getIntKey(getTableName(), connection));
			ps = connection.prepareStatement("INSERT INTO " + getTableName() + " (ID, PROCESSED, EDITABLE, DATA, TIME_STAMP, LOCK_TIME_STAMP) VALUES (?,?,?,?,?,?)");
			ps.setInt(1,getID());
			ps.setInt(2, isProcessed()?1:0);
			ps.setInt(3, isEditable()?1:0);
			ps.setString(4, getDataString());			
			ps.setTimestamp(5, getTimeStamp());
			ps.setTimestamp(6, getLockTime());
		}
		else
		{
			ps = connection.prepareStatement("UPDATE " + getTableName() + " SET PROCESSED=?, EDITABLE=?, DATA=?, TIME_STAMP=?, LOCK_TIME_STAMP=? WHERE ID=?");
			ps.setInt(1, isProcessed()?1:0);
			ps.setInt(2, isEditable()?1:0);
			ps.setString(3, getDataString());
			ps.setTimestamp(4, getTimeStamp());
			ps.setTimestamp(5, getLockTime());
			ps.setInt(6, getID());
		}

		try
		{
			if (ps.executeUpdate() != 1)
			{
				System.err.println("ScanGroup.save: SQL modified something other then 1 row.");
			}
		}
		finally
		{
			ps.close();
		}
		// Commits everything pending on the connection, including work the caller did before this
		// call.
		connection.commit();	
	}
	
	/**
	 * Throws an SQLException when no row had this ID; no commit is made here.
	 */
	public void delete(Connection connection) throws SQLException
	{
		if (connection == null)
			throw new NullPointerException("Connection cannot be null.");
		
		PreparedStatement ps = connection.prepareStatement("DELETE FROM " + getTableName() + " WHERE ID=?");
		int count;
		try
		{
			ps.setInt(1, getID());
			count = ps.executeUpdate();
		}
		finally
		{
			ps.close();
		}
		
		if (count == 0)
			throw new SQLException("Failed to delete ScanBooklet");
	}
	
	public static List getScanGroups(Connection connection) throws SQLException
	{
		if (connection == null)
			throw new NullPointerException("Connection cannot be null.");
		
		List groups = new ArrayList();
		
		PreparedStatement ps = connection.prepareStatement("SELECT * FROM " + getTableName());
		
		try
		{
		ResultSet rs = ps.executeQuery();
		while (rs.next())
		{
			groups.add(new ScanGroup(rs));
		}		
		}
		finally
		{
			ps.close();
		}
		
		return groups;
	}
	
	/**
	 * When the flag is true, rows with EDITABLE=0 are selected; when it is false, rows with
	 * PROCESSED=0 are selected.
	 */
	public static List getScanGroups(Connection connection, boolean processed) throws SQLException
	{
		if (connection == null)
			throw new NullPointerException("Connection cannot be null.");
		
		List groups = new ArrayList();
		
		PreparedStatement ps;
		if (processed)
		{
			ps = connection.prepareStatement("SELECT * FROM " + getTableName() + " WHERE EDITABLE=0");			
		}
		else
		{
			ps = connection.prepareStatement("SELECT * FROM " + getTableName() + " WHERE PROCESSED=0");			
		}
		
		try
		{
		ResultSet rs = ps.executeQuery();
		while (rs.next())
		{
			groups.add(new ScanGroup(rs));
		}		
		}
		finally
		{
			ps.close();
		}
		
		return groups;
	}
	
	/**
	 * Each non-null bound becomes an inclusive java.sql.Date comparison on TIME_STAMP, bound in
	 * array order; with both bounds null every row is returned.
	 */
	public static List getScanGroupsByDateRange(Connection connection, DateRange dateRange) throws SQLException
	{
		if (connection == null)
			throw new NullPointerException("Connection cannot be null.");
			
		if (!dateRange.isValid())
			throw new IllegalArgumentException("DateRange is not valid.");
		
		List groups = new ArrayList();
		
		StringBuffer sql = new StringBuffer("SELECT * FROM " + getTableName());
		String dateClause;
		Date[] dateParameters;
		if ((dateRange.getStartDate() != null) && (dateRange.getEndDate() != null))
		{
			dateClause = " WHERE TIME_STAMP >= ? AND TIME_STAMP <= ?";
			dateParameters = new Date[] { new Date(dateRange.getStartDate().getTime()), new Date(dateRange.getEndDate().getTime()) };						
		}
		else if (dateRange.getStartDate() != null)
		{
			dateClause = " WHERE TIME_STAMP >= ?";
			dateParameters = new Date[] { new Date(dateRange.getStartDate().getTime()) };			
		}
		else if (dateRange.getEndDate() != null)
		{
			dateClause = " WHERE TIME_STAMP <= ?";
			dateParameters = new Date[] { new Date(dateRange.getEndDate().getTime()) };			
		}
		else
		{
			dateClause = "";
			dateParameters = new Date[] {};
		}
	
		sql.append(dateClause);
		
		PreparedStatement ps = connection.prepareStatement(sql.toString());
		for (int i = 0; i < dateParameters.length; i++)
		{
			ps.setDate(i+1, dateParameters[i]);	
		}
		try
		{
		ResultSet rs = ps.executeQuery();
		while (rs.next())
		{
			groups.add(new ScanGroup(rs));
		}		
		}
		finally
		{
			ps.close();
		}
		
		return groups;
	}
	
	
	/**
	 * Returns null when no row has this ID.
	 */
	public static ScanGroup getScanGroup(Connection connection, int id) throws SQLException
	{
		if (connection == null)
			throw new NullPointerException("Connection cannot be null.");
		
		PreparedStatement ps = connection.prepareStatement("SELECT * FROM " + getTableName() + " WHERE ID=?");
		ps.setInt(1,id);
		
		try
		{
			ResultSet rs = ps.executeQuery();
			if (rs.next())
			{
				return new ScanGroup(rs);
			}
		}
		finally
		{
			ps.close();
		}
		
		return null;
	}
	
	/**
	 * Clears every lock in the table whose expiry is earlier than the database's current time,
	 * then commits. Using the database clock means all clients compare against the same time.
	 */
	public static void expireHeaderLocks (Connection connection) throws SQLException
	{
		PreparedStatement ps = connection.prepareStatement ("UPDATE " + getTableName() + " SET LOCK_TIME_STAMP=NULL WHERE LOCK_TIME_STAMP<?");
		try
		{
			ps.setTimestamp(1, Utility.getNow (connection));
			ps.executeUpdate();
		}
		finally
		{
			ps.close();
		}
		connection.commit();
	}
	
	/**
	 * Heartbeat that holds the row's lock. It saves and commits through the same connection the
	 * caller passed to startLock.
	 */
	private class Lock implements Runnable
	{
		/**
		 * The refresh interval (40 s) is shorter than the timeout (45 s), so each renewal lands
		 * about 5 seconds before the previous expiry.
		 */
		public static final int REFRESH_INTERVAL = 40;
		public static final int TIMEOUT_INTERVAL = 45;
		
		private volatile boolean run = true;
		private final ScanGroup group;
		private final Connection connection;
		private Thread thread = null;
		
		public Lock(ScanGroup scanGroup, Connection connection) throws SQLException
		{
			if ((scanGroup == null) || (connection == null))
				throw new NullPointerException("ScanHeader:Lock.ctor: Null parms");
				
			this.group = scanGroup;
			this.connection = connection;
			thread = new Thread(this);
			Thread started = thread;
			
			thread.start();	
			try
			{
				// The run thread's first save gives an unsaved group its ID. The constructor polls
				// every 200 ms and returns once that has happened or the run thread has ended.
				while ((scanGroup.id < 0) && started.isAlive())
					Thread.sleep(200);
			}
			catch (InterruptedException ie)
			{
				ie.printStackTrace();
			}
		}
	
		/**
		 * An interrupt from stop only cuts the sleep short, and the loop then rechecks run. Any
		 * other exception, for example from save, ends the loop. Either way the lock time is
		 * cleared and saved, so the row reads as unlocked.
		 */
		public void run()
		{
			try
			{
				while (run)
				{				
					try
					{					
						Timestamp ts = Utility.getNow(connection);
						// For example, a database time of 12:00:00 gives an expiry of 12:00:45.
						ts.setTime(ts.getTime() + TIMEOUT_INTERVAL * 1000);
						group.setLockTime(ts);
						group.save(connection);
						
						Thread.sleep(REFRESH_INTERVAL * 1000);				
					}
					catch (InterruptedException e)
					{
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();	
			}
			
			try
			{
				group.setLockTime(null);
				group.save(connection);
				thread = null;
			}
			catch (Exception e)
			{
				e.printStackTrace();	
			}
		}
		
		/**
		 * Clears run before interrupting, so a thread woken from sleep sees the flag and leaves
		 * the loop. The thread is read into a local variable because the lock thread sets it to
		 * null.
		 */
		public void stop()
		{
			run=false;
			Thread t = thread;
			if (t != null)
				t.interrupt();			
		}
	}
}
