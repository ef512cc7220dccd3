package com.melvivik.assists.framework.database;

import com.qualario.assists.gui.Application;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The object that represents a scan booklet. This will store the group and form ID's
 * that it is associated with. Each booklet can store data contained on the actual booklet
 * via its setData() and getData() methods.
 */
public class ScanBooklet {

  /**
   * The table names to be used for ScanBooklet, keyed by product id. Any specific application should put an
   * entry in the tableNames Map, for example in static { tableNames.put(new Integer(ASSISTS.PRODUCT_ID),
   * "SCAN_BOOKLETS"); }
   */
  protected static final Map tableNames = new HashMap();

  /**
   * A value of -1 means the booklet is not yet in the database, and save() uses it to choose
   * between INSERT and UPDATE.
   */
  private int id;
  private int groupID;
  private int formID;
  private boolean processed;
  /**
   * This map is stored as "key=value, key=value". Keys must not contain '=', and neither keys nor
   * values may contain ',', because setDataString splits on those characters.
   */
  private Map data;

  /**********************************************************************************************
   * Constructors
   **********************************************************************************************/

  /**
   * Basic constructor.
   * @param id database ID for ScanBooklet or -1 if not in database.
   * @param groupID the group id for this batch
   * @param formID the id of the form being used
   * @param processed true if processed, else false. If true then admins
   * are matched.
   */
  public ScanBooklet(int id, int groupID, int formID, boolean processed) {
    setID(id);
    setGroupID(groupID);
    setFormID(formID);
    setProcessed(processed);
    data = new HashMap();
  }

  /**
   * @param rs ResultSet from database. Must contain all columns from the database and
   * have currently loaded a valid row.
   */
  protected ScanBooklet(ResultSet rs) throws SQLException {
    // PROCESSED is stored as an integer, and any value other than 1 reads as false.
    this(rs.getInt("ID"), rs.getInt("GROUP_ID"), rs.getInt("FORM_ID"), rs.getInt("PROCESSED") == 1);
    // The data is parsed after this(...) because that constructor is what creates the empty map.
    setDataString(rs.getString("DATA"));
  }

  /***********************************************************************************************
   * Logic Methods
   ***********************************************************************************************/

  /**
   * @return table name for the ScanTable object
   */
  private static String getTableName() {
    // The table is looked up on every call from the application's default product id. Every
    // database method therefore fails with a RuntimeException before running any SQL if no name
    // was registered for that product.
    String tableName = (String)tableNames.get(new Integer(Application.instance.getDefaultProductId()));
    if (tableName == null)
      throw new RuntimeException("ScanTable not properly defined for this product.");
    return tableName;
  }

  /***********************************************************************************************
    * ACCESSORS/MUTATORS
    ***********************************************************************************************/

  /**
   * @return id for this object or -1 if not in database
   */
  public int getID() {
    return id;
  }

  /**
   * @param id the new id for this object
   */
  public void setID(int id) {
    this.id = id;
  }

  /**
   * @return id of the group this scan batch belongs to
   */
  public int getGroupID() {
    return groupID;
  }

  /**
   * @param groupID the group id to store for this object
   */
  public void setGroupID(int groupID) {
    this.groupID = groupID;
  }

  /**
   * @return id of the form batch this batch uses
   */
  public int getFormID() {
    return formID;
  }

  /**
   * @param formID new form id to store for this object
   */
  public void setFormID(int formID) {
    this.formID = formID;
  }

  /**
   * @param key the name of the value to retrieve
   * @return value associated with that key
   */
  public String getData(String key) {
    return (String)data.get(key);
  }

  /**
   * @param key the name of the value to store
   * @param value the value of that key
   */
  public void setData(String key, String value) {
    data.put(key, value);
  }

  /**
   * @return the data string to be stored in the database
   */
  protected String getDataString() {
    StringBuffer buff = new StringBuffer();
    Iterator it = data.keySet().iterator();
    while (it.hasNext()) {
      String key = (String)it.next();
      // With {a=1, b=2} this builds "a=1, b=2, " and the trim below leaves "a=1, b=2". Entry order
      // follows HashMap iteration and is not fixed. A null value is written as the text "null".
      buff.append(key + "=" + data.get(key));
      buff.append(", ");
    }
    // An empty map leaves the buffer empty and yields "", which setDataString reads back as no
    // data.
    if (buff.length() >= 2)
      buff.setLength(buff.length() - 2); //cut off last ", "
    return buff.toString();
  }

