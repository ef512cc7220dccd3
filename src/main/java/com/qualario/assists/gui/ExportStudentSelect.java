/*
 * Shows students from the application database in a table that can be searched and sorted, lets
 * the user select rows, and writes the selected students to a tab-separated text file. The panel
 * builds its Swing controls once. On init it creates a nested StudentTableModel that reads the
 * students, keeps those whose chosen field starts with the quick find text, and sorts them by the
 * clicked header column. Each change to the selection runs updateControls, which rebuilds the
 * application's selected-student list and turns on Export only when the application is available
 * and the selected rows give at least one student. Export asks for a file, confirms any overwrite,
 * and writes on a background thread that the application holds as its worker thread.
 */
package com.qualario.assists.gui;

import com.qualario.assists.util.Utility;
import com.melvivik.assists.framework.database.Student;
import com.melvivik.assists.framework.gui.components.AlternateRowTableCellRenderer;
import com.melvivik.assists.framework.gui.components.HeaderTableCellRenderer;
import com.melvivik.assists.framework.gui.util.ButtonUtility;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Keeps per-panel state that the event handlers and the export thread share: the table model, the
 * chosen export file, and the singular and plural words used in messages. The model stays null
 * until init runs while a database is present.
 */
public class ExportStudentSelect extends ChildPanel {

