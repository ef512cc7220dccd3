package com.qualario.assists.registration;

import com.qualario.assists.util.Utility;

import java.awt.Color;

// 
// A JPanel that allows the user to enter the information necessary for
// a HSQLDB networked database connection.
//
// The order of the parameters is:
// Friendly Name: [Friendly Name]
// Hostname: [hostname]
// Database Name: [database name]
// User Name: [Username]
// Password: [Password]
//
public class HSQLDBNetworkPanel extends javax.swing.JPanel implements NetworkPanel {
  
  // Under the hood, the HSQLDBNetworkPanel holds a HSQLDBInfo instance.
  // Any changes made to the fields of HSQLDBNetworkPanel are eventually
  // synced to this object.
  private HSQLDBInfo dbInfo = null;
  
  // If restrictedEditMode is true, the "Friendly Name:" field is editable,
  // but the "Hostname", "Database Name", "User Name", and "Password" fields
  // are uneditable.
  private boolean restrictedEditMode = false;
  
//=============================================================================
  
  // Creates a HSQLDBNetworkPanel representing the given HSQLDBInfo instance
  // in restricted edit mode
  public HSQLDBNetworkPanel( HSQLDBInfo dbInfo, boolean restrictedEditMode ) {
    // The text fields must exist before the sync and edit-mode calls below write into them.
    initComponents();
    
    // A null dbInfo is accepted. Syncs then do nothing and getDBInfo returns null.
    setHSQLDBInfo( dbInfo );
    setRestrictedEditMode( restrictedEditMode );
  } // end public HSQLDBNetworkPanel()
  
//=============================================================================

  private void setHSQLDBInfo( HSQLDBInfo dbInfo ) {
    this.dbInfo = dbInfo;
    
    syncFromDBInfo();
  } // end private void setHSQLDBInfo()
  
//=============================================================================

  // Return the HSQLDBInfo representing this panel.
  public DBInfo getDBInfo() {
    // Each call copies the current field text into the held HSQLDBInfo, so the same instance is
    // returned, changed in place.
    syncToDBInfo();

    return this.dbInfo;
  } // end public DBInfo getDBInfo()
  
//=============================================================================

  // Ensures that the friendly name and hostname fields of this 
  // object are complete.
  // If all fields are correctly specified, this method returns true -- meaning
  // the entries were checked successfully.  If a required field was omitted,
  // this method gives an error message and returns false.
  public boolean checkEntries() {
    // Only friendly name and hostname are required; database name, user name and password may be
    // blank. Each failing check adds a line, and one dialog lists them all.
    String message = "";
    boolean ok = true;
    
    // Check the friendly name
    if ( getFriendlyName() == null || getFriendlyName().trim().length() < 1 
        || getFriendlyName().trim().equalsIgnoreCase( DBInfo.DEFAULT_FRIENDLY_NAME ) ) 
      message += "\n-Enter a friendly name to identify this connection.";

    // Check the hostname
    if ( getHostname() == null || getHostname().trim().length() == 0 )
      message += "\n-A hostname must be specified.";
    
    // Blame each invalid/incomplete entry
    if ( message.trim().length() > 0 ) {
      ok = false;
      Utility.displayError( this, "Required Information", "Please correct the following: \n" + message );
    } // end if
    
    return ok;
  } // end public boolean checkEntries()
  
//=============================================================================
  
  public void syncToDBInfo() {
    if ( dbInfo != null ) {
      // These setters turn any typed tabs into spaces.
      dbInfo.setFriendlyName( getFriendlyName() );
      dbInfo.setHostname( getHostname() );
      dbInfo.setDatabaseName( getDatabaseName() );
      dbInfo.setUserName( getUserName() );
      dbInfo.setPassword( getPassword() );
      // Must run after the hostname and database name are set, because it builds the URL from
      // them.
      dbInfo.updateURLAndPublishedName();
    } // end if
  } // end public void syncToDBInfo()
  
//=============================================================================

