package com.melvivik.assists.framework.database;

import com.qualario.assists.gui.Application;
import com.qualario.assists.gui.RegexPatternFormatter;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.swing.text.DefaultFormatter;

/**
 * User
 */

public class User implements Comparable
{
   // Editable flag -- not persisted to database, so set in constructors.
   private boolean editable = true;

   // defaultUser flag -- not persisted to database, so set in constructors.
   private boolean defaultUser = false;

   // ID
   private int id = ID_UNDEFINED;
   public static final int ID_UNDEFINED = -1;

   //Product Id
   private int product_id = 0;
   // NAME
   // Non-whitespace characters or spaces, at most 32 characters.
   public static final Pattern USER_NAME_PATTERN = Pattern.compile("^[\\S ]{0,32}$");
   private String name = "";
   // PASSWORD
   private String password = "";
   // STUDENT_ID_LIST
   // String that contains a ','-separated list of the Student.IDs
   // to which this User is granted accessed.
   // Null string means check database to see.
   private String studentList = null;
   // PREFERENCES
   private int preferences = 0;
   /**
    * USER_LEVEL
    * 
    * USER_LEVEL is a bit-field composed of various flags.
    * To test/set the values of these flags, use getPermission/setPermission.
   */
   private int user_level = 0;
   /**
    * ID of this user's supervising user in USER_TABLE (SUPERVISOR_ID).
    */
   private int supervisorId = ID_UNDEFINED;
    
   /**
    * Store simple boolean flags in status:
    */
   public static final int PUBLIC_BIT	= 0; // bit index within PREFERENCES
   public static final int ADMIN_USER_BIT	= 0; // bit index within USER_LEVEL

   // Table name.
   public static final String USER_TABLE = "USER_DATA";

   /**
    * Default constructor.
    */
   public User() { }

   /**
    * Construct a new User instance with a name.
    */
   public User(String name) {
      setName(name);
   }

   /**
    * Construct a new User instance with both a a name and password.
    */
   public User(String name, String password) {
      setName(name);
      setPassword(password);
   }

   public User(ResultSet rs) throws SQLException {
      this(rs, false);
   }
   /**
    * Construct a new User instance from a ResultSet (assuming the ResultSet has all the 
    * right field names).
    */
   public User(ResultSet rs, boolean version1) throws SQLException {
      setId(rs.getInt("ID"));
      if (!version1 ) setSupervisorId(rs.getInt("SUPERVISOR_ID"));
      else 
      {
       supervisorId = ID_UNDEFINED;
      }
      setName(rs.getString("NAME"));
      setEncryptedPassword(rs.getString("PASSWORD"));
      setProductID(rs.getInt("PRODUCT_ID"));
      setUserLevel(rs.getInt("USER_LEVEL"));
      setPreferences(rs.getInt("PREFERENCES"));
   }

   public User(String name, String password, int product_id, int user_level, int preferences) {
      setName(name);
      setPassword(password);
      setProductID(product_id);
      setUserLevel(user_level);
      setPreferences(preferences);
     }

   // GETTERS

   /**
    * Get the value of the ID
    * @return the the ID ID
    * @see #setId(int)
    */
   public int getId() {
      return id;
   }

   /**
    * Get the User name
    * @return the User name
    * @see #setName(String)
    */
   public String getName() {
      return name;
   }

   /**
    * Get the value of the password.
    * @return the value of the password.
    * @see #setPassword(String)
    */
   public String getPassword() {
      return password;
   }

   public String getEncryptedPassword() {
      return com.qualario.assists.util.Utility.encrypt(password);
   }

   /**
    * Get the product ID
    * @return the product ID
    */
   public int getProductID() {
      return product_id;
   }

   /**
    * Get the value of the USER_LEVEL field (use getPermission()/setPermission()
    * to extract the values of various security flags)
    * @return the USER_LEVEL field
    */
   public int getUserLevel() {
      return user_level;
   }

   /**
    * Get the value of the PREFERENCES field (use getPreference()/setPreference()
    * to extract the values of various preference flags)
    * @return the PREFERENCES field
    */
   public int getPreferences() {
      return preferences;
   }

