/*
 * Shows the rows of an already parsed import file in a table, lets the user label columns through
 * combo-box headers, and imports the selected rows as student records. The constructor builds the
 * widgets and then the inner ImportTableModel, which installs itself on importFileTbl and builds
 * one editable-header column per field reported by importFileParser. init must run before the
 * table shows data, because it fetches the parser from the parent ImportExportPanel and rebuilds
 * the columns. Header changes and selection changes both go through updateControls, which enables
 * Import only when the four required labels are placed and at least one row is selected. Import
 * then runs importRunnable on a worker thread, which reads each selected row by header label and
 * tallies the results of Student.importData.
 */
package com.melvivik.assists.framework.gui;

import com.qualario.assists.gui.Application;
import com.qualario.assists.gui.ChildPanel;
import com.qualario.assists.gui.EditableHeader;
import com.qualario.assists.gui.EditableHeaderTableColumn;
import com.qualario.assists.util.ImportFileParser;
import com.qualario.assists.util.Utility;
import com.melvivik.assists.framework.database.Student;
import com.melvivik.assists.framework.gui.util.ButtonUtility;

import java.awt.Component;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Panel for user to correlate data columns to fields in the database.
 */
public class ImportParse extends ChildPanel {
    
    /**
     * Widgets are created before the table model because ImportTableModel's constructor installs
     * itself on importFileTbl and calls resetTable; importFileParser is still null then, so the
     * table starts with no columns until init supplies a parser.
     */
    public ImportParse() {
        /** Creates new form ImportParse */
        initComponents();
        importTableModel = new ImportTableModel();
        // Every change to the row selection, by mouse, keyboard or the select-all button,
        // re-evaluates the Import button and the select-all label.
        importFileTbl.getSelectionModel().addListSelectionListener(new javax.swing.event.ListSelectionListener() {
            public void valueChanged(javax.swing.event.ListSelectionEvent evt) {
                importTableModel.updateControls();
            }
        });
        
        // The required labels listed here are the four that updateControls checks before it
        // enables Import.
        instEP.setText("<html><body><h3>Import Instructions</h3>\n"+
            "<p>This table contains all the data that was found in the import file that you selected.</p>\n"+
            "<ol>\n<li>Locate the columns that contain the information that you wish to import.</li>\n"+
            "<li>Click on the header at the top of these columns and choose the option that represents the information for that column.</li>\n"+
            "<li>Required information includes:<ul>\n"+
            "<li>Last Name</li>\n"+
            "<li>First Name</li>\n"+
            "<li>Sex<br>Anything starting with 'M' or 'm' is male, and anything starting with 'F' or 'f' is female.</li>\n"+
            "<li>Birth Date<br>Valid formats for the Birth Date include m/d/yy, m-d-yy, yyyy-m-d, or yyyy/m/d.  In all of these examples, 'm' (month) and 'd' (day) may be 1 or 2 digits.</li>\n"+
            "</ul>\n</li>\n"+
            "<li>Next, select the rows of data that you want to import.  You can use the <b>Select All</b> button to select all of the rows in the table.</li>\n"+
            "<li>Do not include rows that should not be imported.  For example, If the first row contains column header tags, be sure and de-select that row.</li>\n"+
            "</ol>\n"+
            "<p><b>Note:</b> You can select or de-select individual rows by holding down the <i>Command</i> key (on the Macintosh) or the <i>Control</i> key (on Windows) while clicking on a row.  "+
            "One you had done this, click the <b>Import</b> button to import the data. This button will not be active until you have:"+
            "</p>\n<ol>\n<li>Designated the columns that contain the required information, and</li>\n"+
            "<li>Selected <i>at least</i> one row of data to import.</li>\n</ol>\n"+
            "</body></html>");
        
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        panelTitlePnl = new javax.swing.JPanel();
        importLbl = new javax.swing.JLabel();
        centerSP = new javax.swing.JSplitPane();
        instSP = new javax.swing.JScrollPane();
        instEP = new javax.swing.JEditorPane();
        importFileSP = new javax.swing.JScrollPane();
        importFileTbl = new javax.swing.JTable();
        importBtnPnl = new javax.swing.JPanel();
        cancelBtn = new javax.swing.JButton();
        selectAllBtn = new javax.swing.JButton();
        importBtn = new javax.swing.JButton();

        setBackground(Application.getColor("color_pnl"));
        setName("import_parse");    // NOI18N
        setLayout(new java.awt.BorderLayout());

        panelTitlePnl.setMaximumSize(new java.awt.Dimension(32767, 200));
        panelTitlePnl.setOpaque(false);
        panelTitlePnl.setLayout(new javax.swing.BoxLayout(panelTitlePnl, javax.swing.BoxLayout.LINE_AXIS));

        importLbl.setFont(Application.getFont("font_h1"));
        importLbl.setForeground(Application.getColor("color_h1"));
        importLbl.setText("Import Data: Assign labels");
        importLbl.setVerticalAlignment(javax.swing.SwingConstants.TOP);
        importLbl.setAlignmentY(0.0F);
        importLbl.setPreferredSize(new java.awt.Dimension(300, 32));
        panelTitlePnl.add(importLbl);

        add(panelTitlePnl, java.awt.BorderLayout.NORTH);

        centerSP.setDividerLocation(200);
        centerSP.setOrientation(javax.swing.JSplitPane.VERTICAL_SPLIT);

        instEP.setEditable(false);
        instEP.setContentType("text/html");
        instSP.setViewportView(instEP);

        centerSP.setLeftComponent(instSP);

        // This empty model only fills the slot until ImportTableModel replaces it.
        importFileTbl.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {
                
            },
            new String [] {
                
            }
        ));
        // Columns are never derived from the model; resetTable adds them by hand so each one gets
        // the combo-box header editor and this model as its property listener.
        importFileTbl.setAutoCreateColumnsFromModel(false);
        importFileTbl.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                importFileTblMouseClicked(evt);
            }
        });

        importFileSP.setViewportView(importFileTbl);

        centerSP.setRightComponent(importFileSP);

        add(centerSP, java.awt.BorderLayout.CENTER);

        importBtnPnl.setOpaque(false);
        importBtnPnl.setLayout(new java.awt.GridBagLayout());

        cancelBtn.setText("Back");
        cancelBtn.setOpaque(false);
        importBtnPnl.add(javax.swing.Box.createHorizontalGlue());

        cancelBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelBtnActionPerformed(evt);
            }
        });

        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(2, 0, 0, 0);
        importBtnPnl.add(cancelBtn, gridBagConstraints);

        selectAllBtn.setText("  Select All  ");
        selectAllBtn.setOpaque(false);
        selectAllBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                selectAllBtnActionPerformed(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.insets = new java.awt.Insets(2, 0, 0, 0);
        importBtnPnl.add(selectAllBtn, gridBagConstraints);

        importBtn.setText("Import");
        importBtn.setOpaque(false);
        importBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                importBtnActionPerformed(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.insets = new java.awt.Insets(2, 0, 0, 0);
        importBtnPnl.add(importBtn, gridBagConstraints);

        add(importBtnPnl, java.awt.BorderLayout.SOUTH);

    }//GEN-END:initComponents
    
    private void cancelBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cancelBtnActionPerformed
        selectSibling("import_export_type");
    }//GEN-LAST:event_cancelBtnActionPerformed
    
    /**
     * The controls are disabled before the thread starts and re-enabled as the thread's last step,
     * which runs after both a normal finish and a caught exception; workerThread is cleared at the
     * same point.
     */
    private void importBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_importBtnActionPerformed
        // Does nothing when the Application reports it is not available.
        if (! Application.isAvailable())
            return;
        
        Application.instance.workerThread = new Thread(new Runnable() { public void run() {
            try {
                Application.instance.displayIndeterminateProgress("Importing data...");
                
                importRunnable();
                Application.instance.hideIndeterminateProgress();
            }
            catch ( Exception e ) {
                Application.instance.hideIndeterminateProgress();
                System.err.println(e);
                Utility.displayError(Application.instance, "Import Error",
                    "Received an error while performing the import.  Here is the text of the error message:"+System.getProperty("line.separator")+System.getProperty("line.separator")+
                    e.getMessage());
            }
            Application.instance.workerThread = null;
            Application.instance.updateControls(true);
        }});
        Application.instance.updateControls(false);
        Application.instance.workerThread.start();
        
    }//GEN-LAST:event_importBtnActionPerformed
    
    /**
     * Runs on the worker thread; it maps header labels to column indices, then sends each selected
     * row to Student.importData and reports how many rows were imported, duplicated or failed.
     */
    protected void importRunnable() throws Exception {
        
        int numRecords = importFileTbl.getSelectedRowCount();
        int numDupes = 0;
        int numImported = 0;
        int numErrors = 0;
        
        int lastNameIdx = -1;
        int firstNameIdx = -1;
        int middleInitialIdx = -1;
        int birthdayIdx = -1;
        int idNumberIdx = -1;
        int genderIdx = -1;
        
        // Each field gets the view index of the column whose header carries its label, or keeps -1
        // when no column has that label; if two columns shared a label the later one would win,
        // but propertyChange keeps the labels distinct.
        for (int colIdx=0; colIdx < importFileTbl.getColumnCount(); colIdx++) {
            TableColumn tc = importFileTbl.getColumnModel().getColumn(colIdx);
            String colVal = (String) tc.getHeaderValue();
            
            if ("Last Name".equals(colVal))
                lastNameIdx = colIdx;
            else if ("First Name".equals(colVal))
                firstNameIdx = colIdx;
            else if ("Middle Initial".equals(colVal))
                middleInitialIdx = colIdx;
            else if ("Birth Date".equals(colVal))
                birthdayIdx = colIdx;
            else if ("Student ID".equals(colVal))
                idNumberIdx = colIdx;
            else if ("Sex".equals(colVal))
                genderIdx = colIdx;
        }
        // Rows and columns are both view indices here, which is the form JTable.getValueAt
        // expects.
        int[] selRows = importFileTbl.getSelectedRows();
        int importRC = 0;
        for (int rowIdx=0; rowIdx < selRows.length; rowIdx++) {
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
            // The progress text is replaced for every record, so it shows the record number
            // (1-based) and the student's name as read from the row.
            Application.instance.displayIndeterminateProgress("Importing record "+(rowIdx+1)+" for student "+firstName+" "+lastName);
            importRC = Student.importData(Application.instance.getDefaultProductId(), Application.instance.database.getConnection(), lastName,
                firstName, middleInitial, birthday, idNumber, gender);
            // Each of the three known codes adds to exactly one tally; any other code adds to
            // none, so the totals can sum to less than numRecords. For example, 5 selected rows
            // with 3 imported, 1 duplicate and 1 error report 5, 1, 1 and 3.
            switch(importRC) {
                case Student.IMPORT_OK:
                    numImported++;
                    break;
                case Student.IMPORT_DUPE:
                    numDupes++;
                    break;
                case Student.IMPORT_ERROR:
                    numErrors++;
                    break;
            }
        }
        
        Application.instance.hideIndeterminateProgress();
        
        Utility.displayInfo(this, "Import Results", "Number of selected records="+numRecords+System.getProperty("line.separator")+
            "Number of duplicates="+numDupes+System.getProperty("line.separator")+
            "Number of errors="+numErrors+System.getProperty("line.separator")+
            "Number imported="+numImported);
        
    }
    
    /**
     * Which branch runs depends on the button's exact text; updateControls then recomputes that
     * text from the real selection, so the label follows the table rather than this toggle.
     */
    private void selectAllBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_selectAllBtnActionPerformed
        if ("Select All".equals(selectAllBtn.getText())) {
            importFileTbl.selectAll();
            selectAllBtn.setText("Deselect All");
        }
        else {
            importFileTbl.clearSelection();
            selectAllBtn.setText("Select All");
        }
        importTableModel.updateControls();
    }//GEN-LAST:event_selectAllBtnActionPerformed
    
    /**
     * Refreshes the controls after a click, as the selection listener also does.
     */
    private void importFileTblMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_importFileTblMouseClicked
        importTableModel.updateControls();
    }//GEN-LAST:event_importFileTblMouseClicked
    
    
    /**
     * Source of every cell and of the column count; null until init fetches it, and every model
     * method treats null as an empty table.
     */
    ImportFileParser importFileParser = null;
    /**
     * Created in the constructor; the selection listener and the button handlers all call through
     * it.
     */
    ImportTableModel importTableModel = null;
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton cancelBtn;
    private javax.swing.JSplitPane centerSP;
    private javax.swing.JButton importBtn;
    private javax.swing.JPanel importBtnPnl;
    private javax.swing.JScrollPane importFileSP;
    private javax.swing.JTable importFileTbl;
    private javax.swing.JLabel importLbl;
    private javax.swing.JEditorPane instEP;
    private javax.swing.JScrollPane instSP;
    private javax.swing.JPanel panelTitlePnl;
    private javax.swing.JButton selectAllBtn;
    // End of variables declaration//GEN-END:variables
    
    public void init() {
        // Gets the parser owned by the parent ImportExportPanel and rebuilds the columns for it;
        // since every header resets to n/a, any labels chosen earlier are lost each time init
        // runs.
        if (Application.isAvailable()) {
            importFileParser = ((ImportExportPanel)getAppPanel()).getImportFileParser();
            importTableModel.resetTable();
        }
        // Runs whether or not the Application is available.
        ButtonUtility.setButtonSizesTheSame(importBtnPnl);
    }
    
    protected void reset() {
    }
    
    /** Table model for displaying data from an import file.
     */
    public class ImportTableModel extends AbstractTableModel implements PropertyChangeListener {
        
        /**
         * Used both as each column's preferred width and as the width of the header combo box.
         */
        private static final int COLUMN_WIDTH = 100;
        
        /**
         * One instance serves as renderer and editor for every header; its item 0, n/a, is the
         * value that resetTable and propertyChange use for an unassigned column.
         */
        private FieldComboBox fieldComboBox = new FieldComboBox();
        
        /**
         * A single header editor wraps the shared combo box and is reused by every column.
         */
        private DefaultCellEditor fieldEditor = new DefaultCellEditor(fieldComboBox);
        
        /**
         * Turns off auto-resize so each column keeps COLUMN_WIDTH and the table scrolls sideways,
         * and installs EditableHeader so clicking a header opens fieldEditor.
         */
        public ImportTableModel() {
            importFileTbl.setModel(this);
            importFileTbl.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
            importFileTbl.setTableHeader(new EditableHeader(importFileTbl.getColumnModel()));
            
            resetTable();
        }
        
        /**
         * The field count of record 0 decides how many columns every row shows.
         */
        public int getColumnCount() {
            if (importFileParser == null)
                return 0;
            return importFileParser.getFieldCount(0);
        }
        
        public int getRowCount() {
            if (importFileParser == null)
                return 0;
            return importFileParser.getRecordCount();
        }
        
        /**
         * Reads the cell straight from the parser for each call; nothing is cached in the model.
         */
        public Object getValueAt(int rowIndex, int columnIndex) {
            if (importFileParser == null)
                return null;
            return importFileParser.getField(rowIndex, columnIndex, null);
        }
        
        /** Handle changes to header values of the columns.
         */
        public void propertyChange(PropertyChangeEvent evt) {
            // Reacts only to header-label changes; other column properties, such as width, are
            // ignored.
            if ("headerValue".equals(evt.getPropertyName())) {
                TableColumn curTC = (TableColumn) evt.getSource();
                String curVal = (String) evt.getNewValue();
                
                // Any number of columns may be n/a, so that value skips the uniqueness check.
                if (! "n/a".equals(curVal)) {
                    // Disallow duplicate field assignments
                    for (int colIdx=0; colIdx < importFileTbl.getColumnCount(); colIdx++) {
                        if (curTC != importFileTbl.getColumnModel().getColumn(colIdx)) {
                            TableColumn tc = importFileTbl.getColumnModel().getColumn(colIdx);
                            
                            String colVal = (String) tc.getHeaderValue();
                            
                            // The other column that held this label is reset to n/a. That reset
                            // fires propertyChange again with n/a, which skips this loop and only
                            // refreshes the controls. For example, if column 0 is Last Name and
                            // the user sets column 3 to Last Name, column 0 reverts to n/a.
                            if (curVal.equals(colVal)) {
                                // Reset column value to the default
                                tc.setHeaderValue(fieldComboBox.getItemAt(0));
                                // Need to repaint the table header to see the change
                                importFileTbl.getTableHeader().repaint();
                                // Stopping at the first match is enough because each earlier
                                // assignment already cleared any other holder, so at most one
                                // other column can carry the label.
                                break;
                            }
                        }
                    }
                }
                // Runs after every header change, including the n/a resets made above.
                updateControls();
            }
        }
        
        /** Update the import button based on the current column headings.
         */
        public void updateControls() {
            // Middle Initial and Student ID are optional and do not affect the Import button.
            boolean foundLastName = false;
            boolean foundFirstName = false;
            boolean genderFound = false;
            boolean birthdayFound = false;
            for (int colIdx=0; colIdx < importFileTbl.getColumnCount(); colIdx++) {
                TableColumn tc = importFileTbl.getColumnModel().getColumn(colIdx);
                
                String colVal = (String) tc.getHeaderValue();
                
                if ("Last Name".equals(colVal))
                    foundLastName = true;
                else if ("First Name".equals(colVal))
                    foundFirstName = true;
                else if ("Sex".equals(colVal))
                    genderFound = true;
                else if ("Birth Date".equals(colVal))
                    birthdayFound = true;
            }
            
            int numSelectedRows = importFileTbl.getSelectedRowCount();
            
            // With an empty table, 0 selected equals 0 rows, so the label reads Deselect All.
            if (importFileTbl.getRowCount() == numSelectedRows)
                selectAllBtn.setText("Deselect All");
            else
                selectAllBtn.setText("Select All");
            
            // For example, with Last Name, First Name and Sex placed but no Birth Date column,
            // Import stays disabled even when rows are selected.
            if (foundLastName && foundFirstName && genderFound && birthdayFound && numSelectedRows > 0)
                importBtn.setEnabled(true);
            else
                importBtn.setEnabled(false);
        }
        
        /** Clear the headers and recreate them according to current data file parser.
         */
        public void resetTable() {
            // Columns are removed from last to first, so the index passed to getColumn stays valid
            // while the column count shrinks.
            int numOldColumns = importFileTbl.getColumnCount();
            for (int i = numOldColumns - 1; i >= 0; i = i - 1) {
                TableColumn tc = importFileTbl.getColumnModel().getColumn(i);
                importFileTbl.removeColumn(tc);
            }
            
            for (int i=0; i < getColumnCount(); i++) {
                // Model index i ties this view column to parser field i.
                EditableHeaderTableColumn column = new EditableHeaderTableColumn(i);
                column.setHeaderValue(fieldComboBox.getItemAt(0));
                column.setHeaderEditor(fieldEditor);
                column.setPreferredWidth(COLUMN_WIDTH);
                // Registering this model lets propertyChange see each header-label change made
                // through the combo box.
                column.addPropertyChangeListener(this);
                importFileTbl.addColumn(column);
            }
            // Multiple-interval selection allows the Control or Command clicks described in the
            // instructions, as well as selectAll.
            importFileTbl.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
            Dimension dim = importFileTbl.getPreferredSize();
            dim.width = getColumnCount() * COLUMN_WIDTH;
            
            // Clears any selection left from an earlier file before the controls are re-evaluated.
            importFileTbl.clearSelection();
            updateControls();
            importFileTbl.repaint();
        }
        
        /** Menu used to select the field that correlates to a particular piece of data.
         */
        public class FieldComboBox extends JComboBox implements TableCellRenderer {
            /**
             * The item strings must match the literal labels compared in importRunnable and
             * updateControls; item 0 has to stay n/a, since it is read through getItemAt(0).
             */
            public FieldComboBox() {
                // Add the default value displayed before a field is assigned
                addItem("n/a");
                
                // Add the field names that a column can be assigned to
                addItem("Last Name");
                addItem("First Name");
                addItem("Middle Initial");
                addItem("Birth Date");
                addItem("Student ID");
                addItem("Sex");
            }
            
            public Component getTableCellRendererComponent(JTable table,
                Object value,
                boolean isSelected,
                boolean hasFocus,
                int row,
                int column) {
                // The header renderer returns this shared box showing the column's current label,
                // so every header draws as a combo box.
                setSelectedItem(value);
                return this;
            }
            
            public Dimension getPreferredSize() {
                Dimension retValue = super.getPreferredSize();
                // Keeps the box as wide as a column, whatever its longest item needs.
                retValue.width = COLUMN_WIDTH;
                return retValue;
            }
            
            public Dimension getMinimumSize() {
                // Reuses the preferred size so layout cannot shrink the box below COLUMN_WIDTH.
                return getPreferredSize();
            }
        }
    }
}
