/*
 * Shows a dialog in which the user moves user names between an "available users" list and an
 * "owners" list for a selection of students or test records, then writes the net changes to the
 * database. The constructor builds the widgets, sets the Tab order and calls init, which loads
 * both lists from the database through initLists. The Add and Remove handlers move names between
 * userListVector and ownersListVector. They record the net change in addedUsersVector and
 * removedUsersVector, and each list cancels the other's pending entry; updateControls then
 * re-sorts and redisplays both lists. saveOwners applies the recorded changes when Update is
 * pressed or when the user agrees to save on window close. In student mode canRemoveOwner is
 * consulted both by Remove and by the cell renderer, which bolds owners that cannot be removed.
 */
package com.melvivik.assists.framework.gui;

import com.qualario.assists.gui.Application;
import com.qualario.assists.gui.GenericTraversalPolicy;
import com.qualario.assists.util.Utility;
import com.melvivik.assists.framework.database.Admin;
import com.melvivik.assists.framework.database.Student;
import com.melvivik.assists.framework.database.User;
import com.melvivik.assists.framework.database.UserDataAdmin;
import com.melvivik.assists.framework.gui.util.ButtonUtility;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;

/**
 * Modal or modeless owner editor; ownerType picks whether the selection holds Student or Admin
 * objects, and that choice drives every database call below.
 */
public class OwnersDialog extends JDialog {

    /**
     * Tab order for the dialog, built from components that exist only after initComponents has
     * run, which is why it is filled in the constructor afterwards.
     */
    private final Component[] focusList;
    /**
     * Selected Student objects being edited; replaced by the constructor argument and cast to
     * Student wherever it is read.
     */
    private Vector students = new Vector();
    /**
     * Selected Admin objects being edited; read only when ownerType is ADMIN_OWNER_TYPE and
     * adminsExist is true.
     */
    private Vector admins = new Vector();
    /**
     * Names of non-admin users that are not owners, shown in the left list and sorted by
     * updateControls.
     */
    private Vector userListVector = new Vector();
    /**
     * Names of current owners shown in the right list; these are names, not User objects, so later
     * database lookups go through User.getUser by name.
     */
    private Vector ownersListVector = new Vector();
    /**
     * Names moved into the owners list and not moved back since the dialog opened; saveOwners
     * grants them access and getOwnersVector returns this same vector.
     */
    private Vector addedUsersVector = new Vector();
    /**
     * Names moved out of the owners list since the dialog opened; saveOwners revokes their access.
     */
    private Vector removedUsersVector = new Vector();
    /**
     * Set by any add or remove of at least one name and never cleared, so Update stays enabled and
     * the close prompt appears even if the user moves a name back.
     */
    private boolean changeMade = false;
    /**
     * Either STUDENT_OWNER_TYPE or ADMIN_OWNER_TYPE; any other value takes no branch below and
     * labels fall back to "Records".
     */
    private int ownerType = -1;
    /**
     * True only in admin mode with a non-empty admins vector; it guards the admin loops in
     * initLists and saveOwners.
     */
    private boolean adminsExist = false;
    public static final int STUDENT_OWNER_TYPE = 1;
    public static final int ADMIN_OWNER_TYPE = 2;
    private JButton addBtn;
    private JPanel buttonPnl;
    private JButton cancelBtn;
    private JCheckBox giveAllAdminsRB;
    private JPanel listsPanel;
    private JPanel notePnl;
    private JTextArea noteTA;
    private JList ownersList;
    private JPanel ownersPnl;
    private JScrollPane ownersScrollPane;
    private JButton removeAllBtn;
    private JButton removeBtn;
    private JButton updateBtn;
    private JList usersList;
    private JPanel usersPnl;
    private JScrollPane usersScrollPane;

