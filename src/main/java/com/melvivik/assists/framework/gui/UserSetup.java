/*
 * Provides the Swing administration panel for listing, filtering, adding, editing and deleting
 * application users, plus a checkbox that restricts student record access. init builds the
 * parallel product id and name arrays that size both the table's authorization columns and the
 * add/edit dialog's combo boxes, so it has to run before the table model or the dialog is first
 * created. The inner table model loads users from the database and fills notAuthorizedMap, which
 * the table cells, the authorization sorter and the dialog all read. Table selection drives
 * updateControls, which enables the buttons and chooses the default button that Enter fires. The
 * modal dialog hands back a save or cancel code, and a save reloads and refilters the list;
 * deleting a user first moves that user's test records and subordinates to other users.
 */
package com.melvivik.assists.framework.gui;

import com.qualario.assists.gui.Application;
import com.qualario.assists.gui.ChildPanel;
import com.qualario.assists.gui.GenericTableModel;
import com.qualario.assists.gui.GenericTraversalPolicy;
import com.qualario.assists.gui.NoBeepFormattedTextField;
import com.qualario.assists.util.Utility;
import com.melvivik.assists.framework.database.Admin;
import com.melvivik.assists.framework.database.NotAuthorized;
import com.melvivik.assists.framework.database.ProductRegistration;
import com.melvivik.assists.framework.database.Student;
import com.melvivik.assists.framework.database.User;
import com.melvivik.assists.framework.gui.util.ButtonUtility;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

/**
 * The persisted restrict-access state lives in restrictAccess, separate from the checkbox. A
 * declined confirmation or a failed database write can therefore put the checkbox back to the
 * stored value.
 */
public class UserSetup extends ChildPanel
{
  /**
   * Cell text for product authorization. The table and the dialog's combos use these same
   * "Yes"/"No" values, and "Yes" means the product is absent from the user's NotAuthorized list.
   */
  public static final String AUTHORIZED = "Yes";
  public static final String NOT_AUTHORIZED = "No";
  /**
   * Result codes read from the add/edit dialog. The dialog starts with the cancel code and
   * switches to the save code only after saveUser succeeds, and that switch is what makes
   * showAddEditDialog reload the table.
   */
  protected static int RET_VAL_CANCEL = 0;
  protected static int REV_VAL_SAVE = 1;
  /**
   * One dialog is shared by every UserSetup instance and built lazily on the first add or edit. As
   * an inner class it keeps reading the product arrays and notAuthorizedMap of the panel that
   * created it. Its authorization combos are sized once from that panel's productNames and are
   * never rebuilt.
   */
  private static UserAddEditDialog uaed;
  /**
   * Last restrict-access value known to be stored. It is compared with the checkbox to decide
   * whether a database write is needed, and it is restored into the checkbox when that write
   * fails.
   */
  private boolean restrictAccess = false;
  /**
   * Caller's request to show the restrict checkbox. init shows the checkbox only when this is true
   * and the logged-in user is an AGS or admin super user.
   */
  private boolean restrictBtnVisible = false;
  private String title;
  /**
   * Created by the first init call and reused after that. updateListFilter, the delete handler and
   * showAddEditDialog use it without a null check, so they rely on init having run.
   */
  private TableModel tableModel = null;
  private Application application;
  /**
   * Maps a user ID (Integer) to that user's NotAuthorized record. loadRawData clears and refills
   * it on every load; the authorization cells, the authorization sorter, setUser and saveUser all
   * read it.
   */
  private Map notAuthorizedMap = new HashMap();
  /**
   * Parallel arrays built by init. productIds[i] is the product named productNames[i], which
   * appears as table column 4 + i and as dialog combo i.
   */
  private Integer[] productIds;
  private String[] productNames;
  private JButton addBtn;
  private JPanel buttonPnl;
  private JButton deleteBtn;
  private JButton editBtn;
  private JLabel quickFindLbl;
  private JTextField quickFindTF;
  private JCheckBox restrictAccessChk;
  private JComboBox searchByCB;
  private JLabel searchByLbl;
  private JPanel searchPnl;
  private JPanel spacerPnl;
  private JLabel tableLableLbl;
  private JLabel titleLbl;
  private JScrollPane usersSP;
  private JTable usersTbl;

  public UserSetup(Application application, boolean restrictBtnVisible, String title)
  {
    this.application = application;
    this.restrictBtnVisible = restrictBtnVisible;
    this.title = title;
    initComponents();
  }

