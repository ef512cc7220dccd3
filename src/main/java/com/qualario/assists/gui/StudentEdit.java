/*
 * A Swing panel for entering a new child's identifying details or editing an existing child's
 * details, with a table of that child's test records below. Each time the panel is shown, init
 * either fills the fields from the single selected student in Application.instance or clears them,
 * and then picks which card the lower area shows. Save validates the form and then calls
 * saveExistingStudent or saveNewStudent; both write through saveIfUnique and leave the saved
 * student as the only selected student. updateControls copies the table's selected rows into the
 * application's selected administrations, and the Open, Delete and Change Owner actions read that
 * shared selection. Deletion runs on a worker thread stored on the application, and a new one is
 * not started while that field is set.
 */
package com.qualario.assists.gui;

import com.qualario.assists.database.Database;
import com.qualario.assists.util.Utility;
import com.melvivik.assists.framework.database.Admin;
import com.melvivik.assists.framework.database.ParameterException;
import com.melvivik.assists.framework.database.Student;
import com.melvivik.assists.framework.database.StudentAdmin;
import com.melvivik.assists.framework.database.User;
import com.melvivik.assists.framework.gui.OwnersDialog;
import com.melvivik.assists.framework.gui.util.ButtonUtility;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.Date;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A ChildPanel that moves to sibling panels by name ("student_test" and "student_select") through
 * selectSibling. It keeps no student data of its own: the selection, database, user and worker
 * thread all come from Application.instance.
 */
public class StudentEdit extends ChildPanel
{
	/**
	 * Builds the widgets first, because the nomenclature pass below rewrites label text created in
	 * initComponents. When no Application instance exists, the labels and the "child"/"Child"
	 * strings keep their defaults.
	 */
	public StudentEdit()
	{
		initComponents();
		Application app = Application.instance;
		if (app != null)
		{
			noRecordsLbl.setText(app.fixStudentNomenclature(noRecordsLbl.getText()));
			childInfoLbl.setText(app.fixStudentNomenclature(childInfoLbl.getText()));
			// These two strings are spliced into every dialog message below, so each dialog uses
			// the application's own term for a student.
			childString = app.fixStudentNomenclature("student");
			childStringCap = app.fixStudentNomenclature("Student");
		}
	}
		
