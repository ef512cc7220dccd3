package com.melvivik.assists.framework.database;

import com.qualario.assists.database.Database;
import com.qualario.assists.gui.Application;
import com.qualario.assists.util.UtilityANZ;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Comparator;
import java.util.Date;
import java.util.Vector;

/**
 * The <code>Admin</code> class encapsulates a single test administration from
 * the test administration tables.  Every test administration has a student associated
 * with it, which will be Null for administrations yet to be associated
 * with a student.
 *
 * <p>If an existing student no longer exists or is undefined, the ID will
 * be returned as -1.
 *
 * <p>Also keep in mind when adding an administration using the ctor with only
 * a resultSet parameter that you will incur the cost of another database
 * trip to obtain the student info.  It is recommended to use the ctor with
 * the student parameter in order to avoid the extra database query if you
 * already know the student.
 */
public abstract class Admin {
  public static final int ID_UNDEFINED = -1;

  protected int id = ID_UNDEFINED;
  protected int user_id;
  protected int student_id = ID_UNDEFINED;
  protected int supervisor_id;
  protected int public_data = ID_UNDEFINED;
  protected Date test_date;
  protected Student student;

  private Date time_stamp;

  public static final String PRIVATE_DB_PREF_KEY  = "PRIVATE_DATABASE";    
  private static boolean privateDatabase = false;  

  public Admin() {
      time_stamp = new Date();
  }
  
  /**
   * Constructs a Admin using the specified field values in rs.  Use this
   * constructor only when the student is NOT known since it involves 
   * accessing the database again.
   * 
   * @param rs The <code>ResultSet</code> containing the Admin record data
   * @throws SQLException If a database error occurs
   */
  public Admin(ResultSet rs) throws SQLException {
        this(rs, null /* student */);
  }
  
  /**
   * Constructs a <code>Admin</code> using the specified field values in rs.
   * If <code>student</code> is <code>null</code> the student associated with
   * this administration is obtained from the database - an extra connection
   * is required.
   *
   * @param rs The result set containing the Admin record data
   * @param student The Student associated with the administration
   * @throws SQLException If a database error occurs
   */
  public Admin(ResultSet rs, Student student) throws SQLException {

      id              = rs.getInt("ID");
      // Only the first user returned in the vector is used
      Vector usersVector = UserDataAdmin.getUsersForAdmin(Application.instance.database.getConnection(), rs.getInt("ID"), Application.instance.getDefaultProductId());
      if (usersVector.size() > 0)
          user_id = ((Integer)usersVector.get(0)).intValue();
      else
          user_id = ID_UNDEFINED;
      student_id      = rs.getInt("STUDENT_ID");
      test_date       = rs.getDate("TEST_DATE");        
      if (!areAdminsPrivate())
        public_data = rs.getInt("PUBLIC");
      else
        public_data = 0;
      time_stamp      = rs.getTimestamp("TIME_STAMP");
      if (student == null) {
          setStudent(Student.getStudent(student_id, rs.getStatement().getConnection()));
      } else {
          setStudent(student);
          if (student.getId() != student_id) {
              throw new SQLException("Admin.ctor: Student IDs do NOT match "+student.getId()+" != "+student_id);
          }
      }
  }  

  /**
   * Returns the record ID from the database of this administration.  This is
   * an identifier for the particular record.
   *
   * @return The record ID from the database of this administration
   */
  public int getId() {
    return id;
  }