    /**
     * The steps run in a fixed order: widgets first, then the focus list that refers to them, then
     * init which fills the lists, then pack so the filled note text is counted in the size.
     */
    public OwnersDialog(Frame parent, boolean modal, int ownerType,
            Vector students, Vector admins) {
        super(parent, modal);

        this.ownerType = ownerType;
        // A negative type only shows an error; construction continues with the fallback "Records"
        // wording.
        if (ownerType < 0) {
            Utility.displayError(Application.instance, "Invalid Owner Type",
                    "Invalid Owner Type.");
        }
        
        // Admin mode with an empty admins vector leaves adminsExist false, so no owners are loaded
        // and nothing is saved for admins.
        if (ownerType == this.ADMIN_OWNER_TYPE) {
            this.adminsExist = true;
            if (admins.size() < 1) {
                this.adminsExist = false;
            }
        }
        
        // An empty student selection shows an error but the dialog is still built; the owners list
        // then starts empty because no student owners are fetched.
        if (ownerType == this.STUDENT_OWNER_TYPE && students.size() < 1) {
            Utility.displayError(Application.instance, "No " + getOwnerString(false, true) + " found",
                    "There are no " + getOwnerString(false, true) + " to change the owner for.");
        }
        

        // The size checks above read the parameters directly; from here on only the fields are
        // used.
        this.students = students;
        this.admins = admins;

        initComponents();

        // The list is never empty, so the custom traversal policy is always installed.
        this.focusList = generateFocusList();
        if (this.focusList != null && this.focusList.length > 0) {
            this.setFocusTraversalPolicy(new GenericTraversalPolicy(this.focusList));
            this.setFocusCycleRoot(true);
        }

        // init needs the widgets created by initComponents, and it fills the lists before pack
        // measures them.
        init();
        Utility.setOpacity(this);

        this.pack();

        this.setLocationRelativeTo(parent);
    }

    /**
     * Prepares the dialog for display; the checkbox is unchecked and hidden, so the per-student
     * admin grants in saveOwners are skipped.
     */
    private void init() {

        this.giveAllAdminsRB.setSelected(false);
        this.giveAllAdminsRB.setVisible(false);

        String noteText = "";

        // Only student mode installs the bolding renderer, because only student owners can be
        // locked against removal.
        if (this.ownerType == this.STUDENT_OWNER_TYPE) {
            noteText = "Users listed in bold text own one or more of the selected " + getOwnerString(false, false) + " records. You cannot remove them as owner.  ";
            ListCellRenderer renderer = new ComplexCellRenderer();
            this.ownersList.setCellRenderer(renderer);
        }

        // Example: student mode gives "Update Children/Students Owners", because
        // getOwnerString(true, false) returns the singular "Child/Student".
        this.setTitle("Update " + getOwnerString(true, false) + " Owners");

        noteText = noteText + "Users with administrative privileges (Admin) have access to all records so they are not shown below.";

        // Gives the note the same font as the lists so the text matches them.
        this.noteTA.setFont(this.usersList.getFont());
        this.noteTA.setText(noteText);
        // Update starts disabled and is enabled only through updateControls once changeMade is
        // true.
        this.updateBtn.setEnabled(false);
        this.removeAllBtn.setVisible(false);
        // Must run before updateControls, which sorts and displays the vectors that initLists
        // fills.
        this.initLists();

        this.updateControls();
        ButtonUtility.setButtonSizesTheSame(this.buttonPnl);
    }