  private void initComponents()
  {
    titleLbl = new JLabel();
    searchPnl = new JPanel();
    quickFindLbl = new JLabel();
    quickFindTF = new JTextField();
    searchByLbl = new JLabel();
    searchByCB = new JComboBox();
    restrictAccessChk = new JCheckBox();
    spacerPnl = new JPanel();
    tableLableLbl = new JLabel();
    usersSP = new JScrollPane();
    usersTbl = new JTable();
    buttonPnl = new JPanel();
    addBtn = new JButton();
    editBtn = new JButton();
    deleteBtn = new JButton();

    setBackground(Application.getColor("color_pnl"));
    setName("administration_setup");
    setLayout(new GridBagLayout());

    titleLbl.setFont(Application.getFont("font_h1"));
    titleLbl.setForeground(Application.getColor("color_h1"));
    titleLbl.setText("Administration Setup");
    titleLbl.setVerticalAlignment(SwingConstants.TOP);
    titleLbl.setPreferredSize(new Dimension(300, 32));
    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    add(titleLbl, gridBagConstraints);

    searchPnl.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Search", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, Application.getFont("font_border"), Color.BLACK));
    searchPnl.setOpaque(false);
    searchPnl.setLayout(new GridBagLayout());

    quickFindLbl.setFont(new Font("SansSerif", 0, 12));
    quickFindLbl.setText("Quick Find:");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.insets = new Insets(0, 8, 0, 0);
    searchPnl.add(quickFindLbl, gridBagConstraints);

    quickFindTF.setColumns(20);
    quickFindTF.setMinimumSize(new Dimension(171, 20));
    quickFindTF.setPreferredSize(new Dimension(171, 20));
    quickFindTF.addKeyListener(new KeyAdapter()
    {
      public void keyReleased(KeyEvent evt)
      {
        quickFindTFKeyReleased(evt);
      }
    });

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.insets = new Insets(0, 4, 0, 0);
    searchPnl.add(quickFindTF, gridBagConstraints);

    searchByLbl.setFont(new Font("SansSerif", 0, 12));
    searchByLbl.setText("Search By:");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.insets = new Insets(0, 16, 0, 0);
    searchPnl.add(searchByLbl, gridBagConstraints);

    // updateListFilter compares the selected text with "Supervisor": that entry filters column 3
    // and anything else filters column 0. Renaming an entry therefore changes which column is
    // searched.
    searchByCB.setModel(new DefaultComboBoxModel(new String[]{"User Name", "Supervisor"}));
    searchByCB.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        searchByCBActionPerformed(evt);
      }
    });

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 3;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.insets = new Insets(0, 4, 0, 0);
    searchPnl.add(searchByCB, gridBagConstraints);

    restrictAccessChk.setText("Restrict User Access?");
    restrictAccessChk.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    restrictAccessChk.setHorizontalTextPosition(SwingConstants.LEFT);
    restrictAccessChk.setMargin(new Insets(0, 0, 0, 0));
    restrictAccessChk.setOpaque(false);
    restrictAccessChk.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        restrictAccessChkActionPerformed(evt);
      }
    });

    // The checkbox sits in column 5, and the weighted spacer in column 4 takes all spare width.
    // Together they push the checkbox to the right edge of the search row.
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 5;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = GridBagConstraints.EAST;
    gridBagConstraints.insets = new Insets(0, 0, 0, 20);
    searchPnl.add(restrictAccessChk, gridBagConstraints);

    spacerPnl.setOpaque(false);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 4;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.weightx = 1.0;
    searchPnl.add(spacerPnl, gridBagConstraints);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    add(searchPnl, gridBagConstraints);

    tableLableLbl.setFont(Application.getFont("font_plain_11"));
    tableLableLbl.setText(Application.instance.getTableNote());
    tableLableLbl.setVerticalAlignment(SwingConstants.BOTTOM);
    tableLableLbl.setFocusable(false);
    tableLableLbl.setPreferredSize(new Dimension(312, 16));
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.SOUTHWEST;
    add(tableLableLbl, gridBagConstraints);

    usersSP.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    usersSP.setOpaque(false);

    usersTbl.setModel(new DefaultTableModel(
      new Object [][]
      {
      }
    , new String []
      {
      }
    ));
    // Keeps the JTable from regenerating its columns whenever the model reports a structure
    // change.
    usersTbl.setAutoCreateColumnsFromModel(false);
    usersTbl.getSelectionModel().addListSelectionListener(new ListSelectionListener()
    {
      public void valueChanged(ListSelectionEvent evt)
      {
        // Events fired while the selection is still being dragged are skipped, so updateControls
        // runs once per settled selection.
        if (!evt.getValueIsAdjusting())
          updateControls();
      }
    });

    usersTbl.addKeyListener(new KeyAdapter()
    {
      public void keyPressed(KeyEvent evt)
      {
        usersTblKeyPressed(evt);
      }
    });

    usersTbl.addMouseListener(new MouseAdapter()
    {
      public void mouseClicked(MouseEvent evt)
      {
        usersTblMouseClicked(evt);
      }
    });

    usersSP.setViewportView(usersTbl);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 3;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.weighty = 1.0;
    add(usersSP, gridBagConstraints);

    buttonPnl.setOpaque(false);
    buttonPnl.setLayout(new FlowLayout(FlowLayout.CENTER, 4, 2));
    addBtn.setText("Add");
    addBtn.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        addBtnActionPerformed(evt);
      }
    });

    buttonPnl.add(addBtn);
    editBtn.setText("Edit");
    editBtn.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        editBtnActionPerformed(evt);
      }
    });

    buttonPnl.add(editBtn);
    deleteBtn.setText("Delete");
    deleteBtn.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        deleteBtnActionPerformed(evt);
      }
    });

    buttonPnl.add(deleteBtn);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 5;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weightx = 1.0;
    add(buttonPnl, gridBagConstraints);
  }

  /**
   * Delete goes through the Delete button, so the button's enabled state applies; doClick fires
   * nothing on a disabled button. Enter fires whichever default button updateControls last chose:
   * Add, Edit or Delete.
   */
  private void usersTblKeyPressed(KeyEvent evt)
  {
    if (evt.getKeyCode() == KeyEvent.VK_DELETE)
      deleteBtn.doClick();
    else
      if (evt.getKeyCode() == KeyEvent.VK_ENTER)
      {
        // The event is consumed so the table's own Enter handling, which moves the selection to
        // the next row, does not also run.
        evt.consume();
        getRootPane().getDefaultButton().doClick();
      }
  }

  private void usersTblMouseClicked(MouseEvent evt)
  {
    // Only a double left click edits, and the first click of the pair has already selected the row
    // under the pointer.
    if (evt.getClickCount() > 1 && evt.getButton() == MouseEvent.BUTTON1)
      editBtnActionPerformed(null);
  }

  /**
   * Each confirmation dialog can put the checkbox back to its previous state. The database is
   * touched only when, after the dialogs, the checkbox still differs from the stored
   * restrictAccess.
   */
  private void restrictAccessChkActionPerformed(ActionEvent evt)
  {
    if (application == null)
      return;
    if (restrictAccessChk.isSelected())
    {
      if (!Utility.displayYesNoBoolean(this, application.fixStudentNomenclature("Restrict Student Access"), application.fixStudentNomenclature("This feature restricts the access and visibility of student records to selected personnel.\n\nAre you sure you want to use this feature?")))
        restrictAccessChk.setSelected(false);
    }
    else
      if (!Utility.displayYesNoBoolean(this, application.fixStudentNomenclature("Clear Restrict Student Access"), application.fixStudentNomenclature("Disabling this feature will result in all current student access information to be lost. Re-enabling this feature will result in all non-administrative users being restricted to viewing only students for whom they have entered test administrations.\n\nAre you sure you want to continue?")))
        restrictAccessChk.setSelected(true);
    if (restrictAccessChk.isSelected() != restrictAccess)
    {
      boolean newRestrictAccess = restrictAccessChk.isSelected();
      try
      {
        // The student access data is written first; the global preference and restrictAccess are
        // updated only after that succeeds. An SQLException therefore leaves both unchanged.
        Student.restrictAccess(newRestrictAccess, Application.instance.database.getConnection(), Application.instance.getDefaultProductId(), Application.instance.getAdminTableName());
        Application.instance.globalPrefs.setBoolean("RESTRICT_STUDENT_ACCESS", newRestrictAccess);
        restrictAccess = newRestrictAccess;
      }
      catch (SQLException tSQL)
      {
        // On failure the checkbox returns to the last stored value before the error is reported.
        restrictAccessChk.setSelected(restrictAccess);
        com.qualario.assists.error.Error.handleError(314, "UserSetup.restrictCBActionPerformed", tSQL);
      }
    }
  }

  private void quickFindTFKeyReleased(KeyEvent evt)
  {
    updateListFilter();
  }

  private void searchByCBActionPerformed(ActionEvent evt)
  {
    // Changing the search column refilters at once using the current text, then refreshes the
    // button states.
    updateListFilter();
    updateControls();
  }

  /**
   * getSelectedRow returns the lowest selected index, so only one user is deleted even when
   * several rows are selected. The steps run in order: refuse AGS and admin super users, confirm,
   * move the user's test administrations to another user, repoint the user's subordinates, then
   * delete and reload.
   */
  private void deleteBtnActionPerformed(ActionEvent evt)
  {
	  //if nothing selected, just return
    int selRow = usersTbl.getSelectedRow();
    if (selRow < 0)
      return;
    // The row index from the table is resolved to a User through the model's getObject.
    User user = (User)tableModel.getObject(selRow);
    
    //if the selected user is a super user, throw warning and stop
    if (user.isAdminSuperUser() || user.isAGS())
    {
      Utility.displayError(this, "Deletion Error", "That user cannot be deleted.");
      return;
    }
    
    //throw confirmation
    int rc = Utility.displayYesNo(this, "Confirm Deletion", "Are you sure you want to delete the user " + user.getName() + "?");
    
    //if they don't want to delete, then stop everything
    if (rc != JOptionPane.YES_OPTION)
      return;
    
    //start the delete process
    try
    {
    	//check to see if user has any admins
      Vector av = application.getAdministrationsForUser(user.getId());
      // Test records must get a new owner before the delete. Every other row currently in the
      // table is a candidate.
      if (av != null && av.size() > 0)
      {
        Vector uv = new Vector();
        
        //get list of all other users that aren't from selected Rows
        for (int i = 0; i < usersTbl.getRowCount(); i++)
          if (i != selRow)
            uv.add(tableModel.getObject(i));
        
        // With two or more candidates the user picks one, and with exactly one it is used without
        // asking. With none, or when the picker is cancelled, the method returns and nothing is
        // deleted.
        User newOwner = null;
        
        //if there was more than 1 person to choose, then create a dialog and ask who is new owner
        if (uv.size() > 1)
        {
          //create string for dialog
          StringBuffer sb = new StringBuffer();
          // Example: owning 3 records gives "owns 3 test records." and "transfer ownership of
          // these test records". Owning 1 gives "owns one test record." and "of this test record".
          boolean plural = av.size() > 1;
          sb.append("The user you have selected owns ");
          sb.append(plural ? av.size() + "" : "one");
          sb.append(" test record");
          sb.append(plural ? "s." : ".");
          sb.append("  Before deleting this user, you must transfer ownership of ");
          sb.append(plural ? "these" : "this");
          sb.append(" test record");
          sb.append(plural ? "s" : "");
          sb.append(" to another user.  Please choose one:");
          
          //make choice array of users
          User[] users = new User[uv.size()];
          for (int uIdx = 0; uIdx < users.length; uIdx++)
            users[uIdx] = (User)uv.get(uIdx);
          
          //get new owner from array selection
          Object retVal = JOptionPane.showInputDialog(this, Utility.getStringWithNewLines(sb.toString()), "Transfer Ownership", JOptionPane.QUESTION_MESSAGE, null, users, users[0]);
          
          //if nothing was selected just return
          if (retVal == null)
            return;
          newOwner = (User)retVal;
        }
        else
        //There was at most one so no dialog needed, just set as new owner
          if (uv.size() > 0)
            newOwner = (User)uv.get(0);
        
        //return if there was no new owner found
        if (newOwner == null)
          return;
        
        //set accounts for each old admin to new owner
        for (int i = 0; i < av.size(); i++)
        {
          // Each administration is saved on its own. An SQLException partway through leaves the
          // earlier ones already moved and skips the delete.
          Admin admin = (Admin)av.get(i);
          admin.setUserId(newOwner.getId());
          admin.save();
        }
      }

      //Start of subordinates
      Vector su = user.getSubordinates(application.database.getConnection());
      // Subordinates need a new supervisor. Candidates exclude the user being deleted and anyone
      // in the subordinate list; membership is tested with Vector.contains, which relies on User
      // equality.
      if (su.size() > 0)
      {
          //holds all users not in this user's subordinate list
        Vector uv = new Vector();
        
        //temp variable
        User tUser = null;
        
        //cycle through all available users to find candidate supervisors
        for (int i = 0; i < usersTbl.getRowCount(); i++)
        {
          tUser = (User)tableModel.getObject(i);
         
          //put UserId is not contained in current subordinate list
          if (tUser.getId() != user.getId() && !su.contains(tUser))
            uv.add(tUser);
        }
        // Stays -1 when there are no candidates, when the placeholder string is picked, or when
        // the dialog is cancelled. In every one of these cases the deletion still goes ahead.
        int newSupervisorId = -1;
        
        //if there are candidates, show the dialog
        if (uv.size() > 0)
        {
          //create string for dialog
          StringBuffer sb = new StringBuffer();      
          boolean plural = su.size() > 1;
          sb.append("The user " + user.getName() + " that you are deleting has ");
          // Example: 2 subordinates gives "has 2 subordinate users."; 1 gives "has one subordinate
          // user."
          sb.append(plural ? su.size() + " subordinate users. " : "one subordinate user. ");
          sb.append("Please select a new supervisor for these users:");
          
          //make list of objects for combo, the first entry is "No supervisor required"
          Object[] users = new Object[uv.size() + 1];
          // Index 0 is a plain String, so the instanceof check below tells it apart from a real
          // User.
          users[0] = "No supervisor required";
          
          for (int uIdx = 0; uIdx < uv.size(); uIdx++)
            users[uIdx + 1] = uv.get(uIdx);
          
          Object retVal = JOptionPane.showInputDialog(this, Utility.getStringWithNewLines(sb.toString()), "Choose new Supervisor", JOptionPane.QUESTION_MESSAGE, null, users, users[0]);
          
          //set the supervisor if selected from the dialog
          if (retVal != null && retVal instanceof User)
            newSupervisorId = ((User)retVal).getId();
        }
        
        //cycle through the subordinates and set the chosen supervisor info
        for (int i = 0; i < su.size(); i++)
        {
          // Every subordinate gets the same supervisor ID, and each is saved separately.
          tUser = (User)su.get(i);
          tUser.setSupervisorId(newSupervisorId);
          tUser.save(application.database.getConnection());
        }
      }

      // The cached subordinate list is cleared because supervisor links have just changed. The
      // subclass hook runs after the delete and before the table is reloaded and refiltered.
      application.clearSubordinateUserList();
      user.delete(application.database.getConnection());
      deleteAddition(user);
      tableModel.reloadData();
      updateListFilter();
    }
    catch (SQLException sqle)
    {
      com.qualario.assists.error.Error.handleError(314, "UserSetup.deleteUserBtnActionPerformed", sqle);
    }
  }

  //Hook for subclasses, called after a user has been deleted
  protected void deleteAddition(User user)
  {
  }

  private void editBtnActionPerformed(ActionEvent evt)
  {
    // Edits the selected row. The Edit button is enabled only with exactly one row selected, but a
    // double click reaches this method directly.
    showAddEditDialog();
  }

  private void addBtnActionPerformed(ActionEvent evt)
  {
    // Clearing the selection first means the dialog is not filled from a previously selected row.
    usersTbl.clearSelection();
    showAddEditDialog();
  }

  @Override
  protected void reset()
  {
  }

  @Override
  public void init()
  {
    // Resets the title and search text, then rebuilds the product arrays used by the table columns
    // and the dialog.
    titleLbl.setText(title);
    quickFindTF.setText("");
    List idList = new ArrayList();
    List nameList = new ArrayList();
    int ids[] = application.getProductIds();
    // With one product, its menu name is used and no registration check is made. With several,
    // only products that have a registration are kept, and ids and names stay aligned index by
    // index. Example: ids {1,2,3} with only 1 and 3 registered gives productIds {1,3}.
    if (ids.length == 1)
    {
      idList.add(new Integer(ids[0]));
      nameList.add(application.getProductMenuName());
    }
    else
    {
      String names[] = application.getProductIdNamesShort();
      for (int i = 0; i < ids.length; i++)
        if (ProductRegistration.getProductRegistration(application.database.getConnection(), ids[i], true) != null)
        {
          idList.add(new Integer(ids[i]));
          nameList.add(names[i]);
        }

    }
    productIds = (Integer[])idList.toArray(new Integer[idList.size()]);
    productNames = (String[])nameList.toArray(new String[idList.size()]);
    // The restrict checkbox shows only when the caller asked for it and the logged-in user is AGS
    // or an admin super user.
    if (application != null && application.getUser() != null && (application.getUser().isAGS() || application.getUser().isAdminSuperUser()) && restrictBtnVisible)
      restrictAccessChk.setVisible(true);
    else
      restrictAccessChk.setVisible(false);
    // The first call creates the model; later calls reload from the database and reapply the
    // current filter.
    if (tableModel == null)
      tableModel = new TableModel(usersTbl);
    else
    {
      tableModel.reloadData();
      updateListFilter();
    }
    // setSelected does not fire the checkbox's ActionListener, so mirroring the stored value here
    // shows no confirmation and writes nothing.
    restrictAccess = Application.instance.studentAccessIsRestricted(false);
    restrictAccessChk.setSelected(restrictAccess);
    // Tab order is search field, search column, restrict checkbox, table, then Add, Edit and
    // Delete, and focus cycles within the panel.
    Component focusList[] = {
      quickFindTF, searchByCB, restrictAccessChk, usersTbl, addBtn, editBtn, deleteBtn
    };
    setFocusTraversalPolicy(new GenericTraversalPolicy(focusList));
    setFocusCycleRoot(true);
    quickFindTF.requestFocus();
    updateControls();
    ButtonUtility.setButtonSizesTheSame(buttonPnl);
  }

  /**
   * Returns without filtering while the database is unavailable. Empty search text asks for column
   * -1 with empty text; any other text is matched in column 0 (User Name) or column 3
   * (Supervisor).
   */
  private void updateListFilter()
  {
    if (Application.instance == null || Application.instance.database == null)
      return;
    if (quickFindTF.getText().length() == 0)
      tableModel.updateUserList(-1, "");
    else
    {
      int index;
      if (((String)searchByCB.getSelectedItem()).equals("Supervisor"))
        index = 3;
      else
        index = 0;
      tableModel.updateUserList(index, quickFindTF.getText());
    }
  }

  @Override
  public void updateControls()
  {
    // All controls stay disabled unless the application reports itself available. The default
    // button then follows the selection: none selected makes Enter add, one makes it edit, and
    // several make it delete, with Edit disabled for multiple rows.
    boolean addEnabled = false;
    boolean editEnabled = false;
    boolean deleteEnabled = false;
    boolean quickFindEnabled = false;
    if (Application.isAvailable())
    {
      addEnabled = true;
      quickFindEnabled = true;
      switch (usersTbl.getSelectedRowCount())
      {
      case 0:
        editEnabled = false;
        deleteEnabled = false;
        getRootPane().setDefaultButton(addBtn);
        break;

      case 1:
        editEnabled = true;
        deleteEnabled = true;
        getRootPane().setDefaultButton(editBtn);
        break;

      default:
        editEnabled = false;
        deleteEnabled = true;
        getRootPane().setDefaultButton(deleteBtn);
        break;
      }
    }
    addBtn.setEnabled(addEnabled);
    editBtn.setEnabled(editEnabled);
    deleteBtn.setEnabled(deleteEnabled);
    searchByCB.setEnabled(quickFindEnabled);
    quickFindTF.setEnabled(quickFindEnabled);
  }

  //Show the add/edit dialog on top of UserSetup
  private void showAddEditDialog()
  {
    // The dialog is modal, so setVisible(true) blocks until Save or Cancel hides it; only then is
    // the return value read.
    if (uaed == null)
      uaed = new UserAddEditDialog(Application.instance, true);
    User u = (User)tableModel.getObject(usersTbl.getSelectedRow());
    uaed.setUser(u);
    uaed.setVisible(true);
    // Only a successful save reloads and refilters the table; a cancel leaves it unchanged.
    if (uaed.getReturnValue() == REV_VAL_SAVE)
    {
      tableModel.reloadData();
      updateListFilter();
    }
  }
  
  //----------------------------------------------------------
  //Code to handle the Edit/Add User dialog
  //----------------------------------------------------------
  private class UserAddEditDialog extends JDialog
  {
    /**
     * Starts as the cancel code, and only a successful save switches it to the save code. The user
     * field is null while adding and holds the edited User while editing, and saveUser assigns a
     * new User to it when adding.
     */
    private int returnValue = UserSetup.RET_VAL_CANCEL;
    private User user = null;
    private JComboBox authorizations[];
    private JPanel authorizedPanel;
    private JPanel btnPnl;
    private JButton cancelBtn;
    private JPanel fillerPnl;
    private JPanel infoPnl;
    private JLabel passwordLbl;
    private JLabel requiredLbl1;
    private JLabel requiredLbl2;
    private JLabel requiredLbl3;
    private JLabel requiredLbl4;
    private JButton saveBtn;
    private JComboBox supervisorCB;
    private JLabel supervisorLbl;
    private JLabel userNameLbl;
    private JFormattedTextField userNameTF;
    private JFormattedTextField userPasswordTF;
    private JRadioButton userTypeAdmin;
    private ButtonGroup userTypeBG;
    private JRadioButton userTypeBasic;
    private JLabel userTypeLbl;

    /**
     * Components are built first because initAuthorizations fills authorizedPanel and
     * initFocusTraversal lists the combos it creates.
     */
    public UserAddEditDialog(Frame parent, boolean modal)
    {
      super(parent, modal);
      initComponents();
      initAuthorizations();
      getContentPane().setBackground(Application.getColor("color_pnl"));
      initFocusTraversal();
      Utility.setOpacity(this);
    }

    /**
     * Focus runs through the two text fields, both type buttons, the supervisor list, one combo
     * per product, then Save and Cancel. Enter triggers Save.
     */
    private void initFocusTraversal()
    {
      Vector focusList = new Vector();
      focusList.add(userNameTF);
      focusList.add(userPasswordTF);
      focusList.add(userTypeBasic);
      focusList.add(userTypeAdmin);
      focusList.add(supervisorCB);
      for (int i = 0; i < authorizations.length; i++)
        focusList.add(authorizations[i]);

      focusList.add(saveBtn);
      focusList.add(cancelBtn);
      setFocusTraversalPolicy(new GenericTraversalPolicy(focusList));
      setFocusCycleRoot(true);
      getRootPane().setDefaultButton(saveBtn);
    }

    private void initComponents()
    {
      userTypeBG = new ButtonGroup();
      infoPnl = new JPanel();
      requiredLbl1 = new JLabel();
      userNameLbl = new JLabel();
      userNameTF = new NoBeepFormattedTextField(User.getUserNameFormatter());
      requiredLbl2 = new JLabel();
      passwordLbl = new JLabel();
      userPasswordTF = new NoBeepFormattedTextField(User.getUserPasswordFormatter());
      requiredLbl3 = new JLabel();
      userTypeLbl = new JLabel();
      userTypeBasic = new JRadioButton();
      userTypeAdmin = new JRadioButton();
      supervisorLbl = new JLabel();
      supervisorCB = new JComboBox();
      fillerPnl = new JPanel();
      authorizedPanel = new JPanel();
      btnPnl = new JPanel();
      saveBtn = new JButton();
      cancelBtn = new JButton();
      requiredLbl4 = new JLabel();
      getContentPane().setLayout(new GridBagLayout());
      // Closing the window only hides it, so the shared dialog can be shown again.
      setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);
      setTitle("New User");
      setModal(true);
      setResizable(false);
      infoPnl.setLayout(new GridBagLayout());
      infoPnl.setOpaque(false);
      requiredLbl1.setFont(new Font("SansSerif", 0, 12));
      requiredLbl1.setForeground(Color.red);
      requiredLbl1.setIcon(new ImageIcon(getClass().getResource("/com/melvivik/assists/framework/gui/graphics/required-symbol.gif")));
      GridBagConstraints gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.anchor = GridBagConstraints.SOUTH;
      gridBagConstraints.insets = new Insets(0, 10, 0, 2);
      infoPnl.add(requiredLbl1, gridBagConstraints);
      userNameLbl.setText("User Name:");
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 1;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.anchor = GridBagConstraints.SOUTH;
      gridBagConstraints.insets = new Insets(0, 8, 0, 8);
      infoPnl.add(userNameLbl, gridBagConstraints);
      userNameTF.setColumns(20);
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 2;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.gridwidth = 2;
      gridBagConstraints.anchor = GridBagConstraints.SOUTH;
      gridBagConstraints.weighty = 1.0;
      gridBagConstraints.insets = new Insets(20, 0, 0, 10);
      infoPnl.add(userNameTF, gridBagConstraints);
      requiredLbl2.setFont(new Font("SansSerif", 0, 12));
      requiredLbl2.setForeground(Color.red);
      requiredLbl2.setIcon(new ImageIcon(getClass().getResource("/com/melvivik/assists/framework/gui/graphics/required-symbol.gif")));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 1;
      gridBagConstraints.anchor = GridBagConstraints.EAST;
      gridBagConstraints.insets = new Insets(4, 10, 0, 2);
      infoPnl.add(requiredLbl2, gridBagConstraints);
      passwordLbl.setText("Password:");
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 1;
      gridBagConstraints.gridy = 1;
      gridBagConstraints.anchor = GridBagConstraints.WEST;
      gridBagConstraints.insets = new Insets(4, 8, 0, 8);
      infoPnl.add(passwordLbl, gridBagConstraints);
      userPasswordTF.setColumns(20);
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 2;
      gridBagConstraints.gridy = 1;
      gridBagConstraints.gridwidth = 2;
      gridBagConstraints.insets = new Insets(4, 0, 0, 10);
      infoPnl.add(userPasswordTF, gridBagConstraints);
      requiredLbl3.setFont(new Font("SansSerif", 0, 12));
      requiredLbl3.setForeground(Color.red);
      requiredLbl3.setIcon(new ImageIcon(getClass().getResource("/com/melvivik/assists/framework/gui/graphics/required-symbol.gif")));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 2;
      gridBagConstraints.anchor = GridBagConstraints.EAST;
      gridBagConstraints.insets = new Insets(0, 10, 0, 2);
      infoPnl.add(requiredLbl3, gridBagConstraints);
      userTypeLbl.setText("User Type:");
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 1;
      gridBagConstraints.gridy = 2;
      gridBagConstraints.anchor = GridBagConstraints.WEST;
      gridBagConstraints.insets = new Insets(0, 8, 0, 8);
      infoPnl.add(userTypeLbl, gridBagConstraints);
      userTypeBG.add(userTypeBasic);
      userTypeBasic.setText("Basic");
      userTypeBasic.setOpaque(false);
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 2;
      gridBagConstraints.gridy = 2;
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints.insets = new Insets(0, 18, 0, 0);
      infoPnl.add(userTypeBasic, gridBagConstraints);
      userTypeBG.add(userTypeAdmin);
      userTypeAdmin.setText("Admin");
      userTypeAdmin.setOpaque(false);
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 3;
      gridBagConstraints.gridy = 2;
      gridBagConstraints.anchor = GridBagConstraints.WEST;
      gridBagConstraints.insets = new Insets(0, 18, 0, 0);
      infoPnl.add(userTypeAdmin, gridBagConstraints);
      userTypeAdmin.addItemListener(new ItemListener()
      {
        public void itemStateChanged(ItemEvent e)
        {
          // Selecting Admin disables every authorization combo, and selecting Basic enables them.
          // In both cases each combo goes back to index 0, "Yes".
          enableFormCreationOptions(e.getStateChange() != ItemEvent.SELECTED);
        }
      });
      supervisorLbl.setText("Supervisor:");
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 1;
      gridBagConstraints.gridy = 3;
      gridBagConstraints.anchor = GridBagConstraints.WEST;
      gridBagConstraints.insets = new Insets(0, 8, 4, 8);
      infoPnl.add(supervisorLbl, gridBagConstraints);
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 2;
      gridBagConstraints.gridy = 3;
      gridBagConstraints.gridwidth = 2;
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints.insets = new Insets(0, 0, 4, 10);
      infoPnl.add(supervisorCB, gridBagConstraints);
      fillerPnl.setOpaque(false);
      gridBagConstraints = new GridBagConstraints();
      // gridx 99 places the weighted filler past every real column, so it absorbs the extra width.
      gridBagConstraints.gridx = 99;
      gridBagConstraints.weightx = 1.0;
      infoPnl.add(fillerPnl, gridBagConstraints);
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.fill = GridBagConstraints.BOTH;
      gridBagConstraints.weightx = 1.0;
      gridBagConstraints.weighty = 1.0;
      getContentPane().add(infoPnl, gridBagConstraints);
      authorizedPanel.setLayout(new GridBagLayout());
      authorizedPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Form Creation Rights", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("SansSerif", 0, 14), new Color(0, 0, 0)));
      authorizedPanel.setOpaque(false);
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 4;
      gridBagConstraints.gridwidth = 5;
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints.weightx = 1.0;
      gridBagConstraints.insets = new Insets(0, 15, 0, 15);
      getContentPane().add(authorizedPanel, gridBagConstraints);
      btnPnl.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 2));
      btnPnl.setOpaque(false);
      saveBtn.setText("Save");
      saveBtn.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent evt)
        {
          saveBtnActionPerformed(evt);
        }
      });
      btnPnl.add(saveBtn);
      cancelBtn.setText("Cancel");
      cancelBtn.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent evt)
        {
          cancelBtnActionPerformed(evt);
        }
      });
      btnPnl.add(cancelBtn);
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 6;
      gridBagConstraints.gridwidth = 5;
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      getContentPane().add(btnPnl, gridBagConstraints);
      requiredLbl4.setForeground(Color.red);
      requiredLbl4.setIcon(new ImageIcon(getClass().getResource("/com/melvivik/assists/framework/gui/graphics/required-symbol.gif")));
      requiredLbl4.setText("Required");
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 7;
      gridBagConstraints.insets = new Insets(0, 2, 2, 0);
      gridBagConstraints.anchor = GridBagConstraints.SOUTHWEST;
      getContentPane().add(requiredLbl4, gridBagConstraints);
    }

    protected void enableFormCreationOptions(boolean enabled)
    {
      for (int i = 0; i < authorizations.length; i++)
      {
        authorizations[i].setEnabled(enabled);
        // After a reset to index 0, an Admin saved right after switching type has no products
        // added to its NotAuthorized list.
        authorizations[i].setSelectedIndex(0);
      }

    }

    protected void cancelBtnActionPerformed(ActionEvent evt)
    {
      returnValue = UserSetup.RET_VAL_CANCEL;
      // Hides the dialog with the cancel code so showAddEditDialog skips the reload.
      setVisible(false);
    }

    protected void saveBtnActionPerformed(ActionEvent evt)
    {
      // setUser cut stored names and passwords longer than 32 characters down to 32 when it filled
      // the fields, and this block asks the user to accept the shortened values. Example: a
      // 40-character name with a 10-character password produces the singular "The user name in the
      // record has exceeded..." and lists the old and new names.
      if (user != null && (user.getName().length() > 32 || user.getPassword().length() > 32))
      {
        StringBuffer errorBuffer = new StringBuffer();
        errorBuffer.append("The user name and password fields have been changed to only allow up to 32 characters.\n");
        boolean userNameChanged = false;
        boolean passwordChanged = false;
        boolean plural = false;
        if (user.getName().length() > 32)
        {
          userNameChanged = true;
          errorBuffer.append("The user name ");
          if (user.getPassword().length() > 32)
          {
            errorBuffer.append("and password ");
            passwordChanged = true;
            plural = true;
          }
        }
        else
          if (user.getPassword().length() > 32)
          {
            passwordChanged = true;
            errorBuffer.append("The password ");
          }
        errorBuffer.append((plural ? "in the record have " : "in the record has ") + "exceeded this new limit.\n");
        errorBuffer.append((plural ? "The values have " : "The value has "));
        errorBuffer.append("been changed to the maximum allowed.\n\n");
        if (userNameChanged)
        {
          errorBuffer.append("Old User Name:  " + user.getName() + '\n');
          errorBuffer.append("New User Name:  " + userNameTF.getText().trim() + '\n');
        }
        if (passwordChanged)
        {
          errorBuffer.append("Old Password:  " + user.getPassword() + '\n');
          errorBuffer.append("New Password:  " + userPasswordTF.getText().trim() + "\n\n");
        }
        errorBuffer.append("Click Save to accept " + (plural ? "these changes " : "this change "));
        errorBuffer.append("or Cancel to enter " + (plural ? "" : "a ") + "different " + (plural ? "values." : "value."));
        int acceptChanges = JOptionPane.showOptionDialog(this, errorBuffer.toString(), "Field Length Exceeded", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, new String[] {
          "Save", "Cancel"
        }, "Save");
        // Option 0 is Save. Cancel, or closing the box (-1), returns and keeps the editor open.
        if (acceptChanges != 0)
          return;
      }
      if (saveUser())
      {
        // The save code is set only after saveUser succeeds, and hiding the dialog releases the
        // modal showAddEditDialog.
        returnValue = UserSetup.REV_VAL_SAVE;
        setVisible(false);
      }
    }

    /**
     * Returns true only after the user and, for ordinary users, the NotAuthorized record are
     * saved. Returns false for an empty name, a declined empty-password warning, a reserved or
     * duplicate name, or an SQLException.
     */
    private boolean saveUser()
    {
      try
      {
        String uName = userNameTF.getText().trim();
        // The typed password goes through the User password helper, and the result is written back
        // so the field shows exactly the value that will be stored.
        String uPass = User.fixPassword(userPasswordTF.getText());
        userPasswordTF.setText(uPass);
        // The placeholder strings in the supervisor list are not Users, so picking one gives
        // supervisorId -1.
        Object uSupp = supervisorCB.getSelectedItem();
        int supervisorId = -1;
        if (uSupp != null && uSupp instanceof User)
          supervisorId = ((User)uSupp).getId();
        // An empty name returns false with no message, and the dialog stays open.
        if (uName.length() == 0)
          return false;
        if (uPass.length() == 0)
        {
          boolean rc = Utility.displayOkCancel("Empty Password Warning", "You are attempting to save a user with no password. Doing so will allow the user to log in to this application without typing a password. If this is acceptable, click OK.", "OK", "Cancel", 1, false);
          if (!rc)
            return false;
        }
        // ignoreCase is true only when adding a user. It is passed to isUnique and also decides
        // which rollback and which access update apply below.
        boolean ignoreCase = false;
        String oldName = null;
        String oldPass = null;
        boolean oldAdmin = false;
        int oldSupervisorId = -1;
        // The old values are kept so that, if the new name is already taken, the existing user can
        // be put back exactly as it was.
        if (user != null) // If existing user...
        {
          oldName = user.getName();
          oldPass = user.getPassword();
          oldAdmin = user.isAdminLevel();
          oldSupervisorId = user.getSupervisorId();
          user.setName(uName);
          user.setPassword(uPass);
          user.setAdminLevel(userTypeAdmin.isSelected());
          user.setSupervisorId(supervisorId);
        }
        else   // If new user...
        {
          ignoreCase = true;
          user = new User(uName, uPass, Application.instance.getDefaultProductId(), 0, 0);
          user.setAdminLevel(userTypeAdmin.isSelected());
          user.setSupervisorId(supervisorId);
          // Reserved names are rejected before any database check. user is reset to null so the
          // next Save is treated as a new user again.
          if (user.isAGSUserName())
          {
            Utility.displayError(this, "Reserved User Name", "User name '" + user.getName() + "' is reserved and cannot be added.  Please choose a different user name.");
            user = null;
            return false;
          }
        }
        if (!user.isUnique(Application.instance.database.getConnection(), ignoreCase))
        {
          Utility.displayError(this, "Duplicate User Information", "There is already a user in the database that has this name.  Please choose a different user name.");
          // On a duplicate, a new user goes back to null; an existing user gets its old name,
          // password, level and supervisor back, so the object shown in the table is left
          // unchanged.
          if (ignoreCase)
            user = null;
          else
          {
            user.setName(oldName);
            user.setPassword(oldPass);
            user.setAdminLevel(oldAdmin);
            user.setSupervisorId(oldSupervisorId);
          }
          return false;
        }
        user.save(Application.instance.database.getConnection());
        // Only an edited user has its student access refreshed to the current restrict setting;
        // new users skip this call.
        if (!ignoreCase)
          Student.updateAccess(user, Application.instance.database.getConnection(), Application.instance.studentAccessIsRestricted(false), Application.instance.getAdminTableName());
        // When the logged-in user edits their own record, the application's current user is
        // replaced with the saved object.
        if (user.getId() == Application.instance.getUser().getId())
          Application.instance.setUser(user);
        // AGS and admin super users get no NotAuthorized record written. For anyone else, the
        // cached record is reused with its list emptied, or a new one is made, and each product
        // whose combo is at index 1 ("No") is then added. Example: products {1,3} with combos Yes
        // and No stores only product 3.
        if (!user.isAGS() && !user.isAdminSuperUser())
        {
          NotAuthorized n = (NotAuthorized)notAuthorizedMap.get(new Integer(user.getId()));
          if (n == null)
            n = new NotAuthorized(user.getId());
          else
            n.clearProductIds();
          for (int i = 0; i < authorizations.length; i++)
            if (authorizations[i].getSelectedIndex() == 1)
              n.addProductId(productIds[i]);

          n.save(Application.instance.database.getConnection());
        }
        // Supervisor links may have changed, so the application's cached subordinate list is
        // cleared.
        Application.instance.clearSubordinateUserList();
        return true;
      }
      catch (SQLException sqle)
      {
        com.qualario.assists.error.Error.handleError(314, "UserAddEditDialog.saveUser()", sqle);
      }
      return false;
    }

    public int getReturnValue()
    {
      return returnValue;
    }

    public void setUser(User u)
    {
      user = u;
      // A null user puts the dialog in new-user mode: empty fields, Basic type and every combo at
      // "Yes". Otherwise every field is filled from the given user.
      if (user != null)
      {
        boolean isAdmin = user.isAdminLevel();
        boolean isSuperUser = user.isAGS() || user.isAdminSuperUser();
        
        //Resetup all fields based on found user
        setTitle("Edit Information for " + u.getName());
        String userName = user.getName();
        String userPass = user.getPassword();
        // Values longer than 32 characters are shown cut to their first 32, and
        // saveBtnActionPerformed checks the stored lengths against 32 to warn about this. Example:
        // a 40-character name shows characters 0 through 31.
        userNameTF.setText(user.getName().substring(0, userName.length() < 32 ? userName.length() : 32));
        if (userPass.length() != 0)
          userPasswordTF.setText(user.getPassword().substring(0, userPass.length() < 32 ? userPass.length() : 32));
        else
          userPasswordTF.setText("");
        if (isAdmin)
          userTypeAdmin.setSelected(true);
        else
          userTypeBasic.setSelected(true);
        // AGS and admin super users cannot have their user type changed.
        userTypeAdmin.setEnabled(!isSuperUser);
        userTypeBasic.setEnabled(!isSuperUser);
        // A combo shows "No" (index 1) when the product is in the user's cached NotAuthorized list
        // and "Yes" otherwise. The entry comes from the last loadRawData.
        NotAuthorized n = (NotAuthorized)notAuthorizedMap.get(new Integer(user.getId()));
        for (int i = 0; i < authorizations.length; i++)
          authorizations[i].setSelectedIndex(n.containsProductId(productIds[i]) ? 1 : 0);

      }
      else
      {
        setTitle("New User");
        userNameTF.setText("");
        userPasswordTF.setText("");
        userTypeBasic.setSelected(true);
        supervisorCB.setSelectedIndex(-1);
        //puts "Yes" in all permission combo boxes
        for (int i = 0; i < authorizations.length; i++)
          authorizations[i].setSelectedIndex(0);

      }
      // The supervisor list is rebuilt for this user. pack then lays out the dialog so the name
      // field has a real width, which is reused as the supervisor list's maximum and preferred
      // width.
      initSupervisorCB(user);
      pack();
      int maxLength = userNameTF.getWidth();
      supervisorCB.setMaximumSize(new Dimension(maxLength, supervisorCB.getHeight()));
      supervisorCB.setPreferredSize(new Dimension(maxLength, supervisorCB.getHeight()));
      userNameTF.requestFocus();
      // Passing null centers the dialog on the screen.
      setLocationRelativeTo(null);
    }

    /**
     * Builds one label and one Yes/No combo per product, with the label in row 0 and the combo in
     * row 1 of column i for product i. It needs productNames from init. With only one product,
     * that combo starts disabled.
     */
    private void initAuthorizations()
    {
      GridBagConstraints gbc = new GridBagConstraints();
      gbc.anchor = GridBagConstraints.WEST;
      String authStrings[] = {
        "Yes", "No"
      };
      authorizations = new JComboBox[productNames.length];
      for (int i = 0; i < productNames.length; i++)
      {
        gbc.gridx = i;
        gbc.gridy = 0;
        gbc.insets = new Insets(0, 8, 0, 8);
        authorizedPanel.add(new JLabel(productNames[i]), gbc);
        authorizations[i] = new JComboBox(authStrings);
        authorizations[i].setSelectedIndex(0);
        gbc.gridy = 1;
        gbc.insets = new Insets(2, 8, 8, 8);
        authorizedPanel.add(authorizations[i], gbc);
      }

      if (authorizations.length == 1)
        authorizations[0].setEnabled(false);
    }

    /**
     * Rebuilds the supervisor list from all users of the default product. A new user gets a
     * placeholder and then every user, and AGS or admin super users get a single explanatory
     * string. Anyone else gets a placeholder and then every user not in their subordinate list,
     * with the current supervisor preselected.
     */
    private void initSupervisorCB(User user)
    {
      try
      {
        Vector v = User.getUserVector(application.database.getConnection(), application.getDefaultProductId());
        DefaultComboBoxModel model = (DefaultComboBoxModel)supervisorCB.getModel();
        model.removeAllElements();
        if (user == null)
        {
          model.addElement("Select a supervisor");
          for (int i = 0; i < v.size(); i++)
            model.addElement(v.get(i));

        }
        else
          if (user.isAGS())
            model.addElement("AGS user has no supervisors");
          else
            if (user.isAdminSuperUser())
              model.addElement("Admin user has no supervisors");
            else
            {
              model.addElement("Select a supervisor");
              // Subordinate IDs arrive as one comma-separated string. They are sorted so
              // binarySearch can test each user's ID, and a negative result means the user is not
              // a subordinate.
              String subordinateIds[] = user.getSubordinateUserList(v).split(",");
              Arrays.sort(subordinateIds, new Comparator() {
                public int compare(Object o1, Object o2)
                {
                  return Utility.compareStrings((String)o1, (String)o2);
                }
              });
              User tUser = null;
              for (int i = 0; i < v.size(); i++)
              {
                tUser = (User)v.get(i);
                String tUserId = String.valueOf(tUser.getId());
                if (Arrays.binarySearch(subordinateIds, tUserId) < 0)
                {
                  model.addElement(tUser);
                  // When no listed user matches, the placeholder stays selected, because
                  // DefaultComboBoxModel selects the first element added to an empty model.
                  if (tUser.getId() == user.getSupervisorId())
                    model.setSelectedItem(tUser);
                }
              }

            }
      }
      catch (SQLException sqle)
      {
        com.qualario.assists.error.Error.handleError(312, "UserSetup$UserAddEditDialog.initSupervisorCB");
      }
    }
  }

  //----------------------------------------------------------
  //Code to handle the table
  //----------------------------------------------------------
  private class TableModel extends GenericTableModel
  {
	  //Constructor
    public TableModel(JTable table)
    {
      super(table);
    }

    //prime filter
    public void updateUserList(int columnIndex, String filterValue)
    {
      // Loads from the database only when nothing has been loaded yet; later calls just refilter
      // the cached rows.
      if (rawData == null)
        reloadData();
      filter(columnIndex, filterValue);
    }

    //refresh data from the database
    public void reloadData()
    {
      // Replaces the cached rows with fresh data, and loadRawData also refills notAuthorizedMap.
      // Callers refilter afterwards through updateListFilter.
      rawData = loadRawData();
    }

    //build column names from available products
    @Override
    public String[] getColumnNames()
    {
      // Four fixed columns come first, followed by one column per product. getComparator,
      // getStringValueAt and updateListFilter all rely on the fixed indexes 0 to 3.
      List columns = new ArrayList();
      columns.add("User Name");
      columns.add("Password");
      columns.add("User Type");
      columns.add("Supervisor");
      for (int i = 0; i < productNames.length; i++)
        columns.add(productNames[i]);

      return (String[])columns.toArray(new String[columns.size()]);
    }

    // get a comparator based on the column index that will sort the list
    @Override
    public Comparator getComparator(int columnIndex, boolean sortAsc)
    {
      Comparator comp = null;
      switch (columnIndex)
      {
      case 0:
        comp = new User.UserNameComparator(sortAsc);
        break;

      case 1:
        comp = new User.PasswordComparator(sortAsc);
        break;

      case 2:
        comp = new User.UserTypeComparator(sortAsc);
        break;

      case 3:
        comp = new User.SupervisorComparator(rawData, sortAsc);
        break;

      default:
        // Product columns start at index 4, so column 4 + i sorts by productIds[i]. Example: with
        // two products, column 5 sorts by productIds[1].
        comp = new AuthorizationTypeComparator(sortAsc, productIds[columnIndex - 4]);
        break;
      }
      return comp;
    }

    @Override
    public String getStringValueAt(Vector vector, int rowIndex, int columnIndex)
    {
      // A row index past the end of the given vector yields an empty string.
      String s = "";
      if (rowIndex < vector.size())
      {
        User user = (User)vector.get(rowIndex);
        switch (columnIndex)
        {
        case 0:
          s = user.getName();
          break;

        case 1:
          s = user.getPassword();
          break;

        case 2:
          s = user.isAdminLevel() ? "Admin" : "Basic";
          break;

        case 3:
          // The supervisor's name is found by scanning the loaded rows for a matching ID. A
          // supervisor not among them, such as one removed for a non-super viewer, shows as an
          // empty cell through the break.
          int id = user.getSupervisorId();
          if (id == User.ID_UNDEFINED)
          {
            return "";
          }
          else
          {
        	  Iterator iter = rawData.iterator();
            while (iter.hasNext())
            {
              User u = (User)iter.next();
              if (u.getId() == id)
                return u.getName();
            }
          }
          break;

        default:
          // The NotAuthorized entry comes from the map filled by loadRawData for every loaded
          // user.
          NotAuthorized n = (NotAuthorized)notAuthorizedMap.get(new Integer(user.getId()));
          s = !n.containsProductId(productIds[columnIndex - 4]) ? "Yes" : "No";
          break;
        }
      }
      return s;
    }

    @Override
    public Vector loadRawData()
    {
      Vector v = new Vector();
      try
      {
        if (Application.isAvailable())
        {
            // Get a list of all users for the default product
          v = User.getUserVector(application.database.getConnection(), application.getDefaultProductId());
          if (v.size() > 0)
          {
            User user = application.getUser();
            // Viewers who are neither AGS nor admin super users, and sessions with no logged-in
            // user, never see AGS or admin super user rows.
            if (user == null || !user.isAGS() && !user.isAdminSuperUser())
            {
              Iterator iter = v.iterator();
              do
              {
                if (!iter.hasNext())
                  break;
                User currentUser = (User)iter.next();
                if (currentUser.isAGS() || currentUser.isAdminSuperUser())
                  iter.remove();
              }
              while (true);
            }
          }
          // After filtering, one NotAuthorized lookup per remaining user fills the map, so each
          // row has a map entry for the cell, comparator and dialog lookups.
          notAuthorizedMap.clear();
          Iterator iter = v.iterator();
          do
          {
            if (!iter.hasNext())
              break;
            int id = ((User)iter.next()).getId();
            NotAuthorized notAuthorized = NotAuthorized.getNotAuthorized(application.database.getConnection(), id);
            notAuthorizedMap.put(new Integer(id), notAuthorized);
          }
          while (true);
        }
      }
      catch (SQLException sqle)
      {
        System.err.println("UserSetup$TableModel.loadRawData: SQLException, message=" + sqle.getMessage() + ", error code=" + sqle.getErrorCode() + ", " + "SQL state=" + sqle.getSQLState());
        // On failure the rows are emptied and the map cleared, so the table and the map stay
        // consistent.
        v = new Vector();
        notAuthorizedMap.clear();
        com.qualario.assists.error.Error.handleError(314, "UserSetup$TableModel.loadRawData", sqle);
      }
      return v;
    }
  }

  /**
   * Sorts users by whether a product is withheld from them. Ascending puts authorized ("Yes")
   * users first, descending reverses that, and users with the same status compare equal.
   */
  private class AuthorizationTypeComparator
    implements Comparator
  {

    private boolean sortAsc;
    private Integer productId;

    public int compare(Object o1, Object o2)
    {
      NotAuthorized n1 = (NotAuthorized)notAuthorizedMap.get(new Integer(((User)o1).getId()));
      NotAuthorized n2 = (NotAuthorized)notAuthorizedMap.get(new Integer(((User)o2).getId()));
      boolean auth1 = n1.containsProductId(productId);
      boolean auth2 = n2.containsProductId(productId);
      int ret;
      // Example: ascending, with A authorized and B not, auth1 is false and auth2 is true, so ret
      // is -1 and A comes first.
      if (auth1 == auth2)
        ret = 0;
      else
        if (!auth1)
          ret = -1;
        else
          ret = 1;
      return sortAsc ? ret : -ret;
    }

    public AuthorizationTypeComparator(boolean sortAsc, Integer productId)
    {
      this.sortAsc = sortAsc;
      this.productId = productId;
    }
  }
}
