/*
 * Shows the examinees who have administrations matching the chosen report options, lets the user
 * narrow the list by one column with quick-find text and select rows, then builds a progress
 * report for the selected students on a background thread. init() loads or refreshes the nested
 * TableModel, which reads ReportStudent rows through ReportStudent.getReportStudents using the
 * static reportsSelectOptions. Typing or changing the search column calls updateListFilter, and
 * selection changes call updateControls. Create Report, or a double-click, copies the selected
 * Student objects into selectedStudents and hands them to ProgressReportController. The
 * constructor must run before the model loads, because loading reads the options it stores.
 */
package com.qualario.assists.gui.keymath;

import com.qualario.assists.database.Database;
import com.qualario.assists.database.keymath.Admin;
import com.qualario.assists.gui.ChildPanel;
import com.qualario.assists.gui.GenericTableModel;
import com.qualario.assists.gui.GenericTraversalPolicy;
import com.qualario.assists.platform.Platform;
import com.qualario.assists.reports.keymath.ProgressReportController;
import com.qualario.assists.util.Utility;
import com.melvivik.assists.framework.database.DateRange;
import com.melvivik.assists.framework.database.Student;
import com.melvivik.assists.framework.database.User;
import com.melvivik.assists.framework.gui.util.ButtonUtility;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.SQLException;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

/**
 * Panel that sits between the report options screen and report generation; Back and the
 * empty-result case both return to the sibling named reports_select_options.
 */
public class ReportSelectStudent extends ChildPanel
{
	/**
	 * Tab order used by the traversal policy set in init; element 0 receives focus when the panel
	 * is shown.
	 */
	private Component[] focusList;
	/**
	 * Static so the static nested TableModel can read the date range and norm preference in
	 * loadRawData; each constructor call overwrites it, so the most recently constructed panel's
	 * options are the ones used.
	 */
	private static ReportsSelectOptions reportsSelectOptions;
	/**
	 * Student objects collected from the selected rows when a report is requested; the worker
	 * thread reads this vector.
	 */
	private Vector selectedStudents;

	/** Creates a new instance of ReportSelectStudent */
	public ReportSelectStudent(ReportsSelectOptions reportsSelectOptions)
	{
		// Rejects null with IllegalArgumentException before any component is built.
		setReportsSelectOptions(reportsSelectOptions);
		selectedStudents = new Vector();
		initComponents();

		if (Platform.isPlatformMacintosh())
		{
			// Rewrites the instruction text so Mac users are told to hold Command instead of CTRL.
			tableLbl.setText(tableLbl.getText().replaceAll("CTRL","Command"));
		}

		// The Back button is not in this list, so it is outside the panel's focus cycle.
		focusList = new Component[] { quickFindTF, searchByCB, studentTbl,
			selectDeselectAll, createReport };
	}

	private void setReportsSelectOptions(ReportsSelectOptions reportsSelectOptions)
	{
		if (reportsSelectOptions == null)
		{
			throw new IllegalArgumentException("ReportSelectStudent.setReportSelectOptions: reportsSelectOptions == null.");
		}

		this.reportsSelectOptions = reportsSelectOptions;
	}

