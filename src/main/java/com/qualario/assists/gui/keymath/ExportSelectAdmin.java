/*
 * Lists the test administrations loaded for the current user in a sortable, searchable table, lets
 * the user select rows, and writes the selected ones to a file the user chooses.
 * ReportAdmin.getReportAdmins wraps each Admin with copied student fields, and TableModel serves
 * them to the table. If the application already holds selected administrations, the table is
 * restricted to those. The export button picks the file and then starts a worker thread. Depending
 * on exportType, that thread runs either a merge export through the database or a research-file
 * export through ResearchFileExporter. init must run before the table is used, because it creates
 * the tableModel that the filter, selection and export code read.
 */
package com.qualario.assists.gui.keymath;

import com.qualario.assists.database.keymath.Admin;
import com.qualario.assists.database.keymath.Database;
import com.qualario.assists.database.keymath.ResearchFileExporter;
import com.qualario.assists.gui.ChildPanel;
import com.qualario.assists.gui.GenericTableModel;
import com.qualario.assists.gui.GenericTraversalPolicy;
import com.qualario.assists.util.Utility;
import com.qualario.assists.util.UtilityANZ;
import com.melvivik.assists.framework.database.Student;
import com.melvivik.assists.framework.database.User;
import com.melvivik.assists.framework.gui.util.ButtonUtility;

import java.awt.Component;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.sql.SQLException;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JFileChooser;
import javax.swing.JTable;

public class ExportSelectAdmin extends ChildPanel {

	/**
	 * Value that sends the export through the merge path; every other value is handed to
	 * ResearchFileExporter.setExportType.
	 */
	public static final int EXPORT_TYPE_MERGE = 0;
	
	public static final int EXPORT_TYPE_DERIVED_ONLY = 1;
	
	public static final int EXPORT_TYPE_DERIVED_ITEM = 2;

	/**
	 * Tab order for the panel, rebuilt on each init by setFocusTraversalPolicy.
	 */
	protected Component[] focusList;
	
	/**
	 * Stays null until init runs while the application is available; every table lookup in this
	 * class goes through it.
	 */
	private TableModel tableModel = null;
	
	/**
	 * Used until setExportType is called, so by default the button runs a research-file export.
	 */
	private int exportType = EXPORT_TYPE_DERIVED_ONLY;
	
