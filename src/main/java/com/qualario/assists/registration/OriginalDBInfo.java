package com.qualario.assists.registration;

import com.qualario.assists.util.Utility;

//
// OriginalDBInfo is a DBInfo that represents connection values stored
// in the original tab separated format.
//
public class OriginalDBInfo extends DBInfo {
  
//=============================================================================
  
  public OriginalDBInfo( String published_name, String friendly_name, Wizard wizard ) {
    super( published_name, friendly_name, wizard );
  } // end public OriginalDBInfo()
  
//=============================================================================

  public OriginalDBInfo( String line, Wizard wizard ) {
    // The published name comes first, so getDBInfo sends a line here only when that name matches
    // neither type tag.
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
  } // end public OriginalDBInfo()
  
//=============================================================================
  
  // Create a tab separated data string representing the DBInfo object
  public String toString() {    
    // Field order must match DBInfo's PUBLISHED_NAME to LOCAL indexes read by the constructor.
    // isLocal prints "true" or "false", which the constructor parses after trimming, ignoring
    // case.
    return getPublishedName()
      + '\t' + getFriendlyName()
      + '\t' + getUrl() 
      + '\t' + Utility.encrypt( getUserName() ) 
      + '\t' + Utility.encrypt( getPassword() ) 
      + '\t' + isLocal();
  } // end public String toString()
  
//=============================================================================
  
} // end public class OriginalDBInfo extends DBInfo