  /**
   * Update the database removing this administration.  The current id used here to
   * delete the database record is set to <code>ID_UNDEFINED</code> after it is
   * successfully deleted.
   *
   * @throws SQLException If a database error occurs
   */
  final public void delete() throws SQLException {
    if (id != ID_UNDEFINED) {
      Database database = Database.getInstance();
      Connection conn = database != null ? database.getConnection() : null;
      if (conn != null) {
        conn.setAutoCommit(false);
        PreparedStatement ps = null;
        try {
          String sqlString = "DELETE FROM "+getTableName()+" WHERE ID = "+getId();
          ps = conn.prepareStatement(sqlString);
          ps.executeUpdate();
          deleteAppSpecificAdminData(conn);
          UserDataAdmin.deleteAdminRecords(conn, Application.instance.getDefaultProductId(),getId());
          conn.commit();
          id = ID_UNDEFINED;
          conn = null;
        }
        finally {
          if (ps != null)
            ps.close();
          if (conn != null) {
            conn.rollback();
            conn = null;
          }
        }
        updateStudentAdmins(student.getId(), getTableName(), database.getConnection(), Application.instance.getDefaultProductId());
      }
      else {
        throw new RuntimeException(this.getClass().toString()+".delete(): Database/Connection is null.");
      }
    }
  }

  /**
   * Insert the administration into the database and obtain the administration ID.
   * @return true if the operation was successful, false otherwise
   * @throws SQLException If a database error occurs
   */
  abstract public boolean save() throws SQLException;

  /**
   * Delete any application-specific data associated with this administration.
   * When the data has been deleted from the database and before the
   * <code>Connection.commit()</code> is invoked, this method is invoked
   * allowing an application to remove application-specific administration
   * information.
   *
   * @param connection Connection to the database from which administration
   * data should be removed
   * @throws SQLException If a database error occurs.
   * @see #delete()
   */
  abstract public void deleteAppSpecificAdminData(Connection connection) throws SQLException;  

  /**
   * This method gets the name of the administration table.
   * @return String The name of the administration table
   */
  abstract public String getTableName();

  /**
   * Returns <code>true</code> if this admin is "unique" relative to others
   * in the tables already - e.g., it isn't a duplicate of an existing admin.  This
   * is determined by performing a SQL SELECT statement on the admin table
   * and checking that it is unique relative to other fields in the result set.
   *
   * @return <code>true</code> if this admin is unique, <code>false</code>
   * otherwise
   * @throws SQLException If a database error occurs
   */  
  abstract public boolean isUnique() throws SQLException;

  /**
   * Returns <code>true</code> if this admin has all required fields defined
   * for saving to the database.
   *
   * @return <code>true</code> if this admin has all required fields defined
   * for saving to the database, <code>false</code> otherwise.
   */
  abstract public boolean isValid();
  
  /**
   * Static method which performs move operation. 
   *   
   * @param from The student whose admins are to be moved
   * @param to The student to whom the admins are to be move
   * @param conn The database connection
   *
   * @throws SQLException Thrown if update fails
   */
  public static boolean moveAdmins(Student from, int to, Connection conn, String tableName, int productId)
      throws SQLException {

    try {

      int fromId = from.getId();

      // update admin table student ids from -> to
      PreparedStatement ps = null;
      try {
        ps = conn.prepareStatement("UPDATE "+tableName+" SET " +
            "STUDENT_ID = ? WHERE STUDENT_ID = ?");
        ps.setInt(1, to);
        ps.setInt(2, fromId);
        ps.executeUpdate();
        ps.close();
      }
      catch (SQLException sqle) {
        System.err.println("Admin.moveAdmins: " + sqle);
        if (ps != null) {
          try { ps.close(); } catch (SQLException e) { }
        }
        conn.rollback();
        if (sqle.toString().toLowerCase().indexOf("unique") > -1) {
            com.qualario.assists.util.Utility.displayError(null, "Duplicate Administration", 
                "The test adminstrations were not able to be moved because a duplicate " +
                "administration exists.");
        }
        return false;
      }

      // delete any studentadmin records for from
      new StudentAdmin(fromId, productId).delete(conn);

      // if student file from exists in another file, delete it, else move
      if (!from.delete(conn)) {
        new StudentProductFilter(fromId,productId).save(conn);
      }

    }
    catch (SQLException sqle) {
      throw sqle;
    }
    catch (ParameterException pe) {
      throw new SQLException("Admin.moveAdmins: " + pe);
    }
    return true;
  }  

