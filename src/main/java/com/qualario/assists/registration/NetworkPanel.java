package com.qualario.assists.registration;

// Any object whose state can be represented through a DBInfo object
// can implement the NetworkPanel interface.

interface NetworkPanel {
  // Returns a DBInfo object that represents the state of the connection type
  public DBInfo getDBInfo();

  // The NetworkPanel object should ensure that the entries
  // are complete.  If all fields are correctly specified,
  // this method returns true.
  // If a required field was omitted, the user should be given a suitable
  // error message.
  public boolean checkEntries();
  
  // Returns true if the user is not allowed to edit key connection
  // fields
  public boolean getRestrictedEditMode();
} // end interface NetworkPanel