   /**
    * Is this record editable?  (Normally true unless marked otherwise...)
    * @return true/false
    * @see #setEditable(boolean)
    */
   public boolean isEditable() {
      return editable;
   }
   
   /**
    * Is this record default user?  (Normally false unless marked otherwise...)
    * @return true/false
    * @see #setDefaultUser(boolean)
    */
   public boolean isDefaultUser() {
      return defaultUser;
   }

   /**
    * Does this user have Admin Level (User_type) permission?
    */
   public boolean isAdminLevel() {
        return getPermission(ADMIN_USER_BIT);
    }

   /**
    * Does this user have a public profile?
    */
   public boolean isPublic() {
        return getPreference(PUBLIC_BIT);
    }
   
    // SETTERS

   /**
    * Set the value of the ID
    * @param id the value of the ID.
    * @see #getId()
    */
   public void setId(int id) {
      this.id = id;
   }

   /**
    * Set the value of the User name.
    * @param name the User name (trimmed)
    * @see #getName()
    */
   public void setName(String name) {
      this.name = name.trim();
   }

   /**
    * Set the value of the password
    * @param password the value of the password.
    * @see #getPassword()
    */
   public void setPassword(String password) {
      this.password = fixPassword(password);
   }

   /**
    * Set the value of the password from its encrypted form.
    * @param password the encrypted password.
    * @see #getEncryptedPassword()
    */
   public void setEncryptedPassword(String password) {
      this.password = com.qualario.assists.util.Utility.decrypt(password);
   }

   /**
    * Set the value of the Product ID.
    * @param product_id
    */
   public void setProductID(int product_id) {
      this.product_id = product_id;
   }

   /**
    * Set the value of the USER_LEVEL field (use getPermission()/setPermission()
    * to change the value of various security flags)
    * @param value the value of the USER_LEVEL field
    */
   public void setUserLevel(int value) {
      this.user_level = value;
   }

   /**
    * Set the value of the PREFERENCES field (use getPreference()/setPreference()
    * to change the value of various preference flags)
    * @param preferences the value of the PREFERENCES field
    */
   public void setPreferences(int preferences) {
      this.preferences = preferences;
   }

   /**
    * Set the editable flag.
    * @param editable true/false
    * @see #isEditable()
    */
   public void setEditable(boolean editable) {
      this.editable = editable;
   }

   /**
    * Set the defaultUser flag.
    * @param defaultUser true/false
    * @see #isDefaultUser()
    */
   public void setDefaultUser(boolean defaultUser) {
      this.defaultUser = defaultUser;
   }

   /**
    * Does this user have Admin Level (User_type) permission?
    * @param on (true=yes, false=no)
    */
   public void setAdminLevel(boolean on) {
        setPermission(ADMIN_USER_BIT,on);
    }

   /**
    * Does this user have a public profile?
    * @param on (true=yes, false=no)
    */
   public void setPublic(boolean on) {
        setPreference(PUBLIC_BIT,on);
    }

   /**
    * Get the value of the specified bit in the USER_LEVEL field.
    * @param bitNum the bit number (0-31)
    * @return the value of the specified bit in the USER_LEVEL field
    * @see #setPermission(int, boolean)
    */
   public boolean getPermission(int bitNum) {
      return com.qualario.assists.util.Utility.getIntBit(user_level,bitNum);
   }

   /**
    * Set the value of the specified bit in the USER_LEVEL field.
    * @param bitNum the bit number (0-31)
    * @param value true/false
    * @see #getPermission(int)
    */
   public void setPermission(int bitNum, boolean value) {
     user_level = com.qualario.assists.util.Utility.setIntBit(user_level,bitNum,value);
   }

   /**
    * Get the value of the specified bit in the PREFERENCES field.
    * @param bitNum the bit number (0-31)
    * @return the value of the specified bit in the PREFERENCES field
    * @see #setPreference(int, boolean)
    */
   public boolean getPreference(int bitNum) {
     return com.qualario.assists.util.Utility.getIntBit(preferences,bitNum);
   }

   /**
    * Set the value of the specified bit in the PREFERENCES field.
    * @param bitNum the bit number (0-31)
    * @param value true/false
    * @see #getPreference(int)
    */
   public void setPreference(int bitNum, boolean value) {
      preferences = com.qualario.assists.util.Utility.setIntBit(preferences,bitNum,value);
   }

