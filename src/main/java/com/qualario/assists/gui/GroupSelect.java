/*
 * Implements an abstract Swing panel that lists students from the application database in an upper
 * table and lets the user collect some of them into a lower group table for a batch test.
 * getTableData builds both table models: the all-students model reads through
 * Student.readStudents, and the group model starts empty and is filled by the subclass's
 * addToGroup. The selection in either table drives updateButtons, and updateApplication copies the
 * selected students into Application.instance before open, assign, delete and begin hand control
 * to sibling panels through selectSibling. The shared flags batchActive and tableDirty decide
 * whether showing the panel or refreshing its controls reloads the student list. The options
 * bitmask hides unused buttons, and the columns array maps each visual column to one of the column
 * constants.
 */
package com.qualario.assists.gui;

import com.qualario.assists.util.Utility;
import com.melvivik.assists.framework.database.Student;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.sql.SQLException;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;

public abstract class GroupSelect extends com.qualario.assists.gui.ChildPanel {

    /**
     * Index 0 of columnName holds an empty label, so ERROR names no real column and has no case in
     * getComparator or getStringValueAt.
     */
    public final static int ERROR = 0;
    public final static int ID_COLUMN = 1;
    public final static int LNAME_COLUMN = 2;
    public final static int FNAME_COLUMN = 3;
    public final static int INITIAL_COLUMN = 4;
    public final static int GENDER_COLUMN = 5;
    public final static int IDNUMBER_COLUMN = 6;
    public final static int BIRTHDATE_COLUMN = 7;
    /**
     * Visual column order used when no columns are passed to the constructor; each entry indexes
     * columnName and is switched on in getStringValueAt and getComparator.
     */
    public final static int[] DEFAULT_COLUMNS = {LNAME_COLUMN, FNAME_COLUMN, INITIAL_COLUMN, IDNUMBER_COLUMN, BIRTHDATE_COLUMN};
    /**
     * Header text indexed by the column constants, so it has eight entries for indexes 0 to 7;
     * both ID_COLUMN and IDNUMBER_COLUMN show as "ID".
     */
    protected String[] columnName = {"", "ID", "Last Name", "First Name", "MI", "Sex", "ID", "Birth Date"};
    /**
     * Maps visual column position to column constant, e.g. with the defaults visual column 3 is
     * columns[3] == IDNUMBER_COLUMN.
     */
    private int[] columns = DEFAULT_COLUMNS;

    /**
     * Option flags are distinct powers of two so they can be OR-ed into one int and tested with a
     * bitwise AND in setOptions and elsewhere.
     */
    public final static int GROUP_OPTION = 1;
    public final static int ASSIGN_OPTION = 2;
    public final static int DELETE_OPTION = 4;
    public final static int OPEN_OPTION = 8;
    public final static int ADD_OPTION = 16;
    public final static int END_OPTION = 32;
    public final static int BEGIN_OPTION = 64;
    public final static int FINDBTN_OPTION = 128;
    /**
     * Default panel shows the group area plus the Delete and Open buttons; Assign, Add, End, Begin
     * and Find stay hidden.
     */
    public final static int DEFAULT_OPTIONS = GROUP_OPTION | DELETE_OPTION | OPEN_OPTION;

    private int options = DEFAULT_OPTIONS;
    
    protected StudentTableModel allTableModel;
    protected StudentTableModel groupTableModel;
    /**
     * Set from deleteSelectedStudents in delete(); updateControls consumes it once to reload the
     * student list.
     */
    private boolean tableDirty;
    /**
     * Guards init() so listeners, renderers and the search model are installed only once.
     */
    private boolean initialized = false;
    /**
     * While true, formComponentShown skips reloading the student list so a running batch test
     * keeps its tables as they are.
     */
    private boolean batchActive = false;

    /**
     * Creates new form GroupSelect
     */
    public GroupSelect() {
        // initComponents reads Application.instance.getTableNote() without a null check, so
        // Application.instance must already exist when this panel is built.
        initComponents();
        updateStudentNomenclature();
        
        // Registers for application property events; propertyChange reloads the list on
        // student-list and database changes.
        Application.instance.addPropertyChangeListener(this);
    }

    public GroupSelect(String name, String title, int[] cols, int opts) {
        // Runs the default constructor first, so the components exist before the title, columns
        // and options are replaced.
        this();
        setName(name);
        titleLbl.setText(title);
        // columns and options are only stored here; init() reads them later to build the search
        // choices and to hide buttons.
        columns = cols;
        options = opts;
        // Called again because the title text has just changed and needs the same nomenclature
        // rewrite as the generated labels.
        updateStudentNomenclature();
    }
    
    /**
     * Passes each visible label, button text and the Assign tooltip through
     * fixStudentNomenclature; does nothing when no Application instance exists yet.
     */
    private void updateStudentNomenclature() {
        Application app = Application.instance;
        if (app != null) {
            titleLbl.setText(app.fixStudentNomenclature(titleLbl.getText()));
            deleteBtn.setText(app.fixStudentNomenclature(deleteBtn.getText()));
            addBtn.setText(app.fixStudentNomenclature(addBtn.getText()));
            openBtn.setText(app.fixStudentNomenclature(openBtn.getText()));
            assignBtn.setText(app.fixStudentNomenclature(assignBtn.getText()));
            assignBtn.setToolTipText(app.fixStudentNomenclature(assignBtn.getToolTipText()));
            allLbl.setText(app.fixStudentNomenclature(allLbl.getText()));
        }
    }
    