    /**
     * Builds the union of owner user ids across every selected student or admin, then splits all
     * non-admin users into the owners vector or the users vector. Example: student A owned by ids
     * {3, 5} and student B by {5, 7} give the union {3, 5, 7}; user 5 goes to the owners list,
     * user 4 to the users list, and admin-level users go to neither list.
     */
    private void initLists() {
        Connection connection = Application.instance.database.getConnection();

        try {
            Vector allUsers = User.getUserVector(connection, Application.instance.getDefaultProductId());
            Vector ownersVector = new Vector();

            // Retrieve all existing owners for all of the selected students.
            if (this.ownerType == this.STUDENT_OWNER_TYPE) {
                for (int i = 0; i < this.students.size(); i++) {
                    Vector studentsOwnersVector = User.getUsersForStudent(
                            connection,
                            ((Student) this.students.get(i)).getId());

                    for (int j = 0; j < studentsOwnersVector.size(); j++) {
                        // The contains check keeps an owner shared by several selected records
                        // from being listed twice.
                        if (!ownersVector.contains(studentsOwnersVector.get(j))) {
                            ownersVector.add(studentsOwnersVector.get(j));
                        }
                    }
                }

            // Retrieve all existing owners for all of the selected tests.
            } else if (this.ownerType == this.ADMIN_OWNER_TYPE && this.adminsExist) {
                // Each admin is queried with the default product id, so owners are looked up per
                // product.
                for (int i = 0; i < this.admins.size(); i++) {
                    Vector adminOwnersVector = UserDataAdmin.getUsersForAdmin(
                            connection,
                            ((Admin) this.admins.get(i)).getId(),
                            Application.instance.getDefaultProductId());

                    for (int j = 0; j < adminOwnersVector.size(); j++) {
                        if (!ownersVector.contains(adminOwnersVector.get(j))) {
                            ownersVector.add(adminOwnersVector.get(j));
                        }
                    }
                }
            }

            // Place each user (excluding administrators) into the correct vector
            // depending whether the user is currently an owner.
            for (int i = 0; i < allUsers.size(); i++) {
                User user = (User) allUsers.get(i);
                boolean ownerFound = false;

                // Admin-level users are dropped here because they already reach every record, as
                // the note explains.
                if (!user.isAdminLevel()) {
                    for (int j = 0; j < ownersVector.size(); j++) {
                        // Owner vectors hold Integer user ids, which are compared against each
                        // User's id; the loop scans the whole vector even after a match.
                        int ownerUserId = ((Integer) ownersVector.get(j)).intValue();
                        if (ownerUserId == user.getId()) {
                            ownerFound = true;
                        }
                    }

                    // Put the user in 1) users or 2) owners lists as appropriate.
                    if (ownerFound) {
                        this.ownersListVector.add(user.getName());
                    } else {
                        this.userListVector.add(user.getName());
                    }
                }
            }
        } catch (SQLException sqle) {
            System.err.println("OwnersDalog.updateControls: " + sqle.toString());
            Utility.displayError(Application.instance, "SQL Error",
                    "OwnersDalog.updateControls: " + sqle.toString());
        }
    }

    /**
     * Called after every change; it enables Update from changeMade, sorts both name vectors
     * ascending and hands them to the lists, so callers only need to change the vectors.
     */
    private void updateControls() {
        this.updateBtn.setEnabled(this.changeMade);

        // Sort the lists.
        Collections.sort(this.userListVector, new NameComparator(true));
        Collections.sort(this.ownersListVector, new NameComparator(true));

        // Fill the lists with data.
        this.usersList.setListData(this.userListVector);
        this.ownersList.setListData(this.ownersListVector);

        if (this.ownerType == this.STUDENT_OWNER_TYPE) {
            for (int i = 0; i < this.ownersListVector.size(); i++) {
            }
        }
    }

    /**
     * Tab order covering the two lists and four buttons; removeAllBtn and the checkbox are not in
     * the cycle.
     */
    protected Component[] generateFocusList() {
        return new Component[]{
            this.usersList,
            this.addBtn,
            this.removeBtn,
            this.ownersList,
            this.cancelBtn,
            this.updateBtn
        };
    }

    /**
     * Builds the layout: the note spans three columns on row 0, the users list sits in column 0,
     * the Add/Remove buttons in column 1 and the owners list in column 2 on rows 2 to 4, and the
     * checkbox is on row 5, with Update/Cancel placed south.
     */
    private void initComponents() {

        listsPanel = new JPanel();
        notePnl = new JPanel();
        noteTA = new JTextArea();
        usersPnl = new JPanel();
        usersScrollPane = new JScrollPane();
        usersList = new JList<>();
        addBtn = new JButton();
        removeBtn = new JButton();
        removeAllBtn = new JButton();
        ownersPnl = new JPanel();
        ownersScrollPane = new JScrollPane();
        ownersList = new JList<>();
        giveAllAdminsRB = new JCheckBox();
        buttonPnl = new JPanel();
        updateBtn = new JButton();
        cancelBtn = new JButton();

        // The default close is disabled so the window's close box goes through formWindowClosing,
        // which offers to save pending changes.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle("Change Test Record Owners");
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        listsPanel.setBackground(Application.getColor("color_pnl"));
        listsPanel.setLayout(new GridBagLayout());

        notePnl.setOpaque(false);
        notePnl.setLayout(new GridBagLayout());

        noteTA.setLineWrap(true);
        noteTA.setText("Note");
        noteTA.setWrapStyleWord(true);
        noteTA.setOpaque(false);
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(10, 10, 0, 0);
        notePnl.add(noteTA, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        listsPanel.add(notePnl, gridBagConstraints);

        // Titled etched border using the application's border font.
        usersPnl.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Users", 0, 0, Application.getFont("font_border"), Color.BLACK));
        usersPnl.setOpaque(false);
        usersPnl.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 1, 1));

