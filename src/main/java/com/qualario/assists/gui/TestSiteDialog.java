/*
 * Shows the test sites of the application's default product in a filterable, sortable table so the
 * user can pick one, and can optionally add or edit sites through the nested modal AddSite form.
 * Every constructor runs initComponents first so the buttons exist, then setColumns and
 * setOptions, and init last, because init builds the search box from columns and loads rows using
 * the active-only flag in options. The selection listener keeps selectedSite in step with the
 * table, and Select hides the dialog so the caller can read getSelectedSite afterwards, while
 * Close clears it. AddSite shares the outer columns, column names, formatters, table model and
 * selectedSite, saves a TestSite to the database, and then refreshes the table.
 */
package com.qualario.assists.gui;

import com.qualario.assists.util.Utility;
import com.melvivik.assists.framework.database.ParameterException;
import com.melvivik.assists.framework.database.TestSite;
import com.melvivik.assists.framework.gui.util.ButtonUtility;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.sql.SQLException;
import java.util.Comparator;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.text.DefaultFormatter;

public class TestSiteDialog extends JDialog {
	/**
	 * Each option is a separate bit, so options combine with |; for example ADD_OPTION |
	 * EDIT_OPTION | SELECT_OPTION is 0x0B and shows the Add, Edit and Select buttons.
	 * ACTIVEONLY_OPTION controls no button; getDefaultTableData reads it to drop inactive sites.
	 */
	public static final int ADD_OPTION       = 0x01;
	public static final int EDIT_OPTION      = 0x02;
	public static final int DELETE_OPTION    = 0x04;
	public static final int SELECT_OPTION    = 0x08;
	public static final int CLOSE_OPTION     = 0x10;
	public static final int ACTIVEONLY_OPTION = 0x20;
	public static final int DEFAULT_OPTIONS  = SELECT_OPTION | CLOSE_OPTION;
        /**
         * Bitmask of the *_OPTION flags. The default shows only the Select and Close buttons and
         * loads inactive sites too.
         */
        private int options = DEFAULT_OPTIONS;
	
	/**
	 * Column ids index columnName and are the values stored in columns. Id 0 has an empty name and
	 * no case in getStringValueAt, so a column given id 0 would display "Error".
	 */
	public static final int ERROR          =  0;
	public static final int ID_COLUMN      =  1;
	public static final int NAME_COLUMN    =  2;
	public static final int IDNUMBER_COLUMN = 3;
	public static final int PRODUCTID_COLUMN = 4;
	public static final int ACTIVE_COLUMN  =  5;  // Active.
	/**
	 * The order of this array is the display order; table position t shows the field named by
	 * columns[t].
	 */
	public static final int[] DEFAULT_COLUMNS = { ID_COLUMN, NAME_COLUMN, IDNUMBER_COLUMN, PRODUCTID_COLUMN, ACTIVE_COLUMN  };

	/**
	 * Indexed by column id, not by table position. Header names, search-box entries and the
	 * AddSite field labels are all read from here. Because the array belongs to the instance,
	 * setColumnNames changes only this dialog.
	 */
	private String[] columnName = { "", "ID", "Site Name", "ID Number", "Product ID", "Status" };
        /**
         * Noun used in the "Select ..." title and in AddSite's "Add ..." or "Edit ..." title.
         */
        protected String addEditName = "Test Site";
        /**
         * Ids of the displayed columns in display order. It must be non-null before init runs,
         * because updateSearchCbx and the table model iterate over it.
         */
        private int[] columns;
        
        protected SiteTableModel tableModel = null;
	/**
	 * Vector of TestSite rows. SiteTableModel.loadRawData returns whatever vector this field
	 * currently holds.
	 */
	protected Vector tableData = new Vector();
	private ListSelectionListener lsListener;
	/**
	 * Set by the selection listener when exactly one row is selected and cleared by Close.
	 * AddSite.addSite also sets it to the newly created site.
	 */
	protected TestSite selectedSite = null;
	/**
	 * Passed to AddSite's text fields when the form is built. init fills both formatters with the
	 * defaults, so they are non-null by the time a form opens.
	 */
	protected DefaultFormatter nameFormatter;
	protected DefaultFormatter idFormatter;
        