    @Override
    public void init() {
        if (initialized == true) {
            return;
        }
        if (Application.instance == null || Application.instance.database == null) {
            System.err.println("Either the Application instance or the database is null.");
            return;
        }

        // Selection changes in either table, including ones still adjusting, re-evaluate which
        // buttons are enabled.
        allTbl.getSelectionModel().addListSelectionListener(
            new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent e) {
                    updateButtons();
                }
        } );
        groupTbl.getSelectionModel().addListSelectionListener(
            new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent e) {
                    updateButtons();
                }
        } );


        // Installs the renderer that marks group members on every column currently in allTbl.
        for (int t = 0; t < allTbl.getColumnCount(); t++) {
            allTbl.getColumnModel().getColumn(t).setCellRenderer(new allTableCellRenderer());
        }

        // Paint the empty area of both tables white.
        groupScp.getViewport().setBackground(Color.WHITE);
        allScp.getViewport().setBackground(Color.WHITE);
 
        // Builds the search choices in visual column order, so a combo box index matches a
        // position in columns; updateListFilter passes that index to filter.
        Vector items = new Vector();
        for (int t = 0; t < columns.length; t++) {
            items.add(columnName[columns[t]]);
        }        
        searchCbx.setModel(new javax.swing.DefaultComboBoxModel(items));

        // Applied here rather than in the constructor so the option bits stored by the second
        // constructor take effect.
        setOptions(options);
        
        initialized = true;
    }
    
    /**
     * Subclasses use this to start or stop a batch; it only changes the flag and refreshes
     * nothing.
     */
    protected void setBatchActive(boolean active) {
        batchActive = active;
    }

    protected boolean getBatchActive() {
        return batchActive;
    }
    
    /**
     * Returns the panel to a fresh state: runs init if needed, reloads the list, clears the search
     * text and selections, empties the group model and scrolls the upper table to its top.
     */
    public void reset() {
        if (initialized != true) init();
        if (Application.instance == null || Application.instance.database == null) {
            System.err.println("Either the Application instance or the database is null.");
            return;
        }

        // Passing null is fine because formComponentShown ignores its event; it refreshes the
        // buttons and reloads the data unless a batch is active.
        formComponentShown(null);
        findTxf.setText(null);
        // Selects the first search column, which also fires searchCbxActionPerformed and reapplies
        // the list filter.
        searchCbx.setSelectedIndex(0);
        // Reloads unconditionally, even while a batch is active, and creates the group model if it
        // does not exist yet, so the next line has a model to update.
        getTableData();
        allTbl.clearSelection();
        groupTbl.removeAll();
        // The group model's loadRawData clears rawData and returns an empty Vector, so refreshing
        // it leaves the group empty.
        groupTableModel.updateData();
        updateButtons();
        // Refreshes the count label to match the emptied group.
        showGroupCount();

        // Scroll to the first row
        if (allTbl.getRowCount() > 0) {
            JViewport viewport = (JViewport)allTbl.getParent();
            //This rectangle is relative to the table where the
            //northwest corner of cell (0,0) is always (0,0).
            Rectangle rect = allTbl.getCellRect(0, 0, true);
            //The location of the viewport relative to the table
            Point pt = viewport.getViewPosition();
            //Translate the cell location so that it is relative
            //to the view, assuming the northwest corner of the
            //view is (0,0)
            rect.setLocation(-pt.x, -pt.y);
            viewport.scrollRectToVisible(rect);
        }
    }
    
    /**
     * Only hides components whose bit is clear; it never makes anything visible, so a later call
     * with more bits cannot bring back a hidden button.
     */
    public void setOptions(int opts) {
        if ((opts & GROUP_OPTION) == 0) {
            groupPnl.setVisible(false);
        }
        if ((opts & ASSIGN_OPTION) == 0) {
            assignBtn.setVisible(false);
        }
        if ((opts & DELETE_OPTION) == 0) {
            deleteBtn.setVisible(false);
        }
        if ((opts & OPEN_OPTION) == 0) {
            openBtn.setVisible(false);
        }
        if ((opts & ADD_OPTION) == 0) {
            addBtn.setVisible(false);
        }
        if ((opts & END_OPTION) == 0) {
            endBtn.setVisible(false);
        }
        if ((opts & BEGIN_OPTION) == 0) {
            beginBtn.setVisible(false);
        }
        if ((opts & FINDBTN_OPTION) == 0) {
            findBtn.setVisible(false);
        } else {
            // With the Find button shown, the label drops "Quick" because filtering waits for the
            // button instead of running on each key release.
            quickFindLbl.setText("Find:");
        }
    }
    
    /**
     * Renames one header slot by column constant; an index at or past the array end is ignored,
     * while a negative one throws ArrayIndexOutOfBoundsException.
     */
    public void setColumnName(int column, String name) {
        if (column < columnName.length) columnName[column] = name;
    }
    
    /**
     * Copies names over the leading slots; extra names past eight are dropped and missing ones
     * leave the remaining slots unchanged. Call it before init so the search choices pick the
     * names up.
     */
    public void setColumnNames(String[] names) {
        int len = names.length;
        if (names.length > columnName.length) len = columnName.length;
        for (int t = 0; t < len; t++) {
            columnName[t] = names[t];
        }
    }
    
    public boolean isBatchActive() {
        return batchActive;
    }

    /**
     * Advances a batch: drops the single selected group member, then either ends the batch when
     * the group is empty or selects the next member at row 0 and runs the subclass hook.
     */
    public void doNextChild() {
        if ((options & GROUP_OPTION) == GROUP_OPTION) {
            // Acts only when exactly one group row is selected, the same condition under which
            // updateButtons enables Begin.
            if (groupTbl.getSelectedRowCount() == 1) {
                removeFromGroup();

                // From now on the Begin button reads "Next"; end() puts back "Begin Test".
                beginBtn.setText("Next");
                if (groupTbl.getRowCount() < 1) {
                    // The group is empty. Close batch test.
                    batchActive = false;
                } else {
                    // Select the first student in the group
                    Application.instance.clearSelectedStudents();
                    // Both application selections are cleared before the new row is selected; the
                    // hook decides what, if anything, to put back.
                    Application.instance.clearSelectedAdministrations();
                    groupTbl.getSelectionModel().setSelectionInterval(0, 0);
                    doNextChildAddition();
                }
                // Reselects this panel by its own name, whether or not the batch ended.
                selectSibling(getName());
            }
        }
    }
    
    /**
     * Empty hook that subclasses may override to act on the newly selected first group member.
     */
    protected void doNextChildAddition() {
        
    }
    
    @Override
    public void updateControls() {
        if (Application.instance.workerThread == null) {
            addTbn.setEnabled(true);
            removeTbn.setEnabled(true);
            assignBtn.setEnabled(true);
            deleteBtn.setEnabled(true);
            openBtn.setEnabled(true);
            addBtn.setEnabled(true);
            endBtn.setEnabled(true);
            beginBtn.setEnabled(true);
            findBtn.setEnabled(true);
            updateButtons();
        } else {
            addTbn.setEnabled(false);
            removeTbn.setEnabled(false);
            assignBtn.setEnabled(false);
            deleteBtn.setEnabled(false);
            openBtn.setEnabled(false);
            addBtn.setEnabled(false);
            endBtn.setEnabled(false);
            beginBtn.setEnabled(false);
            findBtn.setEnabled(false);
        }
        
        // Consumes the dirty flag from delete() exactly once, reloading the list through the same
        // path as showing the panel.
        if (tableDirty) {
            tableDirty = false;
            formComponentShown(null);
        }
    }
    
    /**
     * Puts the current selection into the application first so the access dialog works on those
     * students.
     */
    public void assign() {
        updateApplication();
        StudentAccessDialog sad = new StudentAccessDialog(Application.instance, true);
        sad.setVisible(true);
    }

    public void delete() {
        updateApplication();
        // The returned flag marks the list for reload on the next updateControls call instead of
        // reloading here.
        tableDirty = Application.instance.deleteSelectedStudents();
    }
    
    /**
     * Publishes the selection, then switches to the student edit panel, which reads it from the
     * application.
     */
    public void open() {
        updateApplication();
        selectSibling("student_edit");
    }
        
    public void add() {
        // Clears the selection so the edit panel receives no student.
        Application.instance.clearSelectedStudents();
        selectSibling("student_edit");
    }

    /**
     * Ends the batch and returns to the home panel; it returns false, leaving everything
     * unchanged, when the group is not empty and the user declines the warning.
     */
    public boolean end() {
        if (groupTbl.getModel().getRowCount() > 0) {
            if (Utility.displayYesNo(Application.instance, "Group Entry Warning",
                "There are students who remain in the group with no tests entered.\nAre you sure you want to exit?") == 1) {
                // User elected to cancel.
                return false;    
            }
        }

        // Clears the group rows and resets the batch state so the next batch starts with Begin
        // Test.
        groupTbl.removeAll();
        groupTableModel.updateData();
        batchActive = false;
        beginBtn.setText("Begin Test");
        selectSibling("home_panel");
        return true;
    }

    /**
     * Copies the selected students into the application before flagging the batch, so the test
     * panel finds them when it opens.
     */
    public void begin() {
        updateApplication();
        batchActive = true;
        selectSibling("student_test");
    }
    
    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Generated layout: a title and search bar on top, a vertical split with the all-students
        // table above the group table, and the action buttons along the bottom.
        northPnl = new javax.swing.JPanel();
        titleLbl = new javax.swing.JLabel();
        searchPnl = new javax.swing.JPanel();
        quickFindLbl = new javax.swing.JLabel();
        findTxf = new javax.swing.JTextField();
        findBtn = new javax.swing.JButton();
        searchByLbl = new javax.swing.JLabel();
        searchCbx = new javax.swing.JComboBox<>();
        tablelabelPnl = new javax.swing.JPanel();
        tableLableLbl = new javax.swing.JLabel();
        jSplitPane1 = new javax.swing.JSplitPane();
        allPnl = new javax.swing.JPanel();
        allScp = new javax.swing.JScrollPane();
        allTbl = new javax.swing.JTable();
        allLbl = new javax.swing.JLabel();
        groupPnl = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        groupScp = new javax.swing.JScrollPane();
        groupTbl = new javax.swing.JTable();
        groupButtonPnl = new javax.swing.JPanel();
        groupLeftPnl = new javax.swing.JPanel();
        groupCountLbl = new javax.swing.JLabel();
        addTbn = new javax.swing.JButton();
        removeTbn = new javax.swing.JButton();
        groupRightPnl = new javax.swing.JPanel();
        buttonPnl = new javax.swing.JPanel();
        assignBtn = new javax.swing.JButton();
        deleteBtn = new javax.swing.JButton();
        openBtn = new javax.swing.JButton();
        addBtn = new javax.swing.JButton();
        endBtn = new javax.swing.JButton();
        beginBtn = new javax.swing.JButton();

        setLayout(new java.awt.BorderLayout());

        // Panel colours and fonts are looked up by key through Application.
        setBackground(Application.getColor("color_pnl"));
        setBorder(new javax.swing.border.EmptyBorder(new java.awt.Insets(5, 5, 5, 5)));
        setAlignmentY(0.0F);
        setFocusable(false);
        setFont(Application.getFont("font_field"));
        // Default panel name used by selectSibling; the second constructor replaces it with its
        // name argument.
        setName("student_select"); // NOI18N
        // Showing the panel refreshes the buttons and, outside a batch, reloads the student list.
        addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentShown(java.awt.event.ComponentEvent evt) {
                formComponentShown(evt);
            }
        });

        northPnl.setLayout(new java.awt.BorderLayout());

        northPnl.setFocusable(false);
        northPnl.setOpaque(false);

        titleLbl.setBackground(Application.getColor("color_pnl"));
        titleLbl.setFont(Application.getFont("font_h1"));
        titleLbl.setForeground(Application.getColor("color_h1"));
        titleLbl.setText("Select or Add Child"); // NOI18N
        titleLbl.setVerticalAlignment(javax.swing.SwingConstants.TOP);
        titleLbl.setFocusable(false);
        northPnl.add(titleLbl, java.awt.BorderLayout.NORTH);

        searchPnl.setLayout(new java.awt.GridBagLayout());

        searchPnl.setBorder(new javax.swing.border.TitledBorder(new javax.swing.border.EtchedBorder(), "Search", 0, 0, Application.getFont("font_border"), java.awt.Color.black));
        searchPnl.setOpaque(false);

        quickFindLbl.setFont(new java.awt.Font("SansSerif", 0, 12)); // NOI18N
        quickFindLbl.setText("Quick Find:"); // NOI18N
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(0, 8, 0, 0);
        searchPnl.add(quickFindLbl, gridBagConstraints);

        findTxf.setColumns(20);
        // Each key release may refilter the list; see findTxfKeyReleased for when it does.
        findTxf.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                findTxfKeyReleased(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(0, 4, 0, 0);
        searchPnl.add(findTxf, gridBagConstraints);

        findBtn.setText("Find"); // NOI18N
        findBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                findBtnActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(0, 4, 0, 0);
        searchPnl.add(findBtn, gridBagConstraints);

        searchByLbl.setFont(new java.awt.Font("SansSerif", 0, 12)); // NOI18N
        searchByLbl.setText("Search By:"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(0, 16, 0, 0);
        searchPnl.add(searchByLbl, gridBagConstraints);

        // Placeholder choices only; init() replaces this model with names built from the columns
        // array.
        searchCbx.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Last Name", "First Name", "Middle Initial", "ID", "Sex", "Birth Date" }));
        searchCbx.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                searchCbxActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 4, 0, 0);
        searchPnl.add(searchCbx, gridBagConstraints);

        northPnl.add(searchPnl, java.awt.BorderLayout.CENTER);

        tablelabelPnl.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        tablelabelPnl.setOpaque(false);
        // Reads the note text once at construction, so a later change to it is not shown.
        tableLableLbl.setText(Application.instance.getTableNote());
        tablelabelPnl.add(tableLableLbl);

        northPnl.add(tablelabelPnl, java.awt.BorderLayout.SOUTH);

        add(northPnl, java.awt.BorderLayout.NORTH);

        jSplitPane1.setBorder(new javax.swing.border.EmptyBorder(new java.awt.Insets(1, 1, 1, 1)));
        // The split is vertical, and a resize weight of 0.5 shares extra height equally between
        // the two tables.
        jSplitPane1.setOrientation(javax.swing.JSplitPane.VERTICAL_SPLIT);
        jSplitPane1.setResizeWeight(0.5);
        jSplitPane1.setFocusable(false);
        jSplitPane1.setOpaque(false);

        allPnl.setLayout(new java.awt.BorderLayout());

        allPnl.setFocusable(false);
        allPnl.setOpaque(false);

        allScp.setBorder(new javax.swing.border.EmptyBorder(new java.awt.Insets(1, 1, 1, 1)));
        allScp.setFocusable(false);
        allScp.setMinimumSize(new java.awt.Dimension(23, 64));
        allScp.setOpaque(false);
        allScp.setPreferredSize(new java.awt.Dimension(454, 304));

        // Columns are not rebuilt automatically from the model, so the table keeps the columns
        // that are set up for it.
        allTbl.setAutoCreateColumnsFromModel(false);
        allTbl.setFocusable(false);
        allTbl.setMinimumSize((null));
        allTbl.setPreferredSize(null);
        allTbl.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                allTblMouseClicked(evt);
            }
        });
        // Only settled selection changes refresh the controls, which also lets a pending
        // tableDirty reload happen.
        allTbl.getSelectionModel().addListSelectionListener(new javax.swing.event.ListSelectionListener() {
            public void valueChanged(javax.swing.event.ListSelectionEvent evt) {
                if (!evt.getValueIsAdjusting()) {
                    updateControls();
                }
            }
        });
        allScp.setViewportView(allTbl);

        allPnl.add(allScp, java.awt.BorderLayout.CENTER);

        allLbl.setBackground(Application.getColor("color_pnl"));
        allLbl.setFont(new java.awt.Font("Lucida Grande", 1, 13));
        allLbl.setText("All Students:"); // NOI18N
        allLbl.setFocusable(false);

        allPnl.add(allLbl, java.awt.BorderLayout.NORTH);

        jSplitPane1.setLeftComponent(allPnl);

        groupPnl.setLayout(new java.awt.BorderLayout());

        groupPnl.setFocusable(false);
        groupPnl.setOpaque(false);

        jLabel1.setFont(new java.awt.Font("Lucida Grande", 1, 13)); // NOI18N
        jLabel1.setText("Group");
        jLabel1.setFocusable(false);
        groupPnl.add(jLabel1, java.awt.BorderLayout.NORTH);

        groupScp.setBorder(new javax.swing.border.EmptyBorder(new java.awt.Insets(1, 1, 1, 1)));
        groupScp.setFocusable(false);
        groupScp.setOpaque(false);
        groupScp.setRequestFocusEnabled(false);

        groupTbl.setAutoCreateColumnsFromModel(false);
        groupTbl.setFocusable(false);
        groupTbl.setMaximumSize(null);
        groupTbl.setMinimumSize((null));
        groupTbl.setPreferredSize(null);
        groupTbl.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                groupTblMouseClicked(evt);
            }
        });
        groupScp.setViewportView(groupTbl);

        groupPnl.add(groupScp, java.awt.BorderLayout.CENTER);

        groupButtonPnl.setLayout(new java.awt.GridBagLayout());

        groupButtonPnl.setOpaque(false);

        groupLeftPnl.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        groupLeftPnl.setBackground(Application.getColor("color_pnl"));
        groupLeftPnl.setFocusable(false);
        groupCountLbl.setText("0 Students");
        groupCountLbl.setFocusable(false);
        groupLeftPnl.add(groupCountLbl);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        groupButtonPnl.add(groupLeftPnl, gridBagConstraints);

        addTbn.setText("Add"); // NOI18N
        addTbn.setEnabled(false);
        addTbn.setPreferredSize(new java.awt.Dimension(75, 22));
        addTbn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addTbnActionPerformed(evt);
            }
        });
        groupButtonPnl.add(addTbn, new java.awt.GridBagConstraints());

        removeTbn.setText("Remove"); // NOI18N
        removeTbn.setEnabled(false);
        removeTbn.setPreferredSize(new java.awt.Dimension(75, 22));
        removeTbn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                removeTbnActionPerformed(evt);
            }
        });
        groupButtonPnl.add(removeTbn, new java.awt.GridBagConstraints());

        groupRightPnl.setBackground(Application.getColor("color_pnl"));
        groupRightPnl.setFocusable(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.weightx = 0.1;
        groupButtonPnl.add(groupRightPnl, gridBagConstraints);

        groupPnl.add(groupButtonPnl, java.awt.BorderLayout.SOUTH);

        jSplitPane1.setRightComponent(groupPnl);

        add(jSplitPane1, java.awt.BorderLayout.CENTER);

        buttonPnl.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

        buttonPnl.setAlignmentX(0.0F);
        buttonPnl.setAlignmentY(0.0F);
        buttonPnl.setFocusable(false);
        buttonPnl.setOpaque(false);

        assignBtn.setText("Assign Student"); // NOI18N
        // HTML tooltip with a fixed 300-pixel body width so the long text wraps;
        // updateStudentNomenclature rewrites its wording.
        assignBtn.setToolTipText("<html>\n<body style=\"width:300px\">\n<p>If an <i>admin-level</i> user enables the <i>restrict child access</i> option, click this button to grant access to child information for specific <i>non-admin-level</i> users.</p>\n</body>\n</html>");
        assignBtn.setOpaque(false);
        buttonPnl.add(javax.swing.Box.createHorizontalGlue());
        assignBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                assignBtnActionPerformed(evt);
            }
        });
        buttonPnl.add(assignBtn);

        deleteBtn.setText("Delete Student"); // NOI18N
        deleteBtn.setOpaque(false);
        deleteBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                deleteBtnActionPerformed(evt);
            }
        });
        buttonPnl.add(deleteBtn);

        openBtn.setText("Open Student"); // NOI18N
        openBtn.setOpaque(false);
        openBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                openBtnActionPerformed(evt);
            }
        });
        buttonPnl.add(openBtn);

        addBtn.setText("Add Student"); // NOI18N
        addBtn.setOpaque(false);
        addBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addBtnActionPerformed(evt);
            }
        });
        buttonPnl.add(addBtn);

        endBtn.setText("End Test"); // NOI18N
        endBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                endBtnActionPerformed(evt);
            }
        });
        buttonPnl.add(endBtn);

        beginBtn.setText("Begin Test"); // NOI18N
        beginBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                beginBtnActionPerformed(evt);
            }
        });
        buttonPnl.add(beginBtn);

        add(buttonPnl, java.awt.BorderLayout.SOUTH);

    }// </editor-fold>//GEN-END:initComponents

    /**
     * The event argument is unused, which is why reset and updateControls can pass null.
     */
    private void formComponentShown(java.awt.event.ComponentEvent evt) {//GEN-FIRST:event_formComponentShown
        updateButtons();
        if (batchActive == false) {
           getTableData();
        }
    }//GEN-LAST:event_formComponentShown

    private void findBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_findBtnActionPerformed
        updateListFilter();
    }//GEN-LAST:event_findBtnActionPerformed

    private void beginBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_beginBtnActionPerformed
        begin();
    }//GEN-LAST:event_beginBtnActionPerformed

    private void endBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_endBtnActionPerformed
        end();
    }//GEN-LAST:event_endBtnActionPerformed

    private void removeTbnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_removeTbnActionPerformed
        removeFromGroup();
    }//GEN-LAST:event_removeTbnActionPerformed

    /**
     * Double-clicking a group row removes every selected group row, not only the clicked one.
     */
    private void groupTblMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_groupTblMouseClicked
        if (evt.getClickCount() > 1) {
            removeFromGroup();
        }
    }//GEN-LAST:event_groupTblMouseClicked

    /**
     * Publishes the current selection to the application before the subclass adds to the group.
     */
    private void addTbnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_addTbnActionPerformed
        updateApplication();
        addToGroup();
    }//GEN-LAST:event_addTbnActionPerformed

    private void assignBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_assignBtnActionPerformed
        assign();
    }//GEN-LAST:event_assignBtnActionPerformed

    private void deleteBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_deleteBtnActionPerformed
        delete();
    }//GEN-LAST:event_deleteBtnActionPerformed

    private void openBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_openBtnActionPerformed
        open();
    }//GEN-LAST:event_openBtnActionPerformed

    /**
     * A double click adds to the group when the group area is enabled and opens the student
     * otherwise.
     */
    private void allTblMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_allTblMouseClicked
        if (evt.getClickCount() > 1) {
            if ((options & GROUP_OPTION) == GROUP_OPTION) {
                addToGroup();
            } else {
                open();
            }
        }
    }//GEN-LAST:event_allTblMouseClicked

    private void findTxfKeyReleased(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_findTxfKeyReleased
        // Live filtering runs only without the Find button, and pressing Shift, Ctrl or Meta alone
        // does not trigger it.
        if ((options & FINDBTN_OPTION) == 0) {
            if ((evt.getKeyCode() != KeyEvent.VK_SHIFT)
                && (evt.getKeyCode() != KeyEvent.VK_CONTROL)
                && (evt.getKeyCode() != KeyEvent.VK_META)) {
                updateListFilter();
            }
        }
    }//GEN-LAST:event_findTxfKeyReleased

    private void searchCbxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_searchCbxActionPerformed
        updateListFilter();
    }//GEN-LAST:event_searchCbxActionPerformed

    /**
     * Empty search text clears the filter with column -1; otherwise the combo box index selects
     * the column to match, e.g. index 0 with the default columns filters on last name.
     */
    private void updateListFilter() {
        if (Application.instance == null || Application.instance.database == null) return;

        if (findTxf.getText().length() == 0) {
            allTableModel.filter(-1, "");
        } else {
            allTableModel.filter(searchCbx.getSelectedIndex(), findTxf.getText());
        }
    }
    
    private void addBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_addBtnActionPerformed
        add();
    }//GEN-LAST:event_addBtnActionPerformed

    /**
     * Reloads the student list when it or the database changes.
     * @param evt 
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // The student-list event name is matched without regard to case, while "database" must
        // match exactly.
        String evtName = evt.getPropertyName();
        if (evtName.equalsIgnoreCase("update_student_list")) databaseChange(); 
            
        // Reloads only when a new, non-null database object replaces a different one; setting the
        // same reference again is ignored.
        if ("database".equals(evtName) && evt.getNewValue() != null && evt.getNewValue() != evt.getOldValue()) {
            databaseChange();
        }
    }
    
    private void databaseChange() {
        if (Application.instance == null || Application.instance.database == null) return;
        getTableData();
    }
    
    /**
     * Replaces a changed student by removing and then re-adding it, because addStudent skips a
     * student the model already contains.
     */
    public void updateTable(Student student) {
        allTableModel.removeStudent(student);
        allTableModel.addStudent(student);
    }
    
    /**
     * Creates the models on first call and reloads the all-students model on later calls; the
     * group model is created once and never reloaded here.
     */
    public void getTableData() {
        if (allTableModel == null) {
            allTableModel = new StudentTableModel(allTbl) {
                public Vector loadRawData() {
                    rawData.clear();
                    // With no logged-in user the list is empty instead of querying the database.
                    if (Application.instance.getUser() == null) {
                        return new Vector();
                    } else {
                        try {
                            return Student.readStudents(Application.instance.database.getConnection(), 
                                Application.instance.getUser(), Application.instance.getDefaultProductId(),
                                Application.instance.getUser().hasRestrictedAccess());
                        } catch (SQLException sqe) {
                            // A database failure is reported through the error handler with code
                            // 312 and the table shows no rows.
                            com.qualario.assists.error.Error.handleError(312, "GroupSelect.getTableData", sqe);
                            return new Vector();
                        }
                    }
                }
            };
        } else {
            ((StudentTableModel)allTbl.getModel()).reloadData();
            updateListFilter();
        }
        
        if (groupTableModel == null) {
            // The group model starts with no rows; subclasses fill it through addToGroup.
            groupTableModel = new StudentTableModel(groupTbl) {
                public Vector loadRawData() {
                    rawData.clear();
                    return new Vector();
                }
            };
        }

    }
    
    /**
     * Subclasses decide how selected students enter the group table.
     */
    protected abstract void addToGroup(); 

    /**
     * Looks up the Student objects for all selected rows before removing any, because each removal
     * refilters the model and shifts row indexes: with rows 1 and 3 selected, removing row 1 first
     * would move the second student to row 2.
     */
    private void removeFromGroup() {
        int[] groupSelectedRow = groupTbl.getSelectedRows();
        Student[] students = new Student[groupSelectedRow.length];
        for (int t = 0; t < groupSelectedRow.length; t++) {
            students[t] = groupTableModel.getStudent(groupSelectedRow[t]);
        }
        for (int t = 0; t < students.length; t++) {
            groupTableModel.removeStudent(students[t]);
        }
        showGroupCount();
    }

    protected void showGroupCount() {
        // Pluralises the label, e.g. "1 student" but "0 students" and "3 students".
        groupCountLbl.setText(groupTbl.getRowCount() + (groupTbl.getRowCount() == 1 ? " student" : " students"));    
    }

    /**
     * Enables buttons from the selection counts: Open needs exactly one upper row, Delete needs at
     * least one upper row and an admin user, Add to group needs at least one upper row, Begin
     * needs exactly one group row, and Remove needs at least one group row.
     */
    public void updateButtons() {
        switch (allTbl.getSelectedRowCount()) {
        case 0:
            addTbn.setEnabled(false);
            openBtn.setEnabled(false);
            deleteBtn.setEnabled(false);
            break;
        case 1:
            addTbn.setEnabled(true);
            openBtn.setEnabled(true);
            deleteBtn.setEnabled(Application.instance.isAdmin());
            break;
        default:
            addTbn.setEnabled(true);
            openBtn.setEnabled(false);
            deleteBtn.setEnabled(Application.instance.isAdmin());
            break;
        }
        switch (groupTbl.getSelectedRowCount()) {
        case 0:
            beginBtn.setEnabled(false);
            removeTbn.setEnabled(false);
            break;
        case 1:
            beginBtn.setEnabled(true);
            removeTbn.setEnabled(true);
            break;
        default:
            beginBtn.setEnabled(false);
            removeTbn.setEnabled(true);                
            break;
        }
        // Enter triggers Open on panels without a group and Begin on panels with one.
        if ((options & GROUP_OPTION) == 0) {
            getRootPane().setDefaultButton(openBtn);
        } else {
            getRootPane().setDefaultButton(beginBtn);
        }
    }
    
    /**
     * Replaces the application's selected students with the rows selected in the group table when
     * the group area is enabled, and with those in the upper table otherwise; selected
     * administrations are cleared as well.
     */
    public void updateApplication() {
        Application.instance.clearSelectedStudents();
        Application.instance.clearSelectedAdministrations();
        if ((options & GROUP_OPTION) == GROUP_OPTION) {
            for (int i = 0; i < groupTbl.getSelectedRows().length; i++) {
                Application.instance.addSelectedStudent(groupTableModel.getStudent(groupTbl.getSelectedRows()[i]));
            }
        } else {
            for (int i = 0; i < allTbl.getSelectedRows().length; i++) {
                Application.instance.addSelectedStudent(allTableModel.getStudent(allTbl.getSelectedRows()[i]));
            }
        }
    }

    /**
     * Inner model shared by both tables; rawData holds every loaded student and data holds the
     * filtered rows being shown, so row indexes refer to data.
     */
    public abstract class StudentTableModel extends GenericTableModel {

        public StudentTableModel(JTable table) {
            super(table);
        }

        /**
         * Supplies the full student list for this model; the all-students and group models each
         * provide their own.
         */
        public abstract Vector loadRawData();

        /**
         * Takes a displayed row index, so it reflects the current filter.
         */
        public Student getStudent(int index) {
            return (Student)data.get(index);
        }

        /**
         * Checks the full unfiltered list, so a group member hidden by a filter still counts.
         */
        public boolean contains(Student student) {
            return rawData.contains(student);
        }

        /**
         * Clears this model's rawData, then refreshes and notifies the model installed in allTbl.
         */
        public void reloadData() {
            rawData.clear();
            ((StudentTableModel)allTbl.getModel()).updateData();
            ((StudentTableModel)allTbl.getModel()).fireTableDataChanged();
        }

        /**
         * Header names follow the columns order, e.g. the defaults give Last Name, First Name, MI,
         * ID, Birth Date.
         */
        public String[] getColumnNames() {

            String[] names = new String[columns.length];
            for (int t = 0; t < names.length; t++){
                names[t] = columnName[columns[t]];
            }
            return names;
        }
        
        /**
         * Chooses a Student comparator from the column constant behind the visual column;
         * ID_COLUMN and any other unmatched constant return null.
         */
        public Comparator getComparator(final int columnIndex, final boolean sortAsc) {
            Comparator comp = null;
            
            switch (columns[columnIndex]) {
                
            case LNAME_COLUMN: comp = new Student.LastNameComparator(sortAsc);
                break;
                    
            case FNAME_COLUMN: comp = new Student.FirstNameComparator(sortAsc);
                break;
            
            case INITIAL_COLUMN: comp = new Student.InitialComparator(sortAsc);
                break;
                    
            case GENDER_COLUMN: comp = new Student.GenderComparator(sortAsc);
                break;
                
            case IDNUMBER_COLUMN: comp = new Student.IdNumberComparator(sortAsc);
                break;
                
            case BIRTHDATE_COLUMN: comp = new Student.BirthdayComparator(sortAsc);
                break;

            }
            
            return comp;
        }

        /*
        * getStringValueAt: Returns a string representation of the value at 
        *                   row<rowIndex> and current table column <columnIndex>. 
        *                   Note that the <columnIndex> is the visual column
        *                   index on the screen. In contrast, columns[columnIndex]
        *                   contains the database-aware column constant.
        */                
        public String getStringValueAt(Vector vector, int rowIndex, int columnIndex) {
            // An out-of-range row or column shows the text "Error" instead of throwing.
            if (!(rowIndex < vector.size() && columnIndex < getColumnCount()))
                return "Error";

            Student student = (Student)vector.get(rowIndex);
            switch (columns[columnIndex]) {
            case ID_COLUMN:
                return String.valueOf(student.getId());
            case LNAME_COLUMN: 
                return student.getLastName();
            case FNAME_COLUMN:
                return student.getFirstName();
            case INITIAL_COLUMN:
                return student.getMiddleInitial();
            case GENDER_COLUMN:
                // Gender names are shown in upper case.
                return student.getGenderName().toUpperCase();
            case IDNUMBER_COLUMN:
                return String.valueOf(student.getIdNumber());
            case BIRTHDATE_COLUMN:
                return student.getBirthdayString();
            }
            return "Error";
            
        }

        /**
         * Ignores a student already in the full list, so adding one twice keeps a single row.
         * After a change it calls filter(-1, ""), the same call used for empty search text.
         */
        public void addStudent(Student student) {
            if (!rawData.contains(student)) {
                rawData.add(student);
                filter(-1, "");
                // allTbl is repainted even for the group model, because the renderer colours upper
                // rows by group membership.
                allTbl.repaint();
            }
        }
        
        /**
         * Removing a student that is not present still refilters and repaints.
         */
        public void removeStudent(Student student) {
            rawData.remove(student);
            filter(-1, "");
            allTbl.repaint();
        }
    }

    /**
     * Renders the upper table so that students already in the group stand out.
     */
    private class allTableCellRenderer extends DefaultTableCellRenderer {

        public Component getTableCellRendererComponent(JTable table,
                                                   Object value,
                                                   boolean isSelected,
                                                   boolean hasFocus,
                                                   int row,
                                                   int column) {
            // The superclass call resets the colours and font from the table, so a bold font from
            // an earlier cell does not carry over to the next one.
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

            // Students already in the group are shown in bold blue.
            if (groupTableModel.contains(allTableModel.getStudent(row))) {
                setForeground(Color.BLUE);
                setFont(table.getFont().deriveFont(Font.BOLD));
            } else {
                setForeground(Color.BLACK);
            }

            return this;    
        }           
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    protected javax.swing.JButton addBtn;
    /**
     * Group Add button; it is enabled when at least one upper row is selected and no worker thread
     * runs.
     */
    protected javax.swing.JButton addTbn;
    protected javax.swing.JLabel allLbl;
    protected javax.swing.JPanel allPnl;
    protected javax.swing.JScrollPane allScp;
    protected javax.swing.JTable allTbl;
    protected javax.swing.JButton assignBtn;
    protected javax.swing.JButton beginBtn;
    protected javax.swing.JPanel buttonPnl;
    protected javax.swing.JButton deleteBtn;
    protected javax.swing.JButton endBtn;
    protected javax.swing.JButton findBtn;
    /**
     * Search text read by updateListFilter; an empty string clears the filter.
     */
    private javax.swing.JTextField findTxf;
    private javax.swing.JPanel groupButtonPnl;
    protected javax.swing.JLabel groupCountLbl;
    protected javax.swing.JPanel groupLeftPnl;
    protected javax.swing.JPanel groupPnl;
    protected javax.swing.JPanel groupRightPnl;
    protected javax.swing.JScrollPane groupScp;
    protected javax.swing.JTable groupTbl;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JSplitPane jSplitPane1;
    protected javax.swing.JPanel northPnl;
    protected javax.swing.JButton openBtn;
    private javax.swing.JLabel quickFindLbl;
    /**
     * Group Remove button; it removes every selected group row through removeFromGroup.
     */
    protected javax.swing.JButton removeTbn;
    private javax.swing.JLabel searchByLbl;
    private javax.swing.JComboBox<String> searchCbx;
    private javax.swing.JPanel searchPnl;
    private javax.swing.JLabel tableLableLbl;
    private javax.swing.JPanel tablelabelPnl;
    protected javax.swing.JLabel titleLbl;
    // End of variables declaration//GEN-END:variables
}
