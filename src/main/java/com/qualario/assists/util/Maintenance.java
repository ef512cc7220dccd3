/*
 * Records a database maintenance run as one row in the MAINTENANCE table and coordinates it with
 * other logged-in users. The constructor inserts the row with no END_TIME and result code -1.
 * start and wait then keep pushing TIMEOUT forward while KeepAlive reports other active users, and
 * stop writes END_TIME and the final code. A static field holds the single live run from a
 * successful constructor until stop. The static queries classify rows: unfinished with TIMEOUT not
 * yet passed counts as in progress, and the newest expired row without END_TIME counts as failed.
 * checkMaint drives the whole sequence from the UI.
 */
package com.qualario.assists.util;

import com.qualario.assists.database.Database;
import com.qualario.assists.gui.IndeterminateProgressPanel;
import com.melvivik.assists.framework.database.User;

import java.awt.Window;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Date;

public class Maintenance {
    public static final String MAINTENANCE_TABLE = "MAINTENANCE";
    public static final int WAIT_FOR_LOGOUT_MINUTES = 3;
    /**
     * Extra seconds added to TIMEOUT by start while others are still logged in; 3 * 60 gives 180.
     */
    public static final int WAIT_FOR_LOGOUT_SECONDS = (WAIT_FOR_LOGOUT_MINUTES * 60);
    /**
     * Assigned only after the insert has been committed, so a constructor that throws leaves it
     * unchanged.
     */
    private static Maintenance instance = null;
    protected Database database;
    /**
     * Key of this run's row; stop and setTimeout use it in their WHERE clause.
     */
    protected int id;
    /**
     * Base number of seconds that every TIMEOUT extension made by start begins from.
     */
    protected int process_length;
    protected int user_id;

    public Maintenance(Database database, int user_id, int processLength, String reason)
            throws SQLException {
        // Only one Maintenance may exist at a time. The static instance is set here and cleared
        // only by stop.
        if(instance != null) {
            throw new SQLException("Maintenance already running");
        } else {
            this.database = database;
            process_length = processLength;
            this.user_id = user_id;
            // If the host name lookup fails, the REASON text still gets the prefix, with "Unknown"
            // as the host.
            String host = "Unknown";
            try {
                host = InetAddress.getLocalHost().getHostName();
            } catch(UnknownHostException e) {
            }
            // The key is taken before the insert so the same id can be written and kept for later
            // updates.
            id = database.getIntKey(MAINTENANCE_TABLE);
            PreparedStatement insert = database.prepareStatement("INSERT INTO " + MAINTENANCE_TABLE +
                    "(ID, START_TIME, TIMEOUT, USER_ID, REASON, RESULT_CODE) VALUES(?,?,?,?,?,?)");
            try {
                insert.setInt(1, id);
                // START_TIME and TIMEOUT come from the same helper; TIMEOUT is processLength seconds
                // later.
                insert.setTimestamp(2, getTimeout(database, 0));
                insert.setTimestamp(3, getTimeout(database, processLength));
                insert.setInt(4, user_id);
                insert.setString(5, "FROM HOST: " + host + "  " + reason);
                // -1 marks a run that has not stopped; stop writes END_TIME and the real result code.
                insert.setInt(6, -1);
                insert.executeUpdate();
            } finally {
                insert.close();
            }
            database.commit();
            // This runs last, so a failed insert or commit leaves no live run behind.
            instance = this;
        }
    }

    public void stop(int resultCode)
            throws SQLException {
        PreparedStatement update = database.prepareStatement("UPDATE " + MAINTENANCE_TABLE +
                " SET END_TIME=?, RESULT_CODE=? WHERE ID=?");
        // END_TIME is now, from the same helper that sets START_TIME and TIMEOUT.
        update.setTimestamp(1, getTimeout(database, 0));
        update.setInt(2, resultCode);
        update.setInt(3, id);
        update.executeUpdate();
        update.close();
        database.commit();
        // Cleared only after the commit succeeds; if the update throws, the instance stays set,
        // and checkMaint's catch clears it itself.
        instance = null;
    }