  /**
   * Returns the current Time stamp formatted String.  The internal
   * <code>time_stamp</code> field is updated with the current
   * system time.
   *
   * @return String The current timestamp
   * @see Utility#getTimestampString(Date)
   */
  public String getTimeStampString() {
    time_stamp = new Date();
    return Utility.getTimestampString(time_stamp);
  }

  /**
   * Returns the current <code>Timestamp</code>.  The internal
   * <code>time_stamp</code> field is updated with the current system
   * time.
   *
   * @return Timestamp The current timestamp
   * @see #getTimeStampString()
   */
  public Timestamp getTimeStamp() {
    time_stamp = new Date();
    return Utility.getTimestamp(time_stamp);
  }

  /**
   * Updates the local <code>time_stamp</code> using the database to check if
   * the administration was modified in the database since the last time the
   * administration was loaded from the database.
   *
   * @param connection The database connection
   * @return <code>true</code> if administration hasn't been modified in the
   * database, <code>false</code> otherwise.
   * @throws SQLException If a database error occurs
   */
  public boolean updateTimestamp(Connection connection) throws SQLException {

    if (time_stamp == null) {
      throw new SQLException("Admin.updateTimestamp: time_stamp is null - be sure to call super() in the admin ctor");
    }

    if (id == ID_UNDEFINED) {
      return true;
    }

    PreparedStatement ps = connection.prepareStatement("SELECT TIME_STAMP FROM "+
                                                       getTableName()+
                                                       " WHERE ID = ?");
    ps.setInt(1, id);
    ResultSet rs = ps.executeQuery();

    if (rs.next()) {

      Date ts = rs.getTimestamp(1);

      // Matches ?
      boolean ok = Utility.getTimestampString(ts).
                   equals(Utility.getTimestampString(time_stamp));

      ps.close();
      if (ok) {
        // update time stamp
        time_stamp.setTime(System.currentTimeMillis());
        PreparedStatement ps2 = connection.prepareStatement("UPDATE "+
                                                            getTableName()+
                                                            " SET TIME_STAMP="+
                                                            getTimeStampString()+
                                                            " WHERE ID = ?");
        ps2.setInt(1, id);
        ps2.executeUpdate();
        ps2.close();
      }
      else {
        System.err.println("Admin.updateTimestamp: "+getTableName()+" multiple concurrent adminitration updates");
      }
      return ok;
    }
    ps.close();
    throw new SQLException("Admin.updateTimestamp: Test administration NOT in database - it may have been deleted");
  }

  /**
   * Checks if the local <code>time_stamp</code> still matches that in the
   * database, indicating no changes have taken place to the administration
   * since the current one was read from the database.  If <code>time_stamp</code>
   * is <code>null</code>, a <code>SQLException</code> is thrown - the time stamp
   * must be initialized in the constructor.
   *
   * @param connection The database connection
   * @return <code>true</code> if <code>time_stamp</code> still matches that in
   * the database indicating the administration has NOT been changed since it was
   * read from the database
   * @throws SQLException If a database error occurs
   */
  public boolean checkTimestamp(Connection connection) throws SQLException {

    if (time_stamp == null) {
      throw new SQLException("Admin.checkTimestamp: time_stamp is null - be sure to call super() in the admin ctor");
    }

    if (id == ID_UNDEFINED) {
      return true;
    }

    PreparedStatement ps =
        connection.prepareStatement("SELECT TIME_STAMP FROM "+getTableName()+
                                    " WHERE ID = ?");
    ps.setInt(1, id);
    ResultSet rs = ps.executeQuery();

    if (rs.next()) {
      Date ts = rs.getTimestamp(1);

      // Test for match
      boolean ok = Utility.getTimestampString(ts).
                   equals(Utility.getTimestampString(time_stamp));
      ps.close();
      if (!ok) {
        System.err.println("Admin.checkTimestamp: "+getTableName()+" multiple concurrent adminitration updates");
      }
      return ok;
    }
    ps.close();
    throw new SQLException("Admin.checkTimestamp: Test administration NOT in database - it may have been deleted");
  }

