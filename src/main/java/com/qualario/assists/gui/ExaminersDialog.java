/*
 * Shows the examiners for the application's default product id in a sortable table and lets the
 * user add, edit or deactivate them. The constructor builds the widgets in initComponents, then
 * init creates the table model bound to examinersTbl. Each finished change of table selection
 * calls updateControls, which refills or blanks the five text fields and enables the buttons by
 * selection count. Save validates the names, then either adds an examiner (no selection) or
 * updates the selected one. Delete only flags the selected examiners inactive and saves them. Both
 * actions reload the table through tableModel.updateData.
 */
package com.qualario.assists.gui;

import com.qualario.assists.util.Utility;
import com.melvivik.assists.framework.database.Examiner;
import com.melvivik.assists.framework.database.ParameterException;
import com.melvivik.assists.framework.gui.util.ButtonUtility;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.sql.SQLException;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.MatteBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * ExaminersDialog.java
 *
 * Dialog to manage examiners.
 *
 */
public class ExaminersDialog extends JDialog
{

////////////////////////////////////////////////////////////////////////////////
// Class instance variables and constants

    private Examiner selectedExaminer = null;

/**
 * Get the currently selected Examiner (one only is selected at a time).
 *
 *
 * @return The Examiner object of the currently selected row.  If no selection,
 * it is null.
 */
    public Examiner getSelectedExaminer() {
        return selectedExaminer;
    }

/**
 * Set the currently selected Examiner.
 *
 *
 * @param selectedExaminer The selected Examiner.  Can be null if no selection.
 */
    public void setSelectedExaminer( Examiner selectedExaminer ) {
        // Within this dialog only updateControls calls this; it does not change the table's
        // selection.
        this.selectedExaminer = selectedExaminer;
    }

////////////////////////////////////////////////////////////////////////////////
// Private instance variables

    private ExaminersTableModel tableModel;

////////////////////////////////////////////////////////////////////////////////
// Constructors

/**
 * Constructor.
 *
 * @param parent The parent window.
 * @param modal Whether the dialog is modal.
 */
    public ExaminersDialog( Frame parent, boolean modal ) {
        super( parent, modal );

        // initComponents must run first because it creates every widget field that init then reads
        // (examinersTbl, the text fields, buttonPnl); reversing these two calls would hit null
        // fields.
        initComponents();

        init();
    }

    /**
     * Finishes setup after the widgets exist: colours, table model, keyboard focus order and equal
     * button sizes.
     */
    protected void init()    {

        Utility.setOpacity( this );

        getContentPane().setBackground( Application.getColor("color_pnl") );

        // The selection listener added in initComponents calls updateControls, which reads
        // tableModel, so the model must exist before any row can be selected.
        tableModel = new ExaminersTableModel( examinersTbl );

        // The focus order runs through the five form fields top to bottom, then the buttons;
        // examinersTbl is left out and is also made non-focusable in initComponents.
        java.awt.Component[] focusList = {
                prefixTF,
                firstNameTF,
                lastNameTF,
                suffixTF,
                examinerIdTF,
                saveBtn,
                clearFieldsBtn,
                closeBtn,
                deleteBtn };

        this.setFocusTraversalPolicy( new GenericTraversalPolicy( focusList ) );
        // As a focus cycle root the dialog keeps Tab traversal inside itself, wrapping from
        // deleteBtn back to prefixTF under the policy above.
        this.setFocusCycleRoot( true );
        prefixTF.requestFocus();

        // Make all the themable buttons the same size on this screen
        ButtonUtility.setButtonSizesTheSame( buttonPnl );
    }

////////////////////////////////////////////////////////////////////////////////
// Action methods

    private void formComponentResized(ComponentEvent evt)
    {
      // Clamps each dimension to getMinimumSize separately; e.g. a drag to 350x500 becomes
      // 400x500, and 500x300 becomes 500x400.
      Dimension cd = getSize();
      Dimension md = this.getMinimumSize();

      if( cd.width < md.width )
      {
          cd.width = md.width;
      }

      if( cd.height < md.height )
      {
          cd.height = md.height;
      }

      this.setSize( cd );
    }