  public void syncFromDBInfo() {
    // Copies stored values into the fields only. The URL is not read back because it is derived
    // from hostname and database name.
    if ( dbInfo != null ) {
      setFriendlyName( dbInfo.getFriendlyName() );
      setHostname( dbInfo.getHostname() );
      setDatabaseName( dbInfo.getDatabaseName() );
      setUserName( dbInfo.getUserName() );
      setPassword( dbInfo.getPassword() );
    } // end if
  } // end public void syncFromDBInfo()
  
//=============================================================================
  
  // Returns true if only the friendly name field of this object is editable.
  public boolean getRestrictedEditMode() {
    return this.restrictedEditMode;
  } // end public boolean getRestrictedEditMode()
  
//=============================================================================
  
  // If restrictedEditMode is set to true, only the friendly name field of
  // this panel is editable.  The "Hostname", "Database Name", "User Name",
  // and "Password" fields are uneditable.
  public void setRestrictedEditMode( boolean restrictedEditMode ) {
    this.restrictedEditMode = restrictedEditMode;
    
    // Only setEditable is toggled, so the fields stay enabled and their text can still be
    // selected. The friendly name field is never made read-only here.
    boolean enabled = true;
    Color textColor = Color.BLACK;
    if ( this.restrictedEditMode ) {
      enabled = false;
      
      // Since the read-only text fields look clear,
      // set the text color to gray.
      textColor = Color.GRAY;
    } // end if
    
    hostnameTF.setEditable(enabled);
    hostnameTF.setForeground(textColor);
    
    databaseNameTF.setEditable(enabled);
    databaseNameTF.setForeground(textColor);

    userNameTF.setEditable(enabled);
    userNameTF.setForeground(textColor);

    passwordTF.setEditable(enabled);
    passwordTF.setForeground(textColor);
  } // end public void setRestrictedEditMode()
  
//=============================================================================
  
  // Builds and lays out the labels and text fields of the form.
  private void initComponents() {
    java.awt.GridBagConstraints gridBagConstraints;

    hostnameLbl = new javax.swing.JLabel();
    hostnameTF = new javax.swing.JTextField();
    databaseNameLbl = new javax.swing.JLabel();
    databaseNameTF = new javax.swing.JTextField();
    friendlyNameLbl = new javax.swing.JLabel();
    friendlyNameTF = new javax.swing.JTextField();
    userNameLbl = new javax.swing.JLabel();
    userNameTF = new javax.swing.JTextField();
    passwordLbl = new javax.swing.JLabel();
    passwordTF = new javax.swing.JTextField();

    // Rows by gridy are 0 friendly name, 1 hostname, 2 database name, 3 user name and 4 password.
    // Components are added in a different order, but gridy decides where they appear.
    setLayout(new java.awt.GridBagLayout());

    // Minimum, maximum and preferred are all 250x100, so containers that honor them keep the form
    // at that size.
    setMaximumSize(new java.awt.Dimension(250, 100));
    setMinimumSize(new java.awt.Dimension(250, 100));
    setOpaque(false);
    setPreferredSize(new java.awt.Dimension(250, 100));
    hostnameLbl.setText("Hostname:");
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.ipadx = 18;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
    gridBagConstraints.insets = new java.awt.Insets(10, 20, 0, 0);
    add(hostnameLbl, gridBagConstraints);

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 1;
    // Every text field gets ipadx 174 with insets of 1 on the left and 11 on the right, so the
    // five fields share one width in column 1.
    gridBagConstraints.ipadx = 174;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
    gridBagConstraints.insets = new java.awt.Insets(5, 1, 0, 11);
    add(hostnameTF, gridBagConstraints);

    databaseNameLbl.setText("Database Name:");
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.ipadx = 10;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
    gridBagConstraints.insets = new java.awt.Insets(10, 20, 0, 0);
    add(databaseNameLbl, gridBagConstraints);

    databaseNameTF.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        databaseNameTFActionPerformed(evt);
      }
    });

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.ipadx = 174;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
    gridBagConstraints.insets = new java.awt.Insets(5, 1, 0, 11);
    add(databaseNameTF, gridBagConstraints);

    friendlyNameLbl.setText("Friendly Name:");
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.ipadx = 18;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
    gridBagConstraints.insets = new java.awt.Insets(10, 20, 0, 0);
    add(friendlyNameLbl, gridBagConstraints);

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.ipadx = 174;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
    gridBagConstraints.insets = new java.awt.Insets(5, 1, 0, 11);
    add(friendlyNameTF, gridBagConstraints);

    userNameLbl.setText("User Name:");
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 3;
    gridBagConstraints.ipadx = 38;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
    gridBagConstraints.insets = new java.awt.Insets(10, 20, 0, 0);
    add(userNameLbl, gridBagConstraints);

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 3;
    gridBagConstraints.ipadx = 174;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
    gridBagConstraints.insets = new java.awt.Insets(5, 1, 0, 11);
    add(userNameTF, gridBagConstraints);

    passwordLbl.setText("Password:");
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 4;
    gridBagConstraints.ipadx = 38;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
    gridBagConstraints.insets = new java.awt.Insets(10, 20, 0, 0);
    add(passwordLbl, gridBagConstraints);

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 4;
    gridBagConstraints.ipadx = 174;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
    // Only the last row adds a bottom inset of 10, leaving space below the password field.
    gridBagConstraints.insets = new java.awt.Insets(5, 1, 10, 11);
    add(passwordTF, gridBagConstraints);

  }
  
  private void databaseNameTFActionPerformed(java.awt.event.ActionEvent evt) {
  }
  