        public TestSiteDialog() {
            initComponents();
            setColumns(DEFAULT_COLUMNS);
            setOptions(DEFAULT_OPTIONS);
            init();
        }
        public TestSiteDialog(int options, int[] columns) {
            initComponents();
            setColumns(columns);
            setOptions(options);
            init();
        }
        /**
         * setColumnNames runs after setColumns and before init, so the search combo box built in
         * init already shows the renamed columns.
         */
        public TestSiteDialog(int options, int[] columns, String[] columnNames) {
            initComponents();
            setColumns(columns);
            setOptions(options);
            setColumnNames(columns, columnNames);
            init();
        }
	public TestSiteDialog(java.awt.Frame parent, boolean modal) {
            super(parent, modal);
            initComponents();
            setColumns(DEFAULT_COLUMNS);
            setOptions(DEFAULT_OPTIONS);
            init();
	}
        public TestSiteDialog(java.awt.Frame parent, boolean modal, int options, int[] columns) {
            super(parent, modal);
            initComponents();
            setColumns(columns);
            setOptions(options);
            init();
        }
        public TestSiteDialog(java.awt.Frame parent, boolean modal, int options, int[] columns, String[] columnNames) {
            super(parent, modal);
            initComponents();
            setColumns(columns);
            setOptions(options);
            setColumnNames(columns, columnNames);
            init();
        }
        