    private void closeBtnActionPerformed(ActionEvent evt)
    {
      // Hides rather than disposes, so a modal caller's setVisible(true) returns and the object,
      // including selectedExaminer, stays readable.
      this.setVisible(false);
    }

    protected void deleteBtnActionPerformed(ActionEvent evt)
    {
      // Nothing happens with no rows selected, although updateControls already disables the Delete
      // button in that case.
      int[] selRows = examinersTbl.getSelectedRows();
      if( selRows.length == 0 )
      {
          return;
      }

      StringBuffer sb = new StringBuffer();
      // The prompt counts the rows; e.g. three selected rows give "Are you sure you want to delete
      // the 3 selected Examiners?".
      if( selRows.length == 1 )
      {
          sb.append("Are you sure you want to delete the selected Examiner?");
      }
      else
      {
          sb.append("Are you sure you want to delete the " + selRows.length + " selected Examiners?");
      }

      // Any answer other than Yes, including closing the prompt, cancels without changes.
      if(Utility.displayYesNo( this, "Confirm Delete", sb.toString() ) !=
        JOptionPane.YES_OPTION )
      {
          return;
      }

      try
      {
          // A soft delete: each examiner is flagged inactive and saved, and no row is removed
          // here. All objects are fetched before updateData runs, so the row indices stay valid
          // through the loop. If a save throws, examiners already saved stay inactive, the rest
          // are skipped, and the table is not reloaded.
          for( int i=0; i<selRows.length; i++ )
          {
              Examiner examiner = (Examiner)tableModel.getObject( selRows[i] );
              examiner.setActive( false );
              examiner.save( Application.instance.database.getConnection() );
          }

          tableModel.updateData();
      }
      catch( SQLException sqle )
      {
          com.qualario.assists.error.Error.handleError( 311,
              "ExaminersDialog.deleteBtnActionPerformed", sqle );
      }
    }

    /**
     * Requires valid names, then chooses edit or add by the selected row; on success or a database
     * error it ends by clearing the selection and form.
     */
    protected void saveBtnActionPerformed(ActionEvent evt)
    {
        // checkFields has already shown the message and focused the offending field, so the typed
        // values remain for correction.
        if( ! checkFields() )
        {
            return;
        }

        try
        {
            Examiner examiner = null;

            // getSelectedRow is -1 with no selection, which takes the add branch below and creates
            // a record with trimmed values. updateControls disables Save for multiple selections,
            // so at most one row reaches the edit branch.
            int selRow = examinersTbl.getSelectedRow();
            if( selRow >= 0 )
            {
                // search for an existing examiner that matches the entered details
                Examiner findEx = Examiner.findExaminer(
                    Application.instance.database.getConnection(),
                    lastNameTF.getText(),
                    firstNameTF.getText(),
                    prefixTF.getText(),
                    suffixTF.getText(),
                    examinerIdTF.getText(),
                    Application.instance.getDefaultProductId() );

                examiner = (Examiner)tableModel.getObject( selRow );

                // A null result means no examiner has exactly these details, so the selected one
                // is updated in place below. A result with the same id means nothing changed:
                // nothing is saved, but the table still reloads.
                if( findEx != null )
                {
                    // there is an existing examiner which might be the same examiner
                    if( findEx.getId() != examiner.getId() )
                    {
                        // a different examiner already has these details
                        if( findEx.isActive() )
                        {
                            // both active, same names
                            // don't bother saving changes if there are any
                            // don't offer to merge the two examiners
                            return;
                        }
                        else
                        {
                            // make an equivalent examiner be active
                            findEx.setActive( true );
                            // The edited row is retired in favour of the reactivated record, and
                            // its own stored names are left unchanged. If the second save throws,
                            // the first is already stored.
                            examiner.setActive( false );

                            findEx.save( Application.instance.database.getConnection() );
                            examiner.save( Application.instance.database.getConnection() );
                        }
                    }
                }
                else
                {
                    // A ParameterException from any setter is shown to the user and the method
                    // returns, so the typed values stay on screen. Setters after the failing one
                    // are skipped and save is never reached, but the in-memory examiner keeps the
                    // values already set.
                    try
                    {
                        // update the examiner
                        examiner.setPrefix( prefixTF.getText().trim() );
                        examiner.setFirstName( firstNameTF.getText().trim() );
                        examiner.setLastName( lastNameTF.getText().trim() );
                        examiner.setSuffix( suffixTF.getText().trim() );
                        examiner.setExaminerId( examinerIdTF.getText().trim() );

                        examiner.save( Application.instance.database.getConnection() );
                    }
                    catch( ParameterException pex )
                    {
                        // The message goes both to standard error and to a dialog, and the form
                        // keeps its contents because the clear steps at the end are skipped.
                        System.err.println( "ExaminersDialog.saveBtnActionPerformed: "+
                            "ParameterException=" + pex.getMessage() );
                        Utility.displayError( this, "Invalid Information", pex.getMessage() );
                        return;
                    }
                }
            }
            else
            {
                // add the new examiner
                examiner = Examiner.addExaminer(
                    Application.instance.database.getConnection(),
                    lastNameTF.getText().trim(),
                    firstNameTF.getText().trim(),
                    prefixTF.getText().trim(),
                    suffixTF.getText().trim(),
                    examinerIdTF.getText().trim(),
                    Application.instance.getDefaultProductId() );
            }

            // Reached by the add path, the in-place update, the same-id match and the reactivation
            // swap.
            tableModel.updateData();
        }
        catch( SQLException sqle )
        {
            // After the error is handled, control still falls through to clear the selection and
            // form.
            com.qualario.assists.error.Error.handleError( 313,
                "ExaminersDialog.saveBtnActionPerformed", sqle );
        }

        // If the selection is already empty, clearing it fires no selection event, so
        // updateControls is called directly to make sure the fields are blanked.
        examinersTbl.clearSelection();
        updateControls();
    }

