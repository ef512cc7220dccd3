package com.qualario.assists.registration;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.JLabel;

//
// DBInfo is an abstract base class used to represent connection information.
// It holds the name and attributes of a database connection.  This class is 
// extended to support local, networked, and custom connections.
//
public abstract class DBInfo extends JLabel implements Comparable {
  // Various DBInfo constants
  public static final Color SELECTED_COLOR = new Color(49,106,197);
  public static final Color NORMAL_COLOR = new Color(255,255,255);
  
  // Preferences constants
  public static final int PUBLISHED_NAME = 0;   // aka the local filename
  /**
   * These indexes, starting with PUBLISHED_NAME at 0, are field positions in the six-field
   * tab-separated line read by OriginalDBInfo and LocalDBInfo. They must stay in the order
   * OriginalDBInfo.toString writes the fields.
   */
  public static final int FRIENDLY_NAME = 1;
  public static final int URL = 2;
  public static final int USER_NAME = 3;
  public static final int PASSWORD = 4;
  public static final int LOCAL = 5;
  
  // The static default friendly name.  Used to test if the user has modified the
  // friendly name.
  public static final String DEFAULT_FRIENDLY_NAME = "[user-friendly name]";
  
  // Instance variables
  private boolean selected = false;
  private boolean local = true;
  private String published_name = ""; // aka the local filename
  private String url = "";
  private String user_name = "sa";
  private String password = "";
  /**
   * Starts as the placeholder. HSQLDBNetworkPanel.checkEntries rejects a friendly name equal to
   * it, after trimming and ignoring case.
   */
  private String friendly_name = DEFAULT_FRIENDLY_NAME;
  private Wizard wizard = null;
  private String prefKey = null;
  private String hostname = "";
  
  // Whether the DB information is being edited.
  private boolean editMode = false;

  
//=============================================================================
  
  public DBInfo() {
  } // end public DBInfo()
  
  /**
   * Only this constructor runs init. The no-argument one leaves the label without text, background
   * or click listener until a subclass calls init.
   */
  public DBInfo(String published_name, String friendly_name, Wizard wizard) {
    init( published_name, friendly_name, wizard );
  } // end public DBInfo()
  
//=============================================================================
  
  public void setEditMode( boolean editMode ) {
    this.editMode = editMode;
  } // end public void setEditMode()
  
  public boolean getEditMode() {
    return this.editMode;
  } // end public boolean getEditMode()
  
//=============================================================================
  
  // Create a tab separated data string representing the DBInfo object.
  public abstract String toString();
  
//=============================================================================

  public void setPrefKey( String prefKey ) {
    this.prefKey = prefKey;
  } // end public void setPrefKey()
  
//=============================================================================  
  
  public String getPrefKey() {
    return this.prefKey;
  } // end public String getPrefKey()
  
//=============================================================================

  // Helper method used by constructors to initialize the DBInfo object.
  // The published_name field should be unique for every DBInfo object.
  public void init( String published_name, String friendly_name, Wizard wizard ) {   
    // Every call adds another mouse listener, so calling init twice on one object forwards each
    // click to the wizard twice. A null name throws NullPointerException in the setters.
    setFriendlyName(friendly_name);
    // The label shows the name as passed, with a leading space. Tabs are replaced only in the
    // stored field.
    setText(" " + friendly_name);
    setPublishedName(published_name);
    
    this.wizard = wizard;

    this.setBackground(NORMAL_COLOR);
    this.setOpaque(true);    
    addMouseListener( new MouseAdapter() {
      public void mouseClicked(MouseEvent evt) {
        clicked(evt);
      } // end public void mouseClicked()
    }); // end addMouseListener()
  } // end public void init()
  
//=============================================================================

  // Returns true if every property of dbr equal every property of this object.
  // Otherwise, this method returns false.
  public boolean exactlyEquals( DBInfo dbr ) {
    if (dbr == null) return false;

    // Compares serialized strings, so it is only as strict as the subclass toString. Two
    // LocalDBInfo objects always compare equal because theirs is empty, and HSQLDBInfo leaves its
    // url out of the string.
    return this.toString().equals(dbr.toString());
  } // end public boolean exactlyEquals()
  
//=============================================================================
  
  // Returns true if the published_name field of dbr equals the published name
  // of this object.  Otherwise, this method returns false.
  public boolean equals( DBInfo dbr ) {
    // This overloads equals(Object) rather than overriding it, so it is chosen only when the
    // argument's static type is DBInfo. Names are trimmed and compared ignoring case, so " Sales "
    // equals "sales".
    if (dbr == null) return false;

    return ( this.getPublishedName().trim().equalsIgnoreCase(
        dbr.getPublishedName().trim()) );
  } // end public boolean equals()
  
//=============================================================================
  
  // Required method to satisfy the Comparable interface.
  public int compareTo(Object dbr) {
    // Orders by trimmed friendly name, case-sensitive, so "Zeta" sorts before "alpha". A
    // non-DBInfo argument throws ClassCastException and null throws NullPointerException.
    return this.getFriendlyName().trim().compareTo(
        ((DBInfo)dbr).getFriendlyName().trim());
  } // end public int compareTo()
  
//=============================================================================
  
  // Returns the published name or the fully-qualified local path.
  public String getPublishedName() {
    return published_name;
  } // end public String getPublishedName()
  
//=============================================================================
  
  public String getFriendlyName() {
    return friendly_name;
  } // end public String getFriendlyName()
  
//=============================================================================
  
  public String getUrl() {
    return url;
  } // end public String getUrl()
  
//=============================================================================
  