  /**
	 * This method is called from within the constructor to initialize the form.
	 */
  private void initComponents() {
    // Builds the whole widget tree. The panel is a vertical BoxLayout that stacks, in order: the
    // heading, the child-information block (required fields, optional fields, Save/Cancel row),
    // the records heading, and a CardLayout area.
    GridBagConstraints gridBagConstraints;

    childInfoLbl = new JLabel();
    childInfoPnl = new JPanel();
    requiredPnl = new JPanel();
    lastNameLbl = new JLabel();
    // Each text field is built with a formatter supplied by Student, so input is constrained as it
    // is typed; the save handler only checks whether the required fields are empty.
    lastNameTF = new NoBeepFormattedTextField(Student.getLastNameFormatter());
    firstNameLbl = new JLabel();
    firstNameTF = new NoBeepFormattedTextField(Student.getFirstNameFormatter());
    middleLbl = new JLabel();
    middleTF = new NoBeepFormattedTextField(Student.getMiddleInitialFormatter());
    birthdateLbl = new JLabel();
    // The month, day and year combo boxes inside this date panel are fetched again in init so the
    // tab order can step through them one by one.
    birthdateDP = new DatePanel(26);
    sexLbl = new JLabel();
    sexCB = new JComboBox();
    optionalPnl = new JPanel();
    idNumberLbl = new JLabel();
    idNumberTF = new NoBeepFormattedTextField(Student.getIdNumberFormatter());
    saveChildBtnPnl = new JPanel();
    cancelBtn = new JButton();
    saveBtn = new JButton();
    recordsLbl = new JLabel();
    lowerPnl = new JPanel();
    recordsPnl = new JPanel();
    recordsSP = new JScrollPane();
    recordsTbl = new JTable();
    buttonPnl = new JPanel();
    addTestBtn = new JButton();
    openTestBtn = new JButton();
    deleteTestBtn = new JButton();
    paddingLbl = new JLabel();
    ownerBtn = new JButton();
    noRecordsPnl = new JPanel();
    noRecordsLbl = new JLabel();

    // Every child sets alignmentX to 0, which keeps the stacked blocks left-aligned; mixed
    // alignments in a Y-axis BoxLayout would offset them.
    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

    setBackground(Application.getColor("color_pnl"));
    setName("student_edit");
    childInfoLbl.setFont(Application.getFont("font_h1"));
    childInfoLbl.setForeground(Application.getColor("color_h1"));
    childInfoLbl.setText("Child Information");
    childInfoLbl.setVerticalAlignment(SwingConstants.TOP);
    childInfoLbl.setMaximumSize(new Dimension(350, 50));
    childInfoLbl.setMinimumSize(new Dimension(350, 32));
    childInfoLbl.setPreferredSize(new Dimension(350, 32));
    add(childInfoLbl);

    childInfoPnl.setLayout(new BoxLayout(childInfoPnl, BoxLayout.Y_AXIS));

    childInfoPnl.setAlignmentX(0.0F);
    childInfoPnl.setOpaque(false);
    requiredPnl.setLayout(new GridBagLayout());

    requiredPnl.setBackground(Application.getColor("color_req"));
    requiredPnl.setBorder(BorderFactory.createTitledBorder(null, "Required Information", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", 1, 12), new Color(255, 255, 255)));
    requiredPnl.setAlignmentX(0.0F);
    // A very large maximum width with a 100-pixel maximum height lets the block stretch sideways
    // but not grow tall in the vertical BoxLayout.
    requiredPnl.setMaximumSize(new Dimension(32767, 100));
    lastNameLbl.setForeground(new Color(255, 255, 255));
    lastNameLbl.setText("Last Name");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.insets = new Insets(8, 12, 0, 0);
    requiredPnl.add(lastNameLbl, gridBagConstraints);

    lastNameTF.setColumns(15);
    lastNameTF.setMinimumSize(new Dimension(160, 22));
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.insets = new Insets(0, 12, 0, 0);
    requiredPnl.add(lastNameTF, gridBagConstraints);

    firstNameLbl.setForeground(new Color(255, 255, 255));
    firstNameLbl.setText("First Name");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.insets = new Insets(8, 0, 0, 0);
    requiredPnl.add(firstNameLbl, gridBagConstraints);

    firstNameTF.setColumns(15);
    firstNameTF.setMinimumSize(new Dimension(160, 22));
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    requiredPnl.add(firstNameTF, gridBagConstraints);

    middleLbl.setForeground(new Color(255, 255, 255));
    middleLbl.setText("MI");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.insets = new Insets(8, 0, 0, 0);
    requiredPnl.add(middleLbl, gridBagConstraints);

    middleTF.setColumns(2);
    middleTF.setMinimumSize(new Dimension(32, 22));
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.weightx = 0.1;
    requiredPnl.add(middleTF, gridBagConstraints);

    birthdateLbl.setForeground(new Color(255, 255, 255));
    birthdateLbl.setText("Birth Date (mm/dd/yyyy)");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 3;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.insets = new Insets(8, 10, 0, 0);
    requiredPnl.add(birthdateLbl, gridBagConstraints);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 3;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.insets = new Insets(0, 11, 0, 0);
    requiredPnl.add(birthdateDP, gridBagConstraints);

    sexLbl.setForeground(new Color(255, 255, 255));
    sexLbl.setText("Sex");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 5;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.weightx = 0.1;
    gridBagConstraints.insets = new Insets(8, 10, 0, 0);
    requiredPnl.add(sexLbl, gridBagConstraints);

    // Index 0 is a blank entry. The save handler treats any index below 1 as missing, and the save
    // methods map index 1 to "m" and every other index to "f".
    sexCB.setModel(new DefaultComboBoxModel(new String[] {" ", "Male", "Female" }));

    sexCB.setOpaque(false);
    sexCB.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        sexCBActionPerformed(evt);
      }
    });

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 5;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.weightx = 0.1;
    gridBagConstraints.insets = new Insets(0, 8, 0, 0);
    requiredPnl.add(sexCB, gridBagConstraints);

    childInfoPnl.add(requiredPnl);

    optionalPnl.setLayout(new GridBagLayout());

    optionalPnl.setBackground(Application.getColor("color_opt"));
    optionalPnl.setBorder(BorderFactory.createTitledBorder("Optional Information"));
    optionalPnl.setAlignmentX(0.0F);
    optionalPnl.setMaximumSize(new Dimension(32767, 100));
    idNumberLbl.setText("ID Number");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.weightx = 0.5;
    gridBagConstraints.insets = new Insets(8, 12, 0, 3);
    optionalPnl.add(idNumberLbl, gridBagConstraints);

    idNumberTF.setColumns(10);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.ipadx = 70;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.insets = new Insets(0, 12, 3, 3);
    optionalPnl.add(idNumberTF, gridBagConstraints);

    childInfoPnl.add(optionalPnl);

    saveChildBtnPnl.setLayout(new GridBagLayout());

    saveChildBtnPnl.setAlignmentX(0.0F);
    saveChildBtnPnl.setAlignmentY(0.0F);
    saveChildBtnPnl.setMaximumSize(new Dimension(Integer.MAX_VALUE, 29));
    saveChildBtnPnl.setOpaque(false);
    cancelBtn.setText("Cancel");
    cancelBtn.setOpaque(false);
    saveChildBtnPnl.add(Box.createHorizontalGlue());