	/**
	 * init runs after columns and options are set. It loads rows, installs the renderer and
	 * selection tracking, wires Add and Edit, and installs the default input formatters.
	 */
	private void init() {
		titleLbl.setText("Select "+addEditName);
		setTitle(Application.instance.getTitle());
		getContentPane().setBackground(Application.getColor("color_pnl"));
		Utility.setOpacity(this);
		Utility.centerComponent(this);
		tableScp.getViewport().setBackground(Color.WHITE);
		// The data loads after setOptions, so ACTIVEONLY_OPTION is already in effect for this
		// first query.
		setTableData(getDefaultTableData());
		// Every current column gets the renderer that grays out inactive sites.
		for(int t=0; t<siteTbl.getColumnCount(); t++)
			siteTbl.getColumnModel().getColumn(t).setCellRenderer(new TableCellRenderer());
		lsListener = new SelectionListener();
		siteTbl.getSelectionModel().addListSelectionListener(lsListener);
		siteTbl.setSelectionBackground(new Color(170,170,255));
		// Pressing Enter fires Select, which hides the dialog and keeps the current selection.
		getRootPane().setDefaultButton(selectBtn);
		updateSearchCbx();
		addBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				addBtnActionPerformed(evt);
			}
		});
		editBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				editBtnActionPerformed(evt);
			}
		});
		setNameFormatter(null);
		setIDFormatter(null);
		ButtonUtility.setButtonSizesTheSame(southPnl);
	}
        
	public void setColumns(int[] columns) {
            this.columns = columns;
        }
        
        /**
         * Pairs col[t] with name[t] for the shorter of the two arrays. For example, col {2,3} with
         * names {"Name"} renames only id 2. A col value outside 0..5 throws an index exception.
         * The search box built in init is not rebuilt by this method.
         */
        public void setColumnNames(int[] col, String[] name) {
            int length = col.length;
            if(name.length < length) length = name.length;
            for(int t = 0; t < length; t++)
                columnName[col[t]] = name[t];
        }
        
	/**
	 * Only button visibility changes at once. ACTIVEONLY_OPTION takes effect the next time
	 * getDefaultTableData runs.
	 */
	public void setOptions(int options) {
		this.options = options;
		addBtn.setVisible((options & ADD_OPTION) != 0);
		editBtn.setVisible((options & EDIT_OPTION) != 0);
		deleteBtn.setVisible((options & DELETE_OPTION) != 0);
		closeBtn.setVisible((options & CLOSE_OPTION) != 0);
		selectBtn.setVisible((options & SELECT_OPTION) != 0);
                repaint();
	}

	public void setTitleLbl(String text) {
		titleLbl.setText(text);
	}

	/**
	 * mainPnl holds the buttons, the find bar and the table, but not the title panel, so the
	 * dialog's working area can be shown inside another container.
	 */
	public JPanel getAsPanel() {
		return mainPnl;
	}

	/**
	 * Hook for subclasses to veto a save. addSite and editSite call save only when this returns
	 * true.
	 */
	protected boolean isTestSiteValid(TestSite site) {
		return true;
	}

	/**
	 * Passing null restores the default formatter.
	 */
	public void setNameFormatter(DefaultFormatter formatter) {
		if(formatter == null)
			nameFormatter = getDefaultNameFormatter();
		else
			nameFormatter = formatter;
	}
	public void setIDFormatter(DefaultFormatter formatter) {
		if(formatter == null)
			idFormatter = getDefaultIDFormatter();
		else
			idFormatter = formatter;
	}
	
	private DefaultFormatter getDefaultNameFormatter() {
		// Accepts 0 to 20 letters, spaces, apostrophes, hyphens and periods. With allowsInvalid
		// set to false, an edit that would make the text stop matching is refused as it is typed.
		Pattern nameFormat = Pattern.compile("^[a-zA-Z '\\-\\.]{0,20}$");
		RegexPatternFormatter fmt = new RegexPatternFormatter(nameFormat,true);
	 	fmt.setAllowsInvalid(false);
		return fmt;
	}
	
	private DefaultFormatter getDefaultIDFormatter() {
		// Accepts 0 to 10 digits.
		Pattern idFormat = Pattern.compile("^[0-9]{0,10}$");
		RegexPatternFormatter fmt = new RegexPatternFormatter(idFormat,false);
	 	fmt.setAllowsInvalid(false);
		return fmt;
	}
	
	/**
	 * Returns null after Close, or when the table does not have exactly one row selected.
	 */
	public TestSite getSelectedSite() {
		return selectedSite;
	}

	public Vector getTableData() {
		return tableData;
	}

	/**
	 * The first call creates the model bound to siteTbl. Later calls re-run the current filter so
	 * the table picks up the new vector.
	 */
	public void setTableData(Vector data) {
		this.tableData = data;
		if(tableModel == null)
                     tableModel = new SiteTableModel(siteTbl);
                else
                     updateListFilter();
	}

	/**
	 * Entries follow the order of columns, so the combo box index equals the table column
	 * position; updateListFilter passes that index straight to the model.
	 */
	private void updateSearchCbx() {
            Vector items = new Vector();
            for(int t=0; t<columns.length; t++)
                items.add(columnName[columns[t]]);
            searchCbx.setModel(new DefaultComboBoxModel(items));
	}

	/**
	 * Keeps only sites whose ID number is one or more digits, so "0042" is kept while "A12" and ""
	 * are dropped. Inactive sites are also dropped when ACTIVEONLY_OPTION is set. On an
	 * SQLException the error is reported and the vector is returned as collected so far, possibly
	 * empty.
	 */
	public Vector getDefaultTableData() {
		Vector tSites = new Vector();
		TestSite[] aTestSite;
		int t;
		try {
			aTestSite = TestSite.getTestSites(Application.instance.database.getConnection(),
									   Application.instance.getDefaultProductId(), false);
			for(t=0; t<aTestSite.length; t++) {
                                // Only sites with a numeric ID number.
                                if(aTestSite[t].getIdNumber().matches("\\d+")) {
                                    // With the active-only option, skip inactive sites.
                                    if((options & ACTIVEONLY_OPTION) != 0 && !aTestSite[t].isActive()) {
                                        //Do nothing
                                    } else
                                        tSites.add(aTestSite[t]);
                                }
			}
                } catch (SQLException sqle) {
			com.qualario.assists.error.Error.handleError(312, "TestSiteDialog.getDefaultTableData", sqle);
		}
		return tSites;
	}

	/**
	 * Does nothing when there is no application instance or database. With empty find text all
	 * rows are shown; otherwise rows are filtered on the column chosen in the search box.
	 */
	private void updateListFilter() {
		if(Application.instance==null ||Application.instance.database==null)
			return;
		if(findTxf.getText().length() == 0)
			tableModel.updateData();
		else
			tableModel.updateData(searchCbx.getSelectedIndex(), findTxf.getText());
	}

	/**
	 * After this call selectedSite and the enabled state of Edit and Select no longer follow the
	 * table.
	 */
	protected void removeListSelectionListener() {
		siteTbl.getSelectionModel().removeListSelectionListener(lsListener);
	}

	/**
	 * AddSite is modal, so setVisible(true) blocks until the form hides, and the list is
	 * refiltered afterwards. Edit is enabled only while one row is selected, so selectedSite is
	 * set when the form opens.
	 */
	protected void editBtnActionPerformed(ActionEvent evt) {
		AddSite addSite = new AddSite(this, true, selectedSite);
		addSite.setVisible(true);
		addSite.dispose();
		updateListFilter();
	}

	/**
	 * Clearing the selection first makes the selection listener null selectedSite and disable Edit
	 * and Select. After the form closes the rows are reloaded from the database so a new site
	 * appears.
	 */
	protected void addBtnActionPerformed(ActionEvent evt) {
		siteTbl.getSelectionModel().clearSelection();
		AddSite addSite = new AddSite(this, true);
		addSite.setVisible(true);
		addSite.dispose();
		setTableData(getDefaultTableData());
		updateListFilter();
	}

	/**
	 * A null name means the field is not showing (isFormValid passes null), and counts as valid.
	 * Only empty text is rejected. Subclasses may tighten this.
	 */
	protected boolean isNameValid(String name) {
		if(name != null && name.length() <= 0)
			return false;
		return true;
	}

	/**
	 * Same rule as isNameValid: null, meaning the field is hidden, passes, and an empty ID number
	 * fails.
	 */
	protected boolean isIDValid(String id) {
		if(id != null && id.length() <= 0)
			return false;
		return true;
	}

	/**
	 * Builds the widget tree: the title sits in the north of the content pane, and mainPnl in the
	 * center holds the button row to the south and the find bar above the table. Edit and Select
	 * start disabled until a single row is selected.
	 */
	private void initComponents() {//GEN-BEGIN:initComponents

                titlePnl = new javax.swing.JPanel();
                titleLbl = new javax.swing.JLabel();
                mainPnl = new javax.swing.JPanel();
                southPnl = new javax.swing.JPanel();
                deleteBtn = new javax.swing.JButton();
                addBtn = new javax.swing.JButton();
                editBtn = new javax.swing.JButton();
                closeBtn = new javax.swing.JButton();
                selectBtn = new javax.swing.JButton();
                centerPnl = new javax.swing.JPanel();
                findPnl = new javax.swing.JPanel();
                findLbl = new javax.swing.JLabel();
                findTxf = new javax.swing.JTextField();
                searchLbl = new javax.swing.JLabel();
                searchCbx = new javax.swing.JComboBox();
                tablePnl = new javax.swing.JPanel();
                tableScp = new javax.swing.JScrollPane();
                siteTbl = new javax.swing.JTable();

                setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
                setBackground(Application.getColor("color_pnl"));
                titlePnl.setOpaque(false);
                titlePnl.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

                titleLbl.setFont(Application.getFont("font_h1"));
                titleLbl.setForeground(Application.getColor("color_h1"));
                titleLbl.setText("Select Test Site");
                titleLbl.setVerticalAlignment(javax.swing.SwingConstants.TOP);
                titlePnl.add(titleLbl);

                getContentPane().add(titlePnl, java.awt.BorderLayout.NORTH);

                mainPnl.setBackground(Application.getColor("color_pnl"));
                mainPnl.setBorder(javax.swing.BorderFactory.createEmptyBorder(5, 5, 5, 5));
                mainPnl.setLayout(new java.awt.BorderLayout());

                southPnl.setOpaque(false);
                southPnl.setLayout(new java.awt.FlowLayout(FlowLayout.CENTER, 4, 5));

                deleteBtn.setText("Delete");
                deleteBtn.setDefaultCapable(false);
                southPnl.add(deleteBtn);

                addBtn.setText("Add");
                addBtn.setDefaultCapable(false);
                southPnl.add(addBtn);

                editBtn.setText("Edit");
                editBtn.setDefaultCapable(false);
                editBtn.setEnabled(false);
                southPnl.add(editBtn);

                closeBtn.setText("Close");
                closeBtn.setDefaultCapable(false);
                closeBtn.addActionListener(new java.awt.event.ActionListener() {
                    public void actionPerformed(java.awt.event.ActionEvent evt) {
                        closeBtnActionPerformed(evt);
                    }
                });

                southPnl.add(closeBtn);

                selectBtn.setText("Select");
                selectBtn.setEnabled(false);
                selectBtn.addActionListener(new java.awt.event.ActionListener() {
                    public void actionPerformed(java.awt.event.ActionEvent evt) {
                        selectBtnActionPerformed(evt);
                    }
                });

                southPnl.add(selectBtn);

                mainPnl.add(southPnl, java.awt.BorderLayout.SOUTH);

                centerPnl.setOpaque(false);
                centerPnl.setLayout(new java.awt.BorderLayout());

                findPnl.setBackground(Application.getColor("color_req"));
                findPnl.setLayout(new java.awt.FlowLayout(FlowLayout.LEFT));

                findLbl.setForeground(new java.awt.Color(255, 255, 255));
                findLbl.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
                findLbl.setText("Quick Find:");
                findPnl.add(findLbl);

                findTxf.setFocusCycleRoot(true);
                findTxf.setPreferredSize(new java.awt.Dimension(128, 22));
                findTxf.addKeyListener(new java.awt.event.KeyAdapter() {
                    public void keyReleased(java.awt.event.KeyEvent evt) {
                        findTxfKeyReleased(evt);
                    }
                });

                findPnl.add(findTxf);

                searchLbl.setForeground(new java.awt.Color(255, 255, 255));
                searchLbl.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
                searchLbl.setText("  Search By:");
                findPnl.add(searchLbl);

                searchCbx.setOpaque(false);
                searchCbx.setPreferredSize(null);
                findPnl.add(searchCbx);

                centerPnl.add(findPnl, java.awt.BorderLayout.NORTH);

                tablePnl.setOpaque(false);
                tablePnl.setRequestFocusEnabled(false);
                tablePnl.setLayout(new java.awt.BorderLayout());

                // With this off, JTable does not rebuild its columns from the model when the
                // structure changes, so existing columns and their renderers remain in place.
                siteTbl.setAutoCreateColumnsFromModel(false);
                siteTbl.addMouseListener(new java.awt.event.MouseAdapter() {
                    public void mouseClicked(java.awt.event.MouseEvent evt) {
                        siteTblMouseClicked(evt);
                    }
                });

                tableScp.setViewportView(siteTbl);

                tablePnl.add(tableScp, java.awt.BorderLayout.CENTER);

                centerPnl.add(tablePnl, java.awt.BorderLayout.CENTER);

                mainPnl.add(centerPnl, java.awt.BorderLayout.CENTER);

                getContentPane().add(mainPnl, java.awt.BorderLayout.CENTER);

                pack();
        }//GEN-END:initComponents

    /**
     * A double-click acts like Select: it hides the dialog and leaves selectedSite as the
     * selection listener set it.
     */
    private void siteTblMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_siteTblMouseClicked
    	// Select the clicked site on double-click.
    	if(evt.getClickCount() == 2) {
           selectBtnActionPerformed(null);
        }
    }//GEN-LAST:event_siteTblMouseClicked

    /**
     * The filter is re-applied after every key release, so the table follows the find text as it
     * is typed.
     */
    private void findTxfKeyReleased(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_findTxfKeyReleased
        updateListFilter();
    }//GEN-LAST:event_findTxfKeyReleased

    /**
     * Hides without touching selectedSite, so a caller of a modal dialog reads the choice once
     * setVisible returns.
     */
    private void selectBtnActionPerformed(ActionEvent evt) {
        setVisible(false);
    }
    /**
     * Clears the choice first, so the caller sees null after the dialog closes.
     */
    private void closeBtnActionPerformed(ActionEvent evt) {
        selectedSite = null;
        setVisible(false);
    }


    // Inner classes.

    private class TableCellRenderer extends DefaultTableCellRenderer {
       /**
        * Null cells return the renderer without calling super. For other cells the row's TestSite
        * is fetched from the model, and inactive sites are drawn in light gray while active ones
        * are drawn in black.
        */
       public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
          if(value == null) return this;
          super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

          Object object = ((SiteTableModel)table.getModel()).getObject(row);
          if (((TestSite)object).isActive()) {
	     setForeground(Color.BLACK);;
	  } else {
	     setForeground(Color.LIGHT_GRAY);
	  }
          return this;
       }
    }

    /**
     * Maps each table position through columns to a TestSite field. Only the name, ID-number and
     * status columns supply comparators; getComparator returns null for the ID and product-ID
     * columns.
     */
    public class SiteTableModel extends GenericTableModel {
		
		public SiteTableModel(JTable table) {
			super(table);
		}
		public String[] getColumnNames() {
			String[] names = new String[columns.length];
			for(int t=0; t<names.length; t++)
				names[t] = columnName[columns[t]];
			return names;
		}
		/**
		 * Replaces the site object at the given raw-data index. editSite uses this so the edited
		 * row shows its new values.
		 */
		public void setTestSite(TestSite site, int row) {
			rawData.set(row, site);
		}
		public Comparator getComparator(int columnIndex, boolean sortAsc) {
			Comparator comp = null;
			switch (columns[columnIndex]) {
				case NAME_COLUMN:	comp = new NameComparator(sortAsc); break;
				case IDNUMBER_COLUMN:	comp = new IDNumberComparator(sortAsc); break;
				case ACTIVE_COLUMN:	comp = new ActiveComparator(sortAsc); break;
			}
			return comp;
		}
		/**
		 * Returns "Error" for out-of-range rows or columns, for a null site, or for an unknown
		 * column id. For example, with columns {2,5}, position 1 resolves to ACTIVE_COLUMN and
		 * gives "Active" or "Inactive".
		 */
		public String getStringValueAt (Vector vector, int rowIndex, int columnIndex) {
			if (rowIndex >= vector.size() || columnIndex >= getColumnCount())
				return "Error";
			TestSite tSite = (TestSite)vector.get(rowIndex);
			if(tSite == null) return "Error";
                        switch (columns[columnIndex]) {
                                case ID_COLUMN:           
                                        return String.valueOf(tSite.getId());
				case NAME_COLUMN:
					return tSite.getName();
				case IDNUMBER_COLUMN:
					return tSite.getIdNumber();
				case PRODUCTID_COLUMN:
					return String.valueOf(tSite.getProductId());
			    case ACTIVE_COLUMN:
                            return (tSite.isActive() ? "Active" : "Inactive");
			}
			return "Error";
		}
		/**
		 * Reads the outer tableData field, so a vector replaced through setTableData is picked up
		 * on the next update.
		 */
		public Vector loadRawData()
		{
			return getTableData();
		}
	}
        /**
         * One form serves both adding and editing; the edit flag, set only by the three-argument
         * constructor, chooses the title, the prefill, the status row and which save path runs.
         */
        protected class AddSite extends JDialog {
        
        private NoBeepFormattedTextField nameTxf = null,
                                         idNumberTxf = null;
	private JCheckBox statusCbx = null;
        private JLabel titleLbl = null, nameLbl = null,
                       idNumberLbl = null, statusLbl = null;
        private JButton closeBtn = new JButton("Close"),
                        saveBtn = new JButton("Save");
        private TestSite editSite = null;
        private boolean edit = false;
	
	/** Creates a new instance of AddSite */
	public AddSite(JDialog parent, boolean modal) {
            super(parent, modal);
            init();
        }
        
	/**
	 * Edit mode: the form is prefilled from editSite and shows the Active checkbox.
	 */
	public AddSite(JDialog parent, boolean modal, TestSite editSite) {
            super(parent, modal);
            this.editSite = editSite;
            edit = true;
            init();
        }
        
        private void init() {
            setResizable(false);
            setTitle(Application.instance.getTitle());
            getContentPane().setBackground(Application.getColor("color_pnl"));
            nameLbl = new JLabel(columnName[NAME_COLUMN] + ": ");
            idNumberLbl = new JLabel(columnName[IDNUMBER_COLUMN] + ": ");
            statusLbl = new JLabel("Active: ");
            nameLbl.setVisible(false);
            idNumberLbl.setVisible(false);
            statusLbl.setVisible(false);
            
            nameTxf = new NoBeepFormattedTextField(nameFormatter);
            idNumberTxf = new NoBeepFormattedTextField(idFormatter);
            nameTxf.setText("");
            idNumberTxf.setText("");
            statusCbx = new JCheckBox("",false);
            // Prefills only when a site was passed in. In add mode the fields keep the empty text
            // set just above.
            if(editSite != null) {
                nameTxf.setText(edit ? editSite.getName() : "");
                idNumberTxf.setText(edit ? editSite.getIdNumber() : "");
                statusCbx.setSelected(edit ? editSite.isActive() : false);
            }
            nameTxf.setVisible(false);
            idNumberTxf.setVisible(false);
            statusCbx.setVisible(false);
            // Only fields for the displayed columns are shown. For example, with columns {1,2}
            // only the name appears, and the hidden ID field then passes validation as null.
            for(int t=0; t<columns.length; t++) {
                switch(columns[t]) {
                    case NAME_COLUMN:
                        nameLbl.setVisible(true);
                        nameTxf.setVisible(true);
                        break;
                    case IDNUMBER_COLUMN:
                        idNumberLbl.setVisible(true);
                        idNumberTxf.setVisible(true);
                        break;
                    case ACTIVE_COLUMN:
                        statusLbl.setVisible(true);
                        statusCbx.setVisible(true);
                        break;
                }
            }
            setResizable(false);
            setBackground(Application.getColor("color_pnl"));
            getContentPane().setLayout(new BorderLayout());
            
            titleLbl = new JLabel((edit ? "Edit" : "Add") + " "+addEditName);
            getContentPane().add(titleLbl,BorderLayout.NORTH);
            titleLbl.setFont(Application.getFont("font_h1"));
            titleLbl.setForeground(Application.getColor("color_h1"));
            
            JPanel mainPnl = new JPanel(new GridBagLayout());
            mainPnl.setOpaque(false);
            mainPnl.setBorder(new EmptyBorder(new Insets(5,5,5,5)));
            getContentPane().add(mainPnl,BorderLayout.CENTER);
            
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.insets = new Insets(5,5,5,5);
            gbc.anchor = GridBagConstraints.EAST;
	    gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.weightx = 1; gbc.gridx = 0; gbc.gridy = 0;
            mainPnl.add(nameLbl,gbc);
            gbc.weightx = 3; gbc.gridx = 1; gbc.gridy = 0;
            mainPnl.add(nameTxf,gbc);
            gbc.weightx = 1; gbc.gridx = 0; gbc.gridy = 1;
            mainPnl.add(idNumberLbl,gbc);
            gbc.weightx = 3; gbc.gridx = 1; gbc.gridy = 1;
            mainPnl.add(idNumberTxf,gbc);
            // The status row exists only in edit mode; addSite always saves new sites as active.
            if(edit) {
                 gbc.weightx = 1; gbc.gridx = 0; gbc.gridy = 2;
                 mainPnl.add(statusLbl,gbc);
        	 gbc.weightx = 3; gbc.gridx = 1; gbc.gridy = 2;
        	 gbc.anchor = GridBagConstraints.WEST;
            	 mainPnl.add(statusCbx,gbc);
            }
            
            JPanel buttonPnl = new JPanel(new FlowLayout(FlowLayout.CENTER));
            buttonPnl.setOpaque(false);
            buttonPnl.add(closeBtn,gbc);
            buttonPnl.add(saveBtn,gbc);
            
            getContentPane().add(buttonPnl,BorderLayout.SOUTH);
            
            // A fixed preferred size, together with setResizable(false), keeps the form at a
            // constant size.
            mainPnl.setPreferredSize(new Dimension(320,100));
            pack();
            Utility.setOpacity(this);
            Utility.centerComponent(this);
            
            // Clears the outer dialog's selectedSite, not a field of this form, so cancelling an
            // edit also drops the outer choice while the table row stays selected.
            closeBtn.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    selectedSite = null;
                    setVisible(false);
                }
            });
            
            // On a successful save the form hides and the model reloads from tableData. For adds,
            // the outer Add handler then reloads from the database.
            saveBtn.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    if((edit ? editSite() : addSite())) {
                        setVisible(false);
                        tableModel.updateData();
                    }
                }
            });
            
            getRootPane().setDefaultButton(saveBtn);
            	
            // Tab order runs name, ID number, status, Save, Close.
            Component[] focusList = new Component[] {nameTxf,idNumberTxf,statusCbx,saveBtn,closeBtn};
            setFocusTraversalPolicy(new GenericTraversalPolicy(focusList));
	    
            KeyValidationListener kvl = new KeyValidationListener();
	    nameTxf.addKeyListener(kvl);
	    idNumberTxf.addKeyListener(kvl);
	    
	    // Validates once the form is shown, because isShowing is false before then, so Save
	    // reflects the prefilled text.
	    addComponentListener(new ComponentAdapter() {
		public void componentShown(ComponentEvent evt) {
		    isFormValid();	
		}	
	    });
        }
        
        public void setTitleLbl(String text) {
		titleLbl.setText(text);
	}
        
	/**
	 * Hidden fields report isShowing false and are passed as null, which counts as valid. The
	 * non-short-circuit & runs both checks. Save is enabled only while the result is true.
	 */
	private boolean isFormValid() {
		boolean valid;
		String nameText = (nameTxf.isShowing() ? nameTxf.getText() : null);
		String idText = (idNumberTxf.isShowing() ?  idNumberTxf.getText() : null);
		valid = isNameValid(nameText) & isIDValid(idText);
		saveBtn.setEnabled(valid);
		return valid;
	}
	
	/**
	 * Looks up the trimmed, upper-cased name within the default product. It reports a duplicate
	 * only when that site's ID number also matches, ignoring case and outer spaces. For example,
	 * an existing site NORTH with ID 12 makes "north" "12" a duplicate, but not "north" "13". On
	 * an SQLException the error is reported and false is returned.
	 */
	private boolean siteExists() {
		try {
			TestSite site = TestSite.findSite(Application.instance.database.getConnection(),
									 nameTxf.getText().trim().toUpperCase(),
									 Application.instance.getDefaultProductId());
			if(site == null)
				return false;
			if(site.getIdNumber().trim().equalsIgnoreCase(idNumberTxf.getText().trim()))
				return true;
		} catch (SQLException sqle) {
			com.qualario.assists.error.Error.handleError(310, "TestSiteDialog.getDefaultTableData", sqle);
		}
		return false;
	}
        
        /**
         * Takes the database id from the row still selected in the outer table. Name and ID number
         * are trimmed and upper-cased before saving, and the saved object replaces that row in the
         * model. Returns false on invalid input, a vetoed site, or a reported error.
         */
        private boolean editSite() {
            if(!isFormValid())
                return false;
            try {
                TestSite site = new TestSite(((TestSite)tableModel.getObject(siteTbl.getSelectedRow())).getId(),
                                             nameTxf.getText().trim().toUpperCase(),
                                             Application.instance.getDefaultProductId(),
                                             statusCbx.isSelected(),
                                             idNumberTxf.getText().trim().toUpperCase());
                site.setName(nameTxf.getText().trim().toUpperCase());
                site.setIdNumber(idNumberTxf.getText().trim().toUpperCase());
                site.setActive(statusCbx.isSelected());
                
                if(isTestSiteValid(site)) {
                    site.save(Application.instance.database.getConnection());
			tableModel.setTestSite(site, siteTbl.getSelectedRow());
                    return true;
                }
            } catch (ParameterException pex) { com.qualario.assists.error.Error.handleError(314, "TestSiteDialog.AddSite.editSite", pex);
            } catch (SQLException sqle) { com.qualario.assists.error.Error.handleError(314, "TestSiteDialog.AddSite.editSite", sqle);
            }
            return false;
        }
        
        /**
         * A new site is built with id -1, the default product and active status, and is stored in
         * selectedSite before saving. The outer getSelectedSite therefore returns it, and it stays
         * set even if isTestSiteValid rejects it.
         */
        private boolean addSite() {
            if(!isFormValid())
                return false;
            try {
                if(siteExists()) {
                    JOptionPane.showMessageDialog(this, 
						   "That test site is already in use.",
						   "Duplicate warning",
						   JOptionPane.WARNING_MESSAGE);	
                     return false;
		}
		selectedSite = new TestSite(-1,
				   nameTxf.getText().trim().toUpperCase(),
				   Application.instance.getDefaultProductId(),
				   true,
				   idNumberTxf.getText().trim().toUpperCase());
                if(isTestSiteValid(selectedSite)) {
                    selectedSite.save(Application.instance.database.getConnection());
                    return true;
                }
            } catch (ParameterException pex) { 
                com.qualario.assists.error.Error.handleError(313, "TestSiteDialog.AddSite.addSite", pex);
            } catch (SQLException sqle) {
                com.qualario.assists.error.Error.handleError(313, "TestSiteDialog.AddSite.addSite", sqle);
            }
            return false;
        }
        
        /**
         * Re-validates after every key release in the two text fields, so Save enables and
         * disables as the user types.
         */
        private class KeyValidationListener implements KeyListener {
		public void keyPressed(KeyEvent ke) {
		}
		public void keyReleased(KeyEvent ke) {
			isFormValid();
		}
		public void keyTyped(KeyEvent ke) {
		}
	}
    }

    /**
     * Exactly one selected row enables Edit and Select and records that row's site. Zero or
     * several selected rows disable both buttons and clear selectedSite.
     */
    private class SelectionListener implements ListSelectionListener {
		public void valueChanged(ListSelectionEvent e) {
			if (siteTbl.getSelectedRowCount() == 1) {
				editBtn.setEnabled(true);
				selectBtn.setEnabled(true);
				selectedSite = (TestSite)tableModel.getObject(siteTbl.getSelectedRow());
			} else {
				editBtn.setEnabled(false);
				selectBtn.setEnabled(false);
				selectedSite = null;
			}
			repaint();
		}
	}

    /**
     * Orders by name using Utility.compareStrings, and negates the result for descending order.
     */
    public static class NameComparator implements Comparator
    {
        private boolean sortAsc;
        public NameComparator(boolean sortAsc) {
            this.sortAsc = sortAsc;
        }

        public int compare(Object o1, Object o2) {
            TestSite t1 = (TestSite)o1;
            TestSite t2 = (TestSite)o2;
            int rc = Utility.compareStrings(t1.getName(), t2.getName());
            if(!sortAsc)
                rc = -rc;
            return rc;
        }
    }
    /**
     * In ascending order inactive sites come before active ones, and sites with the same status
     * compare as 0. For example, active versus inactive gives 1, or -1 when descending.
     */
    public static class ActiveComparator implements Comparator {
		private boolean sortAsc;
		public ActiveComparator(boolean sortAsc) { this.sortAsc = sortAsc; }
		public int compare(Object o1, Object o2) {
			TestSite t1 = (TestSite)o1;
			TestSite t2 = (TestSite)o2;
			int rc = 0;

			if (t1.isActive() && !t2.isActive()) {
				rc = 1;
			}
			if (!t1.isActive() && t2.isActive()) {
				rc = -1;
			}
			if (!sortAsc)
				rc = -rc;
			return rc;
		}
	}    
	/**
	 * Compares ID numbers as strings through Utility.compareStrings, negated for descending order.
	 */
	public static class IDNumberComparator implements Comparator {
        private boolean sortAsc;
        public IDNumberComparator(boolean sortAsc) {
            this.sortAsc = sortAsc;
        }

        public int compare(Object o1, Object o2) {
            TestSite t1 = (TestSite)o1;
            TestSite t2 = (TestSite)o2;
            int rc = Utility.compareStrings(t1.getIdNumber(), t2.getIdNumber());
            if(!sortAsc)
                rc = -rc;
            return rc;
        }
    }
    // Variables declaration - do not modify//GEN-BEGIN:variables
    protected javax.swing.JButton addBtn;
    protected javax.swing.JPanel centerPnl;
    protected javax.swing.JButton closeBtn;
    protected javax.swing.JButton deleteBtn;
    protected javax.swing.JButton editBtn;
    protected javax.swing.JLabel findLbl;
    protected javax.swing.JPanel findPnl;
    protected javax.swing.JTextField findTxf;
    protected javax.swing.JPanel mainPnl;
    protected javax.swing.JComboBox searchCbx;
    protected javax.swing.JLabel searchLbl;
    protected javax.swing.JButton selectBtn;
    protected javax.swing.JTable siteTbl;
    protected javax.swing.JPanel southPnl;
    protected javax.swing.JPanel tablePnl;
    protected javax.swing.JScrollPane tableScp;
    protected javax.swing.JLabel titleLbl;
    protected javax.swing.JPanel titlePnl;
    // End of variables declaration//GEN-END:variables
    
 }