    public boolean start()
            throws SQLException {
        // A positive user_id counts the caller as one active user. For example, with user_id 7 and
        // 1 active user, mustWait is false; with 2 active users it is true.
        int countStart = (user_id > 0 ? 1 : 0);
        boolean mustWait = KeepAlive.countDistinctActiveUsers(database) > countStart;
        // TIMEOUT moves to now plus process_length, plus 180 seconds while others are logged in,
        // so the record keeps counting as in progress. For example, 600 seconds while waiting
        // gives 780.
        setTimeout(process_length + (mustWait ? WAIT_FOR_LOGOUT_SECONDS : 0));
        return !mustWait;
    }

    public boolean wait(int secondsToWait)
            throws SQLException {
        // The deadline is in milliseconds; for example, wait(60) gives up 60000 ms after the first
        // attempt.
        long waitUntil = System.currentTimeMillis() + secondsToWait * 1000;
        boolean startMaint = start();
        // 0 means no time limit; otherwise the loop gives up after secondsToWait. Every 5-second
        // poll calls start again, which rewrites TIMEOUT.
        for(; !startMaint && (secondsToWait == 0 || System.currentTimeMillis() < waitUntil);
                startMaint = start()) {
            try {
                Thread.sleep(5000L);
            } catch(InterruptedException interruptedexception) {
                // Restores the interrupt flag so callers can still see it, then reports that
                // maintenance did not start.
                Thread.currentThread().interrupt();
                return false;
            }
        }

        // Holds the result of the last start call, so false means the time limit ran out while
        // others stayed logged in.
        return startMaint;
    }

    public void setTimeout(int processLength)
            throws SQLException {
        Statement st = database.createStatement();
        // Despite the parameter name, the value is the total number of seconds from now. It is put
        // into the SQL as text built by getTimeoutStr, not bound as a parameter.
        st.executeUpdate("UPDATE " + MAINTENANCE_TABLE + " SET TIMEOUT=" + getTimeoutStr(database, processLength)
                + " WHERE ID=" + id);
        st.close();
        database.commit();
    }

    public static Maintenance getInstance() {
        return instance;
    }

    public static Timestamp getTimeout(Database database, int seconds)
            throws SQLException {
        Timestamp timeStamp = com.melvivik.assists.framework.database.Utility.getNow(database.getConnection());
        // Shifts now by the given seconds; for example, 600 gives now plus 600000 ms, 0 gives now,
        // and a negative value gives a time in the past.
        timeStamp.setTime(timeStamp.getTime() + seconds * 1000);
        return timeStamp;
    }

    public static String getTimeoutStr(Database database, int seconds)
            throws SQLException {
        Timestamp timeStamp = com.melvivik.assists.framework.database.Utility.getNow(database.getConnection());
        timeStamp.setTime(timeStamp.getTime() + seconds * 1000);
        // Same shift as getTimeout, but formatted with getTimestampString so it can be placed
        // directly in SQL text.
        return com.melvivik.assists.framework.database.Utility.getTimestampString(timeStamp);
    }

    public static int inProgress(Database database)
            throws SQLException {
        int id = -1;
        Statement st = database.createStatement();
        // A row whose TIMEOUT has passed without an END_TIME is not counted here; failed reports
        // that case.
        ResultSet rs = st.executeQuery("SELECT ID FROM " + MAINTENANCE_TABLE +
                " WHERE END_TIME IS NULL AND TIMEOUT>=" + getTimeoutStr(database, 0));
        // Without ORDER BY, if several rows match, any one of them may be returned. -1 means none
        // matched.
        if(rs.next()) {
            id = rs.getInt(1);
        }
        st.close();
        return id;
    }

    /**
     * Unlike inProgress, the caller chooses the comparison time, and the result is the USER_ID of
     * a matching row, or -1.
     */
    public static int inProgressUserID(Database database, Timestamp timeout)
            throws SQLException {
        int id = -1;
        Connection c = database.getConnection();
        PreparedStatement st = c.prepareStatement("SELECT USER_ID FROM " + MAINTENANCE_TABLE +
                " WHERE END_TIME IS NULL AND TIMEOUT >= ?");
        st.setTimestamp(1, timeout);
        ResultSet rs = st.executeQuery();
        if(rs.next()) {
            id = rs.getInt(1);
        }
        st.close();
        return id;
    }

