/*
 * Provides an abstract Swing panel that lists students from the application's database in a
 * searchable table. It lets the user open, add, edit or end work on them, copying the chosen
 * students to the shared Application before switching to a sibling panel. The column order and a
 * bitmask of options, set at construction, decide which columns, search choices and buttons exist.
 * init must run once the application and its database are available, and reset calls it when
 * needed. Table data flows from Student.readStudents through the inner StudentTableModel, which
 * reloads when the panel is shown, on database property events and after deletions. A batch flag,
 * set when work on a student begins and cleared by end, stops the panel's show event from
 * reloading the table.
 */
package com.melvivik.assists.framework.gui;

import com.qualario.assists.gui.Application;
import com.qualario.assists.gui.ChildPanel;
import com.qualario.assists.gui.GenericTableModel;
import com.qualario.assists.gui.GenericTraversalPolicy;
import com.qualario.assists.gui.StudentAccessDialog;
import com.melvivik.assists.framework.database.Student;
import com.melvivik.assists.framework.gui.util.ButtonUtility;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.sql.SQLException;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Construction needs Application.instance to exist, since initComponents reads the table note from
 * it and the constructor registers this panel as its property change listener.
 */
public abstract class GroupEntry extends ChildPanel
{
   /**
    * Column type codes, each an index into columnName, so ERROR (0) is labelled with the empty
    * string and both ID_COLUMN and IDNUMBER_COLUMN start out labelled "ID".
    */
   public static final int ERROR = 0;
   public static final int ID_COLUMN = 1;
   public static final int LNAME_COLUMN = 2;
   public static final int FNAME_COLUMN = 3;
   public static final int INITIAL_COLUMN = 4;
   public static final int GENDER_COLUMN = 5;
   public static final int IDNUMBER_COLUMN = 6;
   public static final int BIRTHDATE_COLUMN = 7;
   /**
    * Positions in this array become table column indexes and search-combo indexes, so position 1
    * (FNAME_COLUMN) is the index used when "First Name" is chosen.
    */
   public static final int[] DEFAULT_COLUMNS = new int[] {LNAME_COLUMN, FNAME_COLUMN, 
      INITIAL_COLUMN, IDNUMBER_COLUMN, BIRTHDATE_COLUMN};
   /**
    * Indexed by column type code, not by display position; change entries through setColumnName or
    * setColumnNames before init, because init copies them into the search combo.
    */
   protected String[] columnName = new String[] {"", "ID", "Last Name", "First Name", "MI", 
      "Sex", "ID", "Birth Date"};
   /**
    * Maps display position to column type code; it may be the shared DEFAULT_COLUMNS array itself,
    * so it is only replaced, never written into.
    */
   private int[] columns = DEFAULT_COLUMNS;
   /**
    * Option bits combine with |, and each cleared bit hides a control in setOptions;
    * DEFAULT_OPTIONS is 0x3, which keeps the table and Edit and hides Add, End, Open and Find.
    */
   public static final int GROUP_OPTION = 0x1;
   public static final int EDIT_OPTION = 0x2;
   public static final int ADD_OPTION = 0x4;
   public static final int END_OPTION = 0x8;
   public static final int OPEN_OPTION = 0x10;
   public static final int FINDBTN_OPTION = 0x20;
   public static final int DEFAULT_OPTIONS = GROUP_OPTION | EDIT_OPTION;
	private int options = DEFAULT_OPTIONS;
	protected StudentTableModel groupTableModel;
   /**
    * Set from the result of a delete; the next updateControls clears it and reloads the table.
    */
   private boolean tableDirty;
	private boolean initialized = false;
   /**
    * True from begin or add until end, or until doNextChild finds no rows; while true, showing the
    * panel does not reload the table.
    */
   private boolean batchActive = false;
	/**
	 * Students marked through addToGroup; the cell renderer draws their rows in bold, and init
	 * empties the set.
	 */
	private Set students = new HashSet();

