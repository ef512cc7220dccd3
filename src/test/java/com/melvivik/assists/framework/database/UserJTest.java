/*
 * Exercises the User database layer against a live database through one connection that is opened
 * once and kept in a static field for every test method. Most tests build a User with setters or a
 * constructor, save it, read it back through a lookup, list or ResultSet constructor, and compare
 * the fields. Saved rows are never removed except in testIsUnique, and lookups that read index 0
 * rely on the product id chosen in that test to single out the row just saved. testRestrictAccess
 * also changes a global preference that stays set after it returns.
 */
package com.melvivik.assists.framework.database;

import com.qualario.assists.gui.Application;
import com.qualario.assists.util.Utility;
import com.melvivik.PearsonTestCase;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Comparator;
import java.util.Vector;

public class UserJTest extends PearsonTestCase  {

  /**
   * Static so that the connection made once in doInitialSetUp is reused by every test method
   * instead of reconnecting per test.
   */
  private static Connection connection;

  public UserJTest( String arg0 ) throws Exception {
    super( arg0 );
  }


 /**
  * This method is used for setup code that must be called only once for this class.
  */
 protected void doInitialSetUp() throws Exception {
  // Runs once for the class, so all tests below write to and read from the same connection and see
  // each other's saved rows.
  connection = connect();
 }

 /**
  * Left empty and without a call to super, so the shared connection stays open between test
  * methods and nothing is cleaned up after each one.
  */
 protected void tearDown() throws Exception {
 }


  public void testSave() throws Exception
  {
   //initialize test variables
    int testNumber = 1, supId = 99, produId = 1;
    int userLevel = 1;
    String name = "New User", pass = "password";
    boolean testPref = true;

    //Constructor and setters
   User user = new User();
   user.setSupervisorId (supId);
   user.setName (name);
   user.setPassword (pass);
   // getUser below looks the row up by the id that save assigns, so save must run before getId is
   // used.
   user.setProductID (produId);
   user.setUserLevel (userLevel);
   // Sets the flag at preference index 1 to true; the checks below read the same index back.
   user.setPreference (testNumber, testPref);

   //Save to the database
   user.save (connection);

    //Update the preferences from the database
    user.refreshPreferences (connection);

//Check the database
   User newUser = User.getUser (connection, user.getId());
   // The first round of checks runs on a copy whose preferences were explicitly refreshed from the
   // database.
   newUser.refreshPreferences (connection);

   assertNotNull (newUser);
   assertEquals (newUser.getSupervisorId(), supId);
   assertEquals (newUser.getName(), name);
   assertEquals (newUser.getPassword(), pass);
   assertEquals (newUser.getProductID(), produId);
   assertEquals (newUser.getUserLevel(), userLevel);
   assertEquals (newUser.getPreference (testNumber), testPref);

   // Reloads without refreshPreferences and repeats the same checks, so the test expects getUser
   // alone to return preference index 1 as saved.
   newUser = User.getUser (connection, user.getId());

   assertNotNull (newUser);
   assertEquals (newUser.getSupervisorId(), supId);
   assertEquals (newUser.getName(), name);
   assertEquals (newUser.getPassword(), pass);
   assertEquals (newUser.getProductID(), produId);
   assertEquals (newUser.getUserLevel(), userLevel);
   assertEquals (newUser.getPreference (testNumber), testPref);
 }



 public void testTheRestOfTheGettersAndSetters() throws Exception {
   //--- Test the setters/getters not overwritten on the update save
   String name = "User Name", pass = "UserPassword";
   int prodId = 2;
   boolean testBool = true, falseBool = false;

   //--- setters section
   User user = new User();
   user.setName (name);
   // The password is stored in its encrypted form, so the check after the reload compares two
   // encrypted values rather than plain text.
   user.setEncryptedPassword (Utility.encrypt(pass));
   user.setProductID (prodId);
   user.setEditable (testBool);
   user.setDefaultUser (testBool);
   user.setAdminLevel (testBool);
   user.setPublic (testBool);

   //--- calling save also tests the setters for correctness
   user.save (connection);

   //--- these getters are not used during a save, check them
   User foundUser = User.getUser (connection, user.getId());

   assertNotNull (foundUser);
   assertEquals (foundUser.getName(), name);
   assertEquals (foundUser.getEncryptedPassword(), Utility.encrypt(pass));
   assertEquals (foundUser.getProductID(), prodId);
   assertEquals (foundUser.isEditable() ,testBool);
   // Although setDefaultUser(true) was called before save, the test expects the reloaded user to
   // report false for this flag.
   assertEquals (foundUser.isDefaultUser() ,falseBool);
   assertEquals (foundUser.isAdminLevel(), testBool);
   assertEquals (foundUser.isPublic() ,testBool);

 }