    public static int failed(Database database)
            throws SQLException {
        int id = -1;
        Statement st = database.createStatement();
        // Expired means TIMEOUT is earlier than now. TOP 1 with descending START_TIME picks the
        // newest such row.
        ResultSet rs = st.executeQuery("SELECT TOP 1 ID, END_TIME FROM " + MAINTENANCE_TABLE +
                " WHERE TIMEOUT<" + getTimeoutStr(database, 0) + " ORDER BY START_TIME DESC");
        // Only the most recently started expired record is examined. If it has an END_TIME, -1 is
        // returned even when an older record has none.
        if(rs.next() && rs.getDate(2) == null) {
            id = rs.getInt(1);
        }
        st.close();
        return id;
    }

    public static String getMaintenanceInfo(Database database, int id)
            throws SQLException {
        // Returns an error text instead of throwing when no database is given.
        if(database == null) {
            return "Database ERROR";
        }
        String info = null;
        Statement st = database.createStatement();
        ResultSet rs = st.executeQuery("SELECT * FROM " + MAINTENANCE_TABLE +
                " WHERE ID=" + id);
        if(rs.next()) {
            Date start_time = rs.getDate("START_TIME");
            Date end_time = rs.getDate("END_TIME");
            int user_id = rs.getInt("USER_ID");
            // If getUser returns null, the text falls back to "User ID n".
            User user = User.getUser(database.getConnection(), user_id);
            // getDisplayDate formats as MM/dd/yyyy, so times of day are dropped; a null column
            // prints "null".
            info = "Maintenance ID:" + id + "\nPerformed By: " + (user != null ? user.getName()
                    : ("User ID " + user_id)) + "\nStart Time: "
                    + (start_time != null ? Utility.getDisplayDate(start_time) : "null")
                    + "\nEnd Time: " + (end_time != null ? Utility.getDisplayDate(end_time) : "null")
                    + "\nResult Code: " + rs.getInt("RESULT_CODE") + "\nReason: "
                    + rs.getString("REASON");
        } else {
            info = "Maintenance Record NOT Found: ID=" + id;
        }
        st.close();
        return info;
    }

    public static Maintenance checkMaint(Window parent, Database db, int userId, String operation,
            int timeoutInSeconds) {
        Maintenance maint = null;
        try {
            // timeoutInSeconds becomes the run's process length, and operation becomes the REASON
            // text.
            maint = new Maintenance(db, userId, timeoutInSeconds, operation);
            // true means no other user is active; TIMEOUT has already been moved to now plus
            // timeoutInSeconds.
            if(maint.start()) {
                return maint;
            }
            // With both buttons given, this returns true only for index 0, "Wait". Closing the
            // dialog returns -1 and takes the cancel branch.
            if(Utility.displayOkCancel("Perform Database Maintenance", "Other users are logged into "
                    + "the database.  Do you want to wait for them to log out, or cancel the "
                    + operation.toLowerCase() + " operation?", "Wait", "Cancel",
                    0, false)) {
                IndeterminateProgressPanel.displayMessage(parent, "Waiting for users to log out. "
                        + " This may take a few minutes...");
                // With 0 there is no time limit, so this blocks until the other users log out.
                boolean started;
                try {
                    started = maint.wait(0);
                } finally {
                    IndeterminateProgressPanel.hideMessage();
                }
                // With no time limit, wait returns false only after an interrupt.
                if(!started) {
                    maint.stop(99);
                    return null;
                }
                return maint;
            } else {
                // Result code 99 records the cancellation, and stop clears the instance so a new
                // Maintenance can be created.
                maint.stop(99);
                Utility.displayInfo(parent, "Update Canceled", operation + " Canceled");
                return null;
            }
        } catch(Exception e) {
            // maint is null when the constructor threw, for example when another run already
            // exists, so that run is left alone.
            if(maint != null && instance == maint) {
                try {
                    maint.stop(99);
                } catch(SQLException se) {
                    // If stop fails, the field is cleared directly so later runs can still be
                    // created, even though the row stays open.
                    instance = null;
                }
            }
            com.qualario.assists.error.Error
                    .handleError(314, "Maintenance.checkMaint", e);
        }
        // Any exception, including one from the constructor, ends with null after handleError.
        return null;
    }
}
