/*
 * Lets the logged-in user set a new password by typing it twice in a modal dialog. Save passes
 * both entries through User.fixPassword, writes the results back into the fields and compares
 * them; on a mismatch it clears both fields and shows an error. If both entries are empty, the
 * user must confirm removing the password. The new password is then set on the User and saved
 * through the Database connection, and a SQLException goes to the application error handler with
 * code 313. Save on success and Cancel both hide the dialog without disposing it.
 */
package com.qualario.assists.gui;

import com.qualario.assists.database.Database;
import com.qualario.assists.util.Utility;
import com.melvivik.assists.framework.database.User;
import com.melvivik.assists.framework.gui.util.ButtonUtility;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class UserPasswordDialog extends JDialog {
  
  /**
   * Supplies the connection used to persist the user when Save succeeds.
   */
  private Database database;
  /**
   * The account whose password is changed; the new value is set on this object before it is saved.
   */
  private User user;
  
  /**
   * Creates new form UserPasswordDialog
   */
  public UserPasswordDialog(Application application, Database database, User user) {
    // Modal with the application window as owner, so the caller is blocked until the dialog is
    // hidden.
    super(application, "User Password", true);
    this.database = database;
    this.user = user;
    initComponents();
    getContentPane().setBackground(Application.getColor("color_pnl"));
    // Called after initComponents, because the Save and Cancel buttons only exist inside buttonPnl
    // once that method has run.
    ButtonUtility.setButtonSizesTheSame(buttonPnl);
  }

  private void initComponents()
  {//GEN-BEGIN:initComponents
    java.awt.GridBagConstraints gridBagConstraints;

    pswdPnl = new JPanel();
    pswd1Lbl = new JLabel();
    pswd1Fld = new JPasswordField();
    pswd2Lbl = new JLabel();
    pswd2Fld = new JPasswordField();
    buttonPnl = new JPanel();
    saveBtn = new JButton();
    cancelBtn = new JButton();

    setBackground(Application.getColor("color_pnl"));
    setResizable(false);
    pswdPnl.setLayout(new GridBagLayout());

    pswdPnl.setBorder(new TitledBorder(new EtchedBorder(), "User Password", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("SansSerif", 0, 14)));
    pswdPnl.setOpaque(false);
    pswd1Lbl.setText("Enter your new password: ");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.insets = new Insets(7, 10, 10, 5);
    pswdPnl.add(pswd1Lbl, gridBagConstraints);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets = new Insets(5, 5, 10, 5);
    pswdPnl.add(pswd1Fld, gridBagConstraints);

    pswd2Lbl.setText("Enter new password again: ");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.insets = new Insets(12, 10, 15, 5);
    pswdPnl.add(pswd2Lbl, gridBagConstraints);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets = new Insets(10, 5, 15, 5);
    pswdPnl.add(pswd2Fld, gridBagConstraints);

    getContentPane().add(pswdPnl, BorderLayout.CENTER);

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

    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    // Centers a 408 by 210 dialog on the screen; the dialog cannot be resized.
    setBounds((screenSize.width-408)/2, (screenSize.height-210)/2, 408, 210);
  }//GEN-END:initComponents

  private void saveBtnActionPerformed(ActionEvent evt)
  {//GEN-FIRST:event_saveBtnActionPerformed
    try {
      // Both entries go through the same fixPassword call, so the comparison below is made on the
      // values that would actually be stored.
      String pswd1 = User.fixPassword(new String (pswd1Fld.getPassword()));
      String pswd2 = User.fixPassword(new String (pswd2Fld.getPassword()));
      // The fields are rewritten with the results, so the user sees exactly what will be compared
      // and saved.
      pswd1Fld.setText(pswd1);
      pswd2Fld.setText(pswd2);
      // On a mismatch both fields are cleared and the method returns, so nothing is saved and the
      // dialog stays open.
      if (pswd1.equals(pswd2) == false) {
        pswd1Fld.setText("");
        pswd2Fld.setText("");
        Utility.displayError(this, "Password Error", "The passwords do NOT match.\nPlease retype your new password.");
        return;
      }

      // This is reached only when both entries are equal, so a length of zero means both are
      // empty; choosing Cancel returns without saving.
      if (pswd1.length() < 1) {
        boolean rc = Utility.displayOkCancel("Empty Password Warning", "You are attempting to remove your password.  If you do this, " +
          "then you will be able to log into this application without typing a password. If you are sure you want to be able to do " +
            "this, click OK.", "OK", "Cancel", 1, false);
        if (rc == false) {
          return;
        }
      }

      // If save throws SQLException, the catch below runs instead of the success message, and the
      // dialog stays visible.
      user.setPassword(pswd1);
      user.save(database.getConnection());
      Utility.displayInfo(this, "Password Saved", "Your new password has been saved.");
      // Hiding instead of disposing leaves the dialog and its field contents in place for the
      // caller.
      this.setVisible(false);
    }
    catch (SQLException sqle) {
      com.qualario.assists.error.Error.handleError(313, "UserPasswordDialog.saveBtnActionPerformed", sqle);
    }
  }//GEN-LAST:event_saveBtnActionPerformed

  private void cancelBtnActionPerformed(ActionEvent evt)
  {//GEN-FIRST:event_cancelBtnActionPerformed
    // Cancel changes nothing on the user or in the database.
    this.setVisible(false);
  }//GEN-LAST:event_cancelBtnActionPerformed

  // Variables declaration - do not modify//GEN-BEGIN:variables
  private JPanel buttonPnl;
  private JButton cancelBtn;
  private JPasswordField pswd1Fld;
  private JLabel pswd1Lbl;
  private JPasswordField pswd2Fld;
  private JLabel pswd2Lbl;
  private JPanel pswdPnl;
  private JButton saveBtn;
  // End of variables declaration//GEN-END:variables
  
}
