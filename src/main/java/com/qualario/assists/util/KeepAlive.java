package com.qualario.assists.util;

import com.qualario.assists.database.Database;
import com.qualario.assists.database.io.Column;
import com.qualario.assists.gui.Application;
import com.qualario.assists.registration.Registration;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * Maintains an up-to-date timeout in the database of this program's users.  
 * When the program exits, the user is removed from the table.  Any abnormal 
 * terminations (e.g., machine is shut down, etc.) can still be cleaned up as 
 * long as someone else in the organization using this product is doing a 
 * similar function, such as having KeepAlive active.
 */
public class KeepAlive implements Runnable, PropertyChangeListener {

	public static final int REFRESH_INTERVAL = 60;			// number of seconds to sleep between refreshes 1 minute
	/**
	 * The timeout must outlast the refresh sleep so the row stays current between updates. Here
	 * that leaves a 5 second margin.
	 */
	public static final int TIMEOUT_INTERVAL = 65;			// number of seconds to expiration (must be > REFRESH_INTERVAL) 1 minute, 5 seconds
	public static final int REFRESH_INTERVAL_LOCAL = 20;	// number of seconds to sleep between refreshes - local connection 20 seconds
	public static final int TIMEOUT_INTERVAL_LOCAL = 25;	// number of seconds to expiration (must be > REFRESH_INTERVAL) - local connection 25 seconds  
	
	/**
	 * Active-user queries compare against database time minus 10 seconds. A row therefore still
	 * counts for up to 10 seconds after its timeout.
	 */
	private static final int GAP = -10;		// gap between user processing time and time stamp (e.g., 
											// when 2 users execute getActiveUserIds at roughly the same
											// time)
	
	public static final String LOGIN_TABLE = "LOGIN";

	private static Thread thread = null;
	private static volatile KeepAlive instance = null;	// singleton pattern
	private Application application;
	private Database database;
	private String host = "Unknown";
	private long maintTime = 0; 
	
	private int userId;
	private int refreshInterval = REFRESH_INTERVAL;
	private int timeoutInterval = TIMEOUT_INTERVAL;
	
	private int[] productIds;
	
	protected boolean run = true;

	/**
	 * Only one instance runs. This blocks until the previous instance's run loop ends and clears
	 * the instance field.
	 */
	public KeepAlive(Application app, int userId, Registration[] regs) throws SQLException {
		if (instance != null) {
			instance.stop();
			while (instance != null) { // wait until the previous instance is cleared (its thread has died)
				try {
					Thread.sleep(100);
				} catch (InterruptedException ex) { }
			}
		}		
		instance = this;
		application = app;
		setDatabase(app.database);
		application.addPropertyChangeListener(this);
		try {
			host = InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException uhe) { } // safe to ignore
		this.userId = userId;

		productIds = new int[regs.length];
		for (int i=0; i<regs.length; i++)
			productIds[i] = regs[i].getProductId();
		
		if (app.getDBInfoFromPrefs().isLocal()) {
			refreshInterval = REFRESH_INTERVAL_LOCAL;
			timeoutInterval = TIMEOUT_INTERVAL_LOCAL;
		} else {
			refreshInterval = REFRESH_INTERVAL;
			timeoutInterval = TIMEOUT_INTERVAL;
		}
		
		// Removes this user's rows for these products first, so the inserts below do not duplicate
		// them.
		logout();		// clean out any old entries
		for (int i=0; i<productIds.length; i++)
			login(productIds[i]);	// set first timeout

		thread = new Thread(this);
		thread.setName("Assists Keep Alive");
		thread.start();

	} // end constructor

	private void setDatabase(Database database) {
		if (database == null)
			throw new IllegalArgumentException("KeepAlive.setDatabase: database cannot be null.");
		this.database = database;
	}
	
	/**
	 * Resets the timeout
	 */
	public void run() {
		while (run) {
			try {
				
				// Computed once per pass from the database clock and used for both the maintenance
				// check and the update.
				Timestamp timeout = KeepAlive.getTimeout(database, timeoutInterval);

				// if maintenance was requested and time has expired, do a forced logout
				// of the users
				if (maintTime > 0 && System.currentTimeMillis() > maintTime) {
					if (needsMaintenance(timeout)) 
						forceQuit("Database maintenance must be performed.");
				}
				
				// check to see if stop() called while thread sleeping
				if (run) {
					update(timeout);
					// stop() interrupts this sleep. The InterruptedException is swallowed and the
					// loop then sees run is false.
					Thread.sleep(refreshInterval * 1000);
				}
			} catch (InterruptedException ie) {
				// it's okay if this was interrupted
			} catch (Exception ex) {
				// Any other failure stops the loop through forceQuit.
				forceQuit("KeepAlive: An unrecoverable error has occurred.  Details: " + ex.toString());
			}
		}
		// Clearing instance releases a constructor waiting for this thread to finish.
		thread = null;
		instance = null;	// singleton pattern
	}
	
