package com.qualario.assists.gui.keymath;

import com.qualario.assists.gui.ChildPanel;
import com.qualario.assists.gui.EditableHeader;
import com.qualario.assists.gui.EditableHeaderTableColumn;
import com.qualario.assists.util.ImportFileParser;
import com.qualario.assists.util.Utility;
import com.melvivik.assists.framework.database.Student;
import com.melvivik.assists.framework.gui.util.ButtonUtility;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Box;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class ImportParse extends ChildPanel {
    
    /**
     * initComponents must run before the ImportTableModel is built, because the model's
     * constructor installs itself on importFileTbl and would find it null otherwise.
     */
    public ImportParse() {
        super();
        
        // Now initialize visual controls
        initComponents();
        
        // Initialize the Table
        importTableModel = new ImportTableModel();
        importFileTbl.getSelectionModel().addListSelectionListener(new javax.swing.event.ListSelectionListener() {
            public void valueChanged(javax.swing.event.ListSelectionEvent evt) {
                importTableModel.updateControls();
            }
        });
        
        // Set the Instructions text
        instEP.setText("<html><body>" +
                "<h3>Import Instructions</h3>\n"+
                "<p>This table contains all the data that was found in the import file that you selected.</p>\n" +
                "<ol>\n" +
                "<li>Locate the columns that contain the information that you wish to import.</li>\n" +
                "<li>Click on the header at the top of these columns and choose the option that represents the information for that column.</li>\n" +
                "<li>Required information includes:<ul>\n" +
                "<li>Last Name</li>\n" +
                "<li>First Name</li>\n" +
                "<li>Sex<br>" +
                "Anything starting with 'M' or 'm' is male, and anything starting with 'F' or 'f' is female.</li>\n" +
                "<li>Birth Date<br>" +
                "Valid formats for the Birth Date include m/d/yy, m-d-yy, yyyy-m-d, or yyyy/m/d.  In all of these examples, 'm' (month) and 'd' (day) may be 1 or 2 digits.</li>\n" +
                "</ul>\n" +
                "</li>\n" +
                "<li>Next, select the rows of data that you want to import.  You can use the <b>Select All</b> button to select all of the rows in the table.</li>\n" +
                "<li>Do not include rows that should not be imported.  For example, If the first row contains column header tags, be sure and de-select that row.</li>\n" +
                "</ol>\n" +
                "<p><b>Note:</b> You can select or de-select individual rows by holding down the <i>Command</i> key (on the Macintosh) or the <i>Control</i> key (on Windows) while clicking on a row.  One you had done this, click the <b>Import</b> button to import the data. This button will not be active until you have:</p>\n" +
                "<ol>\n" +
                "<li>Designated the columns that contain the required information, and</li>\n" +
                "<li>Selected <i>at least</i> one row of data to import.</li>\n" +
                "</ol>\n" +
                "</body></html>");
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        panelTitlePnl = new JPanel();
        importLbl = new JLabel();
        centerSP = new JSplitPane();
        instSP = new JScrollPane();
        instEP = new JEditorPane();
        importFileSP = new JScrollPane();
        importFileTbl = new JTable();
        importBtnPnl = new JPanel();
        cancelBtn = new JButton();
        selectAllBtn = new JButton();
        importBtn = new JButton();

        setBackground(Application.getColor("color_pnl"));
        setName("import_parse"); // NOI18N
        setLayout(new BorderLayout());

        panelTitlePnl.setMaximumSize(new Dimension(32767, 200));
        panelTitlePnl.setLayout(new FlowLayout(FlowLayout.LEFT));

        importLbl.setFont(Application.getFont("font_h1"));
        importLbl.setForeground(Application.getColor("color_h1"));
        importLbl.setText("Import Data: Assign labels");
        importLbl.setVerticalAlignment(SwingConstants.TOP);
        importLbl.setAlignmentY(0.0F);
        panelTitlePnl.add(importLbl);

        add(panelTitlePnl, BorderLayout.NORTH);

        centerSP.setDividerLocation(100);
        centerSP.setOrientation(JSplitPane.VERTICAL_SPLIT);

        instEP.setContentType("text/html");
        instEP.setEditable(false);
        instSP.setViewportView(instEP);

        centerSP.setLeftComponent(instSP);

        // Columns are built by hand in resetTable as EditableHeaderTableColumn with a combo-box
        // header editor. If columns were auto-created from the model, each setModel or structure
        // change would replace them with plain columns and drop the editors.
        importFileTbl.setAutoCreateColumnsFromModel(false);
        importFileTbl.setModel(new DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        importFileTbl.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                importFileTblMouseClicked(evt);
            }
        });
        importFileSP.setViewportView(importFileTbl);

        centerSP.setRightComponent(importFileSP);

        add(centerSP, BorderLayout.CENTER);

        importBtnPnl.setAlignmentX(0.0F);
        importBtnPnl.setAlignmentY(0.0F);
        importBtnPnl.setOpaque(false);
        importBtnPnl.setLayout(new GridBagLayout());

        cancelBtn.setText("Back");
        cancelBtn.setOpaque(false);
        // Only cancelBtn has a weight, so all spare width goes to its cell. With anchor EAST it
        // sits at the right of that cell, keeping the three buttons grouped on the right.
        importBtnPnl.add(Box.createHorizontalGlue());
        cancelBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cancelBtnActionPerformed(evt);
            }
        });

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.ipadx = 10;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.weightx = 0.1;
        importBtnPnl.add(cancelBtn, gridBagConstraints);

        selectAllBtn.setText("Select All");
        selectAllBtn.setOpaque(false);
        selectAllBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                selectAllBtnActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.ipadx = 12;
        importBtnPnl.add(selectAllBtn, gridBagConstraints);

        importBtn.setText("Import");
        importBtn.setOpaque(false);
        importBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                importBtnActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.ipadx = 10;
        importBtnPnl.add(importBtn, gridBagConstraints);

        add(importBtnPnl, BorderLayout.SOUTH);

    }//GEN-END:initComponents

    private void cancelBtnActionPerformed(ActionEvent evt) {//GEN-FIRST:event_cancelBtnActionPerformed
        selectSibling("import_export_type");
    }//GEN-LAST:event_cancelBtnActionPerformed
    
    /**
     * This method is called when the user selects the import data button on the parse screen.
     * All of the selected data will be imported.
     * @param evt 
     */
    private void importBtnActionPerformed(ActionEvent evt) {//GEN-FIRST:event_importBtnActionPerformed
        // Does nothing while the application reports itself unavailable, so no second import can
        // start.
        if (!Application.isAvailable()) return;
        
        // Now spawn a thread so that the import is performed.  We do this so
        // that the GUI does not hang.
        Application.instance.workerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Application.instance.displayIndeterminateProgress("Importing data...");
                    importRunnable();
                    Application.instance.hideIndeterminateProgress();
                } catch (Exception e) {
                    // Hides the progress on failure too, before the error dialog, so the progress
                    // indicator is not left up.
                    Application.instance.hideIndeterminateProgress();
                    System.err.println(e);
                    Utility.displayError(Application.instance, "Import Error",
                            "Received an error while performing the import.  Here is the text of the error message:" + System.getProperty("line.separator") +
                            System.getProperty("line.separator") +
                            e.getMessage());
                }
                
                // Clear the thread variable
                Application.instance.workerThread = null;
                
                // Make sure that all of the controls are enabled
                Application.instance.updateControls(true);
            }
        });
        
        // Disable all the controls
        Application.instance.updateControls(false);
        
        // Start the work thread
        Application.instance.workerThread.start();
    }//GEN-LAST:event_importBtnActionPerformed

    /**
     * This method actually performs the import operation.  This method is intended to be
     * run in its own thread so that the GUI is not locked up.
     * @throws java.lang.Exception If an error occurs.
     */
    protected void importRunnable() throws Exception {
        // Counts selected rows, not rows actually imported, so the first figure in the results
        // dialog is the total attempted.
        int numRecords = importFileTbl.getSelectedRowCount();
        int numDupes = 0;
        int numImported = 0;
        int numErrors = 0;

        // Now see if we can determine the columns used for each field.
        // First we'll look for column names with specific contents
        // We may not have all of the needed values. By default, these will be -1
        int	lastNameIdx		= -1;
        // An index stays -1 when no column carries that label. Import is enabled with only Last
        // Name and First Name assigned, so any of the others may still be -1 here.
        int firstNameIdx	= -1;
        int middleInitialIdx	= -1;
        int	birthdayIdx		= -1;
        int idNumberIdx		= -1;
        int genderIdx		= -1;
        // These are view indices, and getValueAt below also takes view indices, so the lookup
        // matches the headers as currently shown.
        for (int colIdx = 0; colIdx < importFileTbl.getColumnCount(); colIdx++) {
            TableColumn tc = importFileTbl.getColumnModel().getColumn(colIdx);
            String colVal = (String) tc.getHeaderValue();
            if ("Last Name".equals(colVal)) lastNameIdx = colIdx;
            else if ("First Name".equals(colVal)) firstNameIdx = colIdx;
            else if ("Middle Initial".equals(colVal)) middleInitialIdx = colIdx;
            else if ("Birth Date".equals(colVal)) birthdayIdx = colIdx;
            else if ("Student ID".equals(colVal)) idNumberIdx = colIdx;
            else if ("Sex".equals(colVal)) genderIdx = colIdx;
        }
        
        // Now retrieve the selected rows
        int[] selRows = importFileTbl.getSelectedRows();
        int importRC = 0;
        for (int rowIdx = 0; rowIdx < selRows.length; rowIdx++) {
            String lastName = "";
            String firstName = "";
            String middleInitial = "";
            String birthday = "";
            String idNumber = "";
            String gender = "";
        
            int row = selRows[rowIdx];
            lastName = (String) importFileTbl.getValueAt(row, lastNameIdx);
            firstName = (String) importFileTbl.getValueAt(row, firstNameIdx);
            middleInitial = (String) importFileTbl.getValueAt(row, middleInitialIdx);
            birthday = (String) importFileTbl.getValueAt(row, birthdayIdx);
            idNumber = (String) importFileTbl.getValueAt(row, idNumberIdx);
            gender = (String) importFileTbl.getValueAt(row, genderIdx);
            
            // rowIdx + 1 is the position in the selection, not the table row. With rows 4 and 9
            // selected, row 9 shows as "record 2".
            Application.instance.displayIndeterminateProgress("Importing record " + (rowIdx + 1) + " for student " + firstName + " " + lastName);

            // Import the data
            importRC = Student.importData(
                    Application.instance.getDefaultProductId(),
                    Application.instance.database.getConnection(),
                    lastName,
                    firstName,
                    middleInitial,
                    birthday,
                    idNumber,
                    gender);

            // Now update the statistics
            switch (importRC) {
                case Student.IMPORT_DUPE:
                    numDupes++;
                    break;
                    
                case Student.IMPORT_ERROR:
                    numErrors++;
                    break;
                    
                case Student.IMPORT_OK:
                    numImported++;
                    break;
                    
                // Return codes other than IMPORT_OK, IMPORT_DUPE or IMPORT_ERROR are counted nowhere,
                // so the three totals may add up to less than numRecords.
                default:
                    break;
            }
        }
        
        // Hide the indeterminant progress dialog
        Application.instance.hideIndeterminateProgress();

        // Now display the statistics to the user
        Utility.displayInfo(this,
                "Import Results",
                "Number of selected records=" + numRecords + System.getProperty("line.separator") +
                "Number of duplicates=" + numDupes + System.getProperty("line.separator") +
                "Number of errors=" + numErrors + System.getProperty("line.separator") +
                "Number imported=" + numImported
        );
    }
    
    /**
     * This method is called when the user selects the <b>Select All</b> button on the import
     * screen.  This will select all of the records in the table.  This will then change the button
     * to <b>Deselect All</b>.  Selecting it again will deselect all of the records in the table and
     * then change the button label back to <b>Select All</b>.
     * @param evt 
     */
    private void selectAllBtnActionPerformed(ActionEvent evt) {//GEN-FIRST:event_selectAllBtnActionPerformed
        // The toggle goes by the button's current text, which updateControls also rewrites. Both
        // must use the same literal "Select All".
        if ("Select All".equals(selectAllBtn.getText())) {
            importFileTbl.selectAll();
            selectAllBtn.setText("Deselect All");
        } else {
            importFileTbl.clearSelection();
            selectAllBtn.setText("Select All");
        }
        
        // Now update the controls
        importTableModel.updateControls();
    }//GEN-LAST:event_selectAllBtnActionPerformed

    /**
     * This method is called when the user single-clicks on the table.  This will then update the
     * controls on the screen accordingly.
     * @param evt 
     */
    private void importFileTblMouseClicked(MouseEvent evt) {//GEN-FIRST:event_importFileTblMouseClicked
        // Now update the controls
        importTableModel.updateControls();
    }//GEN-LAST:event_importFileTblMouseClicked

    /**
     * Stays null until init() runs with the application available. While null, the model reports 0
     * rows and 0 columns.
     */
    ImportFileParser importFileParser = null;    

    ImportTableModel importTableModel = null;

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton cancelBtn;
    private JSplitPane centerSP;
    private JButton importBtn;
    private JPanel importBtnPnl;
    private JScrollPane importFileSP;
    private JTable importFileTbl;
    private JLabel importLbl;
    private JEditorPane instEP;
    private JScrollPane instSP;
    private JPanel panelTitlePnl;
    private JButton selectAllBtn;
    // End of variables declaration//GEN-END:variables
    
    @Override
    public void init() {
        if (Application.isAvailable()) {
            // The parent panel must be an ImportExportPanel, or the cast throws. The table is
            // rebuilt for the newly parsed file each time the panel is shown.
            importFileParser = ((ImportExportPanel) getAppPanel()).importFileParser;
            importTableModel.resetTable();
        }
        
        // Now make sure that all of the buttons at the bottom are the
        // same size.
        ButtonUtility.setButtonSizesTheSame(importBtnPnl);
    }

    @Override
    protected void reset() {
    }
    
    /**
     * This table model will display the parsed import file.  It supports a combo box for the
     * column headers so that the user can specify the column type.
     */
    public class ImportTableModel extends AbstractTableModel implements PropertyChangeListener {
        
        // The column width for all columns.  All columns are assumed to be the same width!
        private static final int COLUMN_WIDTH = 100;
        
        /**
         * A single combo box is shared as the header editor of every column, and item 0 serves as
         * the blank label.
         */
        private FieldComboBox fieldComboBox = new ImportParse.ImportTableModel.FieldComboBox();

        /**
         * A single header editor wraps the shared combo box and is reused by every column.
         */
        private DefaultCellEditor fieldEditor = new DefaultCellEditor(fieldComboBox);
        
        /**
         * This class extends JComboBox and implements TableCellRenderer.  This combo-box
         * shows all of the field types that can be chosen for a column.
         */
        public class FieldComboBox extends JComboBox implements TableCellRenderer {
            public FieldComboBox() {
                super();
                
                // Item 0 must stay "n/a", because resetTable and propertyChange use getItemAt(0)
                // as the unassigned label. The other labels must match the string literals
                // compared in importRunnable and updateControls.
                addItem("n/a");
                addItem("Last Name");
                addItem("First Name");
                addItem("Middle Initial");
                addItem("Birth Date");
                addItem("Student ID");
                addItem("Sex");
            }

             // This method is called each time a cell in a column
             // using this renderer needs to be rendered.
             public Component getTableCellRendererComponent(JTable table,
                 Object value, boolean isSelected, boolean hasFocus,
                 int row, int column ) {
                 // Select the current value
                 setSelectedItem(value);
                 return this;
             }
             
             // Return the preferred size
             public Dimension getPreferredSize() {
                 Dimension retValue = super.getPreferredSize();
                 // Fixed to COLUMN_WIDTH, so the header combo matches the column width it is drawn
                 // in.
                 retValue.width = COLUMN_WIDTH;
                 return retValue;
             }
             
             // Return the minimum size
             public Dimension getMinimumSize() {
                 // Equal to the preferred size, so the combo is never squeezed narrower than a
                 // column.
                 return getPreferredSize();
             }
        }
        
        /**
         * This constructor initializes the table with all of the parsed data of the selected file.
         */
        public ImportTableModel() {
            importFileTbl.setModel(this);
            // Keeps every column at COLUMN_WIDTH and lets the scroll pane scroll sideways when
            // there are many columns.
            importFileTbl.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
            
            // Now set the header
            importFileTbl.setTableHeader(new EditableHeader(importFileTbl.getColumnModel()));
            // At construction importFileParser is still null, so the column count is 0: this
            // clears the table and adds no columns. The real columns appear only when init()
            // supplies a parser.
            resetTable();
        }

        /**
         * @return The number of fields in the first record of the import file, or 0 if
         * no import file has been parsed.
         */
        public int getColumnCount() {
            // The width comes from the first record only. A later record with more fields has its
            // extra fields not shown.
            if (importFileParser == null) return (0);
            return (importFileParser.getFieldCount(0));
        }

        /**
         * @return Then number of rows.  This will vary depending on how many records
         * the import file contained.
         */
        public int getRowCount() {
            if (importFileParser == null) return (0);
            return (importFileParser.getRecordCount());
        }

        /**
         * A cell value defaults to the import file value.  If no import file has been
         * parsed, then null is returned.
         * 
         * @param rowIndex
         * @param columnIndex
         * @return The value at the specified row and column
         */
        public Object getValueAt(int rowIndex, int columnIndex) {
            if (importFileParser == null) return (null);
            Object value;
            
            value = importFileParser.getField(rowIndex, columnIndex, null);
            
            return (value);
        }
        
        /**
         * This method is called when a property of column containing a combo box is changed.
         * @param evt The event generated when a table column is changed by the user.  The
         * only property that is significant for this method is `headerValue`.  If
         * any other property is changed, then this method will be ignored.
         */
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // We are only concerned about changes to the 'headerValue' property
            if (!"headerValue".equals(evt.getPropertyName())) {
                // Other column properties, such as width changes, are ignored here.
                return;
            }

            // Get the current table column
            TableColumn curTC = (TableColumn) evt.getSource();
            String curVal = (String) evt.getNewValue();
            
            // Any number of columns may be 'n/a'. Only real labels are made unique.
            if (!"n/a".equals(curVal)) {
                // Now if there is already a column for this value, we will change the value
                // of that column to 'n/a'.  This assures us that every column is unique
                for (int colIdx = 0; colIdx < importFileTbl.getColumnCount(); colIdx++) {
                    // Skip the column for which we posted the event
                    if (curTC == importFileTbl.getColumnModel().getColumn(colIdx)) continue;

                    // Retrieve the column and value
                    TableColumn tc = importFileTbl.getColumnModel().getColumn(colIdx);
                    String colVal = (String) tc.getHeaderValue();

                    // Does this column have the same value as the current column?
                    if (curVal.equals(colVal)) {
                        // Setting the other column back to 'n/a' fires propertyChange again on
                        // that column; with 'n/a' as the new value the loop is skipped and only
                        // updateControls runs, so there is no endless recursion.
                        tc.setHeaderValue(fieldComboBox.getItemAt(0));
                        importFileTbl.getTableHeader().repaint();
                        // Labels are kept unique, so at most one other column can already hold
                        // this label and the search can stop there.
                        break;
                    }
                }
            }
            
            // Now update the controls if we need to
            updateControls();
        }
        
        /**
         * This method is called each time we need to update the current screen controls.  It may
         * be called for actions such as changing a column type or by selecting a record in the table.
         */
        public void updateControls() {
            // Now see if we can enable or disable the buttons.  The following fields must
            // be specified:
            // 1. Last Name
            // 2. First Name
            boolean foundLastName = false;
            boolean foundFirstName = false;

            // Check each of the columns to see if they have a value.
            for (int colIdx = 0; colIdx < importFileTbl.getColumnCount(); colIdx++) {
                TableColumn tc = importFileTbl.getColumnModel().getColumn(colIdx);
                String colVal = (String) tc.getHeaderValue();

                // If this column has a value in it, then change the flag
                if ("Last Name".equals(colVal)) foundLastName = true;
                else if ("First Name".equals(colVal)) foundFirstName = true;
            }
            
            // Find out how many records are currently selected
            int numSelectedRows = importFileTbl.getSelectedRowCount();
            
            // Now set the label for the type of selection that this button will perform
            if (importFileTbl.getRowCount() == numSelectedRows) selectAllBtn.setText("Deselect All");
            else selectAllBtn.setText("Select All");
            
            // Now change the status for the 'Import' button
            if (foundLastName && foundFirstName && (numSelectedRows > 0)) {
                // Import needs Last Name, First Name and at least one selected row.
                importBtn.setEnabled(true);
            } else importBtn.setEnabled(false);
        }
        
        /**
         * This method removes all columns from the import table and creates model columns
         * for all of the columns in the import file.  This will then set the column types
         * all to 'n/a' initially.  The user will change the column types to the appropriate
         * fields.
         */
        public void resetTable() {
            // Start by removing all columns
            int numOldColumns = importFileTbl.getColumnCount();
            // Removes from the last index down, so the indices still to be visited stay valid.
            // Walking forward with getColumn(i) would skip every other column as the rest shift
            // left.
            for (int i = (numOldColumns - 1); i >= 0; i--) {
                TableColumn tc = importFileTbl.getColumnModel().getColumn(i);
                importFileTbl.removeColumn(tc);
            }
            
            // Now add columns from the original data
            for (int i = 0; i < getColumnCount(); i++) {
                EditableHeaderTableColumn column = new EditableHeaderTableColumn(i);
                
                // Set the column header to 'n/a'
                column.setHeaderValue(fieldComboBox.getItemAt(0));
                // Every column's editor wraps the same fieldComboBox instance.
                column.setHeaderEditor(fieldEditor);

                // Set the column width
                column.setPreferredWidth(COLUMN_WIDTH);

                // Add a change listener for the column
                column.addPropertyChangeListener(this);
                
                importFileTbl.addColumn(column);
            }
            
            // Allow the user to select multiple rows
            importFileTbl.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
            
            // Compute the preferred width for all columns
            Dimension dim = importFileTbl.getPreferredSize();
            dim.width = getColumnCount() * COLUMN_WIDTH;
            importFileTbl.repaint();
        }
    }    
}