  /**
   * Sets the data string from the specified data source. Note that the string
   * MUST be in the format of key=value, key=value, ..., key=value. If not then
   * this call will fail.
   * @param dataString string version of the data
   */
  protected void setDataString(String dataString) {
    //an empty data string means no data was stored
    if (dataString == null || dataString.trim().length() == 0)
      return;
    // Splitting on "," and then trimming undoes the ", " separator. "a=1, b=2" becomes "a=1" and "
    // b=2", giving a→"1" and b→"2".
    String[] dataArray = dataString.split(",");
    for (int i = 0; i < dataArray.length; i++) {
      int split = dataArray[i].indexOf('=');
      // An entry without '=' throws, and the entries before it stay in the map.
      if (split < 0 || split == dataArray[i].length())
        throw new IllegalArgumentException("Data, " + dataArray[i] + ", illegally formatted.");
      String key = dataArray[i].substring(0, split).trim();
      // Only the first '=' separates key from value, so "k=x=y" stores k→"x=y". A repeated key
      // overwrites its earlier value.
      String value = dataArray[i].substring(split + 1, dataArray[i].length()).trim();
      data.put(key, value);
    }
  }

  /**
   * @return processed true if the booklet has been assigned to an admin
   */
  public boolean isProcessed() {
    return processed;
  }

  /**
   * @param processed the batch is now considered to have been assigned to
   * and admin
   */
  public void setProcessed(boolean processed) {
    this.processed = processed;
  }

  /**
   * Saves the object to the database. If id == -1 then inserts object into database, else
   * does an update.
   * @param connection the connection to use
   * @throws SQLException if error occurs in database
   */
  public void save(Connection connection) throws SQLException {
    if (connection == null)
      throw new NullPointerException("Connection cannot be null.");

    PreparedStatement ps = null;
    // The new id is set on this object before the INSERT, so it is written to the ID column and a
    // later save() becomes an UPDATE.
    if (getID() == -1) {
      //need to insert this row
      setID(Utility.getIntKey(getTableName(), connection));
      // The table name is concatenated into the SQL because a JDBC parameter cannot stand in for a
      // table name.
      ps = connection.prepareStatement("INSERT INTO " + getTableName() + " (ID, GROUP_ID, FORM_ID, PROCESSED, DATA) " +
                                       "VALUES (?,?,?,?,?)");
      ps.setInt(1, getID());
      ps.setInt(2, getGroupID());
      ps.setInt(3, getFormID());
      ps.setInt(4, isProcessed() ? 1 : 0);
      ps.setString(5, getDataString());
    } else {
      //need to update this row
      ps = connection.prepareStatement("UPDATE " + getTableName() + " SET GROUP_ID=?, FORM_ID=?, PROCESSED=?, DATA=? WHERE ID=?");
      ps.setInt(1, getGroupID());
      ps.setInt(2, getFormID());
      ps.setInt(3, isProcessed() ? 1 : 0);
      ps.setString(4, getDataString());
      ps.setInt(5, getID());
    }
    // A row count other than 1 is only logged, and the commit below still runs.
    if (ps.executeUpdate() != 1)
      System.err.println("ScanBooklet.save: SQL modified something other then 1 row.");
    ps.close();
    // save() commits its own change, but delete() does not commit, so callers of delete() must
    // commit themselves.
    connection.commit();
  }

  /**
   * Removes the object from the database.
   * @param connection the connection to use
   * @throws SQLException if error occurs in database.
   */
  public void delete(Connection connection) throws SQLException {
    if (connection == null)
      throw new NullPointerException("Connection cannot be null.");
    PreparedStatement ps = connection.prepareStatement("DELETE FROM " + getTableName() + " WHERE ID=?");
    ps.setInt(1, getID());
    int count = ps.executeUpdate();
    ps.close();
    // Unlike save(), a delete that matches no row throws an exception.
    if (count == 0)
      throw new SQLException("Failed to delete ScanBooklet");
  }

