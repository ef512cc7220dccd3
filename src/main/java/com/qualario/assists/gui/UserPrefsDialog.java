/*
 * Modal dialog that lets the current user choose the default privacy of new test records, or, for
 * an administrative-level user, make every record in the database private. The constructor builds
 * the controls, then reads the global private-database setting and the user's admin and public
 * flags. From those it decides which of the three radio buttons are enabled and selected, and
 * keeps the setting in privateDatabase. Save either confirms and turns on the global
 * private-database preference, marking all administrations private, or turns that preference off
 * if it was on and stores the user's public flag through the user's save. Cancel and a successful
 * save both hide and dispose the dialog.
 */
package com.qualario.assists.gui;

import com.qualario.assists.database.Database;
import com.qualario.assists.util.Utility;
import com.melvivik.assists.framework.database.User;
import com.melvivik.assists.framework.gui.util.ButtonUtility;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

/** User Preferences */
public class UserPrefsDialog extends JDialog {

    /** Creator
     *@param parent Parent frame
     *@param db Current database
     *@param usr Current user
     */
    public UserPrefsDialog(Application parent, Database db, User usr) {
        super(parent, "User Preferences", true);
        database = db;
        user = usr;
        initComponents();
        // Runs after initComponents so this text, built from the parent's product menu name,
        // replaces the fixed label set there.
        publicRecordsRB.setText("Make all my records available to any "+parent.getProductMenuName()+" user.");
        getContentPane().setBackground(Application.getColor("color_pnl"));
        setLocationRelativeTo(parent);
        Utility.setOpacity(this);

        // now setup our private controls as appropriate
        boolean prvt = com.melvivik.assists.framework.database.Utility.privateDatabase();
        boolean adminLvl = usr.isAdminLevel();
        boolean userPublic = usr.isPublic();

        // When the database is private, only an admin-level user may switch to a per-user option;
        // otherwise the two per-user buttons are usable by everyone.
        boolean btnsEnabled = !prvt || adminLvl;
        publicRecordsRB.setEnabled(btnsEnabled);
        privateRecordsRB.setEnabled(btnsEnabled);
        allRecordsRB.setEnabled(adminLvl);
        // Exactly one button ends up selected: all-records when the database is private, otherwise
        // public or private by the user's flag. Example: prvt=false and userPublic=true selects
        // publicRecordsRB; prvt=true selects allRecordsRB whatever the user's flag.
        allRecordsRB.setSelected(prvt);
        publicRecordsRB.setSelected(!prvt && userPublic);
        privateRecordsRB.setSelected(!prvt && !userPublic);

        // Snapshot of the global setting when the dialog opens; saveBtnActionPerformed compares
        // against it to decide whether the global flag and the administrations need changing.
        privateDatabase = prvt;
        // A non-admin user in a private database can change nothing, so Save is disabled and only
        // Cancel closes the dialog.
        if (prvt && !adminLvl) saveBtn.setEnabled(false);

        ButtonUtility.setButtonSizesTheSame(buttonPnl);
    }

