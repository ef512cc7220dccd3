package com.qualario.assists.registration;

import com.qualario.assists.util.Utility;

public class HSQLDBInfo extends DBInfo {
  
  public static final String HSQLDB_NETWORK_TYPE = "HSQLDB_NETWORK_TYPE";
  
  /**
   * These are field positions in this class's own six-field line. They shadow DBInfo's constants
   * of the same names: FRIENDLY_NAME is 1 in both, but USER_NAME is 4 here and PASSWORD is 5.
   */
  private final int TYPE = 0;
  private final int FRIENDLY_NAME = 1;
  private final int HOSTNAME = 2;
  private final int DATABASE_NAME = 3;
  private final int USER_NAME = 4;
  private final int PASSWORD = 5;
  
  private String databaseName = "";
  private final String PREFIX = "hsqldb:hsql://";
  
//=============================================================================
  
  public HSQLDBInfo() {
  } // end public HSQLDBInfo()
  
//=============================================================================
  
  public HSQLDBInfo( String line, Wizard wizard ) {
    String[] fields = line.split("\t");
    // Unless the line has exactly six fields and the type tag, the object stays uninitialized,
    // with no text, no listener and empty names.
    if ( fields.length == 6 && fields[TYPE].equals( HSQLDB_NETWORK_TYPE ) ) {
      setHostname( fields[ HOSTNAME ] );
      setDatabaseName( fields[ DATABASE_NAME] );

      String url = PREFIX + getHostname() + "/" + getDatabaseName();
      String publishedName = url;
      init( publishedName, fields[ FRIENDLY_NAME ], wizard );
      setUrl( url );
      setUserName( Utility.decrypt( fields[ USER_NAME ] ) );
      setPassword( Utility.decrypt( fields[ PASSWORD ] ) );
      setLocal( false );      
    } // end if
  } // end public HSQLDBInfo()
  
//=============================================================================  
  
  // Whenever the hostname or the databasename changes, this method is used
  // to update the url property and the published name of the network database.
  public void updateURLAndPublishedName() {
    // Updates url and published name only; the label text is left as it was.
    String url = PREFIX + getHostname() + "/" + getDatabaseName();
    String publishedName = url;

    setUrl( url );
    setPublishedName( publishedName );
  } // end public void updateURLAndPublishedName()
  
//=============================================================================
  
  public void setDatabaseName( String databaseName ) {
    this.databaseName = databaseName.replace('\t',' ');
  } // end public void setDatabaseName()
  
//=============================================================================
  
  public String getDatabaseName() {
    return this.databaseName;
  } // end public String getDatabaseName()
  
//=============================================================================
  
  // Create a tab separated data string representing the DBInfo object
  public String toString() {    
    // URL and published name are not written. The constructor rebuilds them from hostname and
    // database name.
    return HSQLDB_NETWORK_TYPE
      + "\t" + getFriendlyName()
      + "\t" + getHostname()
      + "\t" + getDatabaseName()
      + "\t" + Utility.encrypt( getUserName() )
      + "\t" + Utility.encrypt( getPassword() );
  } // end public String toString()
  
//=============================================================================
  
} // end public class HSQLDBInfo extends DBInfo