	/** Creates new form ExportSelectAdmin */
	public ExportSelectAdmin() {
		initComponents();
	}
	
	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	private void initComponents() {
        // Builds a vertical BoxLayout of title, search panel, hint label, table and button row, in
        // that order.
        titleLbl = new javax.swing.JLabel();
        quickFindPnl = new javax.swing.JPanel();
        searchByLbl = new javax.swing.JLabel();
        searchByCB = new javax.swing.JComboBox();
        quickFindLbl = new javax.swing.JLabel();
        quickFindTF = new javax.swing.JTextField();
        tableLbl = new javax.swing.JLabel();
        adminSP = new javax.swing.JScrollPane();
        adminTbl = new javax.swing.JTable();
        buttonPnl = new javax.swing.JPanel();
        backBtn = new javax.swing.JButton();
        selectAllBtn = new javax.swing.JButton();
        exportBtn = new javax.swing.JButton();

        setBackground(Application.getColor("color_pnl"));
        setName("export_select_admin");
        setLayout(new javax.swing.BoxLayout(this, javax.swing.BoxLayout.Y_AXIS));

        titleLbl.setFont(Application.getFont("font_h1"));
        titleLbl.setForeground(Application.getColor("color_h1"));
        titleLbl.setText("Select Test Record(s)");
        titleLbl.setVerticalAlignment(javax.swing.SwingConstants.TOP);
        titleLbl.setPreferredSize(new java.awt.Dimension(120, 32));
        add(titleLbl);

        quickFindPnl.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Search", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, Application.getFont("font_border"), new java.awt.Color(0, 0, 0)));
        quickFindPnl.setAlignmentX(0.0F);
        quickFindPnl.setAlignmentY(0.0F);
        // The width cap of Integer.MAX_VALUE lets the search panel stretch sideways in the
        // BoxLayout, while its height stays at most 80.
        quickFindPnl.setMaximumSize(new java.awt.Dimension(2147483647, 80));
        quickFindPnl.setMinimumSize(new java.awt.Dimension(282, 53));
        quickFindPnl.setOpaque(false);
        quickFindPnl.setPreferredSize(new java.awt.Dimension(522, 53));
        quickFindPnl.setLayout(new java.awt.GridBagLayout());

        searchByLbl.setFont(new java.awt.Font("SansSerif", 0, 12));
        searchByLbl.setText("Search By:");
        // Columns on the search row are set by gridx: quick-find label 0, text field 1, "Search
        // By" label 2, combo 3, whatever the order of the add calls.
        java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 2;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints1.insets = new java.awt.Insets(0, 8, 2, 0);
        quickFindPnl.add(searchByLbl, gridBagConstraints1);

        searchByCB.setBackground(new java.awt.Color(253, 253, 245));
        // The entries follow TableModel.getColumnNames, so the selected index can be passed
        // straight to filter as a column index.
        searchByCB.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "Name", "ID", "Sex", "Birth Date", "Test Date", "Form" }));
        searchByCB.setMaximumSize(new java.awt.Dimension(200, 32767));
        searchByCB.setMinimumSize(new java.awt.Dimension(85, 20));
        searchByCB.setOpaque(false);
        searchByCB.setPreferredSize(new java.awt.Dimension(85, 20));
        searchByCB.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                searchByCBActionPerformed(evt);
            }
        });

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 3;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.weightx = 0.5;
        gridBagConstraints1.insets = new java.awt.Insets(0, 0, 2, 8);
        quickFindPnl.add(searchByCB, gridBagConstraints1);

        quickFindLbl.setFont(new java.awt.Font("SansSerif", 0, 12));
        quickFindLbl.setText("Quick find:");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints1.insets = new java.awt.Insets(0, 8, 2, 0);
        quickFindPnl.add(quickFindLbl, gridBagConstraints1);

        quickFindTF.setColumns(20);
        quickFindTF.setMinimumSize(new java.awt.Dimension(171, 20));
        // The filter is re-applied on each key release, so the table narrows as the user types.
        quickFindTF.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                quickFindTFKeyReleased(evt);
            }
        });

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(0, 0, 2, 8);
        quickFindPnl.add(quickFindTF, gridBagConstraints1);

        add(quickFindPnl);

        tableLbl.setText("Select any Test Record(s) you wish to export. ");
        tableLbl.setVerticalAlignment(javax.swing.SwingConstants.BOTTOM);
        tableLbl.setPreferredSize(new java.awt.Dimension(312, 32));
        add(tableLbl);

        adminSP.setAlignmentX(0.0F);
        adminSP.setAlignmentY(0.0F);

        // Columns are not generated from the model, so the empty placeholder model adds no
        // columns.
        adminTbl.setAutoCreateColumnsFromModel(false);
        adminTbl.setModel(new javax.swing.table.DefaultTableModel(
                new Object[][] {

                }, new String[] {}));
        adminTbl.setAlignmentX(0.0F);
        adminTbl.setAlignmentY(0.0F);
        adminTbl.getSelectionModel().addListSelectionListener(new javax.swing.event.ListSelectionListener() {
            public void valueChanged(javax.swing.event.ListSelectionEvent evt) {
                // Intermediate events while a selection is being dragged are skipped, so
                // updateControls runs once the selection settles.
                if (!evt.getValueIsAdjusting())
                    updateControls();
            }
        });
        adminTbl.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                adminTblMouseClicked(evt);
            }
        });

        adminSP.setViewportView(adminTbl);

        add(adminSP);

        buttonPnl.setAlignmentX(0.0F);
        buttonPnl.setAlignmentY(0.0F);
        buttonPnl.setOpaque(false);
        buttonPnl.setLayout(new javax.swing.BoxLayout(buttonPnl, javax.swing.BoxLayout.LINE_AXIS));

        backBtn.setText("Back");
        // Leading glue pushes the three buttons to the right edge of the row.
        buttonPnl.add(Box.createHorizontalGlue());
        backBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                backBtnActionPerformed(evt);
            }
        });

        buttonPnl.add(backBtn);

        selectAllBtn.setText("Select All");
        selectAllBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                selectAllBtnActionPerformed(evt);
            }
        });

        buttonPnl.add(selectAllBtn);

        exportBtn.setText("Export Data");
        // Starts disabled; updateControls turns it on once a usable row is selected.
        exportBtn.setEnabled(false);
        exportBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                exportBtnActionPerformed(evt);
            }
        });

        buttonPnl.add(exportBtn);

        add(buttonPnl);

    }

	private void selectAllBtnActionPerformed(java.awt.event.ActionEvent evt) {

		// Selecting every row fires the selection listener, which runs updateControls and can
		// enable export.
		adminTbl.selectAll();
		
	}

	private void backBtnActionPerformed(java.awt.event.ActionEvent evt) {

		// Returns to the sibling panel registered as "import_export_type".
		selectSibling("import_export_type");	
	}

	private void adminTblMouseClicked(java.awt.event.MouseEvent evt) {

	}
	/**
	 * Written on the event thread by the export button and read by the two export methods on the
	 * worker thread.
	 */
	private File exportFile = null;
	private javax.swing.JScrollPane adminSP;
	private javax.swing.JTable adminTbl;
	private javax.swing.JButton backBtn;
	private javax.swing.JPanel buttonPnl;
	private javax.swing.JButton exportBtn;
	private javax.swing.JLabel quickFindLbl;
	private javax.swing.JPanel quickFindPnl;
	private javax.swing.JTextField quickFindTF;
	private javax.swing.JComboBox searchByCB;
	private javax.swing.JLabel searchByLbl;
	private javax.swing.JButton selectAllBtn;
	private javax.swing.JLabel tableLbl;
	private javax.swing.JLabel titleLbl;
	
	/**
	 * Asks for a target file, clears any existing file with the user's consent, then runs the
	 * export off the event thread with a progress display.
	 */
	private void exportBtnActionPerformed(java.awt.event.ActionEvent evt) {
		JFileChooser chooser = new JFileChooser();
		chooser.setDialogTitle("Location and Name of " + (this.exportType == ExportSelectAdmin.EXPORT_TYPE_MERGE ? "Merge" : "Export") + " File");
		int rc = chooser.showSaveDialog(Application.instance);
		// Cancel or a dialog error leaves the panel unchanged.
		if (rc != JFileChooser.APPROVE_OPTION) return;
		exportFile = chooser.getSelectedFile();
		if (exportFile == null) return;

        if (exportFile.exists()) {
			boolean delOk = Utility.displayOkCancel("File Exists",
													"The file '" + exportFile.getAbsolutePath() + "' already exists.  Click OK to overwrite it.", "OK", "Cancel",
													1, false);			
			if (!delOk) return;
            // The result of delete is ignored, so the exists check that follows is what detects a
            // failed delete and stops the export.
            exportFile.delete();
			if (exportFile.exists()) {
				Utility.displayError(Application.instance, "Cannot Delete File", "Unable to delete the selected file.  Please make sure your account on this computer has permission to perform this action, or select a different file.");
				return;
			}
        }
		
		// The thread is stored on the application so other code can see that a job is running.
		Application.instance.workerThread = new Thread(new Runnable() {
			public void run() {
				try {
					// Progress is hidden on both the success and the failure path before any
					// dialog is shown.
					Application.instance.displayIndeterminateProgress("Exporting selected Test Record(s)...");
					if (exportType == ExportSelectAdmin.EXPORT_TYPE_MERGE)
						exportMergeAdminsRunnable();
					else
						exportAdminsRunnable();
					Application.instance.hideIndeterminateProgress();
					Utility.displayInfo(Application.instance, "Export Complete",
										"The selected test record(s) have been exported to the file '" + exportFile.getAbsolutePath() + "'");
				} catch (Exception e) {
					System.err.println(e);
					Application.instance.hideIndeterminateProgress();
					Utility.displayError(Application.instance, "Exporting Error",
										 "Error while attempting to export the selected information.\n\nDETAILS: " + e.getMessage());
				}
				// Runs after both the success and failure paths, so the application is released
				// and its controls re-enabled whatever the outcome.
				Application.instance.workerThread = null;
				Application.instance.updateControls(true);
			}
		});
		// Application controls are disabled before the thread starts, so no second export can
		// begin while this one runs.
		Application.instance.updateControls(false);
		Application.instance.workerThread.start();

	}
	
	/**
	 * Maps the selected table rows to their Admin objects and hands them, with an open stream to
	 * the export file, to the database's exportAdmins. The stream is closed in finally even when
	 * the export throws. With no rows selected, an empty array is passed.
	 */
	protected void exportMergeAdminsRunnable() throws Exception {
		
		if (exportFile == null) return;
		
		FileOutputStream fos = new FileOutputStream(exportFile);
		try {
			int[] selRows = adminTbl.getSelectedRows();
			int len = selRows.length;
			Admin[] admins = new Admin[len];
			for (int i = 0; i < len; i++)
				admins[i] = tableModel.getReportAdmin(selRows[i]).getAdmin();
			((Database)Application.instance.database).exportAdmins(fos, admins);
		} finally {
			fos.close();
		}
	}

	/**
	 * Writes the selected administrations as a research file through a BufferedWriter. Before
	 * writing, each Admin gets its area and subtest confidence levels from ImportExportType's
	 * static values. Failures are printed with a stack trace and rethrown as a new Exception that
	 * carries only the original's toString.
	 */
	protected void exportAdminsRunnable() throws Exception {
        BufferedWriter bufferedWriter = null;

		try {
			// Returning here still runs finally, where the null writer is skipped.
			if (exportFile == null) return;
			bufferedWriter = new BufferedWriter(new FileWriter(exportFile));
			com.qualario.assists.database.Database database = Application.instance.database;
			ResearchFileExporter rfe = new ResearchFileExporter(database, bufferedWriter);
			if(bufferedWriter == null || database == null || rfe == null){
				System.err.println("ExportSelectAdmin.exportAddminsRunnable: bufferedWriter, database, or rte is null.");
				return;
			}

			int[] selectedRows = adminTbl.getSelectedRows();
			int length = selectedRows.length;
			Admin[] administrations = new Admin[length];

			for (int i = 0; i < length; i++){
				administrations[i] = tableModel.getReportAdmin(selectedRows[i]).getAdmin();

				// The levels are set on the Admin objects held in the table model, so those
				// objects keep the values after the export.
				administrations[i].setAreaConfidenceLevel(com.qualario.assists.gui.keymath.ImportExportType.areaConf);
				administrations[i].setSubtestConfidenceLevel(com.qualario.assists.gui.keymath.ImportExportType.subtestConf);
				}
			rfe.setExportType(this.exportType);
			// The norm group also comes from ImportExportType's static field, shared with the
			// screen before this one.
			rfe.generateResearchFile(administrations, com.qualario.assists.gui.keymath.ImportExportType.normGroup);
		}catch (Exception e){
				e.printStackTrace();
				throw new Exception("ExportSelectAdmin.exportAdminsRunnable: " + e.toString());
		}
		finally{
			if (bufferedWriter != null) {
				bufferedWriter.close();
			}
		}
	}
	
	private void searchByCBActionPerformed(java.awt.event.ActionEvent evt) {
		updateListFilter();
	}
	
	private void quickFindTFKeyReleased(java.awt.event.KeyEvent evt) {
		updateListFilter();
	}
	
	/**
	 * Clears the application's selected administrations first, so TableModel.filter takes the
	 * search branch. Empty text passes -1 and "" in place of the combo index. For example,
	 * choosing "ID" (index 1) and typing "12" calls filter(1, "12").
	 */
	private void updateListFilter() {
		Application.instance.clearSelectedAdministrations();
		if (quickFindTF.getText().length() == 0)
			tableModel.filter(-1, "");
		else
			tableModel.filter(searchByCB.getSelectedIndex(), quickFindTF.getText());
	}
	
	/**
	 * Prepares the panel each time it is shown. When the application is available, it clears the
	 * application's selections, makes this panel the back target, and builds the model on the
	 * first call or reloads its data on later calls. It then resets the search controls, button
	 * state and focus order.
	 */
	public void init() {
		if (Application.isAvailable()) {
			Application.instance.clearSelectedAdministrations();
			getAppPanel().setBackPanelName(getName());
			
			if (tableModel == null)
				tableModel = new TableModel(adminTbl);
			else
				tableModel.updateData();
		}
		
		quickFindTF.setText("");
		searchByCB.setSelectedIndex(0);
		updateControls();
		setFocusTraversalPolicy();
		// Gives the buttons a common size, so relabeling by setExportType still leaves a uniform
		// row.
		ButtonUtility.setButtonSizesTheSame(buttonPnl);
	}

	/**
	 * Keeps Tab cycling inside this panel in the listed order, starting with focus in the
	 * quick-find field.
	 */
	private void setFocusTraversalPolicy() {
		focusList = new Component[] { quickFindTF, searchByCB, adminTbl, selectAllBtn, exportBtn, backBtn  };
		
		setFocusTraversalPolicy(new GenericTraversalPolicy(focusList));
		setFocusCycleRoot(true);
		focusList[0].requestFocus();
	}

	protected void reset() {

		
	}
	
	/**
	 * Export is enabled only when the application is available, at least one row is selected, and
	 * the first selected row maps to a model object. getSelectedRow returns -1 when nothing is
	 * selected, and that value is what reaches getObject.
	 */
	public void updateControls() {
		boolean enableExport = false;
		if (Application.isAvailable())
			if (adminTbl.getSelectedRowCount() > 0)
				enableExport = true;
		ReportAdmin ra =(ExportSelectAdmin.ReportAdmin) tableModel.getObject(adminTbl.getSelectedRow());
		exportBtn.setEnabled(enableExport && ra != null);
	}
	
	/**
	 * Stores the mode read by the export button and relabels the screen. Merge mode shows
	 * "Continue" on the button, and every other value shows "Export Data".
	 */
	public void setExportType(int set) {

		this.exportType = set;

		if (this.exportType == ExportSelectAdmin.EXPORT_TYPE_MERGE) {
			this.titleLbl.setText("Select Test Record(s) for Merge File");
			this.tableLbl.setText("Select any Test Record(s) you wish to add to the merge file.");
			this.exportBtn.setText("Continue");
		} 
		else {
			this.titleLbl.setText("Select Test Record(s) for Export");
			this.tableLbl.setText("Select any Test Record(s) you wish to export.");
			this.exportBtn.setText("Export Data");
		}
	}
	
	// ********************************************
	// CLASSES
	// ********************************************
	public static class TableModel extends GenericTableModel {
		public TableModel(JTable table) {
			super(table);
		}
		
		// When administrations are already selected in the application, show only those
		public void filter(int displayColumnIdx, String filterVal) {

			// Rebuilds data from rawData, keeping each ReportAdmin whose Admin the application
			// reports as selected, then re-sorts. The column and search text are ignored in this
			// branch.
			if(Application.instance != null && Application.instance.getNumSelectedAdministrations() > 0){
				data = new Vector(rawData.size());
				for (int i = 0; i < rawData.size(); i++) {
					ReportAdmin ra = (ReportAdmin) rawData.get(i);
					if(Application.instance.adminIsSelected(ra.getAdmin()))
							data.add(ra);
					}
					sort();
				}
				else{
					super.filter(displayColumnIdx,filterVal);
				}
			}
		
		/**
		 * Index order 0 to 5 is shared with getComparator, getStringValueAt and the search-by
		 * combo.
		 */
		public String[] getColumnNames() {
			return new String[] { "Name", "ID", "Sex", "Birth Date", "Test Date", "Form" };
		}
		
		public Comparator getComparator(int columnIndex, boolean sortAsc) {
			Comparator comp = null;
			// An index outside 0 to 5 matches no case and returns null.
			switch (columnIndex) {
				case 0:	comp = new ReportAdmin.NameComparator(sortAsc);		break;
				case 1:	comp = new ReportAdmin.IdComparator(sortAsc);		break;
				case 2:	comp = new ReportAdmin.GenderComparator(sortAsc);	break;
				case 3:	comp = new ReportAdmin.BirthdayComparator(sortAsc);	break;
				case 4:	comp = new ReportAdmin.TestDateComparator(sortAsc);	break;
				case 5:	comp = new ReportAdmin.FormComparator(sortAsc);	    break;
			}
			return comp;
		}
		
		public String getStringValueAt(Vector vector, int rowIndex, int columnIndex) {
			String s = "";
			// A row past the end of the vector or a column past the column count yields "".
			if (rowIndex < vector.size() && columnIndex < getColumnCount()) {
				ReportAdmin ra = (ReportAdmin) vector.get(rowIndex);
				switch (columnIndex) {
					case 0: s = ra.getStudent();				break;
					case 1: s = ra.getIdNumber();				break;
					case 2: s = ra.getGender();				    break;
					case 3: s = ra.getBirthdayString();		    break;
					case 4: s = ra.getTestDateString();	        break;
					case 5: s = ra.getForm();	        break;
				}
			}
			return s;
		}
		
		/**
		 * On an SQL failure it shows and logs the error and returns an empty vector, so the table
		 * shows no rows instead of failing.
		 */
		public Vector loadRawData() {
			try {
				return ReportAdmin.getReportAdmins(Application.instance.database, Application.instance.getUser());
			} catch (SQLException sqle) {
				Utility.displayError(Application.instance, "loadRawData Error", "ExportSelectedAdmins.loadRawData: " + sqle.toString());
				System.err.println("ExportSelectedAdmins.loadRawData: " + sqle.toString());
				return new Vector();
			}
		}
		
		/**
		 * Returns null when the row has no object or the object is not a ReportAdmin.
		 */
		public ReportAdmin getReportAdmin(int row) {
			Object obj = getObject(row);
			if (obj != null && (obj instanceof ReportAdmin))
				return (ReportAdmin) obj;
			return null;
		}
	}
	
	/**
	 * One table row: it holds its Admin and copies of the student's name, gender, ID and birthday
	 * taken at construction. Form is read from the Admin at construction, while test date values
	 * are read from the Admin on each call.
	 */
	public static class ReportAdmin {
		private Admin		admin;
		
		private String		student;
		
		private String		form;

		private String		gender;

		private String		idNumber;

		private java.sql.Date		birthday;

		/**
		 * The student fields are copied once here, so later edits to the Student do not reach this
		 * row. The admin must be non-null and must have a student.
		 */
		public ReportAdmin(Admin admin) {
			this.admin = admin;
			
			Student std = admin.getStudent();
			form = admin.getFormTypeIdString();
			student = std.getNameLFM();
			gender = std.getGenderName();
			idNumber = std.getIdNumber();
			birthday = std.getBirthday();
		}
		
		public Admin getAdmin() { return admin; }
		public void setAdmin(Admin admin) {this.admin = admin; }
		
		public String getForm() { return form; }
		public void setForm(String form) { this.form = form; }

		public String getStudent() { return student; }
		public void setStudent(String student) { this.student = student; }
		
		/**
		 * Null arguments throw IllegalArgumentException. A null result from Admin.getAdmins is
		 * logged and treated as empty, and each element must be an Admin.
		 */
		public static Vector getReportAdmins(com.qualario.assists.database.Database database, User user) throws SQLException {
			if (database == null)
				throw new IllegalArgumentException("ReportAdmin.getReportAdmins: null database");
			if (user == null)
				throw new IllegalArgumentException("ReportAdmin.getReportAdmins: null user");
			
			Vector adminVect = Admin.getAdmins(database, user);
			if(adminVect == null){
				System.err.println("ReportAdmin.getReportAdmins: The admin vector returned from admin was null");
				adminVect = new Vector();
			}
			
			Vector v = new Vector();
			v.clear();
			for (int i = 0; i < adminVect.size(); i++)
				v.add(new ReportAdmin((Admin) adminVect.elementAt(i)));
			
			return v;
		}
		
		public String getBirthdayString() {
			// Date formatting is left to UtilityANZ.getDisplayDate.
			return UtilityANZ.getDisplayDate(birthday);
		}
		
		public String getGender(){
			return gender;
			
		}
		
		public String getIdNumber(){
			return idNumber;		
		}
		
		public String getTestDateString() {
			return admin.getTestDateString();
		}
		
		public java.sql.Date getBirthday() { return birthday; }
		public void setBirthday(java.sql.Date birthday) { this.birthday = birthday; }
		public java.util.Date getTestDate() { return admin.getTestDate(); }
		
		/**
		 * Compares display names through Utility.compareStrings and negates the result when
		 * sortAsc is false; for example, -1 becomes 1 for a descending sort. The comparators below
		 * follow the same pattern.
		 */
		public static class NameComparator implements Comparator {
			private boolean sortAsc;
			public NameComparator(boolean sortAsc) {
				this.sortAsc = sortAsc;
			}
			public int compare(Object o1, Object o2) {
				ReportAdmin r1 = (ReportAdmin) o1;
				ReportAdmin r2 = (ReportAdmin) o2;
				int rc = Utility.compareStrings(r1.getStudent(), r2.getStudent());
				return sortAsc ? rc : -rc;
			}
		}
		
		public static class IdComparator implements Comparator {
			private boolean sortAsc;
			public IdComparator(boolean sortAsc) {
				this.sortAsc = sortAsc;
			}
			public int compare(Object o1, Object o2) {
				ReportAdmin r1 = (ReportAdmin) o1;
				ReportAdmin r2 = (ReportAdmin) o2;
				int rc = Utility.compareStrings(r1.getIdNumber(), r2.getIdNumber());
				return sortAsc ? rc : -rc;
			}
		}

		public static class GenderComparator implements Comparator {
			private boolean sortAsc;
			public GenderComparator(boolean sortAsc) {
				this.sortAsc = sortAsc;
			}
			public int compare(Object o1, Object o2) {
				ReportAdmin r1 = (ReportAdmin) o1;
				ReportAdmin r2 = (ReportAdmin) o2;
				int rc = Utility.compareStrings(r1.getGender(), r2.getGender());
				return sortAsc ? rc : -rc;
			}
		}

		public static class BirthdayComparator implements Comparator {
			private boolean sortAsc;
			public BirthdayComparator(boolean sortAsc) {
				this.sortAsc = sortAsc;
			}
			public int compare(Object o1, Object o2) {
				ReportAdmin r1 = (ReportAdmin) o1;
				ReportAdmin r2 = (ReportAdmin) o2;
				// Compares dates chronologically by calling compareTo on both birthdays, so both
				// must be set.
				int rc = r1.getBirthday().compareTo(r2.getBirthday());
				return sortAsc ? rc : -rc;
			}
		}
		
		public static class TestDateComparator implements Comparator {
			private boolean sortAsc;
			public TestDateComparator(boolean sortAsc) {
				this.sortAsc = sortAsc;
			}
			public int compare(Object o1, Object o2) {
				ReportAdmin r1 = (ReportAdmin) o1;
				ReportAdmin r2 = (ReportAdmin) o2;
				// Orders rows chronologically by the test date read from each Admin.
				int rc = r1.getTestDate().compareTo(r2.getTestDate());
				return sortAsc ? rc : -rc;
			}
		}
		
		public static class FormComparator implements Comparator {
			private boolean sortAsc;
			public FormComparator(boolean sortAsc) {
				this.sortAsc = sortAsc;
			}
			public int compare(Object o1, Object o2) {
				ReportAdmin r1 = (ReportAdmin) o1;
				ReportAdmin r2 = (ReportAdmin) o2;
				int rc = Utility.compareStrings(r1.getForm(), r2.getForm());
				return sortAsc ? rc : -rc;
			}
		}
	}
}