    /** Initializes the GUI */
    private void initComponents() {//GEN-BEGIN:initComponents
        privacyBG = new ButtonGroup();
        privacyPnl = new JPanel();
        privateRecordsRB = new JRadioButton();
        publicRecordsRB = new JRadioButton();
        allRecordsRB = new JRadioButton();
        buttonPnl = new JPanel();
        saveBtn = new JButton();
        cancelBtn = new JButton();

        setBackground(Application.getColor("color_pnl"));
        setResizable(false);
        privacyPnl.setLayout(new GridBagLayout());

        privacyPnl.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Test Record Privacy", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, Application.getFont("font_border"), Color.black));
        privacyPnl.setToolTipText("<html>\n<body style=\"width:300px\">\n<p>\nThese settings control the default privacy of any new test administrations that you create.  Any test administration that is <u>private</u> can be seen only by the current user or by an administrative-level user.  Any test administration that is <u>public</u> can be seen by any user logged into the application.\n</p>\n<p>\n<b>Tip:</b> No matter which option you select, you can always override it at the time you enter a new administration or edit an existing one.\n</p>\n</body>\n</html>");
        privacyPnl.setOpaque(false);
        // All three radio buttons share privacyBG, so selecting one clears the others.
        privacyBG.add(privateRecordsRB);
        privateRecordsRB.setText("Make all my records private");
        privateRecordsRB.setOpaque(false);
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        // Top padding of 20 here and bottom padding of 20 on the third row frame the group inside
        // the titled border.
        gridBagConstraints.insets = new Insets(20, 40, 0, 40);
        privacyPnl.add(privateRecordsRB, gridBagConstraints);

        privacyBG.add(publicRecordsRB);
        publicRecordsRB.setText("Make all my records available to any ASSIST user");
        publicRecordsRB.setOpaque(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 40, 0, 40);
        privacyPnl.add(publicRecordsRB, gridBagConstraints);

        privacyBG.add(allRecordsRB);
        allRecordsRB.setText("Make all records in the database private");
        allRecordsRB.setOpaque(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 40, 20, 40);
        privacyPnl.add(allRecordsRB, gridBagConstraints);

        getContentPane().add(privacyPnl, BorderLayout.CENTER);

        buttonPnl.setOpaque(false);
        saveBtn.setText("Save");
        saveBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                saveBtnActionPerformed(evt);
            }
        });

        buttonPnl.add(saveBtn);

        cancelBtn.setText("Cancel");
        cancelBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cancelBtnActionPerformed(evt);
            }
        });

        buttonPnl.add(cancelBtn);

        getContentPane().add(buttonPnl, BorderLayout.SOUTH);

        // pack sizes the dialog to its contents; setLocationRelativeTo in the constructor relies
        // on this size.
        pack();
    }//GEN-END:initComponents

    /** Saves the changes for the current user
     *@param evt The actionPerformed event
     */
    private void saveBtnActionPerformed(ActionEvent evt) {//GEN-FIRST:event_saveBtnActionPerformed
        // Stays false when nothing was changed, which keeps the dialog open.
        boolean prefsSaved = false;

        try {
            // This branch acts only if the database is not already private and the user confirms.
            // Choosing Cancel in the warning, or picking this option when the database is already
            // private, leaves everything unchanged and the dialog open.
            if (allRecordsRB.isSelected()) {
                // verify that the user does indeed want to make all records private
                if (!privateDatabase && Utility.displayOkCancel("Private Database Warning", "You are about to make every "+Application.instance.getCorrectAdministrationName()+" in the current database private.\n\nAre you sure you want to continue?", "Continue", "Cancel", 1, false)) {
                    // Sets the global preference first, then marks every administration in the
                    // admin table private over the application's connection.
                    Application.instance.globalPrefs.setBoolean("PRIVATE_DATABASE", true);
                    com.melvivik.assists.framework.database.Admin.privateAdmins(true, Application.instance.database.getConnection(), Application.instance.getAdminTableName());
                    prefsSaved = true;
                }
            } else {
                // Leaving the all-records option while the database was private turns the global
                // flag off and makes administrations non-private before the user's own setting is
                // stored.
                if (privateDatabase) {
                    Application.instance.globalPrefs.setBoolean("PRIVATE_DATABASE", false);
                    com.melvivik.assists.framework.database.Admin.privateAdmins(false, Application.instance.database.getConnection(), Application.instance.getAdminTableName());
                }
                // Any selection other than private, which here means publicRecordsRB, stores the
                // user as public.
                if (privateRecordsRB.isSelected())
                    user.setPublic(false);
                else
                    user.setPublic(true);
                // Saved over the database passed to the constructor, while the global changes
                // above go through the database held by Application.instance.
                user.save(database.getConnection());
                prefsSaved = true;
            }

            if (prefsSaved) {
                Utility.displayInfo(this, "Preferences Saved", "Your preferences have been saved.");
                setVisible(false);
                dispose();
            }
        } catch (SQLException sqle) {
            // On a database error the dialog is not closed, so the user can retry or cancel.
            com.qualario.assists.error.Error.handleError(313, "UserPrefsDialog.saveBtnActionPerformed", sqle);
        }
    }//GEN-LAST:event_saveBtnActionPerformed

    /** Cancels the changes
     *@param evt The actionPerformed event
     */
    private void cancelBtnActionPerformed(ActionEvent evt) {//GEN-FIRST:event_cancelBtnActionPerformed
        // Hides and disposes without touching the user or the global preferences.
        setVisible(false);
        dispose();
    }//GEN-LAST:event_cancelBtnActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JRadioButton allRecordsRB;
    private JPanel buttonPnl;
    private JButton cancelBtn;
    private ButtonGroup privacyBG;
    private JPanel privacyPnl;
    private JRadioButton privateRecordsRB;
    private JRadioButton publicRecordsRB;
    private JButton saveBtn;
    // End of variables declaration//GEN-END:variables

    private Database database;  // Database
    private User user;  // Current user
    /**
     * False until the constructor copies the global setting in.
     */
    private boolean privateDatabase = false;

}