   /**
    * Populate an array of User instances from the USER_TABLE.
    */
   public static User[] getUsers(Connection connection, int product_id) {
      Vector v = null;
      try {
         v = getUserVector(connection, product_id);
      } catch (SQLException sqle) {
         System.err.println(sqle);
         return new User[0];
      }
      User[] users = new User[v.size()];
      v.copyInto(users);
      return users;
   }
  
   /**
    * Populate an array of User instances from the USER_TABLE.
    */
   public static User[] getUsers(Connection connection, int product_id, boolean version1) {
      Vector v = null;
      try {
         v = getUserVector(connection, product_id, version1);
      } catch (SQLException sqle) {
         System.err.println(sqle);
         return new User[0];
      }
      User[] users = new User[v.size()];
      v.copyInto(users);
      return users;
   }

   /**
    * Populate a vector of User instances from the USER_TABLE.
    */
   public static Vector getUserVector(Connection connection, int product_id) throws SQLException
   {
		return getUserVector(connection, product_id, false);
   }

   /**
    * Populate a vector of User instances from the USER_TABLE.
    */
   public static Vector getUserVector(Connection connection, int product_id, boolean version1) throws SQLException
   {
      Vector v = new Vector();
      PreparedStatement ps = connection.prepareStatement(
         "SELECT * "
         + " FROM " + USER_TABLE
         + " WHERE PRODUCT_ID = ?"
         + " ORDER BY NAME"
         );
      ps.setInt(1, product_id);
      ResultSet rs = ps.executeQuery();
      while (rs.next()) v.add(new User(rs, version1));
      ps.close();
      return v;
   }

   /**
    * Populate an array of user names from the USER_TABLE.
    */
   public static String[] getUserNames(Connection connection, int product_id) {
      Vector v = new Vector(20,10);
      try {
         PreparedStatement ps = connection.prepareStatement("SELECT NAME FROM " + USER_TABLE + " WHERE PRODUCT_ID = ?");
		 ps.setInt(1, product_id);
         ResultSet rs = ps.executeQuery();
         while (rs.next()) v.add(rs.getString(1));
         ps.close();
      } catch (SQLException sqle) {
         com.qualario.assists.error.Error.handleError(311, "User.getUserNames", sqle);
      }
      String[] users = new String[v.size()];
      v.copyInto(users);
      Arrays.sort(users, new Comparator() {
         public int compare(Object o1, Object o2) {
            return com.qualario.assists.util.Utility.compareStrings((String)o1,(String)o2);
         }
      });
      return users;
   }

   /**
    * Get a user matching the specified name.  Case doesn't matter.
    */
   public static User getUser(Connection connection, String name, int product_id) throws SQLException
   {
        return getUser(connection, name, null, product_id);
   }


   /**
    * Get a user matching the specified ID.
    */
   public static User getUser(Connection connection, int user_id) throws SQLException
   {
      User user = null;
      PreparedStatement st = connection.prepareStatement("SELECT * FROM " + USER_TABLE + " WHERE ID = ?");
      st.setInt(1,user_id);
      ResultSet rs = st.executeQuery();
      if (rs.next()) user = new User(rs);
      st.close();
      return user;
   }

   /**
    * Get a user matching the specified name and password.  Case doesn't matter.
    */
   public static User getUser(Connection connection, String name, String password, int product_id) throws SQLException
   {
		return getUser(connection, name, password, product_id, false);
   }

   /**
    * Get a user matching the specified user name and password.
    * If password is null, or equals Utility.getPassword for the current
    * database time, just use name.
    * Case doesn't matter.
    */
   public static User getUser(Connection connection, String name, String password, int product_id, boolean version1) throws SQLException {
      User user = null;
      // Name and password are matched trimmed and case-insensitively.
      name = name.trim().toLowerCase();
      if (password != null) password = password.trim().toLowerCase();
      String sql;
      boolean matchPassword = false;
      if (password == null || password.trim().equalsIgnoreCase(com.qualario.assists.util.Utility.getPassword(Utility.getNow(connection)))){
         sql = "SELECT * FROM " + USER_TABLE + " WHERE LOWER(NAME) = ? AND PRODUCT_ID = ?";
      } else {
         sql = "SELECT * FROM " + USER_TABLE
             + " WHERE LOWER(NAME) = ? AND PRODUCT_ID = ?"
             + " AND PASSWORD = ?";
         matchPassword = true;
      }
      PreparedStatement ps = connection.prepareStatement(sql);
      ps.setString(1, name);
	  ps.setInt(2, product_id);
      if (matchPassword) ps.setString(3, com.qualario.assists.util.Utility.encrypt(fixPassword(password)));
      ResultSet rs = ps.executeQuery();
      if (rs.next()) user = new User(rs, version1);
      ps.close();
      return user;
   }