	/** This method is called from within the constructor to initialize the form. */
	private void initComponents()//GEN-BEGIN:initComponents
	{
		titleLbl = new JLabel();
		quickFindPnl = new JPanel();
		searchByLbl = new JLabel();
		searchByCB = new JComboBox();
		quickFindLbl = new JLabel();
		quickFindTF = new JTextField();
		tableLbl = new JLabel();
		studentSP = new JScrollPane();
		studentTbl = new JTable();
		buttonPnl = new JPanel();
		backBtn = new JButton();
		selectDeselectAll = new JButton();
		createReport = new JButton();

		GridBagConstraints gridBagConstraints;

		// Colours and fonts are looked up by name from Application.
		setBackground(Application.getColor("color_pnl"));
		setFont(Application.getFont("font_field"));
		setName("report_select_student"); // NOI18N
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		titleLbl.setFont(Application.getFont("font_h1"));
		titleLbl.setForeground(Application.getColor("color_h1"));
		titleLbl.setText("Select Examinee(s) for Report");
		titleLbl.setVerticalAlignment(javax.swing.SwingConstants.TOP);
		titleLbl.setPreferredSize(new Dimension(120,32));
		add(titleLbl);

		quickFindPnl.setBorder(BorderFactory.createTitledBorder(null, "Search", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, Application.getFont("font_border"), new Color(0, 0, 0))); // NOI18N
		quickFindPnl.setAlignmentX(0.0F);
		quickFindPnl.setAlignmentY(0.0F);
		quickFindPnl.setMaximumSize(new java.awt.Dimension(32767, 80));
		quickFindPnl.setMinimumSize(new java.awt.Dimension(282, 51));
		quickFindPnl.setOpaque(false);
		quickFindPnl.setPreferredSize(new java.awt.Dimension(522, 51));
		quickFindPnl.setLayout(new GridBagLayout());

		searchByLbl.setFont(new java.awt.Font("SansSerif", 0, 12));
		searchByLbl.setText("Search by:");
		// The search row is one GridBag row: quick-find label at x 0, text field at 1, Search by
		// label at 2, combo at 3.
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(0, 8, 0, 0);
		quickFindPnl.add(searchByLbl, gridBagConstraints);

		searchByCB.setFont(getFont());
		// Entry order must match TableModel's column indices 0 to 4, because updateListFilter
		// passes the selected index as the column to filter on.
		searchByCB.setModel(new DefaultComboBoxModel(new String[] { "Last Name", "First Name", "ID", "Sex", "Birth Date" }));
		searchByCB.setMaximumSize(new java.awt.Dimension(200, 32767));
		searchByCB.setMinimumSize(new java.awt.Dimension(85, 20));
		searchByCB.setOpaque(false);
		searchByCB.setPreferredSize(new java.awt.Dimension(85, 20));
		searchByCB.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				searchByCBActionPerformed(evt);
			}
		});

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 8);
		quickFindPnl.add(searchByCB, gridBagConstraints);

		quickFindLbl.setFont(new java.awt.Font("SansSerif", 0, 12));
		quickFindLbl.setText("Quick find:");
		quickFindLbl.setFocusable(false);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new java.awt.Insets(0, 8, 0, 0);
		quickFindPnl.add(quickFindLbl, gridBagConstraints);

		quickFindTF.setColumns(20);
		quickFindTF.setFont(getFont());
		quickFindTF.setMinimumSize(new java.awt.Dimension(171, 20));
		quickFindTF.addKeyListener(new java.awt.event.KeyAdapter()
		{
			public void keyReleased(KeyEvent evt)
			{
				quickFindTFKeyReleased(evt);
			}
		});

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(0, 0, 0, 8);
		quickFindPnl.add(quickFindTF, gridBagConstraints);

		add(quickFindPnl);

		tableLbl.setFont(Application.getFont("font_h3"));
		tableLbl.setText("Double-click an examinee  in the list to select it.  Press the CTRL key to select multiple examinees.");
		tableLbl.setVerticalAlignment(javax.swing.SwingConstants.BOTTOM);
		tableLbl.setPreferredSize(new java.awt.Dimension(312, 32));
		add(tableLbl);

		studentSP.setAlignmentX(0.0F);
		studentSP.setAlignmentY(0.0F);

		// The empty DefaultTableModel is only a placeholder; the TableModel built in init is given
		// this table.
		studentTbl.setAutoCreateColumnsFromModel(false);
		studentTbl.setFont(getFont());
		studentTbl.setModel(new DefaultTableModel(new Object [][]
		{

		}, new String []
		{
		}));
		studentTbl.setAlignmentX(0.0F);
		studentTbl.setAlignmentY(0.0F);
		studentTbl.getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(javax.swing.event.ListSelectionEvent evt)
			{
				// Reacts only after the selection settles, so a mouse drag recomputes the button
				// state once instead of on every intermediate event.
				if (!evt.getValueIsAdjusting())
				{
					updateControls();
				}
			}
		});

		studentTbl.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent evt)
			{
				studentTblMouseClicked(evt);
			}
		});

		studentSP.setViewportView(studentTbl);

		add(studentSP);

		buttonPnl.setAlignmentX(0.0F);
		buttonPnl.setAlignmentY(0.0F);
		buttonPnl.setOpaque(false);
		buttonPnl.setLayout(new javax.swing.BoxLayout(buttonPnl, javax.swing.BoxLayout.LINE_AXIS));

		backBtn.setText("Back");
		// Glue placed before the buttons pushes them to the right edge.
		buttonPnl.add(Box.createHorizontalGlue());
		backBtn.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				backBtnActionPerformed(evt);
			}
		});

		buttonPnl.add(backBtn);

		selectDeselectAll.setText("Select All");
		selectDeselectAll.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				selectDeselectAllActionPerformed(evt);
			}
		});

		buttonPnl.add(selectDeselectAll);
		createReport.setText("Create Report");
		createReport.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				createReportActionPerformed(evt);
			}
		});

		buttonPnl.add(createReport);
		add(buttonPnl);

	}//GEN-END:initComponents

	private void backBtnActionPerformed(ActionEvent evt)
	{
		// Clears the application-level student and administration selections before switching back
		// to the options panel.
		Application.instance.clearSelectedStudents();
		Application.instance.clearSelectedAdministrations();
		selectSibling("reports_select_options");
	}

	private void selectDeselectAllActionPerformed(ActionEvent evt)
	{
		// Selecting every row fires the selection listener, which enables Create Report; the
		// button text stays "Select All".
		studentTbl.selectAll();
	}

	private void studentTblMouseClicked(MouseEvent evt)
	{
		// Any click count above one starts the report with the current selection; the first click
		// of the pair has already selected the row.
		if (evt.getClickCount() > 1 )
		{
			createReportActionPerformed(null);
		}
	}

	private void createReportActionPerformed(ActionEvent evt)
	{
		// Cleared first so students from an earlier request don't carry over; if the application
		// is unavailable the method returns with the vector empty.
		selectedStudents.clear();
		if (!Application.isAvailable())
		{
			return;
		}

		int [] selRows = studentTbl.getSelectedRows();

		for (int i = 0; i < selRows.length; i++)
		{
			// Maps each selected view row to its ReportStudent and skips null results; for
			// example, selected rows {0, 3} add two students.
			ReportStudent ra = (ReportStudent) tableModel.getObject(selRows[i]);
			if (ra != null)
			{
				selectedStudents.add(ra.getStudent());
			}
		}

		// With nothing selected, the user is told to select an examinee and no worker is started.
		if (selectedStudents.size() == 0)
		{
			Utility.displayInfo(this, "No Examinees Selected", "Please select at least one examinee and click button again.");
			return;
		}

		// The report is built off the event thread; the thread is stored in
		// Application.instance.workerThread and clears that reference when it finishes.
		Application.instance.workerThread = new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					ProgressReportController prc = new ProgressReportController(
						selectedStudents,
						reportsSelectOptions.getReportOptions(),
						reportsSelectOptions.getProgressDateRange(),
						Application.instance.getUser());

					// A false result means no complete test records; the message wording follows
					// the count, so 1 gives "The examinee selected does not..." and 3 gives "The
					// examinee(s) selected do not...".
					if (!prc.createProgressReportingAdministrations())
					{
						Application.instance.hideIndeterminateProgress();
						int selectedStudentsSize = selectedStudents.size();
						Utility.displayInfo(Application.getInstance(), "No Data Found", "The examinee" + (selectedStudentsSize > 1 ? "(s)" : "") + " selected " + (selectedStudentsSize > 1? "do" : "does") + " not have complete test records for the area(s) selected.");
					}

					else
					{
						prc.generateReport();
					}
				}
				catch (SQLException sqle)
				{
					// Both catch branches hide the wait cursor and progress display, show the same
					// error dialog and write the exception to stderr.
					Application.hideWaitCursor();
					Application.instance.hideIndeterminateProgress();
					Utility.displayError(Application.getInstance(), "Report Error", "There was an error generating the Progress Report. Please see log file for details.");
					System.err.println("ReportSelectStudent.createReportActionPerformed: SQLException: " + sqle.toString());
				}
				catch (RuntimeException re)
				{
					Application.hideWaitCursor();
					Application.instance.hideIndeterminateProgress();
					Utility.displayError(Application.getInstance(), "Report Error", "There was an error generating the Progress Report. Please see log file for details.");
					System.err.println("ReportSelectStudent.createReportActionPerformed: RuntimeException: " + re.toString());
				}

				// Reached after a report, after a no-data result or after a caught exception, and
				// restores the controls that were disabled before the thread started.
				Application.instance.workerThread = null;
				Application.instance.updateControls(true);
				Application.hideWaitCursor();
				Application.instance.hideIndeterminateProgress();
			}
		});

		// The wait cursor, progress message and disabled controls are set before start(), so the
		// user cannot act until the worker turns them back on.
		Application.showWaitCursor();
		Application.instance.displayIndeterminateProgress("Generating report preview...");
		Application.instance.updateControls(false);
		Application.instance.workerThread.start();
	}

	private void searchByCBActionPerformed(ActionEvent evt)
	{
		updateListFilter();
	}

	private void quickFindTFKeyReleased(KeyEvent evt)
	{
		updateListFilter();
	}

	private void updateListFilter()
	{
		// Always clear away selected administrations
		Application.instance.clearSelectedAdministrations();

		// An empty box calls filter with column -1 and empty text; otherwise the combo index (0
		// Last Name through 4 Birth Date) selects the column matched against the typed text.
		if (quickFindTF.getText().length() == 0)
		{
			tableModel.filter(-1, "");
		}
		else
		{
			tableModel.filter(searchByCB.getSelectedIndex(), quickFindTF.getText());
		}
	}

	/** Entry point called when this component gets displayed */
	public void init()
	{
		// A fresh vector is created each time the panel is shown.
		selectedStudents = new Vector();

		// When the application is unavailable, the table is neither loaded nor refreshed.
		if (Application.isAvailable())
		{
			Application.instance.clearSelectedAdministrations();
			// Registers this panel as the back target for the application panel.
			getAppPanel().setBackPanelName(this.getName());

			// Only create the TableModel once.
			if (tableModel == null)
			{
				tableModel = new TableModel(studentTbl, selectedStudents);
			}
			else
			{
				// Later displays keep the existing model and ask it to refresh through updateData
				// instead of rebuilding it.
				tableModel.updateData();
			}
		}

		// With no rows, the user is informed and the options panel is selected; the remaining
		// setup below still runs on this panel.
		if (studentTbl.getRowCount() == 0)
		{
			Utility.displayInfo(this, "No Examinees Found", "No examinees were found that meet the selected critera.");
			selectSibling("reports_select_options");
		}

		// Intentionally reset the filter criteria, then call updateControls()
		quickFindTF.setText("");
		// Index 0 is Last Name, the default search column.
		searchByCB.setSelectedIndex(0);
		updateControls();

		// Makes Back, Select All and Create Report the same size.
		ButtonUtility.setButtonSizesTheSame(buttonPnl);

		// Confines Tab navigation to focusList and starts focus in the quick-find field.
		setFocusTraversalPolicy (new GenericTraversalPolicy (focusList));
		setFocusCycleRoot(true);
		focusList[0].requestFocus();

	}

	protected void reset()
	{
	}

	/** Update all components of the panel that need to change based on events. */
	public void updateControls()
	{
		// Create Report is enabled only while at least one row is selected.
		boolean enableReport = false;

		if (studentTbl.getSelectedRowCount() > 0)
		{
			enableReport = true;
		}

		createReport.setEnabled(enableReport);
	}

	/**
	 * Static nested model, so it reaches the report options only through the static field; its
	 * selectedStudents vector restricts the rows when administrations are selected.
	 */
	public static class TableModel extends GenericTableModel
	{
		Vector selectedStudents = null;

		public TableModel(JTable table, Vector selectedStudents)
		{
			super(table);
			this.selectedStudents = selectedStudents;
		}

		/**
		* With no administrations selected, use the base class implementation;
		* otherwise show only the selected students.
		*/
		public void filter(int displayColumnIdx, String filterVal)
		{
			// With no application instance or no selected administrations, the base filter
			// applies; otherwise the column and text are ignored, and data is rebuilt from rawData
			// keeping only rows whose Student the vector contains, then re-sorted.
			if (Application.instance == null || Application.instance.getNumSelectedAdministrations() <= 0)
			{
				super.filter(displayColumnIdx, filterVal);
			}
			else
			{
				// Simulate super.filter() here
				data = new Vector(rawData.size());
				for (int i = 0; i < rawData.size(); i++)
				{
					ReportStudent ra = (ReportStudent)rawData.get(i);

					if (selectedStudents.contains(ra.getStudent()))
					{
						data.add(ra);
					}
				}
				sort();
			}
		}

		/**
		 * Header order matches getComparator, getStringValueAt and the search combo entries.
		 */
		public String[] getColumnNames()
		{
			return new String[] {"Last Name","First Name","ID","Sex","Birth Date"}; // NOI18N
		}

		/**
		 * Indices outside 0 to 4 fall to default and return null.
		 */
		public Comparator getComparator(int columnIndex, boolean sortAsc)
		{
			Comparator comp = null;
			switch (columnIndex)
			{
			case 0:
				comp = new ReportStudent.LastNameComparator(sortAsc);
				break;
			case 1:
				comp = new ReportStudent.FirstNameComparator(sortAsc);
				break;
			case 2:
				comp = new ReportStudent.IDComparator(sortAsc);
				break;
			case 3:
				comp = new ReportStudent.GenderComparator(sortAsc);
				break;
			case 4:
				comp = new ReportStudent.BirthdayComparator(sortAsc);
				break;
			default:
				break;
			}
			return comp;
		}

		/** Get string value at (particular) object's column */
		public String getStringValueAt(Vector vector, int rowIndex, int columnIndex)
		{
			String s = "";

			// An out-of-range row or column yields an empty string instead of throwing.
			if (rowIndex < vector.size() && columnIndex < getColumnCount())
			{
				ReportStudent ra = (ReportStudent) vector.get(rowIndex);
				switch (columnIndex)
				{
					case 0:
						s = ra.getStudent().getLastName();
						break;
					case 1:
						s = ra.getStudent().getFirstName();
						break;
					case 2:
						s = ra.getStudent().getIdNumber();
						break;
					case 3:
						s = ra.getStudent().getGenderName();
						break;
					case 4:
						s = ra.getStudent().getBirthdayString();
						break;
				}
			}
			return s;
		}

		/** Load all report students into main table model */
		public Vector loadRawData()
		{
			try
			{
				// Loads progress-report students (progressReport true) for the stored date range
				// and current user, passing the options' norm group preference as the gradeNorms
				// flag.
				return ReportStudent.getReportStudents(Application.instance.database, reportsSelectOptions.getProgressDateRange(), Application.instance.getUser(), true, reportsSelectOptions.getReportOptions().getProgressNormGroupPreference());
			}
			catch (SQLException sqle)
			{
				// On SQLException the error is shown and logged, and an empty Vector is returned,
				// so the table shows no rows.
				Utility.displayError(Application.instance, "loadRawData Error","ReportSelectedAdmins.loadRawData: " + sqle.toString());
				System.err.println("ReportSelectedAdmins.loadRawData: " + sqle.toString());
			}
			return new Vector();
		}
	}

	/**
	 * Wraps a non-null Student; the table rows and all five comparators work on these wrappers.
	 */
	public static class ReportStudent
	{
		private Student student;

		/** Creates a new instance of ReportStudent */
		public ReportStudent(Student student)
		{
			setStudent(student);
		}

		private void setStudent(Student student)
		{
			if (student == null)
			{
				throw new IllegalArgumentException("ReportStudent.setStudent. student cannot be null.");
			}

			this.student = student;
		}

		public Student getStudent()
		{
			return student;
		}

		public static Vector getReportStudents(Database database, DateRange dateRange, User user, boolean progressReport, boolean gradeNorms) throws SQLException
		{
			// Only database and user are checked; dateRange is passed through as given.
			if (database == null || user == null)
			{
				throw new IllegalArgumentException("ReportStudent.getReportStudents: Either database,user, or dateRange is null.");
			}

			Vector studentVect = Admin.getStudentsWithAdministrations(database, dateRange, user, progressReport, gradeNorms);

			// A null result from Admin is treated as an empty list.
			if (studentVect == null)
			{
				studentVect = new Vector();
			}

			Vector v = new Vector();
			// Each Student is wrapped in the order Admin returned it.
			for (int i = 0; i < studentVect.size(); i++)
			{
				v.add(new ReportStudent((Student)studentVect.elementAt(i)));
			}
			return v;
		}

		/**
		 * Each comparator here compares one Student field with Utility.compareStrings and negates
		 * the result for descending order; for example, a result of 1 becomes -1 when sortAsc is
		 * false.
		 */
		public static class LastNameComparator implements Comparator
		{
			private boolean sortAsc;

			public LastNameComparator(boolean sortAsc)
			{
				this.sortAsc = sortAsc;
			}

			public int compare(Object o1, Object o2)
			{
				ReportStudent r1 = (ReportStudent) o1;
				ReportStudent r2 = (ReportStudent) o2;

				int rc = Utility.compareStrings(r1.getStudent().getLastName(), r2.getStudent().getLastName());

				if (!sortAsc)
				{
					rc = -rc;
				}
				return rc;
			}
		}

		public static class FirstNameComparator implements Comparator
		{
			private boolean sortAsc;

			public FirstNameComparator(boolean sortAsc)
			{
				this.sortAsc = sortAsc;
			}

			public int compare(Object o1, Object o2)
			{
				ReportStudent r1 = (ReportStudent) o1;
				ReportStudent r2 = (ReportStudent) o2;

				int rc =  Utility.compareStrings(r1.getStudent().getFirstName(), r2.getStudent().getFirstName());

				if (!sortAsc)
				{
					rc =- rc;
				}
				return rc;
			}
		}

		public static class IDComparator implements Comparator
		{
			private boolean sortAsc;

			public IDComparator(boolean sortAsc)
			{
				this.sortAsc = sortAsc;
			}

			public int compare(Object o1, Object o2)
			{
				ReportStudent r1 = (ReportStudent) o1;
				ReportStudent r2 = (ReportStudent) o2;

				int rc = Utility.compareStrings(r1.getStudent().getIdNumber(), r2.getStudent().getIdNumber());

				if (!sortAsc)
				{
					rc = -rc;
				}
				return rc;
			}
		}

		public static class GenderComparator implements Comparator
		{
			private boolean sortAsc;

			public GenderComparator(boolean sortAsc)
			{
				this.sortAsc = sortAsc;
			}

			public int compare(Object o1, Object o2)
			{
				ReportStudent r1 = (ReportStudent) o1;
				ReportStudent r2 = (ReportStudent) o2;

				int rc =  Utility.compareStrings(r1.getStudent().getGender(), r2.getStudent().getGender());

				if (!sortAsc)
				{
					rc = -rc;
				}
				return rc;
			}
		}

		public static class BirthdayComparator implements Comparator
		{
			private boolean sortAsc;

			public BirthdayComparator(boolean sortAsc)
			{
				this.sortAsc = sortAsc;
			}

			public int compare(Object o1, Object o2)
			{
				ReportStudent r1 = (ReportStudent) o1;
				ReportStudent r2 = (ReportStudent) o2;

				// Compares the birthday values with their own compareTo rather than the birthday
				// string shown in the column.
				int rc =  r1.getStudent().getBirthday().compareTo(r2.getStudent().getBirthday());

				if (!sortAsc)
				{
					rc = -rc;
				}
				return rc;
			}
		}
	}
		// Variables declaration - do not modify//GEN-BEGIN:variables
		private JButton backBtn;
		private JPanel buttonPnl;
		private JButton createReport;
		private JLabel quickFindLbl;
		private JPanel quickFindPnl;
		private JTextField quickFindTF;
		private JComboBox searchByCB;
		private JLabel searchByLbl;
		private JButton selectDeselectAll;
		private JScrollPane studentSP;
		private JTable studentTbl;
		private JLabel tableLbl;
		private JLabel titleLbl;
		// End of variables declaration//GEN-END:variables
	private TableModel tableModel = null;
}
