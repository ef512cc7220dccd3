/*
 * Shows one SQL Server connection record as a form with five text fields, copying values between
 * the form and a SQLServerDBInfo in both directions. The constructor builds the widgets, loads the
 * record into them with syncFromDBInfo, and then applies restricted edit mode. Callers should run
 * checkEntries to validate the form, then call getDBInfo, which writes the form back into the same
 * record before returning it. The record object is shared with the caller, so each sync overwrites
 * its fields in place. The port field is limited to digits by a regex formatter while the user
 * types.
 */
package com.qualario.assists.registration;

import com.qualario.assists.gui.NoBeepFormattedTextField;
import com.qualario.assists.gui.RegexPatternFormatter;
import com.qualario.assists.util.Utility;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.regex.Pattern;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.DefaultFormatter;

/**
 * Panel for viewing and editing SQL Server DB connection information (JDBC)
 */
public class SQLServerNetworkPanel extends JPanel implements NetworkPanel {
    /**
     * Record that the form edits; it may be null, in which case both sync methods do nothing and
     * getDBInfo returns null.
     */
    private SQLServerDBInfo dbInfo = null;
    /**
     * Cached so getRestrictedEditMode can report the flag last passed to setRestrictedEditMode.
     */
    private boolean restrictedEditMode = false;
    
    /**
     * Creates new form SQLServerNetworkPanel
     * @param dbInfo
     * @param restrictedEditMode
     */
    public SQLServerNetworkPanel(SQLServerDBInfo dbInfo, boolean restrictedEditMode) {
        // The text fields must exist before the sync and edit-mode calls below, because both
        // dereference them; calling these in any other order would throw a NullPointerException.
        initComponents();
        setSQLServerDBInfo(dbInfo);
        setRestrictedEditMode(restrictedEditMode);
    }