   /**
    * Save this User to the database:
    * either insert if ID is undefined or replace the existing row otherwise,
    * then commit.
    */
   public void save(Connection connection) throws SQLException {

      if (getProductID() < 1) {
         throw new SQLException("User.save: Invalid Product ID = " + getProductID());
      }

      // If our ID is undefined, get a new one from the database,
      // otherwise, remove matching row in database (we'll re-insert the new data below).
      if (getId() < 0) {
         setId(Utility.getIntKey(USER_TABLE,connection));
      } else {
         PreparedStatement ps = connection.prepareStatement("DELETE FROM " + USER_TABLE + " WHERE ID = ?");
         ps.setInt(1, getId());
         ps.executeUpdate();
         ps.close();
      }
      
      // Insert the new (or updated) record into the database.
      PreparedStatement ps = connection.prepareStatement(
         "INSERT INTO " + USER_TABLE + "(ID, SUPERVISOR_ID,NAME, PASSWORD, PRODUCT_ID, USER_LEVEL, PREFERENCES) "
         + "VALUES (?, ?, ?, ?, ?, ?, ?)"
         );
      ps.setInt(1, getId());
      ps.setInt(2, getSupervisorId());
      ps.setString(3, getName());
      //  Password is being stored in encripted form
      ps.setString(4, getEncryptedPassword());
      ps.setInt(5, getProductID());
      ps.setInt(6, getUserLevel());
      ps.setInt(7, getPreferences());
      ps.executeUpdate();
      ps.close();
      connection.commit();
   }

  // Easy on the eyes when listed in combo-boxes, etc.
   public String toString() {
      return getName();
   }

   public int compareTo(Object obj) {
      return com.qualario.assists.util.Utility.compareStrings(name, ((User)obj).name);
   }

   /**
    * Equals -- ignores ID (it only matches the product id, username, and password
    * of the specified object).
    */
   public boolean equals(User user) {
      return (getProductID() == user.getProductID()
          && getName().trim().equalsIgnoreCase(user.getName().trim())
          && getPassword().trim().equalsIgnoreCase(user.getPassword().trim()));
   }

   /**
    * Is the user name "AGS" (case-insensitive)?
    */
   public boolean isAGSUserName() {
      boolean agsUserName = false;
      if (getName().equalsIgnoreCase("AGS")) agsUserName = true;
      return agsUserName;
   }

   /**
    * Is this name unique in its column?
    */
   public boolean isUnique(Connection connection, boolean ignoreCase) throws SQLException {
      if (connection == null) throw new SQLException("User.isUnique: null database connection");
      PreparedStatement ps = connection.prepareStatement(
        "SELECT COUNT(*) FROM " + USER_TABLE + " WHERE " + (ignoreCase ? "UPPER(NAME)" : "NAME") + "=? AND PRODUCT_ID=? AND ID<>?");
      String theName = getName();
      // Need to uppercase the value because we used an uppercase() function in our query
      // above, so to be consistent we'll uppercase the value we're searching for...
      if (theName != null && ignoreCase) theName = theName.toUpperCase();
      ps.setString(1, theName);
	  ps.setInt(2, getProductID());
	  ps.setInt(3, getId());
      ResultSet rs = ps.executeQuery();
      boolean unique = true;
      if (rs.next() && rs.getInt(1) > 0) unique = false;
      ps.close();
      return unique;
   }