  /**
   * @param connection the Connection to use
   * @param groupID the group id to retrieve scan booklets for
   * @param processed true to retrieve processed booklets, false to retrieve unprocessed booklets
   * @return list of scan booklets extracted from database for specified group.
   */
  public static List getScanBookletsByGroupID(Connection connection, int groupID, boolean processed) throws SQLException {
    if (connection == null)
      throw new NullPointerException("Connection cannot be null.");
    ArrayList booklets = new ArrayList();
    PreparedStatement ps = connection.prepareStatement("SELECT * FROM " + getTableName() + " WHERE GROUP_ID=? AND PROCESSED=?");
    ps.setInt(1, groupID);
    // Maps the boolean to 1 or 0, the same encoding save() writes.
    ps.setInt(2, processed ? 1 : 0);
    ResultSet rs = ps.executeQuery();
    while (rs.next()) {
      booklets.add(new ScanBooklet(rs));
    }
    ps.close();
    return booklets;
  }

  /**
   * @param connection the connection to use
   * @param groupID the group id to retrieve Booklets for
   * @return list of scan booklets for the specified group id.
   * @throws SQLException
   */
  public static List getScanBookletsByGroupID(Connection connection, int groupID) throws SQLException {
    if (connection == null)
      throw new NullPointerException("Connection cannot be null.");
    ArrayList booklets = new ArrayList();
    PreparedStatement ps = connection.prepareStatement("SELECT * FROM " + getTableName() + " WHERE GROUP_ID=?");
    ps.setInt(1, groupID);
    ResultSet rs = ps.executeQuery();
    while (rs.next()) {
      booklets.add(new ScanBooklet(rs));
    }
    ps.close();
    return booklets;
  }

  /**
   * @param connection the Connection to use
   * @param id id of object (corresponds to column)
   * @return ScanBooklet found in the database or null
   * @throws SQLException if database error
   */
  public static ScanBooklet getScanBooklet(Connection connection, int id) throws SQLException {
    if (connection == null)
      throw new NullPointerException("Connection cannot be null.");
    PreparedStatement ps = connection.prepareStatement("SELECT * FROM " + getTableName() + " WHERE ID=?");
    try {
      ps.setInt(1, id);
      ResultSet rs = ps.executeQuery();
      // Returns only the first matching row, or null when the id is not found.
      if (rs.next()) {
        return new ScanBooklet(rs);
      } else {
        return null;
      }
    } finally {
      ps.close();
    }
  }

  /**
   * @param connection the connection to use
   * @param groups the groups to retrieve booklet counts for
   * @return batch of the counts of unprocessed booklets
   * per group. Objects that correspond to the batch of groups provided.
   * @throws SQLException if database error
   * @see ScanBooklet#countUnprocessed(Connection, int)
   */
  public static int[] countUnprocessed(Connection connection, List groups) throws SQLException {
    if (connection == null)
      throw new NullPointerException("Connection cannot be null.");
    // The list must hold ScanGroup objects. Each runs its own query, and counts[i] lines up with
    // groups.get(i).
    int[] counts = new int[groups.size()];
    for (int i = 0; i < groups.size(); i++) {
      ScanGroup group = (ScanGroup)groups.get(i);
      counts[i] = countUnprocessed(connection, group.getID());
    }
    return counts;
  }

  /**
   * @param connection the connection to use
   * @param groupID group id to retreive count for
   * @return count of unprocessed scan booklets for the specified group.
   * @throws SQLException if database error
   */
  public static int countUnprocessed(Connection connection, int groupID) throws SQLException {
    return count(connection, groupID, "SELECT COUNT(*) FROM " + getTableName() + " WHERE GROUP_ID=? AND PROCESSED='0'");
  }

  /**
   * @param connection the connection to use
   * @param groupID group id to count processed booklets for
   * @return count of processed scan booklets for the specified group id
   * @throws SQLException if database error
   */
  public static int countProcessed(Connection connection, int groupID) throws SQLException {
    return count(connection, groupID, "SELECT COUNT(*) FROM " + getTableName() + " WHERE GROUP_ID=? " +
                                      "AND PROCESSED='1'");
  }

  /** the count that the query, with the group id as its one parameter, gives */
  private static int count(Connection connection, int groupID, String sql) throws SQLException {
    if (connection == null)
      throw new NullPointerException("Connection cannot be null.");
    PreparedStatement ps = connection.prepareStatement(sql);
    try {
      ps.setInt(1, groupID);
      ResultSet rs = ps.executeQuery();
      // COUNT(*) always returns one row, so the else branch is reached only if the driver returns no
      // row.
      if (rs.next()) {
        return rs.getInt(1);
      } else {
        throw new SQLException("Database failed to count rows.");
      }
    } finally {
      ps.close();
    }
  }

}