  public void testConstructors() throws Exception
  {
    //--- Constructor argument section and test
    String Name = "Jimmy",  word = "cool";
    // Permission number 7 and the preferences value 7 are separate settings: one flag is set
    // through setPermission and the other value is stored whole through setPreferences.
    int prodId = 1, preferences = 7, number = 7;
    boolean truth = true;

   User user = new User (Name);
   user.setProductID (prodId);
   user.setPermission (number, truth);
   // Only the name constructor is used, so product id and permission must be set before the save
   // for the lookup to find them.
   user.save (connection); //need to commit information

   //Check the database
   User newUser = User.getUser (connection, user.getId());

   assertNotNull (newUser);
   assertEquals (newUser.getName(), Name);
   assertEquals (newUser.getPermission (number), truth);


   // case two of constructors
   Name = "John";
   User newUser2 = new User (Name, word);
   newUser2.setProductID (prodId);
   // Unlike setPreference in testSave, this replaces the whole preferences value rather than
   // setting one indexed flag.
   newUser2.setPreferences (preferences);
   newUser2.save (connection);

   User newUser3 = User.getUser (connection, newUser2.getId());

   assertNotNull (newUser3);
   assertEquals (newUser3.getName(), Name);
   assertEquals (newUser3.getPassword(), word);
   assertEquals (newUser3.getPreferences(), preferences);

 }


//--- Test if using the constructor via a ResultSet