    /**
     * Builds the controls first so the labels exist before their text is passed through the
     * application's student wording. With no application instance, the default words child and
     * children stay in place.
     */
    public ExportStudentSelect() {
        initComponents();

        if (Application.instance != null) {
            titleLbl.setText(Application.instance.fixStudentNomenclature(titleLbl.getText()));
            tableLableLbl.setText(Application.instance.fixStudentNomenclature(tableLableLbl.getText()));
            // These two words appear only in the export's progress and completion messages.
            childString = Application.instance.fixStudentNomenclature("student");
            childrenString = Application.instance.fixStudentNomenclature("students");
        }

        // Registers for application property changes so that propertyChange can react to database,
        // access and student list events. Like the calls above, this one is inside a null check.
        if (Application.instance != null) {
            Application.instance.addPropertyChangeListener(this);
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {

        titleLbl = new JLabel();
        quickFindPnl = new JPanel();
        searchByLbl = new JLabel();
        searchByCB = new JComboBox();
        quickFindLbl = new JLabel();
        quickFindTF = new JTextField();
        tableLableLbl = new JLabel();
        childSP = new JScrollPane();
        childTbl = new JTable();
        buttonPnl = new JPanel();
        backBtn = new JButton();
        selectAllBtn = new JButton();
        exportBtn = new JButton();

        setBackground(Application.getColor("color_pnl"));
        setAlignmentY(0.0F);
        setFont(Application.getFont("font_field"));
        setName("export_student_select");
        // BoxLayout stacks the title, search panel, table label, table and button row from top to
        // bottom, in the order they are added.
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        titleLbl.setFont(Application.getFont("font_h1")); // NOI18N
        titleLbl.setForeground(Application.getColor("color_h1")); // NOI18N
        titleLbl.setText("Select Children To Export"); // NOI18N
        titleLbl.setVerticalAlignment(SwingConstants.TOP);
        titleLbl.setPreferredSize(new Dimension(300, 32));
        add(titleLbl);

        quickFindPnl.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Search", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("SansSerif", 0, 14))); // NOI18N
        quickFindPnl.setAlignmentX(0.0F);
        quickFindPnl.setMaximumSize(new Dimension(5000, 400));
        quickFindPnl.setOpaque(false);
        quickFindPnl.setLayout(new GridBagLayout());

        searchByLbl.setFont(new Font("SansSerif", 0, 12)); // NOI18N
        searchByLbl.setText("Search By:"); // NOI18N
        // Row 0 of the search panel runs left to right as Quick Find label (x 0), text field (x
        // 1), Search By label (x 2) and combo box (x 3). Only the combo has weightx 1.0, so it
        // takes the spare width and the others keep their preferred size.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(0, 8, 0, 0);
        quickFindPnl.add(searchByLbl, gridBagConstraints);

        // The order of these entries matters. The selected index is passed straight to
        // updateStudents and filter as the model column, so 0 filters last names, 1 first names, 2
        // IDs, 3 sex and 4 birth date, which matches getValueAt and getColumnName.
        searchByCB.setModel(new DefaultComboBoxModel(new String[]{"Last Name", "First Name", "ID", "Sex", "Birth Date"}));
        searchByCB.setOpaque(false);
        searchByCB.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                searchByCBActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 4, 0, 8);
        quickFindPnl.add(searchByCB, gridBagConstraints);

        quickFindLbl.setFont(new Font("SansSerif", 0, 12)); // NOI18N
        quickFindLbl.setText("Quick Find:"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(0, 8, 0, 0);
        quickFindPnl.add(quickFindLbl, gridBagConstraints);

        quickFindTF.setColumns(20);
        quickFindTF.setMinimumSize(new Dimension(171, 20));
        quickFindTF.setPreferredSize(new Dimension(171, 20));
        // The filter runs on every key release, so the list narrows as each character is typed.
        quickFindTF.addKeyListener(new java.awt.event.KeyAdapter() {
            @Override
            public void keyReleased(java.awt.event.KeyEvent evt) {
                quickFindTFKeyReleased(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(0, 4, 0, 8);
        quickFindPnl.add(quickFindTF, gridBagConstraints);

        add(quickFindPnl);

        tableLableLbl.setText("Select the children whose names and demographics you wish to export."); // NOI18N
        tableLableLbl.setVerticalAlignment(SwingConstants.BOTTOM);
        tableLableLbl.setPreferredSize(new Dimension(312, 32));
        add(tableLableLbl);

        childSP.setAlignmentX(0.0F);

        childTbl.setModel(new DefaultTableModel(
                new Object[][]{

                },
                new String[]{

                }));
        // Turning this off stops the JTable from creating default columns when StudentTableModel
        // later calls setModel. Otherwise the model constructor's five addColumn calls would be
        // added beside the automatic ones.
        childTbl.setAutoCreateColumnsFromModel(false);
        childTbl.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent evt) {
                // Waits until the selection stops adjusting, so dragging across rows triggers one
                // updateControls instead of one for each row passed over.
                if (!evt.getValueIsAdjusting()) {
                    updateControls();
                }
            }
        });
        // Clicks refresh the controls as well, even when the click leaves the selection unchanged.
        childTbl.addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                childTblMouseClicked(evt);
            }
        });
        childSP.setViewportView(childTbl);

        add(childSP);

        buttonPnl.setAlignmentX(0.0F);
        buttonPnl.setMaximumSize(new Dimension(5000, 400));
        buttonPnl.setOpaque(false);
        buttonPnl.setLayout(new GridBagLayout());

        backBtn.setText("Back"); // NOI18N
        // Back starts disabled, and updateControls turns it on once the application reports that
        // it is available.
        backBtn.setEnabled(false);
        backBtn.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                backBtnActionPerformed(evt);
            }
        });
        // Only Back has weightx 1.0 and an EAST anchor. It takes the row's spare width and pushes
        // itself against Select All and Export, which follow it in add order.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(2, 0, 0, 0);
        buttonPnl.add(backBtn, gridBagConstraints);

        selectAllBtn.setText("Select All"); // NOI18N
        selectAllBtn.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                selectAllBtnActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(2, 0, 0, 0);
        buttonPnl.add(selectAllBtn, gridBagConstraints);

        exportBtn.setText("Export"); // NOI18N
        exportBtn.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                exportBtnActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(2, 0, 0, 0);
        buttonPnl.add(exportBtn, gridBagConstraints);

        add(buttonPnl);
    }

    /**
     * Tab order runs search field, combo, table, Select All, Export, Back, which differs from the
     * order of the buttons on screen. Making the panel a focus cycle root lets this policy govern
     * tabbing inside it.
     */
    protected void setTraversalPolicy() {
        Component focusList[] = {quickFindTF, searchByCB, childTbl, selectAllBtn, exportBtn, backBtn};
        setFocusTraversalPolicy(new GenericTraversalPolicy(focusList));
        setFocusCycleRoot(true);
    }

    /**
     * Selects every row of the current table view only; students hidden by the quick find filter
     * stay unselected and are not exported.
     */
    private void selectAllBtnActionPerformed(ActionEvent evt) {
        // Called when the Select All button is clicked.
        childTbl.selectAll();
        updateControls();
    }

    private void backBtnActionPerformed(ActionEvent evt) {
        // Called when the Back button is clicked.
        // Returns to the prior screen.
        selectSibling(getAppPanel().getBackPanelName());
    }

    private void childTblMouseClicked(MouseEvent evt) {
        // Called when the array of kids is clicked.
        updateControls();
    }

    private void quickFindTFKeyReleased(KeyEvent evt) {
        updateListFilter();
    }

    /**
     * Changing the search column applies the existing text to the new column, then returns focus
     * to the text field so typing can continue.
     */
    private void searchByCBActionPerformed(ActionEvent evt) {
        updateListFilter();
        quickFindTF.requestFocus();
    }

    /**
     * Does nothing until a database and a logged-in user both exist. Empty search text reloads the
     * full list; otherwise the combo index picks the column matched by prefix. Either way the
     * model rereads students from the database rather than refiltering its cached list.
     */
    private void updateListFilter() {
        if (Application.instance == null
                || Application.instance.database == null
                || Application.instance.getUser() == null) {
            return;
        }

        if (quickFindTF.getText().length() == 0) {
            studentTableModel.updateStudents();
        } else {
            studentTableModel.updateStudents(
                    searchByCB.getSelectedIndex(),
                    quickFindTF.getText());
        }
    }

    /**
     * Set by the export handler and read later on the worker thread, both by
     * exportStudentsRunnable and in the completion message. While it is null,
     * exportStudentsRunnable writes nothing.
     */
    private File exportFile = null;

    protected JButton backBtn;
    private JPanel buttonPnl;
    protected JScrollPane childSP;
    protected JTable childTbl;
    protected JButton exportBtn;
    private JLabel quickFindLbl;
    private JPanel quickFindPnl;
    protected JTextField quickFindTF;
    protected JComboBox searchByCB;
    private JLabel searchByLbl;
    protected JButton selectAllBtn;
    private JLabel tableLableLbl;
    private JLabel titleLbl;

    private void exportBtnActionPerformed(ActionEvent evt) {
        // Called when the Export button is clicked.
        // Exports the selected students to a file.
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle("Location and Name of Export File");
        // The save dialog is parented on the application window. Any result other than approval,
        // such as cancel or an error, ends the export before any file is touched.
        int rc = chooser.showSaveDialog(Application.instance);

        if (rc != JFileChooser.APPROVE_OPTION) {
            return;
        }

        exportFile = chooser.getSelectedFile();

        if (exportFile == null) {
            return;
        }

        // For an existing file the user must confirm the overwrite, and the file is then deleted
        // before writing. If it still exists after the delete, error 352 is reported and no thread
        // is started.
        if (exportFile.exists()) {
            boolean delOk = Utility.displayOkCancel("Export File Exists",
                    "The file named '"
                    + exportFile.getName()
                    + "' already exists in the selected location.  Click OK to overwrite it.",
                    "OK", "Cancel", JOptionPane.INFORMATION_MESSAGE, false);

            if (!delOk) {
                return;
            }
            exportFile.delete();

            if (exportFile.exists()) {
                com.qualario.assists.error.Error.handleError(352, "ExportStudentSelect.exportBtnActionPerformed");
                return;
            }
        }

        // Runs the write off the event thread. The application's workerThread field holds this
        // thread while it runs. It is cleared at the end whether the export succeeded or threw an
        // Exception, and only then are the application's controls updated with true.
        Application.instance.workerThread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // Progress is shown before writing and hidden on both the success and failure
                    // paths, before the completion message or the error report appears.
                    Application.instance.displayIndeterminateProgress("Exporting selected "
                            + childrenString + "...");
                    exportStudentsRunnable();
                    Application.instance.hideIndeterminateProgress();
                    Utility.displayInfo(Application.instance,
                            "Export Complete",
                            "The selected "
                            + childrenString
                            + " and their demographics have been exported to the file '"
                            + exportFile.getAbsolutePath() + "'");
                } catch (Exception e) {
                    Application.instance.hideIndeterminateProgress();
                    com.qualario.assists.error.Error.handleError(
                            333,
                            "ExportStudentSelect.exportBtnActionPerformed",
                            e);
                }
                Application.instance.workerThread = null;
                Application.instance.updateControls(true);
            }
        });

        // The application's controls are updated with false before start, so the disabling always
        // happens before the worker can update them with true at its end.
        Application.instance.updateControls(false);
        Application.instance.workerThread.start();
    }

    /**
     * Writes one header line, then one tab-separated line for each selected table row, reading the
     * selection when the thread runs. View row indexes go straight to getStudent, which matches
     * because the model itself holds the sorted order and no row sorter is installed. The finally
     * block closes the writer, so a failure partway through still releases the file and keeps the
     * lines already written.
     */
    void exportStudentsRunnable()
            throws Exception {
        if (exportFile == null) {
            return;
        }
        BufferedWriter bw = new BufferedWriter(new FileWriter(exportFile));
        try {
        // Tab-separated header row.
        bw.write("LAST_NAME" + "\t"
                + "FIRST_NAME" + "\t"
                + "MIDDLE_INITIAL" + "\t"
                + "STUDENT_ID" + "\t"
                + "SEX" + "\t"
                + "BIRTH_DATE");
        bw.newLine();
        int selRows[] = childTbl.getSelectedRows();
        for (int i = 0; i < selRows.length; i++) {
            Student student = studentTableModel.getStudent(selRows[i]);
            // Before each student's line is written, the progress message changes to show that
            // student's full name.
            Application.instance.displayIndeterminateProgress(
                    "Exporting " + childString + " "
                    + student.getNameFML());
            // Sex is written as Male only when the stored value equals m; any other stored value
            // produces Female. The birth date column uses getBirthday, while the table shows
            // getBirthdayString.
            bw.write(student.getLastName() + "\t"
                    + student.getFirstName() + "\t"
                    + student.getMiddleInitial() + "\t"
                    + student.getIdNumber() + "\t"
                    + (student.getGender().equals("m") ? "Male" : "Female") + "\t"
                    + student.getBirthday());
            bw.newLine();
        }
        } finally {
            bw.close();
        }
    }

    /**
     * The init method is called by the parent panel whenever it selects this
     * panel to be the active child. It loads or refreshes the student list and
     * sets the focus to the quick find field.
     */
    @Override
    public void init() {
        // The model is created only on the first init that finds a database. Later calls rerun the
        // current filter, which rereads from the database. Without a database the model stays null
        // and the table keeps its empty placeholder model.
        if (Application.instance != null
                && Application.instance.database != null) {
            if (studentTableModel == null) {
                studentTableModel = new StudentTableModel(childTbl);
            } else {
                updateListFilter();
            }
        }

        setTraversalPolicy();
        updateControls();
        quickFindTF.requestFocus();

        ButtonUtility.setButtonSizesTheSame(buttonPnl);
    }

    @Override
    protected void reset() {
    }

    /**
     * Reacts to application property changes by reinitializing the panel or
     * updating its controls.
     *
     * @param evt the PropertyChangeEvent that triggered this call.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Only a non-null new database that is a different object from the old one reinitializes
        // the panel. The comparison is by reference, so setting the same object again is ignored.
        if ("database".equals(evt.getPropertyName())) {
            if (evt.getNewValue() != null
                    && evt.getNewValue() != evt.getOldValue()) {
                init();
            }
        } else if ("restrict_student_access".equals(evt.getPropertyName())) {
            // A change in access restriction only refreshes the controls here; the table contents
            // are reloaded on the next filter or init.
            updateControls();
        } else if ("update_student_list".equals(evt.getPropertyName())) {
            // With no user logged in, the list is first reloaded without a filter. The following
            // init reruns updateListFilter, which returns early when there is no user, so the
            // unfiltered list is the one that remains. With a user, init's own filter call reloads
            // the list.
            if (Application.instance.getUser() == null && studentTableModel != null) {
                studentTableModel.updateStudents();
            }
            init();
        }
    }

    @Override
    public void updateControls() {
        // Every flag starts false, so each control here is disabled unless Application.isAvailable
        // returns true.
        boolean backEnabled = false;
        boolean selectAllEnabled = false;
        boolean exportEnabled = false;
        boolean quickFindEnabled = false;
        boolean searchByEnabled = false;

        if (Application.isAvailable()) {
            quickFindEnabled = true;
            searchByEnabled = true;
            backEnabled = true;

            selectAllEnabled = true;

            // Rebuilds the application-wide selected-student list from the table selection on
            // every call, so that shared list always mirrors the current rows. getStudent returns
            // null for rows outside the model's range, and those rows are skipped.
            Application.instance.clearSelectedStudents();
            Student s;
            if (childTbl.getSelectedRowCount() > 0) {
                int selRows[] = childTbl.getSelectedRows();
                for (int i = 0; i < selRows.length; i++) {
                    s = studentTableModel.getStudent(selRows[i]);
                    if (s != null) {
                        Application.instance.addSelectedStudent(s);
                    }
                }
            }

            // Export depends on the number of students actually added, not on the raw row count.
            // For example, two selected rows that give two students produce a count of 2 and
            // enable Export.
            if (Application.instance.getNumSelectedStudents() > 0) {
                exportEnabled = true;
            }
        }

        searchByCB.setEnabled(searchByEnabled);
        quickFindTF.setEnabled(quickFindEnabled);
        backBtn.setEnabled(backEnabled);
        selectAllBtn.setEnabled(selectAllEnabled);
        exportBtn.setEnabled(exportEnabled);
    }

    /**
     * Keeps two lists: rawStudents, the most recent read from the database, and students, the
     * filtered and sorted rows on display. The model also listens for clicks on the table header,
     * which change the sort column or direction and re-sort the displayed list.
     */
    public static class StudentTableModel
            extends AbstractTableModel
            implements MouseListener {

        private JTable table;
        private Vector rawStudents = new Vector();
        private Vector students = new Vector();
        /**
         * The model column to sort by and the sort direction, starting with last name in ascending
         * order.
         */
        private int sortCol = 0;
        private boolean sortAsc = true;

        /**
         * The header sort icons are static, loaded on first use and shared by every instance.
         */
        private static ImageIcon sortColumnUp = null;
        private static ImageIcon sortColumnDown = null;

        /**
         * Reads the students before setModel, so the row count is known when the table takes the
         * model. It then adds one column per model column, each with a header renderer and an
         * alternate-row cell renderer. With automatic column creation turned off, as on the
         * panel's table, these five are the only columns shown.
         */
        public StudentTableModel(JTable table) {
            this.table = table;

            updateStudents();
            table.setModel(this);

            for (int i = 0; i < getColumnCount(); i++) {
                TableColumn column = new TableColumn(i);
                DefaultTableCellRenderer htcr = new HeaderTableCellRenderer();
                htcr.setOpaque(false);
                column.setHeaderRenderer(htcr);
                DefaultTableCellRenderer artcr = new AlternateRowTableCellRenderer();
                column.setCellRenderer(artcr);
                table.addColumn(column);
            }

            table.setRowSelectionAllowed(true);
            table.setColumnSelectionAllowed(false);
            table.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
            // Header clicks reach mouseClicked below, which drives the sorting.
            table.getTableHeader().addMouseListener(this);
            table.repaint();
        }

        @Override
        public int getColumnCount() {
            return 5;
        }

        @Override
        public int getRowCount() {
            return students.size();
        }

        /**
         *
         * @param rowIndex int
         * @param columnIndex int
         * @return Object
         */
        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            // Indexes outside the displayed rows or the five columns return null instead of
            // throwing.
            Object obj = null;

            if (rowIndex < getRowCount() && columnIndex < getColumnCount()) {
                Student student = (Student) students.get(rowIndex);
                switch (columnIndex) {
                    case 0: {
                        obj = student.getLastName();
                        break;
                    }
                    case 1: {
                        obj = student.getFirstName();
                        break;
                    }
                    case 2: {
                        obj = student.getIdNumber();
                        break;
                    }
                    case 3: {
                        // Shows the stored gender value unchanged, whereas the export turns it
                        // into Male or Female.
                        obj = student.getGender();
                        break;
                    }
                    case 4: {
                        obj = student.getBirthdayString();
                        break;
                    }
                }
            }
            return obj;
        }

        @Override
        public void mouseClicked(MouseEvent e) {
            // Maps the click's x position to a view column, then to its model index, so sorting
            // follows the column's model identity. Clicking the current sort column reverses the
            // direction; clicking another column makes it the sort column and keeps the current
            // direction. For example, with last name ascending, a click on ID sorts IDs ascending,
            // and a second click on ID sorts them descending.
            TableColumnModel tcm = table.getColumnModel();
            int tcmIdx = tcm.getColumnIndexAtX(e.getX());
            if (tcmIdx < 0) {
                return;
            }
            int mIdx = tcm.getColumn(tcmIdx).getModelIndex();
            if (mIdx < 0) {
                return;
            }

            if (sortCol == mIdx) {
                sortAsc = !sortAsc;
            } else {
                sortCol = mIdx;
            }

            // Each header renderer receives the icon for its column, which is null for every
            // column except the sort column. This clears the arrow from the previous sort column.
            // A column without its own renderer falls back to the header's default renderer.
            for (int i = 0; i < getColumnCount(); i++) {
                TableColumn tc = tcm.getColumn(i);
                int idx = tc.getModelIndex();
                JLabel renderer = (JLabel) tc.getHeaderRenderer();
                if (renderer == null) {
                    renderer = (JLabel) table.getTableHeader().getDefaultRenderer();
                }
                renderer.setIcon(getColumnIcon(idx));
            }
            table.getTableHeader().repaint();
            sort();
        }

        /**
         * Loads both icons from the class path the first time it is called. It returns the up icon
         * for the sort column when ascending, the down icon when descending, and null for any
         * other column.
         */
        public Icon getColumnIcon(int columnIdx) {
            if (sortColumnUp == null) {
                sortColumnUp = new ImageIcon(
                        getClass().getResource("/com/qualario/assists/gui/graphics/sort_up.gif"));
            }
            if (sortColumnDown == null) {
                sortColumnDown = new ImageIcon(
                        getClass().getResource("/com/qualario/assists/gui/graphics/sort_down.gif"));
            }
            if (columnIdx == sortCol) {
                return sortAsc ? sortColumnUp : sortColumnDown;
            }
            return null;
        }

        // Other methods of MouseListener do nothing
        @Override
        public void mouseEntered(MouseEvent e) {
        }

        @Override
        public void mouseExited(MouseEvent e) {
        }

        @Override
        public void mousePressed(MouseEvent e) {
        }

        @Override
        public void mouseReleased(MouseEvent e) {
        }

        /**
         * Returns the Student associated with the requested row.
         *
         * @param tableRowIdx the index of the table row of interest.
         * @return the Student associated with the requested row.
         */
        public Student getStudent(int tableRowIdx) {
            // Returns null for indexes outside the displayed rows, and updateControls relies on
            // that to skip such rows.
            Student student = null;
            if (tableRowIdx >= 0 && tableRowIdx < getRowCount()) {
                student = (Student) students.get(tableRowIdx);
            }
            return student;
        }

        /**
         * A negative column index displays the raw list itself, sharing the same Vector, so the
         * following sort reorders rawStudents as well. Otherwise a new Vector is filled with the
         * students whose chosen field starts with the filter text. In both cases the result is
         * then sorted with the current settings, which also refreshes the table.
         */
        public void filter(int displayColumnIdx, String filterVal) {
            if (displayColumnIdx < 0) {
                students = rawStudents;
            } else {
                // Only the filter text is lowercased. Last names, first names and IDs are
                // lowercased too, so they match without regard to case. Gender and birth date are
                // compared as stored. For example, the filter "A1" becomes "a1" and matches the ID
                // "A123".
                String filterLC = filterVal.toLowerCase();
                students = new Vector(rawStudents.size());
                Student student = null;
                boolean add = false;

                for (int i = 0; i < rawStudents.size(); i++) {
                    add = false;
                    student = (Student) rawStudents.get(i);

                    // The column index has to follow the combo box order. An index above 4 matches
                    // no student and leaves the displayed list empty.
                    switch (displayColumnIdx) {
                        case 0: {
                            if (student.getLastName().toLowerCase().startsWith(filterLC)) {
                                add = true;
                            }
                            break;
                        }
                        case 1: {
                            if (student.getFirstName().toLowerCase().startsWith(filterLC)) {
                                add = true;
                            }
                            break;
                        }
                        case 2: {
                            if (student.getIdNumber().toLowerCase().startsWith(filterLC)) {
                                add = true;
                            }
                            break;
                        }
                        case 3: {
                            if (student.getGender().startsWith(filterLC)) {
                                add = true;
                            }
                            break;
                        }
                        case 4: {
                            if (student.getBirthdayString().startsWith(filterLC)) {
                                add = true;
                            }
                            break;
                        }
                    }

                    if (add) {
                        students.add(student);
                    }
                }
            }
            sort();
        }

        /**
         * Picks the Student comparator for the sort column and sorts the displayed list in place;
         * an unknown column leaves the order as it is. Collections.sort is stable, so students
         * with equal keys keep their previous order. For example, sorting by first name after
         * sorting by last name keeps last-name order within each first name. The event goes
         * straight to the table's tableChanged, not through the model's listener list.
         */
        public void sort() {
            Comparator comparator = null;

            switch (sortCol) {
                case 0: {
                    comparator = new Student.LastNameComparator(sortAsc);
                    break;
                }
                case 1: {
                    comparator = new Student.FirstNameComparator(sortAsc);
                    break;
                }
                case 2: {
                    comparator = new Student.IdNumberComparator(sortAsc);
                    break;
                }
                case 3: {
                    comparator = new Student.GenderComparator(sortAsc);
                    break;
                }
                case 4: {
                    comparator = new Student.BirthdayComparator(sortAsc);
                    break;
                }
            }

            if (comparator != null) {
                Collections.sort(students, comparator);
            }

            table.tableChanged(new TableModelEvent(this));
            table.repaint();
        }

        /**
         *
         * @param columnIndex int
         * @return String
         */
        @Override
        public String getColumnName(int columnIndex) {
            // Indexes outside 0 to 4 give the name unknown. The names match the combo box entries
            // in the same order.
            String colName = "unknown";
            switch (columnIndex) {
                case 0: {
                    colName = "Last Name";
                    break;
                }
                case 1: {
                    colName = "First Name";
                    break;
                }
                case 2: {
                    colName = "ID";
                    break;
                }
                case 3: {
                    colName = "Sex";
                    break;
                }
                case 4: {
                    colName = "Birth Date";
                    break;
                }
            }
            return colName;
        }

        /**
         * Reloads every student with no filter; column -1 makes filter show the whole raw list.
         */
        public void updateStudents() {
            updateStudents(-1, "");
        }

        /**
         * With no logged-in user, access is treated as restricted; with a user, that user's own
         * setting decides. Students are read using the database connection, the user and the
         * default product id, then filtered and sorted. A SQLException is reported as error 312,
         * and both lists keep their previous contents.
         */
        public void updateStudents(int displayColumnIdx, String filterVal) {
            try {
                boolean restrictAccess = true;
                if (Application.instance.getUser() != null) {
                    restrictAccess = Application.instance.getUser().hasRestrictedAccess();
                }
                rawStudents = Student.readStudents(Application.instance.database.getConnection(),
                        Application.instance.getUser(), Application.instance.getDefaultProductId(), restrictAccess);
                filter(displayColumnIdx, filterVal);
            } catch (SQLException sqe) {
                com.qualario.assists.error.Error.handleError(312,
                        "ExportStudentSelect.StudentTableModel.updateStudents",
                        sqe);
            }
        }
    }
    /**
     * Created by init once a database is present and null before that. updateControls and
     * updateListFilter call through it.
     */
    private StudentTableModel studentTableModel = null;
    /**
     * Defaults kept when no application instance exists; otherwise the constructor replaces them
     * with the application's wording.
     */
    private String childString = "child";
    private String childrenString = "children";
}