	protected JButton addBtn;
	protected JPanel buttonPnl;
	protected JButton editBtn;
	protected JButton endBtn;
	protected JButton findBtn;
	protected JLabel findLbl;
	protected JPanel findPnl;
	protected JTextField findTxf;
   private JLabel groupEntryLbl;
	protected JScrollPane groupScp;
	protected JTable groupTbl;
	private JLabel noteLbl;
	private JPanel notePnl;
	protected JButton openBtn;
	protected JComboBox searchCbx;
	protected JLabel searchLbl;
	protected JLabel titleLbl;
	private JPanel titlePnl;
   
   /**
    * Builds the components, adapts labels to the application's student wording, listens for
    * application property changes and sets Tab order to search field, Find, search-by combo,
    * table, then Open, Add, Edit and End.
    */
   public GroupEntry()
	{
      initComponents();
      updateStudentNomenclature();
      Application.instance.addPropertyChangeListener(this);
		setFocusCycleRoot(true);
		setFocusTraversalPolicy(new GenericTraversalPolicy(new Component[] {findTxf, findBtn, searchCbx, 
			groupTbl, openBtn, addBtn, editBtn, endBtn}));
	}
   
   /**
    * Columns and options are only stored here and take effect when init builds the search choices
    * and applies setOptions; the wording is adapted again because the title has just changed.
    */
   public GroupEntry(final String name, final String title, final int[] cols, final int opts)
   {
		this();
      setName(name);
		titleLbl.setText(title);
		columns = cols;
		options = opts;
		updateStudentNomenclature();
   }

	/**
	 * Rewrites the title and the Add and Edit labels through the application; does nothing while
	 * no application instance exists.
	 */
	private void updateStudentNomenclature()
	{
		Application app = Application.instance;
		
		if (app != null) {
			titleLbl.setText(app.fixStudentNomenclature(titleLbl.getText()));
			addBtn.setText(app.fixStudentNomenclature(addBtn.getText()));
			editBtn.setText(app.fixStudentNomenclature(editBtn.getText()));
		}
	}

   /**
    * One-time setup; if the application or its database is missing it prints a message and returns
    * without setting initialized, so a later call, such as the one reset makes, tries again.
    */
   public void init()
   {
		if (initialized) {
			return;
		}
		if (Application.instance == null || Application.instance.database == null) {
			System.err.println("Either the Application instance or the database is null.");			
			return;
		}
	   // Every change of row selection refreshes whether Edit and Open are enabled.
	   groupTbl.getSelectionModel().addListSelectionListener(new ListSelectionListener()
	      {
	         public void valueChanged(final ListSelectionEvent e)
	         {
	            updateButtons();
	         }
	      });
	   groupTbl.setDefaultRenderer(Object.class, new groupTableCellRenderer());
		// Search choices follow display order, so the combo index equals the display position
		// later handed to the model filter; with DEFAULT_COLUMNS the items are Last Name, First
		// Name, MI, ID, Birth Date.
		Vector items = new Vector();
		
		for (int t = 0; t < columns.length; t++) {
			items.add(columnName[columns[t]]);
		}
		searchCbx.setModel(new DefaultComboBoxModel(items));
		setOptions(options);
		initialized = true;
		
		Component comp = getFocusTraversalPolicy().getDefaultComponent(this);
		
		if (comp != null) {
			comp.requestFocus();
		}
      students.clear();
		ButtonUtility.setButtonSizesTheSame(buttonPnl);
   }

   protected void setBatchActive(final boolean active)
	{
		batchActive = active;
	}

   protected boolean getBatchActive()
	{
		return batchActive;
	}