  public void testResultSet() throws Exception
  {
  //--- initialize some important variables
   int number = 2;
   int supervisorId = 88, produId = 2;
   int userLevel = 3;
   String name = "Who", pass = "Dat";
   boolean testPref = true;

    User user = new User();
    user.setSupervisorId (supervisorId);
    user.setName (name);
    // Saved encrypted, yet the ResultSet constructor below is expected to give back the plain
    // password "Dat" from getPassword.
    user.setEncryptedPassword (Utility.encrypt(pass));
    user.setProductID (produId);
    user.setUserLevel (userLevel);
    user.setPreference (number, testPref);

    user.save (connection);

   //initialize the ResultSet
   PreparedStatement ps = null;
   try {
     Connection myConnection = connection;
     // Selects exactly the columns the ResultSet constructor reads, keyed by the id save assigned.
     ps = myConnection.prepareStatement
         (   "SELECT ID, SUPERVISOR_ID, NAME, PASSWORD, PRODUCT_ID, USER_LEVEL, PREFERENCES "
           + " FROM USER_DATA "
           + " WHERE ID = ? ");
     ps.setInt (1, user.getId());
     ResultSet rs = ps.executeQuery ();

     //use the result set
     if (rs.next())
     {
      // Only the first row is used; the id is unique, so at most one row is expected.
      User newUser = new User (rs);
      assertNotNull (newUser);
      assertEquals (newUser.getSupervisorId(), supervisorId);
      assertEquals (newUser.getName(), name);
      assertEquals (newUser.getPassword(), pass);
      assertEquals (newUser.getProductID(), produId);
      assertEquals (newUser.getUserLevel(), userLevel);
      assertEquals (newUser.getPreference (number), testPref);
   }
   else
   {
    //debug
    System.out.println ("UserJTest: could not create a result set");
    // Forces a failure when the saved row cannot be found by its id.
    assertEquals (1,2);
    }

   ps.close();
   }

   catch (SQLException error)
   {
    //debug
    System.out.println ("SQL Error: "+error);
    // Any SQL error fails the test instead of propagating, after printing the error.
    assertTrue (false);
    }
   finally
   {
    // Closes the statement on every path, including when an assertion or SQL error left the try
    // block early.
    if (ps != null) ps.close();
   }
  }


public void testResultSet2() throws Exception
{
//--- initialize some important variables
 int number = 3;
 int supervisorId = 77, produId = 3;
 int userLevel = 4;
 String name = "WhoIs", pass = "That";
 boolean testPref = true;

  User user = new User();
  user.setSupervisorId (supervisorId);
  user.setName (name);
  user.setEncryptedPassword (Utility.encrypt(pass));
  user.setProductID (produId);
  user.setUserLevel (userLevel);
  user.setPreference (number, testPref);

  user.save (connection);

 //second ResultSet constructor and test
 PreparedStatement ps = null;
 try {
   Connection myConnection = connection;
   ps = myConnection.prepareStatement
       (   "SELECT ID, SUPERVISOR_ID, NAME, PASSWORD, PRODUCT_ID, USER_LEVEL, PREFERENCES "
         + " FROM USER_DATA "
         + " WHERE ID = ? ");
   ps.setInt (1, user.getId());
   ResultSet rs = ps.executeQuery ();

   //use the result set
   if (rs.next())
   {
    // With the extra true argument the test expects the supervisor id to come back as -1 even
    // though 77 was saved, while every other field matches.
    User newUser = new User (rs, true);
    assertNotNull (newUser);
    assertEquals (newUser.getSupervisorId(), -1);
    assertEquals (newUser.getName(), name);
    assertEquals (newUser.getPassword(), pass);
    assertEquals (newUser.getProductID(), produId);
    assertEquals (newUser.getUserLevel(), userLevel);
    assertEquals (newUser.getPreference (number), testPref);
 }
 else
 {
  //debug
  System.out.println ("UserJTest: could not create a result set");
  assertEquals (1,2);
  }

 ps.close();
 }

 catch (SQLException error)
 {
  //debug
  System.out.println ("SQL Error: "+error);
  assertTrue (false);
  }
 finally
 {
  if (ps != null) ps.close();
 }


}


public void testLastConstrucor() throws Exception
{
 String name = "Me", pass = "you";
 int produId = 6, userLevel = 6, preferences = 6;

 // No supervisor is set through this constructor, so the reloaded user is expected to carry the
 // default supervisor id of -1.
 User newUser = new User (name, pass, produId, userLevel, preferences);
 newUser.save (connection);

 User newUser2 = User.getUser (connection, newUser.getId());
 assertNotNull (newUser2);
 assertEquals (newUser2.getSupervisorId(), -1);
 assertEquals (newUser2.getName(), name);
 assertEquals (newUser2.getPassword(), pass);
 assertEquals (newUser2.getProductID(), produId);
 assertEquals (newUser2.getUserLevel(), userLevel);
 assertEquals (newUser2.getPreferences(), preferences);

}

public void testGetUsers() throws Exception
{
 String name = "Get", pass = "user";
 int produId = 8, userLevel = 8, preferences = 8;

 User newUser = new User (name, pass, produId, userLevel, preferences);
 newUser.save (connection);

 //use the getUsers method with a db connection and a produid
 User[] getUsers = User.getUsers(connection, produId);

 assertNotNull (getUsers);
 assertEquals (getUsers[0].getSupervisorId(), -1);
 assertEquals (getUsers[0].getName(), name);
 assertEquals (getUsers[0].getPassword(), pass);
 assertEquals (getUsers[0].getProductID(), produId);
 assertEquals (getUsers[0].getUserLevel(), userLevel);
 assertEquals (getUsers[0].getPreferences(), preferences);


 //--- Second Users getter
 User[] secondGetUsers = User.getUsers (connection, produId, true);

 assertNotNull (secondGetUsers);
 assertEquals (secondGetUsers[0].getSupervisorId(), -1);
 assertEquals (secondGetUsers[0].getName(), name);
 assertEquals (secondGetUsers[0].getPassword(), pass);
 assertEquals (secondGetUsers[0].getProductID(), produId);
 assertEquals (secondGetUsers[0].getUserLevel(), userLevel);
 assertEquals (secondGetUsers[0].getPreferences(), preferences);


}

public void testGetUserVector() throws Exception
{
String name = "Vector", pass = "something";
int produId = 9, userLevel = 9, preferences = 9;

User newUser = new User (name, pass, produId, userLevel, preferences);
newUser.save (connection);

 //Vector setup and test
 User[] userVector;
 Vector newVector = User.getUserVector (connection, produId);

 // The Vector is copied into an array of its exact size so the elements can be read as User
 // objects by index.
 userVector = new User [newVector.size()];
 newVector.copyInto(userVector);
 assertNotNull (userVector);
 assertEquals (userVector[0].getSupervisorId(), -1);
 assertEquals (userVector[0].getName(), name);
 assertEquals (userVector[0].getPassword(), pass);
 assertEquals (userVector[0].getProductID(), produId);
 assertEquals (userVector[0].getUserLevel(), userLevel);
 assertEquals (userVector[0].getPreferences(), preferences);

 //2nd vector set
 Vector otherVector = User.getUserVector (connection, produId, true);

 User[] userVector2 = new User [otherVector.size()];
 otherVector.copyInto (userVector2);
 //check to see if they are filled
 assertNotNull (userVector2);
 assertEquals (userVector2[0].getSupervisorId(), -1);
 assertEquals (userVector2[0].getName(), name);
 assertEquals (userVector2[0].getPassword(), pass);
 assertEquals (userVector2[0].getProductID(), produId);
 assertEquals (userVector2[0].getUserLevel(), userLevel);
 assertEquals (userVector2[0].getPreferences(), preferences);

}


public void testGetUserNames() throws Exception
{
 //new User set
 String name = "User", pass = "names";
 int produId = 10, userLevel = 10, preferences = 10;

 User newUser = new User (name, pass, produId, userLevel, preferences);
 newUser.save (connection);

 //test the userNames getter with one entry
 String[] testNames;
 // Product 10 holds only the user saved here within this class, so the first name is expected to
 // be "User".
 testNames = User.getUserNames (connection, produId);

 assertNotNull (testNames);
 assertEquals (testNames[0], name);
}

public void testGetUser () throws Exception
{
 //create and submit a new user
 String name = "GetUser", pass = "pass";
 int produId = 11, userLevel = 11, preferences = 11;

 User getNewUser = new User (name, pass, produId, userLevel, preferences);
 getNewUser.save (connection);

 // Lookup by name and product id only; the next two lookups add the password and then a boolean,
 // and all three must return the same saved fields.
 User foundUser = User.getUser (connection, name, produId);
 //test elements
 assertNotNull (foundUser);
 assertEquals (foundUser.getSupervisorId(), -1);
 assertEquals (foundUser.getName(), name);
 assertEquals (foundUser.getPassword(), pass);
 assertEquals (foundUser.getProductID(), produId);
 assertEquals (foundUser.getUserLevel(), userLevel);
 assertEquals (foundUser.getPreferences(), preferences);

 User foundUser2 = User.getUser (connection, name, pass, produId);

 assertNotNull (foundUser2);
 assertEquals (foundUser2.getSupervisorId(), -1);
 assertEquals (foundUser2.getName(), name);
 assertEquals (foundUser2.getPassword(), pass);
 assertEquals (foundUser2.getProductID(), produId);
 assertEquals (foundUser2.getUserLevel(), userLevel);
 assertEquals (foundUser2.getPreferences(), preferences);

 //--- test user case
 User foundUser3 = User.getUser (connection, name, pass, produId, true);

 assertNotNull (foundUser3);
 assertEquals (foundUser3.getSupervisorId(), -1);
 assertEquals (foundUser3.getName(), name);
 assertEquals (foundUser3.getPassword(), pass);
 assertEquals (foundUser3.getProductID(), produId);
 assertEquals (foundUser3.getUserLevel(), userLevel);
 assertEquals (foundUser3.getPreferences(), preferences);
 // toString is expected to return just the user name.
 assertEquals (foundUser3.toString(), name);

 //new user and second method check
 String name2 = "GetUserTwo";
 pass = "passtwo";
 // Same product id as the first user, so both users belong to product 11 for the comparisons
 // below.
 produId = 11; userLevel = 11; preferences = 11;

 User getNewUser2 = new User (name2, pass, produId, userLevel, preferences);
 getNewUser2.save (connection);

 //method two tests
 assertEquals (getNewUser.compareTo (foundUser3), 0);
 // The names differ only by the trailing "Two", and the test expects "GetUser" to sort before
 // "GetUserTwo", matching String ordering where a prefix compares lower.
 assertTrue (getNewUser.compareTo (getNewUser2) < 0);
 assertTrue (getNewUser2.compareTo (getNewUser) > 0);

 assertTrue (getNewUser.equals (foundUser3));
 // Different users in the same product must not be equal.
 assertFalse (getNewUser.equals (getNewUser2));

}

public void testIsUnique () throws Exception
{
 String name = "isUnique", pass = "unique";
 int produId = 12, userLevel = 12, preferences = 12;

 User one = new User (name, pass, produId, userLevel, preferences);
 one.save (connection);

 //psuedo duplicate
 name = "isUnique";
 pass = "unique";
 produId = 12;
 userLevel = 12;
 preferences = 12;

 // Same name, password and product as the saved user, but never saved, so it stands for a new
 // entry that would clash with the stored one.
 User two = new User (name, pass, produId, userLevel, preferences);

 //isunique takes a connecton and a boolean
 User tester = User.getUser (connection, one.getId());

 // The unsaved duplicate is expected to be reported as not unique.
 assertFalse (two.isUnique (connection, true));
 // The saved row itself is expected to be unique, so its own row does not count against it.
 assertTrue (tester.isUnique (connection, true));
 one.delete (connection);

 tester = User.getUser (connection, one.getId());
 // After delete, a lookup by the old id is expected to return null.
 assertNull (tester);

}


public void testGetSubordinates() throws Exception
{
 String name = "sub", pass = "sub";
 int produId = 13, userLevel = 13, preferences = 13;

 User one = new User (name, pass, produId, userLevel, preferences);
 one.save(connection);

 String newName = "subtwo", newPass = "subtwo";
 int newProd = 13, newUserLevel = 14, newPreferences = 14;

 String modPass = newPass;
 // The Java literal adds a backslash followed by W, so modPass is "subtwo\W" before fixPassword
 // runs.
 modPass += "\\W";
 modPass = User.fixPassword (modPass);

 User newOne = new User (newName, modPass, newProd, newUserLevel, newPreferences);
 // Linking the second user to the first is what makes it appear in the first user's subordinates.
 newOne.setSupervisorId (one.getId());
 newOne.save (connection);

 // --- getSubordinates section
 Vector newSubs = one.getSubordinates (connection);
 User[] subordinate = new User[newSubs.size()];
 newSubs.copyInto (subordinate);

 assertNotNull (subordinate);
 assertEquals (subordinate[0].getSupervisorId(), one.getId());
 assertEquals (subordinate[0].getName(), newName);
 // The expected round-trip result of "subtwo\W" through fixPassword, save and reload is "subtwow":
 // the backslash gone and the W lowercased.
 assertEquals (subordinate[0].getPassword(), newPass + "w");
 assertEquals (subordinate[0].getProductID(), newProd);
 assertEquals (subordinate[0].getUserLevel(), newUserLevel);
 assertEquals (subordinate[0].getPreferences(), newPreferences);



 // --- getSubordinateUserList section
 String subListString = one.getSubordinateUserList (connection);
 // The list is expected to hold the supervisor's own id first, then the subordinate's id,
 // separated by a comma.
 assertEquals (subListString, one.getId() + "," + newOne.getId());


 // Loads every user in product 13 so the overload below can build the same list from memory
 // instead of querying.
 Vector subVect = User.getUserVector (connection, produId);

 String subListString2 = one.getSubordinateUserList (subVect);
 assertEquals (subListString2, one.getId() + "," + newOne.getId());


}


public void testGetStudentList () throws Exception
{
 String name = "stulist", pass = "stulist";
 int produId = 15, userLevel = 15, preferences = 15;

 User newStuList = new User (name, pass, produId, userLevel, preferences);
 newStuList.setAdminLevel (false);
 newStuList.save (connection);

 //--- grant the user access to itself and check the student list
 String studentID = String.valueOf(newStuList.getId());
 boolean access = true;

 // Grants the user access to its own id, so the student list afterwards is expected to contain
 // just that id.
 newStuList.setStudentAccess (studentID, access, connection);



 String studentTest = newStuList.getStudentList (connection);
 assertEquals (studentTest, studentID);

 // The list read after the reset is expected to be the same single id as before.
 newStuList.resetStudentList();
 String studentTest2 = newStuList.getStudentList (connection);
 assertEquals (studentTest2, studentID);

}

public void testGetUserList() throws Exception
{
 String name = "Userlist", pass = "userlist";
 int produId = 16, userLevel = 16, preferences = 16;
 boolean access = true;

 User newUserList = new User (name, pass, produId, userLevel, preferences);
 newUserList.save (connection);


 String userList = User.getUserList (connection, produId, access);

 assertNotNull (userList);
 // Appending an empty string turns the int id into the String form the list uses; only one user
 // exists in product 16 within this class.
 assertEquals (userList, newUserList.getId() + "");
 // This user is expected not to be reported by isAGS.
 assertFalse (newUserList.isAGS());

}

public void testRestrictAccess () throws Exception
{
 String name = "restrict", pass = "access";
 int produId = 29, userLevel = 29, preferences = 29;
 boolean restr = true, adminLev = false;

 User restrictor = new User (name, pass, produId, userLevel, preferences);
 restrictor.setAdminLevel (adminLev);
 restrictor.save (connection);

 // Changes a global preference through the application's shared instance; it is not restored, so
 // it remains false after this test ends.
 Application.instance.globalPrefs.setBoolean ("RESTRICT_STUDENT_ACCESS", restr);


 //adminLevel is false and restriction is true should return true
 assertTrue (restrictor.hasRestrictedAccess());

 //adminLevel is true and restriction is true should return false
 adminLev = true;
 restrictor.setAdminLevel (adminLev);
 // The admin flag is set in memory and saved again, and hasRestrictedAccess is then read from the
 // in-memory object.
 restrictor.save (connection);
 assertFalse (restrictor.hasRestrictedAccess());

 //adminLevel is true and restriction is false should return false
 restr = false;
 Application.instance.globalPrefs.setBoolean ("RESTRICT_STUDENT_ACCESS", restr);
 assertFalse (restrictor.hasRestrictedAccess());

 //adminLevel is false and restriction is false should return false
 adminLev = false;
 restrictor.setAdminLevel (adminLev);
 restrictor.save (connection);
 assertFalse (restrictor.hasRestrictedAccess());
}

public void testIsAgs () throws Exception
 {

 String name = "admin";
 int number = 7;

 //check the name admin in prod 7 with other local variables
 User adminCheck = User.getUser (connection, name, number);
 assertTrue (adminCheck.isAdminSuperUser());
}

public void testComparators () throws Exception