   /**
    * Delete user property from the database, then commit.
    */
   public void delete(Connection connection) throws SQLException {
	  if (getId()==ID_UNDEFINED) return;
	  // If our ID is undefined, don't do anything, otherwise, remove the user!
      PreparedStatement ps = connection.prepareStatement("DELETE FROM " + USER_TABLE + " WHERE ID = ?");
      ps.setInt(1, getId());
      ps.executeUpdate();
      ps.close();
      // Clean up students' user records, too.
      ps = connection.prepareStatement("DELETE FROM STUDENT_USER_DATA WHERE USER_ID = ?");
      ps.setInt(1, getId());
      ps.executeUpdate();
      ps.close();
      ps = connection.prepareStatement("DELETE FROM NOT_AUTHORIZED WHERE USER_ID = ?");
      ps.setInt(1, getId());
      ps.executeUpdate();
      ps.close();
	  ps = connection.prepareStatement("DELETE FROM USER_DATA_ADMIN WHERE USER_ID = ?");
      ps.setInt(1, getId());
      ps.executeUpdate();
      ps.close();

      connection.commit();
	}

	/**
	 * @return Returns the supervisorId.
	 */
	public int getSupervisorId() {
		return supervisorId;
	}
	
	/**
	 * @param supervisorId The supervisorId to set.
	 */
	public void setSupervisorId(int supervisorId) {
		this.supervisorId = supervisorId;
	}
   
   public Vector getSubordinates(Connection connection) throws SQLException
   {
      Vector v = new Vector();
      PreparedStatement ps = connection.prepareStatement(
         "SELECT * FROM " + USER_TABLE + " WHERE PRODUCT_ID=? AND SUPERVISOR_ID=?");
      ps.setInt(1,getProductID());
      ps.setInt(2,getId());
      ResultSet rs = ps.executeQuery();
      while (rs.next())
      {
         v.add(new User(rs));
      }
      ps.close();
      return v;
   }
   
   public String getSubordinateUserList(Connection connection) throws SQLException {
    return getSubordinateUserList(getUserVector(connection, getProductID()));
   }
   
   public String getSubordinateUserList(Vector userVec) {

      Vector nv = new Vector();
      nv.add(this);
      Vector uv = (Vector)userVec.clone();
      uv.remove(this);
      addSubordinateUsers(this,nv,uv);

      // Construct the list of all Subordinates (comma-separated)...
      StringBuffer sb = new StringBuffer();
      sb.append(getId());
      for (int i = 1; i < nv.size(); i++)
      {
         sb.append("," + ((User)nv.elementAt(i)).getId());
      }
      return sb.toString();
   }
   private void addSubordinateUsers(User u, Vector vOut, Vector vIn)
   {
      User x;
      for (int i = 0; i < vIn.size(); i++)
      {
         x = ((User)vIn.elementAt(i));
         if (x.getSupervisorId() == u.getId() && !vOut.contains(x))
         {
            vOut.add(x);
            addSubordinateUsers(x,vOut,vIn);
         }
      }
   }
      
   public String getStudentList(Connection connection) throws SQLException
   {
      if (studentList == null)
      {
         StringBuffer sb = new StringBuffer();
         PreparedStatement ps = connection.prepareStatement(
            "SELECT STUDENT_ID "
            + " FROM STUDENT_USER_DATA "
            + " WHERE USER_ID IN(" + getSubordinateUserList(connection) + ")");
         ResultSet rs = ps.executeQuery();
         while (rs.next()) sb.append(rs.getString(1)).append(',');
         ps.close();
         if (sb.length() > 0) sb.setLength(sb.length()-1);
         studentList = sb.toString();
      }
      return studentList;
   }

   public boolean hasStudentAccess(int studentId, Connection connection) throws SQLException
   {
      return (!hasRestrictedAccess() ||
               ("," + getStudentList(connection) + ",").indexOf("," + studentId + ",") > -1);
   }