	private void forceQuit(String msg) {
		// Clears the deadline and stops the loop, and removes this user's rows before the
		// application quits.
		maintTime = 0;
		run = false;
		logout();
		application.forceQuit(msg);
	}
	
	public void stop() {	
		run = false;
		logout();	
		if (thread != null)
			thread.interrupt();
	}
	
	/**
	 * Errors are only printed, so stop() and forceQuit() always go on. USER_ID is bound once and
	 * reused for every product.
	 */
	private synchronized void logout() {
		PreparedStatement ps = null;
		try {
			ps = database.prepareStatement(
					"DELETE FROM " + LOGIN_TABLE + " WHERE PRODUCT_ID=? AND USER_ID=?");
			ps.setInt(2, userId);
			for (int i=0; i<productIds.length; i++) {
				ps.setInt(1, productIds[i]);
				ps.executeUpdate();
			}
			database.commit();
		} catch (Exception e) { 
			System.err.println("KeepAlive.logout: Error logging out - " + e.toString());
		} finally {
			if (ps != null)
				try { ps.close(); } catch (SQLException ce) { }
		}
	}
	
	private void login(int productId) throws SQLException {
		PreparedStatement ps = database.prepareStatement(
			"INSERT INTO " + LOGIN_TABLE + "(PRODUCT_ID, USER_ID, TIMEOUT, HOST) " +
			"VALUES(?,?,?,?)");
		try {
			ps.setInt(2, userId);
			ps.setTimestamp(3, Column.getTimeStamp(KeepAlive.getTimeout(database, timeoutInterval)));
			ps.setString(4, host);
			ps.setInt(1, productId);
			ps.executeUpdate();
		} finally {
			ps.close();
		}
		database.commit();
	}
	
	private synchronized void update(Timestamp timeout) throws SQLException {
		PreparedStatement ps = database.prepareStatement(
			"UPDATE " + LOGIN_TABLE + 
			" SET TIMEOUT = ? " + 
			" WHERE PRODUCT_ID = ? AND USER_ID = ?");
		ps.setTimestamp(1, timeout);
		ps.setInt(3, userId);
		
		try {
			for (int i=0; i<productIds.length; i++) {
				ps.setInt(2, productIds[i]);
				// No row updated means the row is gone, so it is inserted again while still running.
				if (ps.executeUpdate() < 1 && run) {
					
					// this could occur if the database is restored or users are cleaned up
					
					login(productIds[i]);
				}
			}
		} finally {
			ps.close();
		}
		database.commit();
		
		// The first detection sets a deadline 3 minutes ahead. The message runs on its own thread
		// so the refresh loop is not held up. Once maintenance is no longer pending, the deadline
		// is dropped.
		if (needsMaintenance(timeout)) {
			// if maintenance was already requested, then nothing to be done
			if (maintTime == 0) {
				maintTime = System.currentTimeMillis() + (1000 * 60 * 3);	// 3 minutes					
				new MessageThread();
			}
		} else {
			maintTime = 0;	// whether this is 0 anyway or if it has just changed, it's not needed
		}
	}
	
	/**
	 * Returns database now plus interval seconds. An interval of 65 gives now + 65s, and GAP gives
	 * now − 10s.
	 */
	public static Timestamp getTimeout(Database db, int interval) throws SQLException {
		// use the database clock rather than the system clock
		Timestamp date = com.melvivik.assists.framework.database.Utility.getNow(db.getConnection());
		date.setTime(date.getTime() + (interval * 1000));
		return com.melvivik.assists.framework.database.Utility.getTimestamp(date);
	}

	public static int countActiveUsers(Database db, int productId) throws SQLException {
		PreparedStatement ps = db.prepareStatement(
			"SELECT COUNT(*) FROM " + LOGIN_TABLE + " WHERE PRODUCT_ID = ? " +
			" AND TIMEOUT > ?"); 
		ps.setInt(1, productId);
		ps.setTimestamp(2, getTimeout(db, GAP));
		ResultSet rs = ps.executeQuery();
		int count = rs.next() ? rs.getInt(1) : 0;
		ps.close();
		return count;
	}