    private void clearFieldsBtnActionPerformed(ActionEvent evt)
    {
        // Same pairing as after a save: the explicit updateControls blanks the fields even when
        // nothing was selected, putting the form into add mode.
        examinersTbl.clearSelection();
        updateControls();

        // Returns the keyboard to the first field so a new examiner can be typed at once.
        prefixTF.requestFocus();
    }

    /**
     * Test application that runs this dialog.
     *
     * @param args Command line arguments.
    */

    public static void main(String args[]) {
        // Being modal, setVisible blocks until the dialog is hidden; the JFrame owner is never
        // shown.
        new ExaminersDialog( new javax.swing.JFrame(), true ).setVisible( true );
    }


    /**
     * Always blanks all five fields first, then by selection count fills them and sets the
     * buttons. Zero rows means add mode with Delete off; one row loads that examiner for editing;
     * e.g. three rows leave the fields empty with Save off and Delete on.
     */
    public void updateControls()
    {
        prefixTF.setText( "" );
        firstNameTF.setText( "" );
        lastNameTF.setText( "" );
        suffixTF.setText( "" );
        examinerIdTF.setText( "" );

        int numSel = examinersTbl.getSelectedRowCount();

        switch( numSel )
        {
            case 0:     // new Examiner
                {
                    this.setSelectedExaminer( null );
                    clearFieldsBtn.setEnabled( true );
                    saveBtn.setEnabled( true );
                    deleteBtn.setEnabled( false );
                    closeBtn.setEnabled( true );
                }
                break;

            case 1:
                {
                    // The same row object is fetched twice in this case, once for selectedExaminer
                    // and again to fill the fields.
                    this.setSelectedExaminer((Examiner)tableModel.getObject( examinersTbl.getSelectedRow() ) );

                    clearFieldsBtn.setEnabled( true );
                    saveBtn.setEnabled( true );
                    deleteBtn.setEnabled( true );
                    closeBtn.setEnabled( true );

                    Examiner examiner = (Examiner)tableModel.getObject( examinersTbl.getSelectedRow() );
                    prefixTF.setText( examiner.getPrefix() );
                    firstNameTF.setText( examiner.getFirstName() );
                    lastNameTF.setText( examiner.getLastName() );
                    suffixTF.setText( examiner.getSuffix() );
                    examinerIdTF.setText( examiner.getExaminerId() );
                }
                break;

            default:    // multiple rows selected
                {
                    this.setSelectedExaminer( null );
                    clearFieldsBtn.setEnabled( true );
                    saveBtn.setEnabled( false );
                    deleteBtn.setEnabled( true );
                    closeBtn.setEnabled( true );
                }
                break;
        }
    }