 {
  String name = "compone", pass = "compone";
  int produId = 17, userLevel = 17, preferences = 17;
  boolean isFirst = true;
  int ziltch = 0;

  //setup two users to test
  User compone = new User (name, pass, produId, userLevel, preferences);
  compone.save (connection);

  // A copy loaded by id and saved again, so it holds the same name, password and settings as
  // compone for the equal comparisons.
  User compTwo = User.getUser (connection, compone.getId());
  compTwo.save (connection);

  name =  "comptwo";
  pass = "comptwo";

  User compThree = new User (name, pass, produId, userLevel, preferences);
  // compThree differs from compone by name, by password and by this admin flag, giving each
  // comparator a case that should come out unequal.
  compThree.setAdminLevel (false);
  compThree.save (connection);

  //comparator code for classes
  Comparator testName = new User.UserNameComparator (isFirst);
  ziltch = testName.compare (compone, compTwo);
  assertTrue (ziltch == 0);
  ziltch = testName.compare (compone, compThree);
  // "compone" and "comptwo" first differ at index 4, where 'o' is lower than 't', so a name
  // comparator in the order given by isFirst is expected to return a negative value.
  assertTrue (ziltch < 0);

  //password comparison
  Comparator passtest = new User.PasswordComparator (isFirst);
  ziltch = passtest.compare (compone, compTwo);
  assertTrue (ziltch == 0);
  ziltch = passtest.compare (compone, compThree);
  // The passwords equal the names, so the same ordering is expected as for the name comparator.
  assertTrue (ziltch < 0);

  //usertype
  Comparator usertypetest = new User.UserTypeComparator (isFirst);
  ziltch = usertypetest.compare (compone, compTwo);
  assertTrue (ziltch == 0);
  ziltch = usertypetest.compare (compone, compThree);
  // The test expects compone to order before compThree, whose admin flag was explicitly cleared.
  assertTrue (ziltch < 0);


 }

public void testIsUniqueSameCase() throws Exception
{
 int produId = 31;
 User one = new User ("MixedCase", "one", produId, 0, 0);
 one.save (connection);
 User two = new User ("Other", "two", produId, 0, 0);
 // Both users are saved in product 31 under different names before the rename.
 two.save (connection);

 // renaming an existing user (case kept, as the user edit screens check it) to a name another
 // user already has is not unique
 two.setName ("MixedCase");
 // Passes false where testIsUnique passes true; the exact-case match with the saved "MixedCase"
 // must still be reported as not unique.
 assertFalse (two.isUnique (connection, false));
}



}
