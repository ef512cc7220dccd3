package com.qualario.assists.gui.keymath;

import com.qualario.assists.database.Database;
import com.qualario.assists.database.keymath.Admin;
import com.qualario.assists.database.keymath.resources.ErLessonLink;
import com.qualario.assists.gui.ChildPanel;
import com.qualario.assists.gui.GenericTableModel;
import com.qualario.assists.gui.GenericTraversalPolicy;
import com.qualario.assists.platform.Platform;
import com.qualario.assists.util.Utility;
import com.melvivik.assists.er.database.ERIndex;
import com.melvivik.assists.er.database.ERNodeInfo;
import com.melvivik.assists.er.database.ERTreeNode;
import com.melvivik.assists.er.gui.SelectionPanel;
import com.melvivik.assists.framework.database.User;
import com.melvivik.assists.framework.gui.util.ButtonUtility;
import com.solvalio.pdfViewer.PDFViewerBean;

import java.awt.Component;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

public class ERSelectAdmin extends ChildPanel {

	/**
	 * Tree passed to setTree when no recommendations are to be shown.
	 */
	public static int DEFAULT = ERNodeInfo.DEFAULT;

	
	/** Creates new form ERSelectAdmins */
	public ERSelectAdmin() {
		initComponents();

		// changing CTRL to be Command for Macintosh
		if (Platform.isPlatformMacintosh()) {
			// replaceAll takes a regular expression, and "CTRL" matches only itself literally.
			// Label text without CTRL is left unchanged.
			tableLbl.setText(tableLbl.getText().replaceAll("CTRL", "Command"));
		}

		// Focus order is quick find, search-by, table, then Next. Back is not in the cycle. The
		// traversal policy is built from this array in init.
		focusList = new Component[] { quickFindTF, searchByCB, adminTbl, nextBtn };
	}// end constructor

	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	// <editor-fold defaultstate="collapsed" desc=" Generated Code ">
	private void initComponents() {//GEN-BEGIN:initComponents
		titleLbl = new javax.swing.JLabel();
		quickFindPnl = new javax.swing.JPanel();
		searchByLbl = new javax.swing.JLabel();
		searchByCB = new javax.swing.JComboBox<String>();
		quickFindLbl = new javax.swing.JLabel();
		quickFindTF = new javax.swing.JTextField();
		tableLbl = new javax.swing.JLabel();
		adminSP = new javax.swing.JScrollPane();
		adminTbl = new javax.swing.JTable();
		buttonPnl = new javax.swing.JPanel();
		recommendationLbl = new javax.swing.JLabel();
		backBtn = new javax.swing.JButton();
		nextBtn = new javax.swing.JButton();

		setBackground(com.qualario.assists.gui.Application.getColor("color_pnl"));
		setFont(com.qualario.assists.gui.Application.getFont("font_field"));
		setName("er_select_admin"); // NOI18N
		setLayout(new javax.swing.BoxLayout(this, javax.swing.BoxLayout.Y_AXIS));

		titleLbl.setFont(com.qualario.assists.gui.Application.getFont("font_h1"));
		titleLbl.setForeground(com.qualario.assists.gui.Application.getColor("color_h1"));
		titleLbl.setText("Test Records");
		titleLbl.setVerticalAlignment(javax.swing.SwingConstants.TOP);
		titleLbl.setPreferredSize(new java.awt.Dimension(120, 32));
		add(titleLbl);

		quickFindPnl.setBorder(javax.swing.BorderFactory.createTitledBorder(javax.swing.BorderFactory.createEtchedBorder(), "Search", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, com.qualario.assists.gui.Application.getFont("font_border"),
				new java.awt.Color(0, 0, 0)));
		quickFindPnl.setAlignmentX(0.0F);
		quickFindPnl.setAlignmentY(0.0F);
		quickFindPnl.setMaximumSize(new java.awt.Dimension(32767, 80));
		quickFindPnl.setMinimumSize(new java.awt.Dimension(282, 53));
		quickFindPnl.setOpaque(false);
		quickFindPnl.setPreferredSize(new java.awt.Dimension(522, 53));
		quickFindPnl.setLayout(new java.awt.GridBagLayout());

		searchByLbl.setFont(new java.awt.Font("SansSerif", 0, 12));
		searchByLbl.setText("Search by:");
		java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.insets = new java.awt.Insets(0, 8, 2, 0);
		quickFindPnl.add(searchByLbl, gridBagConstraints);

		searchByCB.setFont(getFont());
		// Order must match TableModel.getColumnNames (0 Name through 6 Entry Type), because the
		// selected index is passed as the filter column.
		searchByCB.setModel(new javax.swing.DefaultComboBoxModel<String>(new String[] { "Name", "ID", "Sex", "Birth Date", "Test Date", "Form", "Entry Type" }));
		searchByCB.setMaximumSize(new java.awt.Dimension(200, 32767));
		searchByCB.setOpaque(false);
		searchByCB.addActionListener(new java.awt.event.ActionListener() {

			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				searchByCBActionPerformed(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.ipadx = 18;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.insets = new java.awt.Insets(0, 0, 2, 8);
		quickFindPnl.add(searchByCB, gridBagConstraints);

		quickFindLbl.setFont(new java.awt.Font("SansSerif", 0, 12));
		quickFindLbl.setText("Quick find:");
		quickFindLbl.setFocusable(false);
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
		gridBagConstraints.insets = new java.awt.Insets(0, 8, 2, 0);
		quickFindPnl.add(quickFindLbl, gridBagConstraints);

		quickFindTF.setColumns(20);
		quickFindTF.setFont(getFont());
		quickFindTF.setMinimumSize(new java.awt.Dimension(171, 20));
		quickFindTF.addKeyListener(new java.awt.event.KeyAdapter() {

			@Override
			public void keyReleased(java.awt.event.KeyEvent evt) {
				quickFindTFKeyReleased(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.insets = new java.awt.Insets(0, 0, 2, 8);
		quickFindPnl.add(quickFindTF, gridBagConstraints);

		add(quickFindPnl);

		tableLbl.setFont(com.qualario.assists.gui.Application.getFont("font_h3"));
		tableLbl.setText("Click on a column heading to sort the data in ascending order. If you click again, the column data will sort in descending order.");
		tableLbl.setVerticalAlignment(javax.swing.SwingConstants.BOTTOM);
		tableLbl.setPreferredSize(new java.awt.Dimension(312, 32));
		add(tableLbl);

		adminSP.setAlignmentX(0.0F);
		adminSP.setAlignmentY(0.0F);

		// Keeps the empty placeholder model below from defining the table's columns.
		adminTbl.setAutoCreateColumnsFromModel(false);
		adminTbl.setFont(getFont());
		adminTbl.setModel(new javax.swing.table.DefaultTableModel(

		new Object[][] {}, new String[] {}));
		adminTbl.setAlignmentX(0.0F);
		adminTbl.setAlignmentY(0.0F);
		adminTbl.getSelectionModel().addListSelectionListener(new javax.swing.event.ListSelectionListener() {

			@Override
			public void valueChanged(javax.swing.event.ListSelectionEvent evt) {
				// Acts only once the selection settles, so mouse drags and key moves each rebuild
				// the selection just once.
				if (!evt.getValueIsAdjusting()) {
					// process the selection for every selection method, key operations included
					updateControls();
				}
			}
		});
		adminTbl.addMouseListener(new java.awt.event.MouseAdapter() {

			@Override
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

		recommendationLbl.setFont(com.qualario.assists.gui.Application.getFont("font_h3"));
		recommendationLbl.setForeground(java.awt.Color.red);
		recommendationLbl.setText(
				"Subtests scored using raw score entry will not generate recommendations in KeyMaths-3 Essential Resources.");
		buttonPnl.add(recommendationLbl);

		backBtn.setText("Back");
		buttonPnl.add(javax.swing.Box.createHorizontalGlue());
		backBtn.addActionListener(new java.awt.event.ActionListener() {

			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				backBtnActionPerformed(evt);
			}
		});
		buttonPnl.add(backBtn);

		nextBtn.setText("Next");
		nextBtn.addActionListener(new java.awt.event.ActionListener() {

			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				nextBtnActionPerformed(evt);
			}
		});
		buttonPnl.add(nextBtn);

		add(buttonPnl);

	}// </editor-fold>//GEN-END:initComponents

	public TableModel getTableModel() {
		return tableModel;
	}// end method


	public JTable getTable() {
		// Depends on init having created tableModel. Before that, getTableModel returns null and
		// this call throws NullPointerException.
		return getTableModel().getTable();
	}// end method




	/**
	 * Selections are cleared before switching so the panel returned to does not see this panel's
	 * students or administrations.
	 */
	private void backBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_backBtnActionPerformed
		getApplication().clearSelectedStudents();
		getApplication().clearSelectedAdministrations();
		getApplication().selectPanel(getReturnAppPanelName(), getReturnChildPanelName());
	}//GEN-LAST:event_backBtnActionPerformed

	private void adminTblMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_adminTblMouseClicked
		// A double-click acts like Next. The first click of the pair has already selected the row,
		// so the selection is in place.
		if (evt.getClickCount() > 1) {
			nextBtnActionPerformed(null);
		}// end if
	}//GEN-LAST:event_adminTblMouseClicked

	private void nextBtnActionController() {
		Thread thread = null;

		Runnable displayRunnable = new Runnable() {

			@Override
			public void run() {
				try {
					// check to see if everything is okay so far
					if (!com.qualario.assists.gui.Application.isAvailable()) {
						return;
					}// end if


					SelectionPanel selectionPanel =
							getApplication().getERSelectionPanel();



					// The count was rebuilt by updateControls from the table selection, so at
					// least one row is selected here and getSelectedRow is never -1 on this
					// branch.
					if (getApplication().getNumSelectedAdministrations() < 1) {
						// set the tree to default with no recommendations
						selectionPanel.setTree(DEFAULT);
					} else {
						// get the admin
						ERLaunchAdmin erLaunchAdmin =
								(ERLaunchAdmin) getTableModel().getObject
								(getTable().getSelectedRow());

						// only auto save for item entries
						if (erLaunchAdmin.getEntryType().toLowerCase().indexOf("item") >= 0) {
							// persist the Lesson Links recommendations
							autoSaveLessonLinkIndex(erLaunchAdmin.getAdmin());

							//follow through with all the auto recommendations
							selectionPanel.setTree(ERIndex.KEYMATH_AUTOSAVE_INDEX);
						} else {
							// otherwise set the tree default with no recommendations
							selectionPanel.setTree(DEFAULT);
						}
					}// end if-else

					// change the tool bar
					getApplication().changeToolBar(Application.ER_TOOLBAR);

					// now that the selection panel has been loaded - actually display the panel
					getApplication().getERSelectionPanel().displayHomePanel();

					// sets the PDFViewerBean to unlocked (which mean 100% useable features)
					PDFViewerBean.setKey("PDF_VIEWER_LICENSE_KEY");

					// finally, select the panel
					getApplication().selectPanel("er_main_panel", "selection_panel");

					// tell the system that we are finished with the wait cursor
					getApplication().hideWaitCursor();

					// tell the main system that things are done
					getApplication().hideIndeterminateProgress();
				} finally {
					// Runs even after the early return or an exception, so the application
					// controls disabled before the thread started are always turned back on.
					getApplication().updateControls(true);
				}
			}// end method run
		};// end runnable instantiation



		// disable the controls and show progress before running
		getApplication().updateControls(false);
		// Controls are turned off before the thread starts and back on only in the runnable's
		// finally block. This keeps a second Next click or double-click from starting another load
		// while one is still running.
		getApplication().displayIndeterminateProgress("Opening Essential Resources...");


		// sets the cursor to the wait cursor
		Application.showWaitCursor();

		// this is about as simple as we can get with threads
		thread = new Thread(displayRunnable);
		thread.setPriority(Thread.MAX_PRIORITY);

		// and, last by not least, we start the thread
		thread.start();
	}// end method nextBtnActionController


	private void nextBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_nextBtnActionPerformed
		nextBtnActionController();

	}//GEN-LAST:event_nextBtnActionPerformed

	private void searchByCBActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_searchByCBActionPerformed
		updateListFilter();
	}//GEN-LAST:event_searchByCBActionPerformed

	private void quickFindTFKeyReleased(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_quickFindTFKeyReleased
		updateListFilter();
	}//GEN-LAST:event_quickFindTFKeyReleased

	private void updateListFilter() {
		// Selected administrations are cleared first because TableModel.filter ignores the search
		// text while any administration is selected.
		getApplication().clearSelectedAdministrations();

		if (quickFindTF.getText().length() == 0) {
			// An empty search box passes column -1 with an empty value to the base filter instead
			// of a column index.
			tableModel.filter(-1, "");
		} else {
			// The combo box index is used directly as a column index, so the combo entries must
			// stay in the same order as getColumnNames and getComparator.
			tableModel.filter(searchByCB.getSelectedIndex(), quickFindTF.getText());
		}// end if
	}// end method updateListFilter

	/**
	 * Scores the test first because the recommendation tree is built from those scores. Any
	 * exception is logged and shown, and then swallowed, so the caller still goes on to set the
	 * autosave tree.
	 */
	private void autoSaveLessonLinkIndex(Admin admin) {
		try {
			// make sure the scores are there
			admin.scoreTest(getApplication().database);

			// create the ERTreeNode
			ERTreeNode
					root =
					ErLessonLink.getRootWithRecommendations(admin);

			// persist the index
			ERIndex
					idx =
					new ERIndex(" ", new java.util.Date(), admin.getTestDate(),
					" ",
					getApplication().getUser().getId());

			// This id must match the one later passed to setTree, so the tree opens on the index
			// saved here.
			idx.setId(ERIndex.KEYMATH_AUTOSAVE_INDEX);
			idx.save(root);
		} catch (Exception e) {
			System.err.println("ERSelectAdmin.nextBtnActionPerformed Exception: " + e.toString());
			e.printStackTrace();

			Utility.displayError(getApplication(), "Processing Error",
					"A problem occured while selecting index. If the problem persists, please contact " +
					"Pearson Techincal Support.");
		}// end try-catch
	}// end method autoSaveLessonLinkIndex

	/**
	 * The first call with the application available builds the table model, and later calls reload
	 * its data. If the application is not available, tableModel stays null.
	 */
	public void init() {
		getApplication().clearSelectedAdministrations();


		if (com.qualario.assists.gui.Application.isAvailable()) {
			// set the back panel
			getAppPanel().setBackPanelName(getName());

			// instantiate the table model
			if (tableModel == null) {
				tableModel = new TableModel(adminTbl);
			} else {
				tableModel.updateData();
			}// end if-else
		}// end if

		quickFindTF.setText("");
		searchByCB.setSelectedIndex(0);
		updateControls();

		// cleanup the button area
		ButtonUtility.setButtonSizesTheSame(buttonPnl);

		// set focus traversal policy
		setFocusTraversalPolicy(new GenericTraversalPolicy(focusList));
		setFocusCycleRoot(true);

		// focusList[0] is the quick find field, so typing can start at once.
		focusList[0].requestFocus();
	}// end method init

	protected void reset() {

	}



	/**
	 * Rebuilds the application's selected administrations from the table on every call, replacing
	 * any earlier selection. Rows whose object is null are skipped. With single selection mode, at
	 * most one administration is added.
	 */
	public void updateControls() {
		boolean enableNext = true;

		// check to make sure the application is available
		if (com.qualario.assists.gui.Application.isAvailable()) {
			getApplication().clearSelectedAdministrations();

			int[] selRows = adminTbl.getSelectedRows();

			for (int i = 0; i < selRows.length; i++) {
				ERLaunchAdmin ra = (ERLaunchAdmin) tableModel.getObject(selRows[i]);

				if (ra != null) {
					getApplication().addSelectedAdministration(ra.getAdmin());
				}// end if
			}// end for

			if (getApplication().getNumSelectedAdministrations() > 0) {
				enableNext = true;
			}// end if

		}// end if


		nextBtn.setEnabled(enableNext);
	}// end method updateControls


	public String getReturnChildPanelName() {
		return returnChildPanelName;
	}// end method getReturnChildPanelName


	public void setReturnChildPanelName(String returnChildPanelName) {
		this.returnChildPanelName = returnChildPanelName;
	}// end method setReturnChildPanelName


	public String getReturnAppPanelName() {
		return returnAppPanelName;
	}// end method getReturnAppPanelName


	public void setReturnAppPanelName(String returnAppPanelName) {
		this.returnAppPanelName = returnAppPanelName;
	}// end method setReturnAppPanelName

	public static class TableModel extends GenericTableModel {

		public TableModel(JTable table) {
			super(table);

			// lets make sure that selection is ON
			table.setRowSelectionAllowed(true);
			// we only want a single selection mode
			table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		}// end constructor

		/**
		 * While the application has selected administrations, the column and text are ignored and
		 * the view keeps only rawData rows whose admin is selected, re-sorted. Otherwise filtering
		 * is left to the base class.
		 */
		public void filter(int displayColumnIdx, String filterVal) {
			// getApplication can be null, and in that case the base filter is used.
			if (getApplication() != null &&
					getApplication().getNumSelectedAdministrations() > 0) {
				// Capacity is sized to rawData because at most every raw row can be kept.
				data = new Vector(rawData.size());

				for (int i = 0; i < rawData.size(); i++) {
					ERLaunchAdmin ra = (ERLaunchAdmin) rawData.get(i);
					if (getApplication().adminIsSelected(ra.getAdmin())) {
						data.add(ra);
					}// end if
				}// end for

				sort();
			} else {
				super.filter(displayColumnIdx, filterVal);
			}// end if-else
		}// end method filter

		public String[] getColumnNames() {
			return new String[] { "Name", "ID", "Sex", "Birth Date", "Test Date", "Form", "Entry Type" };
		}// end method getColumnNames

		/**
		 * Indexes follow getColumnNames. An index outside 0..6 returns null.
		 */
		public java.util.Comparator getComparator(int columnIndex,
				boolean sortAsc) {
			Comparator comp = null;


			switch (columnIndex) {
				case 0:
					comp = new ERLaunchAdmin.NameComparator(sortAsc);
					break;
				case 1:
					comp = new ERLaunchAdmin.IdComparator(sortAsc);
					break;
				case 2:
					comp = new ERLaunchAdmin.GenderComparator(sortAsc);
					break;
				case 3:
					comp = new ERLaunchAdmin.BirthdayComparator(sortAsc);
					break;
				case 4:
					comp = new ERLaunchAdmin.TestDateComparator(sortAsc);
					break;
				case 5:
					comp = new ERLaunchAdmin.FormComparator(sortAsc);
					break;
				// Entry type column
				case 6:
					comp = new ERLaunchAdmin.EntryComparator(sortAsc);
					break;
			}// end switch

			return comp;
		}// end method getComparator

		/**
		 * A row or column out of range, or a column with no case, yields an empty string instead
		 * of throwing.
		 */
		public String getStringValueAt(Vector vector, int rowIndex,
				int columnIndex) {
			String s = "";
			ERLaunchAdmin ra = null;


			if (rowIndex < vector.size() &&
					columnIndex < getColumnCount()) {
				ra = (ERLaunchAdmin) vector.get(rowIndex);

				switch (columnIndex) {
					case 0:
						s = ra.getStudentName();
						break;
					case 1:
						s = ra.getStudentIdNumber();
						break;
					case 2:
						s = ra.getStudentGender();
						break;
					case 3:
						s = ra.getStudentBirthdayString();
						break;
					case 4:
						s = ra.getTestDateString();
						break;
					case 5:
						s = ra.getForm();
						break;
					// Entry type column
					case 6:
						s = ra.getEntryType();
						break;
				}// end switch
			}// end if

			return s;
		}// end method getStringValueAt

		/**
		 * On a SQL error, the error is shown and an empty vector is returned, so the table shows
		 * no rows. A null database or user throws IllegalArgumentException from getERLaunchAdmins,
		 * which is not caught here.
		 */
		public Vector loadRawData() {
			try {
				return ERLaunchAdmin.getERLaunchAdmins(getApplication().database, getApplication().getUser());
			} catch (java.sql.SQLException sqle) {
				// error returns in the rawData load should be a system error
				Utility.displayError(getApplication(), "loadRawData Error",
						"ERSelectAdmins.loadRawData: " + sqle.toString());
				System.err.println("ERSelectAdmins.loadRawData: " + sqle.toString());
			}// end try-catch


			return new Vector();
		}// end method loadRawData
	}// end class TableModel

	/**
	 * Application here is the class from this package, not the fully qualified
	 * com.qualario.assists.gui.Application used for availability checks, fonts and colours.
	 */
	private static Application getApplication() {
		return (Application) Application.instance;
	}// end method getApplication


	/**
	 * This object is a glass for an <code>Admin</code>'s object.
	 * It contains all the needed methods to process an <code>Admin</code>'s object
	 * into its pertinent parts for the ERSelectAdmins panel.
	 * <p/>
	 * This class is NOT to be persisted, it is for display purposes only.
	 *
	 */
	public static class ERLaunchAdmin {

		/** the instance of Admin */
		private Admin admin;

		/** create new ERLaunchAdmin */
		public ERLaunchAdmin(Admin admin) {
			this.admin = admin;
		}// end constructor


		public Admin getAdmin() {
			return admin;
		}// end getAdmin


		public String getStudentName() {
			return admin.getStudent().getNameLFM();
		}// end getStudentName


		public String getStudentIdNumber() {
			return admin.getStudent().getIdNumber();
		}// end getStudentIdNumber


		public String getStudentGender() {
			return admin.getStudent().getGenderName();
		}// end getStudentGender


		public java.sql.Date getStudentBirthday() {
			return admin.getStudent().getBirthday();
		}// end getStudentBirthday


		public String getStudentBirthdayString() {
			return admin.getStudent().getBirthdayString();
		}// end getStudentBirthdayString


		public java.util.Date getTestDate() {
			return admin.getTestDate();
		}// end getTestDate


		public String getTestDateString() {
			return admin.getTestDateString();
		}// end getTestDateString


		public String getForm() {
			return admin.getFormTypeIdString();
		}// end getForm

		// entry type shown in the Test records
		public String getEntryType() {
			return admin.getEntryType();
		}// end getEntryType


		/**
		 * This method is used to get all the valid ERLaunchAdmin objects
		 * given a database and user combination.
		 * <p/>
		 * @param database <code>Database</code> the database to query
		 * @param user <code>User</code> the user to query the rows on
		 * @return <code>Vector</code> of ERLaunchAdmin rows that meet the criteria supplied
		 * @throws <code>IllegalArgumentException</code> if the database or the user is null
		 * @throws <code>java.sql.SQLException</code> if a database error occured
		 * @see Admin.getAdmins
		 */
		public static Vector getERLaunchAdmins(Database database,
				User user)
				throws java.sql.SQLException {
			// get the vector of admins (based on the criteria supplied)
			Vector adminVect;
			Vector v;
			Admin admin;

			// checking for something some methods require
			if (database == null || user == null) {
				throw new IllegalArgumentException("ERLaunchAdmin.getERLaunchAdmins: " +
						"Either database instance or user instance is null.");
			}// end if

			// A null result is treated as an empty list, so the table loads with no rows instead
			// of failing.
			adminVect = Admin.getAdmins(database, user);

			if (adminVect == null) {
				System.err.println("ERLaunchAdmin.getERLaunchAdmins: " +
						"The admin vector returned from admin was null");
				adminVect = new Vector();
			}// end if

			v = new Vector();
			v.clear();
			for (int i = 0; i < adminVect.size(); i++) {
				admin = (Admin) adminVect.elementAt(i);

				// score the admin's object
				admin.scoreTest(getApplication().database);

				v.add(new ERLaunchAdmin(admin));
			}// end for

			return v;
		}// end method getERLaunchAdmins


		public static class NameComparator
				implements java.util.Comparator

		{

			private boolean sortAsc;


			public NameComparator(boolean sortAsc)
			{
				this.sortAsc = sortAsc;
			}// end constructor


			@Override
			public int compare(Object o1,
					Object o2)
			{
				int rc = 0;
				ERLaunchAdmin r1 = (ERLaunchAdmin)o1;
				ERLaunchAdmin r2 = (ERLaunchAdmin)o2;


				rc = Utility.compareStrings(r1.getStudentName(), r2.getStudentName());

				// A descending sort is made by negating the ascending result. The same pattern is
				// used in every comparator below.
				if (!sortAsc)
				{
					rc =  - rc;
				}// end if

				return rc;
			}// end method compare


		}// end class NameComparator


		public static class IdComparator
				implements java.util.Comparator

		{

			private boolean sortAsc;


			public IdComparator(boolean sortAsc)
			{
				this.sortAsc = sortAsc;
			}// end constructor


			@Override
			public int compare(Object o1,
					Object o2)
			{
				int rc = 0;
				ERLaunchAdmin r1 = (ERLaunchAdmin)o1;
				ERLaunchAdmin r2 = (ERLaunchAdmin)o2;


				rc = Utility.compareStrings(r1.getStudentIdNumber(), r2.getStudentIdNumber());

				if (!sortAsc)
				{
					rc =  - rc;
				}// end if

				return rc;
			}// end method compare


		}// end class IdComparator


		public static class GenderComparator
				implements java.util.Comparator

		{

			private boolean sortAsc;


			public GenderComparator(boolean sortAsc)
			{
				this.sortAsc = sortAsc;
			}// end constructor


			@Override
			public int compare(Object o1,
					Object o2)
			{
				int rc = 0;
				ERLaunchAdmin r1 = (ERLaunchAdmin)o1;
				ERLaunchAdmin r2 = (ERLaunchAdmin)o2;


				rc = Utility.compareStrings(r1.getStudentGender(), r2.getStudentGender());

				if (!sortAsc)
				{
					rc =  - rc;
				}// end if

				return rc;
			}// end method compare


		}// end class GenderComparator


		public static class BirthdayComparator
				implements java.util.Comparator

		{

			private boolean sortAsc;


			public BirthdayComparator(boolean sortAsc)
			{
				this.sortAsc = sortAsc;
			}// end constructor


			@Override
			public int compare(Object o1,
					Object o2)
			{
				int rc = 0;
				ERLaunchAdmin r1 = (ERLaunchAdmin)o1;
				ERLaunchAdmin r2 = (ERLaunchAdmin)o2;


				// Both birthdays must be non-null. A null on the first object throws
				// NullPointerException here.
				rc = r1.getStudentBirthday().compareTo(r2.getStudentBirthday());

				if (!sortAsc)
				{
					rc =  - rc;
				}// end if

				return rc;
			}// end method compare


		}// end class BirthdayComparator


		public static class TestDateComparator
				implements java.util.Comparator

		{

			private boolean sortAsc;


			public TestDateComparator(boolean sortAsc)
			{
				this.sortAsc = sortAsc;
			}// end constructor


			@Override
			public int compare(Object o1,
					Object o2)
			{
				int rc = 0;
				ERLaunchAdmin r1 = (ERLaunchAdmin)o1;
				ERLaunchAdmin r2 = (ERLaunchAdmin)o2;


				// Both test dates must be non-null for compareTo.
				rc = r1.getTestDate().compareTo(r2.getTestDate());

				if (!sortAsc)
				{
					rc =  - rc;
				}// end if

				return rc;
			}// end method compare


		}// end class TestDateComparator


		public static class FormComparator
				implements java.util.Comparator

		{

			private boolean sortAsc;


			public FormComparator(boolean sortAsc)
			{
				this.sortAsc = sortAsc;
			}// end constructor


			@Override
			public int compare(Object o1,
					Object o2)
			{
				int rc = 0;
				ERLaunchAdmin r1 = (ERLaunchAdmin)o1;
				ERLaunchAdmin r2 = (ERLaunchAdmin)o2;


				rc = Utility.compareStrings(r1.getForm(), r2.getForm());

				if (!sortAsc)
				{
					rc =  - rc;
				}// end if

				return rc;
			}// end method compare


		}// end class FormComparator


		// comparator for entry type
		public static class EntryComparator
				implements java.util.Comparator

		{

			private boolean sortAsc;


			public EntryComparator(boolean sortAsc)
			{
				this.sortAsc = sortAsc;
			}// end constructor


			@Override
			public int compare(Object o1,
					Object o2)
			{
				int rc = 0;
				ERLaunchAdmin r1 = (ERLaunchAdmin)o1;
				ERLaunchAdmin r2 = (ERLaunchAdmin)o2;


				rc = Utility.compareStrings(r1.getEntryType(), r2.getEntryType());

				if (!sortAsc)
				{
					rc =  - rc;
				}// end if

				return rc;
			}// end method compare


		}// end class EntryComparator

	}// end class ERLaunchAdmin

	private JLabel titleLbl;
	private JPanel quickFindPnl;
	private JLabel searchByLbl;
	private JComboBox<String> searchByCB;
	private JLabel quickFindLbl;
	private JTextField quickFindTF;
	private JLabel tableLbl;
	private JScrollPane adminSP;
	private JTable adminTbl;
	private JLabel recommendationLbl;
	private JPanel buttonPnl;
	private JButton backBtn;
	private JButton nextBtn;
	private TableModel tableModel = null;

	private Component[] focusList;
	private String returnChildPanelName = "";
	private String returnAppPanelName = "";
}