	/**
	 * Grant or revoke this <CODE>User</CODE>'s access to the list of IDs of specified
	 * <CODE>Student</CODE>s.
	 */
   public void setStudentAccess(String studentIdList, boolean grant, Connection connection) throws SQLException
   {
      if (isAdminLevel()) return;
      if (studentIdList.length() == 0) return;
      String[] studentIds = studentIdList.split(",");
      StringBuffer placeholders = new StringBuffer();
      for (int i = 0; i < studentIds.length; i++)
      {
         if (i > 0) placeholders.append(',');
         placeholders.append('?');
      }
      // First, remove any existing student access for this user for the given list.
      PreparedStatement ps = connection.prepareStatement(
         "DELETE FROM STUDENT_USER_DATA "
         + " WHERE USER_ID = ? AND STUDENT_ID IN (" + placeholders + ")");
      ps.setInt(1,getId());
      for (int i = 0; i < studentIds.length; i++)
      {
         ps.setInt(i + 2, Integer.parseInt(studentIds[i].trim()));
      }
      ps.executeUpdate();
      ps.close();

      // Second, if grant==true, build new student access for this user with the IDs specified.
      if (grant)
      {
         PreparedStatement ps2 = connection.prepareStatement(
            "INSERT INTO STUDENT_USER_DATA (USER_ID,STUDENT_ID) VALUES (" + getId() + ",?)");
         int studentIdInt;
         for (int i = 0; i < studentIds.length; i++)
         {
            studentIdInt = Integer.parseInt(studentIds[i].trim());

            ps2.setInt(1,studentIdInt);
            ps2.executeUpdate();
         }
         ps2.close();
      }
      connection.commit();
      
      resetStudentList();
   }
   
	/**
	 * Grant the specified <CODE>User</CODE> access to the specified <CODE>Student</CODE>
	 * (if this record doesn't exist already).
	 */
	public static void createStudentUserRecord(Connection connection, int userId, int studentId) throws SQLException
  {
        if (!User.getStudenUserRecordExists(connection,userId,studentId)) {
            PreparedStatement ps = connection.prepareStatement(
				  "INSERT INTO STUDENT_USER_DATA "
	              + " (USER_ID, STUDENT_ID) "
                  + " VALUES (?, ?)");
            ps.setInt(1,userId);
            ps.setInt(2, studentId);
            ps.executeUpdate();
            ps.close();
            connection.commit();
        }
    	
  }
  
    public static boolean getStudenUserRecordExists(Connection connection, int userId, int studentId) throws SQLException {
        
        boolean recordFound = false;

        // Query STUDENT_USER_DATA table to check if the record is already there
        PreparedStatement ps = connection.prepareStatement(
		    "SELECT COUNT(*) "
            + " FROM STUDENT_USER_DATA "
            + " WHERE USER_ID = ? "
            + " AND STUDENT_ID = ?");
        
        ps.setInt(1,userId);
        ps.setInt(2,studentId);
        ResultSet rs = ps.executeQuery();
    
	    if (rs.next())
	    {
	       int numofRecords = rs.getInt(1);

           if (numofRecords > 0) recordFound = true;
           
	    }
        ps.close();

        return recordFound;
    }

    public static Vector getUsersForStudent(Connection connection, int studentId) throws SQLException {
    	Vector usersVector = new Vector();

        PreparedStatement ps = connection.prepareStatement(
		    "SELECT USER_ID "
            + " FROM STUDENT_USER_DATA "
            + " WHERE STUDENT_ID = ? ");		
		ps.setInt(1,studentId);
		ResultSet rs = ps.executeQuery();

        while (rs.next()) {
    	     usersVector.add(new Integer(rs.getInt("USER_ID")));
        }
        ps.close();
		return usersVector;    	

    }

	/**
	 * This is a convenience method to return the list of User IDs found
	 * for the specified User.ProductID.
	 */
	public static String getUserList(Connection connection, int product_id, boolean includeAdminUsers) throws SQLException
	{
		Vector userVec = getUserVector(connection, product_id);
		StringBuffer sb = new StringBuffer();

		Enumeration tEnum = userVec.elements();
        User tUser = null;
        while (tEnum.hasMoreElements())
        {
            tUser = (User)tEnum.nextElement();      
            // Skip admin users unless requested
            if (!includeAdminUsers && tUser.isAdminLevel()) continue;

            if (sb.length() > 0) sb.append(',');
            sb.append(tUser.getId());
        }
        return sb.toString();
	}
	
	public void resetStudentList()
	{
      studentList = null;
	}

	/**
	 *  Does this User Type have constrained access to students
	 * (only to the ones assigned to it or its subordinates).
	 */
	public boolean hasRestrictedAccess()
	{
	   return (!isAdminLevel() &&
	            Application.instance.studentAccessIsRestricted(false));
	}