	public static int[] getActiveUserIds(Database db, int productId) throws SQLException {
		PreparedStatement ps = db.prepareStatement(
			"SELECT USER_ID FROM " + LOGIN_TABLE + " WHERE PRODUCT_ID = ? " +
			" AND TIMEOUT > ?"); 
		ps.setInt(1, productId);
		ps.setTimestamp(2, getTimeout(db, GAP));
		ResultSet rs = ps.executeQuery();
		List userIdList = new ArrayList();
		while (rs.next())
			userIdList.add(new Integer(rs.getInt(1)));
		ps.close();
		// Returns null, not an empty array, when no user is active.
		int[] userIds = null;
		if (userIdList.size() > 0) {
			userIds = new int[userIdList.size()];
			for (int i = 0; i < userIds.length; i++)
				userIds[i] = ((Integer) userIdList.get(i)).intValue();
		}
		return userIds;
	}
	
	public static int countDistinctActiveUsers(Database db) throws SQLException {
		//use a WHERE clause to make sure people who didn't clean out
		//their record are not counted because of time out
		PreparedStatement ps = db.prepareStatement(
			"SELECT DISTINCT USER_ID FROM " + LOGIN_TABLE +
			" WHERE TIMEOUT > ?"); 
		ps.setTimestamp(1, getTimeout(db, GAP));
		ResultSet rs = ps.executeQuery();
		int count = 0;
		// Counts the distinct rows by stepping through the result.
		while (rs.next())
			count++;	
		rs.close();
		ps.close();
		return count;
	}

	public static int countActiveUsers(Database db) throws SQLException {
		//use a WHERE clause to make sure people who didn't clean out
		//their record are not counted because of time out
		PreparedStatement ps = db.prepareStatement(
			"SELECT COUNT(*) FROM " + LOGIN_TABLE + " WHERE TIMEOUT > ?");
		ps.setTimestamp(1, getTimeout(db, GAP));
		ResultSet rs = ps.executeQuery();
		int count = rs.next() ? rs.getInt(1) : 0;
		ps.close();
		return count;
	}

	public static boolean loggedIn(Database db, int productId, int userId) throws SQLException {
      PreparedStatement ps = db.prepareStatement(
     	"SELECT USER_ID FROM " + LOGIN_TABLE + 
     	" WHERE PRODUCT_ID = ?  AND USER_ID = ?  AND TIMEOUT > ?"); 
      ps.setInt(1, productId);
      ps.setInt(2, userId);
      ps.setTimestamp(3, getTimeout(db, GAP));
      ResultSet rs = ps.executeQuery();
      boolean loggedIn = rs.next();
      ps.close();
      return loggedIn;
	}
	
	public void propertyChange(PropertyChangeEvent evt) {
		String evtName = evt.getPropertyName();
		if ("database".equals(evtName)) {
			// Only a non-null database that differs from the old one replaces the current one.
			if (evt.getNewValue() != null && evt.getNewValue() != evt.getOldValue()) {
				setDatabase(application.database);
			}
		}
	}

	class MessageThread implements Runnable {
		
		public MessageThread() {
			new Thread(this).start();
		}

		public void run() {	
			// shows the maintenance request on its own thread
			Utility.displayError(null, "Maintenance Request", 
			"An administrative user would like to perform maintenance on this database."
			+ "  Please save your work and log out as soon as possible."
			+ "  If you do not log out, the program will log you out"
			+ " automatically in 3 minutes.");
		}	
	}

	public boolean needsMaintenance(Timestamp timeout) throws SQLException {
		int maintID = Maintenance.inProgressUserID(database, timeout);
		// A value of -1 or below means no maintenance. Maintenance started by the current user
		// does not count.
		return maintID > -1 && maintID != application.getUser().getId();		
	}

	public static void cleanUpUsers(Database database) throws SQLException {
		PreparedStatement ps = database.prepareStatement(
			"DELETE FROM " + LOGIN_TABLE + " WHERE TIMEOUT < ?");
		// Deletes rows whose timeout is more than 10 seconds behind database time.
		ps.setTimestamp(1, getTimeout(database, GAP));
		ps.executeUpdate();
		ps.close();
		database.commit();
	}
}
