/*
 * Runs a modal form for entering a new student or editing the single selected one: last name,
 * first name, middle initial, birth date, sex and ID number. The constructor builds the controls
 * in initComponents. It then either fills them from Application.instance's one selected student,
 * or clears the selection and blanks the fields. Save checks the required fields and disables the
 * form. It then calls saveExistingStudent or saveNewStudent, which look for matching records and
 * may ask before writing. After a completed save, reloadStudentTable is set and either a
 * radio-button choice dialog or a plain info message is shown before this dialog is disposed. The
 * static persistentSaveChoice carries the last outcome across dialog instances, and
 * getSaveConfirmationChoice and shouldReload expose the result.
 */
package com.melvivik.assists.framework.gui;

import com.qualario.assists.database.Database;
import com.qualario.assists.gui.Application;
import com.qualario.assists.gui.NoBeepFormattedTextField;
import com.qualario.assists.util.UtilityANZ;
import com.melvivik.assists.framework.database.Admin;
import com.melvivik.assists.framework.database.ParameterException;
import com.melvivik.assists.framework.database.Student;
import com.melvivik.assists.framework.database.StudentAdmin;
import com.melvivik.assists.framework.gui.util.ButtonUtility;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * Implements KeyListener only so that Enter pressed in any text field of the entry panel clicks
 * the default button; see keyPressed.
 */
public class StudentAddEditDialog extends javax.swing.JDialog implements KeyListener
{
	/**
	 * These defaults are replaced in the constructor by
	 * Application.instance.fixStudentNomenclature output and are then used in every message built
	 * for the user.
	 */
	private String childString = "child";
	private String childStringCap = "Child";
	/**
	 * Becomes true only after a save completes and false on cancel or window close; read through
	 * shouldReload.
	 */
	private boolean reloadStudentTable = false;
	/**
	 * Chooses what a completed save shows: true opens the radio-button choice dialog, false shows
	 * a plain info message and closes at once.
	 */
	private boolean showChoiceConfirmationDialog = false;
	/**
	 * Static, so every instance shares it: the last confirmed choice preselects the radio button
	 * the next time any instance opens. It holds one of the five codes below, and
	 * getPersistantSaveChoice maps anything other than the first three to ADD_TEST_RECORD.
	 */
	private static int persistentSaveChoice = StudentAddEditDialog.ADD_TEST_RECORD;

	/**
	 * ADD_TEST_RECORD, ADD_ANOTHER_STUDENT and RETURN_TO_STUDENT_LIST are the radio options of the
	 * confirmation dialog. CANCEL_CLICKED and SAVE_CLICKED record outcomes that had no radio
	 * choice. Only distinctness of the values matters to this class.
	 */
	public static final int ADD_TEST_RECORD = 410;
	public static final int ADD_ANOTHER_STUDENT = 411;
	public static final int RETURN_TO_STUDENT_LIST = 412;
	public static final int CANCEL_CLICKED = 413;
	public static final int SAVE_CLICKED = 414;

	/**
	 * Order matters: initComponents must run first because every control field is null until it
	 * does, and populateFields, clearFields and the date-chooser limits below all touch those
	 * controls.
	 */
	public StudentAddEditDialog(java.awt.Frame parent, boolean modal, boolean showChoiceConfirmationDialog)
			throws java.awt.HeadlessException
	{
		super(parent, modal);

		setShowChoiceConfirmationDialog(showChoiceConfirmationDialog);
		this.childString = Application.instance.fixStudentNomenclature("student");
		this.childStringCap = Application.instance.fixStudentNomenclature("Student");
		initComponents();

		// set to min/max allowable birthdate
		{
			// The earliest selectable date is 1 January 1900. The year spinner is capped at the
			// current year, which works together with the max selectable date of today set in
			// initComponents.
			Calendar c = Calendar.getInstance();
			c.set(Calendar.YEAR, 1900);
			c.set(Calendar.MONTH, Calendar.JANUARY);
			c.set(Calendar.DATE, 1);
			birthDateChooser.setMinSelectableDate(c.getTime());
			c.setTime(new java.util.Date());
			birthDateChooser.getJCalendar().getYearChooser().setMaximum(c.get(Calendar.YEAR));
		}

		// either insert an existing student, or provide new student
		if (Application.instance.getNumSelectedStudents() == 1)
		{
			// Exactly one selected student means edit mode. Zero or several selected means new
			// mode, and the selection is cleared so that saveBtnActionPerformed, which tests for a
			// count of one, takes the new-student path.
			populateFields(Application.instance.getSelectedStudent(0));

			this.setTitle(
					"Edit " + Application.instance.getSelectedStudent(0).getNameFML());
		}
		else
		{
			Application.instance.clearSelectedStudents();

			this.setTitle(Application.instance.fixStudentNomenclature("New Student"));

			this.clearFields();
		}

		// add key listeners to our text fields to catch return key
		Component[] entryPanelComps = this.infoEntryPnl.getComponents();
		// Only direct children of infoEntryPnl are scanned. The four NoBeepFormattedTextField
		// inputs are JTextField subtypes and get the listener, but the date chooser and the combo
		// box do not.
		for (int i = 0; i < entryPanelComps.length; i++)
		{
			Component component = entryPanelComps[i];
			if (component instanceof JTextField)
			{
				component.addKeyListener(this);
			}
		}

		// set the background color and opacity
		this.getContentPane().setBackground(Application.getColor("color_pnl"));
		UtilityANZ.setOpacity(this);

		// make sure we are large enough, and set location
		Dimension size = this.getSize();
		// Enforces a minimum size of 350 by 215 on the packed size. For example, a packed 320 by
		// 240 becomes 350 by 240, and each dimension is raised independently.
		int cw = size.width;
		int ch = size.height;
		if (cw < 350)
		{
			cw = 350;
		}
		if (ch < 215)
		{
			ch = 215;
		}
		this.setSize(new Dimension(cw, ch));

		// Centering is done after the final size is set, so the dialog is centered with the size
		// it will actually have.
		this.setLocationRelativeTo(parent);

		// set default button
		this.getRootPane().setDefaultButton(this.saveBtn);

		// size buttons the same
		ButtonUtility.setButtonSizesTheSame(buttonPnl);
	}