  /**
   * Returns the test date associated with this test administration.
   *
   * @return The test date associated with this test administration
   */
  public Date getTestDate() {
    return test_date;
  }

  /**
   * Returns the test date associated with this test administration
   * formatted by UtilityANZ.getDisplayDate(), or "null" if there is none.
   *
   * @return The formatted test date associated with this test administration
   * @see com.qualario.assists.util.UtilityANZ#getDisplayDate
   */
  public String getTestDateString() {
    return test_date != null ? UtilityANZ.getDisplayDate(test_date) : "null";
  }

  /**
   * Sets the test date associated with this test administration.
   *
   * @param test_date The test date associated with this test administration
   */
  public void setTestDate(Date test_date) {
    this.test_date = test_date;
  }

  /**
   * Returns the user whose name is associated with this administration.
   *
   * @return The user whose name is associated with this administration
   */
  public int getUserId() {
    return user_id;
  }

  public Vector getUserIds() throws SQLException{
        return UserDataAdmin.getUsersForAdmin(Application.instance.database.getConnection(), getId(), Application.instance.getDefaultProductId());
  }

  /**
   * Sets the user whose name is associated with this administration.
   *
   * @param user_id The user ID associated with this administration
   */
  public void setUserId(int user_id) {
    this.user_id = user_id;
  }

  /**
   * Returns true if this test may be viewed by anyone in the
   * database.
   *
   * @return true if this test may be viewed by anyone in the
   *   database, false otherwise
   */
  public boolean isPublic() {
    return areAdminsPrivate() ? false : public_data > 0;
  }

  /**
   * Sets the public status
   *
   * @param is_public true if this test is public, false otherwise
   * @see #isPublic()
   */
  public void setPublic(boolean is_public) {
    this.public_data = areAdminsPrivate() ? 0 : is_public ? 1 : 0;
  }

  /**
   * Returns the student associated with this administration.
   *
   * @return The student associated with this administration
   */
  public Student getStudent() {
    return student;
  }

  /**
   * Returns the ID of the student associated with this administration.
   *
   * @return The ID of the student associated with this administration
   */
  public int getStudentId() {
    return student != null ? student.getId() : ID_UNDEFINED;
  }

  /**
   * Sets the student to be associated with this administration.
   *
   * @param student The student associated with this administration
   */
  public void setStudent(Student student) {
    this.student = student;
  }

  /**
   * This static method counts all the administrations for a given student.
   * It is inefficient to call this for retrieving the administrations themselves
   * but can be used to test if <code>student_id</code> has any administrations.
   *
   * @param student_id The ID of the student in question
   * @param tableName The table name from which to obtain the administrations
   * @param connection The database connection
   * @return int The number of administrations for <code>student_id</code>
   * @throws SQLException If a database error occurs
   */
  static public int countStudentAdmins(int student_id, String tableName,
                                       Connection connection) throws SQLException {

    int num = 0;
    PreparedStatement ps =
        connection.prepareStatement("SELECT COUNT(*) FROM "+tableName+
                                    " WHERE STUDENT_ID = ?");
    ps.setInt(1, student_id);

    ResultSet rs = ps.executeQuery();

    if (rs.next()) {
      num = rs.getInt(1);
    }
    ps.close();
    return num;
  }