        // Setting both the minimum and preferred size keeps the scroll pane at 250x220 under the
        // FlowLayout even for empty lists.
        usersScrollPane.setMinimumSize(new Dimension(250, 220));
        usersScrollPane.setPreferredSize(new Dimension(250, 220));
        usersScrollPane.setViewportView(usersList);

        usersPnl.add(usersScrollPane);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridheight = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(10, 10, 0, 5);
        listsPanel.add(usersPnl, gridBagConstraints);

        addBtn.setIcon(new ImageIcon(getClass().getResource("/com/melvivik/assists/framework/gui/graphics/right_arrow.png")));
        addBtn.setText("Add");
        addBtn.setHorizontalTextPosition(SwingConstants.LEADING);
        addBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addBtnActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        // The 110-pixel top inset sets Add well below the top of the 220-pixel-tall list cell,
        // with Remove and Remove All stacked beneath it.
        gridBagConstraints.insets = new Insets(110, 0, 0, 0);
        listsPanel.add(addBtn, gridBagConstraints);

        removeBtn.setIcon(new ImageIcon(getClass().getResource("/com/melvivik/assists/framework/gui/graphics/left_arrow.png")));
        removeBtn.setText("Remove");
        removeBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                removeBtnActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(10, 0, 0, 0);
        listsPanel.add(removeBtn, gridBagConstraints);

        removeAllBtn.setIcon(new ImageIcon(getClass().getResource("/com/melvivik/assists/framework/gui/graphics/left_arrow.png")));
        removeAllBtn.setText("Remove All");
        removeAllBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                removeAllBtnActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(10, 0, 0, 0);
        listsPanel.add(removeAllBtn, gridBagConstraints);