    /**
     * Only first and last name are required; prefix, suffix and examiner ID may be blank. Text
     * that is only whitespace counts as empty after trim. First name is checked first, so if both
     * are blank only the first-name message appears and firstNameTF gets the focus.
     */
    public boolean checkFields()
    {
        String msg = null;
        Component comp = null;

        // check required name fields
        if( firstNameTF.getText().trim().length() == 0 )
        {
            msg = "First name is a required field.";
            comp = firstNameTF;
        }
        else if( lastNameTF.getText().trim().length() == 0 )
        {
            msg = "Last name is a required field.";
            comp = lastNameTF;
        }

        // display error and return false if needed
        if( msg != null )
        {
            Utility.displayError( this, "Missing Information", msg );
            comp.requestFocus();

            return false;
        }

        return true;
    }

    /**
     * Matches the 400x400 bounds set at the end of initComponents and is the floor used by
     * formComponentResized.
     */
    public Dimension getMinimumSize()
    {
        return new Dimension( 400, 400 );
    }

    /**
     * Adapts Examiner objects to the four-column table through GenericTableModel: it names the
     * columns, loads the rows, and supplies per-column comparators and cell text. Examiner ID is
     * editable in the form but is not a table column.
     */
    public class ExaminersTableModel extends GenericTableModel
    {
        public ExaminersTableModel( JTable table )
        {
          super( table );
        }

        public String[] getColumnNames()
        {
            return new String[]{ "Prefix", "First Name", "Last Name", "Suffix" };
        }

        /**
         * On a database error the failure is reported and an empty Vector is returned, so the
         * table shows no rows instead of propagating the exception.
         */
        public Vector loadRawData()
        {
            try
            {
                return Examiner.readExaminers( Application.instance.database.getConnection(),
                    Application.instance.getDefaultProductId() );
            }
            catch( SQLException sqle )
            {
                com.qualario.assists.error.Error.handleError( 312,
                    "ExaminersDialog.ExaminersTableModel.loadRawData", sqle );

                return new Vector();
            }
        }

        /**
         * Column indices follow getColumnNames order; any index outside 0 to 3 yields null.
         */
        public Comparator getComparator( int columnIndex, boolean sortAsc )
        {
            Comparator comp = null;

            switch( columnIndex )
            {
                case 0: comp = new Examiner.PrefixComparator( sortAsc ); break;
                case 1: comp = new Examiner.FirstNameComparator( sortAsc ); break;
                case 2: comp = new Examiner.LastNameComparator( sortAsc ); break;
                case 3: comp = new Examiner.SuffixComparator( sortAsc ); break;
            }

            return comp;
        }

        /**
         * Out-of-range indices give null rather than an exception; e.g. with five examiners
         * loaded, rowIndex 5 returns null. Only the upper bounds are checked here.
         */
        public String getStringValueAt( Vector vector, int rowIndex, int columnIndex )
        {
            String s = null;

            if( rowIndex < vector.size() &&
                columnIndex < getColumnCount() )
            {
                Examiner examiner = (Examiner)vector.get(rowIndex);

                switch( columnIndex )
                {
                    case 0: s = examiner.getPrefix(); break;
                    case 1: s = examiner.getFirstName(); break;
                    case 2: s = examiner.getLastName(); break;
                    case 3: s = examiner.getSuffix(); break;
                }
            }

            return s;
        }
    }

////////////////////////////////////////////////////////////////////////////////
// Generated code

    private JPanel centerPnl;
    private JPanel buttonPnl;
    private JPanel fillPnl;
    protected JLabel examinerIdLbl;
    protected JTextField examinerIdTF;
    private JLabel firstNameLbl;
    protected JTextField firstNameTF;
    protected JScrollPane examinersSP;
    protected JTable examinersTbl;
    protected JButton closeBtn;
    protected JButton deleteBtn;
    protected JButton saveBtn;
    private JLabel lastNameLbl;
    protected JTextField lastNameTF;
    protected JButton clearFieldsBtn;
    private JLabel prefixLbl;
    protected JTextField prefixTF;
    private JLabel requiredLbl1;
    private JLabel requiredLbl2;
    private JLabel requiredKeyLbl;
    private JLabel suffixLbl;
    protected JTextField suffixTF;

