/*
 * Shows a modal dialog that lists users in a single-selection table and records which one should
 * own the selected test records. The constructor stores the user vector in a static field that the
 * nested table model returns from loadRawData. It then wires selection changes to updateControls,
 * which enables Update only while a row is selected. A caller may preselect a user with
 * setCurrentUserId, then reads getNewUser once the dialog closes: it holds the chosen user after
 * Update and null after Cancel or closing the window.
 */
package com.qualario.assists.gui;

import com.qualario.assists.util.Utility;
import com.melvivik.assists.framework.database.User;
import com.melvivik.assists.framework.gui.util.ButtonUtility;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ChangeUser extends JDialog {

  /**
   * Creates the modal dialog for choosing a new test owner.
   */
  public ChangeUser(Application parent, Vector users) {
    super(parent, "Change Test Owner", true);
    // users is static, so this assignment replaces the list seen by every instance; it comes
    // before the TableModel is built so loadRawData returns this call's vector from the moment the
    // model exists.
    this.users = users;
    initComponents();
    // Built after initComponents because it needs the created usersTbl; its constructor also
    // forces single selection on that table.
    tableModel = new TableModel(usersTbl);
    // Every selection change, including the programmatic one made in setCurrentUserId,
    // re-evaluates the Update button.
    usersTbl.getSelectionModel().addListSelectionListener(new
        ListSelectionListener() {
          public void valueChanged(ListSelectionEvent evt) {
            updateControls();
          }
        });
    Utility.setOpacity(this);
  }

  private void initComponents() {
    contentPnl = new JPanel();
    adminUsersLbl = new JLabel();
    usersPnl = new JPanel();
    usersLbl = new JLabel();
    usersSP = new JScrollPane();
    usersTbl = new JTable();
    buttonPnl = new JPanel();
    updateBtn = new JButton();
    cancelBtn = new JButton();

    setBackground(Application.getColor("color_pnl"));
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent evt) {
        formWindowClosing(evt);
      }
    });

    contentPnl.setLayout(new BoxLayout(contentPnl, BoxLayout.Y_AXIS));

    contentPnl.setBackground(Application.getColor("color_pnl"));
    contentPnl.setBorder(new EmptyBorder(new java.awt.Insets(1, 8, 8, 8)));
    adminUsersLbl.setFont(Application.getFont("font_h1"));
    adminUsersLbl.setForeground(Application.getColor("color_h1"));
    adminUsersLbl.setText("Change Test Owner");
    adminUsersLbl.setVerticalAlignment(javax.swing.SwingConstants.TOP);
    adminUsersLbl.setAlignmentY(0.0F);
    adminUsersLbl.setPreferredSize(new java.awt.Dimension(197, 32));
    contentPnl.add(adminUsersLbl);

    usersPnl.setLayout(new GridBagLayout());

    usersPnl.setAlignmentX(0.0F);
    usersPnl.setAlignmentY(0.0F);
    usersPnl.setOpaque(false);
    usersLbl.setText(
        "Select the user who should now own the selected test record(s).");

    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    usersPnl.add(usersLbl, gridBagConstraints);

    usersSP.setHorizontalScrollBarPolicy(ScrollPaneConstants.
        HORIZONTAL_SCROLLBAR_NEVER);

    usersSP.setAlignmentX(0.0F);
    usersSP.setAlignmentY(0.0F);
    usersSP.setDoubleBuffered(true);
    usersTbl.setToolTipText(usersSP.getToolTipText());
    // Turned off so the JTable does not regenerate its columns by itself when the model's
    // structure changes.
    usersTbl.setAutoCreateColumnsFromModel(false);
    usersTbl.setAutoscrolls(false);
    usersSP.setViewportView(usersTbl);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.weighty = 1.0;
    usersPnl.add(usersSP, gridBagConstraints);

    contentPnl.add(usersPnl);

    buttonPnl.setLayout(new GridBagLayout());

    buttonPnl.setAlignmentX(0.0F);
    buttonPnl.setAlignmentY(0.0F);
    buttonPnl.setOpaque(false);
    updateBtn.setText("Update");
    // Starts disabled because no row is selected yet; updateControls turns it on once one is.
    updateBtn.setEnabled(false);
    updateBtn.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        updateBtnActionPerformed(evt);
      }
    });

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.anchor = GridBagConstraints.EAST;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets = new Insets(2, 0, 0, 0);
    buttonPnl.add(updateBtn, gridBagConstraints);

    cancelBtn.setText("Cancel");
    cancelBtn.setOpaque(false);
    cancelBtn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        cancelBtnActionPerformed(evt);
      }
    });

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.insets = new Insets(2, 0, 0, 0);
    buttonPnl.add(cancelBtn, gridBagConstraints);

    contentPnl.add(buttonPnl);

    getContentPane().add(contentPnl, BorderLayout.CENTER);

    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    // Centres a 600 by 400 window: on a 1920 by 1080 screen the origin is ((1920-600)/2,
    // (1080-400)/2) = (660, 340).
    setBounds( (screenSize.width - 600) / 2, (screenSize.height - 400) / 2, 600,
              400);
  }

  private void formWindowClosing(WindowEvent evt) {
    // Closing the window counts as a cancel, so getNewUser reports no choice.
    newUser = null;
    setVisible(false);
    dispose();
  }

  private void cancelBtnActionPerformed(ActionEvent evt) {
    newUser = null;
    setVisible(false);
    dispose();
  }

  private void updateBtnActionPerformed(ActionEvent evt) {
    // Update is enabled only while getSelectedRow is at least 0, so the row passed here is a real
    // selection.
    newUser = (User) tableModel.getObject(usersTbl.getSelectedRow());
    setVisible(false);
    dispose();
  }

  protected void updateControls() {

    int row = usersTbl.getSelectedRow();

    // getSelectedRow returns -1 when nothing is selected, which keeps Update disabled.
    updateBtn.setEnabled(row > -1);

    ButtonUtility.setButtonSizesTheSame(buttonPnl);
  }

  public static class TableModel extends GenericTableModel {

    public TableModel(JTable table) {
      super(table);

      table.getSelectionModel().setSelectionMode(ListSelectionModel.
                                                 SINGLE_SELECTION);
    }

    public String[] getColumnNames() {
      return new String[] {
          "User Name", "User Type"}
          ;
    }

    /**
     * Column 0 sorts by user name and column 1 by user type; any other index returns null.
     */
    public Comparator getComparator(int columnIndex, boolean sortAsc) {
      Comparator comp = null;

      switch (columnIndex) {
        case 0:
          comp = new User.UserNameComparator(sortAsc);
          break;
        case 1:
          comp = new User.UserTypeComparator(sortAsc);
          break;
      }
      return comp;
    }

    public String getStringValueAt(Vector vector, int rowIndex, int columnIndex) {

      String s = "";

      // Rows at or beyond the vector's size, and unknown columns, render as an empty string.
      if (rowIndex < vector.size()) {

        User user = (User) vector.get(rowIndex);

        switch (columnIndex) {
          case 0:
            s = user.getName();
            break;
          case 1:
            // Admin-level users show as Admin and everyone else as Basic.
            s = (user.isAdminLevel()) ? "Admin" : "Basic";
            break;
        }
      }
      return s;
    }

    public Vector loadRawData() {
      // Returns the static list set by the most recent ChangeUser constructor, shared by all
      // instances.
      return users;
    }
  }

  public User getNewUser() {
    return newUser;
  }

  public void setCurrentUserId(int currentUserId) {

    // -1 means no current owner, leaving the table unselected and Update disabled.
    if (currentUserId == -1) {
      return;
    }

    int rowCount = usersTbl.getRowCount();
    // Selects the first row whose user id matches and stops; with no match the selection is left
    // as it was.
    for (int i = 0; i < rowCount; i++) {
      User user = (User)tableModel.getObject(i);
      if (user.getId() == currentUserId) {
        usersTbl.setRowSelectionInterval(i,i);
        return;
      }
    }
  }
  // <editor-fold defaultstate="collapsed" desc="Property Declarations">
  private JButton cancelBtn;
  private JButton updateBtn;
  private JLabel adminUsersLbl;
  private JLabel usersLbl;
  private JPanel buttonPnl;
  private JPanel contentPnl;
  private JPanel usersPnl;
  private JScrollPane usersSP;
  private JTable usersTbl;
  // </editor-fold>

  private TableModel tableModel = null;
  /**
   * Stays null unless Update was pressed; Cancel and window closing reset it to null.
   */
  private User newUser = null;
  private static Vector users;
}
