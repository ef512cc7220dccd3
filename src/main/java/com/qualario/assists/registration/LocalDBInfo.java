package com.qualario.assists.registration;

import com.qualario.assists.util.Utility;

//
// LocalDBInfo represents a database that resides on the local disk
// of the data client.
//
public class LocalDBInfo extends DBInfo {
  public static final String LOCAL_TYPE = "LOCAL_TYPE";
  
//=============================================================================
  
  public LocalDBInfo( String published_name, String friendly_name, Wizard wizard ) {
    super( published_name, friendly_name, wizard );
  } // end public LocalDBInfo()
  
//=============================================================================

  public LocalDBInfo( String line, Wizard wizard ) {
    // Uses the same six-field layout and DBInfo indexes as OriginalDBInfo. Any other count keeps
    // the defaults and skips init.
    String[] fields = line.split("\t");
    if (fields.length == 6) {
      init( fields[ DBInfo.PUBLISHED_NAME ],
          fields[ DBInfo.FRIENDLY_NAME ],
          wizard );
      setUrl( fields[ DBInfo.URL ] );
      setUserName( Utility.decrypt( fields[ DBInfo.USER_NAME ] ) );
      setPassword( Utility.decrypt( fields[ DBInfo.PASSWORD ] ) );
      setLocal( fields[ DBInfo.LOCAL ].trim().equalsIgnoreCase("true") );
    } // end if
  } // end public LocalDBInfo( String line )
  
//=============================================================================
  
  // Local connections have no data string representation.
  public String toString() {    
    // Because of the empty string, exactlyEquals treats all LocalDBInfo objects as equal, and
    // getDBInfo returns null for such a line.
    return "";
  } // end public String toString()
  
//=============================================================================
  
} // end public class LocalDBInfo extends DBInfo
