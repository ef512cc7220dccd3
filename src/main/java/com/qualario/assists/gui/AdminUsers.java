/*
 * A modal dialog lets an administrator list, add, edit and delete users, set each user's level and
 * supervisor, mark them authorized or not for each product, and switch restricted student access
 * on or off. The constructor first builds the parallel productIds and productNames arrays, because
 * the authorization panel and the table columns are both sized from them. It then builds the
 * controls, the per-product combo boxes and the table model. The table model's loadRawData fills
 * notAuthorizedMap by user id, and the selection listener, the table cells, the product comparator
 * and the save path all read that map. Selecting a row copies that user into the edit fields, Save
 * writes the changes back and reloads the table, and updateControls recomputes which controls are
 * enabled after each selection, keystroke or save.
 */
package com.qualario.assists.gui;

import com.melvivik.assists.framework.database.Admin;
import com.melvivik.assists.framework.database.NotAuthorized;
import com.melvivik.assists.framework.database.ProductRegistration;
import com.melvivik.assists.framework.database.Student;
import com.melvivik.assists.framework.database.User;
import com.melvivik.assists.framework.gui.util.ButtonUtility;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The two protected members, deleteAddition and updateControls, are where a subclass can add its
 * own deletion work or change the enabling rules.
 */
public class AdminUsers extends JDialog {
    /**
     * Owning window, also passed to super as the dialog's parent; it supplies the database
     * connection, the logged-in user, the product ids and the nomenclature helper.
     */
    private Application application;

    /**
     * Index 0 of every product combo box holds this label and index 1 holds NOT_AUTHORIZED; the
     * selection listener and the save path depend on this order when they map index 1 to a product
     * listed in NotAuthorized.
     */
    private static final String AUTHORIZED = "Authorized";
    private static final String NOT_AUTHORIZED = "Not Authorized";

    /**
     * Maps an Integer user id to that user's NotAuthorized record; loadRawData clears and refills
     * it on every reload, so it holds entries only for the users currently shown in the table.
     */
    private Map notAuthorizedMap = new HashMap();
    /**
     * One combo box per product, in the same order as productIds and productNames, so index i in
     * all three arrays refers to the same product.
     */
    private JComboBox[] authorizationsCB;

    /**
     * Built once in the constructor and never changed afterwards; column index 3 + i in the table
     * and combo box i both refer to productIds[i].
     */
    private Integer[] productIds;
    private String[] productNames;

    /**
     * Convenience form that passes true, so the restrict-access checkbox is shown whenever the
     * current user qualifies.
     */
    public AdminUsers(Application application) {
        this(application, true);
    }