	/**
	 * reset
	 * Reloads the table data and clears the search text and the selection.
	 */
	@Override
	public void reset()
	{
		if (!initialized) {
			init();
		}
		
		if (Application.instance == null || Application.instance.database == null) {
			System.err.println("Either the Application instance or the database is null.");			
			return;
		}
      // Refreshes buttons and, outside a batch, loads data; then the search text and choice are
      // cleared and the data is loaded again, leaving the list with nothing selected.
      formComponentShown(null);
      findTxf.setText(null);
		// Needs at least one displayed column, since selecting index 0 of an empty combo throws
		// IllegalArgumentException.
		searchCbx.setSelectedIndex(0);
      getTableData();
      groupTbl.clearSelection();
      updateButtons();

		// Scrolls back to the top row: the rectangle of cell (0,0) is moved to minus the current
		// view position, the view origin in viewport coordinates, so with the view at (0, 300) the
		// rect lands at (0, -300) and the viewport scrolls up 300 pixels. The cast holds because
		// the table is the scroll pane's viewport view.
		if (groupTbl.getRowCount() > 0) {
			JViewport viewport = (JViewport) groupTbl.getParent();
			Rectangle rect = groupTbl.getCellRect(0, 0, true);
			Point pt = viewport.getViewPosition();
         
         rect.setLocation(-pt.x, -pt.y);
         viewport.scrollRectToVisible(rect);
		}
   }
   
   /**
    * Only hides: each clear bit hides its control and a set bit leaves visibility as it is, so a
    * control hidden by an earlier call stays hidden; without GROUP_OPTION the whole table scroll
    * pane is hidden.
    */
   public void setOptions(final int opts)
   {
      if ((opts & GROUP_OPTION) == 0) {
         groupScp.setVisible(false);
      }
      if ((opts & EDIT_OPTION) == 0) {
			editBtn.setVisible(false);
      }
      if ((opts & ADD_OPTION) == 0) {
			addBtn.setVisible(false);
      }
      if ((opts & END_OPTION) == 0) {
			endBtn.setVisible(false);
      }
      if ((opts & OPEN_OPTION) == 0) {
			openBtn.setVisible(false);
      }
      if ((opts & FINDBTN_OPTION) == 0) {
			// With a Find button, filtering waits for a click and the label becomes "Quick Find:";
			// without it, findTxfKeyReleased filters as the user types.
			findBtn.setVisible(false);
      } else {
			findLbl.setText("Quick Find:");
      }
   }
   
	/**
	 * The index is a column type code; codes at or past the label array's length are ignored.
	 */
	public void setColumnName(final int column, final String name)
	{
		if (column < columnName.length) {
			columnName[column] = name;
		}
   }
   
	/**
	 * Copies labels from index 0 up to the shorter array: 10 names fill the 8 slots and drop the
	 * last two, while 3 names replace only the ERROR, ID_COLUMN and LNAME_COLUMN labels.
	 */
	public void setColumnNames(final String[] names)
	{
		int len = names.length;
		
		if (names.length > columnName.length) {
			len = columnName.length;
		}
		for (int t = 0; t < len; t++) {
			columnName[t] = names[t];
		}
   }
   
	public boolean isBatchActive()
	{
		return batchActive;
	}
	
	/**
	 * Acts only with GROUP_OPTION set and exactly one selected row: it clears the application's
	 * selected students and administrations, selects the first table row, runs the subclass hook
	 * and switches to the sibling carrying this panel's name.
	 */
	public void doNextChild()
	{
		if ((options & GROUP_OPTION) == GROUP_OPTION && groupTbl.getSelectedRowCount() == 1) {
			if (groupTbl.getRowCount() < 1) {
				batchActive = false;
			} else {
				Application.instance.clearSelectedStudents();
				Application.instance.clearSelectedAdministrations();
				groupTbl.getSelectionModel().setSelectionInterval(0, 0);
				doNextChildAddition();
			}
			selectSibling(getName());
		}
	}
	
	/**
	 * Hook for subclasses, run by doNextChild after the first row is selected; does nothing here.
	 */
	protected void doNextChildAddition()
	{
		return;
	}
   