        ownersPnl.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Owners", 0, 0, Application.getFont("font_border"), Color.BLACK));
        ownersPnl.setOpaque(false);
        ownersPnl.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 1, 1));

        ownersScrollPane.setMinimumSize(new Dimension(250, 220));
        ownersScrollPane.setPreferredSize(new Dimension(250, 220));
        ownersScrollPane.setViewportView(ownersList);

        ownersPnl.add(ownersScrollPane);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridheight = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(10, 5, 0, 10);
        listsPanel.add(ownersPnl, gridBagConstraints);

        giveAllAdminsRB.setText("Give access to all of the students admins");
        giveAllAdminsRB.setOpaque(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(10, 10, 0, 0);
        listsPanel.add(giveAllAdminsRB, gridBagConstraints);

        getContentPane().add(listsPanel, BorderLayout.CENTER);

        buttonPnl.setBackground(Application.getColor("color_pnl"));
        buttonPnl.setLayout(new GridBagLayout());

        updateBtn.setText("Update");
        updateBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                updateBtnActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        // Only Update carries horizontal weight, so it soaks up the spare width and, anchored
        // east, pushes both buttons to the right edge.
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(5, 0, 10, 0);
        buttonPnl.add(updateBtn, gridBagConstraints);

        cancelBtn.setText("Cancel");
        cancelBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelBtnActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(5, 4, 10, 10);
        buttonPnl.add(cancelBtn, gridBagConstraints);

        getContentPane().add(buttonPnl, BorderLayout.SOUTH);

        pack();
    }

    /**
     * Closing the window behaves like closeDialog(evt), including the save prompt.
     */
    private void formWindowClosing(java.awt.event.WindowEvent evt) {
        this.closeDialog(evt);
    }

    /**
     * Cancel closes without the save prompt, so pending changes are discarded.
     */
    private void cancelBtnActionPerformed(java.awt.event.ActionEvent evt) {
        this.closeDialog();
    }

    /**
     * Saves without asking, then closes.
     */
    private void updateBtnActionPerformed(java.awt.event.ActionEvent evt) {
        this.saveOwners();
        this.closeDialog();
    }

    /**
     * Grants access to every added name and revokes it from every removed name across the whole
     * selection. In student mode it sets student access per student; in admin mode it writes or
     * deletes one UserDataAdmin row per admin. A SQLException stops both loops, so names after the
     * failing one are not processed.
     */
    private void saveOwners() {
        Connection connection = Application.instance.database.getConnection();
        int productId = Application.instance.getDefaultProductId();

        try {
            for (int i = 0; i < this.addedUsersVector.size(); i++) {
                String userNameToAdd = (String) this.addedUsersVector.get(i);
                // Resolves the displayed name back to a User for the default product.
                User owner = User.getUser(connection, userNameToAdd, productId);

                if (this.ownerType == this.STUDENT_OWNER_TYPE) {
                    for (int j = 0; j < this.students.size(); j++) {
                        int studentId = ((Student) this.students.get(j)).getId();

                        // Student ids are passed as strings, built by appending "".
                        owner.setStudentAccess(studentId + "", true, connection);

                        // Give an owner access to a student's test records.
                        if (this.giveAllAdminsRB.isSelected()) {
                            Vector studentAdminIds = Student.getStudentsAdminIds(
                                    connection,
                                    studentId + "");

                            for (int k = 0; k < studentAdminIds.size(); k++) {
                                UserDataAdmin.save(
                                        connection,
                                        owner.getId(),
                                        productId,
                                        ((Integer) studentAdminIds.get(k)).intValue(),
                                        studentId);
                            }
                        }
                    }
                }

                if (this.ownerType == this.ADMIN_OWNER_TYPE && this.adminsExist) {
                    for (int j = 0; j < this.admins.size(); j++) {
                        Admin admin = (Admin) this.admins.get(j);
                        // Each admin row is stored with the admin's own student id.
                        UserDataAdmin.save(
                                connection,
                                owner.getId(),
                                productId,
                                admin.getId(),
                                admin.getStudentId());
                    }
                }
            }

            // Remove owners from tests or students.
            for (int i = 0; i < this.removedUsersVector.size(); i++) {
                String userNameToRemove = (String) this.removedUsersVector.get(i);
                User user = User.getUser(connection, userNameToRemove, productId);

                if (this.ownerType == this.STUDENT_OWNER_TYPE) {
                    for (int j = 0; j < this.students.size(); j++) {
                        int studentId = ((Student) this.students.get(j)).getId();

                        // Removal revokes student access and then deletes the user's rows for each
                        // of that student's admins, so no admin access to that student remains
                        // from this selection.
                        user.setStudentAccess(studentId + "", false, connection);

                        // Delete an owner's access to a student's test records.
                        Vector studentAdminIds = new Vector();
                        studentAdminIds = Student.getStudentsAdminIds(connection, studentId + "");

                        for (int k = 0; k < studentAdminIds.size(); k++) {
                            UserDataAdmin.delete(connection, user.getId(), productId, ((Integer) studentAdminIds.get(k)).intValue());
                        }
                    }
                }

                if (this.ownerType == this.ADMIN_OWNER_TYPE && this.adminsExist) {
                    for (int j = 0; j < this.admins.size(); j++) {
                        Admin admin = (Admin) this.admins.get(j);
                        UserDataAdmin.delete(connection, user.getId(), productId, admin.getId());
                    }
                }
            }
        } catch (SQLException sqle) {
            System.err.println("OwnersDalog.updateBtnActionPerformed: " + sqle.toString());
            Utility.displayError(Application.instance, "SQL Error",
                    "OwnersDalog.updateBtnActionPerformed: " + sqle.toString());
        }
    }

    /**
     * Moves each selected owner that canRemoveOwner allows back to the users list; owners it
     * refuses stay where they are with no message. With nothing selected the error is shown and
     * the loop simply does nothing.
     */
    private void removeBtnActionPerformed(java.awt.event.ActionEvent evt) {
        Object[] selectedOwners = this.ownersList.getSelectedValues();
        if (selectedOwners.length < 1) {
            Utility.displayError(Application.instance, "Select an Owner.",
                    "Select an Owner that you want to remove from the\n"
                    + getOwnerString(true, true) + ".");
        }

        for (int i = 0; i < selectedOwners.length; i++) {
            if (this.canRemoveOwner(selectedOwners[i])) {
                this.changeMade = true;
                this.userListVector.add(selectedOwners[i]);
                this.ownersListVector.remove(selectedOwners[i]);
                // The name is recorded for removal even if it was added earlier in this session;
                // example: add "Kim" then remove "Kim" leaves added [] and removed ["Kim"].
                this.removedUsersVector.add(selectedOwners[i]);

                // If an add-remove double action is done on the owner, we need to remove it from the added users vector.
                if (this.addedUsersVector.contains(selectedOwners[i])) {
                    this.addedUsersVector.remove(selectedOwners[i]);
                }
            }
        }

        this.updateControls();
    }

    /**
     * Moves every selected user into the owners list with no eligibility check, then refreshes
     * both lists.
     */
    private void addBtnActionPerformed(java.awt.event.ActionEvent evt) {
        Object[] selectedUsers = this.usersList.getSelectedValues();
        if (selectedUsers.length < 1) {
            Utility.displayError(Application.instance, "Select a User.",
                    "Select a User that you want to add to the\n"
                    + getOwnerString(true, true) + ".");
        }

        for (int i = 0; i < selectedUsers.length; i++) {
            this.changeMade = true;
            this.userListVector.remove(selectedUsers[i]);
            this.ownersListVector.add(selectedUsers[i]);
            // Example: remove "Kim" then add "Kim" leaves removed [] and added ["Kim"], so the
            // later add wins.
            this.addedUsersVector.add(selectedUsers[i]);

            // If a add-remove double action is done on the owner, we need to remove it from the removed users vector.
            if (this.removedUsersVector.contains(selectedUsers[i])) {
                this.removedUsersVector.remove(selectedUsers[i]);
            }
        }

        this.updateControls();
    }

    /**
     * Returns false when the named user holds an admin row for any admin of the selected students,
     * because that access would keep the user an owner. Admin mode always returns true, as does
     * any other type. A database error also returns true unless a match was already found.
     */
    private boolean canRemoveOwner(Object ownerName) {
        boolean removeableOwner = true;

        if (this.ownerType == this.ADMIN_OWNER_TYPE) {
            return true;
        }

        if (this.ownerType == this.STUDENT_OWNER_TYPE) {
            String userName = (String) ownerName;

            try {
                Connection connection = Application.instance.database.getConnection();
                int productId = Application.instance.getDefaultProductId();
                User selectedUser = User.getUser(connection, userName, productId);
                // Admin ids the named user has rows for under the default product.
                Vector selectedUsersAdminIds = UserDataAdmin.getAdminsIdsForUser(
                        connection,
                        productId,
                        selectedUser.getId());

                // Build a comma-separated list of the selected student ids.
                String studentIdsString = "";
                for (int i = 0; i < this.students.size(); i++) {
                    int studentId = ((Student) this.students.get(i)).getId();
                    // Example: students 4 and 9 build "4, 9, ", which the next step trims to "4,
                    // 9".
                    studentIdsString = studentIdsString + studentId + ", ";
                }

                // Remove the trailing comma and white space. (", ")
                if (studentIdsString.length() > 0) {
                    studentIdsString = studentIdsString.substring(0, studentIdsString.length() - 2);
                }

                // Admin ids for all selected students, fetched in one call with the
                // comma-separated id string.
                Vector studentsAdminIds = Student.getStudentsAdminIds(
                        connection,
                        studentIdsString);

                // Retrieve all admins for the selected students and compare those to
                // the admins the user associated with ownerName (that we are trying to remove) has access to.
                for (int i = 0; i < studentsAdminIds.size(); i++) {
                    int studentAdminId = ((Integer) studentsAdminIds.get(i)).intValue();

                    // The id is boxed so that contains compares by equals against the Integer
                    // elements. Example: students' admins {11, 12} and user's admins {12} give
                    // false.
                    if (selectedUsersAdminIds.contains(new Integer(studentAdminId))) {
                        removeableOwner = false;
                    }
                }

            } catch (SQLException sqle) {
                System.err.println("OwnersDalog.canRemoveOwner: " + sqle.toString());
                Utility.displayError(Application.instance, "SQL Error",
                        "OwnersDalog.canRemoveOwner: " + sqle.toString());
            }
        }

        return removeableOwner;
    }

    /**
     * Asks to save only when something changed; whichever answer is chosen, the dialog closes
     * afterwards.
     */
    private void closeDialog(java.awt.event.WindowEvent evt) {
        if (this.changeMade && Utility.displayYesNo(Application.instance, "Save?",
                "Changes have been made to the Owners of the\n" + getOwnerString(true, true)
                + ".\n\nDo you want to save the changes before exiting?") == JOptionPane.YES_OPTION) {

            this.saveOwners();
        }

        this.closeDialog();
    }

    /**
     * Selects each index from last to first and reuses the Remove handler. Each call removes at
     * most one name, so an index counting down from the list size always stays within the
     * shrinking list. init hides this button.
     */
    private void removeAllBtnActionPerformed(java.awt.event.ActionEvent evt) {
        // For each user name in ownersListVector, set selected index and call removeBtnActionPerformed().

        for (int i = this.ownersListVector.size(); i > 0; i--) {
            this.ownersList.setSelectedIndex(i - 1);
            removeBtnActionPerformed(evt);
        }
    }

    /**
     * Hides and disposes the dialog, releasing its window resources.
     */
    private void closeDialog() {
        setVisible(false);
        dispose();
    }

    //==========================================================================
    public static class NameComparator implements Comparator {

        private boolean sortAsc;

        public NameComparator(boolean asc) {
            this.sortAsc = asc;
        }

        /**
         * Both arguments must be Strings or the cast fails.
         */
        public int compare(Object o1, Object o2) {
            String name1 = (String) o1;
            String name2 = (String) o2;
            int rc = Utility.compareStrings(name1, name2);

            if (!sortAsc) {
                rc = -rc;
            }
            return rc;
        }
    }

    //==========================================================================
    private String getOwnerString(boolean upperCase, boolean plural) {
        String ownerString = null;

        if (this.ownerType == this.STUDENT_OWNER_TYPE) {
            ownerString = "Children/Students";
        } else if (this.ownerType == this.ADMIN_OWNER_TYPE) {
            ownerString = "Test Records";
        } else {
            ownerString = "Records";
        }
        
        if (plural == false) {
            if (this.ownerType == this.STUDENT_OWNER_TYPE) {
                ownerString = "Child/Student";
            } else {
                ownerString = ownerString.substring(0, ownerString.length() - 1);
            }
        }

        if (upperCase == false) {
            ownerString = ownerString.toLowerCase();
        }

        return ownerString;
    }

    //==========================================================================
    public Vector getOwnersVector() {
        return this.addedUsersVector;
    }

    //==========================================================================
    class ComplexCellRenderer implements ListCellRenderer {

        protected DefaultListCellRenderer defaultRenderer = new DefaultListCellRenderer();

        /**
         * Return a label whose formatting depends on whether or not it will be removable from the list.
         */
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            Font currentFont = null;
            Font regularFont = null;
            Font boldFont = null;
            String currentText = null;

            // The default renderer supplies the selection colours and text; only the font is
            // changed afterwards.
            JLabel renderer = (JLabel) defaultRenderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

            currentFont = list.getFont();
            // Plain and bold fonts are rebuilt from the list's family and size on every call.
            regularFont = new Font(currentFont.getFamily(), Font.PLAIN, currentFont.getSize());
            boldFont = new Font(currentFont.getFamily(), Font.BOLD, currentFont.getSize());

            currentText = (String) value;

            // Removable owners show in plain text and locked owners in bold, matching the note
            // text shown in student mode.
            if (canRemoveOwner(currentText)) {
                renderer.setFont(regularFont);
            } else {
                renderer.setFont(boldFont);
            }

            return renderer;
        }
    }
}