	private void setShowChoiceConfirmationDialog(boolean value)
	{
		this.showChoiceConfirmationDialog = value;
	}

	/**
	 * Lays out a grid: required-icons in column 0, labels in column 1 and inputs in column 2, with
	 * wide inputs spanning columns 2 and 3, and the date format hint in column 3 of row 3. The
	 * content pane stacks the entry panel in row 1, the buttons in row 2 and the "Required" legend
	 * in row 3. The placeholder texts set here are always overwritten by populateFields or
	 * clearFields in the constructor.
	 */
	private void initComponents()
	{
		this.infoEntryPnl = new javax.swing.JPanel();
		this.lastNameLbl = new javax.swing.JLabel();
		this.firstNameLbl = new javax.swing.JLabel();
		this.middleInitialLbl = new javax.swing.JLabel();
		this.dateOfBirthLbl = new javax.swing.JLabel();
		this.sexLbl = new javax.swing.JLabel();
		this.idLbl = new javax.swing.JLabel();
		this.lastNameTF = new NoBeepFormattedTextField(Student.getLastNameFormatter());
		this.requiredIconLNLbl = new javax.swing.JLabel();
		this.firstNameTF = new NoBeepFormattedTextField(Student.getFirstNameFormatter());
		this.requiredIconFNLbl = new javax.swing.JLabel();
		this.middleInitialTF = new NoBeepFormattedTextField(Student.getMiddleInitialFormatter());
		this.birthDateChooser = new com.toedter.calendar.JDateChooser(
				null, null, null, new com.toedter.calendar.JSpinnerDateEditor());
		this.requiredIconBDLbl = new javax.swing.JLabel();
		this.sexCB = new javax.swing.JComboBox();
		this.requiredIconSexLbl = new javax.swing.JLabel();
		this.idTF = new NoBeepFormattedTextField(Student.getIdNumberFormatter());
		this.jLabel1 = new javax.swing.JLabel();
		this.buttonPnl = new javax.swing.JPanel();
		this.saveBtn = new javax.swing.JButton();
		this.cancelBtn = new javax.swing.JButton();
		this.requiredLbl = new javax.swing.JLabel();

		// Closing from the title bar does nothing by itself; the listener below sends it through
		// cancelBtnActionPerformed, so closing records CANCEL_CLICKED exactly like the Cancel
		// button.
		this.setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
		this.setBackground(Application.getColor("color_pnl"));
		this.setResizable(false);
		this.addWindowListener(new java.awt.event.WindowAdapter()
		{
			@Override
			public void windowClosing(java.awt.event.WindowEvent evt)
			{
				formWindowClosing(evt);
			}
		});

		this.getContentPane().setLayout(new java.awt.GridBagLayout());

		this.infoEntryPnl.setOpaque(false);
		this.infoEntryPnl.setLayout(new java.awt.GridBagLayout());

		this.lastNameLbl.setText("Last Name:");
		java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		this.infoEntryPnl.add(this.lastNameLbl, gridBagConstraints);

		this.firstNameLbl.setText("First Name:");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		this.infoEntryPnl.add(this.firstNameLbl, gridBagConstraints);

		this.middleInitialLbl.setText("MI:");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		this.infoEntryPnl.add(this.middleInitialLbl, gridBagConstraints);

		this.dateOfBirthLbl.setText("Date of Birth:");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		// The 40-pixel right inset on the widest label sets the gap between the label column and
		// the input column.
		gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 40);
		this.infoEntryPnl.add(this.dateOfBirthLbl, gridBagConstraints);

		this.sexLbl.setText("Sex:");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		this.infoEntryPnl.add(this.sexLbl, gridBagConstraints);

		this.idLbl.setText("ID:");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		this.infoEntryPnl.add(this.idLbl, gridBagConstraints);

		this.lastNameTF.setColumns(20);
		this.lastNameTF.setText("Last Name");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		this.infoEntryPnl.add(this.lastNameTF, gridBagConstraints);