   /**
    * Enables the controls while no worker thread is running and disables them otherwise.
    */   
   public void updateControls()
   {
      // A non-null worker thread disables all five buttons; otherwise they are enabled and
      // updateButtons disables Edit and Open again unless exactly one row is selected.
      if (Application.instance.workerThread == null) {
			editBtn.setEnabled(true);
			addBtn.setEnabled(true);
			endBtn.setEnabled(true);
			openBtn.setEnabled(true);
			findBtn.setEnabled(true);
			updateButtons();
      } else {
			editBtn.setEnabled(false);
			addBtn.setEnabled(false);
			endBtn.setEnabled(false);
			openBtn.setEnabled(false);
			findBtn.setEnabled(false);
      }
      // Deferred reload after a delete; it runs whether or not a worker thread exists, and skips
      // reading data while a batch is active.
      if (tableDirty) {
         tableDirty = false;
         formComponentShown(null);
      }
   }
   
   /**
    * Copies the table selection into the application's selected students, then shows the student
    * access dialog.
    */
   public void assign()
   {
      updateApplication();

      StudentAccessDialog sad = new StudentAccessDialog(Application.instance, true);
        
      sad.setVisible(true);            
   }
   
   /**
    * The table is not reloaded here; the deletion result marks it dirty and updateControls reloads
    * it.
    */
   public void delete()
   {
      updateApplication();
      tableDirty = Application.instance.deleteSelectedStudents();
   }
   
   /**
    * Opens the add/edit dialog only when exactly one non-null student is selected; after it
    * closes, begin runs when one student is still selected and the dialog did not report
    * CANCEL_CLICKED.
    */
   public void edit()
   {
      updateApplication();
		if (Application.instance.getNumSelectedStudents() != 1 || Application.instance.getSelectedStudent(0) == null) {
   		return;
		}
      StudentAddEditDialog saed = new StudentAddEditDialog(Application.instance, true, false);
        
      saed.setVisible(true);
		if (Application.instance.getNumSelectedStudents() == 1 && saed.getSaveConfirmationChoice() != StudentAddEditDialog.CANCEL_CLICKED) {
			begin();
		}
   }
   
   /**
    * Clears the application selection first, so the dialog starts with no student; if exactly one
    * student is selected once it closes, the table is reloaded, its first row selected, a batch
    * started and "student_test" shown.
    */
   public void add()
   {
      Application.instance.clearSelectedStudents();
      StudentAddEditDialog saed = new StudentAddEditDialog(Application.instance, true, false);

      saed.setVisible(true);        
		if (Application.instance.getNumSelectedStudents() == 1) {
			databaseChange();
			groupTbl.getSelectionModel().setSelectionInterval(0, 0);
			batchActive = true;
			selectSibling("student_test");
		}
   }

   /**
    * Refreshes the model's data, ends the batch and returns to "home_panel"; always returns true.
    */
   public boolean end()
   {
		groupTableModel.updateData();
		batchActive = false;
      selectSibling("home_panel");
      return true;
   }
   
   /**
    * Copies the selected rows to the application, marks a batch active and shows the
    * "student_test" sibling.
    */
   public void begin()
   {
      updateApplication();
		batchActive = true;
      selectSibling("student_test");
   }
   