  public String getUserName() {
    return user_name;
  } // end public String getUserName()
  
//=============================================================================
  
  public String getPassword() {
    return password;
  } // end public String getPassword()
  
//=============================================================================
  
  // Returns true if the database connection resides on the local machine.
  public boolean isLocal() {
    return local;
  } // end public boolean isLocal()
  
//=============================================================================
  
  // Returns true if the database connection resides on another machine
  public boolean isNetworked() {
    return !isLocal();
  } // end public boolean isNetworked()
  
//=============================================================================
  
  // If the database connection is local, this method will return true
  // if the database information file exists on the local machine.
  public boolean localExists() {
    // Networked entries short-circuit, so no file is checked for them. A relative published name
    // resolves against the working directory.
    return isLocal() && (new File(getPublishedName())).exists();
  } // end public boolean localExists()
  
//=============================================================================
  
  public void setPublishedName(String publishedName) {
    // Tabs become spaces because tab separates the fields of toString lines, so "a\tb" is stored
    // as "a b". The other string setters follow the same rule. A null argument throws
    // NullPointerException.
    this.published_name = publishedName.replace('\t',' ');    
  } // end public void setPublishedName()
  
//=============================================================================
  
  public void setFriendlyName(String name) {
    this.friendly_name = name.replace('\t',' ');
  } // end public void setFriendlyName()
  
//=============================================================================
  
  public void setUrl(String url) {
    this.url = url.replace('\t',' ');
  } // end public void setUrl()
  
//=============================================================================
  
  public void setUserName(String user_name) {
    this.user_name = user_name.replace('\t',' ');
  } // end public void setUserName()
  
//=============================================================================
  
  public void setPassword(String password) {
    this.password = password.replace('\t',' ');
  } // end public void setPassword()
  
//=============================================================================

  public void setWizard( Wizard wizard ) {
    this.wizard = wizard;
  } // end public void setWizard()
  
//=============================================================================
  
  public void setLocal( boolean local ) {
    this.local = local;
  } // end public void setLocal()
  
//=============================================================================
  
  public void setNetworked( boolean networked ) {
    setLocal(!networked);
  } // end public void setNetworked()
  
//=============================================================================

  public void setHostname(String hostname) {
    this.hostname = hostname.replace('\t',' ');
  } // end public void setHostname()
  
//=============================================================================

  public String getHostname() {
    return hostname;
  } // end public String getHostname()
  
//=============================================================================  
  
  public Dimension getMinimumSize() {
    // Minimum and maximum follow the preferred size, so layout managers that honor them keep every
    // row at one fixed width.
    return getPreferredSize();
  } // end public Dimension getMinimumSize()
  
//=============================================================================
  
  public Dimension getMaximumSize() {
    return getPreferredSize();
  } // end public Dimension getMaximumSize()
  
//=============================================================================

  public Dimension getPreferredSize() {
    Dimension dim = super.getPreferredSize();
    // A fixed width of 1000 makes each row wider than its text, so the selection background spans
    // the row. Height stays the label's own.
    dim.width = 1000;
    return dim;
  } // end public Dimension getPreferredSize()

//=============================================================================
  
  private void clicked(MouseEvent evt) {
    // Prevent the user from reselecting the same database
    if ( this.wizard != null && ( !selected || evt.getClickCount() > 1 ) )
      this.wizard.rowClicked( this, evt.getClickCount() );
  } // end private void clicked()
  
//=============================================================================
  
  public boolean isSelected() {
    return selected;
  } // end public boolean isSelected()
   
//=============================================================================
  
  public void setSelected(boolean selected) {
    // Only records the flag and recolors the row; the wizard is not told. While a row is selected,
    // single clicks on it are no longer forwarded (see clicked).
    this.selected = selected;
    
    if (selected) {
      this.setBackground(SELECTED_COLOR);
      this.setForeground(Color.WHITE);
    } else {
      this.setBackground(NORMAL_COLOR);
      this.setForeground(Color.BLACK);
    } // end if
  } // end public void setSelected()
  
//=============================================================================
  
  // This static method returns the correct DBInfo extension based on
  // the given line of tab separated strings.  line should be generated
  // using a constant DBInfo extension's toString() method
  public static DBInfo getDBInfo( String line, Wizard wizard ) {
    // Returns null for a null or blank line. Trim also strips tabs, so a line of only tabs counts
    // as blank.
    DBInfo correctDBInfo = null;
    
    if ( line != null && line.trim().length() > 0 ) {
      // String.split drops trailing empty fields, so a line ending in empty fields yields fewer
      // than six. The chosen constructor then leaves its defaults in place.
      String[] fields = line.split("\t");
      if ( fields.length > 0 ) {
        String dbInfoType = fields[0];
        // The first field selects the subclass. Any other value falls through to OriginalDBInfo,
        // including the published name an OriginalDBInfo line starts with. No branch creates a
        // LocalDBInfo.
        if ( dbInfoType.equals( HSQLDBInfo.HSQLDB_NETWORK_TYPE ) )
          correctDBInfo = new HSQLDBInfo( line, wizard );
        else if ( dbInfoType.equals( "SQLSERVER_NETWORK_TYPE" ) )
          correctDBInfo = new SQLServerDBInfo( line, wizard );
        else
          correctDBInfo = new OriginalDBInfo( line, wizard );
      } // end if
    } // end if
    
    return correctDBInfo;
  } // end public static DBInfo getDBInfo()
  
//=============================================================================
  
} // end public abstract class DBInfo extends JLabel