    /**
     * Keeps the reference rather than a copy, so later edits flow back into the caller's object
     * through syncToDBInfo.
     */
    private void setSQLServerDBInfo(SQLServerDBInfo dbInfo) {
        this.dbInfo = dbInfo;
        syncFromDBInfo();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public DBInfo getDBInfo() {
        // Copies the current form text into the record first, so the returned object reflects
        // unsaved edits as well as the loaded values.
        syncToDBInfo();
        return dbInfo;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean checkEntries() {
        // Problems are collected into one string so the user sees every missing field in a single
        // dialog; for example, a blank hostname and a blank port give two lines and one error
        // popup.
        String message = "";

        // Check friendly name
        if (getFriendlyName() == null ||
            getFriendlyName().trim().length() < 1 ||
            getFriendlyName().trim().equalsIgnoreCase("[user-friendly name]")) {
            message += "\n-Enter a friendly name to identify this connection.";
        }

        // Check host name
        if (getHostname() == null || getHostname().trim().length() == 0) {
            message += "\n-A hostname must be specified.";
        }

        // Check port
        if (getPort() == null || getPort().trim().length() < 1) {
            message += "\n-A port must be specified.";
        }

        boolean ok = true;
        // The message starts with a newline for each problem, so it is trimmed before the test; an
        // untrimmed check would still work, because any problem adds visible text.
        if (message.trim().length() > 0) {
            ok = false;
            Utility.displayError(this, "Required Information", "Please correct the following: \n" + message);
        }
        return ok;
    }

    /**
     * Synchronize GUI values to database info
     */
    public void syncToDBInfo() {
        // All five fields are written unconditionally, including empty strings, so a cleared field
        // in the form clears the value in the record.
        if (dbInfo != null) {
            dbInfo.setFriendlyName(getFriendlyName());
            dbInfo.setHostname(getHostname());
            dbInfo.setPort(getPort());
            dbInfo.setUserName(getUserName());
            dbInfo.setPassword(getPassword());
            // Called after every setter so that whatever it derives is built from the values just
            // copied, not the previous ones.
            dbInfo.updateURLAndPublishedName();
        }
    }

    /**
     * Synchronize database info values to GUI
     */
    public void syncFromDBInfo() {
        // Null values from the record are passed straight to setText on the text fields.
        if (dbInfo != null) {
            // Connection GUI components
            setFriendlyName(dbInfo.getFriendlyName());
            setHostname(dbInfo.getHostname());
            setPort(dbInfo.getPort());
            setUserName(dbInfo.getUserName());
            setPassword(dbInfo.getPassword());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean getRestrictedEditMode() {
        return this.restrictedEditMode;
    }

    /**
     * Set restricted edit mode; connection fields become read-only and grayed out
     */
    public void setRestrictedEditMode(boolean restrictedEditMode) {
        this.restrictedEditMode = restrictedEditMode;
        // Only hostname, port, user name and password are affected; the friendly name field stays
        // editable in both modes, so a restricted connection can still be renamed.
        boolean enabled = true; // enabled
        Color textColor = Color.BLACK; // editable
        if (this.restrictedEditMode) { // restricted edit
            enabled = false;
            textColor = Color.GRAY;
        }
        // Set flags to GUI
        hostnameTF.setEditable(enabled);
        hostnameTF.setForeground(textColor);
        portTF.setEditable(enabled);
        portTF.setForeground(textColor);
        userNameTF.setEditable(enabled);
        userNameTF.setForeground(textColor);
        passwordTF.setEditable(enabled);
        passwordTF.setForeground(textColor);
    }

    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">
    private void initComponents() {
        hostnameLbl = new JLabel();
        hostnameTF = new JTextField();
        portLbl = new JLabel();
        // The port field is the only formatted field; its formatter is created once here and is
        // not replaced later.
        portTF = new NoBeepFormattedTextField(getPortFormatter());
        friendlyNameLbl = new JLabel();
        friendlyNameTF = new JTextField();
        userNameLbl = new JLabel();
        userNameTF = new JTextField();
        passwordLbl = new JLabel();
        passwordTF = new JTextField();

        // Rows are laid out by gridy, not by the order of the add calls: friendly name is row 0,
        // hostname 1, port 2, user name 3 and password 4, with labels in column 0 and fields in
        // column 1.
        setLayout(new GridBagLayout());

        // Maximum, minimum and preferred sizes are all set to 250 by 160 pixels, so the panel
        // keeps that size whatever container holds it.
        setMaximumSize(new Dimension(250, 160));
        setMinimumSize(new Dimension(250, 160));
        setOpaque(false);
        setPreferredSize(new Dimension(250, 160));
        hostnameLbl.setText("Hostname:");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.ipadx = 18;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(10, 20, 0, 0);
        add(hostnameLbl, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        // An ipadx of 174 widens each text field by that many pixels beyond its natural width;
        // every field in column 1 uses the same value, so they line up.
        gridBagConstraints.ipadx = 174;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 1, 0, 11);
        add(hostnameTF, gridBagConstraints);

        portLbl.setText("Port:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.ipadx = 66;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(10, 20, 0, 0);
        add(portLbl, gridBagConstraints);

        portTF.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                portTFActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.ipadx = 174;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 1, 0, 11);
        add(portTF, gridBagConstraints);

        friendlyNameLbl.setText("Friendly Name:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.ipadx = 18;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(10, 20, 0, 0);
        add(friendlyNameLbl, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.ipadx = 174;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 1, 0, 11);
        add(friendlyNameTF, gridBagConstraints);

        userNameLbl.setText("User Name:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.ipadx = 38;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(10, 20, 0, 0);
        add(userNameLbl, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.ipadx = 174;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 1, 0, 11);
        add(userNameTF, gridBagConstraints);

        passwordLbl.setText("Password:");

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.ipadx = 38;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(10, 20, 0, 0);
        add(passwordLbl, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.ipadx = 174;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 1, 10, 11);
        // Only the last row has a bottom inset of 10, which leaves a margin under the password
        // field inside the fixed-height panel.
        add(passwordTF, gridBagConstraints);
    }

    private void portTFActionPerformed(ActionEvent evt) {
    }

    /**
     * Set friendly name
     */
    public void setFriendlyName(String friendlyName) {
        friendlyNameTF.setText(friendlyName);
    }

    /**
     * Get friendly name
     */
    public String getFriendlyName() {
        return friendlyNameTF.getText();
    }

    /**
     * Set host name
     */
    public void setHostname(String hostname) {
        hostnameTF.setText(hostname);
    }

    /**
     * Get host name
     */
    public String getHostname() {
        return hostnameTF.getText();
    }

    /**
     * Set port
     */
    public void setPort(String port) {
        portTF.setText(port);
    }

    /**
     * Get port
     */
    public String getPort() {
        return portTF.getText();
    }

    /**
     * Set user name
     */
    public void setUserName(String userName) {
        userNameTF.setText(userName);
    }

    /**
     * Get user name
     */
    public String getUserName() {
        return userNameTF.getText();
    }

    /**
     * Set password
     */
    public void setPassword(String password) {
        passwordTF.setText(password);
    }

    /**
     * Get password
     */
    public String getPassword() {
        return passwordTF.getText();
    }
    
    /**
     * Formatter for port entry
     */
    public static DefaultFormatter getPortFormatter() {
        // The true argument and the pattern are handed to the custom formatter; PORT_PATTERN is
        // already initialized here because static fields are set when the class loads, before any
        // static method can run.
        RegexPatternFormatter fmt = new RegexPatternFormatter(PORT_PATTERN, true);
        // With invalid edits disallowed, a DefaultFormatter refuses a keystroke that would leave
        // text it considers invalid, instead of accepting it and reverting later.
        fmt.setAllowsInvalid(false);
        return fmt;
    }

    /**
     * Anchored at both ends, so the whole text must be 0 to 28 decimal digits; zero digits match,
     * so an empty port passes the formatter and is caught only by checkEntries.
     */
    public static final Pattern PORT_PATTERN = Pattern.compile("^[\\d]{0,28}$");
    // Variables declaration - do not modify
    private JLabel friendlyNameLbl;
    private JTextField friendlyNameTF;
    private JLabel hostnameLbl;
    private JTextField hostnameTF;
    private JLabel passwordLbl;
    private JTextField passwordTF;
    private JLabel portLbl;
    private JTextField portTF;
    private JLabel userNameLbl;
    private JTextField userNameTF;
    // End of variables declaration
    // </editor-fold>
}