    /**
     * Lays out five GridBag rows: title with a red "Group Entry Mode" label, search bar, table
     * note, table and right-aligned buttons; the table row alone has vertical weight, so it takes
     * all spare height.
     */
    private void initComponents()
    {
        titlePnl = new JPanel();
        titleLbl = new JLabel();
        groupEntryLbl = new JLabel();
        findPnl = new JPanel();
        findLbl = new JLabel();
        findTxf = new JTextField();
        findBtn = new JButton();
        searchLbl = new JLabel();
        searchCbx = new JComboBox();
        notePnl = new JPanel();
        noteLbl = new JLabel();
        groupScp = new JScrollPane();
        groupTbl = new JTable();
        buttonPnl = new JPanel();
        openBtn = new JButton();
        addBtn = new JButton();
        editBtn = new JButton();
        endBtn = new JButton();

        setLayout(new GridBagLayout());

        setBackground(Application.getColor("color_pnl"));
        // Default panel name; the four-argument constructor replaces it.
        setName("student_select");
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent evt) {
                formComponentShown(evt);
            }
        });

        titlePnl.setLayout(new GridBagLayout());

        titlePnl.setOpaque(false);
        titleLbl.setFont(Application.getFont("font_h1"));
        titleLbl.setForeground(Application.getColor("color_h1"));
        titleLbl.setText("Open/Edit Child");
        titleLbl.setPreferredSize(new Dimension(300, 32));
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
        titlePnl.add(titleLbl, gridBagConstraints1);

        groupEntryLbl.setFont(Application.getFont("font_h1"));
        groupEntryLbl.setForeground(new Color(255, 0, 0));
        groupEntryLbl.setHorizontalAlignment(SwingConstants.RIGHT);
        groupEntryLbl.setText("Group Entry Mode");
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.weighty = 1.0;
        titlePnl.add(groupEntryLbl, gridBagConstraints1);

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        add(titlePnl, gridBagConstraints);

        findPnl.setLayout(new GridBagLayout());

        findPnl.setBorder(new TitledBorder(new EtchedBorder(), "Search", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, Application.getFont("font_border"), Color.BLACK));
        findPnl.setOpaque(false);
        findLbl.setFont(new Font("SansSerif", 0, 12));
        findLbl.setText("Quick find:");
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints1.insets = new Insets(0, 8, 0, 0);
        findPnl.add(findLbl, gridBagConstraints1);

        findTxf.setColumns(20);
        findTxf.setFont(getFont());
        findTxf.setName("Group_Select");
        findTxf.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent evt) {
                findTxfKeyReleased(evt);
            }
        });

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints1.insets = new Insets(0, 4, 0, 0);
        findPnl.add(findTxf, gridBagConstraints1);

        findBtn.setText("Find");
        findBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                findBtnActionPerformed(evt);
            }
        });

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 2;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints1.insets = new Insets(0, 4, 0, 0);
        findPnl.add(findBtn, gridBagConstraints1);

        searchLbl.setFont(new Font("SansSerif", 0, 12));
        searchLbl.setText("Search by:");
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 3;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints1.insets = new Insets(0, 16, 0, 0);
        findPnl.add(searchLbl, gridBagConstraints1);

        searchCbx.setFont(getFont());
        searchCbx.setOpaque(false);
        searchCbx.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                searchCbxActionPerformed(evt);
            }
        });

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 4;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.weighty = 1.0;
        gridBagConstraints1.insets = new Insets(0, 4, 0, 0);
        findPnl.add(searchCbx, gridBagConstraints1);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        add(findPnl, gridBagConstraints);

        notePnl.setLayout(new FlowLayout(FlowLayout.LEFT));

        notePnl.setOpaque(false);
        noteLbl.setText(Application.instance.getTableNote());
        notePnl.add(noteLbl);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        add(notePnl, gridBagConstraints);

        groupScp.setBorder(null);
        groupScp.setOpaque(false);
        groupScp.setRequestFocusEnabled(false);
        // Columns are not rebuilt from the model automatically; reloadData sets widths on the
        // first five columns of the existing column model.
        groupTbl.setAutoCreateColumnsFromModel(false);
        groupTbl.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                groupTblMouseClicked(evt);
            }
        });

        groupScp.setViewportView(groupTbl);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        add(groupScp, gridBagConstraints);

        buttonPnl.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));

        buttonPnl.setOpaque(false);
        openBtn.setText("Open");
        openBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                openBtnActionPerformed(evt);
            }
        });

        buttonPnl.add(openBtn);

        addBtn.setText("Add");
        addBtn.setOpaque(false);
        addBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                addBtnActionPerformed(evt);
            }
        });

        buttonPnl.add(addBtn);

        editBtn.setText("Edit");
        editBtn.setOpaque(false);
        editBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                editBtnActionPerformed(evt);
            }
        });

        buttonPnl.add(editBtn);

        endBtn.setText("End");
        endBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                endBtnActionPerformed(evt);
            }
        });

        buttonPnl.add(endBtn);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.SOUTHEAST;
        add(buttonPnl, gridBagConstraints);

    }

    /**
     * A double left-click acts as the Open button and starts work on the selection.
     */
    private void groupTblMouseClicked(final MouseEvent evt)
    {
        if (evt.getClickCount() > 1 && evt.getButton() == MouseEvent.BUTTON1) {
            openBtnActionPerformed(null);
        }
    }

    /**
     * Also called with null by reset and updateControls; the event is not read.
     */
    private void formComponentShown(final ComponentEvent evt)
    {
      updateButtons();
        if (!batchActive) {            
            getTableData();
        }
    }

    private void findBtnActionPerformed(final ActionEvent evt)
    {
        updateListFilter();
    }

    private void openBtnActionPerformed(final ActionEvent evt)
    {
		begin();
    }

    private void endBtnActionPerformed(final ActionEvent evt)
    {
		end();
    }

    private void editBtnActionPerformed(final ActionEvent evt)
    {
        edit();
    }

    /**
     * Live filtering applies only when no Find button is shown; releasing Shift, Control or Meta
     * alone does not refilter.
     */
    private void findTxfKeyReleased(final KeyEvent evt)
    {
		if ((options & FINDBTN_OPTION) == 0) {
			if (evt.getKeyCode() != KeyEvent.VK_SHIFT && evt.getKeyCode() != KeyEvent.VK_CONTROL && 
				evt.getKeyCode() != KeyEvent.VK_META) {
				updateListFilter();
			}
		}
    }

    private void searchCbxActionPerformed(final ActionEvent evt)
    {
		updateListFilter();
    }
	
	
	/**
	 * Empty search text clears the filter with index -1; otherwise the combo index, a display
	 * position, picks the column, e.g. with DEFAULT_COLUMNS choosing "First Name" and typing "An"
	 * calls filter(1, "An").
	 */
	private void updateListFilter()
	{
		if (Application.instance == null || Application.instance.database == null) {
			return;
		}
   	if (findTxf.getText().length() == 0) {
   		groupTableModel.filter(-1, "");
   	} else {
   		groupTableModel.filter(searchCbx.getSelectedIndex(), findTxf.getText());
   	}
	}

    private void addBtnActionPerformed(final ActionEvent evt)
    {
        add();
    }
   
   /**
    * This method listens for property changes generated from other components and 
    *  handles them according to our program needs.
    * If we updated the database connection and it is a new connection, then we should update
    *  the student list.
    *
    * @param evt the Property Change Event
    */
   public void propertyChange(final PropertyChangeEvent evt)
   {
      final String evtName = evt.getPropertyName();

      if (evtName.equalsIgnoreCase("update_student_list")) {
         databaseChange();
      }        
      // A database event reloads only when the new value is non-null and a different object from
      // the old one; "update_student_list" reloads whatever its value, matched without regard to
      // case.
      if ("database".equals(evtName) && evt.getNewValue() != null && 
         evt.getNewValue() != evt.getOldValue()) {
            databaseChange();
      }
   }

   /**
    * Something with the database has changed which requires database access, which is 
    *        generally reading up new data.
    */
   private void databaseChange()
   {
		if (Application.instance == null || Application.instance.database == null) {
			return;
		}
		getTableData();
   }
   
   /**
    * Replaces a student's row: removal then addition, both matched by Student equality, leave it
    * at the end of the raw data and clear the model's filter.
    */
   public void updateTable(final Student student)
   {
		groupTableModel.removeStudent(student);
		groupTableModel.addStudent(student);
   }

	/**
	 * The first call builds the model, whose loadRawData reads students for the current user,
	 * default product and that user's restricted-access flag; later calls reload through the
	 * table's model and reapply the current search so the filter survives the reload.
	 */
	public void getTableData()
	{
		if (groupTableModel == null) {
			groupTableModel = new StudentTableModel(groupTbl) 
			{
				public Vector loadRawData()
				{
					rawData.clear();
					try {
						// With no logged-in user the table is simply empty.
						if (Application.instance.getUser() == null) {
							return new Vector();
						}
						return Student.readStudents(Application.instance.database.getConnection(),
							Application.instance.getUser(), 
							Application.instance.getDefaultProductId(), 
							Application.instance.getUser().hasRestrictedAccess());
					} catch (SQLException sqe) {
						// A read failure is passed to the application error handler with code 312
						// and leaves the table empty.
						com.qualario.assists.error.Error.handleError(312, "GroupSelect.getTableData", sqe);
						return new Vector();
					}
				}
			};
		} else {
			((StudentTableModel)groupTbl.getModel()).reloadData();
			updateListFilter();
		}
		if (groupTableModel == null) {
			groupTableModel = new StudentTableModel(groupTbl)
			{
				public Vector loadRawData()
				{
					rawData.clear();
					return new Vector();
				}
			};
		}
	}

   /**
    * Null is rejected with NullPointerException, and a student already in the set changes nothing;
    * the table is not repainted here.
    */
   public void addToGroup(final Student student)
   {
      if (student == null) {
         throw new NullPointerException("Student cannot be null.");
      }
      students.add(student);
   }
   
   public void updateButtons()
   {
   	// With no row selected, Edit and Open are disabled. One row enables both, and several rows
   	// disable both, since Edit needs exactly one student.
   	switch (groupTbl.getSelectedRowCount()) {
   		case 0 :
				editBtn.setEnabled(false);
				openBtn.setEnabled(false);
				break;
   		case 1 :
   			editBtn.setEnabled(true);
   			openBtn.setEnabled(true);
   			break;
   		default :
				editBtn.setEnabled(false);
               openBtn.setEnabled(false);
   			break;
   	}
        // Enter triggers Edit when the table option is off and Open when it is on.
        if ((options & GROUP_OPTION) == 0) {
            getRootPane().setDefaultButton(editBtn);
        } else {
            getRootPane().setDefaultButton(openBtn);
        }
   }
   
   /**
    * Rebuilds the application's selection from scratch: students and administrations are cleared,
    * then the student of each selected table row is added in row order, using table row indices
    * into the model's data.
    */
   public void updateApplication()
   {
   	Application.instance.clearSelectedStudents();
   	Application.instance.clearSelectedAdministrations();
   	if ((options & GROUP_OPTION) == GROUP_OPTION) {
   		for (int i = 0; i < groupTbl.getSelectedRows().length; i++) {
   			Application.instance.addSelectedStudent(groupTableModel.getStudent(
   				groupTbl.getSelectedRows()[i]));
   		}
		} else {
			for (int i = 0; i < groupTbl.getSelectedRows().length; i++) {
				Application.instance.addSelectedStudent(groupTableModel.getStudent(
					groupTbl.getSelectedRows()[i]));
			}
   	}
   }
   
	/**
	 * Used for every Object column; the superclass call resets the font to the table's font on
	 * each call, so bold from a grouped row does not carry into the next cell drawn.
	 */
	private class groupTableCellRenderer extends DefaultTableCellRenderer
	{
		public Component getTableCellRendererComponent(final JTable table, final Object value, 
			final boolean isSelected, final boolean hasFocus, final int row, final int column)
		{
			Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, 
				row, column);
			
			if (students.contains(groupTableModel.getStudent(row))) {
				comp.setFont(getFont().deriveFont(Font.BOLD));
			}
			return comp;
		}
	}
	
	/**
	 * Bound to groupTbl; getStudent reads data, while contains, addStudent and removeStudent work
	 * on rawData, and subclasses supply loadRawData.
	 */
	public abstract class StudentTableModel extends GenericTableModel
	{
		public StudentTableModel(JTable table)
		{
			super(table);
		}

		public Student getStudent(final int index)
		{
			return (Student) data.get(index);
		}
		
		public boolean contains(final Student student)
		{
			return rawData.contains(student);
		}
		
		/**
		 * Sets preferred widths by position, not by column type, in multiples of the font's 'W'
		 * width: with 'W' 10 pixels wide the first five columns get 200, 200, 10, 100 and 60
		 * pixels. Then rawData is cleared and updateData plus a data-changed event rebuild the
		 * rows.
		 */
		public void reloadData()
		{
			FontMetrics fm = groupTbl.getFontMetrics(groupTbl.getFont());
			int charWidth = fm.charWidth('W');

			groupTbl.getColumnModel().getColumn(0).setPreferredWidth(20 * charWidth);
			groupTbl.getColumnModel().getColumn(1).setPreferredWidth(20 * charWidth);
			groupTbl.getColumnModel().getColumn(2).setPreferredWidth(1 * charWidth);
			groupTbl.getColumnModel().getColumn(3).setPreferredWidth(10 * charWidth);
			groupTbl.getColumnModel().getColumn(4).setPreferredWidth(6 * charWidth);
			groupTbl.repaint();

			rawData.clear();
			((StudentTableModel)groupTbl.getModel()).updateData();
			((StudentTableModel)groupTbl.getModel()).fireTableDataChanged();
		}
		
		/**
		 * Header labels in display order; DEFAULT_COLUMNS gives Last Name, First Name, MI, ID,
		 * Birth Date.
		 */
		public String[] getColumnNames()
		{
			String[] names = new String[columns.length];
			
			for (int t = 0; t < names.length; t++) {
				names[t] = columnName[columns[t]];
			}
			return names;
		}
		public abstract Vector loadRawData();
		
		/**
		 * Picks a Student comparator by the displayed column's type; ID_COLUMN and any unlisted
		 * code return null.
		 */
		public Comparator getComparator(final int columnIndex, final boolean sortAsc)
		{
			Comparator comp = null;
			
			switch (columns[columnIndex]) {
				case LNAME_COLUMN :
					comp = new Student.LastNameComparator(sortAsc);
					break;
					
				case FNAME_COLUMN :
					comp = new Student.FirstNameComparator(sortAsc);
					break;
					
				case INITIAL_COLUMN :
					comp = new Student.InitialComparator(sortAsc);
					break;
					
				case GENDER_COLUMN :
					comp = new Student.GenderComparator(sortAsc);
					break;
					
				case IDNUMBER_COLUMN :
					comp = new Student.IdNumberComparator(sortAsc);
					break;
					
				case BIRTHDATE_COLUMN :
					comp = new Student.BirthdayComparator(sortAsc);
					break;
			}
			return comp;
		}

		/**
		 * A row or column out of range, or an unknown column code, yields the text "Error"; IDs
		 * become text through String.valueOf and sex is shown upper case.
		 */
		public String getStringValueAt(Vector vector, final int rowIndex, final int columnIndex)
		{
			if (rowIndex < vector.size() && columnIndex < getColumnCount()) {
				Student student = (Student)vector.get(rowIndex);
				
				switch (columns[columnIndex]) {
					case ID_COLUMN :
						return String.valueOf(student.getId());
						
					case LNAME_COLUMN :
						return student.getLastName();
						
					case FNAME_COLUMN :
						return student.getFirstName();
						
					case INITIAL_COLUMN :
						return student.getMiddleInitial();
						
					case GENDER_COLUMN :
						return student.getGenderName().toUpperCase();
						
					case IDNUMBER_COLUMN :
						return String.valueOf(student.getIdNumber());
						
					case BIRTHDATE_COLUMN :
						return student.getBirthdayString();
						
					default :
						return "Error";
				}
			}
			return "Error";
		}
		
		/**
		 * Ignores a student already in rawData; otherwise appends it and filters with (-1, ""),
		 * which drops any active search filter from the model while the search field keeps its
		 * text.
		 */
		public void addStudent(final Student student)
		{
			if (!rawData.contains(student)) {
				rawData.add(student);
				filter(-1, "");
				groupTbl.repaint();
			}
		}

		/**
		 * Removing a student not present leaves rawData as it was but still clears the filter and
		 * repaints.
		 */
		public void removeStudent(final Student student)
		{
			rawData.remove(student);
			filter(-1, "");
			groupTbl.repaint();
		}
	}
}