//=============================================================================
  
  private javax.swing.JLabel databaseNameLbl;
  private javax.swing.JTextField databaseNameTF;
  private javax.swing.JLabel friendlyNameLbl;
  private javax.swing.JTextField friendlyNameTF;
  private javax.swing.JLabel hostnameLbl;
  private javax.swing.JTextField hostnameTF;
  private javax.swing.JLabel passwordLbl;
  private javax.swing.JTextField passwordTF;
  private javax.swing.JLabel userNameLbl;
  private javax.swing.JTextField userNameTF;
  
//=============================================================================
  
  public void setFriendlyName( String friendlyName ) {
    // These accessors read and write the text fields, not dbInfo. Changes reach dbInfo only
    // through syncToDBInfo or getDBInfo.
    friendlyNameTF.setText( friendlyName );
  } // end public void setFriendlyName()
  
//=============================================================================
  
  public String getFriendlyName() {
    return friendlyNameTF.getText();
  } // end public String getFriendlyName()
  
//=============================================================================
  
  public void setHostname( String hostname ) {
    hostnameTF.setText( hostname );
  } // end public void setHostname()
  
//=============================================================================
  
  public String getHostname() {
    return hostnameTF.getText();
  } // end public String getHostname()
  
//=============================================================================
  
  public void setDatabaseName( String databaseName ) {
    databaseNameTF.setText( databaseName );
  } // end public void setDatabaseName()
  
//=============================================================================
  
  public String getDatabaseName() {
    return databaseNameTF.getText();
  } // end public String getDatabaseName()
  
//=============================================================================
  
  public void setUserName( String userName ) {
    userNameTF.setText( userName );
  } // end public void setUserName()
  
//=============================================================================
  
  public String getUserName() {
    return userNameTF.getText();
  } // end public String getUserName()
  
//=============================================================================
  
  public void setPassword( String password ) {
    passwordTF.setText( password );
  } // end public void setPassword()
  
//=============================================================================
  
  public String getPassword() {
    return passwordTF.getText();
  } // end public String getPassword()
  
//=============================================================================
  
} // end public class HSQLDBNetworkPanel extends javax.swing.JPanel
