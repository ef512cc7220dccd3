/*
 * Dialog for two local-database settings kept in the application's preferences under
 * Auto_backup_local_database and Compact_local_database, stored as the strings true and false. The
 * constructor checks its arguments and builds the layout, then loads the check boxes through
 * initPreferences. initPreferences first writes a default for any missing key, and disables both
 * boxes for users that are not admin level. Closing by the Close button or by the window's close
 * control saves both boxes back and disposes the dialog. Clearing the auto-backup box asks for
 * confirmation and restores the check on No.
 */
package com.qualario.assists.gui;

import com.qualario.assists.util.Utility;
import com.melvivik.assists.framework.database.User;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

public class AdminPreferences
    extends JDialog {
  public AdminPreferences(Application applicationInstance0,
                          User user0,
                          boolean modal0) {
    // Java requires the super call first, so the null checks can only follow it.
    super(applicationInstance0, modal0);

    if (applicationInstance0 == null) {
      throw new IllegalArgumentException("AdminPreferences.constructor: " +
                                         "applicationInstance cannot be null.");
    }
    if (user0 == null) {
      throw new IllegalArgumentException("AdminPreferences.constructor: " +
                                         "user cannot be null");
    }

    applicationInstance = applicationInstance0;
    user = user0;

    initComponents();
    getContentPane().setBackground(Application.getColor("color_pnl"));

    // Must run after initComponents, since it sets and may disable the check boxes built there.
    initPreferences();
  }

  private void initComponents() {//GEN-BEGIN:initComponents
    centerPnl = new JPanel();
    autoBackupCB = new JCheckBox();
    compactDatabaseCB = new JCheckBox();
    closeBtn = new JButton();
    getContentPane().setLayout(new GridBagLayout());

    // Closing is routed through the window listener to the Close handler, so a title-bar close
    // saves the settings too.
    setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    setTitle("Local Database Preferences");
    setResizable(false);
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent evt) {
        formWindowClosing(evt);
      }
    });

    centerPnl.setLayout(new GridBagLayout());

    centerPnl.setBackground(Application.getColor("color_pnl"));
    centerPnl.setBorder(BorderFactory.createEtchedBorder());
    autoBackupCB.setText("Automatically backup local database");
    autoBackupCB.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        autoBackupCBActionPerformed(evt);
      }
    });

    GridBagConstraints gridBagConstraints1;
    gridBagConstraints1 = new GridBagConstraints();
    gridBagConstraints1.gridx = 0;
    gridBagConstraints1.gridy = 0;
    gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints1.insets = new Insets(20, 70, 0, 70);
    centerPnl.add(autoBackupCB, gridBagConstraints1);

    compactDatabaseCB.setText("Compact local database when shut down");
    gridBagConstraints1 = new GridBagConstraints();
    gridBagConstraints1.gridx = 0;
    gridBagConstraints1.gridy = 1;
    gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints1.insets = new Insets(7, 70, 20, 70);
    centerPnl.add(compactDatabaseCB, gridBagConstraints1);

    gridBagConstraints1 = new GridBagConstraints();
    gridBagConstraints1.gridx = 0;
    gridBagConstraints1.gridy = 0;
    gridBagConstraints1.fill = GridBagConstraints.BOTH;
    gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
    // The panel takes all spare height, leaving the Close button in the row below at its preferred
    // size.
    gridBagConstraints1.weighty = 1.0;
    gridBagConstraints1.insets = new Insets(4, 4, 0, 4);
    getContentPane().add(centerPnl, gridBagConstraints1);

    closeBtn.setText("Close");
    closeBtn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        closeBtnActionPerformed(evt);
      }
    });

    gridBagConstraints1 = new GridBagConstraints();
    gridBagConstraints1.gridx = 0;
    gridBagConstraints1.gridy = 1;
    gridBagConstraints1.anchor = GridBagConstraints.NORTHEAST;
    // weightx together with the NORTHEAST anchor pushes the button to the right edge of its row.
    gridBagConstraints1.weightx = 1.0;
    gridBagConstraints1.insets = new Insets(4, 0, 4, 4);
    getContentPane().add(closeBtn, gridBagConstraints1);

    // Centers a fixed 398 by 175 dialog; on a 1920 by 1080 screen it lands at x 761 and y 452,
    // with integer division dropping the half pixel.
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    setBounds( (screenSize.width - 398) / 2, (screenSize.height - 175) / 2, 398,
              175);
  }//GEN-END:initComponents

  private void formWindowClosing(WindowEvent evt) {//GEN-FIRST:event_formWindowClosing
    // The handler does not use its event argument, so null is passed.
    closeBtnActionPerformed(null);
  }//GEN-LAST:event_formWindowClosing

  private void autoBackupCBActionPerformed(ActionEvent evt) {//GEN-FIRST:event_autoBackupCBActionPerformed

    // Re-select the box when the user declines to disable auto backups
    if (!autoBackupCB.isSelected()) {
      // Runs only when the box was just cleared; any answer other than NO_OPTION leaves it
      // cleared.
      if (Utility.displayYesNo(this,
                               "Auto Backup",
                               "You are about to disable auto backups of the local database. Are you sure you want to do this?")
          == JOptionPane.NO_OPTION) {
        autoBackupCB.setSelected(true);
      }
    }
  }//GEN-LAST:event_autoBackupCBActionPerformed

  private void closeBtnActionPerformed(ActionEvent evt) {//GEN-FIRST:event_closeBtnActionPerformed
    // Both values are written on every close, including for non-admin users, whose disabled boxes
    // still hold the loaded values.
    applicationInstance.putIntoPrefs("Auto_backup_local_database",
                                     (autoBackupCB.isSelected() ? "true" :
                                      "false"));
    applicationInstance.putIntoPrefs("Compact_local_database",
                                     (compactDatabaseCB.isSelected() ? "true" :
                                      "false"));
    dispose();
  }//GEN-LAST:event_closeBtnActionPerformed

  private void initPreferences() {

    // Defaults are written before the reads below, which call equalsIgnoreCase on the returned
    // value and would fail on null.
    if (applicationInstance.getFromPrefs("Auto_backup_local_database") == null) {
      applicationInstance.putIntoPrefs("Auto_backup_local_database", "true");
    }
    if (applicationInstance.getFromPrefs("Compact_local_database") == null) {
      applicationInstance.putIntoPrefs("Compact_local_database", "false");
    }
    // Any stored text other than true, in any letter case, leaves the box unchecked.
    autoBackupCB.setSelected(
        applicationInstance.getFromPrefs("Auto_backup_local_database").
        equalsIgnoreCase("true"));
    compactDatabaseCB.setSelected(
              applicationInstance.getFromPrefs("Compact_local_database").
              equalsIgnoreCase("true"));

    // Only the check boxes are disabled; the Close button stays active for every user.
    if (!user.isAdminLevel()) {
      autoBackupCB.setEnabled(false);
      autoBackupCB.setToolTipText(
          "Only admin level users may modify the local database preferences.");
      compactDatabaseCB.setEnabled(false);
      compactDatabaseCB.setToolTipText(
          "Only admin level users may modify the local database preferences.");
    }
  }

// Variables declaration - do not modify//GEN-BEGIN:variables
    private JCheckBox autoBackupCB;
    private JCheckBox compactDatabaseCB;
    private JPanel centerPnl;
    private JButton closeBtn;
// End of variables declaration//GEN-END:variables

  private Application applicationInstance = null;
  /**
   * Consulted only by initPreferences to decide whether editing is allowed.
   */
  private User user = null;
}