    /**
     * Passing false for restrictBtnVisible hides the restrict-access checkbox whatever the current
     * user is; true only allows it to be shown.
     */
    public AdminUsers(Application application, boolean restrictBtnVisible) {
        super(application, "Administer Users", true);
        this.application = application;


        List idList = new ArrayList();
        List nameList = new ArrayList();

        // With a single product, its menu name is used and no registration check is made. With
        // several, a product is kept only if ProductRegistration returns a record for it, so
        // products without one get no column and no combo box. Example: ids {3,5,7} with only 5
        // registered gives productIds {5}.
        int[] ids = application.getProductIds();
        if (ids.length == 1) {
            idList.add(new Integer(ids[0]));
            nameList.add(application.getProductMenuName());
        } else {
            String[] names = application.getProductIdNames();
            for (int i = 0; i < ids.length; ++i) {
                if (ProductRegistration.getProductRegistration(application.database.getConnection(), ids[i], true) != null) {
                    idList.add(new Integer(ids[i]));
                    nameList.add(names[i]);
                }
            }
        }

        // Passing typed arrays of the exact size gives real Integer[] and String[] results; both
        // lists grew together in the loop above, so the two arrays have the same length.
        productIds = (Integer[])idList.toArray(new Integer[idList.size()]);
        productNames = (String[])nameList.toArray(new String[idList.size()]);

        // Order matters here: initAuthorizationPanel adds to userAuthorizationPanel, and
        // initComponents is what creates that panel.
        initComponents();
        initAuthorizationPanel();

        // The checkbox appears only when restrictBtnVisible is true and the logged-in user reports
        // isAGS or isAdminSuperUser. Only in that case are the checkbox text and both radio
        // tooltips passed through fixStudentNomenclature.
        if ((application != null) && (application.user != null) && (application.user.isAGS() || application.user.isAdminSuperUser()) && (restrictBtnVisible == true)) {
            restrictCB.setVisible(true);
            restrictCB.setText(application.fixStudentNomenclature(restrictCB.getText()));
            userBasicRB.setToolTipText(application.fixStudentNomenclature(userBasicRB.getToolTipText()));
            userAdminRB.setToolTipText(application.fixStudentNomenclature(userAdminRB.getToolTipText()));
        } else {
            restrictCB.setVisible(false);
        }

        // Created only after initComponents, because it is handed usersTbl and switches that table
        // to single selection; this is why getSelectedRow alone is enough everywhere else.
        tableModel = new TableModel(usersTbl);

        // Acts only once the selection has settled. With no row selected, it resets the edit
        // fields to a blank new-user state and sets every product to Authorized. Otherwise it
        // copies the selected user's name, password, level and supervisor choices into the fields.
        // updateControls runs on every event, including the adjusting ones.
        usersTbl.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent evt) {
                if (evt.getValueIsAdjusting() == false) {
                    if (usersTbl.getSelectedRowCount() == 0) {
                        userNameTF.setText("");
                        passwordTF.setText("");
                        userBasicRB.setSelected(true);
                        initSupervisorCB(null);

                        for (int i = 0; i < authorizationsCB.length; ++i) {
                            authorizationsCB[i].setSelectedIndex(0);
                        }
                    } else {
                        User user = (User)tableModel.getObject(usersTbl.getSelectedRow());
                        userNameTF.setText(user.getName());
                        passwordTF.setText(user.getPassword());

                        if (user.isAdminLevel()) {
                            userAdminRB.setSelected(true);
                        } else {
                            userBasicRB.setSelected(true);
                        }

                        initSupervisorCB(user);

                        // Depends on loadRawData having stored a record for every user in the
                        // table; each product box is set to index 1 (Not Authorized) exactly when
                        // the record lists that product's id.
                        NotAuthorized n = (NotAuthorized)notAuthorizedMap.get(new Integer(user.getId()));
                        for (int i = 0; i < authorizationsCB.length; ++i) {
                            authorizationsCB[i].setSelectedIndex(n.containsProductId(productIds[i]) ? 1 : 0);
                        }
                    }
                }

                updateControls();
            }
        });

        // Puts the dialog in the same blank state as the empty-selection branch; the product boxes
        // need no reset because initAuthorizationPanel already left them at index 0.
        userNameTF.setText("");
        passwordTF.setText("");
        userBasicRB.setSelected(true);
        initSupervisorCB(null);

        // restrictAccess keeps the stored setting, so restrictCBActionPerformed can tell whether a
        // click really changed it. Calling setSelected does not fire an ActionEvent, so no
        // confirmation dialog appears here.
        restrictAccess = Application.instance.studentAccessIsRestricted(false);
        restrictCB.setSelected(restrictAccess);

        // Runs last, once every button is already in buttonPnl.
        ButtonUtility.setButtonSizesTheSame(buttonPnl);
    }

    /**
     * Row 0 of the grid holds each product's name and row 1 the combo box under it, with product i
     * in column i. One GridBagConstraints object is reused, with gridx, gridy and insets reset
     * before each add; this works because GridBagLayout keeps its own copy of the constraints on
     * each add.
     */
    private void initAuthorizationPanel() {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.WEST;
        gbc.weightx = 0.1;
        gbc.weighty = 0.1;

        String[] authStrings = {AUTHORIZED, NOT_AUTHORIZED};

        // With no products the array is empty, and every loop over authorizationsCB then does
        // nothing.
        authorizationsCB = new JComboBox[productNames.length];
        for (int i = 0; i < productNames.length; ++i) {
            gbc.gridx = i;
            gbc.gridy = 0;
            gbc.insets = new Insets(0, 8, 0, 8);
            userAuthorizationPanel.add(new JLabel(productNames[i]), gbc);

            authorizationsCB[i] = new JComboBox(authStrings);
            authorizationsCB[i].setSelectedIndex(0);
            gbc.gridy = 1;
            gbc.insets = new Insets(2, 8, 8, 8);
            userAuthorizationPanel.add(authorizationsCB[i], gbc);
        }
    }

    /**
     * Stacks the fixed sections top to bottom in a vertical BoxLayout: title, user table, edit
     * fields, an authorization panel that stays empty until initAuthorizationPanel fills it, and
     * the button row. The product-dependent parts are added elsewhere.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        userTypeBG = new javax.swing.ButtonGroup();
        adminUsersLbl = new javax.swing.JLabel();
        usersPnl = new javax.swing.JPanel();
        usersLbl = new javax.swing.JLabel();
        usersSP = new javax.swing.JScrollPane();
        usersTbl = new javax.swing.JTable();
        userEditPnl = new javax.swing.JPanel();
        userNameLbl = new javax.swing.JLabel();
        userNameTF = new javax.swing.JTextField();
        userTypeLbl = new javax.swing.JLabel();
        userBasicRB = new javax.swing.JRadioButton();
        userAdminRB = new javax.swing.JRadioButton();
        passwordLbl = new javax.swing.JLabel();
        passwordTF = new javax.swing.JTextField();
        supervisorLbl = new javax.swing.JLabel();
        supervisorCB = new javax.swing.JComboBox();
        userAuthorizationPanel = new javax.swing.JPanel();
        buttonPnl = new javax.swing.JPanel();
        restrictCB = new javax.swing.JCheckBox();
        deleteUserBtn = new javax.swing.JButton();
        addBtn = new javax.swing.JButton();
        cancelUserBtn = new javax.swing.JButton();
        saveUserBtn = new javax.swing.JButton();

        getContentPane().setLayout(new javax.swing.BoxLayout(getContentPane(), javax.swing.BoxLayout.Y_AXIS));

        setBackground(Application.getColor("color_pnl"));
        adminUsersLbl.setFont(Application.getFont("font_h1"));
        adminUsersLbl.setForeground(Application.getColor("color_h1"));
        adminUsersLbl.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        adminUsersLbl.setText(" Administration: Add/Edit Users");
        adminUsersLbl.setVerticalAlignment(javax.swing.SwingConstants.TOP);
        adminUsersLbl.setAlignmentY(0.0F);
        adminUsersLbl.setPreferredSize(new java.awt.Dimension(197, 32));
        getContentPane().add(adminUsersLbl);

        usersPnl.setBackground(Application.getColor("color_pnl"));
        usersPnl.setAlignmentX(0.0F);
        usersPnl.setAlignmentY(0.0F);
        usersPnl.setOpaque(false);
        usersPnl.setLayout(new java.awt.GridBagLayout());

        usersLbl.setText("Current Users:");
        java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.weightx = 0.1;
        gridBagConstraints1.insets = new java.awt.Insets(0, 8, 0, 0);
        usersPnl.add(usersLbl, gridBagConstraints1);

        usersSP.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        usersSP.setAlignmentX(0.0F);
        usersSP.setAlignmentY(0.0F);
        usersSP.setDoubleBuffered(true);
        // Automatic column creation is off, so no columns are derived from this empty placeholder
        // model.
        usersTbl.setAutoCreateColumnsFromModel(false);
        usersTbl.setModel(new javax.swing.table.DefaultTableModel(new Object [][] {}, new String [] {}));
        usersTbl.setToolTipText(usersSP.getToolTipText());
        usersTbl.setAlignmentX(0.0F);
        usersTbl.setAlignmentY(0.0F);
        usersTbl.setAutoscrolls(false);
        usersTbl.setDoubleBuffered(true);
        usersSP.setViewportView(usersTbl);

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.weightx = 0.1;
        gridBagConstraints1.weighty = 0.1;
        gridBagConstraints1.insets = new java.awt.Insets(0, 8, 0, 8);
        usersPnl.add(usersSP, gridBagConstraints1);

        getContentPane().add(usersPnl);

        userEditPnl.setBackground(Application.getColor("color_pnl"));
        userEditPnl.setAlignmentX(0.0F);
        userEditPnl.setAlignmentY(0.0F);
        userEditPnl.setOpaque(false);
        userEditPnl.setPreferredSize(new java.awt.Dimension(403, 100));
        userEditPnl.setLayout(new java.awt.GridBagLayout());

        userNameLbl.setText("User Name:");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints1.insets = new java.awt.Insets(0, 8, 0, 8);
        userEditPnl.add(userNameLbl, gridBagConstraints1);

        userNameTF.setToolTipText("Enter or edit the user name");
        userNameTF.setMaximumSize(new java.awt.Dimension(400, 22));
        userNameTF.setMinimumSize(new java.awt.Dimension(100, 22));
        userNameTF.setPreferredSize(new java.awt.Dimension(100, 22));
        // Pressing Enter in the name field calls an empty handler. Key releases in both text
        // fields call updateControls, so the Save button follows whether the name field holds any
        // text.
        userNameTF.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                userNameTFActionPerformed(evt);
            }
        });
        userNameTF.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                textFieldKeyReleased(evt);
            }
        });

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.weightx = 0.5;
        userEditPnl.add(userNameTF, gridBagConstraints1);

        userTypeLbl.setText("User Type:");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints1.weightx = 0.1;
        gridBagConstraints1.insets = new java.awt.Insets(0, 0, 0, 8);
        userEditPnl.add(userTypeLbl, gridBagConstraints1);

        // Both radio buttons share userTypeBG, so selecting one deselects the other.
        userTypeBG.add(userBasicRB);
        userBasicRB.setText("Basic");
        userBasicRB.setToolTipText("<html><body style=\"width:300px\"><p>\nA <b>Basic</b> user can enter children and test administrations and print the results.  They cannot add other users and cannot see administrations of other users that have been marked as private.\n</p></body></html>");
        userBasicRB.setOpaque(false);
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.insets = new java.awt.Insets(0, 0, 0, 8);
        userEditPnl.add(userBasicRB, gridBagConstraints1);

        userTypeBG.add(userAdminRB);
        userAdminRB.setText("Admin");
        userAdminRB.setToolTipText("<html><body style=\"width:300px\"><p>\nAn <b>Admin</b> user has unlimited privileges in this application.  They can add and delete other users.  They can delete children from the system.  They can view all test administration information that has been entered by any user, whether or not it has been marked as private.\n</p></body></html>");
        userAdminRB.setOpaque(false);
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.insets = new java.awt.Insets(0, 0, 0, 8);
        userEditPnl.add(userAdminRB, gridBagConstraints1);

        passwordLbl.setText("Password:");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints1.insets = new java.awt.Insets(0, 8, 0, 8);
        userEditPnl.add(passwordLbl, gridBagConstraints1);

        passwordTF.setToolTipText("Enter or edit the password");
        passwordTF.setMaximumSize(new java.awt.Dimension(400, 22));
        passwordTF.setMinimumSize(new java.awt.Dimension(100, 22));
        passwordTF.setPreferredSize(new java.awt.Dimension(100, 22));
        passwordTF.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                textFieldKeyReleased(evt);
            }
        });

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.weightx = 0.3;
        userEditPnl.add(passwordTF, gridBagConstraints1);

        supervisorLbl.setText("Supervisor:");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints1.insets = new java.awt.Insets(0, 0, 0, 8);
        userEditPnl.add(supervisorLbl, gridBagConstraints1);

        // Placed in row 1 and spanning two grid columns; its items are rebuilt by initSupervisorCB
        // each time the selection changes.
        supervisorCB.setToolTipText("<html>\n<body style=\"width:300px\">\n<p>This feature is only useful when applied to non-Admin-level users.  This is because Admin-level users can already see all test administrations in the system.</p>\n<p>If you assign one user as the supervisor of another user, that user who is designated as supervisor can see not only his private test administrations, but also the private test\nadministrations of his subordinates.</p>\n</body>\n</html>");
        supervisorCB.setMaximumSize(new java.awt.Dimension(400, 27));
        supervisorCB.setMinimumSize(new java.awt.Dimension(100, 27));
        supervisorCB.setPreferredSize(new java.awt.Dimension(100, 27));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.gridwidth = 2;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.insets = new java.awt.Insets(0, 0, 0, 8);
        userEditPnl.add(supervisorCB, gridBagConstraints1);

        getContentPane().add(userEditPnl);

        userAuthorizationPanel.setAlignmentX(0.0F);
        userAuthorizationPanel.setAlignmentY(0.0F);
        userAuthorizationPanel.setOpaque(false);
        // Left empty here; initAuthorizationPanel later adds one label and one combo box per
        // product.
        userAuthorizationPanel.setLayout(new java.awt.GridBagLayout());

        getContentPane().add(userAuthorizationPanel);

        buttonPnl.setBackground(Application.getColor("color_pnl"));
        buttonPnl.setAlignmentX(0.0F);
        buttonPnl.setAlignmentY(0.0F);
        buttonPnl.setOpaque(false);
        buttonPnl.setLayout(new java.awt.GridBagLayout());

        // The action handler asks for confirmation before the new state takes effect.
        restrictCB.setText("Restrict student access");
        restrictCB.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                restrictCBActionPerformed(evt);
            }
        });

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.insets = new java.awt.Insets(0, 8, 8, 0);
        buttonPnl.add(restrictCB, gridBagConstraints1);

        deleteUserBtn.setText("Delete");
        deleteUserBtn.setToolTipText("Delete the user");
        // Delete and Save start disabled; updateControls enables them once a row is selected or a
        // name has been typed.
        deleteUserBtn.setEnabled(false);
        deleteUserBtn.setOpaque(false);
        deleteUserBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                deleteUserBtnActionPerformed(evt);
            }
        });

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints1.weightx = 0.1;
        gridBagConstraints1.insets = new java.awt.Insets(0, 0, 8, 0);
        buttonPnl.add(deleteUserBtn, gridBagConstraints1);

        // Clears the selection and the edit fields so that a new user can be entered; it does not
        // add anything by itself.
        addBtn.setText("Clear Fields");
        addBtn.setToolTipText("Clear the edit fields");
        addBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addBtnActionPerformed(evt);
            }
        });

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.insets = new java.awt.Insets(0, 4, 8, 0);
        buttonPnl.add(addBtn, gridBagConstraints1);

        cancelUserBtn.setText("Close");
        cancelUserBtn.setToolTipText("Close the dialog");
        cancelUserBtn.setOpaque(false);
        cancelUserBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelUserBtnActionPerformed(evt);
            }
        });

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.insets = new java.awt.Insets(0, 4, 8, 0);
        buttonPnl.add(cancelUserBtn, gridBagConstraints1);

        saveUserBtn.setText("Save");
        saveUserBtn.setToolTipText("Save your changes");
        saveUserBtn.setEnabled(false);
        saveUserBtn.setOpaque(false);
        saveUserBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                saveUserBtnActionPerformed(evt);
            }
        });

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.insets = new java.awt.Insets(0, 4, 8, 8);
        buttonPnl.add(saveUserBtn, gridBagConstraints1);

        getContentPane().add(buttonPnl);

        java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
        // Centres a fixed 750x500 dialog on the screen; on a 1920x1080 screen, for example, x =
        // (1920-750)/2 = 585 and y = (1080-500)/2 = 290.
        setBounds((screenSize.width-750)/2, (screenSize.height-500)/2, 750, 500);
    }//GEN-END:initComponents

    /**
     * Asks for confirmation in both directions, and declining puts the checkbox back. Only when
     * the final state differs from restrictAccess is anything written: the global preference
     * first, then Student.restrictAccess on the database. So checking the box and then declining
     * writes nothing.
     */
    private void restrictCBActionPerformed(ActionEvent evt) {
        if (application == null) {
            return;
        }

        if (restrictCB.isSelected()) {
            if (!com.qualario.assists.util.Utility.displayYesNoBoolean(
                this,
                application.fixStudentNomenclature("Restrict Student Access"),
                application.fixStudentNomenclature("This feature restricts the access and visibility of student records to selected personnel.\n\nAre you sure you want to use this feature?")
            )) {
                restrictCB.setSelected(false);
            }
        } else {
            if (!com.qualario.assists.util.Utility.displayYesNoBoolean(
                this,
                application.fixStudentNomenclature("Clear Restrict Student Access"),
                application.fixStudentNomenclature("Disabling this feature will result in all current student access information to be lost. Re-enabling this feature will result in all non-administrative users being restricted to viewing only students for whom they have entered test administrations.\n\nAre you sure you want to continue?")
            )) {
                restrictCB.setSelected(true);
            }
        }

        if (restrictCB.isSelected() != restrictAccess) {
            restrictAccess = restrictCB.isSelected();
            // The field and the preference are updated before the database call, so if
            // Student.restrictAccess throws, both already hold the new value when the error is
            // handled.
            try {
                Application.instance.globalPrefs.setBoolean("RESTRICT_STUDENT_ACCESS", restrictAccess);
                Student.restrictAccess(restrictAccess, Application.instance.database.getConnection(), Application.instance.getDefaultProductId(), Application.instance.getAdminTableName());
            } catch (SQLException tSQL) {
                com.qualario.assists.error.Error.handleError(314, "AdminUsers.restrictCBActionPerformed", tSQL);
            }
        }
    }

    /**
     * Needs a selected row and a Yes answer. It then moves the user's test administrations to a
     * new owner, reassigns the user's subordinates, clears the cached subordinate list, deletes
     * the user, calls the deleteAddition hook and reloads the table, in that order. Cancelling the
     * ownership chooser returns before anything is changed.
     */
    private void deleteUserBtnActionPerformed(ActionEvent evt) {//GEN-FIRST:event_deleteUserBtnActionPerformed
        int selRow = usersTbl.getSelectedRow();
        if (selRow < 0) {
            return;
        }

        User user = (User)tableModel.getObject(selRow);

        int rc = com.qualario.assists.util.Utility.displayYesNo(this, "Confirm Deletion", "Are you sure you want to delete the user " + user.getName() + "?");
        if (rc != JOptionPane.YES_OPTION) {
            return;
        }

        try {
            Vector av = application.getAdministrationsForUser(user.getId());
            // uv collects every listed user except the one being deleted. With more than one of
            // them, the administrator picks the new owner; otherwise the first of them becomes
            // owner without being asked.
            if ((av != null) && (av.size() > 0)) {
                Vector uv = new Vector();
                for (int i = 0; i < usersTbl.getRowCount(); ++i) {
                    if (i != selRow) {
                        uv.add(tableModel.getObject(i));
                    }
                }

                User newOwner = null;
                if (uv.size() > 1) {
                    StringBuffer sb = new StringBuffer();
                    // Builds the singular or plural text; for example, three records give "owns 3
                    // test records ... ownership of these test records", and one record gives
                    // "owns one test record ... ownership of this test record".
                    boolean plural = (av.size() > 1);
                    sb.append("The user you have selected owns ");
                    sb.append((plural) ? av.size() + "" : "one");
                    sb.append(" test record");
                    sb.append((plural) ? "s." : ".");
                    sb.append("  Before deleting this user, you must transfer ownership of ");
                    sb.append((plural) ? "these" : "this");
                    sb.append(" test record");
                    sb.append((plural) ? "s" : "");
                    sb.append(" to another user.  Please choose one:");

                    User[] users = new User[uv.size()];
                    for (int u = 0; u < users.length; ++u) {
                        users[u] = (User)uv.get(u);
                    }

                    // Given an array of User objects, showInputDialog shows a list labelled with
                    // each User's toString; a null result means the dialog was cancelled.
                    Object retVal = JOptionPane.showInputDialog(this, com.qualario.assists.util.Utility.getStringWithNewLines(sb.toString()), "Transfer Ownership", JOptionPane.QUESTION_MESSAGE, null, users, users[0]);
                    if (retVal == null) {
                        return;
                    }
                    newOwner = (User)retVal;
                } else {
                    newOwner = (User)uv.get(0);
                }

                if (newOwner == null) {
                    return;
                }

                // Each administration gets the new owner's id and is saved on its own, before the
                // user row is deleted.
                for (int i = 0; i < av.size(); ++i) {
                    Admin a = (Admin)av.get(i);
                    a.setUserId(newOwner.getId());
                    a.save();
                }
            }

            // The candidate supervisors are the other listed users who are not in the deleted
            // user's subordinate list; su.contains compares using User.equals.
            Vector su = user.getSubordinates(application.database.getConnection());
            if (su.size() > 0) {
                Vector uv = new Vector();
                User tUser = null;
                for (int i = 0; i < usersTbl.getRowCount(); ++i) {
                    tUser = (User)tableModel.getObject(i);
                    if (tUser.getId() != user.getId()) {
                        if (!su.contains(tUser)) {
                            uv.add(tUser);
                        }
                    }
                }

                int newSupervisorId = -1;
                if (uv.size() > 0) {
                    StringBuffer sb = new StringBuffer();

                    // For example, two subordinates give "has 2 subordinate users. "; exactly one
                    // gives "one subordinate user. ".
                    boolean plural = (su.size() > 1);
                    sb.append("The user " + user.getName() + " that you are deleting has ");
                    sb.append((plural) ? su.size() + " subordinate users. " : "one subordinate user. ");
                    sb.append("Please select a new supervisor for these users:");

                    // Slot 0 is a plain string, so choosing it, or cancelling, gives -1 (no
                    // supervisor). If no candidate exists, every subordinate gets -1 without any
                    // prompt.
                    Object[] users = new Object[uv.size() + 1];
                    users[0] = "No supervisor required";
                    for (int uIdx = 0; uIdx < uv.size(); ++uIdx) {
                        users[uIdx + 1] = uv.get(uIdx);
                    }

                    Object retVal = JOptionPane.showInputDialog(this, com.qualario.assists.util.Utility.getStringWithNewLines(sb.toString()), "Choose new Supervisor", JOptionPane.QUESTION_MESSAGE, null, users, users[0]);
                    if ((retVal == null) || !(retVal instanceof User)) {
                        newSupervisorId = -1;
                    } else {
                        newSupervisorId = ((User)retVal).getId();
                    }
                }

                // Every subordinate receives the same new supervisor id and is saved before the
                // deletion.
                for (int i = 0; i < su.size(); ++i) {
                    tUser = (User)su.get(i);
                    tUser.setSupervisorId(newSupervisorId);
                    tUser.save(application.database.getConnection());
                }
            }

            // Clears the cached subordinate list, since the supervisor links may have just
            // changed.
            application.clearSubordinateUserList();

            user.delete(application.database.getConnection());
            // The hook runs after the database delete, and updateData then reloads both the rows
            // and notAuthorizedMap.
            deleteAddition(user);
            tableModel.updateData();
        } catch (SQLException sqle) {
            com.qualario.assists.error.Error.handleError(314, "AdminUsers.deleteUserBtnActionPerformed", sqle);
        }
    }//GEN-LAST:event_deleteUserBtnActionPerformed

    /**
     * Does nothing here; it is called after a user is deleted from the database and before the
     * table reloads, so a subclass can override it to remove its own data for that user.
     */
    protected void deleteAddition(User user) {

    }

    /**
     * Trims the name and normalises the password through User.fixPassword, writing the password
     * back so the field shows the value that will be stored. The supervisor id stays -1 unless a
     * User item is selected, because the first combo item is a prompt string. An empty name
     * returns silently, and an empty password asks for OK before going on.
     */
    private void saveUserBtnActionPerformed(ActionEvent evt) {//GEN-FIRST:event_saveUserBtnActionPerformed
        try {
            String uName = userNameTF.getText().trim();
            String uPass = User.fixPassword(passwordTF.getText());
            passwordTF.setText(uPass);
            Object uSupp = supervisorCB.getSelectedItem();
            int supervisorId = -1;
            if ((uSupp != null) && (uSupp instanceof User)) {
                supervisorId = ((User)uSupp).getId();
            }
            if (uName.length() == 0) {
                return;
            }
            if (uPass.length() == 0) {
                boolean rc = com.qualario.assists.util.Utility.displayOkCancel(
                    "Empty Password Warning",
                    "You are attempting to save a user with no password. Doing so will allow the user to log in to this application without typing a password. If this is acceptable, click OK.",
                    "OK",
                    "Cancel",
                    javax.swing.JOptionPane.INFORMATION_MESSAGE,
                    false
                );
                if (!rc) {
                    return;
                }
            }

            // One selected row means editing that User object in place, keeping its old values so
            // they can be restored if the uniqueness check fails. Otherwise a new User is built
            // for the default product, with ignoreCase set to true. Reserved names from
            // isAGSUserName are rejected only when adding a new user.
            User user = null;
            boolean ignoreCase = false;
            String oldName = null;
            String oldPass = null;
            boolean oldAdmin = false;
            int oldSupervisorId = -1;
            if (usersTbl.getSelectedRowCount() == 1) {
                user = (User)tableModel.getObject(usersTbl.getSelectedRow());
                oldName = user.getName();
                oldPass = user.getPassword();
                oldAdmin = user.isAdminLevel();
                oldSupervisorId = user.getSupervisorId();
                user.setName(uName);
                user.setPassword(uPass);
                user.setAdminLevel(userAdminRB.isSelected());
                user.setSupervisorId(supervisorId);
            } else {
                ignoreCase = true;
                user = new User(uName, uPass, application.getDefaultProductId(), 0, 0);
                user.setAdminLevel(userAdminRB.isSelected());
                user.setSupervisorId(supervisorId);
                if (user.isAGSUserName()) {
                    com.qualario.assists.util.Utility.displayError(this, "Reserved User Name", "User name '" + user.getName() + "' is reserved and cannot be added.  Please choose a different user name.");
                    return;
                }
            }

            // ignoreCase is true only for new users. For a rejected edit, the in-memory object
            // gets its old name, password, level and supervisor back, so the table does not show
            // values that were never saved.
            if (!user.isUnique(application.database.getConnection(), ignoreCase)) {
                if (!ignoreCase) {
                    user.setName(oldName);
                    user.setPassword(oldPass);
                    user.setAdminLevel(oldAdmin);
                    user.setSupervisorId(oldSupervisorId);
                }
                com.qualario.assists.util.Utility.displayError(this, "Duplicate User Information", "There is already a user in the database that has this name.  Please choose a different user name.");
                return;
            }

            // New users skip this call; an edited user passes its already-changed fields together
            // with the current restriction setting.
            if (!ignoreCase) {
                //if we're updating a user, update their access (student access privileges) first...
                Student.updateAccess(user, Application.instance.database.getConnection(), Application.instance.studentAccessIsRestricted(false), Application.instance.getAdminTableName());
            }

            user.save(application.database.getConnection());
            // When the edited user is the logged-in user, the application's user is replaced so
            // that it carries the new values.
            if (user.getId() == application.getUser().getId()) {
                application.setUser(user);
            }

            // Authorizations are stored only for users for which both isAGS and isAdminSuperUser
            // are false. An existing record is reused after clearing it, and a new user, who has
            // no map entry yet, gets a fresh one. Example: with two products and only the second
            // box at index 1, the saved record holds just productIds[1].
            if (!user.isAGS() && !user.isAdminSuperUser()) {
                NotAuthorized n = (NotAuthorized)notAuthorizedMap.get(new Integer(user.getId()));
                if (n == null) {
                    n = new NotAuthorized(user.getId());
                } else {
                    n.clearProductIds();
                }

                for (int i = 0; i < authorizationsCB.length; ++i) {
                    if (authorizationsCB[i].getSelectedIndex() == 1) {
                        n.addProductId(productIds[i]);
                    }
                }
                n.save(application.database.getConnection());
            }

            // updateData refills notAuthorizedMap, which picks up a record that was just created;
            // clearing the selection then lets the listener reset the supervisor box, and the
            // lines below clear the remaining fields.
            tableModel.updateData();
            usersTbl.clearSelection();
            userNameTF.setText("");
            passwordTF.setText("");

            application.clearSubordinateUserList();

            for (int i = 0; i < authorizationsCB.length; ++i) {
                authorizationsCB[i].setSelectedIndex(0);
            }
        } catch (SQLException sqle) {
            com.qualario.assists.error.Error.handleError(314, "AdminUsers.saveUserBtnActionPerformed", sqle);
        }

        // Reached only after a completed save or a handled SQLException; the early returns inside
        // the try skip it.
        updateControls();
    }//GEN-LAST:event_saveUserBtnActionPerformed

    private void textFieldKeyReleased(KeyEvent evt) {//GEN-FIRST:event_textFieldKeyReleased
        updateControls();
    }//GEN-LAST:event_textFieldKeyReleased

    /**
     * Clearing the selection makes the listener reset the fields as well; the name field is then
     * enabled and focused, and the supervisor list is rebuilt for a new user.
     */
    private void addBtnActionPerformed(ActionEvent evt) {//GEN-FIRST:event_addBtnActionPerformed
        usersTbl.clearSelection();
        userNameTF.setText("");
        passwordTF.setText("");
        userBasicRB.setSelected(true);
        userNameTF.setEnabled(true);
        userNameTF.requestFocus();

        initSupervisorCB(null);
    }//GEN-LAST:event_addBtnActionPerformed

    /**
     * For a new user, the list is a prompt followed by every listed user. For user id 1, it holds
     * only the message item. Otherwise it is a prompt followed by every listed user whose id is
     * absent from the user's comma-separated subordinate id list, with the current supervisor
     * preselected. DefaultComboBoxModel selects the first element added to an empty model, so the
     * prompt stays selected when no supervisor matches.
     */
    private void initSupervisorCB(final User user) {
        DefaultComboBoxModel model = (DefaultComboBoxModel)supervisorCB.getModel();
        model.removeAllElements();

        if (user == null) {
            model.addElement("Select a supervisor for new user");
            for (int i = 0; i < usersTbl.getRowCount(); ++i) {
                model.addElement(tableModel.getObject(i));
            }
        } else {
            if (user.getId() == 1) { //admin user
                model.addElement("Admin user has no supervisors");
            } else {
                model.addElement("Select a supervisor");

                Vector v = new Vector();
                for (int i = 0; i < usersTbl.getRowCount(); ++i) {
                    v.add(tableModel.getObject(i));
                }
                // The subordinate ids are split on commas and sorted, and each table user's id is
                // then looked up with binarySearch; for example, a list "4,9" leaves out the users
                // with ids 4 and 9.
                String[] sa = user.getSubordinateUserList(v).split(",");
                Arrays.sort(sa, new java.util.Comparator() {
                    public int compare(Object o1, Object o2) {
                        return com.qualario.assists.util.Utility.compareStrings((String)o1, (String)o2);
                    }
                });

                User tUser = null;
                for (int i = 0; i < usersTbl.getRowCount(); ++i) {
                    tUser = (User)tableModel.getObject(i);
                    String tUserId = String.valueOf(tUser.getId());
                    if (Arrays.binarySearch(sa, tUserId) < 0) {
                        model.addElement(tUser);
                        if (tUser.getId() == user.getSupervisorId()) {
                            model.setSelectedItem(tUser);
                        }
                    }
                }
            }
        }
    }

    /**
     * Only hides the dialog; edits that were not saved are dropped from the fields the next time a
     * selection is made.
     */
    private void cancelUserBtnActionPerformed(ActionEvent evt) {//GEN-FIRST:event_cancelUserBtnActionPerformed
        setVisible(false);
    }//GEN-LAST:event_cancelUserBtnActionPerformed

    private void userNameTFActionPerformed(ActionEvent evt) {//GEN-FIRST:event_userNameTFActionPerformed
    }//GEN-LAST:event_userNameTFActionPerformed

    /**
     * With a row selected, Clear is enabled. Delete, the name field and the type buttons are
     * enabled only for a user that is neither AGS nor admin super user and is not the logged-in
     * user, and the product boxes are disabled for AGS or admin super users. With no row selected,
     * the name and type controls are enabled. Save depends only on the untrimmed name length. If
     * the application is unavailable, everything is disabled except the product boxes.
     */
    protected void updateControls() {
        boolean deleteEnabled = false;
        boolean addEnabled = false;
        boolean saveEnabled = false;
        boolean changeTypesEnabled = false;
        boolean authorizationsEnabled = true;
        if (Application.isAvailable()) {
            int selRow = usersTbl.getSelectedRow();
            if (selRow > -1) {
                addEnabled = true;
                User user = (User)tableModel.getObject(selRow);
                if (!user.isAGS() && !user.isAdminSuperUser()) {
                    if (!user.equals(application.getUser())) {
                        changeTypesEnabled = true;
                        deleteEnabled = true;
                    }
                }
                if (user.isAGS() || user.isAdminSuperUser()) {
                    authorizationsEnabled = false;
                }
            } else {
                changeTypesEnabled = true;
            }
            if (userNameTF.getText().length() > 0) {
                saveEnabled = true;
            }
        }
        deleteUserBtn.setEnabled(deleteEnabled);
        addBtn.setEnabled(addEnabled);
        saveUserBtn.setEnabled(saveEnabled);
        userNameTF.setEnabled(changeTypesEnabled);
        userBasicRB.setEnabled(changeTypesEnabled);
        userAdminRB.setEnabled(changeTypesEnabled);
        for (int i = 0; i < authorizationsCB.length; ++i) {
            authorizationsCB[i].setEnabled(authorizationsEnabled);
        }
    }

    /**
     * Three fixed columns come first, followed by one column per product, so column c >= 3 refers
     * to productIds[c - 3]; with products {A, B}, for example, column 4 refers to B.
     */
    private class TableModel extends com.qualario.assists.gui.GenericTableModel {
        public TableModel(JTable t) {
            super(t);
            t.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        }

        public String[] getColumnNames() {
            List columns = new ArrayList();

            columns.add("User Name");
            columns.add("Password");
            columns.add("User Type");
            for (int i = 0; i < productNames.length; ++i) {
                columns.add(productNames[i]);
            }

            return (String[])columns.toArray(new String[columns.size()]);
        }

        /**
         * The fixed columns sort with User's own comparators, and every product column sorts by
         * that product's authorization status.
         */
        public java.util.Comparator getComparator(int columnIndex, boolean sortAsc) {
            java.util.Comparator comp = null;
            switch (columnIndex) {
                case 0:
                    comp = new User.UserNameComparator(sortAsc);
                    break;
                case 1:
                    comp = new User.PasswordComparator(sortAsc);
                    break;
                case 2:
                    comp = new User.UserTypeComparator(sortAsc);
                    break;
                default:
                    comp = new AuthorizationTypeComparator(sortAsc, productIds[columnIndex - 3]);
            }
            return comp;
        }

        /**
         * A row index past the end of the vector gives an empty string; a product cell reads
         * NOT_AUTHORIZED when the user's record lists that product.
         */
        public String getStringValueAt(Vector vector, int rowIndex, int columnIndex) {
            String s = "";
            if (rowIndex < vector.size()) {
                User user = (User)vector.get(rowIndex);
                switch (columnIndex) {
                    case 0:
                        s = user.getName();
                        break;
                    case 1:
                        s = user.getPassword();
                        break;
                    case 2:
                        s = (user.isAdminLevel()) ? "Admin" : "Basic";
                        break;
                    default:
                        NotAuthorized n = (NotAuthorized)notAuthorizedMap.get(new Integer(user.getId()));
                        s = n.containsProductId(productIds[columnIndex - 3]) ? NOT_AUTHORIZED : AUTHORIZED;
                }
            }
            return s;
        }

        /**
         * Returns an empty vector when the application is unavailable or when a query fails. It
         * makes one NotAuthorized query per user shown, so the map ends up with an entry for each
         * row.
         */
        public Vector loadRawData() {
            Vector v = new Vector();
            try {
                if (Application.isAvailable()) {
                    // get all the users for the default product
                    v = User.getUserVector(application.database.getConnection(), application.getDefaultProductId());
                    if (v.size() > 0) {
                        // Unless the current application user is an AGS user or an Admin Super User,
                        // hide AGS and Admin Super Users from the list.
                        User user = application.user;
                        if ((user == null) || (!user.isAGS() && !user.isAdminSuperUser())) {
                            Iterator iter = v.iterator();
                            while (iter.hasNext()) {
                                User currentUser = (User)iter.next();
                                if (currentUser.isAGS() || currentUser.isAdminSuperUser()) {
                                    iter.remove();
                                }
                            }
                        }
                    }

                    // Cleared before refilling, so records of deleted or hidden users do not
                    // linger.
                    notAuthorizedMap.clear();
                    Iterator iter = v.iterator();
                    while (iter.hasNext()) {
                        int id = ((User)iter.next()).getId();
                        NotAuthorized notAuthorized = NotAuthorized.getNotAuthorized(application.database.getConnection(), id);
                        notAuthorizedMap.put(
                            new Integer(id),
                            notAuthorized
                        );
                    }

                }
            } catch (SQLException sqle) {
                System.err.println("AdminUsers$TableModel.loadRawData: SQLException, message=" + sqle.getMessage() + ", error code=" + sqle.getErrorCode() + ", SQL state=" + sqle.getSQLState());
                v = new Vector();
            }
            return v;
        }
    }

    /**
     * An ascending sort puts users authorized for the product (product absent from their record)
     * before users who are not, and equal statuses compare as 0; descending negates the result.
     * Example: a1 false and a2 true gives -1 ascending and 1 descending.
     */
    private class AuthorizationTypeComparator implements java.util.Comparator {
        private boolean sortAsc;
        private Integer productId;
        public AuthorizationTypeComparator(boolean sortAsc, Integer productId) {
            this.sortAsc = sortAsc;
            this.productId = productId;
        }

        public int compare(Object o1, Object o2) {
            NotAuthorized n1 = (NotAuthorized)notAuthorizedMap.get(new Integer(((User)o1).getId()));
            NotAuthorized n2 = (NotAuthorized)notAuthorizedMap.get(new Integer(((User)o2).getId()));

            boolean a1 = n1.containsProductId(productId);
            boolean a2 = n2.containsProductId(productId);
            int ret;
            if (a1 == a2) {
                ret = 0;
            } else if (a1 == false) {
                ret = -1;
            }
            else {
                ret = 1;
            }

            return (sortAsc) ? ret : -ret;
        }
    }

    /**
     * Controls created in initComponents; the constructor and the handlers reach them directly.
     */
    private javax.swing.JButton addBtn;
    private javax.swing.JLabel adminUsersLbl;
    private javax.swing.JPanel buttonPnl;
    private javax.swing.JButton cancelUserBtn;
    private javax.swing.JButton deleteUserBtn;
    private javax.swing.JLabel passwordLbl;
    private javax.swing.JTextField passwordTF;
    private javax.swing.JCheckBox restrictCB;
    private javax.swing.JButton saveUserBtn;
    private javax.swing.JComboBox supervisorCB;
    private javax.swing.JLabel supervisorLbl;
    private javax.swing.JRadioButton userAdminRB;
    private javax.swing.JPanel userAuthorizationPanel;
    private javax.swing.JRadioButton userBasicRB;
    private javax.swing.JPanel userEditPnl;
    private javax.swing.JLabel userNameLbl;
    private javax.swing.JTextField userNameTF;
    private javax.swing.ButtonGroup userTypeBG;
    private javax.swing.JLabel userTypeLbl;
    private javax.swing.JLabel usersLbl;
    private javax.swing.JPanel usersPnl;
    private javax.swing.JScrollPane usersSP;
    private javax.swing.JTable usersTbl;
    /**
     * Assigned in the constructor after the controls exist; restrictAccess holds the last stored
     * restriction setting and is compared against the checkbox on every click.
     */
    private TableModel tableModel = null;
    private boolean restrictAccess = false;
}