    cancelBtn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        cancelBtnActionPerformed(evt);
      }
    });

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
    // The glue, Cancel and Save use default relative grid positions, so they sit left to right in
    // one row. Only Cancel's cell takes the spare width, and its NORTHEAST anchor pushes it right
    // against Save.
    gridBagConstraints.weightx = 0.1;
    gridBagConstraints.insets = new Insets(0, 0, 0, 8);
    saveChildBtnPnl.add(cancelBtn, gridBagConstraints);

    saveBtn.setText("Save");
    saveBtn.setOpaque(false);
    saveBtn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        saveBtnActionPerformed(evt);
      }
    });

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
    saveChildBtnPnl.add(saveBtn, gridBagConstraints);

    childInfoPnl.add(saveChildBtnPnl);

    add(childInfoPnl);

    recordsLbl.setFont(Application.getFont("font_h1"));
    recordsLbl.setForeground(Application.getColor("color_h1"));
    recordsLbl.setText("Test Records");
    recordsLbl.setVerticalAlignment(SwingConstants.BOTTOM);
    recordsLbl.setAlignmentY(0.0F);
    recordsLbl.setMaximumSize(new Dimension(400, 50));
    recordsLbl.setPreferredSize(new Dimension(400, 32));
    add(recordsLbl);

    // The two cards are registered as "records_pnl" and "no_records_pnl". setStudentRecordsVisible
    // switches between them by these exact names, so the two sets of names must stay in step.
    lowerPnl.setLayout(new CardLayout());

    lowerPnl.setAlignmentX(0.0F);
    recordsPnl.setLayout(new BoxLayout(recordsPnl, BoxLayout.X_AXIS));

    recordsPnl.setBackground(Application.getColor("color_pnl"));
    recordsPnl.setAlignmentX(0.0F);
    recordsPnl.setMinimumSize(new Dimension(173, 200));
    recordsPnl.setName("records_pnl");
    recordsSP.setAlignmentX(0.0F);
    recordsSP.setAlignmentY(0.0F);
    recordsSP.setPreferredSize(new Dimension(454, 300));
    // With automatic column creation off, the table does not rebuild its columns from the model;
    // populateStudentRecords hands this table to getStudentEditTableModel.
    recordsTbl.setAutoCreateColumnsFromModel(false);
    recordsTbl.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent evt) {
				// Acting only once the selection settles means a drag across rows causes one
				// updateControls call, not one per row. Each such call replaces the application's
				// selected administrations.
				if (!evt.getValueIsAdjusting())
				    updateControls();
      }
    });

    recordsTbl.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent evt) {
        // A double-click opens a record; see recordsTblMouseClicked.
        recordsTblMouseClicked(evt);
      }
    });

    recordsSP.setViewportView(recordsTbl);

    recordsPnl.add(recordsSP);

    buttonPnl.setLayout(new BoxLayout(buttonPnl, BoxLayout.Y_AXIS));

    buttonPnl.setAlignmentY(0.0F);
    buttonPnl.setOpaque(false);
    addTestBtn.setText("Add Test Record");
    addTestBtn.setMaximumSize(new Dimension(200, 29));
    addTestBtn.setMinimumSize(new Dimension(150, 29));
    addTestBtn.setOpaque(false);
    addTestBtn.setPreferredSize(new Dimension(150, 29));
    addTestBtn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        addTestBtnActionPerformed(evt);
      }
    });

    buttonPnl.add(addTestBtn);

    openTestBtn.setText("Open Test Record");
    openTestBtn.setMaximumSize(new Dimension(200, 29));
    openTestBtn.setMinimumSize(new Dimension(150, 29));
    openTestBtn.setOpaque(false);
    openTestBtn.setPreferredSize(new Dimension(150, 29));
    openTestBtn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        openTestBtnActionPerformed(evt);
      }
    });

    buttonPnl.add(openTestBtn);

    deleteTestBtn.setText("Delete Test Record");
    deleteTestBtn.setMaximumSize(new Dimension(200, 29));
    deleteTestBtn.setMinimumSize(new Dimension(150, 29));
    deleteTestBtn.setOpaque(false);
    deleteTestBtn.setPreferredSize(new Dimension(150, 29));
    deleteTestBtn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        deleteTestBtnActionPerformed(evt);
      }
    });

    buttonPnl.add(deleteTestBtn);

    // An invisible 1-pixel-wide spacer with a 200-pixel preferred height. Together with the glue
    // above it, it pushes the owner button to the bottom of the button column.
    paddingLbl.setEnabled(false);
    paddingLbl.setFocusable(false);
    paddingLbl.setMaximumSize(new Dimension(1, 1000));
    paddingLbl.setMinimumSize(new Dimension(1, 30));
    paddingLbl.setPreferredSize(new Dimension(1, 200));
    paddingLbl.setRequestFocusEnabled(false);
    paddingLbl.setVerifyInputWhenFocusTarget(false);
    buttonPnl.add(Box.createVerticalGlue());
    buttonPnl.add(paddingLbl);

    ownerBtn.setText("Change Test Owner");
    // The button starts disabled. init decides whether it is visible, and updateControls decides
    // whether it is enabled.
    ownerBtn.setEnabled(false);
    ownerBtn.setFocusPainted(false);
    ownerBtn.setFocusable(false);
    ownerBtn.setMaximumSize(new Dimension(200, 29));
    ownerBtn.setOpaque(false);
    ownerBtn.setRequestFocusEnabled(false);
    ownerBtn.setVerifyInputWhenFocusTarget(false);
    ownerBtn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        ownerBtnActionPerformed(evt);
      }
    });

    buttonPnl.add(ownerBtn);

    recordsPnl.add(buttonPnl);

    lowerPnl.add(recordsPnl, "records_pnl");

    noRecordsPnl.setLayout(new GridBagLayout());

    noRecordsPnl.setBackground(Application.getColor("color_opt"));
    noRecordsPnl.setName("no_records_pnl");
    // HTML text lets the label wrap inside the card. The constructor later passes this text
    // through fixStudentNomenclature.
    noRecordsLbl.setText("<html>\n<body>\n<p>You must save the child's information before accessing his or her test records.</p>\n</body>\n</html>");
    noRecordsPnl.add(noRecordsLbl, new GridBagConstraints());

    lowerPnl.add(noRecordsPnl, "no_records_pnl");

    add(lowerPnl);

  }

    /**
     * Gathers every selected administration into a vector and opens an OwnersDialog in admin-owner
     * mode with an empty student vector. Once setVisible returns, the records table is reloaded
     * and the application's controls are updated with true.
     */
    private void ownerBtnActionPerformed(ActionEvent evt) {
		Application app = Application.instance;

		int adminCount = app.getNumSelectedAdministrations();
		if (adminCount == 0)
		{
			// this shouldn't happen, but just in case...
			return;
		}

		Vector adminsVector = new java.util.Vector();
		// The selection was filled from the table rows by updateControls, so this vector holds the
		// administrations behind the currently highlighted rows.
		for(int i=0; i<app.getNumSelectedAdministrations(); i++)
		{
			Admin admin = app.getSelectedAdministration(i);
			adminsVector.add(admin);
		}
		Vector studentVector = new java.util.Vector();

		OwnersDialog ownersDialog = new OwnersDialog(app, true, OwnersDialog.ADMIN_OWNER_TYPE, studentVector, adminsVector);
		ownersDialog.setVisible(true);
		tableModel.updateData();
		app.updateControls(true);

    } // ownerBtnActionPerformed
    
    private void sexCBActionPerformed(ActionEvent evt) {
}
    
    /**
     * Asks for confirmation and then deletes the selected administrations in the background. With
     * two rows selected, for example, the message reads "Are you sure you want to delete the 2
     * selected ...s?", using the application's administration name.
     */
    private void deleteTestBtnActionPerformed(ActionEvent evt) {
		int adminCount = Application.instance.getNumSelectedAdministrations();
		if (adminCount == 0)
		{
			// this shouldn't happen, but just in case...
			return;
		}
	
		StringBuffer sb = new StringBuffer();
		if (adminCount == 1)
			sb.append("Are you sure you want to delete the selected " + Application.instance.getCorrectAdministrationName() + "?");
		else
			sb.append("Are you sure you want to delete the " + adminCount + " selected " + Application.instance.getCorrectAdministrationName() + "s?");
	
		int rc = Utility.displayYesNo(Application.instance,"Confirm deletion", sb.toString());
		// Any answer other than Yes, including closing the dialog, leaves the records untouched.
		if (rc != JOptionPane.YES_OPTION)
		{
			return;
		}

		// Checked after the prompt: if a worker thread is still set, the request is dropped
		// without a message, so two jobs never run at once through this field.
		if (Application.instance.workerThread != null)
		{
			return;
		}
		Application.instance.workerThread = new Thread(new Runnable()
		{
			public void run()
			{
				deleteAdmins();

				// Clearing the field releases the guard above so a later deletion can start; the
				// application's controls are then re-enabled.
				Application.instance.workerThread = null;
				Application.instance.updateControls(true);
			}
		});
		// Controls are disabled before the thread starts, so the user cannot change the selection
		// or start another action while deletion runs.
		Application.instance.updateControls(false);
		Application.instance.workerThread.start();
    }
        
    /**
     * This method does the actual deletion of the administrations.
     */
    protected void deleteAdmins()
    {
		// Deletes each selected administration in selection order, showing a progress message with
		// that administration's test date. After all succeed, it clears the selection and reloads
		// the table so the deleted rows disappear. If a delete throws, the loop stops there:
		// earlier deletions stay done, the selection is kept, and the progress display is hidden
		// before the SQL error is shown.
		try
		{
			for(int i=0; i<Application.instance.getNumSelectedAdministrations(); i++)
			{
				Admin admin = Application.instance.getSelectedAdministration(i);
				Application.instance.displayIndeterminateProgress("Deleting test administration, dated " + admin.getTestDateString());
				admin.delete();
			}
			Application.instance.clearSelectedAdministrations();
			tableModel.updateData();
			Application.instance.hideIndeterminateProgress();
		}
		catch(SQLException sqle)
		{
			Application.instance.hideIndeterminateProgress();
			Application.instance.displaySqlError("StudentEdit.deleteAdmins: ",sqle);
		}
    }// end deleteAdmins()

    /**
     Update the access list to reflect the new user, newUser.
     **/
    protected void changeOwner()
    {
		// Does nothing while newUser is null. Otherwise it passes newUser, the connection, the
		// access-restriction flag and the admin table name to Student.updateAccess. Progress is
		// hidden on both success and failure.
		if (newUser != null)
		{
			try
			{
                // Update the student's list of permitted users
                Student.updateAccess(newUser, Application.instance.database.getConnection(),
                        Application.instance.studentAccessIsRestricted(false), Application.instance.getAdminTableName());
                Application.instance.hideIndeterminateProgress();
			}
			catch (SQLException sqle)
			{
				Application.instance.hideIndeterminateProgress();
				Application.instance.displaySqlError("StudentEdit.changeOwner: ",sqle);
			}
		}
    }

    protected void openTestBtnActionPerformed(ActionEvent evt) {
		// Opening needs exactly one selected administration, the same count for which
		// updateControls enables this button. The test panel is entered with that one
		// administration still selected.
		if (Application.instance.getNumSelectedAdministrations() != 1)
		{
			// this should never happen, but just in case...
			return;
		}

		// The panel's custom focus policy is dropped before leaving, so its tab order does not
		// apply while a sibling is shown.
		setFocusTraversalPolicy(null);
		selectSibling("student_test");
    }
    
    protected void recordsTblMouseClicked(MouseEvent evt) {
		// Any click count above one counts as a double-click. The handler is given a null event,
		// which it never reads, and it still checks the selection count itself.
		if (evt.getClickCount() > 1)
		    openTestBtnActionPerformed(null);

    }
    
    private void addTestBtnActionPerformed(ActionEvent evt) {
		// Clearing the selection means the test panel is entered with no administration selected;
		// Open, by contrast, enters it with exactly one.
		Application.instance.clearSelectedAdministrations();
		setFocusTraversalPolicy(null);
		selectSibling("student_test");
    }
    
    /**
     * Validates in this order: last name, first name, birth date, sex. The first failure shows an
     * error, moves focus to that field and stops. A student is treated as existing when exactly
     * one is selected; otherwise a new one is created.
     */
    private void saveBtnActionPerformed(ActionEvent evt) {
		// Save information.
		// validate required data.
		if (lastNameTF.getText().length() == 0)
		{
		    Utility.displayError(this, "Missing Required Field", "Last Name is a required field.");
		    lastNameTF.requestFocus();
		    return;
		}
		if (firstNameTF.getText().length() == 0)
		{
		    Utility.displayError(this, "Missing Required Field", "First Name is a required field.");
		    firstNameTF.requestFocus();
		    return;
		}
		// The date panel returns null both for a blank date and for one it rejects, so one message
		// covers missing and out-of-range dates.
		if (birthdateDP.getDate() == null)
		{
		    Utility.displayError(this, "Birth Date Error", "Birth Date is missing or out of range.");
		    birthdateDP.requestFocus();
		    return;
		}
		if (sexCB.getSelectedIndex() < 1)
		{
		    Utility.displayError(this, "Missing Required Field", "Sex is a required field.");
		    sexCB.requestFocus();
		    return;
		}
	
		try
		{
		    Application.showWaitCursor();
		    boolean saveCompleted = false;
        
	    // For example, arriving from the student list with one student selected leads to
	    // saveExistingStudent, and arriving to add a child with none selected leads to
	    // saveNewStudent.
	    if (Application.instance.getNumSelectedStudents() == 1)
			{
	    	saveCompleted = saveExistingStudent(); 
			}
	    else
			{
		    saveCompleted = saveNewStudent(); 
			}
	    // Each save method leaves the saved student as the single selection when it returns true,
	    // which is the condition saveAddition checks before showing the records card.
	    if(saveCompleted)
	    {
				saveAddition();
	    }
			Application.hideWaitCursor();
			updateControls();
		}
		catch(SQLException sqle)
		{
	    // Each exit path hides the wait cursor shown above; the two catch blocks do it themselves
	    // because the normal-path call is skipped when an exception is thrown.
	    Application.hideWaitCursor();
	    System.err.println(sqle);
	    Utility.displayError(this, "SQLException", "An error has occured while saving the " + childString + " information.  The error message is '" + sqle.getMessage() + "', the error code is '" + sqle.getErrorCode() + "', and the SQL state is '" + sqle.getSQLState() + "'");
		}
		catch (ParameterException pex)
		{
		    Application.hideWaitCursor();
		    System.err.println(pex);
			Utility.displayError(this, "ParameterException", "An error occurred while trying to apply the information that you entered.  The error message is '" + pex.getMessage() + "'");
		}
    }
    
    private void cancelBtnActionPerformed(ActionEvent evt) {
		// No need to ask - it's cancel, we leave the data where it is -- undamaged.
		setDirty(false, "");
		cancelSelectSibling();
    }
    
    /**
     * Method for child classes to override to provide initialization of
     *  the panel every time it is switched-to.  In general, each child
     *  should call the initialization for its parent, then do any local
     *  initialization.
     */
    public void init()
    {
		// Clears every field first. Then it either loads the single selected student or clears the
		// fields again and shows the "save first" card.
		lastNameTF.setText("");
		firstNameTF.setText("");
		middleTF.setText("");
		birthdateDP.setDate(null);
		idNumberTF.setText("");
		sexCB.setSelectedIndex(0);
	
		// The table is kept out of keyboard focus, and it is also absent from the focus list built
		// in setTraversalPolicy.
		recordsTbl.setFocusable(false);
        
		lastNameTF.requestFocus();

		if (Application.instance != null && Application.instance.getNumSelectedStudents() == 1)
		{
	    Student student = Application.instance.getSelectedStudent(0);
	    lastNameTF.setText(student.getLastName());
	    firstNameTF.setText(student.getFirstName());
	    middleTF.setText(student.getMiddleInitial());
	    birthdateDP.setDate(student.getBirthday());
            String genderVal = student.getGender();
		    // A stored gender of "m" selects Male (index 1); any other value selects Female (index
		    // 2).
		    sexCB.setSelectedIndex("m".equals(genderVal)? 1 : 2);
	    idNumberTF.setText(student.getIdNumber());

	    // An existing student always shows the records card, which also loads or refreshes the
	    // table.
	    setStudentRecordsVisible(true);
		}
		else
		{
			lastNameTF.setText("");
			firstNameTF.setText("");
			middleTF.setText("");
	    // The date panel is re-enabled for a new child. updateControls then sets the enabled state
	    // of the date and sex controls from whether administrations exist.
	    birthdateDP.setEnabled(true);
	    birthdateDP.setDate(null);
			idNumberTF.setText("");
			sexCB.setSelectedIndex(0);
			
			setStudentRecordsVisible(false);
		}


		updateControls();
		// Only admin-level users see the owner button. updateControls checks this visibility
		// before calling canEdit for non-admin users.
		ownerBtn.setVisible(Application.instance.getUser().isAdminLevel());

		// Set up traversal and tab order
		monthCB = birthdateDP.getMonthCB();
		dayCB = birthdateDP.getDayCB();
		yearCB = birthdateDP.getYearCB();
		setTraversalPolicy();
		
		// Set button sizes the same
		ButtonUtility.setButtonSizesTheSame(saveChildBtnPnl);

    }

    /**
     * Tab moves through last name, first name, MI, month, day, year, sex, ID, Save, Cancel, Add,
     * Open, Delete and Owner. Making the panel a focus cycle root keeps Tab inside this list
     * instead of leaving the panel. reset and the navigation handlers set the policy back to null.
     */
    protected void setTraversalPolicy()
    {
        // Set up traversal and tab order
        Component[] focusList = {lastNameTF,firstNameTF,middleTF,
        monthCB,dayCB,yearCB,
        sexCB,idNumberTF,saveBtn,cancelBtn,
        addTestBtn,openTestBtn,deleteTestBtn,ownerBtn};
        setFocusTraversalPolicy(new GenericTraversalPolicy(focusList));
        setFocusCycleRoot(true);
		lastNameTF.requestFocus();
    }

    protected void reset()
    {
        // Reset to original tab order and traversal
        setFocusTraversalPolicy(null);
    }

    /**
     * Initialize the student records.
     */
    protected void populateStudentRecords()
    {
        // The first call gets a model bound to this table from the application and keeps it; later
        // calls only reload its data. updateControls reads this model only for selected rows, and
        // rows exist only after this method has run.
        if (tableModel == null)
        {
            // get the generic table model
            tableModel = Application.instance.getStudentEditTableModel(recordsTbl);
        }
        else
        {
        	tableModel.updateData();
        }
    }

    /**
     * Show or hide the student records based on whether we are adding
     * a new student or modifying an existing student.
     *
     @param isVisible  If true, show the student records, if false, hide.
     **/
    public void setStudentRecordsVisible(boolean isVisible)
    {
		// Showing the records loads the table before switching cards, so the card never appears
		// with data from a previously shown student.
		if (isVisible)
		{
	    populateStudentRecords();
	    ((CardLayout)(lowerPnl.getLayout())).show(lowerPnl, "records_pnl");
		}
		else
		{
	    ((CardLayout)(lowerPnl.getLayout())).show(lowerPnl, "no_records_pnl");
		}
    }

    /**
     * Writes the form into the single selected student. It returns true when the data is saved or
     * the student's administrations are moved to a duplicate, and false otherwise; every false
     * path except the declined or failed move in the duplicate branch shows a message.
     */
    public boolean saveExistingStudent() throws SQLException, ParameterException
    {
    	Application app = Application.instance;

		if (app == null || app.getNumSelectedStudents() != 1)
	    return false;		// should never happen

		Database db = app.database;
		Student student = app.getSelectedStudent(0);
		
		// Index 0 is ruled out by the save handler, so here index 1 means "m" and index 2 means
		// "f".
		String newGender = sexCB.getSelectedIndex() == 1 ? "m" : "f";
		Date newBirthday = birthdateDP.getDate();
		
		// Once a student has administrations, the sex and birth date are frozen. updateControls
		// disables those controls on the same check, and this re-check rejects a change made
		// before that took effect.
		boolean hasAdmins = StudentAdmin.studentHasAdmins(db.getConnection(), student.getId());
		
		if (hasAdmins)
		{
			// we're editing an existing student who already has a test administration;
			// don't allow gender or birthday to be changed
			if (!newGender.equals(student.getGender()))
			{
		    	Utility.displayError(this, "Illegal data change", "There are existing test administrations for this " + childString + ", either for this application or for another installed ASSISTS application.  Changing the Sex can cause problems with these existing administrations.");
		    	return false;			
			}
			
			// Dates compare by exact instant. newBirthday comes from the same date panel the save
			// handler already checked for null.
			if (!newBirthday.equals(student.getBirthday()))
			{
				Utility.displayError(this, "Illegal data change", "There are existing test administrations for this " + childString + ", either for this application or for another installed ASSISTS application.  Changing the Birth Date can cause problems with these existing administrations.");
		    	return false;			
			}
		}
		
		student.setLastName(lastNameTF.getText());
		student.setFirstName(firstNameTF.getText());
		student.setMiddleInitial(middleTF.getText());
		student.setIdNumber(idNumberTF.getText());
		student.setGender(newGender);
		student.setBirthday(newBirthday);
		
		// save changes to db
		if (!student.saveIfUnique(db.getConnection(), app.getDefaultProductId()))
		{
			// new info duplicates existing info
			if (!hasAdmins)
			{
				// This three-argument check, which passes the application's admin table name, runs
				// only when the earlier check found nothing.
				hasAdmins = StudentAdmin.studentHasAdmins(db.getConnection(), student.getId(), Application.instance.getAdminTableName());
			
			}
			if (hasAdmins)
			{
				if (Utility.displayYesNoBoolean(this, "Duplicate " + childStringCap, "Another " + childString + " with the same identifying information is already in the database.\n\nDo you want to move this " + childString + "'s test administrations to the existing " + childString + "?\n\n"))
				{
					// move test admins
					Student dup = student.findDuplicateStudent(db.getConnection());

					// The move is tried only when a duplicate is found. If the duplicate is null
					// or moveAdmins returns false, control falls through to return false without
					// another message.
					if (dup != null && Admin.moveAdmins(student, dup.getId(), db.getConnection(),Application.instance.getAdminTableName(), Application.instance.getDefaultProductId()))
					{
						// The duplicate replaces this student as the single selection, and init
						// reloads the form and records from it.
						app.clearSelectedStudents();
						app.addSelectedStudent(dup);
						init();	// re-init
						return true;
					}
				}
				
				// user didn't say it was ok to move students, or there was an error
			}
			else
			{
				// no admins -- just tell them this is a dupe
		    	Utility.displayError(this, "Duplicate " + childStringCap + " Data", "Another " + childString + " with the same identifying information (Last Name, First Name, Middle Initial, Sex, ID Number and Birth Date) is already in the database.");
			}
		}
		else
		{
			// Re-selecting the saved student keeps the single-selection rule that saveAddition and
			// init depend on.
			app.clearSelectedStudents();
			app.addSelectedStudent(student);
		    Utility.displayInfo(this, "Save " + childStringCap + " Confirmation", "The information for this " + childString + " has been updated.");
			return true;
		}
		
		return false;

    }
    	


    /**
     * Save a new Student to the database (after checking dupes).
     */
    public boolean saveNewStudent() throws SQLException, ParameterException
    {
		// Builds a new Student from the form and saves it only if it is unique. Restricted users
		// get a duplicate message that tells them to ask an administrative-level user for access.
		// On success, a restricted user is granted access to the new student, the new student
		// becomes the only selection, the records card is shown, and the user's student list is
		// reset.
		String newGender = sexCB.getSelectedIndex() == 1 ? "m" : "f";
    	Student student = new Student(lastNameTF.getText(),
						    	firstNameTF.getText(),
						    	middleTF.getText(),
						    	idNumberTF.getText(),
						    	newGender,
						    	birthdateDP.getDate());

		boolean restrictedUser = false;
		if (Application.instance.getUser().hasRestrictedAccess()) {
			restrictedUser = true;
		}
						    	
		if (!student.saveIfUnique(Application.instance.database.getConnection(), Application.instance.getDefaultProductId())) {
		    if (restrictedUser)
		    	Utility.displayError(this, "Duplicate " + childStringCap + " Data", "Another " + childString + " with the same identifying information (Last Name, First Name, Middle Initial, Sex, ID Number and Birth Date) is already in the database.  Please contact an administrative-level user to be granted access to this " + childString + ".");
		    else
                Utility.displayError(this, "Duplicate " + childStringCap + " Data", "Another " + childString + " with the same identifying information (Last Name, First Name, Middle Initial, Sex, ID Number and Birth Date) is already in the database.");
		    return false;
		}
				
        // If a restricted user is creating the new student, grant access to the student
        if (restrictedUser) {
			// Access is granted by the new student's id as a string, after the save has succeeded.
			Application.instance.getUser().setStudentAccess(String.valueOf(student.getId()), true, Application.instance.database.getConnection());
        }
        				
		Application.instance.clearSelectedStudents();
		Application.instance.addSelectedStudent(student);

		Utility.displayInfo(this, "New " + childStringCap + " Confirmation", "The information for the new " + childString + " has been saved.");
		
	// The records card is shown here at once; saveBtnActionPerformed then calls saveAddition,
	// which shows it again.
	setStudentRecordsVisible(true);
		
        Application.instance.getUser().resetStudentList();
		return true;
    }


	/**
		 * Update the controls.  In general, each child should call the parent
		 * then adjust any local controls.
		 */
	public void updateControls()
	{
		// Every flag starts false, so when the application is not available all six buttons end up
		// disabled. Otherwise the application's selected administrations are rebuilt from the
		// table rows on every call. For example, no rows enables Save, Cancel and Add; one row
		// also enables Open and Delete; two or more enable Delete but not Open.
		boolean cancelEnabled = false;
		boolean saveEnabled = false;
		boolean addEnabled = false;
		boolean openEnabled = false;
		boolean deleteEnabled = false;
		boolean ownerEnabled = false;

		// Controls stay disabled unless the application is available.
		if ( Application.isAvailable() )
		{
			// Admin-level users can always change owners of selected rows. Other users can do so
			// once canEdit, checked against the subordinate user list, returns true for any
			// selected administration; that check runs only while the flag is still false and the
			// button is visible. An SQL error is printed and that row is skipped.
			ownerEnabled = Application.instance.getUser().isAdminLevel();
			Application.instance.clearSelectedAdministrations();
			int[] adminIndexes = recordsTbl.getSelectedRows();
			for(int i=0; i<adminIndexes.length; i++)
			{
				// A row whose object is null adds nothing to the selection, but the switch below
				// still counts it through adminIndexes.length.
				AdminInfo aInfo = (AdminInfo)tableModel.getObject(adminIndexes[i]);
				if (aInfo != null)
				{
					Admin admin = aInfo.getAdmin();
					Application.instance.addSelectedAdministration(admin);
					if (!ownerEnabled && ownerBtn.isVisible())
					{
						try
						{
							ownerEnabled = admin.canEdit(Application.instance.getSubordinateUserList());
						}
						catch(java.sql.SQLException sqle)
						{
							// log an error
							System.err.println("StudentEdit.updateControls: " + sqle.toString());
						}
					}
				}
			}	
			switch (adminIndexes.length)
			{
				case 0: // nothing selected
					// edit all fields
						cancelEnabled = true;
						saveEnabled = true;
						addEnabled = true;
						// With nothing selected, the owner button is turned off even for
						// admin-level users.
						ownerEnabled = false;
					break;
				case 1: // One row selected
					// edit all fields
						cancelEnabled = true;
						saveEnabled = true;
					// enable add, open, delete
						addEnabled = true;
						openEnabled = true;
						deleteEnabled = true;
					break;
				default:	// more than one selected.
						cancelEnabled = true;
						saveEnabled = true;
					// enable add, delete
						addEnabled = true;
						deleteEnabled = true;
					break;
			}
			
			// find out if there are any administrations for this student already
			// if there are, don't allow sex or birthdate to be changed.
			
			try
			{
				// Locks the date and sex controls whenever the selected student has
				// administrations. This matches the refusal in saveExistingStudent; when no
				// student is returned, both controls stay editable.
				Student student = Application.instance.getSelectedStudent(0);
				
				if (student != null && StudentAdmin.studentHasAdmins(Application.instance.database.getConnection(), student.getId() ))
				{
					birthdateDP.setEnabled(false);
					sexCB.setEnabled(false);				
				}
				else
				{
					birthdateDP.setEnabled(true);
					sexCB.setEnabled(true);				
				}
			}
			catch (SQLException sqle)
			{
				Application.instance.displaySqlError("StudentEdit.init: ", sqle);
			}
		}
		cancelBtn.setEnabled(cancelEnabled);

		saveBtn.setEnabled(saveEnabled);

		addTestBtn.setEnabled(addEnabled);
		openTestBtn.setEnabled(openEnabled);
		deleteTestBtn.setEnabled(deleteEnabled);

		ownerBtn.setEnabled(ownerEnabled);

	}
	
	
	protected void saveAddition()
	{
		// Records are shown only when exactly one student is selected, which each successful save
		// path guarantees.
		if (Application.instance != null && Application.instance.getNumSelectedStudents() == 1)
		{
			setStudentRecordsVisible(true);
		}
	}

	protected void cancelSelectSibling()
	{
		// The custom tab order is dropped before returning to the student selection panel.
		setFocusTraversalPolicy(null);
		selectSibling("student_select");
	}
	
  protected JButton addTestBtn;
  protected DatePanel birthdateDP;
  protected JLabel birthdateLbl;
  protected JPanel buttonPnl;
  protected JButton cancelBtn;
  protected JLabel childInfoLbl;
  protected JPanel childInfoPnl;
  protected JButton deleteTestBtn;
  protected JLabel firstNameLbl;
  protected JTextField firstNameTF;
  protected JLabel idNumberLbl;
  protected JTextField idNumberTF;
  protected JLabel lastNameLbl;
  protected JTextField lastNameTF;
  private JPanel lowerPnl;
  protected JLabel middleLbl;
  protected JTextField middleTF;
  protected JLabel noRecordsLbl;
  private JPanel noRecordsPnl;
  protected JButton openTestBtn;
  protected JPanel optionalPnl;
  protected JButton ownerBtn;
  private JLabel paddingLbl;
  private JLabel recordsLbl;
  private JPanel recordsPnl;
  private JScrollPane recordsSP;
  protected JTable recordsTbl;
  protected JPanel requiredPnl;
  protected JButton saveBtn;
  private JPanel saveChildBtnPnl;
  protected JComboBox sexCB;
  protected JLabel sexLbl;
  /**
   * Set from the date panel in init and used only to build the focus list.
   */
  protected JComboBox monthCB;
  protected JComboBox dayCB;
  protected JComboBox yearCB;

  /**
   * Null until the records card is first shown; populateStudentRecords creates it once and reloads
   * it after that.
   */
  protected GenericTableModel tableModel = null;
  /** String to display to user for "child" */
  private String childString = "child";
  /** String to display to user for "Child" */
  private String childStringCap = "Child";
	/** No notion of user here, so we need to save a creating or changing user */
	private User newUser = null;
	
}
