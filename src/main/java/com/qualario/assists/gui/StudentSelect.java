/*
 * Shows the students read from the application's database in a table that can be filtered and
 * sorted, with a quick-find field, a search-column combo box, and assign, delete, open and add
 * buttons. The nested table model reads the list into rawStudents, keeps the rows matching the
 * current filter in students, sorts them by the clicked header column and then tells the table to
 * redraw. Each finished selection change runs updateControls, which copies the selected rows into
 * the application's global selected-student set and enables buttons according to how many are
 * selected. init builds the model on its first call and refilters on later calls, then resets the
 * filter controls; it runs again on database and "update_student_list" property events. A delete
 * whose call returns true sets tableDirty, and the next updateControls then reloads the list
 * through init.
 */
package com.qualario.assists.gui;

import com.melvivik.assists.framework.database.Student;
import com.melvivik.assists.framework.gui.components.AlternateRowTableCellRenderer;
import com.melvivik.assists.framework.gui.components.HeaderTableCellRenderer;
import com.melvivik.assists.framework.gui.util.ButtonUtility;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Registers itself with Application.instance as a property-change listener, so propertyChange is
 * where outside events enter; the open and add buttons both pass control to the "student_edit"
 * panel through selectSibling.
 */
public class StudentSelect
        extends ChildPanel {

    // Instance fields --------------------------------------------------------

    protected JButton addBtn;
    protected JButton assignBtn;
    private JPanel buttonPnl;
    private JScrollPane childSP;
    /**
     * Starts with an empty placeholder model; StudentTableModel later installs itself as the model
     * and adds the five display columns.
     */
    protected JTable childTbl;
    protected JButton deleteBtn;
    protected JButton openBtn;
    private JLabel quickFindLbl;
    private JPanel quickFindPnl;
    /**
     * Every key release in this field rereads and filters the student list.
     */
    protected JTextField quickFindTF;
    /**
     * Its selected index goes straight to the filter as a model column index, so its item order
     * must stay in line with the column order of StudentTableModel.
     */
    protected JComboBox searchByCB;
    private JLabel searchByLbl;
    private JLabel tableLableLbl;
    protected JLabel titleLbl;

    // Constructors -----------------------------------------------------------

    /**
     * Creates new form StudentSelect
     */
    public StudentSelect()

    {
        // The components must exist before the block below reads their default texts.
        initComponents();

        Application app = Application.instance;
        if (app != null)

        {
            // The hard-coded "Child" texts from initComponents are only defaults, because each is
            // run through fixStudentNomenclature here whenever an application instance exists.
            titleLbl.setText(app.fixStudentNomenclature(titleLbl.getText()));
            deleteBtn.setText(app.fixStudentNomenclature(deleteBtn.getText()));
            addBtn.setText(app.fixStudentNomenclature(addBtn.getText()));
            openBtn.setText(app.fixStudentNomenclature(openBtn.getText()));
            assignBtn.setText(app.fixStudentNomenclature(assignBtn.getText()));
            assignBtn.setToolTipText(app.fixStudentNomenclature(assignBtn.
                    getToolTipText()));
        }

        // This registration lets propertyChange receive the database, access-restriction and
        // student-list events.
        Application.instance.addPropertyChangeListener(this);

    } // end StudentSelect

    /**
     * Creates and wires the widgets and stacks them top to bottom: title, quick-find bar, hint
     * label, scrolling table, button row. No student data is loaded here; init loads it later.
     */
    private void initComponents()
    {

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
        assignBtn = new JButton();
        deleteBtn = new JButton();
        openBtn = new JButton();
        addBtn = new JButton();

        setBackground(Application.getColor("color_pnl"));
        setAlignmentY(0.0F);
        setFont(Application.getFont("font_field"));
        setName("student_select");
        // With a Y_AXIS BoxLayout the children stack vertically in the order they are added below.
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        titleLbl.setFont(Application.getFont("font_h1"));
        titleLbl.setForeground(Application.getColor("color_h1"));
        titleLbl.setText("Select or Add Child");
        titleLbl.setVerticalAlignment(SwingConstants.TOP);
        titleLbl.setFocusable(false);
        titleLbl.setPreferredSize(new Dimension(120, 32));
        add(titleLbl);

        quickFindPnl.setBackground(Application.getColor("color_req"));
        quickFindPnl.setAlignmentX(0.0F);
        quickFindPnl.setAlignmentY(0.0F);
        // A maximum width of 32767 lets the bar stretch across the panel, while its height is
        // capped at 80.
        quickFindPnl.setMaximumSize(new Dimension(32767, 80));
        quickFindPnl.setMinimumSize(new Dimension(282, 29));
        quickFindPnl.setPreferredSize(new Dimension(522, 29));
        quickFindPnl.setLayout(new GridBagLayout());

        searchByLbl.setForeground(new Color(255, 255, 255));
        searchByLbl.setText("Search by:");
        // The bar is a single grid row: quick-find label at gridx 0, text field at 1, "Search by:"
        // label at 2, combo at 3. The components are added in a different order from how they
        // appear.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 8, 0, 0);
        quickFindPnl.add(searchByLbl, gridBagConstraints);

        searchByCB.setFont(getFont());
        // Item indexes 0 to 4 (last name, first name, ID, sex, birth date) are the column numbers
        // used by StudentTableModel.filter.
        searchByCB.setModel(new DefaultComboBoxModel(new String[] {
                    "Last Name",
                    "First Name",
                    "ID",
                    "Sex",
                    "Birth Date"
                }));
        searchByCB.setMaximumSize(new Dimension(200, 32767));
        searchByCB.setMinimumSize(new Dimension(85, 20));
        searchByCB.setOpaque(false);
        searchByCB.setPreferredSize(new Dimension(85, 20));
        searchByCB.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent evt)
            {
                searchByCBActionPerformed(evt);
            }

        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        // The combo's cell is the only one in the row with horizontal weight, so any extra width
        // of the bar goes to it.
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(0, 0, 0, 8);
        quickFindPnl.add(searchByCB, gridBagConstraints);

        quickFindLbl.setForeground(new Color(255, 255, 255));
        quickFindLbl.setText("Quick find:");
        quickFindLbl.setFocusable(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 8, 0, 0);
        quickFindPnl.add(quickFindLbl, gridBagConstraints);

        quickFindTF.setColumns(20);
        quickFindTF.setFont(getFont());
        quickFindTF.setMinimumSize(new Dimension(171, 20));
        quickFindTF.setPreferredSize(new Dimension(171, 20));
        // On keyReleased the field's text already holds the typed character, so the filter sees
        // the text as the user sees it.
        quickFindTF.addKeyListener(new KeyAdapter()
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

        tableLableLbl.setFont(Application.getFont("font_h3"));
        tableLableLbl.setText("Double-click a name in the list below to select it.");
        tableLableLbl.setVerticalAlignment(SwingConstants.BOTTOM);
        tableLableLbl.setAlignmentY(0.0F);
        tableLableLbl.setPreferredSize(new Dimension(312, 32));
        add(tableLableLbl);

        childSP.setAlignmentX(0.0F);
        childSP.setAlignmentY(0.0F);

        childTbl.setModel(new DefaultTableModel(
                new Object[][] { },
                new String[] { }));
        // Columns are added by StudentTableModel with custom renderers; with auto-creation turned
        // off, setModel leaves those columns in place instead of rebuilding defaults.
        childTbl.setAutoCreateColumnsFromModel(false);
        childTbl.getSelectionModel().addListSelectionListener(new ListSelectionListener()
        {

            public void valueChanged(ListSelectionEvent evt)
            {
                // Events sent while a drag selection is still in progress are skipped, so
                // updateControls runs once for each finished selection change.
                if (!evt.getValueIsAdjusting())

                {
                    updateControls();
                }
            }

        });
        // A double click on a row acts like the open button.
        childTbl.addMouseListener(new MouseAdapter()
        {

            public void mouseClicked(MouseEvent evt)
            {
                childTblMouseClicked(evt);
            }

        });
        childSP.setViewportView(childTbl);

        add(childSP);

        buttonPnl.setAlignmentX(0.0F);
        buttonPnl.setAlignmentY(0.0F);
        buttonPnl.setOpaque(false);
        buttonPnl.setLayout(new BoxLayout(buttonPnl, BoxLayout.LINE_AXIS));

        assignBtn.setText("Assign Child");
        assignBtn.setToolTipText(
                "<html>\n<body style=\"width:300px\">\n<p>If an <i>admin-level</i> user enables the <i>restrict child access</i> option, click this button to grant access to child information for specific <i>non-admin-level</i> users.</p>\n</body>\n</html>");
        // Assign, delete and open start disabled until updateControls sees a selection, while add
        // starts enabled.
        assignBtn.setEnabled(false);
        assignBtn.setOpaque(false);
        // The glue placed before the first button pushes the whole button row to the right edge.
        buttonPnl.add(Box.createHorizontalGlue());
        assignBtn.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent evt)
            {
                assignBtnActionPerformed(evt);
            }

        });
        buttonPnl.add(assignBtn);

        deleteBtn.setText("Delete Child");
        deleteBtn.setEnabled(false);
        deleteBtn.setOpaque(false);
        deleteBtn.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent evt)
            {
                deleteBtnActionPerformed(evt);
            }

        });
        buttonPnl.add(deleteBtn);

        openBtn.setText("Open Child");
        openBtn.setEnabled(false);
        openBtn.setOpaque(false);
        openBtn.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent evt)
            {
                openBtnActionPerformed(evt);
            }

        });
        buttonPnl.add(openBtn);

        addBtn.setText("Add Child");
        addBtn.setOpaque(false);
        addBtn.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent evt)
            {
                addBtnActionPerformed(evt);
            }

        });
        buttonPnl.add(addBtn);

        add(buttonPnl);

    } // end initComponents

    private void assignBtnActionPerformed(ActionEvent evt)
    {

        StudentAccessDialog sad = new StudentAccessDialog(Application.instance,
                true);
        sad.setVisible(true);

    } // end assignBtnActionPerformed

    private void deleteBtnActionPerformed(ActionEvent evt)
    {

        // Keeps the delete result as tableDirty; when it is true, the next updateControls call
        // (from a selection change or the search combo) clears the flag and runs init to reload
        // the list.
        tableDirty = Application.instance.deleteSelectedStudents();

    } // end deleteBtnActionPerformed

    private void openBtnActionPerformed(ActionEvent evt)
    {
        // The edit panel works on the application's current selected students, which
        // updateControls keeps in step with the table selection.
        selectSibling("student_edit");
    } // end openBtnActionPerformed

    private void childTblMouseClicked(MouseEvent evt)
    {
        // Any click count above one counts as an open. The table's selection has already moved to
        // the clicked row, so the student opened is the one clicked.
        if (evt.getClickCount() > 1)

        {
            openBtnActionPerformed(null);
        }
    } // end childTblMouseClicked

    private void quickFindTFKeyReleased(KeyEvent evt)
    {
        updateListFilter();
    } // end quickFindTFKeyReleased

    private void searchByCBActionPerformed(ActionEvent evt)
    {
        // Changing the column refilters with the current text, then refreshes the controls, which
        // also handles a pending tableDirty.
        updateListFilter();
        updateControls();
    } // end searchByCBActionPerformed

    private void updateListFilter()
    {
        // Does nothing until the application and its database exist. Both branches reread the
        // whole list from the database, so every key release runs a fresh query.
        if (Application.instance != null &&
                Application.instance.database != null)

        {
            // Empty text reloads the full list. Otherwise, for example, index 0 with text "sm"
            // keeps only last names that start with "sm" in any case.
            if (quickFindTF.getText().length() == 0)

            {
                studentTableModel.updateStudents();
            } else

            {
                // Filter on the column chosen in the search combo box
                studentTableModel.updateStudents(searchByCB.getSelectedIndex(),
                        quickFindTF.getText());
            }
        }
    } // end updateListFilter

    private void addBtnActionPerformed(ActionEvent evt)
    {
        // Clears the application's selected students before switching panels, so, unlike open, the
        // edit panel is reached with no student selected.
        Application.instance.clearSelectedStudents();
        selectSibling("student_edit");
    } // end addBtnActionPerformed

    /**
     * Shows the assign button only while student access is restricted, builds the table model on
     * its first call (the constructor loads the list) or refilters on later calls, then puts the
     * quick-find text and search column back to their defaults and moves focus to the text field.
     */
    public void init()
    {

        if (Application.isAvailable())
        {
            assignBtn.setVisible(Application.instance.studentAccessIsRestricted(
                    false));
        }

        if (Application.instance != null &&
                Application.instance.database != null)

        {
            if (studentTableModel == null)

            {
                // The constructor loads the students and adds the columns to childTbl, so the
                // columns are added only on this first call.
                studentTableModel = new StudentTableModel(childTbl);
            } else

            {
                // Refilters with whatever text and column are current before the lines below reset
                // them.
                updateListFilter();
            }
        }

        // Resets to an empty field and index 0, the last-name column.
        quickFindTF.setText("");
        searchByCB.setSelectedIndex(0);

        // setTraversalPolicy is empty here, so this only does something when a subclass overrides
        // it.
        setTraversalPolicy();

        quickFindTF.requestFocus();

    } // end init

    protected void setTraversalPolicy()
    {

    } // end setTraversalPolicy

    protected void reset()
    {

    } // end reset

    /**
     * Handles three property names and ignores every other one.
     */
    public void propertyChange(PropertyChangeEvent evt)
    {
        String evtName = evt.getPropertyName();

        if ("database".equals(evtName))

        {

            // Runs init again only for a non-null database that is a different object from the old
            // one; a null new value leaves the panel as it is.
            if (evt.getNewValue() != null && evt.getNewValue() != evt.
                    getOldValue())

            {
                init();
            }
        } else if ("restrict_student_access".equals(evtName))

        {
            // A change in access restriction only affects which buttons are shown and enabled, so
            // the list is not reloaded.
            updateControls();
        } else if ("update_student_list".equals(evtName))

        {
            // Runs a full init, which reloads the list from the database and resets the filter
            // controls.
            init();
        } // end if

    } // end propertyChange

    /**
     * Works out every enabled and visible state again from scratch. All flags start false, so when
     * Application.isAvailable() returns false every control it sets is disabled and the assign
     * button is hidden. When the application is available, it first reloads the list if a delete
     * marked it dirty, then rebuilds the global selection from the table and picks the button
     * states and the default (Enter) button. It ends by making the button widths equal.
     */
    public void updateControls()
    {

        boolean deleteEnabled = false;
        boolean openEnabled = false;
        boolean addEnabled = false;

        boolean quickFindEnabled = false;
        boolean searchByEnabled = false;

        boolean assignVisible = false;
        boolean assignEnabled = false;

        if (Application.isAvailable())

        {
            if (tableDirty)
            {
                // The flag is cleared before init, so any updateControls call reached during that
                // init does not start another reload.
                tableDirty = false;
                init();
            }

            quickFindEnabled = true;
            searchByEnabled = true;

            // Set all of the selected ones in the table globally
            Application.instance.clearSelectedStudents();

            // The table has no row sorter, so its selected row indexes point straight into the
            // model's students; getStudent returns null for an out-of-range index, and those rows
            // are skipped.
            if (childTbl.getSelectedRowCount() > 0)

            {
                Student s = null;

                // Get the actual students in the application
                int[] selRows = childTbl.getSelectedRows();
                for (int i = 0; i < selRows.length; i++)

                {
                    s = studentTableModel.getStudent(selRows[i]);
                    if (s != null)
                    {
                        Application.instance.addSelectedStudent(s);
                    }
                }
            }

            boolean isAdmin = false;
            if (Application.instance.getUser() != null && Application.instance.
                    getUser().isAdminLevel())

            {
                isAdmin = true;
            }

            // The assign button shows only for an admin-level user while access is restricted;
            // this replaces the visibility that init set from the restriction alone.
            assignVisible = isAdmin && Application.instance.
                    studentAccessIsRestricted(false);

            // Based on the number of selected students
            switch (Application.instance.getNumSelectedStudents())

            {
            case 0:
                deleteEnabled = false;
                openEnabled = false;
                addEnabled = true;
                assignEnabled = false;
                getRootPane().setDefaultButton(addBtn);
                break;
            case 1:
                deleteEnabled = isAdmin;
                openEnabled = true;
                addEnabled = true;
                assignEnabled = true;
                getRootPane().setDefaultButton(openBtn);
                break;
            default:
                deleteEnabled = isAdmin;
                openEnabled = false;
                addEnabled = true;
                assignEnabled = true;
                getRootPane().setDefaultButton(deleteBtn);
                break;
            } // end switch

        } // end if

        // Now set the enable/visibility statii accordingly
        searchByCB.setEnabled(searchByEnabled);
        quickFindTF.setEnabled(quickFindEnabled);
        deleteBtn.setEnabled(deleteEnabled);
        openBtn.setEnabled(openEnabled);
        addBtn.setEnabled(addEnabled);
        assignBtn.setVisible(assignVisible);
        assignBtn.setEnabled(assignEnabled);

        // Puts typing focus back in the quick-find field unless the table has it, so selecting
        // rows with the keyboard is not interrupted.
        if (!childTbl.isFocusOwner())
        {
            quickFindTF.requestFocus();
        }

        // Set the buttons to equal widths
        ButtonUtility.setButtonSizesTheSame(buttonPnl);
    } // end updateControls

    /**
     * Keeps two lists: rawStudents, the full list from the last database read, and students, the
     * filtered and sorted rows that table row indexes point into. It also listens for clicks on
     * the table header to change the sort column or direction. sortCol and sortAsc stay set across
     * reloads, so a refresh keeps the user's chosen order.
     */
    public static class StudentTableModel
            extends AbstractTableModel
            implements MouseListener

    {

        private JTable table;
        /**
         * Replaced as a whole on each successful read in updateStudents.
         */
        private Vector rawStudents = new Vector();
        /**
         * When no filter is active this is the same Vector object as rawStudents; otherwise it is
         * a new filtered Vector. sort reorders it in place, so in the unfiltered case rawStudents
         * is reordered as well.
         */
        private Vector students = new Vector();
        private int sortCol = 0;
        private boolean sortAsc = true;
        /**
         * Both icons are static and loaded lazily on the first getColumnIcon call, then shared by
         * every model instance.
         */
        private static ImageIcon sortColumnUp = null;
        private static ImageIcon sortColumnDown = null;

        /**
         * Loads the data before setModel, so the table has rows as soon as the model is set. It
         * then adds one TableColumn for each model column, with a header renderer and an
         * alternating-row cell renderer, and switches the table to multi-row selection.
         */
        public StudentTableModel(JTable table)
        {
            super();
            this.table = table;
            updateStudents();
            table.setModel(this);
            // JTable.addColumn fills in a null header value from getColumnName, so the header
            // titles come from this model.
            for (int i = 0; i < getColumnCount(); i++)

            {
                TableColumn column = new TableColumn(i);

                DefaultTableCellRenderer htcr =
                        new HeaderTableCellRenderer();
                htcr.setOpaque(false);
                column.setHeaderRenderer(htcr);
                DefaultTableCellRenderer artcr =
                        new AlternateRowTableCellRenderer();

                column.setCellRenderer(artcr);
                table.addColumn(column);
            }

            table.setRowSelectionAllowed(true);
            table.setColumnSelectionAllowed(false);
            // Several students can be selected at once, which updateControls uses to enable delete
            // and assign for multiple rows.
            table.getSelectionModel().setSelectionMode(
                    ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
            table.getTableHeader().addMouseListener(this);
            table.repaint();
        } // end StudentTableModel

        /**
         * Fixed at five, matching the switches in getValueAt, getColumnName, filter and sort and
         * the items in the search combo.
         */
        public int getColumnCount()

        {
            return 5;
        } // end getColumnCount

        public int getRowCount()

        {
            return students.size();
        } // end getRowCount

        public Object getValueAt(int rowIndex,
                                 int columnIndex)

        {
            Object obj = null;

            // A row or column index past the end returns null instead of throwing.
            if (rowIndex >= getRowCount() || columnIndex >= getColumnCount())
            {
                return obj;
            }

            Student student = (Student) students.get(rowIndex);
            // Each column index maps to one Student getter; column 3 shows the gender's display
            // name rather than its code.
            switch (columnIndex)

            {
            case 0:
                obj = student.getLastName();
                break;
            case 1:
                obj = student.getFirstName();
                break;
            case 2:
                obj = student.getIdNumber();
                break;
            case 3:
                obj = student.getGenderName();
                break;
            case 4:
                obj = student.getBirthdayString();
                break;
            default:
                break;
            } // end switch

            return obj;
        } // end getValueAt

        //
        // Methods implementing MouseListener		
        /**
         * Invoked when a mouse button has been clicked (pressed and released)
         * on a component.
         */
        public void mouseClicked(MouseEvent e)

        {
            // Turns the click's x position into a view column and then into its model index.
            // Clicking the current sort column flips the direction; clicking another column
            // switches to it and keeps the current direction. For example, starting ascending by
            // last name, a click on "ID" sorts ascending by ID and a second click sorts it
            // descending.
            TableColumnModel tcm = table.getColumnModel();
            int tcmIdx = tcm.getColumnIndexAtX(e.getX());
            int mIdx = tcm.getColumn(tcmIdx).getModelIndex();
            if (mIdx < 0)
            {
                return;
            }
            if (sortCol == mIdx)
            {
                sortAsc = !sortAsc;
            } else

            {
                sortCol = mIdx;
            }
            // Resets every header's icon: the sort column gets an arrow and all the others get
            // null from getColumnIcon.
            for (int i = 0; i < getColumnCount(); i++)

            {
                TableColumn tc = tcm.getColumn(i);
                int idx = tc.getModelIndex();
                // Each header normally has the renderer set in the constructor; the table header's
                // default renderer is the fallback, and either one is cast to JLabel so the icon
                // can be set.
                JLabel renderer = (JLabel) tc.getHeaderRenderer();
                if (renderer == null)

                {
                    renderer =
                            (JLabel) table.getTableHeader().
                            getDefaultRenderer();
                }
                renderer.setIcon(getColumnIcon(idx));
            }

            table.getTableHeader().repaint();
            // Applies the new order to the current filtered rows and refreshes the table.
            sort();
        } // end mouseClicked

        /**
         * Returns the up arrow for an ascending sort column, the down arrow for a descending one,
         * and null for any other column.
         */
        public Icon getColumnIcon(int columnIdx)

        {
            if (sortColumnUp == null)
            {
                sortColumnUp = new ImageIcon(getClass().getResource(
                        "/com/qualario/assists/gui/graphics/sort_up.gif"));
            }
            if (sortColumnDown == null)

            {
                sortColumnDown = new ImageIcon(getClass().getResource(
                        "/com/qualario/assists/gui/graphics/sort_down.gif"));
            }

            if (columnIdx == sortCol)

            {
                return sortAsc ? sortColumnUp : sortColumnDown;
            } else

            {
                return null;
            } // end if

        } // end getColumnIcon

        /**
         * Invoked when the mouse enters a component.
         */
        public void mouseEntered(MouseEvent e)

        {
        } // end mouseEntered

        /**
         * Invoked when the mouse exits a component.
         */
        public void mouseExited(MouseEvent e)

        {
        } // end mouseExited

        /**
         * Invoked when a mouse button has been pressed on a component.
         */
        public void mousePressed(MouseEvent e)

        {
        } // end mousePressed

        /**
         * Invoked when a mouse button has been released on a component.
         */
        public void mouseReleased(MouseEvent e)

        {
        } // end mouseReleased

        //
        // Other methods

        public Student getStudent(int tableRowIdx)

        {
            Student student = null;
            // Any index outside 0 to getRowCount()-1, including -1, gives null instead of
            // throwing.
            if (tableRowIdx >= 0 && tableRowIdx < getRowCount())
            {
                student = (Student) students.get(tableRowIdx);
            }
            return student;
        } // end getStudent

        /**
         * A negative column shows every raw student; any other value builds a new Vector of the
         * matches for that column. An index above 4 matches nothing and leaves the list empty. It
         * always ends by sorting, which also tells the table to redraw.
         */
        public void filter(int displayColumnIdx,
                           String filterVal)

        {
            if (displayColumnIdx < 0)
            {
                // The Vector is shared rather than copied.
                students = rawStudents;
            } else

            {

                // Names match by case-insensitive prefix: "sm" keeps "Smith" and "SMALL" but not
                // "Ismail". ID and sex (shown name or code) match the same way. The birthday string
                // is compared as stored against the lower-cased text.
                String filterLC = filterVal.toLowerCase();
                // Sized to the raw list, which is the most rows that can match.
                students = new Vector(rawStudents.size());
                Student student = null;
                boolean add = false;
                for (int i = 0;
                        i < rawStudents.size();
                        i++) {
                    add = false;
                    student = (Student) rawStudents.get(i);
                    switch (displayColumnIdx)

                    {
                    case 0:
                        if (student.getLastName().toLowerCase().startsWith(
                                filterLC)) {
                            add = true;
                        }
                        break;
                    case 1:
                        if (student.getFirstName().toLowerCase().startsWith(
                                filterLC)) {
                            add = true;
                        }
                        break;
                    case 2:
                        if (student.getIdNumber().toLowerCase().startsWith(filterLC))

                        {
                            add = true;
                        }
                        break;
                    case 3:
                        if (student.getGenderName().toLowerCase().startsWith(filterLC) ||
                                student.getGender().toLowerCase().startsWith(filterLC))

                        {
                            add = true;
                        }
                        break;
                    case 4:
                        if (student.getBirthdayString().startsWith(
                                filterLC)) {
                            add = true;
                        }
                        break;
                    default:
                        break;
                    } // end switch
                    if (add)
                    {
                        students.add(student);
                    }
                }
            } // end if

            sort();
        } // end filter

        /**
         * Picks the Student comparator for sortCol in the current direction. An unknown column
         * leaves the order as it is but still refreshes the table.
         */
        public void sort()

        {
            Comparator comparator = null;
            switch (sortCol)

            {
            case 0:
                comparator = new Student.LastNameComparator(sortAsc);
                break;
            case 1:
                comparator = new Student.FirstNameComparator(sortAsc);
                break;
            case 2:
                comparator = new Student.IdNumberComparator(sortAsc);
                break;
            case 3:
                comparator = new Student.GenderComparator(sortAsc);
                break;
            case 4:
                comparator = new Student.BirthdayComparator(sortAsc);
                break;
            default:
                break;
            } // end switch

            if (comparator != null)
            {
                // Collections.sort is stable, so rows the comparator treats as equal keep their
                // earlier relative order.
                Collections.sort(students, comparator);
            }

            // An event built from only the model means all rows changed, so the table redraws
            // everything and its row selection is cleared.
            table.tableChanged(new TableModelEvent(this));
            table.repaint();
        } // end sort

        public String getColumnName(int columnIndex)

        {
            // Titles match the search combo's items; any unknown index gives "unknown".
            String colName = "unknown";
            switch (columnIndex)

            {
            case 0:
                colName = "Last Name";
                break;
            case 1:
                colName = "First Name";
                break;
            case 2:
                colName = "ID";
                break;
            case 3:
                colName = "Sex";
                break;
            case 4:
                colName = "Birth Date";
                break;
            default:
                break;
            }

            return colName;
        } // end getColumnName

        public void updateStudents()

        {
            // Column -1 makes filter take the show-all branch.
            updateStudents(-1, "");
        } // end updateStudents

        public void updateStudents(int displayColumnIdx,
                                   String filterVal)

        {

            try

            {

                // With no logged-in user the read is restricted; otherwise the user's own
                // hasRestrictedAccess value decides.
                boolean restrictAccess = true;

                if (Application.instance.getUser() != null)

                {
                    restrictAccess = Application.instance.getUser().
                            hasRestrictedAccess();
                }

                // Reads with the database connection, the current user, the default product id and
                // the restriction flag.
                rawStudents = Student.readStudents(
                        Application.instance.database.getConnection(),
                        Application.instance.getUser(),
                        Application.instance.getDefaultProductId(), restrictAccess);

                // Filtering right after each read means the displayed rows always come from fresh
                // data.
                filter(displayColumnIdx, filterVal);

            } catch (SQLException sqe)

            {
                // A SQL failure goes to the application's error handler with code 312 and this
                // method's name; the rawStudents assignment and the filter step above are skipped,
                // and the table is not refreshed.
                com.qualario.assists.error.Error.handleError(312,
                        "StudentSelect.StudentTableModel.updateStudents", sqe);
            } // end try

        } // end updateStudents

    } // end StudentTableModel

    //
    // Data members
    private StudentTableModel studentTableModel = null;
    /**
     * Set from the delete result and cleared by updateControls before it reloads; it starts false.
     */
    private boolean tableDirty;

} // end StudentSelect