   public boolean isAGS() {
      return (isAdminLevel() && getName().trim().equals("AGS"));
   }
   
   public boolean isAdminSuperUser() {
      return (isAdminLevel() && getName().trim().equals("admin"));
   }
   
   /**
    * fixPassword
    * 
	* Lowercases the password and removes all non-word characters.
    */
   public static String fixPassword(String pswd) {
	   return (pswd.toLowerCase().replaceAll("\\W",""));
   }
	public static DefaultFormatter getUserNameFormatter() {
		RegexPatternFormatter fmt = new RegexPatternFormatter(USER_NAME_PATTERN,false);
		fmt.setAllowsInvalid(false);
		return fmt;
	}

	public static DefaultFormatter getUserPasswordFormatter() {
		return getUserNameFormatter();
	}

	public static class UserNameComparator implements Comparator {
       private boolean sortAsc;
       public UserNameComparator(boolean sortAsc) { this.sortAsc = sortAsc; }
       public int compare(Object o1, Object o2) {
          User u1 = (User)o1;
          User u2 = (User)o2;
          int rc = com.qualario.assists.util.Utility.compareStrings(u1.getName(), u2.getName());
          if (!sortAsc) rc = -rc;
          return rc;
       }
    }

	public static class PasswordComparator implements Comparator {
       private boolean sortAsc;
       public PasswordComparator(boolean sortAsc) { this.sortAsc = sortAsc; }
       public int compare(Object o1, Object o2) {
          User u1 = (User)o1;
          User u2 = (User)o2;
          int rc = com.qualario.assists.util.Utility.compareStrings(u1.getPassword(), u2.getPassword());
          if (!sortAsc) rc = -rc;
          return rc;
       }
    }

	public static class UserTypeComparator implements Comparator {
       private boolean sortAsc;
       public UserTypeComparator(boolean sortAsc) { this.sortAsc = sortAsc; }
       public int compare(Object o1, Object o2) {
          User u1 = (User)o1;
          User u2 = (User)o2;
          String u1Admin = u1.isAdminLevel() ? "Admin" : "Basic";
          String u2Admin = u2.isAdminLevel() ? "Admin" : "Basic";
          int rc = com.qualario.assists.util.Utility.compareStrings(u1Admin, u2Admin);
          if (!sortAsc) rc = -rc;
          return rc;
       }
    }

	public static class SupervisorComparator implements Comparator {
       private boolean sortAsc;
	   private Vector userVect;
       public SupervisorComparator(Vector userVect, boolean sortAsc) {
		  this.sortAsc = sortAsc;
		  this.userVect = userVect;
	   }
       public int compare(Object o1, Object o2) {
		  int rc = 0;
		  User u1 = (User)o1;
          User u2 = (User)o2;
		  User supervisor1=null;
		  User supervisor2=null;
          for(Iterator iter=userVect.iterator();iter.hasNext();){
			 User u = (User)iter.next();
			 if(u.getId()==u1.getSupervisorId()){
				supervisor1 = u;
			 }
			 if(u.getId()==u2.getSupervisorId()){
				supervisor2 = u;
			 }
		  }
		  if (supervisor1==null){
			 if (supervisor2==null){
				rc = 0;
			 } else{
				rc = -1;
			 }
		  } else if (supervisor2==null){
			 rc = 1;
		  } else{
			 rc = com.qualario.assists.util.Utility.compareStrings(supervisor1.getName(), supervisor2.getName());
		  }
          if (!sortAsc) rc = -rc;
          return rc;
       }
    }

	public void refreshPreferences(Connection connection) {
		try {
		  PreparedStatement ps = connection.prepareStatement("SELECT * FROM " + User.USER_TABLE + " WHERE ID = ?");
		  ps.setInt(1, id);
		  ResultSet rs = ps.executeQuery();
		  if (rs.next()) {
			  setPreferences(rs.getInt("PREFERENCES"));
		  }
		  ps.close();
		} catch (SQLException sqle) {
			com.qualario.assists.error.Error.handleError(311, "User.refreshPreferences", sqle);
		}
	}
}