    /**
     * Stacks three panels vertically in the content pane: centerPnl with the table above the form,
     * buttonPnl with the four buttons, and fillPnl with the Required key.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        GridBagConstraints gridBagConstraints;

        centerPnl = new JPanel();
        examinersSP = new JScrollPane();
        examinersTbl = new JTable();
        prefixLbl = new JLabel();
        // The fields are JFormattedTextField instances built with formatters from Examiner, though
        // they are declared as JTextField.
        prefixTF = new JFormattedTextField( Examiner.getPrefixFormatter() );
        firstNameLbl = new JLabel();
        requiredLbl1 = new JLabel();
        firstNameTF = new JFormattedTextField( Examiner.getFirstNameFormatter() );
        lastNameLbl = new JLabel();
        requiredLbl2 = new JLabel();
        lastNameTF = new JFormattedTextField( Examiner.getLastNameFormatter() );
        suffixLbl = new JLabel();
        suffixTF = new JFormattedTextField( Examiner.getSuffixFormatter() );
        examinerIdLbl = new JLabel();
        examinerIdTF = new JFormattedTextField( Examiner.getExaminerIdFormatter() );
        buttonPnl = new JPanel();
        saveBtn = new JButton();
        clearFieldsBtn = new JButton();
        closeBtn = new JButton();
        deleteBtn = new JButton();
        fillPnl = new JPanel();
        requiredKeyLbl = new JLabel();

        getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Examiners");
        setBackground(Application.getColor("color_pnl"));
        // Every resize routes through formComponentResized, which enforces the minimum size.
        addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent evt) {
                formComponentResized(evt);
            }
        });

        centerPnl.setLayout(new GridBagLayout());

        centerPnl.setBackground(Application.getColor("color_pnl"));
        centerPnl.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        examinersSP.setToolTipText("<html><body style=\"width:300px\">\n<p>Click on a name to edit it.  Click <b>Save</b> to save your changes.  To add\nan examiner, enter the necessary information and click <b>Save</b>.</p>\n</body></html>");
        examinersSP.setAlignmentX(0.0F);
        examinersTbl.setFont(getFont());
        examinersTbl.setToolTipText(examinersSP.getToolTipText());
        // With automatic column creation off, JTable does not rebuild its columns when the model's
        // structure changes.
        examinersTbl.setAutoCreateColumnsFromModel(false);
        // The table cannot take keyboard focus but still accepts mouse selection, so typing always
        // goes to the form fields.
        examinersTbl.setFocusable(false);
        examinersTbl.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent evt) {
                // Only the final event of a selection gesture is handled, so a mouse drag across
                // rows refreshes the form once rather than for every intermediate row.
                if(!evt.getValueIsAdjusting()) updateControls();
            }
        });

        examinersTbl.getTableHeader().setBackground( Application.getColor("color_pnl") );
        examinersTbl.getTableHeader().setBorder(
            new MatteBorder( 0, 0, 2, 0, Application.getColor("color_req") ) );

        examinersSP.setViewportView(examinersTbl);

        // The scroll pane fills the whole first grid row and is the only component given vertical
        // weight, so extra height goes to the table.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.weighty = 0.5;
        centerPnl.add(examinersSP, gridBagConstraints);

        prefixLbl.setText("Prefix:");
        gridBagConstraints = new GridBagConstraints();
        // Labels sit in grid column 1; column 0 holds the required icons only in the first-name
        // and last-name rows, matching the two fields checkFields enforces.
        gridBagConstraints.gridx = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        centerPnl.add(prefixLbl, gridBagConstraints);

        prefixTF.setColumns(16);
        prefixTF.setFont(getFont());
        prefixTF.setMinimumSize(new Dimension(200, 22));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(4, 4, 0, 0);
        centerPnl.add(prefixTF, gridBagConstraints);

        firstNameLbl.setText("First Name:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        centerPnl.add(firstNameLbl, gridBagConstraints);

        requiredLbl1.setIcon(new ImageIcon(getClass().getResource("/com/melvivik/assists/framework/gui/graphics/required-symbol.gif")));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new Insets(0, 0, 0, 4);
        centerPnl.add(requiredLbl1, gridBagConstraints);

        firstNameTF.setColumns(20);
        firstNameTF.setFont(getFont());
        firstNameTF.setMinimumSize(new Dimension(248, 22));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(2, 4, 0, 0);
        centerPnl.add(firstNameTF, gridBagConstraints);

        lastNameLbl.setText("Last Name:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        centerPnl.add(lastNameLbl, gridBagConstraints);

        requiredLbl2.setIcon(new ImageIcon(getClass().getResource("/com/melvivik/assists/framework/gui/graphics/required-symbol.gif")));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.insets = new Insets(0, 0, 0, 4);
        centerPnl.add(requiredLbl2, gridBagConstraints);

        lastNameTF.setColumns(20);
        lastNameTF.setFont(getFont());
        lastNameTF.setMinimumSize(new Dimension(248, 22));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(2, 4, 0, 0);
        centerPnl.add(lastNameTF, gridBagConstraints);

        suffixLbl.setText("Suffix:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        centerPnl.add(suffixLbl, gridBagConstraints);

        suffixTF.setColumns(16);
        suffixTF.setFont(getFont());
        suffixTF.setMinimumSize(new Dimension(200, 22));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(2, 4, 0, 0);
        centerPnl.add(suffixTF, gridBagConstraints);

        examinerIdLbl.setText("Examiner ID:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        centerPnl.add(examinerIdLbl, gridBagConstraints);

        examinerIdTF.setColumns(16);
        examinerIdTF.setFont(getFont());
        examinerIdTF.setMinimumSize(new Dimension(200, 22));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(2, 4, 4, 0);
        centerPnl.add(examinerIdTF, gridBagConstraints);

        getContentPane().add(centerPnl);

        buttonPnl.setBackground(Application.getColor("color_pnl"));
        // With the panel non-opaque its background colour is not painted, and the content pane's
        // colour shows through.
        buttonPnl.setOpaque(false);
        saveBtn.setText("Save");
        // When this button is clicked, any InputVerifier on the focused field is not run first, so
        // the click is never refused by a field's verifier.
        saveBtn.setVerifyInputWhenFocusTarget(false);
        saveBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                saveBtnActionPerformed(evt);
            }
        });

        buttonPnl.add(saveBtn);

        clearFieldsBtn.setText("Clear Fields");
        clearFieldsBtn.setVerifyInputWhenFocusTarget(false);
        clearFieldsBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                clearFieldsBtnActionPerformed(evt);
            }
        });

        buttonPnl.add(clearFieldsBtn);

        closeBtn.setText("Close");
        closeBtn.setVerifyInputWhenFocusTarget(false);
        closeBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                closeBtnActionPerformed(evt);
            }
        });

        buttonPnl.add(closeBtn);

        deleteBtn.setText("Delete");
        deleteBtn.setVerifyInputWhenFocusTarget(false);
        deleteBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                deleteBtnActionPerformed(evt);
            }
        });

        buttonPnl.add(deleteBtn);

        getContentPane().add(buttonPnl);

        // GridLayout(1, 0) gives one row with as many columns as components, here only the
        // Required key label.
        fillPnl.setLayout(new GridLayout(1, 0));
        fillPnl.setOpaque(false);
        requiredKeyLbl.setBackground(Application.getColor("color_pnl"));
        // Style 0 is Font.PLAIN.
        requiredKeyLbl.setFont(new Font("SansSerif", 0, 12));
        requiredKeyLbl.setForeground(Color.red);
        requiredKeyLbl.setIcon(new ImageIcon(getClass().getResource("/com/melvivik/assists/framework/gui/graphics/required-symbol.gif")));
        requiredKeyLbl.setText("Required");
        fillPnl.add(requiredKeyLbl);

        getContentPane().add(fillPnl);

        java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
        // Centres the 400x400 dialog on the screen; e.g. on a 1920x1080 screen it is placed at x
        // 760, y 340.
        setBounds((screenSize.width-400)/2, (screenSize.height-400)/2, 400, 400);
    }//GEN-END:initComponents
}