  /**
   * Returns <code>true</code> if this administration is in the database specified by
   * <code>connection</code>.  This is determined at the moment based on the ID
   * of the administration existing in the database.
   *
   * @param connection The connection to the database in which to check if the administration exists
   * @return <code>true</code> is this administration is in the database specified by
   * <code>connection</code>, <code>false</code> otherwise
   * @throws SQLException If a database error occurs
   * @throws IllegalArgumentException If <code>connection</code> is <code>null</code>
   */
  public boolean adminExistsInDatabase(Connection connection)
      throws SQLException {
    if (connection == null) {
      throw new IllegalArgumentException("Admin.adminExistsInDatabase: connection cannot be null.");
    }

    PreparedStatement ps = connection.prepareStatement("SELECT ID FROM "+
                                                       getTableName()+
                                                       " WHERE ID = ?");
    ps.setInt(1, getId());
    ResultSet rs = ps.executeQuery();
    boolean idInDatabase=false;
    if (rs.next()) {
     idInDatabase=true;
    }
    ps.close();
    return idInDatabase;
  }
  
  /**
   * Saves the <code>StudentAdmin</code> record of the student if the student
   * has any administrations in <code>tableName</code>, otherwise deletes it.
   * 
   * @param student_id The ID of the student in question
   * @param tableName The administration table name
   * @param connection The database connection
   * @param productId The product ID
   * @throws SQLException If a database error occurs
   * @see StudentAdmin
   */

  public static void updateStudentAdmins(int student_id, String tableName, Connection connection, int productId)
  throws SQLException {

    if (countStudentAdmins(student_id, tableName, connection)>0) {
      new StudentAdmin(student_id, productId).save(connection);
    }
    else {
      new StudentAdmin(student_id, productId).delete(connection);
    }

  }  

  //--------------------------------------------------------------------
  // Sorts TestAdmin by test date
  public static class TestDateComparator implements Comparator {
    private boolean sortAsc;                         /* ascending/descending */

    public TestDateComparator(boolean sortAsc) {     /* ctor */
      this.sortAsc = sortAsc;
    }

    public int compare(Object o1, Object o2) {       /* comparator method    */
      Admin a1 = (Admin)o1;
      Admin a2 = (Admin)o2;

      int rc = a1.getTestDate() == null ? (a2.getTestDate() == null ? 0 : -1)
             : a2.getTestDate() == null ? 1 : a1.getTestDate().compareTo(a2.getTestDate());
      if (!sortAsc)
          rc = -rc;
      return rc;
    }
  }

    public boolean canEdit(String userIdList) throws SQLException {
        User u = Application.instance.getUser();
        if (u.isAdminSuperUser() || u.isAGS() || u.isAdminLevel()) {
            return true;
        } else {
            boolean okToEdit = false;
            Vector userIdsVector = this.getUserIds();
            for (int i=0; i<userIdsVector.size(); i++){
                int userId = ((Integer)userIdsVector.get(i)).intValue();
                boolean userFound = (("," + userIdList + ",").indexOf("," + userId + ",") > -1);
                if (userFound){
                    okToEdit = true;
                    break;
                }
            }
            return okToEdit;
        }
    }

    public static void privateAdmins(boolean prvt, Connection conn, String adminTable) throws SQLException{       
        Utility.privateDatabase(prvt);
        setAdminsPrivate(prvt);
        // Convert any PUBLIC records to non-public (i.e., PRIVATE data)
        // Set Timestamp when data is converted from Public state to Private state
        if (prvt) {
            PreparedStatement ps =
                  conn.prepareStatement("UPDATE " + adminTable + " " +
                                        "SET PUBLIC='0', TIME_STAMP="+Utility.getTimestampString(Utility.getNow(conn))+" " +
                                        "WHERE PUBLIC='1'");
            ps.executeUpdate();
            ps.close();
        }
    }

    /**
   * Returns true if the administrations are private.
   *
   * @return true if the administrations are private, false otherwise
   */
  public static boolean areAdminsPrivate() {
    return privateDatabase;
  }

  /**
   * Sets whether this system is private or not. If private, then
   * the user administrations will be private. The normal case is to call
   * privateAdmins(), which also updates the database.
   *
   * @param aPrivateDatabase true if this database is private, false otherwise
   */
  public static void setAdminsPrivate(boolean aPrivateDatabase) {
    privateDatabase = aPrivateDatabase;
  }

  }