		this.requiredIconLNLbl.setIcon(
				new javax.swing.ImageIcon(getClass().getResource("/com/melvivik/assists/framework/gui/graphics/required-symbol.gif")));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 2);
		this.infoEntryPnl.add(this.requiredIconLNLbl, gridBagConstraints);

		this.firstNameTF.setColumns(20);
		this.firstNameTF.setText("First Name");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		// weightx 1.0 on this row gives the entry panel's spare width to column 2.
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new java.awt.Insets(1, 0, 0, 0);
		this.infoEntryPnl.add(this.firstNameTF, gridBagConstraints);

		this.requiredIconFNLbl.setIcon(
				new javax.swing.ImageIcon(getClass().getResource("/com/melvivik/assists/framework/gui/graphics/required-symbol.gif")));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 2);
		this.infoEntryPnl.add(this.requiredIconFNLbl, gridBagConstraints);

		this.middleInitialTF.setColumns(2);
		this.middleInitialTF.setText("MI");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.insets = new java.awt.Insets(1, 0, 0, 0);
		this.infoEntryPnl.add(this.middleInitialTF, gridBagConstraints);

		// The chooser's display pattern comes from UtilityANZ.DF_FOUR_DIGIT_YEAR, while the hint
		// label added in column 3 is fixed text.
		this.birthDateChooser.setDateFormatString(UtilityANZ.DF_FOUR_DIGIT_YEAR.toPattern());
		this.birthDateChooser.setMinimumSize(new java.awt.Dimension(150, 22));
		this.birthDateChooser.setOpaque(false);
		this.birthDateChooser.setPreferredSize(new java.awt.Dimension(150, 22));
		this.birthDateChooser.getJCalendar().setWeekOfYearVisible(false);
		// Uses the moment the dialog is constructed, so today is the latest selectable birth date.
		this.birthDateChooser.setMaxSelectableDate(new Date());
		// Every change of the date property, including setDate calls from populateFields and
		// clearFields, calls updateControls(true) and re-enables all inputs and both buttons.
		this.birthDateChooser.addPropertyChangeListener("date", new java.beans.PropertyChangeListener()
		{
			@Override
			public void propertyChange(java.beans.PropertyChangeEvent evt)
			{
				updateControls(true);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.insets = new java.awt.Insets(1, 0, 0, 0);
		this.infoEntryPnl.add(this.birthDateChooser, gridBagConstraints);

		this.requiredIconBDLbl.setIcon(
				new javax.swing.ImageIcon(getClass().getResource("/com/melvivik/assists/framework/gui/graphics/required-symbol.gif")));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 2);
		this.infoEntryPnl.add(this.requiredIconBDLbl, gridBagConstraints);

		// Index 0 is Male and index 1 is Female. The save methods map index 0 to "m" and any other
		// index to "f", and populateFields maps "m" to 0 and any other gender string to 1.
		this.sexCB.setModel(new javax.swing.DefaultComboBoxModel(new String[]
		{
			"Male", "Female"
		}));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.insets = new java.awt.Insets(1, 0, 0, 0);
		this.infoEntryPnl.add(this.sexCB, gridBagConstraints);

		this.requiredIconSexLbl.setIcon(
				new javax.swing.ImageIcon(getClass().getResource("/com/melvivik/assists/framework/gui/graphics/required-symbol.gif")));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 2);
		this.infoEntryPnl.add(this.requiredIconSexLbl, gridBagConstraints);

		this.idTF.setColumns(16);
		this.idTF.setText("ID");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.insets = new java.awt.Insets(1, 0, 0, 0);
		this.infoEntryPnl.add(this.idTF, gridBagConstraints);

		this.jLabel1.setText("(dd/MM/yyyy)");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.insets = new java.awt.Insets(0, 4, 0, 0);
		this.infoEntryPnl.add(this.jLabel1, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		// fill BOTH with gridwidth 2 lets the entry panel take the full width of the content pane.
		this.getContentPane().add(this.infoEntryPnl, gridBagConstraints);

		this.buttonPnl.setOpaque(false);
		this.buttonPnl.setLayout(new java.awt.GridBagLayout());

		this.saveBtn.setText("Save");
		this.saveBtn.addActionListener(new java.awt.event.ActionListener()
		{
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				saveBtnActionPerformed(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
		gridBagConstraints.weightx = 0.5;
		this.buttonPnl.add(this.saveBtn, gridBagConstraints);

		this.cancelBtn.setText("Cancel");
		this.cancelBtn.addActionListener(new java.awt.event.ActionListener()
		{
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				cancelBtnActionPerformed(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.weightx = 0.5;
		gridBagConstraints.insets = new java.awt.Insets(0, 4, 0, 0);
		this.buttonPnl.add(this.cancelBtn, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		this.getContentPane().add(this.buttonPnl, gridBagConstraints);

		// Style 0 is Font.PLAIN.
		this.requiredLbl.setFont(new java.awt.Font("SansSerif", 0, 12));
		this.requiredLbl.setForeground(java.awt.Color.red);
		this.requiredLbl.setIcon(
				new javax.swing.ImageIcon(getClass().getResource("/com/melvivik/assists/framework/gui/graphics/required-symbol.gif")));
		this.requiredLbl.setText("Required");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.SOUTHWEST;
		// weighty 1.0 gives the extra height to this row, and the SOUTHWEST anchor keeps the
		// legend at the bottom-left.
		gridBagConstraints.weighty = 1.0;
		this.getContentPane().add(this.requiredLbl, gridBagConstraints);

		// pack sets the preferred size that the constructor then raises to its minimum of 350 by
		// 215.
		this.pack();
	}

	private void formWindowClosing(java.awt.event.WindowEvent evt)
	{
		// A null event is passed because cancelBtnActionPerformed never reads it.
		this.cancelBtnActionPerformed(null);
	}

	private void cancelBtnActionPerformed(java.awt.event.ActionEvent evt)
	{
		// Writes the shared static field, so after this dialog closes, getSaveConfirmationChoice
		// on any instance reports CANCEL_CLICKED. reloadStudentTable is reset here whatever
		// happened earlier in this dialog.
		persistentSaveChoice = CANCEL_CLICKED;
		reloadStudentTable = false;
		this.dispose();
	}

	/**
	 * Returns the stored choice only if it is one of the three radio codes; otherwise it returns
	 * ADD_TEST_RECORD. For example, after a cancel (413) or a plain save (414), the next
	 * confirmation dialog preselects "Add test record".
	 */
	private int getPersistantSaveChoice()
	{
		int persistentChoice = persistentSaveChoice;

		if ((persistentChoice != ADD_TEST_RECORD)
				&& (persistentChoice != ADD_ANOTHER_STUDENT)
				&& (persistentChoice != RETURN_TO_STUDENT_LIST))
		{
			persistentChoice = ADD_TEST_RECORD;
		}

		return persistentChoice;
	}

	/**
	 * Builds a JOptionPane by hand so that the message can carry a radio-button panel. The pane's
	 * input value carries the chosen code: it is seeded with the saved choice and replaced by each
	 * radio listener. show blocks until the modal dialog closes. Only OK with a valid code stores
	 * the choice and disposes this form. Cancel or close leaves this form open, with the student
	 * already saved, and persistentSaveChoice unchanged.
	 */
	private void displaySaveConfirmationDialog(String message)
	{
		final int RADIO_BUTTON_PANEL_WIDTH = 150;
		final int RADIO_BUTTON_PANEL_HEIGHT = 100;

		final JOptionPane optionPane = new JOptionPane();

		final JPanel radioButtonPanel = new JPanel();
		radioButtonPanel.setSize(RADIO_BUTTON_PANEL_WIDTH, RADIO_BUTTON_PANEL_HEIGHT);
		radioButtonPanel.setPreferredSize(new Dimension(RADIO_BUTTON_PANEL_WIDTH,
				RADIO_BUTTON_PANEL_HEIGHT));
		radioButtonPanel.setLayout(new BoxLayout(radioButtonPanel, BoxLayout.Y_AXIS));
		final JRadioButton addTestRecordRB = new JRadioButton("Add test record");
		final JRadioButton addAnotherStudentRB = new JRadioButton(
				Application.instance.fixStudentNomenclature("Add another student"));
		final JRadioButton returnToStudentListRB = new JRadioButton(
				Application.instance.fixStudentNomenclature("Return to student list"));

		// Seeding the input value means that pressing OK without touching a radio button keeps the
		// previous choice.
		int savedChoice = getPersistantSaveChoice();
		optionPane.setInputValue(new Integer(savedChoice));

		if (savedChoice == ADD_TEST_RECORD)
		{
			addTestRecordRB.setSelected(true);
		}
		else if (savedChoice == ADD_ANOTHER_STUDENT)
		{
			addAnotherStudentRB.setSelected(true);
		}
		else if (savedChoice == RETURN_TO_STUDENT_LIST)
		{
			returnToStudentListRB.setSelected(true);
		}
		else
		{
			addTestRecordRB.setSelected(true);
			savedChoice = ADD_TEST_RECORD;
			optionPane.setInputValue(new Integer(savedChoice));
		}

		addTestRecordRB.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent evt)
			{
				// Each listener writes its own code only while its button is the selected one.
				if (addTestRecordRB.isSelected())
				{
					optionPane.setInputValue(new Integer(ADD_TEST_RECORD));
				}
			}
		});
		addAnotherStudentRB.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent evt)
			{
				if (addAnotherStudentRB.isSelected())
				{
					optionPane.setInputValue(new Integer(ADD_ANOTHER_STUDENT));
				}
			}
		});
		returnToStudentListRB.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent evt)
			{
				if (returnToStudentListRB.isSelected())
				{
					optionPane.setInputValue(new Integer(RETURN_TO_STUDENT_LIST));
				}
			}
		});

		// The group makes the three radio buttons mutually exclusive.
		final ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add(addTestRecordRB);
		buttonGroup.add(addAnotherStudentRB);
		buttonGroup.add(returnToStudentListRB);

		radioButtonPanel.add(addTestRecordRB);
		radioButtonPanel.add(addAnotherStudentRB);
		radioButtonPanel.add(returnToStudentListRB);

		final TitledBorder radioButtonPanelBorder = new TitledBorder(
				new EtchedBorder(), "Please select one: ", TitledBorder.DEFAULT_JUSTIFICATION,
				TitledBorder.DEFAULT_POSITION, Application.getFont("font_border"));
		radioButtonPanel.setBorder(radioButtonPanelBorder);
		radioButtonPanel.setAlignmentX(Component.LEFT_ALIGNMENT);

		// The blank lines separate the message text from the radio panel inside the option pane.
		message = message + "\n\n";
		final Object[] panelStuff =
		{
			message, radioButtonPanel
		};
		// JOptionPane renders each array element in order: the string as text and the panel as a
		// component.
		optionPane.setMessage(panelStuff);
		optionPane.setMessageType(JOptionPane.INFORMATION_MESSAGE);
		optionPane.setOptionType(JOptionPane.OK_CANCEL_OPTION);

		// The confirmation dialog is parented to Application.instance rather than to this form.
		final JDialog dialog = optionPane.createDialog(Application.instance, "Select Value");

		// Applies the panel color to the option pane dialog and every nested component, so it
		// matches this form's background.
		setBackgroundColor(dialog, Application.getColor("color_pnl"));

		dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		dialog.addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosing(WindowEvent evt)
			{
				// Closing from the title bar is turned into an explicit CANCEL_OPTION, so the
				// check below treats it exactly like the Cancel button.
				optionPane.setValue(new Integer(JOptionPane.CANCEL_OPTION));
				dialog.dispose();
			}
		});
		dialog.setTitle("Save Confirmation");
		dialog.show();

		// Nothing is committed unless the pane's value is the Integer OK_OPTION and its input
		// value is one of the three radio codes.
		final Object value = optionPane.getValue();
		if ((value != null) && (value instanceof Integer))
		{
			int val = ((Integer) value).intValue();
			if (val == JOptionPane.OK_OPTION)
			{
				final Object inputValue = optionPane.getInputValue();
				if (inputValue instanceof Integer)
				{
					int intInputValue = ((Integer) inputValue).intValue();
					if ((intInputValue == ADD_ANOTHER_STUDENT)
							|| (intInputValue == ADD_TEST_RECORD)
							|| (intInputValue == RETURN_TO_STUDENT_LIST))
					{
						persistentSaveChoice = intInputValue;
						this.dispose();
					}
				}
			}
		}
	}

	/**
	 * Walks the component tree depth-first and colors each container before its children. Every
	 * Swing JComponent is a Container, so Swing children go through the recursive branch; the else
	 * branch only reaches plain AWT leaf components. A null container or color makes the call do
	 * nothing.
	 */
	private void setBackgroundColor(Container container, Color color)
	{
		if ((container != null) && (color != null))
		{
			container.setBackground(color);

			final Component[] components = container.getComponents();
			if (components != null)
			{
				for (int i = 0; i < components.length; i++)
				{
					Component currentComponent = components[i];

					if (currentComponent instanceof Container)
					{
						setBackgroundColor((Container) currentComponent, color);
					}
					else
					{
						currentComponent.setBackground(color);
					}
				}
			}
		}
	}

	private void saveBtnActionPerformed(java.awt.event.ActionEvent evt)
	{
		// Collects one message per failed check, so the user sees every problem at once instead of
		// one per click.
		Vector missingFields = new Vector();

		// Only empty text counts as missing, so a field holding a single space passes. Middle
		// initial and ID are optional.
		if (lastNameTF.getText().length() == 0)
		{
			missingFields.add("Last Name is a required field.");
		}

		if (firstNameTF.getText().length() == 0)
		{
			missingFields.add("First Name is a required field.");
		}

		// A null date covers both an empty chooser and text the chooser could not parse, hence
		// "missing or invalid".
		if (birthDateChooser.getDate() == null)
		{
			missingFields.add("Birth Date is missing or invalid.");
		}

		// Index -1 occurs only when clearFields left the combo box unselected in new mode and the
		// user made no choice.
		if (sexCB.getSelectedIndex() == -1)
		{
			missingFields.add("Sex is a required field.");
		}

		if (missingFields.size() > 0)
		{
			// The title is pluralized by count. For example, an empty last name and no date give
			// "Missing Required Fields" with the two messages on separate lines.
			String missing = "Missing Required Field" + (missingFields.size() > 1
					? "s" : "");
			StringBuffer errorMsg = new StringBuffer();
			for (int i = 0; i < missingFields.size(); i++)
			{
				if (i > 0)
				{
					errorMsg.append('\n');
				}
				errorMsg.append(missingFields.get(i).toString());
			}
			UtilityANZ.displayError(this, missing, errorMsg.toString());
			return;
		}
		else
		{
			try
			{
				// Controls are disabled for the duration of the save. The finally block restores
				// the cursor and re-enables them on every exit path, including the returns in the
				// catch blocks and after dispose.
				Application.showWaitCursor();
				updateControls(false);

				boolean saveCompleted = false;
				boolean saveForNewStudent = false;
				// The path depends on the selection count at the moment of the click.
				// saveNewStudent adds the saved record to the selection, so a second Save in the
				// same dialog, after the choice dialog was cancelled, goes to saveExistingStudent
				// whenever the selection then holds exactly one student.
				if (Application.instance.getNumSelectedStudents() == 1)
				{
					saveCompleted = saveExistingStudent();
				}
				else
				{
					saveCompleted = saveNewStudent();
					saveForNewStudent = true;
				}

				// if save completed, let's display confirmation and close
				if (saveCompleted)
				{
					// Set before any dialog is shown, so shouldReload is true even if the choice
					// dialog is cancelled, unless the user then cancels this form, which resets
					// it.
					reloadStudentTable = true;
					String message =
							"The information for this " + childString + " has been updated.";
					if (saveForNewStudent)
					{
						message = "The information for the new " + childString
								+ " has been saved.";
					}

					if (showChoiceConfirmationDialog)
					{
						displaySaveConfirmationDialog(message);
					}
					else
					{
						// Without the choice dialog the outcome is recorded as SAVE_CLICKED, which
						// getPersistantSaveChoice later treats as ADD_TEST_RECORD.
						persistentSaveChoice = SAVE_CLICKED;
						com.qualario.assists.util.Utility.displayInfo(Application.instance,
								"Save Confirmation", message);
						this.dispose();
					}
				}
			}
			catch (java.sql.SQLException sqle)
			{
				System.err.println(sqle);
				// Shows the exception message, its vendor error code and its SQL state. The return
				// inside the try still runs the finally block.
				UtilityANZ.displayError(
						this,
						"SQLException",
						"An error has occured while saving the "
						+ childString
						+ " information."
						+ "  The error message is '"
						+ sqle.getMessage()
						+ "', the error code is '"
						+ sqle
						.getErrorCode()
						+ "', and the SQL state is '"
						+ sqle.getSQLState()
						+ "'");
				sqle.printStackTrace();
				return;
			}
			catch (ParameterException pex)
			{
				System.err.println(pex);
				UtilityANZ.displayError(
						this,
						"ParameterException",
						"An error occurred while trying to apply the information that you entered.  The error message is '"
						+ pex.getMessage() + "'");
				return;
			}
			finally
			{
				Application.hideWaitCursor();
				updateControls(true);
			}
		}
	}

	/**
	 * Returns the raw shared value, including CANCEL_CLICKED or SAVE_CLICKED, unlike
	 * getPersistantSaveChoice. Because the field is static, it reflects the latest outcome of any
	 * instance.
	 */
	public int getSaveConfirmationChoice()
	{
		return persistentSaveChoice;
	}

	private boolean saveNewStudent() throws java.sql.SQLException, ParameterException
	{
		// Same index-to-code mapping as saveExistingStudent: index 0 gives "m" and any other index
		// gives "f".
		String newGender = sexCB.getSelectedIndex() == 0 ? "m" : "f";
		// getDate cannot be null here because saveBtnActionPerformed returns before saving when it
		// is.
		java.sql.Date sqlBirthDate = new java.sql.Date(birthDateChooser.getDate().getTime());
		Student newStudent = new Student(
				lastNameTF.getText(), firstNameTF.getText(), middleInitialTF.getText(),
				idTF.getText(), newGender, sqlBirthDate);
		// The returned record carries matchType. Its id is cleared so that saving it cannot target
		// an existing row. When matchType is MATCH_OK, or any value other than MATCH_DEMO or
		// MATCH_ID, this returned object is saved, not newStudent, and no prompt is shown.
		Student student = Student.findStudent(newStudent, Application.instance.database.getConnection());
		student.setId(-1); // clear the id

		// Describes the entered data for the prompts below, while s1 describes the matched record,
		// so the user can compare the two.
		String studentInfo = newStudent.getGenderName()
				+ " student " + newStudent.getNameFML() + ", ID number " + newStudent.getIdNumber()
				+ ", born " + newStudent.getBirthdayString();

		// MATCH_ID means the ID is already assigned to another record. MATCH_DEMO means the
		// record already exists under another ID. Declining either prompt aborts without saving.
		if (student.matchType != Student.MATCH_OK)
		{
			String s1 = "Trying to save " + studentInfo + ".\n\n"
					+ "The " + student.getGenderName().toLowerCase() + " student " + student.getNameFML()
					+ ", born " + student.getBirthdayString();

			String s2 = ".\n\nDo you want to continue saving this student?";

			if (student.matchType == Student.MATCH_ID)
			{
				String msg = s1
						+ ", is already assigned ID number " + student.getIdNumber() + s2;

				if (!UtilityANZ.displayYesNoBoolean(this, "Duplicate ID Number",
						Application.instance.fixStudentNomenclature(msg)))
				{
					return false;
				}

				// After the user confirms, the entered record, not the cleared match, is the one
				// saved.
				student = newStudent;
			}
			else if (student.matchType == Student.MATCH_DEMO)
			{
				String msg = s1
						+ ", already exists with ID number " + student.getIdNumber() + s2;

				if (!UtilityANZ.displayYesNoBoolean(this,
						Application.instance.fixStudentNomenclature("Possible Duplicate Student"),
						Application.instance.fixStudentNomenclature(msg)))
				{
					return false;
				}

				student = newStudent;
			}
		}

		boolean restrictedUser = false;
		if (Application.instance.getUser().hasRestrictedAccess())
		{
			restrictedUser = true;
		}

		// saveIfUnique returning false means an identical record already exists; nothing is added
		// to the selection and the caller shows no save confirmation.
		if (!student.saveIfUnique(
				Application.instance.database.getConnection(),
				Application.instance.getDefaultProductId()))
		{
			if (restrictedUser)
			{
				UtilityANZ.displayError(this, "Duplicate " + this.childStringCap + " Data",
						"Another " + this.childString + " with the same identifying information (Last Name, First Name, Middle Initial, Sex, ID Number and Birth Date) "
						+ "is already in the database.  "
						+ "Please contact an administrative-level user to be granted access to this " + this.childString + ".");
			}
			else
			{
				UtilityANZ.displayError(this, "Duplicate " + this.childStringCap + " Data",
						"Another " + this.childString + " with the same identifying information (Last Name, First Name, Middle Initial, Sex, ID Number and Birth Date) "
						+ "is already in the database.");
			}

			return false;
		}

		// Uses student.getId() after the save to give a restricted user access to the new record.
		if (restrictedUser)
		{
			Application.instance.getUser().setStudentAccess(
					String.valueOf(student.getId()), true,
					Application.instance.database.getConnection());
		}

		// The new record becomes the selection and the user's student list is reset.
		Application.instance.addSelectedStudent(student);
		Application.instance.getUser().resetStudentList();
		return true;
	}

	/**
	 * Returns false without any message unless Application.instance exists and exactly one student
	 * is selected. The guard repeats the test in saveBtnActionPerformed because the method is
	 * public.
	 */
	public boolean saveExistingStudent()
			throws SQLException, ParameterException
	{
		Application app = Application.instance;
		if ((app != null) && (app.getNumSelectedStudents() == 1))
		{
			Database db = app.database;
			Student student = app.getSelectedStudent(0);

			String newGender = sexCB.getSelectedIndex() == 0 ? "m" : "f";
			java.sql.Date newBirthday = new java.sql.Date(birthDateChooser.getDate().getTime());

			// hasAdmins counts administration records without a product filter. When
			// genderLockedWithAdmin is false, the gender check instead counts only those for the
			// database product id, while the birth-date check always uses hasAdmins. For example,
			// a student with administrations only under another product may change gender but not
			// birth date.
			boolean hasAdmins = StudentAdmin.studentHasAdmins(db.getConnection(), student.getId());
			boolean hasAdministrations = true;

			// do the actual admin records exist?  if not, then we can switch genders
			if (app.genderLockedWithAdmin())
			{
				hasAdministrations = hasAdmins;
			}
			else
			{
				hasAdministrations = StudentAdmin.studentHasAdmins(db.getConnection(), student.getId(), app.database.getProductId());
			}

			// if there's admins and the genders are different, then we error out
			if (hasAdministrations && !newGender.equals(student.getGender()))
			{
				UtilityANZ.displayError(this, "Illegal data change",
						Application.instance.getChangeGenderMessage());
				return false;
			}
			else if (hasAdmins && !newBirthday.equals(student.getBirthday()))
			{
				UtilityANZ.displayError(this, "Illegal data change",
						Application.instance.getChangeBirthDateMessage());
				return false;
			}

			// The edited values are written onto the student object returned by
			// getSelectedStudent(0) before the duplicate search, because findStudent compares that
			// object against stored records.
			student.setLastName(lastNameTF.getText());
			student.setFirstName(firstNameTF.getText());
			student.setMiddleInitial(middleInitialTF.getText());
			student.setIdNumber(idTF.getText());
			student.setGender(newGender);
			student.setBirthday(newBirthday);
			Student dbStudent = Student.findStudent(
					student, app.database.getConnection());

			String studentInfo = student.getGenderName()
					+ " student " + student.getNameFML() + ", ID number " + student.getIdNumber()
					+ ", born " + student.getBirthdayString();

			// A match on the edited record itself is no duplicate.
			if (dbStudent.matchType != Student.MATCH_OK && dbStudent.getId() != student.getId())
			{
				String s1 = "Trying to save " + studentInfo + ".\n\n"
						+ "The " + dbStudent.getGenderName().toLowerCase() + " student " + dbStudent.getNameFML()
						+ ", born " + dbStudent.getBirthdayString();

				String s2 = ".\n\nDo you want to continue saving this student?";

				// Unlike saveNewStudent, confirming keeps the edited record itself as the one to
				// save.
				if (dbStudent.matchType == Student.MATCH_ID)
				{
					String msg = s1
							+ ", is already assigned ID number " + dbStudent.getIdNumber() + s2;

					if (!UtilityANZ.displayYesNoBoolean(this, "Duplicate ID Number",
							Application.instance.fixStudentNomenclature(msg)))
					{
						return false;
					}
				}
				else if (dbStudent.matchType == Student.MATCH_DEMO)
				{
					String msg = s1
							+ ", already exists with ID number " + dbStudent.getIdNumber() + s2;

					if (!UtilityANZ.displayYesNoBoolean(this,
							Application.instance.fixStudentNomenclature("Possible Duplicate Student"),
							Application.instance.fixStudentNomenclature(msg)))
					{
						return false;
					}
				}
			}

			if (!student.saveIfUnique(db.getConnection(), app.getDefaultProductId()))
			{
				// if this student has administrations, offer to move them to the existing duplicate
				if (!hasAdmins)
				{
					// Re-checks using the application's admin table name, so the offer to move
					// administrations can still appear when the first check found none.
					hasAdmins = StudentAdmin.studentHasAdmins(
							db.getConnection(), student.getId(), Application.instance.getAdminTableName());
				}
				if (hasAdmins)
				{
					if (UtilityANZ.displayYesNoBoolean(this, "Duplicate " + this.childStringCap,
							"Another " + this.childString + " with the same identifying information is already in the database.\n\n"
							+ "Do you want to move this " + this.childString + "'s test administrations to the existing " + this.childString + "?\n\n"))
					{
						// Only if a duplicate is found and the move succeeds does the duplicate
						// replace the selection and fill the form, and true lets the caller show
						// its save confirmation. If the user declines or either step fails, the
						// method falls through to return false with no further message.
						Student dup = student.findDuplicateStudent(db.getConnection());
						if ((dup != null) && (Admin.moveAdmins(student, dup.getId(), db.getConnection(),
								Application.instance.getAdminTableName(), Application.instance.getDefaultProductId())))
						{
							app.clearSelectedStudents();
							app.addSelectedStudent(dup);
							populateFields(dup);
							return true;
						}
					}
				}
				else
				{
					UtilityANZ.displayError(this, "Duplicate " + this.childStringCap + " Data",
							"Another " + this.childString + " with the same identifying information (Last Name, First Name, Middle Initial, Sex, ID Number and Birth Date) "
							+ "is already in the database.");
				}

				return false;
			}

			// On success the edited record becomes the only selected student.
			app.clearSelectedStudents();
			app.addSelectedStudent(student);
			return true;
		}

		return false;
	}

	/**
	 * setDate fires the chooser's date listener, which re-enables the controls. A gender string
	 * other than "m", including null, selects Female.
	 */
	private void populateFields(Student s)
	{
		// last
		this.lastNameTF.setText(s.getLastName());

		// first
		this.firstNameTF.setText(s.getFirstName());

		// middleInitial
		this.middleInitialTF.setText(s.getMiddleInitial());

		this.birthDateChooser.setDate(s.getBirthday());

		// gender
		String genderVal = s.getGender();
		sexCB.setSelectedIndex("m".equals(genderVal) ? 0 : 1);

		this.idTF.setText(s.getIdNumber());
	}

	/**
	 * Index -1 leaves sex unselected, so a new student cannot be saved until the user picks one.
	 */
	private void clearFields()
	{
		// last
		this.lastNameTF.setText("");

		// first
		this.firstNameTF.setText("");

		// middle
		this.middleInitialTF.setText("");

		// birthday
		this.birthDateChooser.setDate(null);

		// id
		this.idTF.setText("");

		// gender
		this.sexCB.setSelectedIndex(-1);
	}

	/**
	 * Toggles all six inputs and both buttons together. The save path calls it with false before
	 * saving and with true in its finally block.
	 */
	private void updateControls(boolean enabled)
	{
		// last
		this.lastNameTF.setEnabled(enabled);

		// first
		this.firstNameTF.setEnabled(enabled);

		// middle
		this.middleInitialTF.setEnabled(enabled);

		// birthday
		this.birthDateChooser.setEnabled(enabled);

		// id
		this.idTF.setEnabled(enabled);

		// gender
		this.sexCB.setEnabled(enabled);

		// save button
		this.saveBtn.setEnabled(enabled);

		// cancel button
		this.cancelBtn.setEnabled(enabled);
	}

	/**
	 * True only after a completed save in this instance that was not followed by Cancel or a
	 * window close.
	 */
	public boolean shouldReload()
	{
		return reloadStudentTable;
	}

	@Override
	public void keyPressed(KeyEvent e)
	{
		// Clicks whichever button the root pane holds as default, which the constructor sets to
		// saveBtn; getDefaultButton would return null if no default button were set.
		if (e.getKeyCode() == KeyEvent.VK_ENTER)
		{
			this.getRootPane().getDefaultButton().doClick();
		}
	}

	/**
	 * Required by KeyListener; only keyPressed acts.
	 */
	@Override
	public void keyReleased(KeyEvent e)
	{
	}

	@Override
	public void keyTyped(KeyEvent e)
	{
	}

	// Variables declaration - do not modify
	private com.toedter.calendar.JDateChooser birthDateChooser;
	/**
	 * Every control field is assigned only in initComponents. The four text fields are declared as
	 * JTextField but hold NoBeepFormattedTextField instances built with the Student formatters.
	 */
	private javax.swing.JPanel buttonPnl;
	private javax.swing.JButton cancelBtn;
	private javax.swing.JLabel dateOfBirthLbl;
	private javax.swing.JLabel firstNameLbl;
	private javax.swing.JTextField firstNameTF;
	private javax.swing.JLabel idLbl;
	private javax.swing.JTextField idTF;
	private javax.swing.JPanel infoEntryPnl;
	private javax.swing.JLabel jLabel1;
	private javax.swing.JLabel lastNameLbl;
	private javax.swing.JTextField lastNameTF;
	private javax.swing.JLabel middleInitialLbl;
	private javax.swing.JTextField middleInitialTF;
	private javax.swing.JLabel requiredIconBDLbl;
	private javax.swing.JLabel requiredIconFNLbl;
	private javax.swing.JLabel requiredIconLNLbl;
	private javax.swing.JLabel requiredIconSexLbl;
	private javax.swing.JLabel requiredLbl;
	private javax.swing.JButton saveBtn;
	private javax.swing.JComboBox sexCB;
	private javax.swing.JLabel sexLbl;
	// End of variables declaration
}
